/*
 * Pulls a scale's database line by line over either a serial port or a TCP socket and saves the
 * lines to a caller-supplied stream, showing progress in a Swing panel. One of the two
 * constructors picks the transport and builds the panel. startBackup then runs doBackupDatabase on
 * a new thread, which sends SE1, answers each ME1 or ME2 reply with SE2, and stops on MEX. The
 * worker and windowClosing share the volatile isUpdating and doTerminateUpdate flags, so closing
 * the dialog can stop the read loop from the event thread. windowClosing only takes effect once
 * this object is registered as a listener on the dialog.
 */
package belvotra.scale;

import gnu.io.CommPortIdentifier;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.JOptionPane;

import belvotra.com.ComPort;
import belvotra.entity.COMPortParams;

public class ScaleDatabaseDownloader implements WindowListener {

	public static final String SCALE_DATABASE_BACKUP = "Scale database backup";
	public static final String SCALE_DATABASE_BACKUP_IN_PROGRESS = "Scale database backup is in progress. Press Ok if you want to cancel it.";
	public static final String SCALE_DATABASE_BACKUP_FAILED = "Scale database backup failed";
	public static final String SCALE_DATABASE_BACKUP_OPENING_PORT_ERROR = "Error encountered while opening port ";
	public static final String SCALE_DATABASE_BACKUP_SCALE_NON_RESPONSIVE = "Scale had become non-responsive, press Ok to continue waiting, or Cancel to quit.\n\nIf the scale had been turned off, or the connection was lost, press Cancel and restart database restore.";
	public static final String SCALE_DATABASE_BACKUP_COMPLETED = "Downloading scale database completed. Select backup file to save the downloaded data to.";
	public static final String SCALE_DATABASE_BACKUP_ERROR = "Errors occured while downloading scale database:\n\n";
	public static final String SCALE_DATABASE_BACKUP_INFO = "Information: Downloading the scale database may take few minutes. Do Not Disconnect or Power OFF the scale until the process completes.";

	/**
	 * Used only as the denominator of the progress estimate; the reply count is never checked
	 * against it.
	 */
	public static final int SCALE_DATABASE_BACKUP_EXPECTED_LINE_COUNT = 4096;

	protected java.net.Inet4Address ip = null;
	protected int port = 0;
	/**
	 * Destination for the downloaded lines. doBackupDatabase declares a local of the same name for
	 * the scale connection, so only this.output refers to this stream.
	 */
	protected java.io.OutputStream output = null;
	protected belvotra.MainFrame frame = null;
	protected javax.swing.JDialog dialog = null;

	protected String comPortName = null;
	protected ComPort comPort = null;
	protected COMPortParams comPortParams = null;

	protected javax.swing.JPanel panel = null;
	protected javax.swing.JProgressBar progressBar = null;

	/**
	 * True while the transfer runs; it turns false just before the received lines are saved, after
	 * which closing the window skips the confirmation.
	 */
	protected volatile boolean isUpdating = true;
	/**
	 * Set by windowClosing on the event thread and polled by the worker before each read attempt;
	 * volatile so the worker sees the change.
	 */
	protected volatile boolean doTerminateUpdate = false;

	public javax.swing.JPanel getPanel() {
		return panel;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// During a transfer, Ok cancels and disposes the dialog, while Cancel leaves both the
		// dialog and the worker running.
		if (isUpdating) {
			if (javax.swing.JOptionPane.showConfirmDialog(dialog,
					SCALE_DATABASE_BACKUP_IN_PROGRESS, SCALE_DATABASE_BACKUP,
					javax.swing.JOptionPane.OK_CANCEL_OPTION,
					javax.swing.JOptionPane.INFORMATION_MESSAGE) == javax.swing.JOptionPane.OK_OPTION) {
				doTerminateUpdate = true;
				dialog.dispose();
			}
		} else {
			doTerminateUpdate = true;
			dialog.dispose();
		}

	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {

	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * Opens the transport, runs the SE/ME exchange and keeps every ME2 payload in memory. The
	 * buffer is written to this.output only after MEX, so a backup cancelled or failing before
	 * then writes nothing. The finally block closes the streams and the serial port on every exit,
	 * including the early returns.
	 */
	protected void doBackupDatabase() {

		java.net.Socket socket = null;
		boolean requestNextLine = false;
		String result = null;
		int i;
		double percent;
		int readTimeoutCount = 0;
		java.util.Collection<CommPortIdentifier> portList;
		CommPortIdentifier commPortIdentifier;
		java.io.InputStream input = null;
		java.io.OutputStream output = null;

		try {
			javax.swing.SwingUtilities.invokeLater(() -> progressBar.setIndeterminate(true));

			if (comPortName != null) {
				portList = belvotra.com.ComManager.getInstance()
						.getListOfCOMPorts();
				commPortIdentifier = null;
				// Port names are matched case-insensitively; if none matches, comPort stays null
				// and the check below throws.
				for (java.util.Iterator<CommPortIdentifier> portIterator = portList
						.iterator(); portIterator.hasNext();) {
					CommPortIdentifier cpi = portIterator.next();
					if (cpi.getName()
							.compareToIgnoreCase(this.comPortName) == 0) {
						commPortIdentifier = cpi;
						break;
					}
				}
				if (commPortIdentifier != null) {
					if (this.comPortParams == null) {
						this.comPortParams = COMPortParams
								.getDefaultCOMPortParams();
					}
					this.comPort = belvotra.com.ComManager.getInstance()
							.openPort(commPortIdentifier, this.comPortParams);
				}

				if (this.comPort == null) {
					throw new IOException(SCALE_DATABASE_BACKUP_OPENING_PORT_ERROR + comPortName);
				}

				input = this.comPort.getPipedInputStream();
				output = this.comPort.getOutputStream();
			}
			else {
				socket = new java.net.Socket(ip, port);
				input = socket.getInputStream();
				// With a 250 ms timeout, readLine throws SocketTimeoutException instead of
				// blocking, so each wait is the same tick as the serial path's 250 ms sleep.
				socket.setSoTimeout(250);
				socket.setTcpNoDelay(true);
				output = socket.getOutputStream();
			}

			java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(input));

			i = 0;
			java.util.List<String> patchList = new java.util.ArrayList<String>();

			//notifying scale communication start
			output.write("SE1\r\n".getBytes());

			while (true) {

				if (doTerminateUpdate) {
					dialog.dispose();
					break;
				}

				if (isUpdating) {
					i++;

					// Integer arithmetic keeps two decimals: for i = 2048, 2048 * 10000 / 4096 =
					// 5000, and 5000 / 100d = 50.0. i grows on every pass, one pass per reply
					// handled.
					percent = (i * 10000 / SCALE_DATABASE_BACKUP_EXPECTED_LINE_COUNT) / 100d;
					progressBar.setValue((int) percent);

					// SE2 goes out only after an ME1 or ME2 reply, so at most one request is
					// outstanding at a time.
					if (requestNextLine) {
						//requesting next database line
						output.write("SE2\r\n".getBytes());
						requestNextLine = false;
					}

					result = null;
					readTimeoutCount = 0;

					//reading scale response
					while (true) {
						if (doTerminateUpdate) {
							return;
						}
						// Each tick is about 250 ms. After five ticks the bar turns indeterminate;
						// after twenty-one, roughly five seconds, the user is asked whether to
						// keep waiting, and Ok restarts the count.
						if (readTimeoutCount > 4) {
							javax.swing.SwingUtilities.invokeLater(() -> progressBar.setIndeterminate(true));
						}
						if (readTimeoutCount > 20) {
							int answer = javax.swing.JOptionPane.showConfirmDialog(dialog,
									SCALE_DATABASE_BACKUP_SCALE_NON_RESPONSIVE,
									SCALE_DATABASE_BACKUP_FAILED,
									javax.swing.JOptionPane.OK_CANCEL_OPTION,
									javax.swing.JOptionPane.ERROR_MESSAGE);
							if (answer != JOptionPane.OK_OPTION) {
								dialog.dispose();
								return;
							}
							else {
								readTimeoutCount = 0;
							}
						}
						try {
							// The serial path polls ready() so it never blocks inside readLine;
							// the socket path relies on the socket timeout instead.
							if (this.comPort != null) {
								if (br.ready()) {
									result = br.readLine();
								} else {
									belvotra.Helper.sleep(250);
									readTimeoutCount++;
								}
							} else {
								result = br.readLine();
							}
						} catch (java.net.SocketTimeoutException stex) {
							readTimeoutCount++;
						}
						if (result != null) {
							break;
						}
					}

					javax.swing.SwingUtilities.invokeLater(() -> progressBar.setIndeterminate(false));

					// result is non-null here because the read loop exits only through break with
					// a line or through return. An ME2 with no payload fails the length check and
					// is ignored like any other unknown reply.
					if ("ME1".compareToIgnoreCase(result) == 0) {
						//scale starts sending its database: collect from scratch
						patchList.clear();
						requestNextLine = true;
						continue;
					}
					else if (result != null
							&& result.length() > 3 &&
							result.toUpperCase().startsWith("ME2")) {
						//database line received
						patchList.add(result.substring(3));
						requestNextLine = true;
						continue;
					}
					else if ("MEX".compareToIgnoreCase(result) != 0) {
						//responses other than the end of the database are ignored
						continue;
					}
				}

				// Reached only when MEX arrives. The flag flips before saving so a close during
				// the save needs no confirmation, then each buffered line is written with CRLF to
				// the caller's stream.
				isUpdating = false;
				for (String line : patchList) {
					this.output.write((line + "\r\n").getBytes());
				}
				JOptionPane.showMessageDialog(dialog, SCALE_DATABASE_BACKUP_COMPLETED,
						SCALE_DATABASE_BACKUP,
						JOptionPane.INFORMATION_MESSAGE);
				dialog.dispose();
				break;
			} //end main while loop

		}
		catch (java.io.IOException ex) {

			// Once the user has asked to cancel, no error message is shown; the dialog is disposed
			// either way.
			if (!doTerminateUpdate) {
				javax.swing.JOptionPane.showMessageDialog(dialog,
						SCALE_DATABASE_BACKUP_ERROR
						+ ex.getMessage(),
						SCALE_DATABASE_BACKUP_FAILED,
						javax.swing.JOptionPane.ERROR_MESSAGE);
			}
			dialog.dispose();

		}
		finally
		{
			if (input != null) {
				try {
					input.close();
				} catch (java.io.IOException ioex) {

				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (java.io.IOException ioex) {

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
	 * Returns at once; the whole exchange, including its modal message boxes, runs on the new
	 * thread.
	 */
	public void startBackup() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				doBackupDatabase();
			}
		};
		(new Thread(runnable)).start();
	}

	/**
	 * @param comPortName
	 * @param comPortParams
	 */
	public ScaleDatabaseDownloader(String comPortName,
			COMPortParams comPortParams, java.io.OutputStream output,
			belvotra.MainFrame frame, javax.swing.JDialog dialog) {
		
		// With a null port name nothing is assigned, so getPanel returns null and no transfer can
		// be set up.
		if (comPortName != null) {
			this.comPortName = comPortName;
			this.comPortParams = comPortParams;
			this.output = output;
			this.frame = frame;
			this.dialog = dialog;
	
			this.panel = new javax.swing.JPanel();
			this.panel.setLayout(new java.awt.BorderLayout(5, 5));
	
			this.progressBar = new javax.swing.JProgressBar(0, 100);
			this.progressBar.setValue(0);
			this.progressBar.setStringPainted(true);
	
			javax.swing.JLabel label = new javax.swing.JLabel(SCALE_DATABASE_BACKUP_INFO);
			javax.swing.JPanel subPanel = new javax.swing.JPanel();
			subPanel.add(label);
			subPanel.add(progressBar);
			this.panel.add(subPanel, java.awt.BorderLayout.CENTER);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param ip
	 * @param port
	 */
	public ScaleDatabaseDownloader(String ip, String port,
			java.io.OutputStream output, belvotra.MainFrame frame,
			javax.swing.JDialog dialog) throws java.net.UnknownHostException {
		
		// Both arguments must be non-null, otherwise no panel is built. The cast requires
		// getByName to yield an IPv4 address; an IPv6 result throws ClassCastException.
		if (ip != null && port != null) {
			this.ip = (java.net.Inet4Address) java.net.Inet4Address
					.getByName(ip);
			this.port = belvotra.Helper.parseInt(port, 0);
			this.comPortName = null;
			this.comPortParams = null;
			this.output = output;
			this.frame = frame;
			this.dialog = dialog;
	
			this.panel = new javax.swing.JPanel();
			this.panel.setLayout(new java.awt.BorderLayout(5, 5));
	
			this.progressBar = new javax.swing.JProgressBar(0, 100);
			this.progressBar.setValue(0);
			this.progressBar.setStringPainted(true);
	
			javax.swing.JLabel label = new javax.swing.JLabel(SCALE_DATABASE_BACKUP_INFO);
			javax.swing.JPanel subPanel = new javax.swing.JPanel();
			subPanel.add(label);
			subPanel.add(progressBar);
			this.panel.add(subPanel, java.awt.BorderLayout.CENTER);
		}
		
	}

}
