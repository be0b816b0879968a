package belvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import belvotra.scale.ds.DSManager;

public class MainTest {
    private static ScaleLab.Running standIn;
    private static MainFrame frame;

    /* Main opens the program's sockets itself: those a test opened before are closed, and their port freed, first. */
    private static void closeNetwork() throws Exception {
        DSManager previous = DSManager.getInstance();
        // A null instance means no test opened the network yet, so there is nothing to close.
        if (previous != null) {
            previous.closeSockets();
            for (InetAddress address : previous.getListOfIPv4NodeAddresses()) {
                // Closing may not free the port at once. Each pass binds a fresh socket to the
                // default port on that address and closes it again; success means Main can bind it
                // too.
                ScaleLab.await(() -> "port free", () -> {
                    try (DatagramSocket socket = new DatagramSocket(DSManager.DEFAULT_SOCKET_PORT, address)) {
                        return true;
                    } catch (IOException e) {
                        return false;
                    }
                });
            }
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        closeNetwork();
        standIn = ScaleLab.startStandIn(ScaleLab.freePort());
        // Cleared just before Main runs, so the first test's empty check counts only boxes shown
        // during start.
        ScaleLab.messages.clear();
        Main.main(new String[0]);
        // Main.main does not return the window, so it is picked from all frames as a showing
        // MainFrame. If none is found, frame stays null and the first test fails on assertNotNull.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof MainFrame && f.isShowing()) {
                frame = (MainFrame) f;
            }
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        if (frame != null) {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
        standIn.close();
    }

    @Test
    public void startOpensBothTabsAndListsTheScale() {
        assertNotNull("main window", frame);
        assertTrue("no message at start: " + ScaleLab.messages, ScaleLab.messages.isEmpty());
        JTabbedPane tabs = ScaleLab.find(frame, JTabbedPane.class);
        assertTrue(tabs.isEnabledAt(0));
        assertTrue(tabs.isEnabledAt(1));

        JTable scales = ScaleLab.find(frame, JTable.class);
        assertEquals(1, scales.getRowCount());
        // The MAC is shown as dash-separated hex pairs: 0.36.119.16.32.48 becomes 00, 24, 77, 10,
        // 20, 30.
        assertEquals("00-24-77-10-20-30", scales.getValueAt(0, 0));
        assertEquals("127.0.0.1", scales.getValueAt(0, 1));
        assertEquals("Torbal scale", scales.getValueAt(0, 3));
    }

    @Test
    public void scaleJobsAskForASelectedScaleFirst() throws Exception {
        // Each call shows a modal box from the event thread. The closer's answerMessageBoxes runs
        // inside that box's event loop and answers it, so the five calls finish one after another.
        SwingUtilities.invokeAndWait(() -> {
            ScaleLab.find(frame, JTable.class).clearSelection();
            ScaleLab.messages.clear();
            frame.autoconfigureSelectedScale();
            frame.openSelectedScaleDetails();
            frame.updateSelectedScaleFirmwareThroughNet();
            frame.downloadDatabaseFromScaleThroughNet();
            frame.uploadDatabaseToScaleThroughNet();
        });
        // One box per job, five in all, each with the same text.
        assertEquals(5, ScaleLab.messages.size());
        for (String message : ScaleLab.messages) {
            assertEquals("Please, select a scale first.", message);
        }
    }
}
