/*
 * Builds a notification message whose string form is the mnemonic "J" directly followed by the
 * status text.
 */
package belvotra.scale.message;

import belvotra.scale.common.AbstractMSG;

public class NotificationMSG extends AbstractMSG
	{
	protected String status;

	public String getMnemonic()
		{
		return "J";
		}
	
	public String getAsString()
		{
		return getMnemonic().concat(status);
		}

	}
