/*
 * Holds a reply's field array and returns its first element as the setting value.
 */
package belvotra.scale.reply.data;

public class GetSettingData
	{
	protected String[] data = null;

	public String getSetting()
		{
		return data[0];
		}

	public GetSettingData(String[] _data)
		{
		data = _data;
		}	
	
	}
