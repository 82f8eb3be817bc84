/*
 * Main register screen: a table of the current sale's items backed by an ItemTableModel, a running
 * sum label, location and user info, and two button panels built from the action map. The
 * configuration supplies key bindings, location, user and database, and setConfiguration rebuilds
 * bindings and panels only while the table is empty. Item edits go through the model and then
 * reselect the affected row. commit stores the transaction, notifies TransactionListeners, clears
 * the sale and updates the transaction count in the status bar.
 */
package com.lanrerel.cashregister;

import com.lanrerel.util.PrintUtilities;
import com.lanrerel.util.gui.JPrinterSelect;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.print.PrintException;
import javax.print.PrintService;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class JRegisterPanel 
extends JPanel 
implements RegisterHandler, TableModelListener {
    static final long serialVersionUID = 9060386611069242641L;
    /**
     * One renderer is shared by all columns: column 0 is left-aligned and the rest are
     * right-aligned, all at 16pt, with column 3 in bold. Any column index above 3 throws Error, so
     * the model must expose at most four columns.
     */
    DefaultTableCellRenderer itemCellRenderer = new DefaultTableCellRenderer() {
		static final long serialVersionUID = -3450440642284754581L;
		public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// align right for all but the first column
            if (column > 0)
	            c.setHorizontalAlignment(SwingConstants.RIGHT);
            else
	            c.setHorizontalAlignment(SwingConstants.LEFT);
            
            switch (column) {
            case  0: 
            case  1: 
            case  2: 
	            c.setFont(c.getFont().deriveFont(Font.PLAIN, 16f));
	            break;
            case  3: 
	            c.setFont(c.getFont().deriveFont(Font.BOLD, 16f));
	            break;
            default: throw new Error();
            }

            return c;
        }
    };

    ConfigurationData configuration;
    
    // action listener that receives action events
    ActionListener actionListener;
    
    ItemTableModel model;
    JLabel sumField;
    JTable table;
    String customer, comment;
    JLabel statusLabel;
    JPanel actionButtonPanel, productButtonPanel, configInfo;
    int transactionCount = 0;
    
    public JRegisterPanel(ConfigurationData configuration, ActionListener actionListener) {
        setName(Utils.lang.getString("cashregister"));
        setLayout(new BorderLayout());
        
        actionButtonPanel = new JPanel();
        productButtonPanel = new JPanel();
        actionButtonPanel.setLayout(new BorderLayout());
        productButtonPanel.setLayout(new BorderLayout());
        
        // upper part of the main frame
        configInfo = new JPanel(new GridLayout(0, 1));
        configInfo.setAlignmentY(TOP_ALIGNMENT);
        
        JPanel sumDisplay = new JPanel();
        sumDisplay.setAlignmentY(BOTTOM_ALIGNMENT);
        sumDisplay.add(new JLabel(Utils.lang.getString("to be paid") + ": "));
        sumField = new JLabel();
        sumField.setFont(sumField.getFont().deriveFont(Font.BOLD | Font.ITALIC, 28f));
        sumDisplay.add(sumField);
        
        JPanel upper = new JPanel(new BorderLayout());
        upper.add(configInfo, BorderLayout.WEST);
        upper.add(sumDisplay, BorderLayout.EAST);
        add(upper, BorderLayout.NORTH);

        // table
        JPanel bigOne = new JPanel(new GridLayout(0, 1));
        model = new ItemTableModel();
        // The panel listens to its own model, so every change to the items recomputes the sum
        // label through tableChanged.
        model.addTableModelListener(this);
        table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        TableColumnModel columnModel = table.getColumnModel();
        // These widths are only preferences: column 0 gets the most room, columns 1 and 2 are
        // narrow, and later columns keep the default.
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
        	TableColumn c = columnModel.getColumn(i); 
        	c.setCellRenderer(itemCellRenderer);
        	switch (i) {
        	case  0: c.setPreferredWidth(200); break;
        	case  1: c.setPreferredWidth(20); break;
        	case  2: c.setPreferredWidth(20); break;
            default: break;
        	}
        }
        
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(actionButtonPanel, BorderLayout.WEST);
        centerPanel.add(new JScrollPane(table));
        bigOne.add(centerPanel);
        bigOne.add(productButtonPanel);
        
        add(bigOne, BorderLayout.CENTER);
        
        // status bar
        statusLabel = new JLabel(Utils.lang.getString("transaction count") + ": 0");
        add(statusLabel, BorderLayout.SOUTH);
        
        // initialize
        this.actionListener = actionListener;
        // This must run after the model, table and panels exist, because setConfiguration reads
        // the row count and fills those panels; the new empty model lets its guard pass here.
        setConfiguration(configuration);

        requestFocus();
    }

    /**
     * Delegates to the table, so focus lands on the component that received the copied key
     * bindings.
     */
    public void requestFocus() {
    	table.requestFocus();
    }
    
    // cannot set configuration within a transaction
    void setConfiguration(ConfigurationData configuration)
    throws IllegalStateException {
        // A non-empty table means a sale is in progress, so the change is rejected with
        // IllegalStateException and nothing is altered.
        if (model.getRowCount() > 0) 
            throw new IllegalStateException(
                    "cannot change configuration within a transaction");
        
        this.configuration = configuration;
        
        // set action and input maps
        setInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, configuration.getInputMap());
        // The new RegisterActionMap gets this panel as its handler; getActionMap() below returns
        // it, so both button panels are built from the actions of the current configuration.
        setActionMap(new RegisterActionMap(this));
        
        // rebuild configInfo, actionButtonPanel and productButtonPanel
        configInfo.removeAll();
        configInfo.add(new JLabel(Utils.lang.getString("location") + ": " + configuration.getLocation()));
        configInfo.add(new JLabel(Utils.lang.getString("current user") + ": " + configuration.getCurrentUser()));
        
        actionButtonPanel.removeAll();
        actionButtonPanel.add(new JRegisterButtonPanel(getActionMap()));
        
        productButtonPanel.removeAll();
        productButtonPanel.add(new JProductButtonPanel(getActionMap()));
        
        // The configuration's bindings are also copied into the table's own ancestor map. A put
        // for an existing keystroke overrides it, while keystrokes absent from the new
        // configuration keep their old binding.
        InputMap map = table.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        InputMap configMap = configuration.getInputMap();
        KeyStroke[] ks = configMap.keys();
        for (int i = 0; ks != null && i < ks.length; i++) {
            map.put(ks[i], configMap.get(ks[i]));
        }
        
        // Called with null only to refresh the sum label; tableChanged does not read its event.
        tableChanged(null);

        // now all rebuilt components must be laid out and repaint
        revalidate();
        configInfo.repaint();
        actionButtonPanel.repaint();
        productButtonPanel.repaint();
    }
    
    public ConfigurationData getConfiguration() {
        return configuration;
    }
    
    /**
     * Forwards to the listener given in the constructor; if that listener was null, this call
     * throws NullPointerException.
     */
    public void actionPerformed(ActionEvent ev) {
        actionListener.actionPerformed(ev);
    }

    public void addTransactionListener(TransactionListener listener) {
        listenerList.add(TransactionListener.class, listener);
    }

    public void removeTransactionListener(TransactionListener listener) {
        listenerList.remove(TransactionListener.class, listener);
    }

    public TransactionListener[] getTransactionListeners() {
        return listenerList.getListeners(TransactionListener.class);
    }

    /**
     * Listeners are called synchronously on the caller's thread; an exception thrown by one stops
     * the rest from being called.
     */
    void notifyListeners(Transaction t) {
        TransactionListener[] listeners = getTransactionListeners();
        if (listeners == null) return;
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].transactionPerformed(t);
        }
    }

    public void tableChanged(TableModelEvent ev) {
        sumField.setText(Utils.currencyFormatter.format(model.calculateSum()));
    }

    /**
     * The model decides how the product becomes a row. The row it reports is selected, so later
     * count and price edits apply to that row.
     */
    public void addProduct(Product p) {
        model.addProduct(p);
        int r = model.getRowOf(p);
        table.setRowSelectionInterval(r, r);
        Utils.playCash();
    }
    
    public boolean addItem(Item item) {
        // An item the model already contains is rejected: the method returns false, and there is
        // no sound and no change of selection.
        if (model.contains(item) == false) {
            model.add(item);
            int r = model.getRowOf(item);
            table.setRowSelectionInterval(r, r);
            Utils.playCash();
            return true;
        }
        return false;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    /**
     * This acts on the selected row only. It returns false if nothing is selected or if the model
     * refuses the change; on success the row is reselected, so later edits still target the same
     * item.
     */
    public boolean setCurrentPrice(double newPrice) {
        Item item = getSelectedItem();
        if (item == null) return false;
        if (model.changePrice(item, newPrice)) {
            Utils.playCash();
            return setSelectedItem(item);
        }
        return false;
    }
    
    /**
     * Same pattern as setCurrentPrice: it works only with a selected row and an accepted change,
     * then reselects the item.
     */
    public boolean setCurrentCount(int newCount) {
        Item item = getSelectedItem();
        if (item == null) return false;
        if (model.changeCount(item, newCount)) {
            Utils.playCash();
            return setSelectedItem(item);
        }
        return false;
    }
    
    public boolean setSelectedItem(Item item) {
        int r = model.getRowOf(item);
        if (r < 0) return false;
        table.setRowSelectionInterval(r, r);
        return true;
    }
    
    public Item getSelectedItem() {
        int r = table.getSelectedRow();
        if (r < 0) return null;
        return model.getItemAt(r);
    }

    public boolean removeCurrentItem() {
        Item item = getSelectedItem();
        if (item == null) return false;
        return model.remove(item);
    }

    public void setCurrentCustomer(String customer) {
        this.customer = customer;
    }
    
    public void setCurrentComment(String comment) {
        this.comment = comment;
    }
    
    public boolean commit(Transaction t) 
    throws DBException {
        // A null customer stores a normal transaction; any customer sends it to storeSelfWithdrawl
        // instead. If storage throws DBException, listeners are not notified and the items stay in
        // the table.
        if (t.getCustomer() == null) {
            configuration.getDatabase().storeTransaction(t);
        } else {
            configuration.getDatabase().storeSelfWithdrawl(t);
        }
        notifyListeners(t);
        
        // Listeners run while the items are still in the table. rollback then empties the model
        // and drops the customer and comment.
        rollback();

        Utils.playCash();
        transactionCount++;
        statusLabel.setText(Utils.lang.getString("transaction count") + ": " + transactionCount);
        
        return true;
    }
    
    /**
     * Discards the sale without storing it; the transaction counter is not changed.
     */
    public void rollback() {
        model.deleteAll();
        customer = null;
        comment = null;
    }
    
    // print receipt
    public void printReceipt(Transaction t)
    throws PrintException {
        // get right printer service
        PrintService ps = JPrinterSelect.showDialog(this, false);
        // A null service means the printer dialog was cancelled, so nothing is printed and no
        // exception is thrown.
        if (ps ==  null) return;

        // print it
        PrintUtilities.print(ps, t.receiptText(), true);
    }
    
    public Transaction getCurrentTransaction() {
        // Snapshot of the current state: the items are copied into an array sized to the row
        // count, with the model's sum and the configuration's location and user. Customer and
        // comment may be null.
        return new Transaction(
                configuration.getLocation(),
                model.getItems().toArray(new Item[model.getRowCount()]),
                model.calculateSum(),
                configuration.getCurrentUser(),
                customer,
                comment);
    }
    
    public JComponent getComponent() {
        return this;
    }

}
