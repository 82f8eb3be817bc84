/*
 * Swing table model for reviewing a catalog's records. The user can set a record's group and, on
 * directory records, toggle whether the record, its files and its subdirectories are shown.
 * fillTable takes the caller's list as the master list, totals its lengths and filters it into the
 * displayed list. setVisibleAll switches between showing every record and showing only records
 * whose show flag is set, and it also gates which flags may be edited. Each edit goes through
 * updateState, which marks the record modified and raises the owner's changed flag before the
 * value is stored. Toggling a directory's file or subdirectory flag reruns showOrHideFiles, which
 * rewrites show flags across the tree and refilters; directory records have a null filename, and
 * isInDir decides tree membership.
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

public class CTRecordTM extends AbstractTableModel {
    public CTRecordTM(CTMain owner) {
        _owner = owner;
        ResourceBundle res = ResourceBundle.getBundle(this.getClass().getCanonicalName());
        JComboBox cmbGroups = new JComboBox(CTGroup.values());
        // Static and shared by all instances; each constructor rebuilds it, and its order must
        // follow the COL_ constants.
        columns = new ColumnData[] {
            new ColumnData(res.getString("COL_STATUS"), 30, JLabel.CENTER, 
                           null, TableUtils.createDefaultRenderer(IconData.class, false, JLabel.CENTER, null)),
            new ColumnData(res.getString("COL_VISIBLE"), 30, JLabel.CENTER, 
                           null, TableUtils.createDefaultRenderer(Boolean.class, false, JLabel.CENTER, null)),
            new ColumnData(res.getString("COL_SUBFILES"), 30, JLabel.CENTER, 
                           null, TableUtils.createDefaultRenderer(Boolean.class, false, JLabel.CENTER, null)),
            new ColumnData(res.getString("COL_SUBDIRS"), 30, JLabel.CENTER, 
                           null, TableUtils.createDefaultRenderer(Boolean.class, false, JLabel.CENTER, null)),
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
        } else if(column == COL_VISIBLE || column == COL_SUBFILES || column == COL_SUBDIRS) {
            return Boolean.class;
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
        _rows.clear();
        _allSize = 0L;
        
        if(records != null) {
            // The caller's list is kept as is, so flag changes made by showOrHideFiles land on the
            // caller's record objects.
            _allRows = records;
            for(CTRecordTO record: _allRows) {
                // Example: records of 700, 0 and 300 give a total of 1000, and hidden records
                // count toward it too.
                _allSize += record.getLength();
            }
            // With a null argument the displayed list stays empty, the previous master list is
            // kept and no event is fired.
            filterVisibleRows();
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
            
            // Descriptions that start with HTML markup are shown as a fixed placeholder text.
            if(object.getDescription() != null && object.getDescription().startsWith("<html>")) {
                description = "HTML popis";
            } else {
                description = object.getDescription();
            }

            switch(column) {
                case COL_STATUS:
                    return object.getStatus();
                case COL_VISIBLE:
                    return object.getShowRecord();
                case COL_SUBFILES:
                    return object.getShowSubfiles();
                case COL_SUBDIRS:
                    return object.getShowSubdirs();
                case COL_PATH:
                    return object.getPath();
                case COL_FILENAME:
                    return object.getFilename();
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
   
    public boolean isCellEditable(int row, int column) {
        // The group can be edited on any row, whatever the visibility mode.
        if(column == COL_GROUP) {
            return true;
        } else if((column == COL_SUBFILES || column == COL_SUBDIRS) && _rows.get(row).getFilename() == null && _visibleAll) {
            // dovolim len ak je viditelne vsetko !
            return true;
        } else if(column == COL_VISIBLE && _visibleAll) {
            // The show flag is editable only while setVisibleAll(true) is in effect, when hidden
            // records are displayed too.
            return true;
        } else {
            return false;
        }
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
    
    /**
     * Copies the selected row's group to every record in the row's folder or below it,
     * including the row itself. Records that already have a group keep it.
     */
    public void setGroupForDir(int rowIndex) {
        if(rowIndex != -1) {
           // The row index refers to the displayed list, while the loop below walks the master
           // list, so records in the folder that are hidden are also given the group.
           CTGroup group = _rows.get(rowIndex).getGroup(); 
           String path = _rows.get(rowIndex).getPath();
           
           // A row without a group does nothing, and no event is fired.
           if(group != null) {
                for(int index = 0; index < _allRows.size(); index++) {
                CTRecordTO record = _allRows.get(index);
                
                    // Example: a row with path "/a" and group G sets G on the "/a" and "/a/b"
                    // records that lack a group, but not on "/ab"; a row with the empty path
                    // reaches every record.
                    if(isInDir(record.getPath(), path) && record.getGroup() == null) {
                        updateState(record);
                        record.setGroup(group);
                    }
                }
                
                // One event after the loop, although updateState also fires for each record it
                // marks.
                fireTableChanged(null);
            }
        }
    }

    public void setValueAt(Object value, int row, int column) {
        CTRecordTO object = _rows.get(row);
        
        switch(column) {
            case COL_STATUS:
                break;
            case COL_VISIBLE:
                // The record is marked and the flag stored only when the value differs from the
                // current flag.
                if(object.getShowRecord() != (Boolean)value) {
                    updateState(object);
                    // Setting the show flag alone does not refilter the displayed list.
                    object.setShowRecord((Boolean)value);
                }
                break;
            case COL_SUBFILES:
                if(object.getShowSubfiles() != (Boolean)value) {
                    updateState(object);
                    object.setShowSubfiles((Boolean)value);
                    // The file and subdirectory flags decide the show flags of other records, so
                    // the whole tree is re-evaluated after the new value is stored.
                    showOrHideFiles();
                }
                break;
            case COL_SUBDIRS:
                if(object.getShowSubdirs() != (Boolean)value) {
                    updateState(object);
                    object.setShowSubdirs((Boolean)value);
                    showOrHideFiles();
                }
                break;
            case COL_PATH:
                break;
            case COL_FILENAME:
                break;
            case COL_GROUP:
                // A null current group always counts as a change; an equal group is skipped, so it
                // does not mark the record.
                if(object.getGroup() == null || !object.getGroup().equals(value)) {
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
    
    public void setVisibleAll(boolean visibleAll) {
        // Besides refiltering, this flag decides whether the show, file and subdirectory flags can
        // be edited.
        _visibleAll = visibleAll;
        filterVisibleRows();
    }
    
    public void updateState(CTRecordTO object) {
        // Only a record still in its current state is marked, so the owner flag and an event come
        // on the first change of a record; a record already marked otherwise keeps its state.
        if(object._dbStatus.hasCurrentState()) {
            _owner.markChangedFlag();
            object.markModifiedState();
            fireTableChanged(null);
        }
    }
    
    private void filterVisibleRows() {
        _rows.clear();
        
        // With all shown, the displayed list is the whole master list in order; otherwise it holds
        // only the records with the show flag set, in master order.
        if(_visibleAll) {
            _rows.addAll(_allRows);
        } else {
            for(int index = 0;index < _allRows.size();index++) {
                if(_allRows.get(index).getShowRecord()) {
                    _rows.add(_allRows.get(index));
                }
            }
        }
        
        fireTableChanged(null);
    }
    
    private void showOrHideFiles() {
        // Show passes run before hide passes, so a hide wins: if "/a" shows its subdirectories and
        // "/a/b" does not, a record with path "/a/b/c" is shown by this pass and hidden again by
        // the last one.
        for(CTRecordTO record: _allRows) {
            if(record.getFilename() == null && record.getShowSubdirs()) {
                for(CTRecordTO recordFile: _allRows) {
                    // Subtree means any record whose path is strictly longer and lies below this
                    // directory's path. Files directly in the directory have an equal path and are
                    // left to the file passes.
                    if(recordFile.getPath().length() > record.getPath().length() &&
                                isInDir(recordFile.getPath(), record.getPath()) &&
                                            recordFile != record && !recordFile.getShowRecord()) {
                        updateState(recordFile);
                        recordFile.setShowRecord(true);
                    }
                }
            }
        }
        
        for(CTRecordTO record: _allRows) {
            // A file counts as lying directly in a directory only when its path equals the
            // directory's path exactly.
            if(record.getFilename() == null && record.getShowSubfiles()) {
                for(CTRecordTO recordFile: _allRows) {
                    if(recordFile.getFilename() != null &&
                                recordFile.getPath().equals(record.getPath()) &&
                                    !recordFile.getShowRecord()) {
                        updateState(recordFile);
                        recordFile.setShowRecord(true);
                    }
                }
            }
        }
        
        for(CTRecordTO record: _allRows) {
            // Hides the direct files of directories whose file flag is off, even when an earlier
            // pass showed them through a parent's subdirectory flag.
            if(record.getFilename() == null && !record.getShowSubfiles()) {
                for(CTRecordTO recordFile: _allRows) {
                    if(recordFile.getFilename() != null &&
                                recordFile.getPath().equals(record.getPath()) &&
                                    recordFile.getShowRecord()) {
                        updateState(recordFile);
                        recordFile.setShowRecord(false);
                    }
                }
            }
        }
        
        for(CTRecordTO record: _allRows) {
            // A directory with the empty path and this flag off hides every record whose path is
            // not empty.
            if(record.getFilename() == null && !record.getShowSubdirs()) {
                for(CTRecordTO recordFile: _allRows) {
                    if(recordFile.getPath().length() > record.getPath().length() &&
                                isInDir(recordFile.getPath(), record.getPath()) &&
                                            recordFile != record && recordFile.getShowRecord()) {
                        updateState(recordFile);
                        recordFile.setShowRecord(false);
                    }
                }
            }
        }
        
        // The four nested passes cost a number of steps quadratic in the record count, and the
        // refilter fires one more event.
        filterVisibleRows();
    }
    
    /**
     * True when the path is the directory itself or lies below it; "/film2" is not below "/film".
     * The item's own directory has the empty path and holds every record.
     */
    private static boolean isInDir(String path, String dir) {
        // Example: isInDir("C:\\x\\y", "C:\\x") is true through the backslash test, and the length
        // check placed before charAt stops a path equal to the directory from being read past its
        // end.
        return path.startsWith(dir) && (path.length() == dir.length() || dir.length() == 0
                || path.charAt(dir.length()) == '/' || path.charAt(dir.length()) == '\\');
    }

    public static ColumnData[] columns;
    public static final int COL_STATUS = 0;
    public static final int COL_VISIBLE = 1;
    public static final int COL_SUBFILES = 2;
    public static final int COL_SUBDIRS = 3;
    public static final int COL_PATH = 4;
    public static final int COL_FILENAME = 5;
    public static final int COL_GROUP = 6;
    public static final int COL_DESCRIPTION = 7;
    public static final int COL_LENGTH = 8;
    public static final int COL_CREATION_DATE = 9;
    
    /**
     * Master list, which is the caller's own list after fillTable; the displayed list holds a
     * subset of the same objects.
     */
    private List<CTRecordTO> _allRows = new LinkedList<>();
    /** Velkost vsetkych suborov. */
    private long _allSize = 0L;
    private CTMain _owner = null;
    private List<CTRecordTO> _rows = new LinkedList<>();
    /**
     * False at start, so only records with the show flag set are displayed until
     * setVisibleAll(true) is called.
     */
    private boolean _visibleAll = false;
    
}
