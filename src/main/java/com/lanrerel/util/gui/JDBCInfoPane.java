/*
 * Builds a panel from a connection's DatabaseMetaData: a label with product, driver and URL, and a
 * tree whose root holds one node per table and one child per column. Any SQLException from the
 * metadata calls leaves the constructor, so no pane is made.
 */
package com.lanrerel.util.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows what a database connection leads to: the database product, the driver and the URL, and
 * a tree of the tables (system tables left out) with their columns and column types.
 */
public class JDBCInfoPane extends JPanel {

    JTree tree;

    public JDBCInfoPane(Connection con) throws SQLException {
        super(new BorderLayout(5, 5));
        DatabaseMetaData meta = con.getMetaData();
        JLabel info = new JLabel("<html>" + meta.getDatabaseProductName() + " "
            + meta.getDatabaseProductVersion() + "<br>" + meta.getDriverName() + " "
            + meta.getDriverVersion() + "<br>" + meta.getURL() + "</html>");
        info.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("tables");
        // A null catalog, schema and type list with the pattern % asks for tables of every type
        // the driver reports.
        try (ResultSet tables = meta.getTables(null, null, "%", null)) {
            while (tables.next()) {
                String type = tables.getString("TABLE_TYPE");
                String schema = tables.getString("TABLE_SCHEM");
                // Types containing SYSTEM, such as SYSTEM TABLE, and the INFORMATION_SCHEMA schema
                // in any letter case are skipped.
                if ((type != null && type.toUpperCase().contains("SYSTEM"))
                    || "INFORMATION_SCHEMA".equalsIgnoreCase(schema)) continue;
                String name = tables.getString("TABLE_NAME");
                DefaultMutableTreeNode table = new DefaultMutableTreeNode(name);
                try (ResultSet columns = meta.getColumns(
                    tables.getString("TABLE_CAT"), schema, name, "%")) {
                    // getInt gives 0 for a NULL size, so such a column shows as TYPE(0).
                    while (columns.next()) table.add(new DefaultMutableTreeNode(
                        columns.getString("COLUMN_NAME") + " " + columns.getString("TYPE_NAME")
                        + "(" + columns.getInt("COLUMN_SIZE") + ")"));
                }
                root.add(table);
            }
        }
        tree = new JTree(root);
        // Expanding a row inserts its columns below it, so going from the last table upward keeps
        // the earlier row numbers valid; row 0 is the root.
        for (int i = tree.getRowCount() - 1; i > 0; i--) tree.expandRow(i);
        add(info, BorderLayout.NORTH);
        add(new JScrollPane(tree), BorderLayout.CENTER);
        setPreferredSize(new Dimension(400, 400));
    }

}
