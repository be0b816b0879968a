package belvotra.scale.command;

import belvotra.scale.common.AbstractCMD;

/**
 * When the scales are in broadcast mode, the scale can be selected for 
 * configuration using this command. After selecting in broadcast mode, 
 * a “L” command must be sent next.
 * 
 * Syntax: W<MAC>
 */
public class SelectInBroadcastModeCMD extends AbstractCMD {
    
    // member variables
    protected String mac;  // String holding the MAC address (e.g. "123456-789abc")
    
    @Override
    public String getMnemonic() {
        return "W";
    }

    @Override
    public String getAsString() {
        return getMnemonic().concat(mac != null ? mac : "");
    }
    
    /**
     * Constructor
     */																			
    public SelectInBroadcastModeCMD(String _mac) {
        mac = _mac;
    }

}
