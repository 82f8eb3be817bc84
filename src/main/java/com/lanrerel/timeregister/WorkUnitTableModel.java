package com.lanrerel.timeregister;

import com.lanrerel.util.FormatException;
import com.lanrerel.util.Stopwatch;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Swing table model that shows a PunchDataAnalyser's work units, one row per unit in the order
 * getWorkUnits returns them, across five columns.
 */
public class WorkUnitTableModel extends AbstractTableModel {		
	static final long serialVersionUID = -4593699026057488842L;
	
	ArrayList<WorkUnit> list;

	public WorkUnitTableModel(PunchDataAnalyser analyser) throws FormatException {
		update(analyser);
	}

	public void update(PunchDataAnalyser analyser) throws FormatException {
		// If getWorkUnits throws, the old list stays and no change event is fired.
		list = analyser.getWorkUnits();
		this.fireTableDataChanged();
	}
	
	public int getRowCount() {
		return list.size();
	}

	public int getColumnCount() {
		return 5;
	}

	public String getColumnName(int column) {
		switch(column) {
		case 0: return "begin";
		case 1: return "end";
		case 2: return "length";
		case 3: return "employee";
		case 4: return "activity";
		
		default:
			// Any column outside 0 to 4 is rejected.
			throw new IllegalArgumentException();
		}
	}

	public Object getValueAt(int row, int column) {
		WorkUnit unit = list.get(row);
		
		switch(column) {
		case 0: return unit.getBegin();
		case 1: return unit.getEnd();
		// Length is shown as text formatted by Stopwatch, while begin and end are returned as Date
		// objects.
		case 2: return Stopwatch.timeAsString(unit.getLength());
		case 3: return unit.getEmployee();
		case 4: return unit.getActivity();
		
		default:
			throw new IllegalArgumentException();
		}
	}
}
