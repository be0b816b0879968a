/*
 * Binds one scale MAC to a ScaleManager: the constructor selects that scale and logs in with an
 * empty password, and the other methods forward to the manager.
 */
package belvotra;

public class ScaleQuerier
{
	protected boolean isLoggedIn = false;
	protected ScaleManager scaleManager = null;
	protected String mac = null;

	public String getSetting(String mnemonic)
	{
		return scaleManager.doGetSetting(mnemonic);
	}

	public boolean setSetting(String mnemonic, String value)
	{
		return (scaleManager.doSetSetting(mnemonic, value) == ScaleManager.RESULT_SUCCESS);
	}

	public void doLogout()
	{
		scaleManager.doScaleLogout();
	}

	public void doReboot()
	{
		scaleManager.doScaleReboot();
	}

	/**
	 * A failed selection or login is ignored; both fields are set either way, and only a success
	 * prints a message.
	 */
	public ScaleQuerier(ScaleManager scaleManager, String mac)
	{
		if(scaleManager.doSelectScale(mac) == ScaleManager.RESULT_SUCCESS)
		{
			if(scaleManager.doScaleLogin("") == ScaleManager.RESULT_SUCCESS)
			{
				System.out.println("Logged in!");
			}
		}

		this.scaleManager = scaleManager;
		this.mac = mac;
	}
}
