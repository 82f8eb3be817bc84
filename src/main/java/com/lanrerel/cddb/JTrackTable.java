/*
 * A single-selection JTable that accepts only TrackTableModel. Column 2 holds lengths in seconds
 * and is drawn as minutes:seconds, with the track description as the tooltip. Editability is
 * stored in the model, not in the table, so replacing the model resets it.
 */
package com.lanrerel.cddb;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

class JTrackTable extends JTable {

	static final long serialVersionUID = 1214742371125818260L;

	class TimeRenderer extends DefaultTableCellRenderer {
		static final long serialVersionUID = -6383395918480327237L;
		
		TimeRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.RIGHT);
		}
		
		/**
		 * Expects an Integer count of seconds; for example, 125 gives 125/60 = 2 minutes and
		 * 125%60 = 5 seconds, padded to "2:05".
		 */
		protected void setValue(Object value) {
			int totalSec= (Integer)value;
			int minutes=totalSec/60;
			int seconds=totalSec%60;
			String s= minutes + ":";
			s+= seconds<10? "0"+seconds : String.valueOf(seconds);
			super.setValue(s);
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel label= (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// TimeRenderer is an inner class, so getModel refers to the enclosing table's
			// TrackTableModel and row indexes its tracks list.
			Track t= ((TrackTableModel)getModel()).tracks.get(row);
			label.setToolTipText(t.getDescription());
			return label;
		}
	};

	TimeRenderer timeRenderer= new TimeRenderer();
	
	public boolean isEditable() {
		return ((TrackTableModel)getModel()).isEditable();
	}

	/**
	 * The flag is stored in the current model, so after setModel it must be applied again.
	 */
	public void setEditable(boolean flag) {
		((TrackTableModel)getModel()).setEditable(flag);
	}
	
	public JTrackTable() {
		this(new TrackTableModel());
	}
	
	public JTrackTable(TrackTableModel model) {
		super(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	public TableCellRenderer getCellRenderer(int row, int column) {
		// Only column 2, the time column, gets the m:ss renderer; other columns use JTable's
		// type-based defaults.
		return column==2? timeRenderer : super.getCellRenderer(row, column);
	}
	
	/**
	 * JTable's constructor also calls this, so the type check covers the initial model. The widths
	 * are applied again because the columns are rebuilt.
	 */
	public void setModel(TableModel model) {
		if (!(model instanceof TrackTableModel)) throw new IllegalArgumentException("only TrackTableModel objects are allowed for a model");
		super.setModel(model);
		TableColumnModel cm= getColumnModel();
		cm.getColumn(0).setPreferredWidth(20);
		cm.getColumn(1).setPreferredWidth(400);
		cm.getColumn(2).setPreferredWidth(40);
	}

}
