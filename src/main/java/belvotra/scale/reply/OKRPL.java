/*
 * Represents an accepted reply, rendered as "A", a pipe, then the message held by the base class.
 */
package belvotra.scale.reply;

import belvotra.scale.common.AbstractRPL;

public class OKRPL extends AbstractRPL
	{
	public String getMnemonic()
		{
		return "A";
		}
	
	public String getAsString()
		{
		return getMnemonic() + "|" + getMessage();
		}

	}
