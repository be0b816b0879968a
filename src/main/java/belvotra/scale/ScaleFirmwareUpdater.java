/*
 * Uploads scale firmware one line at a time over either a TCP socket or a serial port, showing
 * progress in a Swing panel and letting the user cancel by closing the dialog. One of the two
 * constructors picks the transport and builds the panel. startUpdate then runs doUpdate on a new
 * thread, which sends each entry of the patch list and waits for a reply line before sending the
 * next. The static getScalesFirmware turns a packed firmware stream into that list. The volatile
 * flags isUpdating and doTerminateUpdate are shared between the worker thread and windowClosing on
 * the event thread.
 */
package belvotra.scale;

import gnu.io.CommPortIdentifier;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import belvotra.Helper;
import belvotra.MainFrame;
import belvotra.com.ComManager;
import belvotra.com.ComPort;
import belvotra.entity.COMPortParams;
import belvotra.scale.firmware.FirmwareUnpacker;

public class ScaleFirmwareUpdater implements WindowListener {

    protected Inet4Address ip = null;
    protected int port = 0;
    /**
     * Each entry is one firmware line with CRLF appended, sent in list order. Its size is the
     * denominator of the progress percentage, so it must be non-null when doUpdate runs.
     */
    List<byte[]> patchArray = null;
    protected MainFrame frame = null;
    protected JDialog dialog = null;
    protected String comPortName = null;
    protected ComPort comPort = null;
    protected COMPortParams comPortParams = null;
    protected JPanel panel = null;
    protected JProgressBar progressBar = null;
    /**
     * Starts true and is cleared only after every line has been answered, so closing the window
     * asks for confirmation for the whole upload.
     */
    protected volatile boolean isUpdating = true;
    /**
     * Set by windowClosing when the user confirms cancelling. The worker checks it before each
     * line and on each wait pass, then returns without a message.
     */
    protected volatile boolean doTerminateUpdate = false;

    public JPanel getPanel() {

        return panel;

    }

    /**
     * While updating, Cancel in the confirm box leaves the dialog open and the upload running.
     * Only OK flags termination and disposes the dialog.
     */
    public void windowClosing(WindowEvent e) {

        if (isUpdating) {

            int status = JOptionPane.showConfirmDialog(dialog, "Firmware update is in progress. Press Ok if you want to cancel it.", "Firmware update", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);

            if (status == JOptionPane.OK_OPTION) {

                doTerminateUpdate = true;

                dialog.dispose();

            }

        } else {

            dialog.dispose();

        }

    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Runs on the worker thread. It opens the transport chosen by whether comPortName was set,
     * streams the patch lines with a per-line handshake, and closes everything in finally
     * whichever way it exits.
     */
    protected void doUpdate() {

        Socket socket = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        String result = null;
        int readTimeoutCount = 0;

        try {

            // The bar stays indeterminate until the first reply arrives.
            SwingUtilities.invokeLater(() -> progressBar.setIndeterminate(true));

            if (comPortName != null) {

                Collection<CommPortIdentifier> portList = ComManager.getInstance().getListOfCOMPorts();
                CommPortIdentifier commPortIdentifier = null;

                for (Iterator<CommPortIdentifier> it = portList.iterator(); it.hasNext();) {

                    CommPortIdentifier cpi = it.next();

                    // Port names match ignoring case, and the first match wins.
                    if (cpi.getName().compareToIgnoreCase(this.comPortName) == 0) {

                        commPortIdentifier = cpi;

                        break;

                    }

                }

                if (commPortIdentifier != null) {

                    if (this.comPortParams == null) {

                        this.comPortParams = COMPortParams.getDefaultCOMPortParams();

                    }

                    this.comPort = ComManager.getInstance().openPort(commPortIdentifier, this.comPortParams);

                }

                // A null port here covers both a name that matched no identifier and a failed
                // open. The thrown IOException reaches the catch below, which reports it.
                if (this.comPort == null) {

                    throw new IOException("Error encountered while opening port " + comPortName);

                } else {

                    inputStream = this.comPort.getPipedInputStream();
                    outputStream = this.comPort.getOutputStream();

                }

            } else {

                socket = new Socket(ip, port);

                inputStream = socket.getInputStream();

                // The 250 ms read timeout turns each blocked readLine into a
                // SocketTimeoutException counted as one tick. This matches the 250 ms sleep on the
                // serial path, so the tick limits below mean roughly the same waiting time on both
                // transports.
                socket.setSoTimeout(250);
                socket.setTcpNoDelay(true);

                outputStream = socket.getOutputStream();

            }

            BufferedReader responseReader = new BufferedReader(new InputStreamReader(inputStream));

            int sentCount = 0;

            for (Iterator<byte[]> it = patchArray.iterator(); it.hasNext();) {

                byte[] patchLine = it.next();

                if (doTerminateUpdate) {

                    dialog.dispose();

                    return;

                }

                if (isUpdating) {
                    
                    sentCount++;

                    double percent = (sentCount * 10000 / patchArray.size()) / 100d;

                    progressBar.setValue((int) percent);

                    outputStream.write(patchLine);

                    // Clear the previous reply and tick count so each line gets its own wait.
                    result = null;
                    readTimeoutCount = 0;

                    // Wait until the scale answers the line just sent
                    do {

                        if (doTerminateUpdate) {

                            return;

                        }

                        // After more than 4 ticks (about 1.25 s) the bar switches to indeterminate
                        // to show that the scale is being waited on.
                        if (readTimeoutCount > 4) {

                            SwingUtilities.invokeLater(() -> progressBar.setIndeterminate(true));

                        }

                        // After more than 20 ticks the user chooses. OK resets the counter, so the
                        // question returns after another 21 ticks, while Cancel closes the dialog
                        // and leaves the streams to the finally block.
                        if (readTimeoutCount > 20) {

                            if (JOptionPane.showConfirmDialog(dialog, "Scale had become non-responsive, press Ok to continue waiting, or Cancel to quit.\n\nIf the scale had been turned off, or the connection was lost, press Cancel and restart the upload.", "Firmware update failed", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE) != JOptionPane.OK_OPTION) {

                                dialog.dispose();

                                return;

                            } else {

                                readTimeoutCount = 0;

                            }

                        }

                        try {

                            // On the serial path, ready() is checked so that readLine does not
                            // block on the piped stream. When nothing is waiting, the loop sleeps
                            // and counts a tick instead.
                            if (comPort != null) {

                                if (responseReader.ready()) {

                                    result = responseReader.readLine();

                                } else {

                                    Helper.sleep(250);
                                    
                                    readTimeoutCount++;

                                }

                            } else {

                                // On the socket path, readLine blocks for at most the socket
                                // timeout set above.
                                result = responseReader.readLine();

                            }

                        } catch (SocketTimeoutException ste) {

                            readTimeoutCount++;

                        }

                    } while (result == null);

                    SwingUtilities.invokeLater(() -> progressBar.setIndeterminate(false));

                    // A reply of "f2" in any case aborts with an error. Any other reply line
                    // counts as acknowledgement of the line just sent.
                    if ("f2".compareToIgnoreCase(result) == 0) {

                        JOptionPane.showMessageDialog(dialog, "Scale responed with error message.", "Firmware update failed", JOptionPane.ERROR_MESSAGE);

                        dialog.dispose();

                        return;

                    }

                } else {

                    break;

                }

            }

            // Cleared before the final message so that closing the window now needs no
            // confirmation.
            isUpdating = false;

            JOptionPane.showMessageDialog(dialog, "Firmware upload completed. Wait until the scale reboots.", "Firmware update", JOptionPane.INFORMATION_MESSAGE);

            dialog.dispose();

        } catch (IOException ex) {

            // Errors raised after the user asked to cancel are not reported.
            if (!doTerminateUpdate) {

                JOptionPane.showMessageDialog(dialog, "Errors occured while uploading firmware:\n\n" + ex.getMessage(), "Firmware update failed", JOptionPane.ERROR_MESSAGE);

            }

            dialog.dispose();

        } finally {

            // Each resource is closed separately and its close errors are swallowed, so one
            // failing close does not stop the rest.
            if (inputStream != null) {

                try {

                    inputStream.close();

                } catch (IOException ex) {
                }

            }

            if (outputStream != null) {

                try {

                    outputStream.close();

                } catch (IOException ex) {
                }

            }

            if (socket != null) {

                try {

                    socket.close();

                } catch (IOException ex) {
                }

            }

            if (this.comPort != null) {

                try {

                    this.comPort.close();

                } catch (Exception ex) {
                }

            }

        }

    }

    /**
     * The stream is copied to a temporary file because FirmwareUnpacker reads from a File. The
     * unpacked bytes are then split into lines, and the temp file is deleted in finally. Returns
     * null when unpacking yields null or the data has no lines. The caller's stream is closed
     * whether or not this succeeds.
     */
    public static List<byte[]> getScalesFirmware(InputStream inputStream) throws IOException {

        byte[] buffer = new byte[1024];

        BufferedReader reader = null;

        File tempFile = null;

        OutputStream outputStream = null;

        try {

            tempFile = File.createTempFile("torbal", null);

            int read;

            outputStream = new FileOutputStream(tempFile);

            while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {

                outputStream.write(buffer, 0, read);

            }

            inputStream.close();
            // The output stream is closed so that all bytes are written before the unpacker opens
            // the file.
            outputStream.close();

            FirmwareUnpacker firmwareUnpacker = new FirmwareUnpacker(tempFile);

            byte[] firmwareData = firmwareUnpacker.unpack();

            if (firmwareData == null) {

                return null;

            }

            // The bytes are decoded with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(firmwareData)));

            String line = null;

            List<byte[]> patchList = new ArrayList<byte[]>();

            while ((line = reader.readLine()) != null) {

                // readLine strips line terminators, so CRLF is added back. For example, the text
                // "abc" becomes the 5 UTF-8 bytes of "abc\r\n".
                patchList.add(line.concat("\r\n").getBytes("UTF-8"));

            }

            if (patchList.isEmpty()) {

                return null;

            }

            return patchList;

        } finally {

            if (outputStream != null) {

                outputStream.close();

            }

            if (tempFile != null) {

                tempFile.delete();

            }

            inputStream.close();

            if (reader != null) {

                try {

                    reader.close();

                } catch (IOException ex) {
                }

            }

        }

    }

    /**
     * doUpdate blocks on network or serial reads, so it runs on a new thread to keep the event
     * thread free. Its dialogs are shown from that worker thread.
     */
    public void startUpdate() {

        Thread runner = new Thread(new Runnable() {

            public void run() {

                doUpdate();

            }

        });

        runner.start();

    }

    /**
     * A null ip or port returns early, leaving the panel and progress bar null, so getPanel then
     * returns null. An unparsable port becomes 0. A name that cannot be resolved throws
     * UnknownHostException to the caller.
     */
    public ScaleFirmwareUpdater(String ip, String port, List<byte[]> patchArray, final MainFrame frame, final JDialog dialog) throws UnknownHostException {

        if (ip == null || port == null) {

            return;

        }

        this.ip = (Inet4Address) Inet4Address.getByName(ip);
        this.port = Helper.parseInt(port, 0);
        this.patchArray = patchArray;
        this.frame = frame;
        this.dialog = dialog;

        panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 5));

        // The 0–100 range matches the integer percentage computed in doUpdate.
        progressBar = new JProgressBar(0, 100);

        progressBar.setValue(0);
        progressBar.setStringPainted(true);

        JLabel label = new JLabel("Caution: Do Not Disconnect or Power OFF the scale while updating. Interrupting the update may cause the scale to become unusable.");

        JPanel subPanel = new JPanel();

        subPanel.add(label);
        subPanel.add(progressBar);

        panel.add(subPanel, BorderLayout.CENTER);

    }

    /**
     * Setting comPortName is what makes doUpdate take the serial path. A null comPortParams is
     * replaced by defaults when the port is opened. A null comPortName returns early with no
     * panel.
     */
    public ScaleFirmwareUpdater(String comPortName, COMPortParams comPortParams, List<byte[]> patchArray, final MainFrame frame, final JDialog dialog) {

        if (comPortName == null) {

            return;

        }

        this.comPortName = comPortName;
        this.comPortParams = comPortParams;
        this.patchArray = patchArray;
        this.frame = frame;
        this.dialog = dialog;

        panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 5));

        progressBar = new JProgressBar(0, 100);

        progressBar.setValue(0);
        progressBar.setStringPainted(true);

        JLabel label = new JLabel("Caution: Do Not Disconnect or Power OFF the scale while updating. Interrupting the update may cause the scale to become unusable.");

        JPanel subPanel = new JPanel();

        subPanel.add(label);
        subPanel.add(progressBar);

        panel.add(subPanel, BorderLayout.CENTER);

    }

}
