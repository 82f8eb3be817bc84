/*
 * A read-only Swing table model that lists catalog search results, with one CTRecordTO per row and
 * seven columns. The constructor loads column headers from a resource bundle and builds the static
 * columns array, which getColumnCount and getColumnName read. fillTable swaps in a new row list
 * and tells listeners, and getValueAt maps a row and a COL_* index to one record field. Cells
 * cannot be edited, and setValueAt ignores what it is given.
 */
package sk.quadedex.catalog.table;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

import sk.quadedex.catalog.object.CTGroup;
import sk.quadedex.common.table.ColumnData;
import sk.quadedex.common.table.TableUtils;
import sk.quadedex.common.utils.Convertor;

public class CTSearchTM extends AbstractTableModel 
{
	/**
	 * Each COL_* index must match the entry at that position in columns and the case of the same
	 * value in getValueAt; getColumnClass also tests COL_LENGTH and COL_CREATION_DATE.
	 */
	public static final int COL_ITEM = 0;
	public static final int COL_PATH = 1;
	public static final int COL_FILENAME = 2;
	public static final int COL_GROUP = 3;
	public static final int COL_DESCRIPTION = 4;
	public static final int COL_LENGTH = 5;
	public static final int COL_CREATION_DATE = 6;
	
	/**
	 * Static and so shared by all instances; each constructor call replaces the array for all of
	 * them.
	 */
	public static ColumnData columns[];
	private List<CTRecordTO> _rows;
	
	public CTSearchTM()
	{
		_rows = new LinkedList<CTRecordTO>();
		
		// The bundle is looked up by the class's canonical name,
		// sk.quadedex.catalog.table.CTSearchTM; a missing bundle or key throws
		// MissingResourceException.
		ResourceBundle res = ResourceBundle.getBundle(this.getClass().getCanonicalName());
		
		// Entries must stay in COL_* order, because getColumnName indexes this array with the same
		// numbers that getValueAt switches on.
		columns = new ColumnData[] 
		{
		  new ColumnData(res.getString("COL_ITEM"), 100, JLabel.LEFT, null, TableUtils.createDefaultRenderer(String.class, true, JLabel.LEFT,null)), 
		  new ColumnData(res.getString("COL_PATH"), 200, JLabel.LEFT, null, TableUtils.createDefaultRenderer(String.class, true, JLabel.LEFT,null)),
		  new ColumnData(res.getString("COL_FILENAME"), 150, JLabel.LEFT, null, TableUtils.createDefaultRenderer(String.class, true, JLabel.LEFT,null)),
		  new ColumnData(res.getString("COL_GROUP"), 100, JLabel.LEFT, null, TableUtils.createDefaultRenderer(String.class, false, JLabel.LEFT,null)),
		  new ColumnData(res.getString("COL_DESCRIPTION"), 200, JLabel.LEFT, null, TableUtils.createDefaultRenderer(String.class, false, JLabel.LEFT,null)),
		  new ColumnData(res.getString("COL_LENGTH"), 80, JLabel.RIGHT, null, TableUtils.createDefaultRenderer(Long.class, true, JLabel.LEFT,null)),
		  new ColumnData(res.getString("COL_CREATION_DATE"), 120, JLabel.LEFT, null, TableUtils.createDefaultRenderer(Date.class, true, JLabel.LEFT,Convertor.dateTimeFormat)),
		  
        };		
	}
	
	public void fillTable(List<CTRecordTO> records)
	{
		// Keeps the caller's list reference, so the caller's later changes to that list reach this
		// model without any event.
		_rows = records;
      // Makes attached views query the row count and every cell again.
      fireTableDataChanged();		
	}
		

	@Override
	public Class getColumnClass(int column)
	{
		// Only these two columns report classes other than String, matching the Long and Date
		// values that getValueAt returns for them.
		if (column == COL_LENGTH) return Long.class;
		if (column == COL_CREATION_DATE) return Date.class;
		return String.class;
	}
	
	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount()
	{
		return columns.length;
	}
	
	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int column)
	{
		// A column with no title gets an empty header instead of null.
		if (columns[column].title != null)
		{
			return columns[column].title;
		}
		return "";
	}	
	
	
	public String getPrintLine(int row)
	{
		String line = "";
		// -1 is what JTable reports when no row is selected, so that case yields an empty line
		// instead of a list lookup.
		if (row != -1)
		{		
			line = _rows.get(row).toString();
		}
		
		return line;
	}	

	
	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount()
	{
		return _rows.size();
	}
	
	public List<CTRecordTO> getRows()
	{
		// Returns the live list, so changes made through it fire no table events.
		return _rows;
	}	
	
	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Object result = null;
		// Out-of-range rows return null instead of throwing; with 3 rows, row 3 or row -1 gives
		// null.
		if ((rowIndex == -1) || (_rows.size() <= rowIndex))
		{
			return result;
		}
		
		CTRecordTO object = _rows.get(rowIndex);
		String description = "";
		// je popisok html
		if ((object.getDescription() != null) && (object.getDescription().startsWith("<html>")))
		{
			description = "HTML popis";
		}
		else
		{
			description = object.getDescription();
		}
		
		switch (columnIndex)
		{
			case COL_ITEM:
				result = object.getItem();
				break;
			case COL_PATH:
				result = object.getPath();
				break;				
			case COL_FILENAME:
				result = object.getFilename();
				break;				
			case COL_GROUP:
				// The stored group value is shown as the text that CTGroup.getDescription returns
				// for it.
				result = CTGroup.getDescription(object.getGroup());
				break;
			case COL_DESCRIPTION:
				result = description;
				break;
			case COL_LENGTH:
				result = object.getLength();
				break;
			case COL_CREATION_DATE:
				result = object.getCreationDate();
				break;
			// Column indexes outside 0 to 6 give an empty string.
			default:
				result = "";
				break;
			
		}
		return result;
	}	
	
	public CTRecordTO getObject(int index)
	{
		CTRecordTO result = null;
		// Returns null for -1, for an empty list, or for an index at or past the end.
		if ((index == -1) || (_rows.size() <= 0) || (_rows.size() <= index))
		{
			return result;
		}		
		result = _rows.get(index);
		return result;
	}	
	
	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}
	
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
	}
	
	
}
