/*
 * Table showing a ProductTableModel built from a RegisterDB; a single click on a column header
 * asks the model to sort by that column.
 */
package com.lanrerel.cashregister;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

class JProductTable extends JTable
{
	static final long serialVersionUID = -2324339001235840213L;

	public JProductTable(RegisterDB db) throws DBException
	{
		super(new ProductTableModel(db));

		// sort by the column whose header was clicked
		MouseAdapter listMouseListener = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				TableColumnModel columnModel = getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				// View and model column order can differ, so the header position is mapped to the
				// model index; a click outside any column gives -1 and is ignored.
				int column = convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 1 && column != -1)
				{
					((ProductTableModel) getModel()).sortColumn(column);
				}
			}
		};
		getTableHeader().addMouseListener(listMouseListener);
	}

}
