/*
 * Turns UI requests into address book edits and device commands. Address changes go to
 * AddressBookRepository and then rebuild a cached ScaleAddress list, which every command send uses
 * as its set of targets. Command methods send through DSManager and map the reply type to an int
 * code: OKRPL to RESULT_SUCCESS, NoResponseRPL to RESULT_ERROR_NO_REPLY, anything else to
 * RESULT_ERROR_GENERIC. doScaleAutoconfig and ScaleQuerier both select a scale by MAC and log in
 * before any setting is read or written.
 */
package belvotra;

import java.util.ArrayList;
import java.util.List;

import belvotra.entity.AddressBook;
import belvotra.entity.COMPortParams;
import belvotra.scale.ScaleAddress;
import belvotra.scale.command.GetSettingCMD;
import belvotra.scale.command.LoginCMD;
import belvotra.scale.command.LogoutCMD;
import belvotra.scale.command.RebootCMD;
import belvotra.scale.command.SelectInBroadcastModeCMD;
import belvotra.scale.command.SetSettingCMD;
import belvotra.scale.common.AbstractRPL;
import belvotra.scale.common.ScaleSettings;
import belvotra.scale.ds.DSManager;
import belvotra.scale.reply.NoResponseRPL;
import belvotra.scale.reply.OKRPL;
import belvotra.scale.reply.data.EchoData;

/*
 *	frontend for the entire scale management stuff
 */
public class ScaleManager
{
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_ERROR_GENERIC = 1;
	public static final int RESULT_ERROR_USER_ALREADY_EXISTS = 2;
	public static final int RESULT_ERROR_NO_REPLY = 3;
	public static final int RESULT_ERROR_INVALID_ACTIVATION_KEY = 4;
	public static final int RESULT_ERROR_INVALID_PASSWORD = 5;
	public static final int RESULT_ERROR_USER_INACTIVE = 6;
	public static final int RESULT_ERROR_EMAIL_NOT_SET = 7;
	public static final int RESULT_ERROR_USER_NOT_AN_ADMIN = 8;
	public static final int RESULT_ERROR_SCALE_NOT_CONNECTED = 9;

	/**
	 * Sent as the remote host port (DP) during autoconfig, together with this host's IP.
	 */
	public static final int DEFAULT_SOCKET_PORT = 1009;

	/**
	 * The port text goes through Helper.parseInt with -1 as its second argument. The address cache
	 * is rebuilt whether or not the repository accepted the entry, so later sends follow the
	 * repository's current contents.
	 */
	public int doAddAddress(String ip, String port)
	{
		if(AddressBookRepository.getInstance().addAddressBookEntry(ip, Helper.parseInt(port, -1)) != null)
		{
			getScaleAddressList(true);
			return RESULT_SUCCESS;
		}

		getScaleAddressList(true);
		return RESULT_ERROR_GENERIC;
	}

	public int doEditAddress(int addressId, String ip, String port)
	{
		if(AddressBookRepository.getInstance().setAddressBookEntry(addressId, ip, Helper.parseInt(port, -1)))
		{
			getScaleAddressList(true);
			return RESULT_SUCCESS;
		}

		getScaleAddressList(true);
		return RESULT_ERROR_GENERIC;
	}

	/**
	 * Looking the entry up first means an unknown id returns RESULT_ERROR_GENERIC without calling
	 * remove.
	 */
	public int doRemoveAddress(int addressId)
	{
		AddressBook addressBook = AddressBookRepository.getInstance().getAddressBookEntry(addressId);

		if(addressBook != null)
		{
			AddressBookRepository.getInstance().removeAddressBookEntry(addressId);
			getScaleAddressList(true);
			return RESULT_SUCCESS;
		}

		getScaleAddressList(true);
		return RESULT_ERROR_GENERIC;
	}

	public List<AddressBook> doGetAddressList()
	{
		return AddressBookRepository.getInstance().getAddressBookEntries();
	}

	/**
	 * Cached send targets, null until first use; a refresh replaces the list with a new one
	 * instead of editing it.
	 */
	private List<ScaleAddress> scaleAddressList = null;

	private List<ScaleAddress> getScaleAddressList()
	{
		return getScaleAddressList(false);
	}

	/**
	 * Synchronized so a refresh and a concurrent read cannot interleave the rebuild. Index 0 is
	 * always ScaleAddress(null, -1), followed by one entry per address book row; for example, two
	 * saved addresses give a list of three.
	 */
	private synchronized List<ScaleAddress> getScaleAddressList(boolean refresh)
	{
		if((scaleAddressList == null) || refresh)
		{
			scaleAddressList = new ArrayList<ScaleAddress>();
			scaleAddressList.add(new ScaleAddress(null, -1));

			for(AddressBook addressBook : AddressBookRepository.getInstance().getAddressBookEntries())
			{
				scaleAddressList.add(new ScaleAddress(Helper.getAddressByStringIP(addressBook.getIp()), addressBook.getPort().intValue()));
			}
		}

		return scaleAddressList;
	}

	/**
	 * Uses the cached targets without a refresh, unlike getScaleList. Each echo reply becomes one
	 * row of seven strings: hex MAC, remote IP, port, device name, owner name, local IP and local
	 * port.
	 */
	public String[][] getDeviceList()
	{
		List<EchoData> resultList = DSManager.getInstance().sendEchoCMD(getScaleAddressList());
		String ret[][] = new String[resultList.size()][];
		int idx = 0;

		for(EchoData echoData : resultList)
		{
			ret[idx++] = new String[]{
				Helper.convertDecimalMACToHexMAC(echoData.getMAC()),
				echoData.getRemoteIPAddress(),
				echoData.getPortNumber(),
				echoData.getDeviceName(),
				echoData.getOwnerName(),
				echoData.getLocalIPAddress(),
				echoData.getLocalPortNumber()
		    };
		}

		return ret;
	}

	/**
	 * Rebuilds the target list from the repository before sending the echo.
	 */
	public List<EchoData> getScaleList()
	{
		return DSManager.getInstance().sendEchoCMD(getScaleAddressList(true));
	}

	private AbstractRPL selectScale(String mac)
	{
		return DSManager.getInstance().sendAndGetResponse(new SelectInBroadcastModeCMD(mac), getScaleAddressList());
	}

	public int doSelectScale(String mac)
	{
		AbstractRPL reply = selectScale(mac);

		if(reply instanceof OKRPL)
		{
			return RESULT_SUCCESS;
		}
		else if(reply instanceof NoResponseRPL)
		{
			return RESULT_ERROR_NO_REPLY;
		}

		return RESULT_ERROR_GENERIC;
	}

	public int doScaleLogin(String password)
	{
		AbstractRPL reply = DSManager.getInstance().sendAndGetResponse(new LoginCMD(password), getScaleAddressList());

		if(reply instanceof OKRPL)
		{
			return RESULT_SUCCESS;
		}
		else if(reply instanceof NoResponseRPL)
		{
			return RESULT_ERROR_NO_REPLY;
		}

		return RESULT_ERROR_GENERIC;
	}

	public int doScaleLogout()
	{
		AbstractRPL reply = DSManager.getInstance().sendAndGetResponse(new LogoutCMD(), getScaleAddressList());

		if(reply instanceof OKRPL)
		{
			return RESULT_SUCCESS;
		}
		else if(reply instanceof NoResponseRPL)
		{
			return RESULT_ERROR_NO_REPLY;
		}

		return RESULT_ERROR_GENERIC;
	}

	/**
	 * Sends without waiting for a reply, so it returns RESULT_SUCCESS whatever the device does.
	 */
	public int doScaleReboot()
	{
		DSManager.getInstance().sendToSockets(new RebootCMD(), getScaleAddressList());
		return RESULT_SUCCESS;
	}

	/**
	 * Any reply other than OKRPL, including no reply, gives null, so a caller cannot tell a
	 * refused request from a timeout.
	 */
	public String doGetSetting(String settingName)
	{
		AbstractRPL reply = DSManager.getInstance().sendAndGetResponse(
			new GetSettingCMD(settingName),
			getScaleAddressList()
		);

		if(reply instanceof OKRPL)
		{
			return(DSManager.getInstance().getSettingFromReply(reply));
		}

		return null;
	}

	public int doSetSetting(String settingName, String value)
	{
		AbstractRPL reply = DSManager.getInstance().sendAndGetResponse(
			new SetSettingCMD(settingName, value),
			getScaleAddressList()
		);

		if(reply instanceof OKRPL)
		{
			return RESULT_SUCCESS;
		}
		else if(reply instanceof NoResponseRPL)
		{
			return RESULT_ERROR_NO_REPLY;
		}

		return RESULT_ERROR_GENERIC;
	}

	/**
	 * Selects by MAC, logs in with an empty password, writes a fixed profile and reboots only if
	 * every write succeeded. The && chain stops at the first write that fails, and result keeps
	 * that write's code; if TP gets no reply, 3 is returned and neither the later settings nor the
	 * reboot are sent. By the option tables in ScaleDetails, DH 1 is enabled, TP 1 is TCP, RM 2 is
	 * client, CM 0 is immediately and SI 2 is auto.
	 */
	public int doScaleAutoconfig(String mac)
	{
		int result;
		// Baudrate, parity and data bits are taken from these default COM port parameters and
		// turned into device codes by ScaleSettings.
		COMPortParams params = COMPortParams.getDefaultCOMPortParams();
		AbstractRPL reply = selectScale(mac);

		if(reply instanceof OKRPL)
		{
			result = RESULT_SUCCESS;
		}
		else if(reply instanceof NoResponseRPL)
		{
			result = RESULT_ERROR_NO_REPLY;
		}
		else
		{
			result = RESULT_ERROR_GENERIC;
		}

		if(result == RESULT_SUCCESS)
		{
			result = doScaleLogin("");

			if(result == RESULT_SUCCESS)
			{
				// The host IP is read from the selection reply, not the login reply; together with
				// DP it points the device at this host on DEFAULT_SOCKET_PORT.
				String hostIP = reply.getLocalIPAddress();
				String hostPort = Integer.toString(DEFAULT_SOCKET_PORT);

				if(
					((result = doSetSetting("DH", "1")) == RESULT_SUCCESS) &&
					((result = doSetSetting("TP", "1")) == RESULT_SUCCESS) &&
					((result = doSetSetting("BU", "1")) == RESULT_SUCCESS) &&
					((result = doSetSetting("IB", "0")) == RESULT_SUCCESS) &&
					((result = doSetSetting("DL", "0")) == RESULT_SUCCESS) &&
					((result = doSetSetting("CT", "1")) == RESULT_SUCCESS) &&
					((result = doSetSetting("RM", "2")) == RESULT_SUCCESS) &&
					((result = doSetSetting("CM", "0")) == RESULT_SUCCESS) &&
					((result = doSetSetting("DI", hostIP)) == RESULT_SUCCESS) &&
					((result = doSetSetting("DP", hostPort)) == RESULT_SUCCESS) &&
					((result = doSetSetting("SI", "2")) == RESULT_SUCCESS) &&
					((result = doSetSetting("FC", "0")) == RESULT_SUCCESS) &&
					((result = doSetSetting("BR", ScaleSettings.getBaudrateCode(params.getBaudrate().intValue()))) == RESULT_SUCCESS) &&
					((result = doSetSetting("PR", ScaleSettings.getParityCode(params.getParity().intValue()))) == RESULT_SUCCESS) &&
					((result = doSetSetting("BB", ScaleSettings.getDatabitsCode(params.getDatabits().intValue()))) == RESULT_SUCCESS) &&
					((result = doSetSetting("SE", "0")) == RESULT_SUCCESS) &&
					((result = doSetSetting("RC", "0")) == RESULT_SUCCESS) &&
					((result = doSetSetting("ML", "255")) == RESULT_SUCCESS) &&
					((result = doSetSetting("SA", "1")) == RESULT_SUCCESS) &&
					((result = doSetSetting("F1", "0")) == RESULT_SUCCESS) &&
					((result = doSetSetting("U1", "0")) == RESULT_SUCCESS)
				)
				{
					result = doScaleReboot();
				}
			}
		}

		return result;
	}
}
