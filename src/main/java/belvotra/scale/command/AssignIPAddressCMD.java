package belvotra.scale.command;

import belvotra.scale.common.AbstractCMD;

/**
 * This command allows a scale to which the MAC address is known to obtain an 
 * IP address.
 * 
 * Syntax: A<MAC>/<password>/<IP-address>
 */
public class AssignIPAddressCMD extends AbstractCMD {
    
    // member variables
    protected String mac = null;  // String holding the MAC address (e.g. "123456-789abc")
    protected String password = null;  // String holding the password
    protected String ip = null;  // String holding an IPv4 address (e.g. "192.168.81.218")
    
    @Override
    public String getMnemonic() {
        return "A";
    }

    @Override
    public String getAsString() {
        // Null fields become empty text but both slashes are always written, so field positions
        // hold; e.g. only a MAC gives "A123456-789abc//".
        return getMnemonic().concat(mac != null ? mac : "").concat("/").concat(password != null ? password : "").concat("/").concat(ip != null ? ip : "");
    }

    /**
     * Constructor
     */																			
    public AssignIPAddressCMD(String _mac, String _password, String _ip) {
        mac = _mac;
        password= _password;
        ip = _ip;
    }

}
