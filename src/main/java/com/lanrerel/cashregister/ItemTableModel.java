/*
 * Backs a four-column Swing table of sale items held in a Vector, where each row is either a
 * product line or a bill line. Lookups find the stored Item for a product or a bill. The mutators
 * (addProduct, add, remove, changeCount, changePrice, deleteAll) change the list or an item and
 * then fire table events so attached views repaint. calculateSum totals the items' total prices.
 */
package com.lanrerel.cashregister;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

class ItemTableModel extends AbstractTableModel {

    static final long serialVersionUID = -1008017159208624632L;
    /**
     * Insertion order is row order: getItemAt and getRowOf depend on a list index being the same
     * as the visible row.
     */
    private Vector<Item> items;

    public ItemTableModel() {
        items = new Vector<Item>();
    }

    /**
     * Callers get a read-only view, so every change has to go through this model's methods, which
     * are the ones that fire table events.
     */
    public List<Item> getItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * Adds each item's total price rather than multiplying price by count; an empty list gives 0.
     */
    public double calculateSum() {
        double sum = 0;
        Iterator<Item> i = items.iterator();
        while (i.hasNext()) {
            sum += i.next().getTotalPrice();
        }
        return sum;
    }

    public int getRowCount() {
        return items.size();
    }

    public int getColumnCount() {
        return 4;
    }

    /**
     * Every column reports JLabel as its class, whatever getValueAt actually returns for it.
     */
    public Class getColumnClass(int c) {
        return JLabel.class;
    }

    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return Utils.lang.getString("product");
            case 1:
                return Utils.lang.getString("price");
            case 2:
                return Utils.lang.getString("count");
            case 3:
                return Utils.lang.getString("totalPrice");
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Column 0 shows the product, or the bill for items without a product. Column 1 shows the unit
     * price for products but the formatted total for bill items, which have no product to read a
     * price from. Columns 2 and 3 give the count and the formatted total.
     */
    public Object getValueAt(int row, int column) {
        Item item = getItemAt(row);
        switch (column) {
            case 0:
                if (item.getProduct() != null) {
                    return item.getProduct();
                } else {
                    return item.getBill();
                }
            case 1:
                if (item.getProduct() != null) {
                    return Utils.currencyFormatter.format(item.getProduct().getPrice());
                } else {
                    return Utils.currencyFormatter.format(item.getTotalPrice());
                }
            case 2:
                return new Integer(item.getCount());
            case 3:
                return Utils.currencyFormatter.format(item.getTotalPrice());
            default:
                throw new IllegalArgumentException();
        }
    }

    public Item getItemAt(int row) {
        return items.get(row);
    }

    public boolean contains(Product product) {
        Iterator<Item> i = items.iterator();
        while (i.hasNext()) {
            Item item = i.next();
            // bill items carry no product
            if (item.getProduct() != null && item.getProduct().equals(product)) {
                return true;
            }
        }
        return false;
    }

    public boolean contains(Item item) {
        return items.contains(item);
    }

    public int getRowOf(Item item) {
        return items.indexOf(item);
    }

    /**
     * Returns the first row whose product equals p, or -1 if there is none. p must be non-null
     * because equals is called on it.
     */
    public int getRowOf(Product p) {
        int row = -1;
        for (int i = 0; i < items.size(); i++) {
            if (p.equals(items.elementAt(i).getProduct())) {
                row = i;
                break;
            }
        }
        return row;
    }

    public Item getItemFor(Product p) {
        for (int i = 0; i < items.size(); i++) {
            Item item = items.elementAt(i);
            if (item.getProduct() != null) {
                if (item.getProduct().equals(p)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first item holding a bill equal to b, or null if there is none. b must be
     * non-null whenever a bill item is stored.
     */
    public Item getItemFor(Bill b) {
        for (int i = 0; i < items.size(); i++) {
            Item item = items.elementAt(i);
            if (item.getBill() != null) {
                if (b.equals(item.getBill())) {
                    return item;
                }
            }
        }
        return null;
    }

    public void deleteAll() {
        items.clear();
        fireTableDataChanged();
    }

    /**
     * The passed item serves only as a key: the stored item with the same product, or the same
     * bill if it has no product, is the one updated. Returns false if no such item is stored or if
     * the update throws IllegalArgumentException. Otherwise it fires a full data change.
     */
    public boolean changePrice(Item item, double newPrice) {
        try {
            if (item.getProduct() != null) {
                item = getItemFor(item.getProduct());
            } else {
                item = getItemFor(item.getBill());
            }
            if (item == null) {
                return false;
            }
            item.setTotalPrice(newPrice);
            fireTableDataChanged();
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * Looks the stored item up by its product. An IllegalArgumentException from setCount becomes
     * false, and on success only that item's row is repainted.
     */
    public boolean changeCount(Item item, int newCount) {
        item = getItemFor(item.getProduct());
        if (item == null) {
            return false;
        }
        if (item.getProduct() == null) {
            return false;
        }
        try {
            item.setCount(newCount);
            int row = getRowOf(item);
            fireTableRowsUpdated(row, row);
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * Adding a product that is already listed raises its count by one, so a count of 2 becomes 3.
     * A result of 0 (an existing count of -1) is replaced by 1, so the line never ends at zero. A
     * product not yet listed gets a new item with count 1 at its list price.
     */
    public void addProduct(Product p) {
        int row = getRowOf(p);
        if (row > -1) {
            Item existing = items.elementAt(row);
            int count = existing.getCount() + 1;
            if (count == 0) {
                count = 1;
            }
            changeCount(existing, count);
        } else {
            add(new Item(p, 1, p.getPrice()));
            fireTableRowsInserted(items.size(), items.size());
        }
    }

    /**
     * An item equal to one already stored is rejected with IllegalArgumentException instead of
     * being merged; addProduct is the path that merges repeated products.
     */
    public void add(Item item) {
        int index = items.indexOf(item);
        if (index > -1) {
            throw new IllegalArgumentException("item already exists: " + item);
        }
        items.add(item);
        fireTableDataChanged();
    }

    /**
     * Fires a change only when something was actually removed.
     */
    public boolean remove(Item item) {
        if (items.remove(item)) {
            fireTableDataChanged();
            return true;
        }
        return false;
    }
}
