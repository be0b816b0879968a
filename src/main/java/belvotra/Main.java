package belvotra;

import javax.swing.JOptionPane;

import belvotra.com.ComManager;
import belvotra.scale.ds.DSManager;

public class Main {
    /* Driver function. */
    public static void main(String[] args) {
	    boolean networkTabVisible = true;
	    boolean serialTabVisible = true;
	    DSManager dsm = new DSManager();

	    if (dsm.init()<1) {
		JOptionPane.showMessageDialog(
		    null,
		    "Failed to initalize network sockets.\n\nNetwork functionalities disabled.",
		    "Network error",
		    JOptionPane.ERROR_MESSAGE
		);
		networkTabVisible = false;
	    }

	    // Check if RxTx library is installed and working.
	    if (!ComManager.checkForRxTxLib()) {
		// Oops ..
		if (AddressBookRepository.getInstance().testAddressBookStorage()) {
		    //... we are running as an administrator.
		    JOptionPane.showMessageDialog(
			null,
			"COM port library has been installed. Please, rerun the application.\n\nSerial port functionalities disabled until rerunning.",
			"COM library",
			JOptionPane.INFORMATION_MESSAGE
		    );
		} else {
		    //... nope, we are not running as an administrator.
		    JOptionPane.showMessageDialog(
			null,
			"COM port library is missing. Please, run the application with administrator priviledges to install it.\n\nSerial port functionalities disabled.",
			"COM library",
			JOptionPane.ERROR_MESSAGE
		    );
		}

		serialTabVisible = false;
	    }

	    if (!networkTabVisible && !serialTabVisible) {
		// We can't do anything, bye.
		return;
	    }

	    if (networkTabVisible) {
		// Check if we can access the address book.
		if (!AddressBookRepository.getInstance().testAddressBookStorage()) {
		    // Write failed to address book means we are not running as administrator.
		    JOptionPane.showMessageDialog(
			null,
			"Running without administrative priviledges, address book disabled.",
			"General error",
			JOptionPane.ERROR_MESSAGE
		    );
		}
	    }

	    // Start the GUI application.
	    new MainFrame(networkTabVisible, serialTabVisible);
    }
}
