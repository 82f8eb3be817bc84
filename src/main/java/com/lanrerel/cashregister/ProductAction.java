/*
 * A Swing action that stands for either one product or a whole category. The constructor resolves
 * the given string against the database, builds the button label and tooltip, and appends a bound
 * keystroke to the label. When the action fires, the event goes to the handler first. A product is
 * then added if it is in stock, and a category opens a dialog to choose one of its products.
 */
package com.lanrerel.cashregister;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

class ProductAction extends AbstractAction {

	static final long serialVersionUID = -8563644711960593817L;

	public static final String PRODUCT_PREFIX = "product";

	public static final String CATEGORY_PREFIX = "category";

	public static final String KEYSTROKE_STRING = "keystroke string";

	private Category category;

	private Product product;

	private RegisterHandler handler;

	protected ProductAction(RegisterHandler handler,
			String productIdOrCategoryName) throws IllegalArgumentException {
		category = null;
		product = null;
		if (handler == null)
			throw new IllegalArgumentException("null parameter");
		if (productIdOrCategoryName == null)
			throw new IllegalArgumentException("null parameter");
		// The product lookup comes first, so a string that is both a product ID and a category
		// name resolves to the product.
		try {
			product = handler.getConfiguration().getDatabase()
				.getProductByID(productIdOrCategoryName);
		} catch (DBException ex) {
			IllegalArgumentException e = new IllegalArgumentException(
					"cannot verify product name");
			e.initCause(ex);
			throw e;
		}
		// Only one of product and category is non-null after this point, and every later branch
		// depends on that.
		if (product == null) {
			try {
				category = handler.getConfiguration().getDatabase()
					.getCategoryByName(productIdOrCategoryName);
			} catch (DBException ex) {
				IllegalArgumentException e = new IllegalArgumentException(
						"cannot verify category name");
				e.initCause(ex);
				throw e;
			}
			if (category == null)
				throw new IllegalArgumentException(
						"not a valid product nor category: "
								+ productIdOrCategoryName);
		}
		this.handler = handler;
		putValue(SHORT_DESCRIPTION, (product == null ? category.getDescription()
			: product.getDescription()));
		InputMap map = handler.getComponent().getInputMap(
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// The focus input map is searched for a keystroke whose action key is "product " plus the
		// given string. The same prefix is used whether the string named a product or a category.
		KeyStroke[] keys = map.keys();
		String label = product == null ? category.getName() : product.getDisplayName();
		for (int i = 0; i < keys.length; i++) {
			if ((PRODUCT_PREFIX+" "+productIdOrCategoryName).equals(map.get(keys[i]))) {
				String keyString = Utils.asString(keys[i]);
				putValue(KEYSTROKE_STRING, keyString);
				// For a found key such as F5, the HTML label shows the name with "(F5)" on a
				// second, centred line.
				label = "<html><center>" + label + "<br>(" + keyString + ")</center>";
				break;
			}
		}
		putValue(NAME, label);
	}

	public void actionPerformed(ActionEvent ev) {
		// The handler always gets the event before the product is added or the dialog opens.
		handler.actionPerformed(ev);
		if (product == null) {
			try {
				// Passes true to productsFromCategory; the dialog's list and its initial null
				// selection come from this array.
				Product[] products = Utils.productsFromCategory(category,
						handler.getConfiguration().getDatabase(), true);
				Product p = (Product) JOptionPane.showInputDialog(
						handler.getComponent(),
						Utils.lang.getString("select a product"),
						Utils.lang.getString("category") + " " + category.getName(),
						JOptionPane.PLAIN_MESSAGE, null, products, null);
				// Cancelling the dialog returns null, and nothing is added.
				if (p != null)
					handler.addProduct(p);
			} catch (DBException ex) {
				JOptionPane.showMessageDialog(handler.getComponent(),
						ex.getMessage(), "error", JOptionPane.ERROR_MESSAGE);
			}
		} else if (product.isInStock())
			handler.addProduct(product);
		else
			JOptionPane.showMessageDialog(handler.getComponent(),
					Utils.lang.getString("not in stock"), product.getDisplayName(),
					JOptionPane.WARNING_MESSAGE);
	}
}
