package belvotra.scale.command;

import belvotra.scale.common.AbstractCMD;

/**
 * This command sends status information back about the scale’s operation, 
 * the network and information about which firmware components are installed.
 */
public class StatusCMD extends AbstractCMD {
    
    @Override
    public String getMnemonic() {
        return "U";
    }

    @Override
    public String getAsString() {
        return getMnemonic();
    }

}
