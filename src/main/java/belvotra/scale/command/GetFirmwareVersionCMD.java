package belvotra.scale.command;

import belvotra.scale.common.AbstractCMD;

/**
 * This command allows the firmware version to be reported back from the scale.
 */
public class GetFirmwareVersionCMD extends AbstractCMD {
    
    @Override
    public String getMnemonic() {
        return "V";
    }

    @Override
    public String getAsString() {
        return getMnemonic();
    }

}
