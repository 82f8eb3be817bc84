/*
 * A JTable that accepts only ContributionTableModel. One renderer serves every cell and gives each
 * row a tooltip from that contribution's comment. Known roles are offered in a combo-box editor.
 */
package com.lanrerel.cddb;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

class JContributionTable extends JTable {

	static final long serialVersionUID = -348594417082147657L;

	DefaultTableCellRenderer conRenderer= new DefaultTableCellRenderer() {
		static final long serialVersionUID = -8170749414119166652L;
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel label= (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// DefaultTableCellRenderer has no getModel, so this call reaches the enclosing table's
			// model; the row index is used directly on the contributions list.
			Contribution c= ((ContributionTableModel)getModel()).contributions.get(row);
			label.setToolTipText(c.getComment());
			return label;
		}
	};

	TableCellEditor roleEditor= new DefaultCellEditor(new JComboBox(Role.getKnownRoles()));
	
	/**
	 * Only this no-argument constructor installs the role combo-box editor for Role columns.
	 */
	public JContributionTable() {
		this(new ContributionTableModel());

		setDefaultEditor(Role.class, roleEditor );
	}

	public JContributionTable(ContributionTableModel model) {
		super(model);
	}
	
	public TableCellRenderer getCellRenderer(int row, int column) {
		return conRenderer;
	}
	
	/**
	 * JTable's constructor also calls this, so the type check covers the initial model as well.
	 * The column widths are set again here because setting a model rebuilds the columns.
	 */
	public void setModel(TableModel model) {
		if (!(model instanceof ContributionTableModel)) throw new IllegalArgumentException("only ContributionTableModel objects are allowed for a model");
		super.setModel(model);
		TableColumnModel cm= getColumnModel();
		cm.getColumn(0).setPreferredWidth(100);
		cm.getColumn(1).setPreferredWidth(50);
	}

}
