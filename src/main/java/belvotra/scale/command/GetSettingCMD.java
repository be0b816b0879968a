package belvotra.scale.command;

import belvotra.scale.common.AbstractCMD;

/**
 * This command requests the value of a setting from the scale.
 * 
 * Syntax: G<setting name>
 */

public class GetSettingCMD extends AbstractCMD {
    
    // member variables
    protected String settingName = null; // Name of the setting

    @Override
    public String getMnemonic() {
        return "G";
    }

    @Override
    public String getAsString() {
        return getMnemonic() + (settingName != null ? settingName : "");
    }
    
    /**
     * Constructor
     */																			
    public GetSettingCMD(String _settingName) {
        settingName = _settingName;
    }

}
