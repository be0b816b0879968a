/*
 * Represents a denied reply, whose mnemonic and full string form are both "D".
 */
package belvotra.scale.reply;

import belvotra.scale.common.AbstractRPL;

public class DeniedRPL extends AbstractRPL
	{
	public String getMnemonic()
		{
		return "D";
		}
	
	public String getAsString()
		{
		return getMnemonic();
		}

	}
