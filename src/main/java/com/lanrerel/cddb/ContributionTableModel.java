/*
 * Shows a list of contributions in a Swing table, one row per contribution, with the resource in
 * column 0 and the role in column 1. The model reads and writes the given list directly, so role
 * edits go into the Contribution objects it holds.
 */
package com.lanrerel.cddb;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Columns are resource and role; the role can be edited.
 */
class ContributionTableModel extends AbstractTableModel {

    static final long serialVersionUID = -2398711409127093151L;

    List<Contribution> contributions;

    public ContributionTableModel() {
        this(new ArrayList<Contribution>());
    }

    /**
     * The list is kept as given, not copied.
     */
    public ContributionTableModel(List<Contribution> contributions) {
        this.contributions = contributions;
    }

    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        return contributions.size();
    }

    public String getColumnName(int column) {
        return column == 0 ? "resource" : "role";
    }

    public Class<?> getColumnClass(int column) {
        return column == 0 ? Resource.class : Role.class;
    }

    public boolean isCellEditable(int row, int column) {
        return column == 1;
    }

    public Object getValueAt(int row, int column) {
        Contribution c = contributions.get(row);
        return column == 0 ? c.getResource() : c.getRole();
    }

    public void setValueAt(Object value, int row, int column) {
        // The column is not checked here; isCellEditable limits table edits to column 1, whose
        // class is Role.
        contributions.get(row).setRole((Role) value);
    }
}
