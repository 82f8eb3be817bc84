package com.lanrerel.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table read from or saved to a delimited text file (one row a line, e.g. CSV). A field may
 * be put in double quotes, inside which separators and line breaks are kept and a doubled quote
 * stands for one quote.
 */
public class FileTableModel extends AbstractTableModel {

    static final long serialVersionUID = 1L;

    private String[] columns;
    private final List<Object[]> rows = new ArrayList<Object[]>();

    /**
     * Reads a delimited file.
     * @param header whether the first line holds the column names
     * @param separatorChars each of these characters separates two fields
     * @param usesQuotes whether fields may be quoted
     */
    public FileTableModel(File f, boolean header, String separatorChars, boolean usesQuotes)
            throws IOException {
        List<List<String>> lines = parse(new MyFile(f).getContentAsString(), separatorChars,
            usesQuotes);
        int width = 0;
        for (List<String> line : lines) width = Math.max(width, line.size());
        if (header && !lines.isEmpty()) {
            columns = new String[width];
            List<String> names = lines.remove(0);
            for (int i = 0; i < width; i++) columns[i] = i < names.size() ? names.get(i) : "";
        }
        for (List<String> line : lines) {
            Object[] row = new Object[width];
            for (int i = 0; i < width; i++) row[i] = i < line.size() ? line.get(i) : "";
            rows.add(row);
        }
        if (columns == null) {
            columns = new String[width];
            for (int i = 0; i < width; i++) columns[i] = super.getColumnName(i);
        }
    }

    /**
     * Copies the column names and values of another table model.
     */
    public FileTableModel(TableModel source) {
        columns = new String[source.getColumnCount()];
        for (int i = 0; i < columns.length; i++) columns[i] = source.getColumnName(i);
        for (int r = 0; r < source.getRowCount(); r++) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < row.length; i++) row[i] = source.getValueAt(r, i);
            rows.add(row);
        }
    }

    private static List<List<String>> parse(String text, String separators, boolean usesQuotes) {
        List<List<String>> lines = new ArrayList<List<String>>();
        List<String> line = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        boolean empty = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c != '"') field.append(c);
                else if (i + 1 < text.length() && text.charAt(i + 1) == '"') field.append(text.charAt(++i));
                else quoted = false;
            }
            else if (usesQuotes && c == '"') {
                quoted = true;
                empty = false;
            }
            else if (separators.indexOf(c) >= 0) {
                line.add(field.toString());
                field.setLength(0);
                empty = false;
            }
            else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
                if (!empty || field.length() > 0) {
                    line.add(field.toString());
                    lines.add(line);
                }
                line = new ArrayList<String>();
                field.setLength(0);
                empty = true;
            }
            else {
                field.append(c);
                empty = false;
            }
        }
        if (!empty || field.length() > 0) {
            line.add(field.toString());
            lines.add(line);
        }
        return lines;
    }

    /**
     * Writes the column names and the rows, one line each.
     * @param usesQuotes whether every field is put in double quotes
     */
    public void saveToFile(File f, String fieldSeparator, boolean usesQuotes) throws IOException {
        StringBuilder sb = new StringBuilder();
        appendLine(sb, columns, fieldSeparator, usesQuotes);
        for (Object[] row : rows) appendLine(sb, row, fieldSeparator, usesQuotes);
        new MyFile(f).writeText(sb.toString(), false);
    }

    private static void appendLine(StringBuilder sb, Object[] values, String separator,
            boolean usesQuotes) {
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(separator);
            String s = values[i] == null ? "" : values[i].toString();
            if (usesQuotes) sb.append('"').append(s.replace("\"", "\"\"")).append('"');
            else sb.append(s);
        }
        sb.append(System.lineSeparator());
    }

    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) {
        return columns[column];
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int row, int column) {
        return rows.get(row)[column];
    }

}
