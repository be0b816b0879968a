/*
 * Main Swing window of a scale utility: one tab lists scales reachable over the network, the other
 * runs firmware update, database backup and database restore over a serial port. Network actions
 * take the MAC, IP and port of the selected table row. Before the transfer they switch the scale's
 * routing mode through the shared ScaleManager, using the sequence select, log in with an empty
 * password, read or write a setting, then log out or reboot. Afterwards they restore the mode,
 * retrying if needed. Transfers run inside modal dialogs whose panels and window listeners come
 * from the updater, uploader or downloader objects. The serial variants skip the mode handling and
 * take the port and baudrate from a prompt that remembers the last valid choice.
 */
package belvotra;

import gnu.io.CommPortIdentifier;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;

import belvotra.com.ComManager;
import belvotra.entity.COMPortParams;
import belvotra.scale.ScaleDatabaseDownloader;
import belvotra.scale.ScaleDatabaseUploader;
import belvotra.scale.ScaleFirmwareUpdater;

/**
 * The frame is also an ActionListener, but only the Refresh button is registered with it, so
 * actionPerformed here always means "reload the scale list".
 */
public class MainFrame extends JFrame implements ActionListener{
	
	/**
	 * When true, the backup save dialog appears even if the download produced no bytes; with the
	 * false set here, an empty download skips saving entirely.
	 */
	private boolean DEBUG_MODE_ACTIVE = false;
	
	/**
	 * Created once in the constructor and used by every network operation. Each sequence in this
	 * class calls doSelectScale before doScaleLogin and ends with either doScaleLogout or
	 * doScaleReboot.
	 */
	private ScaleManager scaleManager = null;
	//MAIN WINDOW
		private JTable scaleListTable = null;
		
		/**
		 * Rebuilt on every openScaleDetails call, so this field only ever holds the most recent
		 * instance.
		 */
		private JDialog scaleConfigDialog = null;
		
		/**
		 * Created lazily on the first openAddressBook call and then reused, because it only hides
		 * on close.
		 */
		private JDialog addressBookDialog = null;
		private JPanel addressBookPanel = null;
		/**
		 * Its model's column 0 holds the entry id. The constructor removes that column from the
		 * view, but the model still returns it to getSelectedAddressBookEntryId.
		 */
		private JTable addressBookTable = null;
		
		/**
		 * Shared by the network and serial firmware paths, so the folder last browsed carries over
		 * between them.
		 */
		private JFileChooser firmwareFileChooser = null;
		/**
		 * Installed as the chooser's filter in the constructor; only .dxf files and directories
		 * pass it.
		 */
		private FileFilter firmwareFileFilter = null;
		private JDialog firmwareUpdateDialog = null;
		
		/**
		 * Used both to pick a backup for restoring and to choose where a downloaded backup is
		 * saved.
		 */
		private JFileChooser backupFileChooser = null;
		/**
		 * Kept as a field because getAdjustedSelectedFile compares the chooser's active filter
		 * against this exact object.
		 */
		private FileFilter backupFileFilter = null;
		
		/**
		 * Replaced with a new modal dialog for every restore, network or serial.
		 */
		private JDialog databaseUploadDialog = null;
		
		/**
		 * Replaced with a new modal dialog for every backup, network or serial.
		 */
		private JDialog databaseDownloadDialog = null;
		
		/**
		 * Diagnostic walk over every device the manager reports. For each device it prints the
		 * row, tries to select and log in, and if both succeed prints the DN and ON settings
		 * before logging out. It writes only to standard output, and no control built in this
		 * frame calls it.
		 */
		protected void test(){
			//find out list of devices on selected IP
			String deviceArr[][] = scaleManager.getDeviceList();
			// Null arrays and null rows are skipped, so a partly filled device list is still
			// processed.
			if (deviceArr != null){
				for (int i = 0 ; i < deviceArr.length ; i++){
					if (deviceArr[i] != null){
						for (int j = 0 ; j < deviceArr[i].length ; j++){
							System.out.print(deviceArr[i][j] + " ");
						}
						//select scale
						System.out.println();
						// Column 0 of the device row is what gets passed as the scale identifier
						// to doSelectScale.
						int resultCode = scaleManager.doSelectScale(deviceArr[i][0]);
						if (resultCode == ScaleManager.RESULT_SUCCESS){
							//login
							resultCode = scaleManager.doScaleLogin("");
							if (resultCode == ScaleManager.RESULT_SUCCESS){
								// Both settings are read within one login session, and the session
								// is then closed with a logout, not a reboot.
								String dnStr = scaleManager.doGetSetting("DN");
								String onStr = scaleManager.doGetSetting("ON");
								System.out.println(dnStr + " " + onStr);
								scaleManager.doScaleLogout();
							}
						}
					}
				}
			}
		}
		
		/**
		 * Replaces the model's whole list with a fresh one from the manager. It runs at startup,
		 * on Refresh and after every autoconfig attempt.
		 */
		protected void refreshScaleListTable(){
			((ScaleListTableModel)scaleListTable.getModel()).setScaleList(scaleManager.getScaleList());
		}

		/**
		 * Only the Refresh button uses the frame as its listener, so this handler needs no check
		 * of the event source.
		 */
		@Override
		public void actionPerformed(ActionEvent event){
			refreshScaleListTable();
		}
		
		protected String getSelectedScaleMac(){
			int row = scaleListTable.getSelectedRow();
			if (row != -1){
				// The view row index is passed straight to the model; no sorter is installed on
				// this table, so the view and model indexes match.
				return ((ScaleListTableModel)scaleListTable.getModel()).getMacAt(row);
			}
			return null;
		}
		
		/**
		 * Returns the IP in element 0 and the port in element 1. The network updater, uploader and
		 * downloader constructors take them in that order. Returns null when no row is selected.
		 */
		protected String[] getSelectedScaleIPAndPort(){
			int row = scaleListTable.getSelectedRow();
			if (row != -1){
				ScaleListTableModel scaleListTableModel = (ScaleListTableModel)scaleListTable.getModel();
				return new String[]{scaleListTableModel.getIPAt(row), scaleListTableModel.getPortAt(row)};
			}
			return null;
		}
		
		protected void showScaleNotSelectedError(){
			JOptionPane.showMessageDialog(this, "Please, select a scale first.", "Information", JOptionPane.INFORMATION_MESSAGE);
		}
		
		/**
		 * Asks for confirmation first, because autoconfig overwrites the scale's current settings.
		 * If no row is selected, it shows the standard "select a scale first" message instead.
		 */
		protected void autoconfigureSelectedScale(){
			String scaleMac = getSelectedScaleMac();
			if (scaleMac != null){
				int confirmation = JOptionPane.showConfirmDialog(this,
						"Proceed with autoconfiguration? Current settings will be overwritten.", 
						"Scale autoconfiguration", 
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (confirmation == JOptionPane.YES_OPTION){
					// The result code is compared against RESULT_SUCCESS only; every other code
					// leads to the same error message.
					if (scaleManager.doScaleAutoconfig(scaleMac) == ScaleManager.RESULT_SUCCESS){
						JOptionPane.showMessageDialog(this, 
									"Success! Scale is rebooting.", 
									"Scale autoconfig completed", 
									JOptionPane.INFORMATION_MESSAGE);
						// The list is refreshed in both outcomes so the table shows the scale's
						// state after the attempt.
						refreshScaleListTable();
					}else{
						JOptionPane.showMessageDialog(this, 
								"Autoconfiguration completed with errors.", 
								"Scale autoconfig failed", 
								JOptionPane.ERROR_MESSAGE);
						refreshScaleListTable();
					}
				}
			}else{
				showScaleNotSelectedError();
			}
		}
		
		/**
		 * Builds a new modal dialog on each call. The ScaleDetails panel gets its own ScaleQuerier
		 * bound to this MAC, plus the dialog and this frame.
		 */
		protected void openScaleDetails(String scaleMac){
			scaleConfigDialog = new JDialog(this, "Scale configuration", true);
			ScaleDetails scaleDetails = 
					new ScaleDetails(scaleConfigDialog, 
									new ScaleQuerier(scaleManager, scaleMac), 
									this);
			scaleConfigDialog.getContentPane().add(scaleDetails.getPanel());
			// DISPOSE_ON_CLOSE releases the dialog, so nothing from one configuration session is
			// reused by the next.
			scaleConfigDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			scaleConfigDialog.setSize(580, 600);
			scaleConfigDialog.setLocationRelativeTo(this);
			// setVisible on a modal dialog blocks this thread until the dialog closes.
			scaleConfigDialog.setVisible(true);
		}
		
		/**
		 * Opened both by the Config button and by a double-click on a table row.
		 */
		protected void openSelectedScaleDetails(){
			String scaleMac = getSelectedScaleMac();
			if (scaleMac != null){
				openScaleDetails(scaleMac);
			}else{
				showScaleNotSelectedError();
			}
		}
		
		//returns the previous routing mode setting, or null on failure
		protected String doChangeModeToCS(String scaleMac){
			// Selects the scale by MAC, logs in with an empty password and reads RM. A value of
			// "0" or "1" is left alone and the session is only logged out. Any other value is
			// overwritten with "1", and the scale is rebooted to apply it, which also ends the
			// session. Example: RM "2" is set to "1", the scale reboots, and "2" is returned. RM
			// "0" leads to a logout and returns "0".
			String ret = null;
			int resultCode = scaleManager.doSelectScale(scaleMac);
			if (resultCode == ScaleManager.RESULT_SUCCESS){
				resultCode = scaleManager.doScaleLogin("");
				if (resultCode == ScaleManager.RESULT_SUCCESS){
					String currentMode = scaleManager.doGetSetting("RM");
					// These two values count as already usable, so the scale is not rebooted for
					// them.
					if ("0".equals(currentMode) || "1".equals(currentMode)){
						scaleManager.doScaleLogout();
					}else{
						scaleManager.doSetSetting("RM", "1");
						scaleManager.doScaleReboot();
					}
					// The original value is returned even when nothing changed, so
					// doChangeModeBack can recognise "0" and "1" as nothing to undo.
					ret = currentMode;
				}
			}else if (resultCode == ScaleManager.RESULT_ERROR_NO_REPLY){
				return null;
			}else{
				return null;
			}
			return ret;
		}
		
		//returns false on failure, true on success
		protected boolean doChangeModeBack(String scaleMac, String previousSetting){
			// Undoes doChangeModeToCS. A previous value of "0" or "1" means nothing was changed,
			// so it returns true without contacting the scale. Otherwise it selects and logs in
			// again, and it writes the old value back and reboots only if RM still differs; if RM
			// already matches, it just logs out. A failed select or login returns false, which the
			// callers' retry loops take as a cue to try again.
			int resultCode;
			if ("0".equals(previousSetting) || "1".equals(previousSetting)){
				//do nothing
				return true;
			}else{
				resultCode = scaleManager.doSelectScale(scaleMac);
				if (resultCode == ScaleManager.RESULT_SUCCESS){
					resultCode = scaleManager.doScaleLogin("");
					if (resultCode == ScaleManager.RESULT_SUCCESS){
						String currentMode = scaleManager.doGetSetting("RM");
						// Writing and rebooting only on a mismatch avoids an extra reboot when the
						// setting already holds the previous value.
						if (!currentMode.equals(previousSetting)){
							scaleManager.doSetSetting("RM", previousSetting);
							scaleManager.doScaleReboot();
						}else{
							scaleManager.doScaleLogout();
						}
						// True means the session ended cleanly, either through a logout or through
						// a reboot that applied the old value.
						return true;
					}
				}else if (resultCode == ScaleManager.RESULT_ERROR_NO_REPLY){
					return false;
				}else{
					return false;
				}
			}
			// Reached only when select succeeded but login did not.
			return false;
		}
		
		/**
		 * Order of steps: pick a file, switch the routing mode, confirm, parse the file and run
		 * the modal updater. The finally block then tries to restore the mode; it also runs after
		 * a cancel at either prompt and after an IOException.
		 */
		protected void updateSelectedScaleFirmwareThroughNet(){
			String scaleMac = getSelectedScaleMac();
			String scalePortIp[] = getSelectedScaleIPAndPort();
			if (scaleMac != null && scalePortIp != null){
				// Declared outside the try so the finally block can see which mode to restore. It
				// stays null when the switch failed, and then the finally block does nothing.
				String previousSetting = null;
				// The file is chosen before the scale is contacted, so cancelling here leaves the
				// scale untouched.
				if (firmwareFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
					//do change mode to CS
					try{
						previousSetting = doChangeModeToCS(scaleMac);
						// Null covers a failed select, a failed login and a missing setting. The
						// user may still continue, but no mode will be restored afterwards.
						if (previousSetting == null){
							int confirmation = JOptionPane.showConfirmDialog(this,
										"Failed to check the scale network settings. Continue anyway?", 
										"Firmware update", 
										JOptionPane.OK_CANCEL_OPTION,
										JOptionPane.WARNING_MESSAGE);
							// JOptionPane's YES_OPTION and OK_OPTION share the value 0, so this
							// tests for OK. Cancel or closing the prompt returns, and the finally
							// block still runs.
							if (confirmation != JOptionPane.YES_OPTION){
								return;
							}
						}
						
						
						// This second prompt is the last point where the user can cancel before
						// the file is opened and the transfer starts.
						int confirmation = JOptionPane.showConfirmDialog(this,
								"Use the scale configuration menu to enable the Firmware Update function before proceeding with\nfirmware update. If already enabled click OK to continue or Cancel to abort.\n\nThis is your last chance to cancel.", 
								"Firmware update", 
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.INFORMATION_MESSAGE);
						if (confirmation != JOptionPane.YES_OPTION){
							return;
						}
						
						//debug: start update
						System.out.println("Firmware IP:Port: " + scalePortIp[0] + ":" + scalePortIp[1]);
						//do firmware update
						File selectedFile = firmwareFileChooser.getSelectedFile();
						
						// Created before the file is parsed so the updater can receive it in its
						// constructor.
						firmwareUpdateDialog = new JDialog(this, "Firmware update", true);
						
						//obtain the patch array
						FileInputStream fis = new FileInputStream(selectedFile);
						// The static parser turns the firmware file into a list of patch byte
						// arrays.
						List<byte[]> patchArray = ScaleFirmwareUpdater.getScalesFirmware(fis);
						// A null or empty list is treated as a bad file: the user gets a message
						// and no update starts.
						if (patchArray != null && patchArray.size() >= 1){
							// IP and port come from getSelectedScaleIPAndPort, in the order
							// element 0 then element 1.
							ScaleFirmwareUpdater sfu = new ScaleFirmwareUpdater(scalePortIp[0], scalePortIp[1], patchArray, this, firmwareUpdateDialog);
							firmwareUpdateDialog.getContentPane().add(sfu.getPanel());
							// The close button does nothing by default; window events go to the
							// updater, which is registered on the next line.
							firmwareUpdateDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
					    	firmwareUpdateDialog.addWindowListener(sfu);
							firmwareUpdateDialog.setSize(800, 100);
							firmwareUpdateDialog.setLocationRelativeTo(this);
				        	// The update is started before setVisible, because setVisible on this
				        	// modal dialog blocks until the dialog is closed. Anything after it
				        	// runs only once the dialog is gone.
				        	sfu.startUpdate();
							firmwareUpdateDialog.setVisible(true);
						}else{
							JOptionPane.showMessageDialog(this, "Firmware file is missing or corrupted.");
						}
					}catch(IOException ex){
						// Covers failure to open the chosen file and any IOException thrown while
						// parsing or setting up the updater.
						JOptionPane.showMessageDialog(this, "Errors occured while uploading firmware:\n\n" + ex.getMessage(), "Firmware update failed", JOptionPane.ERROR_MESSAGE);
					}
					//do change mode back
					finally{
						// Calls doChangeModeBack up to seven times with 250 ms pauses between
						// calls. The counter reaches 1 after the first failure, and the warning
						// fires when the seventh failure pushes it to 7, giving six pauses or 1.5
						// s of waiting in total.
						if (previousSetting != null){
							int attempt = 0;
							while (!doChangeModeBack(scaleMac, previousSetting)){
								if (++attempt > 6){
									JOptionPane.showMessageDialog(this, 
												"Failed to revert the scale routing mode settings.\n"
												+ "You'll have to manually change it back to: 'CLIENT'", 
												"Firmware update", 
												JOptionPane.WARNING_MESSAGE);
									// After the warning the method ends. The user is told to
									// restore the mode on the scale by hand.
									return;
								}
								Helper.sleep(250);
							}
						}
					}
				}
			}else{
				showScaleNotSelectedError();
			}
		}
		
		/**
		 * Remembered across serial prompts so the next prompt preselects the last port that passed
		 * validation.
		 */
		protected String lastSelectedPort = null;
		/**
		 * Starts at "9600", which is in the baudrate list, so the first prompt preselects that
		 * rate.
		 */
		protected String lastSelectedBaudrate = "9600";
		
		/**
		 * Shows a modal prompt with a port list and a baudrate list. Returns {port name, baudrate
		 * text} on OK, or null on Cancel or close.
		 */
		protected String[] queryForComPortParams(String dialogTitle, String comCaption){
			
			List<String> comPortlist = new ArrayList<String>();
			// Ports come from the ComManager singleton. Only their names are shown, and the caller
			// later passes the chosen name on as the port to open.
			for (CommPortIdentifier cpi : ComManager.getInstance().getListOfCOMPorts()){
				comPortlist.add(cpi.getName());
			}
			
			JComboBox<Object> portComboBox = new JComboBox<Object>(comPortlist.toArray());
			// On a non-editable JComboBox, setSelectedItem ignores a value that is not in the
			// list, so a port that has since disappeared leaves the default selection in place.
			if (lastSelectedPort != null && lastSelectedPort.length() > 0){
				portComboBox.setSelectedItem(lastSelectedPort);
			}
			// With no ports at all nothing can be selected, and the returned port is null, which
			// every caller rejects before doing anything.
			if (portComboBox.getSelectedIndex() == -1 && portComboBox.getItemCount() > 0) portComboBox.setSelectedIndex(0);
			
			// The rates are kept as text, and callers parse them back to int.
			JComboBox<Object> baudrateComboBox = new JComboBox<Object>(new String[]{
					"2400", "4800", "9600", "14400", 
					"19200", "28800", "38400", "56000", 
					"57600", "115200", "128000", "153600", 
					"230400", "256000", "460800", "921600"
			});
			if (lastSelectedBaudrate != null && lastSelectedBaudrate.length() > 0){
				baudrateComboBox.setSelectedItem(lastSelectedBaudrate);
			}
			// If the remembered rate is not one of the listed values, the prompt falls back to
			// index 0, which is 2400.
			if (baudrateComboBox.getSelectedIndex() == -1) baudrateComboBox.setSelectedIndex(0);
			
			// Four rows: the caption, the port list, the baudrate label and the baudrate list.
			JPanel comPanel = new JPanel(new GridLayout(4, 1));
			comPanel.add(new JLabel(comCaption));
			comPanel.add(portComboBox);
			comPanel.add(new JLabel("Choose baudrate"));
			comPanel.add(baudrateComboBox);
			
			// A null parent centres the prompt on the screen instead of on this frame.
			int result = JOptionPane.showConfirmDialog(null, comPanel,
	               dialogTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if (result == JOptionPane.OK_OPTION){
				return new String[]{(String)portComboBox.getSelectedItem(), (String)baudrateComboBox.getSelectedItem()};
			}
			
			// Reached on Cancel, on closing the prompt, and on any result other than OK_OPTION.
			return null;
		}
		
		
		/**
		 * Unlike the network path, no scale is selected and the routing mode is not touched. The
		 * port and rate come from the prompt, and every other serial setting comes from
		 * COMPortParams defaults.
		 */
		protected void updateScaleFirmwareThroughCom(){
			//choose COM port dialog
			String []selectedComPortParams = queryForComPortParams("Firmware update", "Choose COM port to upload firmware to:");
			// Start values of null and -1 make the check below fail unless the prompt returned a
			// usable pair.
			String selectedPort = null;
			int selectedBaudrate = -1;
			
			// Anything other than a two-element result, including null from Cancel, leaves the
			// port null and the rate -1, so the whole operation is skipped without a message.
			if (selectedComPortParams != null && selectedComPortParams.length == 2){
				selectedPort = selectedComPortParams[0];
				// -1 is passed as the fallback, and the > 0 test below treats it as invalid.
				selectedBaudrate = Helper.parseInt(selectedComPortParams[1], -1);
			}
			// For example, {"COM3", "115200"} passes and is remembered for the next prompt, while
			// {null, "9600"} from an empty port list is dropped.
			if (selectedPort != null && selectedPort.length() > 0 && selectedBaudrate > 0){
				lastSelectedPort = selectedPort;
				lastSelectedBaudrate = Integer.toString(selectedBaudrate);
				
				//prepare COM port params
				COMPortParams comPortParams = COMPortParams.getDefaultCOMPortParams();
				// Only the baudrate is overridden; all other port settings keep whatever
				// getDefaultCOMPortParams supplied.
				comPortParams.setBaudrate(selectedBaudrate);
				
				//choose firmware file
				if (firmwareFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
					try{
						// This is the only confirmation in the serial path; Cancel returns before
						// the file is opened.
						int confirmation = JOptionPane.showConfirmDialog(this,
								"Use the scale configuration menu to enable the Firmware Update function before proceeding with\n"
								+ "firmware update. If already enabled click OK to continue or Cancel to abort.\n\n"
								+ "This is your last chance to cancel.", 
								"Firmware update", 
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.INFORMATION_MESSAGE);
						if (confirmation != JOptionPane.YES_OPTION){
							return;
						}
						
						//debug: start update
						System.out.println("Firmware COM: " + selectedPort);
						//do firmware update
						File selectedFile = firmwareFileChooser.getSelectedFile();
						
						firmwareUpdateDialog = new JDialog(this, "Firmware update", true);
						
						//obtain the patch array
						FileInputStream fis = new FileInputStream(selectedFile);
						// Same parser and the same rule as the network path: at least one patch is
						// required.
						List<byte[]> patchArray = ScaleFirmwareUpdater.getScalesFirmware(fis);
						if (patchArray != null && patchArray.size() >= 1){
							// Same updater class as the network path, constructed with a port name
							// and COM parameters instead of an IP and port.
							ScaleFirmwareUpdater sfu = new ScaleFirmwareUpdater(
									selectedPort, 
									comPortParams, 
									patchArray, 
									this, 
									firmwareUpdateDialog);
							firmwareUpdateDialog.getContentPane().add(sfu.getPanel());
							firmwareUpdateDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
					    	firmwareUpdateDialog.addWindowListener(sfu);
							firmwareUpdateDialog.setSize(800, 100);
							firmwareUpdateDialog.setLocationRelativeTo(this);
				        	sfu.startUpdate();
							firmwareUpdateDialog.setVisible(true);
						}else{
							JOptionPane.showMessageDialog(this, "Firmware file is missing or corrupted.");
						}
					}catch(IOException ex){
						JOptionPane.showMessageDialog(this, "Errors occured while uploading firmware:\n\n" + ex.getMessage(), "Firmware update failed", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
		
		/**
		 * Mirrors the network firmware update: choose a file, switch the mode, confirm, run the
		 * modal restore, and restore the mode in finally. Only the chooser, the dialog size and
		 * the worker class differ.
		 */
		protected void uploadDatabaseToScaleThroughNet(){
			String scaleMac = getSelectedScaleMac();
			String scalePortIp[] = getSelectedScaleIPAndPort();
			if (scaleMac != null && scalePortIp != null){
				// Held outside the try so the finally block knows whether there is a mode to
				// restore.
				String previousSetting = null;
				if (backupFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
					//do change mode to CS
					try{
						// The mode is switched after a file is chosen but before the overwrite
						// warning, so cancelling that warning still leads to the restore in
						// finally.
						previousSetting = doChangeModeToCS(scaleMac);
						if (previousSetting == null){
							int confirmation = JOptionPane.showConfirmDialog(this,
										"Failed to check the scale network settings. Continue anyway?", 
										"Firmware update", 
										JOptionPane.OK_CANCEL_OPTION,
										JOptionPane.WARNING_MESSAGE);
							if (confirmation != JOptionPane.YES_OPTION){
								return;
							}
						}
						
						
						int confirmation = JOptionPane.showConfirmDialog(this,
								"This procedure will restore the scale database. Please note that the database\n"
								+ "currently stored in the scale will be permanently overwritten.\n\n"
								+ "Press OK to continue or Cancel to abort.", 
								"Scale database restore", 
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.INFORMATION_MESSAGE);
						// Here Cancel skips the restore without returning; control falls through
						// to the finally block, which restores the mode.
						if (confirmation == JOptionPane.YES_OPTION){
							//debug: start database upload
							System.out.println("Database IP:Port: " + scalePortIp[0] + ":" + scalePortIp[1]);
							//do database restore
							File selectedFile = backupFileChooser.getSelectedFile();
							
							// A new modal dialog is created for each restore and handed to the
							// uploader.
							databaseUploadDialog = new JDialog(this, "Scale database restore", true);
							
							// The backup is read as text: the uploader receives a BufferedReader
							// over the chosen file.
							BufferedReader br = new BufferedReader(new FileReader(selectedFile));
							// IP and port are passed in the same element order as in the firmware
							// path.
							ScaleDatabaseUploader uploader = new ScaleDatabaseUploader(scalePortIp[0], scalePortIp[1], br, this, databaseUploadDialog);
							databaseUploadDialog.getContentPane().add(uploader.getPanel());
							databaseUploadDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
					    	databaseUploadDialog.addWindowListener(uploader);
					    	databaseUploadDialog.setSize(850, 100);
					    	databaseUploadDialog.setLocationRelativeTo(this);
				        	// The restore starts before the blocking setVisible call, for the same
				        	// reason as in the firmware path.
				        	uploader.startRestore();
				        	databaseUploadDialog.setVisible(true);
						}
					}catch(IOException ex){
						// The error text and title come from the uploader's constants, and the
						// exception message is appended to the text.
						JOptionPane.showMessageDialog(this, ScaleDatabaseUploader.SCALE_DATABASE_RESTORE_ERROR + ex.getMessage(), ScaleDatabaseUploader.SCALE_DATABASE_RESTORE_FAILED, JOptionPane.ERROR_MESSAGE);
					}
					//do change mode back
					finally{
						// Same restore loop as the firmware path: up to seven attempts, 250 ms
						// apart.
						if (previousSetting != null){
							int attempt = 0;
							while (!doChangeModeBack(scaleMac, previousSetting)){
								if (++attempt > 6){
									JOptionPane.showMessageDialog(this, 
												"Failed to revert the scale routing mode settings.\n"
												+ "You'll have to manually change it back to: 'CLIENT'", 
												"Firmware update", 
												JOptionPane.WARNING_MESSAGE);
									return;
								}
								Helper.sleep(250);
							}
						}
					}
				}
			}else{
				showScaleNotSelectedError();
			}
		}
		
		/**
		 * Serial counterpart of the network restore. No routing mode changes, so there is no
		 * finally block.
		 */
		protected void uploadDatabaseToScaleThroughCom(){
			// The prompt preselects the last port and baudrate that passed validation in any of
			// the serial operations.
			String []selectedComPortParams = queryForComPortParams("Scale database restore", "Choose COM port to upload scale database to:");
			String selectedPort = null;
			int selectedBaudrate = -1;
			
			if (selectedComPortParams != null && selectedComPortParams.length == 2){
				selectedPort = selectedComPortParams[0];
				selectedBaudrate = Helper.parseInt(selectedComPortParams[1], -1);
			}
			// An invalid or cancelled prompt ends the method silently, without showing the file
			// chooser.
			if (selectedPort != null && selectedPort.length() > 0 && selectedBaudrate > 0){
				lastSelectedPort = selectedPort;
				lastSelectedBaudrate = Integer.toString(selectedBaudrate);
				
				//prepare COM port params
				COMPortParams comPortParams = COMPortParams.getDefaultCOMPortParams();
				// Only the baudrate differs from the default serial settings.
				comPortParams.setBaudrate(selectedBaudrate);
				
				// The backup file is chosen after the port, so cancelling the chooser leaves the
				// remembered port already updated.
				if (backupFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
					try{
						int confirmation = JOptionPane.showConfirmDialog(this,
								"This procedure will restore the scale database. Please note that the database\n"
								+ "currently stored in the scale will be permanently overwritten.\n\n"
								+ "Press OK to continue or Cancel to abort.", 
								"Scale database restore", 
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.INFORMATION_MESSAGE);
						// Cancel here simply skips the restore; nothing on the scale has been
						// changed at this point.
						if (confirmation == JOptionPane.YES_OPTION){
							//debug: start database upload
							System.out.println("Database COM: " + selectedPort);
							//do database restore
							File selectedFile = backupFileChooser.getSelectedFile();
							
							databaseUploadDialog = new JDialog(this, "Scale database restore", true);
							
							//open the reader to obtain the data
							BufferedReader br = new BufferedReader(new FileReader(selectedFile));
							// Constructed with the port name and parameters instead of an IP and
							// port.
							ScaleDatabaseUploader uploader = new ScaleDatabaseUploader(selectedPort, comPortParams, br, this, databaseUploadDialog);
							databaseUploadDialog.getContentPane().add(uploader.getPanel());
							databaseUploadDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
					    	databaseUploadDialog.addWindowListener(uploader);
					    	databaseUploadDialog.setSize(850, 100);
					    	databaseUploadDialog.setLocationRelativeTo(this);
				        	// Started before setVisible so the transfer is under way when the
				        	// modal dialog begins blocking.
				        	uploader.startRestore();
				        	databaseUploadDialog.setVisible(true);
						}
					}catch(IOException ex){
						JOptionPane.showMessageDialog(this, ScaleDatabaseUploader.SCALE_DATABASE_RESTORE_ERROR + ex.getMessage(), ScaleDatabaseUploader.SCALE_DATABASE_RESTORE_FAILED, JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
		
		/**
		 * The mode switch happens before any dialog and is not in a try/finally. The restore at
		 * the end runs after both the download and the save loop. It is skipped only when the user
		 * stops at the "Continue anyway?" prompt, and at that point there is no pending switch to
		 * undo.
		 */
		protected void downloadDatabaseFromScaleThroughNet(){
			String scaleMac = getSelectedScaleMac();
			String scalePortIp[] = getSelectedScaleIPAndPort();
			if (scaleMac != null && scalePortIp != null){
				// Stays null when the switch failed, and then the restore step at the end is
				// skipped.
				String previousSetting = null;
				//do change mode to CS
				previousSetting = doChangeModeToCS(scaleMac);
				// A failed mode check lets the user go on with the backup without any routing
				// change.
				if (previousSetting == null){
					int confirmation = JOptionPane.showConfirmDialog(this,
								"Failed to check the scale network settings. Continue anyway?", 
								"Firmware update", 
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.WARNING_MESSAGE);
					if (confirmation != JOptionPane.YES_OPTION){
						return;
					}
				}
				
				//debug: start backup
				System.out.println("Backup IP:Port: " + scalePortIp[0] + ":" + scalePortIp[1]);
				
				// A new modal dialog is created for each backup and handed to the downloader.
				databaseDownloadDialog = new JDialog(this, "Scale database backup", true);
				
				//define output stream and let downloader write into it
				//display a 'please wait' screen
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The whole backup is collected in memory in baos, which is read only after the
				// modal dialog has closed.
				try{
					// IP and port are passed in the same element order as in the other network
					// paths.
					ScaleDatabaseDownloader downloader = new ScaleDatabaseDownloader(scalePortIp[0], scalePortIp[1], baos, this, databaseDownloadDialog);
					databaseDownloadDialog.getContentPane().add(downloader.getPanel());
					databaseDownloadDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			    	databaseDownloadDialog.addWindowListener(downloader);
			    	databaseDownloadDialog.setSize(850, 100);
			    	databaseDownloadDialog.setLocationRelativeTo(this);
		        	// The backup starts before the blocking setVisible call.
		        	downloader.startBackup();
		        	databaseDownloadDialog.setVisible(true);
				}catch(IOException ex){
					JOptionPane.showMessageDialog(this, ScaleDatabaseDownloader.SCALE_DATABASE_BACKUP_ERROR + ex.getMessage(), ScaleDatabaseDownloader.SCALE_DATABASE_BACKUP_FAILED, JOptionPane.ERROR_MESSAGE);
				}
	        	
	        	//display a 'save as' file dialog
	        	byte[] arr = baos.toByteArray();
	        	// An empty result means nothing was downloaded. No save prompt appears unless
	        	// DEBUG_MODE_ACTIVE is set.
	        	if (arr.length > 0 || DEBUG_MODE_ACTIVE){
	        		// Loops until the bytes are written or the user presses Cancel. An IOException
	        		// shows the error and reopens the save dialog. Closing the "not selected"
	        		// prompt returns CLOSED_OPTION, which is not CANCEL_OPTION, so the save dialog
	        		// opens again.
	        		while (true){
	        			try{
	        				// Save dialog rather than open dialog, using the same chooser that
	        				// restores read from.
	        				if (backupFileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION){
	    	        			//save file
	        					File file = getAdjustedSelectedFile(backupFileChooser, backupFileFilter, "bck");
	    	        			// false overwrites an existing file instead of appending to it.
	    	        			// Try-with-resources closes the stream even if the write throws.
	    	        			try (FileOutputStream fos = new FileOutputStream(file, false)){
	    	        				fos.write(arr);
	    	        			}
	    	        			JOptionPane.showMessageDialog(this, 
					    		    	"Backup file saved!", 
						    		    "Scale database backup", 
						    		    JOptionPane.INFORMATION_MESSAGE);
	    	        			break;
	    	        		}else{
	    	        			int confirmation = JOptionPane.showConfirmDialog(this,"Output file wasn't selected.\n\nIf you don't save the file now,"
	    	        					+ " downloaded backup data will be discarded.\n\nPress OK to select the file or Cancel to abort the operation.", 
	        							"Save scale database backup", 
	        							JOptionPane.OK_CANCEL_OPTION,
	        							JOptionPane.INFORMATION_MESSAGE);
	    	        			// Only an explicit Cancel discards the downloaded data; OK goes
	    	        			// round the loop to the save dialog again.
	    	        			if (confirmation == JOptionPane.CANCEL_OPTION) break;
	    	        		}
	        			}catch(IOException ex){
	        				// The error is shown, and the loop offers the save dialog again with
	        				// the same bytes.
	        				JOptionPane.showMessageDialog(this, 
	        		    		"Errors occured while saving scale database backup:\n\n" + ex.getMessage(), 
	        		    		"Saving scale database backup failed", 
	        		    		JOptionPane.ERROR_MESSAGE);
	        			}
	        		}
	        	}
	        	
				//do change mode back
				if (previousSetting != null){
					// Same seven-attempt restore with 250 ms pauses as in the upload and firmware
					// paths.
					int attempt = 0;
					while (!doChangeModeBack(scaleMac, previousSetting)){
						if (++attempt > 6){
							JOptionPane.showMessageDialog(this, 
										"Failed to revert the scale routing mode settings.\n"
										+ "You'll have to manually change it back to: 'CLIENT'", 
										"Firmware update", 
										JOptionPane.WARNING_MESSAGE);
							// Ends the method after the warning; the user is told to set the mode
							// back by hand.
							return;
						}
						Helper.sleep(250);
					}
				}
			}else{
				showScaleNotSelectedError();
			}
		}
		
		/**
		 * Adds an extension only when the chooser's active filter is this exact filter object;
		 * with "All files" the name is kept as typed. Examples with append "bck": /home/u/scale1
		 * becomes /home/u/scale1.bck, scale1. becomes scale1.bck, SCALE1.BCK already passes and
		 * stays as it is, and data.txt becomes data.txt.bck.
		 */
		protected File getAdjustedSelectedFile(JFileChooser chooser, FileFilter fileFilter, String append){
			File ret = chooser.getSelectedFile();
			// Reference equality is used, so only the filter instance created in the constructor
			// counts.
			if (chooser.getFileFilter() == fileFilter){
				if (!fileFilter.accept(ret)){
    				String path = ret.getAbsolutePath();
    				// Avoids a doubled dot when the typed name already ends with one.
    				if (!path.endsWith(".")) path = path.concat(".");
    				path = path.concat(append);
    				ret = new File(path);
    			}
			}
			return ret;
		}
		
		/**
		 * Serial counterpart of the network backup: no routing mode to switch or restore, and the
		 * same save loop afterwards.
		 */
		protected void downloadDatabaseFromScaleThroughCom(){
			String []selectedComPortParams = queryForComPortParams("Scale database backup", "Choose COM port to download scale database from:");
			String selectedPort = null;
			int selectedBaudrate = -1;
			
			if (selectedComPortParams != null && selectedComPortParams.length == 2){
				selectedPort = selectedComPortParams[0];
				selectedBaudrate = Helper.parseInt(selectedComPortParams[1], -1);
			}
			// Invalid or cancelled input ends the method silently.
			if (selectedPort != null && selectedPort.length() > 0 && selectedBaudrate > 0){
				lastSelectedPort = selectedPort;
				lastSelectedBaudrate = Integer.toString(selectedBaudrate);
				
				//prepare COM port params
				COMPortParams comPortParams = COMPortParams.getDefaultCOMPortParams();
				// Only the baudrate differs from the default serial settings.
				comPortParams.setBaudrate(selectedBaudrate);
				
				//debug: start backup
				System.out.println("Backup COM: " + selectedPort);
				
				databaseDownloadDialog = new JDialog(this, "Scale database backup", true);
				
				//define output stream and let downloader write into it
				//display a 'please wait' screen
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Built outside any try, unlike the network downloader, and given the port name
				// and COM parameters.
				ScaleDatabaseDownloader downloader = new ScaleDatabaseDownloader(selectedPort, 
													comPortParams, 
													baos, 
													this, 
													databaseDownloadDialog);
				databaseDownloadDialog.getContentPane().add(downloader.getPanel());
				databaseDownloadDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		    	databaseDownloadDialog.addWindowListener(downloader);
		    	databaseDownloadDialog.setSize(850, 100);
		    	databaseDownloadDialog.setLocationRelativeTo(this);
	        	// Started before the blocking setVisible call, as in the other transfer paths.
	        	downloader.startBackup();
	        	databaseDownloadDialog.setVisible(true);
	        	
	        	//display a 'save as' file dialog
	        	byte[] arr = baos.toByteArray();
	        	// Same rule as the network backup: an empty download skips the save prompt unless
	        	// DEBUG_MODE_ACTIVE is set.
	        	if (arr.length > 0 || DEBUG_MODE_ACTIVE){
	        		while (true){
	        			try{
	        				if (backupFileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION){
	    	        			//save file
	    	        			File file = getAdjustedSelectedFile(backupFileChooser, backupFileFilter, "bck");
	    	        			try (FileOutputStream fos = new FileOutputStream(file, false)){
	    	        				fos.write(arr);
	    	        			}
	    	        			JOptionPane.showMessageDialog(this, 
                		    		    	"Backup file saved!", 
                		    		    	"Scale database backup", 
                		    		    	JOptionPane.INFORMATION_MESSAGE);
	    	        			break;
	    	        		}else{
	    	        			int confirmation = JOptionPane.showConfirmDialog(
	    	        					this,
	    	        					"Output file wasn't selected.\n\nIf you don't save the file now,"
	    	        					+ " downloaded backup data will be discarded.\n\n"
	    	        					+ "Press OK to select the file or Cancel to abort the operation.", 
	        							"Save scale database backup", 
	        							JOptionPane.OK_CANCEL_OPTION,
	        							JOptionPane.INFORMATION_MESSAGE);
	    	        			// Only CANCEL_OPTION leaves the loop; closing the prompt reopens
	    	        			// the save dialog.
	    	        			if (confirmation == JOptionPane.CANCEL_OPTION) break;
	    	        		}
	        			}catch(IOException ex){
	        				JOptionPane.showMessageDialog(this, 
	        		    		"Errors occured while saving scale database backup:\n\n" + ex.getMessage(), 
	        		    		"Saving scale database backup failed", 
	        		    		JOptionPane.ERROR_MESSAGE);
	        			}
	        		}
	        	}
			}
		}
		
		/**
		 * Shows the shared address book panel in a modal dialog that is created once and then
		 * reused.
		 */
		protected void openAddressBook(){
			// The dialog is built only on the first call; later calls just refresh the list and
			// show it again.
			if (addressBookDialog == null){
				addressBookDialog = new JDialog(this, "Address book", true);
				addressBookDialog.getContentPane().add(addressBookPanel);
				addressBookDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
				addressBookDialog.setSize(300, 200);
				addressBookDialog.setLocationRelativeTo(this);
			}
			
			// The list is reloaded from the repository on every opening, before the blocking
			// setVisible.
			refreshAddressBookEntries();
			addressBookDialog.setVisible(true);
		}
		
		/**
		 * Hides the dialog instead of disposing it, so the next openAddressBook can reuse it.
		 */
		protected void closeAddressBook(){
			addressBookDialog.setVisible(false);
		}
		
		/**
		 * Reads the id from model column 0, which is hidden from the view. Returns -1 when nothing
		 * is selected, and -1 is also passed as the parse fallback.
		 */
		protected int getSelectedAddressBookEntryId(){
			int row = addressBookTable.getSelectedRow();
			if (row != -1){
				// The cast assumes the model stores the ids as strings.
				return Helper.parseInt((String)addressBookTable.getModel().getValueAt(row, 0), -1);
			}
			return -1;
		}
		
		/**
		 * Replaces the model's list with the repository's current entries; every add and delete
		 * ends here.
		 */
		protected void refreshAddressBookEntries(){
			((AddressBookTableModel)addressBookTable.getModel()).setBookList(
					AddressBookRepository.getInstance().getAddressBookEntries()
			);
		}
		
		/**
		 * Adds an entry with empty text and a null second argument, then reloads the table so the
		 * new row appears.
		 */
		protected void addAddressBookEntry(){
			AddressBookRepository.getInstance().addAddressBookEntry("", null);
			refreshAddressBookEntries();
		}
		
		/**
		 * With no row selected the repository is not touched, but the table is still reloaded.
		 */
		protected void deleteSelectedAddressBookEntry(){
			int id = getSelectedAddressBookEntryId();
			if (id != -1){
				AddressBookRepository.getInstance().removeAddressBookEntry(id);
			}
			refreshAddressBookEntries();
		}
		
		/**
		 * Builds both tabs, enables each according to its flag, loads the scale list and shows the
		 * frame, so callers only need to construct it.
		 */
		public MainFrame(boolean networkTabVisible, boolean serialTabVisible){
			// The version text in the title is fixed here.
			super("Torbal Utility v1.0d");
			setSize(1060, 300);
			setDefaultCloseOperation(EXIT_ON_CLOSE);
			
			//set logo
			try{
				// The icon is loaded from the classpath resource /res/icon.png.
				InputStream inputStream = getClass().getResourceAsStream("/res/icon.png");
				// An IOException while reading is ignored, so the frame keeps the default icon.
				BufferedImage bufferedImage = ImageIO.read(inputStream);
				setIconImage(bufferedImage);
			}catch(IOException ioex){}
			//FIRMWARE SELECTION DIALOG
			{
				//file filters
				firmwareFileChooser = new JFileChooser();
				// Accepting directories lets the user browse into folders. Upper-casing makes the
				// extension test case-insensitive, so fw.dxf and FW.DXF both match.
				firmwareFileFilter = new FileFilter(){
					@Override
					public boolean accept(File f){
						// Directories always pass, whatever their names.
						if (f.isDirectory()) return true;
						return f.getName().toUpperCase().endsWith(".DXF");
					}
					@Override
					public String getDescription(){
						return "Firmware update file (*.dxf)";
					}
				};
				// Set once here; the user can still switch to the chooser's "All files" entry.
				firmwareFileChooser.setFileFilter(firmwareFileFilter);
			}
			//BACKUP SELECTION DIALOG
			{
				//file filters
				backupFileChooser = new JFileChooser();
				// Same pattern for .bck files. getAdjustedSelectedFile relies on this being the
				// very object stored in backupFileFilter.
				backupFileFilter = new FileFilter(){
					@Override
					public boolean accept(File f){
						if (f.isDirectory()) return true;
						return f.getName().toUpperCase().endsWith(".BCK");
					}
					@Override
					public String getDescription(){
						return "Scale database backup (*.bck)";
					}
				};
				// The backup chooser starts with this filter active, so saved backups get .bck
				// appended by default.
				backupFileChooser.setFileFilter(backupFileFilter);
			}
			//MAIN DIALOG STUFF
			{
				// The tabbed pane fills the centre; the frame has no other regions.
				setLayout(new BorderLayout());
				
				// Created before the tables, because the address book model is seeded from
				// doGetAddressList.
				scaleManager = new ScaleManager();
				
				//Tabbed pane
				JTabbedPane tabbedPane = new JTabbedPane();
				
				//Tabbed pane - network accessible scales tab
				{
					JPanel tab1Panel = new JPanel(new BorderLayout());
					// The table starts empty; refreshScaleListTable at the end of the constructor
					// fills it.
					scaleListTable = new JTable();
					scaleListTable.setModel(new ScaleListTableModel());
					// A double-click runs the same action as the Config button.
					scaleListTable.addMouseListener(new MouseAdapter(){
						public void mouseClicked(MouseEvent e){
					        // The first click of a double-click has already selected the row, so
					        // openSelectedScaleDetails finds a selection.
					        if (e.getClickCount() == 2){
					        	openSelectedScaleDetails();
					        }
					    }
					});
					tab1Panel.add(new JScrollPane(scaleListTable), BorderLayout.CENTER);
					
					addressBookTable = new JTable();
					// The address book table is built here but is shown only inside the dialog
					// from openAddressBook.
					addressBookTable.setModel(new AddressBookTableModel(scaleManager.doGetAddressList()));
					// Removes the id column from the view only; the model keeps it, and
					// getSelectedAddressBookEntryId reads it from there.
					addressBookTable.removeColumn(addressBookTable.getColumnModel().getColumn(0));
					// The panel is created once and placed into the address book dialog when that
					// dialog is first built.
					addressBookPanel = new JPanel(new BorderLayout());
					addressBookPanel.add(new JScrollPane(addressBookTable), BorderLayout.CENTER);
					
					// One fixed size for every network-tab button, so labels of different lengths
					// get equal widths.
					Dimension tab1BtnDimension = new Dimension(140, 25);
					JPanel panel = new JPanel();
					JButton button = new JButton("Add entry");
					button.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){addAddressBookEntry();}});
					panel.add(button);
					button = new JButton("Delete entry");
					button.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){deleteSelectedAddressBookEntry();}});
					panel.add(button);
					button = new JButton("Close");
					button.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){closeAddressBook();}});
					panel.add(button);
					addressBookPanel.add(panel, BorderLayout.SOUTH);
					
					panel = new JPanel();
					button = new JButton("Autoconfig");
					button.setPreferredSize(tab1BtnDimension);
		        	button.setMargin(new Insets(0, 0, 0, 0));
		        	button.setFocusPainted(false);
					button.addActionListener(
							new ActionListener(){
								public void actionPerformed(ActionEvent event){
									autoconfigureSelectedScale();
								}
							}
					);
					panel.add(button);
					button = new JButton("Config");
					button.setPreferredSize(tab1BtnDimension);
		        	button.setMargin(new Insets(0, 0, 0, 0));
		        	button.setFocusPainted(false);
					button.addActionListener(
							new ActionListener(){
								public void actionPerformed(ActionEvent event){
									openSelectedScaleDetails();
								}
							}
					);
					panel.add(button);
					button = new JButton("Firmware update");
					button.setPreferredSize(tab1BtnDimension);
		        	button.setMargin(new Insets(0, 0, 0, 0));
		        	button.setFocusPainted(false);
					button.addActionListener(
							new ActionListener(){
								public void actionPerformed(ActionEvent event){
									updateSelectedScaleFirmwareThroughNet();
								}
							}
					);
					panel.add(button);
					button = new JButton("Backup database");
					button.setPreferredSize(tab1BtnDimension);
		        	button.setMargin(new Insets(0, 0, 0, 0));
		        	button.setFocusPainted(false);
					button.addActionListener(
							new ActionListener(){
								public void actionPerformed(ActionEvent event){
									downloadDatabaseFromScaleThroughNet();
								}
							}
					);
					panel.add(button);
					button = new JButton("Restore database");
					button.setPreferredSize(tab1BtnDimension);
		        	button.setMargin(new Insets(0, 0, 0, 0));
		        	button.setFocusPainted(false);
					button.addActionListener(
							new ActionListener(){
								public void actionPerformed(ActionEvent event){
									uploadDatabaseToScaleThroughNet();
								}
							}
					);
					panel.add(button);
					button = new JButton("Refresh");
					button.setPreferredSize(tab1BtnDimension);
		        	button.setMargin(new Insets(0, 0, 0, 0));
		        	button.setFocusPainted(false);
					// The frame itself is the listener, so Refresh goes through actionPerformed.
					button.addActionListener(this);
					panel.add(button);
					button = new JButton("Address book");
					button.setPreferredSize(tab1BtnDimension);
		        	button.setMargin(new Insets(0, 0, 0, 0));
		        	button.setFocusPainted(false);
		        	// The storage test runs once at startup; if it fails, the button stays
		        	// disabled for the life of the frame.
		        	button.setEnabled(AddressBookRepository.getInstance().testAddressBookStorage());
					button.addActionListener(
							new ActionListener(){
								public void actionPerformed(ActionEvent event){
									openAddressBook();
								}
							}
					);
					panel.add(button);
					tab1Panel.add(panel, BorderLayout.SOUTH);
					
					// The network tab is added first, which makes it index 0.
					tabbedPane.addTab("Network accessible scales", null, tab1Panel, "Use this tab to connect to a scale equipped with network adapter");
					// The tab is always added; the flag only disables it.
					tabbedPane.setEnabledAt(0, networkTabVisible);
				}
				{
					// The serial tab holds three panels, one each for firmware update, backup and
					// restore.
					JPanel tab2Panel = new JPanel(new BorderLayout());
					Dimension tab2BtnDimension = new Dimension(140, 25);
					JPanel panel = new JPanel();
					
					// One row of three equal columns, one for each serial operation.
					panel.setLayout(new GridLayout(1, 3));
					
					//firmware update
					{
						JPanel subPanel = new JPanel(new BorderLayout());
						subPanel.setBorder(BorderFactory.createTitledBorder("Firmware update"));
						JButton button = new JButton("Firmware update");
						button.setPreferredSize(tab2BtnDimension);
			        	button.setMargin(new Insets(0, 0, 0, 0));
			        	button.setFocusPainted(false);
						button.addActionListener(
								new ActionListener(){
									public void actionPerformed(ActionEvent event){
										updateScaleFirmwareThroughCom();
									}
								}
						);
						JPanel tmpPanel = new JPanel();
						tmpPanel.add(button);
						
						subPanel.add(
								new JLabel(
								"<html>Use this functionality if you want to update the firmware of a scale.<br/><br/><br/><br/>"
								+ "Requirements:<br/>1. Scale with firmware update mode enabled<br/>2. Direct connection through serial port (COM)"
								+ "<br/>3. Torbal Scale firmware file</html>"), BorderLayout.CENTER);
						subPanel.add(tmpPanel, BorderLayout.SOUTH);
						
						panel.add(subPanel);
					}
					
					//backup database
					{
						JPanel subPanel = new JPanel(new BorderLayout());
						subPanel.setBorder(BorderFactory.createTitledBorder("Backup database"));
						JButton button = new JButton("Backup database");
						button.setPreferredSize(tab2BtnDimension);
			        	button.setMargin(new Insets(0, 0, 0, 0));
			        	button.setFocusPainted(false);
						button.addActionListener(
								new ActionListener(){
									public void actionPerformed(ActionEvent event){
										downloadDatabaseFromScaleThroughCom();
									}
								}
						);
						JPanel tmpPanel = new JPanel();
						tmpPanel.add(button);
						
						subPanel.add(
								new JLabel(
								"<html>Use this functionality if you want to backup the internal drug database of a scale.<br/><br/><br/><br/>"
								+ "Requirements:<br/>1. Standalone scale<br/>2. Direct connection through serial port (COM)"
								+ "<br/>&nbsp;</html>"), BorderLayout.CENTER);
						subPanel.add(tmpPanel, BorderLayout.SOUTH);
						
						panel.add(subPanel);
					}
					
					//upload database
					{
						JPanel subPanel = new JPanel(new BorderLayout());
						subPanel.setBorder(BorderFactory.createTitledBorder("Restore database"));
						JButton button = new JButton("Restore database");
						button.setPreferredSize(tab2BtnDimension);
			        	button.setMargin(new Insets(0, 0, 0, 0));
			        	button.setFocusPainted(false);
						button.addActionListener(
								new ActionListener(){
									public void actionPerformed(ActionEvent event){
										uploadDatabaseToScaleThroughCom();
									}
								}
						);
						JPanel tmpPanel = new JPanel();
						tmpPanel.add(button);
						
						subPanel.add(
								new JLabel(
								"<html>Use this functionality if you want to restore the internal drug database of a scale.<br/>"
								+ "Note: This will overwrite the database currently stored in the scale.<br/><br/>"
								+ "Requirements:<br/>1. Standalone scale<br/>2. Direct connection through serial port (COM)"
								+ "<br/>3. Existing backup file</html>"), BorderLayout.CENTER);
						subPanel.add(tmpPanel, BorderLayout.SOUTH);
						
						panel.add(subPanel);
					}

					tab2Panel.add(panel);
					
					// The serial tab is added second, which makes it index 1.
					tabbedPane.addTab("Serial port accessible scales", null, tab2Panel, "Use this tab to connect to a scale equipped with serial port (COM)");
					// Like the network tab, it is always present and the flag only disables it.
					tabbedPane.setEnabledAt(1, serialTabVisible);
				}
				
				// The disabled network tab would otherwise be the selected one at startup, so the
				// serial tab is selected instead.
				if (!networkTabVisible){
					tabbedPane.setSelectedIndex(1);
				}
				
				//combine the main dialog
				add(tabbedPane, BorderLayout.CENTER);

				// Loads the list before the frame appears, so the first view shows whatever the
				// manager already returns.
				refreshScaleListTable();
				// Shows the frame directly from the constructor.
				setVisible(true);
			}
		}
}
