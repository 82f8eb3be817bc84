package sk.quadedex.common.table;

import java.awt.Component;
import java.text.Format;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import sk.quadedex.common.objects.IconData;

/**
 * Factory of the cell renderers used by the tables.
 */
public class TableUtils {

    /**
     * Creates a renderer for values of the given class: IconData shows its icon, Boolean a check
     * box, any other value its text (Date and Number through the format, when one is given).
     * With fullTextTip the whole text becomes the cell's tooltip when it does not fit the column;
     * otherwise the table's own tooltip is left to show.
     */
    public static TableCellRenderer createDefaultRenderer(Class<?> valueClass, boolean fullTextTip, int alignment, Format format) {
        if (Boolean.class.equals(valueClass)) {
            return new BooleanRenderer(alignment);
        }
        return new TextRenderer(fullTextTip, alignment, format);
    }

    static class TextRenderer extends DefaultTableCellRenderer {

        TextRenderer(boolean fullTextTip, int alignment, Format format) {
            _fullTextTip = fullTextTip;
            _format = format;
            setHorizontalAlignment(alignment);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setIcon(null);
            if (value instanceof IconData) {
                setIcon(((IconData) value).getIcon());
                setText(value.toString());
            } else if (value != null && _format != null) {
                synchronized (_format) {
                    setText(_format.format(value));
                }
            }
            setToolTipText(null);
            if (_fullTextTip && getText() != null && getText().length() > 0
                    && getPreferredSize().width > table.getColumnModel().getColumn(column).getWidth()) {
                setToolTipText(getText());
            }
            return this;
        }

        private boolean _fullTextTip;
        private Format _format;
    }

    static class BooleanRenderer extends JCheckBox implements TableCellRenderer {

        BooleanRenderer(int alignment) {
            setHorizontalAlignment(alignment);
            setBorderPainted(false);
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            setSelected(Boolean.TRUE.equals(value));
            return this;
        }
    }
}
