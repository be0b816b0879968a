/*
 * Builds the Swing content for a device configuration dialog: three titled groups of ScaleSetting
 * rows stacked in a scrolling column, a bar of three view toggles above it, and close and reboot
 * buttons below. Every ScaleSetting is given this object and can reach the querier through
 * getScaleQuerier. The view toggles call setVisibilityForRate, which passes the chosen rate to
 * every setting and shows or hides the third group. Both bottom buttons end in closeDialog, which
 * logs out, disposes the dialog and then fires the optional callback.
 */
package belvotra;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

public class ScaleDetails
{
	protected JDialog dialog = null;
	protected JPanel panel = null;
	/**
	 * One titled group per row of scaleSettings, with the same index as scaleSettingsTitles;
	 * setVisibilityForRate treats index 2 as the group that basic view hides.
	 */
	protected JPanel subPanels[] = new JPanel[3];
	protected ScaleQuerier scaleQuerier = null;
	/**
	 * Behave as a radio group by hand: setVisibilityForRate selects only the button whose index
	 * equals the rate, so button indexes 0, 1 and 2 must stay in step with the rate values.
	 */
	protected JToggleButton visibilityButtons[] = new JToggleButton[3];
	protected ActionListener onCloseAction = null; // if set, it will be invoked on closing the dialog

	/**
	 * The constructor reads scaleSettingsTitles[i] for each row of scaleSettings, so both must
	 * have the same length and order.
	 */
	private String scaleSettingsTitles[] = {"Network settings", "Serial settings", "Encapsulation settings"};

	// rate: 0 = basic view, 1 = advanced view, 2 = show all
	private ScaleSetting scaleSettings[][] = {
		{
			// i == 0 / Network Settings
			new ScaleSetting("ON", "Owner name:", 1, this),
			new ScaleSetting("DN", "Device name:", 1, this),
			new ScaleSetting("FE", "MAC Address:", 2, this),
			new ScaleSetting("DH", "DHCP mode:", 1, new int[] {0, 1}, new String[] {"disabled", "enabled"}, this),
			new ScaleSetting("IP", "IP Address:", 0, this),
			new ScaleSetting("PN", "Port number:", 0, this),
			new ScaleSetting("TP", "Transport protocol:", 0, new int[] {0, 1}, new String[] {"UDP", "TCP"}, this),
			new ScaleSetting("BU", "Broadcast UDP:", 2, new int[] {0, 1}, new String[] {"disabled", "enabled"}, this),
			new ScaleSetting("IB", "Inband commands:", 2, new int[] {0, 1}, new String[] {"disabled", "enabled"}, this),
			new ScaleSetting("DL", "Data login:", 2, new int[] {0, 1}, new String[] {"disabled", "enabled"}, this),
			new ScaleSetting("CT", "Connection timeout:", 1, this),
			new ScaleSetting("RM", "Routing mode:", 0, new int[] {0, 1, 2}, new String[] {"server", "server&client", "client"}, this),
			new ScaleSetting("CM", "Connection mode:", 1, new int[] {0, 1, 2, 3}, new String[] {"immediately", "on data or command", "on command", "on command or DSR=HI"}, this),
			new ScaleSetting("DI", "Remote host IP:", 0, this),
			new ScaleSetting("DP", "Remote host port number:", 0, this),
			new ScaleSetting("GI", "Gateway:", 1, this),
			new ScaleSetting("NM", "Netmask:", 1, this),
			new ScaleSetting("ND", "Notification destination:", 2, new int[] {0, 1}, new String[] {"last known port", "default port"}, this),
			new ScaleSetting("PW", "Password:", 1, this),
		},
		{
			// i == 1 / Serial Settings
			new ScaleSetting("SI", "Serial interface:", 2, new int[] {0, 1, 2}, new String[] {"half duplex", "full duplex", "auto"}, this),
			new ScaleSetting("FC", "Hardware (RTS/CTS) flow control:", 2, new int[] {0, 1}, new String[] {"disabled", "enabled"}, this),
			new ScaleSetting("DT", "DTR line mode:", 2, new int[] {0, 1}, new String[] {"idle", "connection status"}, this),
			new ScaleSetting("BR", "Baudrate:", 0, new int[] {8, 9, 10, 0, 1, 2, 3, 4, 11, 5, 6, 7}, new String[] {"150", "300", "600", "1200", "2400", "4800", "9600", "19200", "28800", "38400", "57600", "115200"}, this),
			new ScaleSetting("PR", "Parity:", 0, new int[] {0, 1, 2, 3, 4}, new String[] {"none", "even", "odd", "mark", "space"}, this),
			new ScaleSetting("BB", "Bits per byte:", 0, new int[] {0, 1}, new String[] {"7bits", "8bits"}, this),
			new ScaleSetting("SE", "Soft entry:", 2, new int[] {0, 1, 2}, new String[] {"disabled", "type1", "type2"}, this),
			new ScaleSetting("RC", "On the fly commands:", 2, new int[] {0, 1}, new String[] {"disabled", "enabled"}, this),
			new ScaleSetting("OP", "On the fly password:", 2, new int[] {0, 1}, new String[] {"disabled", "enabled"}, this),
			new ScaleSetting("NB", "Notification bitmask:", 2, this),
		},
		{
			// i == 2 / Packet Encapsulation Settings
			new ScaleSetting("ML", "Maximum packet length:", 1, this),
			new ScaleSetting("MD", "Maximum intercharacter delay:", 2, this),
			new ScaleSetting("SA", "Start on any character:", 1, new int[] {0, 1}, new String[] {"disabled", "enabled"}, this),
			new ScaleSetting("F1", "Use start character:", 1, new int[] {0, 1}, new String[] {"disabled", "enabled"}, this),
			new ScaleSetting("S1", "Start character code:", 2, this),
			new ScaleSetting("U1", "Use stop character:", 1, new int[] {0, 1}, new String[] {"disabled", "enabled"}, this),
			new ScaleSetting("E1", "Stop character code:", 2, this),
			new ScaleSetting("P1", "Number of post characters:", 2, this),
		}
	};

	public ScaleQuerier getScaleQuerier()
	{
		return scaleQuerier;
	}

	/**
	 * The reboot command is sent before closeDialog, so the logout that closeDialog sends comes
	 * after it.
	 */
	protected void rebootAndCloseDialog()
	{
		scaleQuerier.doReboot();
		closeDialog();
	}

	/**
	 * The logout goes through the querier before the window is hidden and disposed. onCloseAction
	 * receives a null event, so a listener must not read it.
	 */
	protected void closeDialog()
	{
		scaleQuerier.doLogout();
		dialog.setVisible(false);
		dialog.dispose();

		if(onCloseAction != null)
		{
			onCloseAction.actionPerformed(null);
		}
	}

	public JPanel getPanel()
	{
		return panel;
	}

	/**
	 * Shows the first two groups at every rate and the third only for rates 1 and 2, ticks the
	 * matching toggle and hands the rate to every setting. Example: rate 0 hides subPanels[2],
	 * leaves only Basic view selected, and each setting applies rate 0 itself. The loop indexes
	 * visibilityButtons by the scaleSettings row, so it needs three rows and all three buttons
	 * already built.
	 */
	public void setVisibilityForRate(int targetRate)
	{
		subPanels[0].setVisible(true);
		subPanels[1].setVisible(true);
		subPanels[2].setVisible(targetRate != 0);

		for(int i = 0; i < scaleSettings.length; i++)
		{
			visibilityButtons[i].setSelected(i == targetRate);

			for(int j = 0; j < scaleSettings[i].length; j++)
			{
				scaleSettings[i][j].setVisibilityForRate(targetRate);
			}
		}
	}

	/**
	 * Field initializers, including the scaleSettings table that passes this to every
	 * ScaleSetting, run before this body, so while those settings are built, dialog, scaleQuerier
	 * and onCloseAction are still null.
	 */
	public ScaleDetails(JDialog dialog, ScaleQuerier scaleQuerier, ActionListener onCloseAction)
	{
		this.dialog = dialog;
		this.scaleQuerier = scaleQuerier;
		this.onCloseAction = onCloseAction;

		panel = new JPanel(new BorderLayout());

		// One subpanel variable is reused for three separate panels in turn: the settings column,
		// the toggle bar and the button bar.
		JPanel subpanel = null;
		GridBagConstraints gbc = null;

		subpanel = new JPanel();
		subpanel.setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();

		for(int i = 0; i < scaleSettings.length; i++)
		{
			subPanels[i] = new JPanel();
			subPanels[i].setLayout(new BoxLayout(subPanels[i], BoxLayout.Y_AXIS));
			subPanels[i].setBorder(BorderFactory.createTitledBorder(scaleSettingsTitles[i]));

			for(int j = 0; j < scaleSettings[i].length; j++)
			{
				subPanels[i].add(scaleSettings[i][j].getPanel());
			}

			// The same GridBagConstraints object is reused for each group; only gridy changes,
			// which places group i in row i of a single column.
			gbc.insets = new Insets(5, 10, 5, 10); // top, left, bottom, right
			gbc.gridx = 0;
			gbc.gridy = i;
			subpanel.add(subPanels[i], gbc);
		}

		// Only the settings column scrolls; the toggle bar and the button bar are added outside
		// the scroll pane.
		panel.add(new JScrollPane(subpanel), BorderLayout.CENTER);
		subpanel = new JPanel();

		// This one Dimension is shared by all five buttons, giving each a 100 by 25 preferred
		// size.
		Dimension d = new Dimension(100, 25);

		visibilityButtons[0] = new JToggleButton("Basic view");
		visibilityButtons[0].setPreferredSize(d);
		visibilityButtons[0].setMargin(new Insets(0, 0, 0, 0)); // top, left, bottom, right
		visibilityButtons[0].setFocusPainted(false);

		visibilityButtons[0].addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisibilityForRate(0);
			}
		});

		subpanel.add(visibilityButtons[0]);

		visibilityButtons[1] = new JToggleButton("Advanced view");
		visibilityButtons[1].setPreferredSize(d);
		visibilityButtons[1].setMargin(new Insets(0, 0, 0, 0)); // top, left, bottom, right
		visibilityButtons[1].setFocusPainted(false);

		visibilityButtons[1].addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisibilityForRate(1);
			}
		});

		subpanel.add(visibilityButtons[1]);

		visibilityButtons[2] = new JToggleButton("Show all");
		visibilityButtons[2].setPreferredSize(d);
		visibilityButtons[2].setMargin(new Insets(0, 0, 0, 0)); // top, left, bottom, right
		visibilityButtons[2].setFocusPainted(false);

		visibilityButtons[2].addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisibilityForRate(2);
			}
		});

		subpanel.add(visibilityButtons[2]);
		// This call must come after all three toggles exist, since it indexes
		// visibilityButtons[0..2]; called earlier it would throw a NullPointerException. It opens
		// the dialog in basic view.
		setVisibilityForRate(0);

		panel.add(subpanel, BorderLayout.NORTH);

		subpanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		JButton button = new JButton("Close config");
		button.setPreferredSize(d);
		button.setMargin(new Insets(0, 0, 0, 0)); // top, left, bottom, right
		button.setFocusPainted(false);

		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				closeDialog();
			}
		});

		subpanel.add(button);

		button = new JButton("Reboot & Close");
		button.setPreferredSize(d);
		button.setMargin(new Insets(0, 0, 0, 0)); // top, left, bottom, right
		button.setFocusPainted(false);

		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				rebootAndCloseDialog();
			}
		});

		subpanel.add(button);
		panel.add(subpanel, BorderLayout.SOUTH);
	}
}
