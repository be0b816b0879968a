/*
 * Builds one row of the scale configuration dialog and links it to a setting on the scale, named
 * by its mnemonic. On the first call, getPanel reads the setting's current value through
 * scaleDetails' querier and puts it in the editor. The editor is a text field, or a combo box when
 * codes is given. Later calls return the same panel. The Set button calls writeSetting, which
 * sends the editor's value back under the same mnemonic. setVisibilityForRate shows or hides the
 * row by view level, and it builds the panel first if needed.
 */
package belvotra;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*
 *	one row of the scale configuration dialog: caption, editor of the value, and a button that writes it
 */
public class ScaleSetting
{
	protected String mnemonic = null;
	protected String caption = null;
	protected int rate = 0; // 0 = basic view, 1 = advanced view, 2 = show all
	protected int codes[] = null; // codes[i] is the value written for names[i]; null for a setting edited as text
	/**
	 * Labels shown in the combo box, matched to codes by index: the selected index i is written as
	 * codes[i].
	 */
	protected String names[] = null;
	protected ScaleDetails scaleDetails = null;

	protected JPanel panel = null;
	protected JTextField textField = null;
	protected JComboBox<String> comboBox = null;

	/**
	 * Needs getPanel to have built the editor first. A combo box with nothing selected returns
	 * null, and writeSetting then sends nothing.
	 */
	protected String getEditorValue()
	{
		if(comboBox == null)
		{
			return textField.getText();
		}

		int idx = comboBox.getSelectedIndex();
		return (idx < 0) ? null : Integer.toString(codes[idx]);
	}

	protected void writeSetting()
	{
		String value = getEditorValue();

		// A null value skips the write entirely, so an empty combo box neither sends a value nor
		// shows an error.
		if((value != null) && !scaleDetails.getScaleQuerier().setSetting(mnemonic, value))
		{
			JOptionPane.showMessageDialog(panel, "The scale refused the setting " + caption, "Scale configuration", JOptionPane.ERROR_MESSAGE);
		}
	}

	public JPanel getPanel()
	{
		if(panel == null)
		{
			String value = scaleDetails.getScaleQuerier().getSetting(mnemonic);
			JComponent editor;

			if(codes == null)
			{
				textField = new JTextField(value, 15);
				editor = textField;
			}
			else
			{
				comboBox = new JComboBox<String>(names);
				// Starting at -1 leaves the box blank when the scale's value matches no code. For
				// example, with codes {0,1,2}, "1" selects index 1, but "7" selects nothing. If
				// two codes match, the later index wins.
				comboBox.setSelectedIndex(-1);

				for(int i = 0; i < codes.length; i++)
				{
					if(Integer.toString(codes[i]).equals(value))
					{
						comboBox.setSelectedIndex(i);
					}
				}

				editor = comboBox;
			}

			JLabel label = new JLabel(caption);
			label.setPreferredSize(new Dimension(220, 25));

			JButton button = new JButton("Set");
			button.setMargin(new Insets(0, 5, 0, 5)); // top, left, bottom, right
			button.setFocusPainted(false);

			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					writeSetting();
				}
			});

			panel = new JPanel(new BorderLayout(5, 5));
			panel.add(label, BorderLayout.WEST);
			panel.add(editor, BorderLayout.CENTER);
			panel.add(button, BorderLayout.EAST);
		}

		return panel;
	}

	public void setVisibilityForRate(int targetRate)
	{
		// A rate of 1 shows the row for target 1 or 2 and hides it for 0.
		getPanel().setVisible(rate <= targetRate);
	}

	/**
	 * With codes left null, the row gets a free-text editor.
	 */
	public ScaleSetting(String mnemonic, String caption, int rate, ScaleDetails scaleDetails)
	{
		this(mnemonic, caption, rate, null, null, scaleDetails);
	}

	public ScaleSetting(String mnemonic, String caption, int rate, int codes[], String names[], ScaleDetails scaleDetails)
	{
		this.mnemonic = mnemonic;
		this.caption = caption;
		this.rate = rate;
		this.codes = codes;
		this.names = names;
		this.scaleDetails = scaleDetails;
	}
}
