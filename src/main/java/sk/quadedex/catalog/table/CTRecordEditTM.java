/*
 * Swing table model for editing catalog records, in which only the group column is set up with an
 * editor, a combo box of CTGroup values. fillTable takes the caller's record list as the master
 * list and sums the lengths of its records into a total size. Row queries, printing and change
 * detection read a separate displayed list. A group change runs through updateState, which marks
 * the record modified and raises the owner's changed flag once per record, before the new value is
 * stored. isChanged then reports whether any displayed record has left its current state.
 */
package sk.quadedex.catalog.table;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

import sk.quadedex.catalog.CTMain;
import sk.quadedex.catalog.object.CTGroup;
import sk.quadedex.common.objects.IconData;
import sk.quadedex.common.table.ColumnData;
import sk.quadedex.common.table.TableUtils;
import sk.quadedex.common.utils.Convertor;

public class CTRecordEditTM extends AbstractTableModel {
    public CTRecordEditTM(CTMain owner) {
        _owner = owner;
        ResourceBundle res = ResourceBundle.getBundle(this.getClass().getCanonicalName());
        // The editor offers every CTGroup constant, so a committed edit hands setValueAt a
        // CTGroup, which it casts.
        JComboBox cmbGroups = new JComboBox(CTGroup.values());
        // Static and shared by all instances; each constructor rebuilds it, and its order must
        // follow the COL_ constants.
        columns = new ColumnData[] {
            new ColumnData(res.getString("COL_STATUS"), 30, JLabel.CENTER, 
                           null, TableUtils.createDefaultRenderer(IconData.class, false, JLabel.CENTER, null)),
            new ColumnData(res.getString("COL_PATH"), 200, JLabel.LEFT, 
                           null, TableUtils.createDefaultRenderer(String.class, true, JLabel.LEFT, null)),
            new ColumnData(res.getString("COL_FILENAME"), 180, JLabel.LEFT, 
                           null, TableUtils.createDefaultRenderer(String.class, true, JLabel.LEFT, null)),
            new ColumnData(res.getString("COL_GROUP"), 100, JLabel.LEFT, 
                           new DefaultCellEditor(cmbGroups), TableUtils.createDefaultRenderer(String.class, false, JLabel.LEFT, null)),
            new ColumnData(res.getString("COL_DESCRIPTION"), 150, JLabel.LEFT, 
                           null, TableUtils.createDefaultRenderer(String.class, false, JLabel.LEFT, null)),
            new ColumnData(res.getString("COL_LENGTH"), 80, JLabel.RIGHT, 
                           null, TableUtils.createDefaultRenderer(Long.class, true, JLabel.LEFT, null)),
            new ColumnData(res.getString("COL_CREATION_DATE"), 120, JLabel.LEFT,
                           null, TableUtils.createDefaultRenderer(Date.class, true, JLabel.LEFT, Convertor.dateTimeFormat))
        };
    }
    
    public int getAllCount() {
        return _allRows.size();
    }
    
    public long getAllSize() {
        return _allSize;
    }

    public Class getColumnClass(int column) {
        if(column == COL_STATUS) {
            return IconData.class;
        } else if(column == COL_LENGTH) {
            return Long.class;
        } else if(column == COL_CREATION_DATE) {
            return Date.class;
        } else {
            return String.class;
        }
    }
    
    public int getColumnCount() {
        return columns.length;
    }
    
    public String getColumnName(int column) {
        if(columns[column].title != null) {
            return columns[column].title;
        } else {
            return "";
        }
    }
    
    public int getCount() { 
        return _rows.size();
    }
    
    /** Get ojbect in particular row. */
    public CTRecordTO getObject(int index) {
        if(index != -1 && _rows.size() > 0 && _rows.size() > index) {
            return _rows.get(index);
        } else {
            return null;
        }
    }
    
    public void fillTable(List<CTRecordTO> records) {
        // The displayed list is emptied and the size total reset before the new records are read.
        _rows.clear();
        _allSize = 0L;
        
        if(records != null) {
            // The caller's list is kept as is, not copied, so later changes to it show up in
            // getAllCount.
            _allRows = records;
            for(CTRecordTO record: _allRows) {
                // Example: records of 700 and 300 give a total of 1000; with a null argument the
                // total stays 0 and the previous master list is kept.
                _allSize += record.getLength();
            }
        }
    }
    
    public String getPrintLine(int row) {
        String line = "";
        
        if(row != -1) {
            line = _rows.get(row).toString();
        }
        
        return line;
    }
    
    public int getRowCount() { 
        return _rows.size();
    }
    
    public List<CTRecordTO> getRows() {
        return _rows;
    }
    
    public Object getValueAt(int row, int column) {
        // Rows outside the displayed list give null; an unknown column gives an empty string.
        if(row != -1 && _rows.size() > row) {
            CTRecordTO object = _rows.get(row);
            String description = "";
            
            // Descriptions that start with HTML markup are shown as a fixed placeholder text in
            // the cell.
            if(object.getDescription() != null && object.getDescription().startsWith("<html>")) {
                description = "HTML popis";
            } else {
                description = object.getDescription();
            }

            switch(column) {
                case COL_STATUS:
                    return object.getStatus();
                case COL_PATH:
                    return object.getPath();
                case COL_FILENAME:
                    return object.getFilename();
                case COL_GROUP:
                    // The cell shows the text from CTGroup.getDescription, while the combo editor
                    // works with the CTGroup values themselves.
                    return CTGroup.getDescription(object.getGroup());
                case COL_DESCRIPTION:
                    return description;
                case COL_LENGTH:
                    return object.getLength();
                case COL_CREATION_DATE:
                    return object.getCreationDate();
                default:
                    return "";
            }
        } else {
            return null;
        }
    }

    
    public boolean isCellEditable(int row, int column) {
        // Every column reports not editable, so a JTable does not open the group editor set up in
        // the constructor.
        return false;
    }
    
    public boolean isChanged() {
        // Only displayed rows are checked; the first record not in its current state ends the scan
        // with true.
        for(int index = _rows.size() - 1; index >= 0; index--) {
            if(!_rows.get(index)._dbStatus.hasCurrentState()) {
                return true;
            }
        }
        
        return false;
    }
    
    public void setValueAt(Object value, int row, int column) {
        CTRecordTO object = _rows.get(row);

        switch(column) {
            case COL_STATUS:
                break;
            case COL_PATH:
                break;
            case COL_FILENAME:
                break;
            case COL_GROUP:
                // A null current group always counts as a change; otherwise an equal value is
                // skipped, so an unchanged edit does not mark the record.
                if(object.getGroup() == null || !object.getGroup().equals(value)) {
                    // Marks the record before the new group is stored.
                    updateState(object);
                    object.setGroup((CTGroup)value);
                }
            break;
            case COL_DESCRIPTION:
                break;
            case COL_LENGTH:
                break;
            case COL_CREATION_DATE:
                break;
        }
    }
    
    public void updateState(CTRecordTO object) {
        // Only a record still in its current state is marked, so the owner flag and the event come
        // on the first change of a record; a record already marked otherwise keeps its state.
        if(object._dbStatus.hasCurrentState()) {
            _owner.markChangedFlag();
            object.markModifiedState();
            fireTableChanged(null);
        }
    }
    
    public static ColumnData[] columns;
    public static final int COL_STATUS = 0;
    public static final int COL_PATH = 1;
    public static final int COL_FILENAME = 2;
    public static final int COL_GROUP = 3;
    public static final int COL_DESCRIPTION = 4;
    public static final int COL_LENGTH = 5;
    public static final int COL_CREATION_DATE = 6;
    
    private List<CTRecordTO> _allRows = new LinkedList<>();
    /** Velkost vsetkych suborov. */
    private long _allSize = 0L;
    /**
     * Receives markChangedFlag when a record is first modified.
     */
    private CTMain _owner = null;
    private List<CTRecordTO> _rows = new LinkedList<>();
    
}
