/*
 * Backs a Swing table of address book entries with a grid of strings, one row per entry holding
 * its id, IP and port. setBookList loads the grid from entity lists. Edits to the IP and port
 * columns are checked, written into the grid and saved through the repository, and then the table
 * is told which cell changed. An empty IP and a port of -1 are both shown as "ANY".
 */
package belvotra;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import belvotra.entity.AddressBook;

public class AddressBookTableModel extends AbstractTableModel {
    protected final static String[] columnNames = {"Id", "IP", "Port"};
    protected String[][] rowData;

    @Override
    public String getColumnName(int col) { return columnNames[col]; }
    public int getRowCount() { return rowData.length; }
    public int getColumnCount() { return columnNames.length; }
    public Object getValueAt(int row, int col) {
	String s = null;
	Integer i = null;

	// Column 1 shows a missing or blank IP as "ANY".
	switch(col) {
	    case 1:
		s = rowData[row][col];
		if (s == null || "".equals(s.trim())) {
		    s = "ANY";
		}
		return s;

	    case 2:
		// The stored port is clamped to -1..65535, and any value below zero shows as "ANY". For
		// example, "70000" shows as 65535, while "-1" or text that is not a number shows as "ANY".
		i = Math.max(Math.min(Helper.parseInt(rowData[row][col], -1),65535),-1);
		return (i >= 0) ? i : "ANY";

	    default:
		return rowData[row][col];
	}
    }
    public String getIdAt(int row) { return (row>=0 && row<rowData.length) ? rowData[row][0] : null; }
    @Override
    public boolean isCellEditable(int row, int col) {
        // Column 0 holds the id and stays read-only.
        return col>0;
    }

    /**
     * The row index is used as the repository entry id, and the entry's current port is read back
     * so that only the IP changes.
     */
    protected void setAddressBookIP(int row, String ip) {
	AddressBookRepository ablist = AddressBookRepository.getInstance();
	AddressBook ab = ablist.getAddressBookEntry(row);

	ablist.setAddressBookEntry(row,ip,ab.getPort());
    }
    
    protected void setAddressBookPort(int row, String port) {
	AddressBookRepository ablist = AddressBookRepository.getInstance();
	AddressBook ab = ablist.getAddressBookEntry(row);

	ablist.setAddressBookEntry(row,ab.getIp(),Helper.parseInt(port,-1));
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
	int i;
	switch(col) {
	    // IP value.
	    case 1:
		// Accepts only four dot-separated numbers from 0 to 255. "ANY" in any letter case clears
		// the IP, and any other text is ignored, leaving the cell and the repository as they were.
		if ((value.toString()).matches("\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b")) {
		    rowData[row][col] = value.toString();
		    setAddressBookIP(row,value.toString());

		    fireTableCellUpdated(row,col);
		} else if ("ANY".equalsIgnoreCase(value.toString())) {
		    rowData[row][col] = "";
		    setAddressBookIP(row,"");

		    fireTableCellUpdated(row,col);
		}
		break;

	    // Port value
	    case 2:
		i = Helper.parseInt(value.toString(), -1);
		// Ports 1 to 65535 are kept, "ANY" is stored as -1, and any other input is ignored.
		if (i >= 1 && i <= 65535) {
		    rowData[row][col] = value.toString();		    
		    setAddressBookPort(row,value.toString());

		    fireTableCellUpdated(row,col);
		} else if ("ANY".equalsIgnoreCase(value.toString())) {
		    rowData[row][col] = "-1";
		    setAddressBookPort(row,"-1");

		    fireTableCellUpdated(row,col);
		}
		break;
	}
    }

    /**
     * Each entity needs a non-null id and port, since both are turned into strings here; a null IP
     * is kept as is and later shown as "ANY".
     */
    public void setBookList(List<AddressBook> bookList) {
	String[][] ret = new String[bookList.size()][];
	int idx = 0;

	for (AddressBook ab: bookList) {
	    ret[idx++] = new String[] {
		ab.getId().toString(),
		ab.getIp(),
		ab.getPort().toString()
	    };
	}

	setBookList(ret);
    }

    private void setBookList(String[][] rowData) {
        setBookList(rowData, true);
    }

    private void setBookList(String[][] rowData, boolean fireTableDataChangedEvent) {
        // A null grid is replaced by an empty one, so row counting never meets null.
        if (rowData!=null) {
            this.rowData = rowData;
        } else {
            this.setEmptyRowData();
        }

        if (fireTableDataChangedEvent)
            fireTableDataChanged();
    }
    
    public void setEmptyRowData() {
        this.rowData = new String[0][0];
    }

    public AddressBookTableModel() {
        super();
        setEmptyRowData();
    }

    public AddressBookTableModel(List<AddressBook> bookList) {
        super();
        setBookList(bookList);
    }

    public AddressBookTableModel(String[][] rowData) {
        super();
        setBookList(rowData);
    }
}
