/*
 * Builds a JDBCInfoPane on an in-memory H2 database with two tables. The test expects a label
 * naming the database product and a tree whose root has one child per user table, with one child
 * per column showing its name and type.
 */
package com.lanrerel.util.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.swing.JLabel;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

class JDBCInfoPaneTest {

    @Test
    void listsTheUserTablesWithTheirColumns() throws Exception {
        // Without DB_CLOSE_DELAY, the memory database lasts only as long as this connection.
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:infopane")) {
            try (Statement st = con.createStatement()) {
                st.execute("CREATE TABLE CUSTOMER (ID INT, NAME VARCHAR(40))");
                st.execute("CREATE TABLE ORDERS (NO INT, CUSTOMER INT, TOTAL DECIMAL(8,2))");
            }
            JDBCInfoPane pane = new JDBCInfoPane(con);
            assertTrue(Gui.find(pane, JLabel.class).getText().contains("H2"));
            TreeNode root = (TreeNode) pane.tree.getModel().getRoot();
            // Only the two user tables appear, not H2's own tables, ordered CUSTOMER then ORDERS.
            assertEquals(2, root.getChildCount());
            TreeNode customer = root.getChildAt(0);
            assertEquals("CUSTOMER", customer.toString());
            // Types appear as H2 reports them: INT as INTEGER with precision 32, and VARCHAR as
            // CHARACTER VARYING.
            assertEquals("ID INTEGER(32)", customer.getChildAt(0).toString());
            assertEquals("NAME CHARACTER VARYING(40)", customer.getChildAt(1).toString());
            assertEquals("ORDERS", root.getChildAt(1).toString());
            assertEquals(3, root.getChildAt(1).getChildCount());
        }
    }

}
