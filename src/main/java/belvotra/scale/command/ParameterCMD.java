package belvotra.scale.command;

import belvotra.scale.common.AbstractCMD;

/**
 * The “P” command simply results in an OK response being sent by the scale. 
 *  
 *  A response to this command can serve as a “heartbeat” that shows 
 *  whether or not the scale is powered on and ready to communicate.
 */
public class ParameterCMD extends AbstractCMD {
    
    @Override
    public String getMnemonic() {
        return "P";
    }

    @Override
    public String getAsString() {
        return getMnemonic();
    }

}
