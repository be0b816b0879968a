package belvotra.scale.command;

import belvotra.scale.common.AbstractCMD;

/**
 * This command causes the scale to start its on-board loader. 
 * This is used when updating the firmware of a scale.
 */
public class JumpToNetloaderCMD extends AbstractCMD {
    
    @Override
    public String getMnemonic() {
        return "N";
    }

    @Override
    public String getAsString() {
        return getMnemonic();
    }

}
