package belvotra.scale.command;

import belvotra.scale.common.AbstractCMD;

/**
 * This command logs out of the scale, and when scales are in broadcast mode, 
 * deselects the scale.
 */
public class LogoutCMD extends AbstractCMD {
    
    @Override
    public String getMnemonic() {
        return "O";
    }

    @Override
    public String getAsString() {
        return getMnemonic();
    }

}
