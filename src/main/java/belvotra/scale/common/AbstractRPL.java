package belvotra.scale.common;

import belvotra.scale.reply.OKRPL;

/**
 * Abstract reply
 */

public abstract class AbstractRPL extends AbstractPCK {
    
    protected String remoteIPAddress;  // IP address of the responding scale
    protected String remotePortNumber;  // Port number of the responding scale
    protected String localIPAddress;  // Own IP address of the local machine that got the udp packet back
    protected String localPortNumber; // Own UDP port on the local machine that got the udp packet back
    
    public String getRemoteIPAddress() {
        return remoteIPAddress;
    }
    
    public void setRemoteIPAddress(String ipAddress) {
        remoteIPAddress = ipAddress;
    }

    public String getRemotePortNumber() {
        return remotePortNumber;
    }

    public void setRemotePortNumber(String portNumber) {
        remotePortNumber = portNumber;
    }
    
    public String getLocalIPAddress() {
        return localIPAddress;
    }

    public void setLocalIPAddress(String localIPAddress) {
        this.localIPAddress = localIPAddress;
    }

    public String getLocalPortNumber() {
        return localPortNumber;
    }

    public void setLocalPortNumber(String localPortNumber) {
        this.localPortNumber = localPortNumber;
    }
    
    /**
     * Extracts the data of an OK reply to an “A” command.
     * 
     * @return String[0] = MAC address
     *               [1] = Password
     *               [2] = IP address 
     */
    public String[] extractDataFromResponse() {
        
        if( this instanceof OKRPL )
        {
            String msg = getMessage();
            if (msg != null && msg.length() > 0 && msg.charAt(0) == 'A' ) {
                String data = msg.substring(1);
                return data.split("/");
            }
        }
        return null;
    }

}
