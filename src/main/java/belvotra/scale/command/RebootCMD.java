/*
 * Reboot command whose wire form is only its mnemonic, the single letter "E", with no arguments.
 */
package belvotra.scale.command;

import belvotra.scale.common.AbstractCMD;

/**
 * This command reboots the scale.
 */
public class RebootCMD extends AbstractCMD {
    
    @Override
    public String getMnemonic() {
        return "E";
    }

    @Override
    public String getAsString() {
        return getMnemonic();
    }

}
