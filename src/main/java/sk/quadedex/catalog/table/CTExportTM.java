/*
 * Builds a read-only Swing table model over every record of every item in a catalog, for export.
 * fillTable flattens the catalog into one master list. filterVisibleRows then copies into the
 * displayed list the records that the chosen ShowMode admits, and notifies listeners. All row
 * queries read the displayed list. Column headers come from a resource bundle named after the
 * class, and the COL_ constants index the shared columns array, so their order must match.
 */
package sk.quadedex.catalog.table;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

import sk.quadedex.catalog.object.CTCatalog;
import sk.quadedex.catalog.object.CTGroup;
import sk.quadedex.catalog.object.CTItem;
import sk.quadedex.common.table.ColumnData;
import sk.quadedex.common.table.TableUtils;
import sk.quadedex.common.utils.Convertor;

public class CTExportTM extends AbstractTableModel {
    
    /**
     * MODE_ALL lists every record, MODE_VISIBLE only records whose show flag is set, and
     * MODE_MOVIES only shown records whose group CTGroup.isMovie accepts.
     */
    public enum ShowMode {MODE_ALL, MODE_VISIBLE, MODE_MOVIES };
    
    public CTExportTM() {
        ResourceBundle res = ResourceBundle.getBundle(this.getClass().getCanonicalName());
        // The array is static, so each new model replaces it for every instance; entry order must
        // follow the COL_ constants and the types returned by getColumnClass.
        columns = new ColumnData[] {
            new ColumnData(res.getString("COL_ITEM"), 100, JLabel.LEFT,
            null, TableUtils.createDefaultRenderer(String.class, true, JLabel.LEFT, null)),
            new ColumnData(res.getString("COL_NAME"), 200, JLabel.LEFT,
            null, TableUtils.createDefaultRenderer(String.class, true, JLabel.LEFT, null)),
            new ColumnData(res.getString("COL_GROUP"), 100, JLabel.LEFT,
            null, TableUtils.createDefaultRenderer(String.class, false, JLabel.LEFT, null)),
            new ColumnData(res.getString("COL_DESCRIPTION"), 200, JLabel.LEFT,
            null, TableUtils.createDefaultRenderer(String.class, false, JLabel.LEFT, null)),
            new ColumnData(res.getString("COL_LENGTH"), 80, JLabel.RIGHT,
            null, TableUtils.createDefaultRenderer(Long.class, true, JLabel.LEFT, null)),
            new ColumnData(res.getString("COL_CREATION_DATE"), 120, JLabel.LEFT,
            null, TableUtils.createDefaultRenderer(Date.class, true, JLabel.LEFT, Convertor.dateTimeFormat))
        };
    }
    
    public void fillTable(CTCatalog catalog, ShowMode showMode) {
        _showMode = showMode;
        // Clearing first makes a refill replace the rows rather than append to them; a null
        // catalog leaves both lists empty but still notifies listeners.
        _allRows.clear();
        if(catalog != null) {
            List<CTItem> items = catalog.getItems();
            for(CTItem item: items) {
                for(CTRecordTO record: item.getRecords()) {
                    _allRows.add(record);
                }
            }
        }
        // The filter reads the mode stored above, so the mode must be set before this call.
        filterVisibleRows();
    }
    
    public int getAllRowCount() {
        return _allRows.size();
    }
    
    public Class getColumnClass(int column) {
        // Must agree with the renderer types given to the columns, Long for length and Date for
        // creation date.
        if(column == COL_LENGTH) {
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
    
    public String getPrintLine(int row) {
        String line = "";
        
        // Only -1 is guarded; any other index outside the displayed rows makes the list lookup
        // throw.
        if(row != -1) {
            line = _rows.get(row).toString();
        }
        
        return line;
    }
    
    public int getRowCount() { 
        return _rows.size();
    }

    public List<CTRecordTO> getRows() {
        // Returns the live displayed list, so a caller that changes it alters what the table
        // shows.
        return _rows;
    }
    
    public Object getValueAt(int row, int column) {
        // A row outside the displayed list gives null, while an unknown column gives an empty
        // string.
        if(row != -1 && _rows.size() > row) {
            CTRecordTO object = _rows.get(row);
            String description = "";
            
            // Descriptions that start with HTML markup are shown as a fixed placeholder text
            // instead of raw tags.
            if(object.getDescription() != null && object.getDescription().startsWith("<html>")) {
                description = "HTML popis";
            } else {
                description = object.getDescription();
            }

            switch(column) {
                case COL_ITEM:
                    return object.getItem();
                case COL_NAME:
                    // The flag is true in both filtered modes and false only in MODE_ALL.
                    return object.getMovie(!_showMode.equals(ShowMode.MODE_ALL));
                case COL_GROUP:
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
    
    /** Get ojbect in particular row. */
    public CTRecordTO getObject(int index) {
        if(index != -1 && _rows.size() > 0 && _rows.size() > index) {
            return _rows.get(index);
        } else {
            return null;
        }
    }
    
    public boolean isCellEditable(int row, int column) {
        // No cell is editable, so a JTable never calls setValueAt and its branches have no effect.
        return false;
    }
    
    public void setValueAt(Object value, int row, int column) {
        switch(column) {
            case COL_ITEM:
                break;
            case COL_NAME:
                break;
            case COL_GROUP:
                break;
            case COL_DESCRIPTION:
                break;
            case COL_LENGTH:
                break;
            case COL_CREATION_DATE:
                break;
        }
    }
    
    private void filterVisibleRows() {
        _rows.clear();
        
        for(int index = 0;index < _allRows.size();index++) {
            // Example: a shown record in a group that CTGroup.isMovie rejects passes under
            // MODE_VISIBLE but not under MODE_MOVIES; a hidden record passes neither, and under
            // MODE_ALL every record passes.
            if(_showMode.equals(ShowMode.MODE_VISIBLE) || _showMode.equals(ShowMode.MODE_MOVIES)) {
                if(_allRows.get(index).getShowRecord() &&
                                    (!_showMode.equals(ShowMode.MODE_MOVIES) || 
                                    (_showMode.equals(ShowMode.MODE_MOVIES) && 
                                                CTGroup.isMovie(_allRows.get(index).getGroup())))) {
                    _rows.add(_allRows.get(index));
                }
            } else {
                _rows.add(_allRows.get(index));
            }
        }
        
        // A null event tells listeners only that the table changed, without naming rows.
        fireTableChanged(null);
    }

    public static ColumnData[] columns;
    public static final int COL_ITEM = 0;
    public static final int COL_NAME = 1;
    public static final int COL_GROUP = 2;
    public static final int COL_DESCRIPTION = 3;
    public static final int COL_LENGTH = 4;
    public static final int COL_CREATION_DATE = 5;
    
    /**
     * Master list from the last fillTable; the displayed list holds a subset of the same record
     * objects, in the same order.
     */
    private List<CTRecordTO> _allRows = new LinkedList<>();
    private List<CTRecordTO> _rows = new LinkedList<>();
    /**
     * Replaced by the mode passed to fillTable.
     */
    private ShowMode _showMode = ShowMode.MODE_MOVIES;
}
