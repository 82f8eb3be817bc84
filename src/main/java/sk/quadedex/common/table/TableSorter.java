package sk.quadedex.common.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Table model that shows the rows of another model sorted by one column. It follows every change
 * of the wrapped model and sorts again by the same column.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    public TableSorter(TableModel model) {
        _model = model;
        _model.addTableModelListener(this);
        reallocateIndexes();
    }

    /**
     * Clicking a column header sorts by that column; a second click on the same column reverses
     * the order.
     */
    public void addMouseListenerToHeaderInTable(final JTable table) {
        table.setColumnSelectionAllowed(false);
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
                if (viewColumn == -1) {
                    return;
                }
                int column = table.convertColumnIndexToModel(viewColumn);
                _ascending = column == _sortColumn ? !_ascending : true;
                _sortColumn = column;
                sort();
                fireTableDataChanged();
            }
        });
    }

    /** Sorts ascending by the given model column. */
    public void sortByColumn(int column) {
        _sortColumn = column;
        _ascending = true;
        sort();
        fireTableDataChanged();
    }

    /** Returns the model row shown in the given view row, or -1 when there is no such row. */
    public int getRowInModel(int row) {
        if (row < 0 || row >= _indexes.length) {
            return -1;
        }
        return _indexes[row];
    }

    /** Returns the model rows in view order. */
    public int[] getIndexes() {
        return _indexes;
    }

    /** Any change of the wrapped model (also one fired with no event) refreshes the whole view. */
    public void tableChanged(TableModelEvent e) {
        reallocateIndexes();
        sort();
        fireTableDataChanged();
    }

    public int getRowCount() {
        return _indexes.length;
    }

    public int getColumnCount() {
        return _model.getColumnCount();
    }

    public String getColumnName(int column) {
        return _model.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return _model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        return _model.getValueAt(_indexes[row], column);
    }

    private void reallocateIndexes() {
        _indexes = new int[_model.getRowCount()];
        for (int row = 0; row < _indexes.length; row++) {
            _indexes[row] = row;
        }
    }

    private void sort() {
        if (_sortColumn < 0 || _sortColumn >= _model.getColumnCount()) {
            return;
        }
        Integer[] rows = new Integer[_indexes.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = Integer.valueOf(i);
        }
        Arrays.sort(rows, new Comparator<Integer>() {
            public int compare(Integer row1, Integer row2) {
                int result = compareValues(_model.getValueAt(row1, _sortColumn), _model.getValueAt(row2, _sortColumn));
                return _ascending ? result : -result;
            }
        });
        for (int i = 0; i < rows.length; i++) {
            _indexes[i] = rows[i].intValue();
        }
    }

    /** Empty values come first; numbers, dates and booleans by value, the rest by text. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compareValues(Object value1, Object value2) {
        if (value1 == null || value2 == null) {
            return value1 == null ? (value2 == null ? 0 : -1) : 1;
        }
        if (value1 instanceof Number && value2 instanceof Number) {
            return Double.compare(((Number) value1).doubleValue(), ((Number) value2).doubleValue());
        }
        if (value1 instanceof Comparable && value1.getClass().equals(value2.getClass()) && !(value1 instanceof String)) {
            return ((Comparable) value1).compareTo(value2);
        }
        return value1.toString().compareToIgnoreCase(value2.toString());
    }

    private TableModel _model;
    private int[] _indexes;
    private int _sortColumn = -1;
    private boolean _ascending = true;
}
