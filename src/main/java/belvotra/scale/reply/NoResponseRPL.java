/*
 * Represents a missing reply; the constructor stores the mnemonic as the message, so the message
 * reads "<NoResponse>".
 */
package belvotra.scale.reply;

import belvotra.scale.common.AbstractRPL;

public class NoResponseRPL extends AbstractRPL
	{
	public String getMnemonic()
		{
		return "<NoResponse>";
		}
	
	public String getAsString()
		{
		return getMnemonic();
		}

	public NoResponseRPL()
		{
		setMessage(getMnemonic());
		}
	}
