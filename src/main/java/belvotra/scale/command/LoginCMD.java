package belvotra.scale.command;

import belvotra.scale.common.AbstractCMD;

/**
 * This command must be issued to the scales before commands that set or change 
 * their configuration. 
 * 
 * A single scale in broadcast mode can be addressed with this command; to do 
 * this, the “W” command is executed before the “L” command and indicates to 
 * the targeted scale that it now is selected. 
 * 
 * Syntax: L<password>
 */

public class LoginCMD extends AbstractCMD {
    
    // member variables
    protected String password; // The scale’s password, in order to unlock the scale for configuration by this user.

    @Override
    public String getMnemonic() {
        return "L";
    }

    @Override
    public String getAsString() {
        return getMnemonic().concat(password != null ? password : "");
    }
    
    /**
     * Constructor
     */																			
    public LoginCMD(String _password) {
        password = _password;
    }

}
