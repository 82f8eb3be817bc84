/*
 * Reads every row of a table into memory once, in the constructor, with SELECT *, and serves the
 * column names and rows from arrays through the table-model getters. Later changes in the database
 * are not seen.
 */
package com.lanrerel.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Shows the rows of one database table, read once when the model is made.
 */
public class JDBCTableModel extends AbstractTableModel {

    static final long serialVersionUID = 1L;

    private final String[] columns;
    private final List<Object[]> rows = new ArrayList<Object[]>();

    public JDBCTableModel(Connection con, String tableName) throws SQLException {
        // Statement and result set are closed here; the connection stays open and belongs to the
        // caller.
        try (Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("SELECT * FROM " + tableName)) {
            ResultSetMetaData md = rs.getMetaData();
            columns = new String[md.getColumnCount()];
            // JDBC columns count from 1, the array from 0.
            for (int i = 0; i < columns.length; i++) columns[i] = md.getColumnName(i + 1);
            while (rs.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < row.length; i++) row[i] = rs.getObject(i + 1);
                rows.add(row);
            }
        }
    }

    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) {
        // column counts from 0, as in the array filled above.
        return columns[column];
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int row, int column) {
        return rows.get(row)[column];
    }

}
