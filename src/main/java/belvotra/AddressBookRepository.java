/*
 * Stores a list of IP and port pairs under one key of the system-root Java preferences, as one
 * text value in the form "ip:port|ip:port". Each public operation reads the whole string, parses
 * it into entries whose ids are their positions, changes the list and writes the whole string
 * back. Add, update, lookup and remove run that read-modify-write while holding the class lock, so
 * edits made at the same time through the single shared instance do not overwrite each other.
 */
package belvotra;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import belvotra.entity.AddressBook;

public class AddressBookRepository {
    private static AddressBookRepository _this = null;

    private static final String TEST_KEY = "torbal.belvotra.test";
    private static final String ADDRESS_BOOK_KEY = "torbal.belvotra.addressbook";

    public static synchronized AddressBookRepository getInstance() {
        if (_this == null) {
            _this = new AddressBookRepository();
        }

        return _this;
    }

    /**
     * Returns the trimmed stored value, or null when the key is absent or holds only whitespace,
     * so callers see a single empty case.
     */
    private String readPreference(String key) {
	String path = Preferences.systemRoot().get(key, null);
	if (path != null) {
	    path = path.trim();

	    if (path.length() < 1)
		path = null;
	}

	return path;
    }

    /**
     * Any exception raised by the preferences store, such as a lack of permission on the system
     * root, is reported as false instead of being thrown.
     */
    private boolean writePreference(String key, String value) {
	try {
	    Preferences.systemRoot().put(key, value);
	    return true;
	} catch(Exception ex) {
	    return false;
	}
    }

    private boolean removePreference(String key) {
	try {
	    Preferences.systemRoot().remove(key);
	    return true;
	} catch(Exception ex) {
	    return false;
	}
    }

    /**
     * A successful write of a throwaway key is taken to mean the address book can be written; Main
     * disables the address book when this returns false.
     */
    public boolean testAddressBookStorage() {
	//Just to see if the storage is available
	return writePreference(TEST_KEY,"test");
    }

    private String getAddressBookString() {
	return readPreference(ADDRESS_BOOK_KEY);
    }

    private boolean setAddressBookString(String book) {
	return writePreference(ADDRESS_BOOK_KEY, book);
    }

    private List<AddressBook> getAddressBook() {
        String book = getAddressBookString();
	if (book == null) {
	    return new ArrayList<AddressBook>();
	}

	List<AddressBook> bookList = new ArrayList<AddressBook>();
	String[] entries = book.split("\\|");
	String[] values;
	AddressBook ab;

	int id = 0;
	for (String entry: entries) {
	    values = entry.split(":");

	    ab = new AddressBook();
	    ab.setId(id++);
	    ab.setIp(values[0]);
	    // A port that is not a number is read back as -1.
	    ab.setPort(Helper.parseInt(values[1],-1));

	    bookList.add(ab);
	}

	return bookList;
    }

    /**
     * Normalizes each entry before writing: a null IP becomes an empty string, and a null port or
     * one outside 1..65535 becomes -1, the markers the table model shows as "ANY".
     */
    private boolean setAddressBook(List<AddressBook> bookList) {
	StringBuilder sb = new StringBuilder();
	boolean isFirst = true;

	for (AddressBook ab: bookList) {
	    if (!isFirst) {
		sb.append("|");
	    } else {
		isFirst = false;
	    }

	    String ip = ab.getIp();
	    Integer port = ab.getPort();

	    if (ip == null) {
		ip = "";
	    } else {
		ip = ip.trim();
	    }

	    if (port == null || port < 1 || port > 65535) {
		port = -1;
	    }

	    if (ip == null && port == null) {
		continue;
	    }

	    sb.append(ip).append(":").append(port);	    
	}

	return setAddressBookString(sb.toString());
    }

    public AddressBook addAddressBookEntry(String ip, Integer port) {
	synchronized(AddressBookRepository.class) {
	    List<AddressBook> bookList = getAddressBook();

	    AddressBook addressBook;
	    addressBook = new AddressBook();
	    // The new id equals the old list size, which is the position the next read will give this
	    // entry.
	    addressBook.setId(bookList.size());
	    addressBook.setIp(ip);
	    addressBook.setPort(port);

	    bookList.add(addressBook);

	    // Returns null when the write fails, so callers can tell a stored entry from a lost one.
	    return setAddressBook(bookList) ? addressBook : null;
	}
    }

    public boolean setAddressBookEntry(int addressId, String ip, int port) {
	synchronized(AddressBookRepository.class) {
	    List<AddressBook> bookList = getAddressBook();

	    for (AddressBook ab: bookList) {
		if (ab.getId() != addressId) {
		    continue;
		}

		ab.setIp(ip);
		ab.setPort(port);

		return setAddressBook(bookList);
	    }

	    return false;
	}
    }

    public AddressBook getAddressBookEntry(int addressId) {
	synchronized(AddressBookRepository.class) {
	    List<AddressBook> bookList = getAddressBook();

	    for (AddressBook ab: bookList) {
		if (ab.getId() != addressId) {
		    continue;
		}

		return ab;
	    }

	    return null;
	}
    }

    public void removeAddressBookEntry(int addressId) {
	synchronized(AddressBookRepository.class) {
	    List<AddressBook> bookList = getAddressBook();

	    for (AddressBook ab: bookList) {
		if (ab.getId() != addressId) {
		    continue;
		}

		// Leaving the loop right after the removal keeps the for-each iterator from running on
		// after the list was changed.
		bookList.remove(ab);
		setAddressBook(bookList);

		break;
	    }
	}
    }

    /**
     * Reads without the class lock and builds a new list on each call.
     */
    public List<AddressBook> getAddressBookEntries() {
	return getAddressBook();
    }

    private AddressBookRepository() {

    }
}
