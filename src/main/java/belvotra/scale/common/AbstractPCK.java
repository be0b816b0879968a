package belvotra.scale.common;

import java.util.Date;

/**
 * Abstract packet: base of every command, reply and message
 */

public abstract class AbstractPCK {
    
    protected String message;  // The packet as it was sent or received
    protected Date timestamp;  // When the packet was sent or received
    
    public abstract String getMnemonic();
    
    public abstract String getAsString();
    
    public String getMessage() {
        return message;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    public Date getTimestamp() {
        return timestamp;
    }
    
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
    
}
