package com.lanrerel.timeregister;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The class is used as a proxy between a PunchDataAnalyser
 * and a GUI visualizing this analyser's data. In fact, a
 * PunchTableModel implements TableModel which can be used
 * to show the table data in a JTabel.
 *
 */
public class PunchTableModel extends AbstractTableModel {
	static final long serialVersionUID = 2039306502172579991L;
	ArrayList<PunchData> list = new ArrayList<PunchData>();
	
	/**
	 * Creates a new PunchTableModel which uses the given
	 * analyser as data source.
	 * @param analyser the PunchDataAnalyser to be displayed
	 */
	public PunchTableModel(PunchDataAnalyser analyser) {
		update(analyser);
	}
	
	/**
	 * Reloads the data from the given PunchDataAnalyser
	 * and fires a TableChangeEvent.
	 * @param analyser the new PunchDataAnalyser to be displayed
	 */
	public void update(PunchDataAnalyser analyser) {
		list.clear();
		for (PunchData pd : analyser.getAll()) {
			list.add(pd);
		}
		fireTableDataChanged();
	}
	
	public int getRowCount() {
		return list.size();
	}

	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case 0: return "employee";
		case 1: return "time";
		case 2: return "in/out";
		case 3: return "location";
		}
		throw new IllegalArgumentException();
	}

	public Object getValueAt(int row, int column) {
		PunchData pd = list.get(row);
		switch (column) {
		case 0: return pd.getEmployee();
		case 1: return pd.getTime();
		case 2: return (pd.isCheckIn() ? "in" : "out");
		case 3: return pd.getLocation();
		}
		throw new IllegalArgumentException();
	}

}
