/*
 * Holds a read-only Swing table of discovered scales, one row per EchoData with seven string
 * columns. setScaleList turns a list into a String[][] snapshot, replaces rowData wholesale and
 * fires a full data-changed event; a null array leaves an empty table. Column 0 stores the MAC in
 * hex form for display, and getMacAt converts it back to decimal form. getIPAt and getPortAt read
 * columns 1 and 2, and all three return null for a row outside the table.
 */
package belvotra;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import belvotra.scale.reply.data.EchoData;

public class ScaleListTableModel extends AbstractTableModel
{
	protected static final String columnNames[] =
	{
		"Scale MAC",
		"Scale IP",
		"Scale Port",
		"Name",
		"Owner",
		"Local IP",
		"Local Port"
	};

	protected String rowData[][];

	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	public int getRowCount()
	{
		return(rowData.length);
	}

	public int getColumnCount()
	{
		return(columnNames.length);
	}

	public Object getValueAt(int row, int col)
	{
		return(rowData[row][col]);
	}

	public String getMacAt(int row)
	{
		if((row >= 0) && (row < rowData.length))
		{
			return(Helper.convertHexMACToDecimalMAC(rowData[row][0]));
		}

		return null;
	}

	public String getIPAt(int row)
	{
		if((row >= 0) && (row < rowData.length))
		{
			return(rowData[row][1]);
		}

		return null;
	}

	public String getPortAt(int row)
	{
		if((row >= 0) && (row < rowData.length))
		{
			return(rowData[row][2]);
		}

		return null;
	}

	public boolean isCellEditable(int row, int col)
	{
		return(false);
	}

	/**
	 * Nothing is stored here; only the cell-updated event fires, and isCellEditable returning
	 * false keeps tables from editing cells.
	 */
	public void setValueAt(Object value, int row, int col)
	{
		fireTableCellUpdated(row, col);
	}

	public void setScaleList(List<EchoData> scaleList)
	{
		String ret[][] = new String[scaleList.size()][];
		int idx = 0;

		for(EchoData echoData : scaleList)
		{
			ret[idx++] = new String[]{
				Helper.convertDecimalMACToHexMAC(echoData.getMAC()),
				echoData.getRemoteIPAddress(),
				echoData.getPortNumber(),
				echoData.getDeviceName(),
				echoData.getOwnerName(),
				echoData.getLocalIPAddress(),
				echoData.getLocalPortNumber()
		    };
		}

		setScaleList(ret);
	}

	private void setScaleList(String list[][])
	{
		setScaleList(list, true);
	}

	/**
	 * The array is kept by reference, not copied, so later changes to it by the caller show in the
	 * table.
	 */
	private void setScaleList(String list[][], boolean fireTableDataChangedEvent)
	{
		if(list != null)
		{
			rowData = list;
		}
		else
		{
			setEmptyRowData();
		}

		// table got updated completely
		if(fireTableDataChangedEvent)
		{
			fireTableDataChanged();
		}
	}

	public void setEmptyRowData()
	{
		this.rowData = new String[0][0];
	}

	public ScaleListTableModel()
	{
		super();
		setEmptyRowData();
	}

	public ScaleListTableModel(List<EchoData> scaleList)
	{
		setScaleList(scaleList);
	}

	public ScaleListTableModel(String scaleList[][])
	{
		setScaleList(scaleList);
	}
}
