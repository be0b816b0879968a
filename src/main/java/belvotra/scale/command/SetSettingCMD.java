package belvotra.scale.command;

import belvotra.scale.common.AbstractCMD;

/**
 * This command allows the value of a setting, referenced by its mnemonic, 
 * to be changed.
 *
 *Syntax: S<mnemonic><value>
 */
public class SetSettingCMD extends AbstractCMD {
    
    // member variables
    protected String settingName = null; // Name of the setting (e.g. "ML")
    protected String settingValue = null;  // Holding the value of the setting
    
    @Override
    public String getMnemonic() {
        return "S";
    }

    @Override
    public String getAsString() {
        return getMnemonic().concat(settingName != null ? settingName : "").concat(settingValue != null ? settingValue : "");
    }
    
    /**
     * Constructor
     */																			
    public SetSettingCMD(String _settingName, String _settingValue) {
        settingName = _settingName;
        settingValue = _settingValue;
    }

}
