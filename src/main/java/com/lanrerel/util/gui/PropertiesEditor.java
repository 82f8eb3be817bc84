/*
 * Shows a Properties object as a two-column table and writes edits straight into it. The frame
 * keeps a sorted copy of the property names in keys, and the table model reads every row through
 * that list. So readKeys must run after any change to the set of names, to rebuild the list and
 * refresh the table. The add and remove buttons change the Properties and then call readKeys;
 * editing a value goes through setValueAt, which leaves the list alone.
 */
package com.lanrerel.util.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Edits a Properties object in place: a table of its keys and values, sorted by key, in which
 * values can be edited, and buttons to add and remove properties. Closing the window disposes it.
 */
public class PropertiesEditor extends JFrame {

    Properties properties;
    List<String> keys = new ArrayList<String>();
    PropertiesModel model = new PropertiesModel();
    JTable table = new JTable(model);

    public PropertiesEditor(Properties properties) {
        super("Properties");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.properties = properties;
        readKeys();
        JButton add = new JButton("add ...");
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                String key = JOptionPane.showInputDialog(PropertiesEditor.this, "new key:");
                // A cancelled dialog gives null, and an empty key is refused; for an existing key
                // the value is kept, and its row is only selected and opened for editing.
                if (key == null || key.length() == 0) return;
                if (!PropertiesEditor.this.properties.containsKey(key))
                    PropertiesEditor.this.properties.setProperty(key, "");
                readKeys();
                // Rows follow the sorted key order, so the row is looked up after readKeys; with
                // keys a and b, adding c lands on row 2.
                int row = keys.indexOf(key);
                table.getSelectionModel().setSelectionInterval(row, row);
                table.scrollRectToVisible(table.getCellRect(row, 1, true));
                table.editCellAt(row, 1);
            }
        });
        JButton remove = new JButton("remove");
        remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // A running edit is cancelled first, so that it cannot write a value back into a
                // row whose key is about to go.
                if (table.isEditing()) table.getCellEditor().cancelCellEditing();
                // The selected rows index the old keys list; every removal happens before readKeys
                // rebuilds it.
                for (int row : table.getSelectedRows())
                    PropertiesEditor.this.properties.remove(keys.get(row));
                readKeys();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(add);
        buttons.add(remove);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }

    void readKeys() {
        keys = new ArrayList<String>(properties.stringPropertyNames());
        Collections.sort(keys);
        model.fireTableDataChanged();
    }

    class PropertiesModel extends AbstractTableModel {

        public int getRowCount() {
            return keys.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            return column == 0 ? "key" : "value";
        }

        public Object getValueAt(int row, int column) {
            String key = keys.get(row);
            return column == 0 ? key : properties.getProperty(key);
        }

        public boolean isCellEditable(int row, int column) {
            return column == 1;
        }

        public void setValueAt(Object value, int row, int column) {
            properties.setProperty(keys.get(row), String.valueOf(value));
            fireTableCellUpdated(row, column);
        }

    }

}
