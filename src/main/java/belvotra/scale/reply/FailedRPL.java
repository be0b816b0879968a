/*
 * Represents a failed reply, whose mnemonic and full string form are both "F".
 */
package belvotra.scale.reply;

import belvotra.scale.common.AbstractRPL;

public class FailedRPL extends AbstractRPL
	{
	public String getMnemonic()
		{
		return "F";
		}
	
	public String getAsString()
		{
		return getMnemonic();
		}

	}
