package belvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScaleDetailsTest {
    private static ScaleLab.Running standIn;

    @BeforeClass
    public static void start() throws Exception {
        standIn = ScaleLab.startStandIn(ScaleLab.freePort(), "--name", "Bench 1");
    }

    @AfterClass
    public static void stop() throws Exception {
        standIn.close();
    }

    /* The dialog's row with this caption. */
    private static JPanel row(ScaleDetails details, String caption) {
        // A row is the parent panel of the first label whose text equals the caption exactly,
        // colon included.
        for (JLabel label : ScaleLab.findAll(details.getPanel(), JLabel.class)) {
            if (caption.equals(label.getText())) {
                return (JPanel) label.getParent();
            }
        }
        // Thrown so that a renamed caption fails with the caption in the message.
        throw new AssertionError("no row " + caption);
    }

    /* Writes the row's value with its Set button. */
    private static void set(JPanel row) {
        // get() throws if the row has no button reading "Set".
        ScaleLab.findAll(row, JButton.class).stream().filter(button -> "Set".equals(button.getText())).findFirst().get().doClick();
    }

    @Test
    public void dialogShowsTheScaleSettingsAndWritesOne() throws Exception {
        ScaleManager scaleManager = ScaleLab.network();
        JDialog dialog = new JDialog();
        // A one-slot array carries the dialog out of the lambda, since a local variable assigned
        // inside it would have to be effectively final.
        ScaleDetails[] details = new ScaleDetails[1];
        SwingUtilities.invokeAndWait(() -> details[0] = new ScaleDetails(dialog, new ScaleQuerier(scaleManager, ScaleLab.MAC), null));

        JTextField name = ScaleLab.find(row(details[0], "Device name:"), JTextField.class);
        assertEquals("Bench 1", name.getText());
        assertEquals("", ScaleLab.find(row(details[0], "Password:"), JTextField.class).getText());
        assertEquals("9600", ScaleLab.find(row(details[0], "Baudrate:"), JComboBox.class).getSelectedItem());
        assertEquals("disabled", ScaleLab.find(row(details[0], "Soft entry:"), JComboBox.class).getSelectedItem());
        // The test expects the Device name row to be filled but hidden, while the IP Address row
        // is shown.
        assertTrue(row(details[0], "IP Address:").isVisible());
        assertFalse(row(details[0], "Device name:").isVisible());

        SwingUtilities.invokeAndWait(() -> {
            // Choosing type2 and pressing Set must store "2" under SE. Editing the name field and
            // pressing Set must store it under DN.
            ScaleLab.find(row(details[0], "Soft entry:"), JComboBox.class).setSelectedItem("type2");
            set(row(details[0], "Soft entry:"));
            name.setText("Bench 2");
            set(row(details[0], "Device name:"));
        });
        assertEquals("2", scaleManager.doGetSetting("SE"));
        assertEquals("Bench 2", scaleManager.doGetSetting("DN"));

        SwingUtilities.invokeAndWait(details[0]::closeDialog);
        assertNull("logged out and no longer selected", scaleManager.doGetSetting("DN"));
    }
}
