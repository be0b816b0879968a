/*
 * Represents a rejected reply, whose mnemonic and full string form are both "R".
 */
package belvotra.scale.reply;

import belvotra.scale.common.AbstractRPL;

public class RejectedRPL extends AbstractRPL
	{
	public String getMnemonic()
		{
		return "R";
		}
	
	public String getAsString()
		{
		return getMnemonic();
		}

	}
