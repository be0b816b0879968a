/*
 * Holds a reply's field array and exposes its first element as the firmware version string.
 */
package belvotra.scale.reply.data;

public class GetFirmwareVersionData
	{
	protected String[] data = null;

	public String getFirmwareVersion()
		{
		return data[0];
		}

	public GetFirmwareVersionData(String[] _data)
		{
		data = _data;
		}
	
	}
