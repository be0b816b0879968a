/*
 * Represents an error reply, whose mnemonic and full string form are both "C".
 */
package belvotra.scale.reply;

import belvotra.scale.common.AbstractRPL;

public class ErrorRPL extends AbstractRPL
	{
	public String getMnemonic()
		{
		return "C";
		}
	
	public String getAsString()
		{
		return getMnemonic();
		}

	}
