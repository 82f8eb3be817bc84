package com.lanrerel.cashregister;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JPanel;

class JProductButtonPanel extends JPanel
{
	static final long serialVersionUID = 1202961826757068010L;
	// orders the actions by their keystroke string
	Comparator<ProductAction> comparator = new Comparator<ProductAction>()
	{
		public int compare(ProductAction o1, ProductAction o2)
		{
			String stroke1 = (String) o1.getValue("keystroke string");
			if (stroke1 == null)
				stroke1 = "";
			String stroke2 = (String) o2.getValue("keystroke string");
			if (stroke2 == null)
				stroke2 = "";

			return stroke1.compareTo(stroke2);
		}
	};

	/**
	 * Creates a panel with one button for each ProductAction in the map.
	 * 
	 * @param map
	 *            An ActionMap with ProductActions as values
	 */
	public JProductButtonPanel(ActionMap map)
	{
		// Collect all ProductActions from the action map
		ArrayList<ProductAction> productActions = new ArrayList<ProductAction>(map.size());
		// keys() covers only this map's own entries, not those of a parent ActionMap.
		Object keys[] = map.keys();
		for (int i = 0; keys != null && i < keys.length; i++)
		{
			Object key = keys[i];
			Action action = map.get(key);
			if (action instanceof ProductAction)
				productActions.add((ProductAction) action);
		}
		Collections.sort(productActions, comparator);

		// Rows = floor(sqrt(n+1)) and columns follow from the count. For example, 8 actions give 3
		// rows × 3, and 10 give 3 rows × 4. The +1 keeps rows at 1 for an empty map, since
		// GridLayout rejects zero rows and zero columns together.
		setLayout(new GridLayout((int) Math.sqrt(productActions.size() + 1), 0));
		for (int i = 0; i < productActions.size(); i++)
		{
			ProductAction action = productActions.get(i);
			JButton button = new JButton(action);
			// Buttons never take focus, so keyboard input stays with the register.
			button.setFocusable(false);
			add(button);
		}
	}
}
