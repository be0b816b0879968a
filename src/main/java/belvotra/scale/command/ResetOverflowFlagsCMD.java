package belvotra.scale.command;

import belvotra.scale.common.AbstractCMD;

/**
 * This command resets the overflow flags of the scale.
 */
public class ResetOverflowFlagsCMD extends AbstractCMD {
    
    @Override
    public String getMnemonic() {
        return "R";
    }

    @Override
    public String getAsString() {
        return getMnemonic();
    }

}
