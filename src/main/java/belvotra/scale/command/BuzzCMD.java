package belvotra.scale.command;

import belvotra.scale.common.AbstractCMD;

/**
 * This command causes an internal beeper to sound.
 */
public class BuzzCMD extends AbstractCMD {
    
    @Override
    public String getMnemonic() {
        return "B";
    }

    @Override
    public String getAsString() {
        return getMnemonic();
    }

}
