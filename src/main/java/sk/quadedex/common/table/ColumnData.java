/*
 * Plain holder of one column's settings; table code reads them directly through the public fields.
 */
package sk.quadedex.common.table;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Definition of one table column: title, width, alignment, editor and renderer.
 */
public class ColumnData {

    /**
     * All five values are stored exactly as given, with no checks.
     */
    public ColumnData(String title, int width, int alignment, TableCellEditor editor, TableCellRenderer renderer) {
        this.title = title;
        this.width = width;
        this.alignment = alignment;
        this.editor = editor;
        this.renderer = renderer;
    }

    public String title;
    public int width;
    public int alignment;
    public TableCellEditor editor;
    public TableCellRenderer renderer;
}
