/*
 * Swing action for one register function, picked from a fixed list of keys such as commit,
 * rollback, count and price changes, product and bill selection, self-withdrawal and customer
 * booking. The constructor looks up the keystroke bound to its key in the handler component's
 * input map and builds the button label from it. actionPerformed first passes the event to the
 * handler, then runs only the branch matching its key; most branches open dialogs and then change
 * the current transaction through the handler. Any Throwable from a branch is caught at the end,
 * logged, signalled with a beep and shown in an error dialog.
 */
package com.lanrerel.cashregister;

import com.lanrerel.sound.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.print.PrintException;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Each instance serves exactly one action key, fixed at construction; RegisterActionMap creates
 * one per enabled key that appears in actionKeys.
 */
class
RegisterAction
extends
	AbstractAction
{
	static final long serialVersionUID = -3403983546709261697L;
	/**
	 * Property key under which the readable keystroke text is stored; it is set only when the key
	 * has a binding in the input map.
	 */
	public static final String KEYSTROKE_STRING = "keystroke string";
	
	//****************************************************************
	// attributes from ActionMap
	//****************************************************************
	
	static final String[] actionKeys = {
		"admin",
		"commit",
		"rollback",
		"setCount",
		"setPrice",
		"deleteItem",
		"addCount",
		"subtractCount",
		"enterProductID",
		"selectProduct",
		"selectBill",
		"selfWithdrawl",
		"setComment",
		"bookToCustomer",
		"setPriceToZeroProfit"
	};

	//****************************************************************
	// private attributes
	//****************************************************************
	
	private String actionKey=null;
	/**
	 * Source of the component, configuration, current transaction and selected item for every
	 * branch; it is never null after construction.
	 */
	private RegisterHandler handler;

	//****************************************************************
	// public methods
	//****************************************************************
	
	protected
	RegisterAction(RegisterHandler handler,String actionKey)
	{
		// Preconditions: both arguments must be non-null and the key must be one of actionKeys,
		// otherwise construction fails.
		if(handler==null) throw new IllegalArgumentException("null parameter");
		if(actionKey==null) throw new IllegalArgumentException("null parameter");
		if(!isSupportedActionKey(actionKey)) throw new IllegalArgumentException("invalid action key: "+actionKey);
		
		this.actionKey=actionKey;
		this.handler=handler;
		
		String keyString = null;
		// This map holds the bindings that are active while focus is anywhere inside the handler's
		// component, which is where the register's keys are registered.
		InputMap map = handler.getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		KeyStroke[] keys = map.keys();
		// The translated key text is the default label, used as is when no keystroke is bound to
		// this key.
		String label = Utils.lang.getString( actionKey );
		for(int i=0;i<keys.length;i++)
		{
			// Bindings are matched by their action key value; the break keeps only the first
			// keystroke found when several map to the same key.
			if(actionKey.equals(map.get(keys[i]) ))
			{
				keyString = Utils.asString(keys[i]);
				// For a translated label L and keystroke text K the name becomes an HTML label
				// with L on the first line and K in brackets on the second, both centred.
				label = "<html><center>" + label + "<br>(" + keyString + ")</center>";
				putValue( KEYSTROKE_STRING,keyString );
				break;
			}
		}
		// NAME is set in both cases, so buttons built from this action always get a label.
		putValue(Action.NAME,label);
	}
	
	public void
	actionPerformed(ActionEvent ev)
	{
		// The handler sees every event before any dialog of this action opens, whatever the key.
		handler.actionPerformed(ev);
		// This outer try spans all branches so that runtime errors inside any dialog flow end in
		// the catch at the bottom instead of escaping into the Swing event thread.
		try{
		if("admin".equals(actionKey))
		{
			new JUtils(handler.getConfiguration()).setVisible(true);
		}
		if("commit".equals(actionKey))
		{
			Transaction t = handler.getCurrentTransaction();
			// A comment alone is enough to commit. In that case no amount is asked for and moneyPaid
			// stays 0.
			if(t.getItems().length < 1 && t.getComment()==null)
			{
				JOptionPane.showMessageDialog(handler.getComponent(),Utils.lang.getString("nothing to commit"),"warning",JOptionPane.WARNING_MESSAGE);
				return;
			}
			try
			{
				double moneyPaid = 0;
				if(t.getItems().length > 0)
				{
					// The field starts at "0"; a null answer means the dialog was cancelled, and
					// nothing is committed.
					String s = JOptionPane.showInputDialog(handler.getComponent(),Utils.lang.getString("enter amount given")+":","0");
					if(s==null) return;
					// The text is parsed with the shared number parser and then rounded to
					// currency before comparison.
					moneyPaid = Utils.roundToCurrency( Utils.numberParser.parse(s).doubleValue() );
					// Example: paid 20.00 against a sum of 17.50 gives 2.50 change and continues;
					// paid 15.00 gives -2.50, the warning is shown and nothing is committed.
					double returnMoney  = moneyPaid-t.calculateSum();
					if(returnMoney<0)
					{
						JOptionPane.showMessageDialog(handler.getComponent(),Utils.lang.getString("not enough money paid")+"!","error",JOptionPane.WARNING_MESSAGE);
						return;
					}
				}
				String[] options = new String[]{
					Utils.lang.getString("commit"),
					Utils.lang.getString("commit and print receipt"),
					Utils.lang.getString("cancel")
				};
				// The change is recomputed for display; with a comment-only transaction it is 0
				// minus the sum of no items.
				String answer = (String)JOptionPane.showInputDialog(handler.getComponent(),
					Utils.lang.getString("return money")+": "+ Utils.currencyFormatter.format(moneyPaid-t.calculateSum()),
					Utils.lang.getString("commit transaction"),
					JOptionPane.INFORMATION_MESSAGE,null,options,options[0]
				);
				// Closing the dialog returns null; answers are then matched against the same
				// translated strings that built the options.
				if(answer==null) return;
				if(answer.equals(Utils.lang.getString("cancel"))) return;
				if(answer.equals(Utils.lang.getString("commit and print receipt")))
				{
					try
					{
						handler.printReceipt(t);
					}
					catch(PrintException ex)
					{
						// A print failure is only reported; the code goes on and still commits the
						// transaction.
						JOptionPane.showMessageDialog(handler.getComponent(),ex.getMessage(),"print error",JOptionPane.ERROR_MESSAGE);
					}
				}
				// Rebuilds the transaction so it carries the amount moneyPaid. Unlike the
				// self-withdrawal and customer branches, no time argument is passed here.
				t = new Transaction(t.getLocation(),t.getItems(),moneyPaid,t.getEmployee(),t.getCustomer(),t.getComment());
				handler.commit(t);
			}
			catch(ParseException ex)
			{
				JOptionPane.showMessageDialog(handler.getComponent(),ex.getMessage(),"not a valid number",JOptionPane.ERROR_MESSAGE);
			}
			catch(DBException ex)
			{
				// Storage errors are written both to the base-directory log and to the
				// configuration's logger before the user is told.
				Utils.logException(handler.getConfiguration().getBaseDir(),ex);
				handler.getConfiguration().getLogger().log(ex);
				JOptionPane.showMessageDialog(handler.getComponent(),ex.getMessage(),"cannot store transaction",JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		if("rollback".equals(actionKey))
		{
			int c = JOptionPane.showConfirmDialog(handler.getComponent(),
				Utils.lang.getString("reset current transaction?"),"confirm roll-back",
				JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
			// Only an explicit Yes resets the transaction; No or closing the dialog leaves it
			// unchanged.
			if(c==JOptionPane.YES_OPTION) handler.rollback();
			return;
		}
		if("setCount".equals(actionKey))
		{
			Item item = handler.getSelectedItem();
			if(item==null) return;
			// Items created from a bill cannot have their count edited; the same check guards
			// setPrice, addCount, subtractCount and setPriceToZeroProfit.
			if(item.getBill() != null) return;
			String s = JOptionPane.showInputDialog(handler.getComponent(),Utils.lang.getString("enter new count")+":",String.valueOf(item.getCount()));
			if(s==null) return;
			try
			{
				// Input such as "2.5" or "abc" is not an integer and leads to the "not a valid
				// number" message below.
				int c = Integer.parseInt(s);
				// A count of 0 is refused; negative counts stand for returned goods.
				if(c==0) // (-1 is fine)
				{
					JOptionPane.showMessageDialog(handler.getComponent(),Utils.lang.getString("0 not allowed; delete item instead"));
					return;
				}
				if(c<0)
				{
					boolean allowed = false;
					// Negative counts are allowed only when "subtractCount" is a key in the
					// component's action map.
					Object[] keys = handler.getComponent().getActionMap().keys();
					for(int i=0;i<keys.length;i++)
					{
						if("subtractCount".equals(keys[i]))
						{
							allowed = true;
							break;
						}
					}
					if(!allowed)
					{
						JOptionPane.showMessageDialog(handler.getComponent(),Utils.lang.getString("product return not allowed"));
						return;
					}
				}
				// The handler applies the count to the selected item.
				handler.setCurrentCount(c);
			}
			catch(NumberFormatException ex)
			{
				JOptionPane.showMessageDialog(handler.getComponent(),Utils.lang.getString("not a valid number"));
			}
			return;
		}
		if("setPrice".equals(actionKey))
		{
			Item item = handler.getSelectedItem();
			if(item==null) return;
			if(item.getBill() != null) return;
			// The field is prefilled with the item's current total price in the parser's number
			// format.
			String s = JOptionPane.showInputDialog(handler.getComponent(),Utils.lang.getString("enter new price")+" :",Utils.numberParser.format(item.getTotalPrice()));
			if(s==null) return;
			try
			{
				// The entered value is rounded to currency before it is passed to the handler.
				double price = Utils.roundToCurrency(Utils.numberParser.parse(s).doubleValue());
				// setCurrentPrice returns false when the handler rejects the price; the message
				// shows the rounded value.
				if(!handler.setCurrentPrice(price))
					JOptionPane.showMessageDialog(handler.getComponent(),Utils.lang.getString("price not possible") + ": " + price ,"not allowed",JOptionPane.ERROR_MESSAGE);
				// The margin check runs after the price attempt on the same item object, whether
				// or not the new price was accepted.
				if (item.calculateProfitMargin() <= 0.0) {
					JOptionPane.showMessageDialog(handler.getComponent(), "profit margin is negative or non-existent", "warning", JOptionPane.WARNING_MESSAGE);
				}
			}
			catch(ParseException ex)
			{
				JOptionPane.showMessageDialog(handler.getComponent(),ex.getMessage(),Utils.lang.getString("not a valid number"),JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		if("deleteItem".equals(actionKey))
		{
			Item item = handler.getSelectedItem();
			if(item==null) return;
			// No bill check here, so items that came from a bill can still be removed.
			handler.removeCurrentItem();
			return;
		}
		if("addCount".equals(actionKey))
		{
			Item item = handler.getSelectedItem();
			if(item==null) return;
			if(item.getBill() != null) return;
			// Stepping up from -1 jumps to 1, so the count skips 0; for example 3 becomes 4 and -3
			// becomes -2.
			handler.setCurrentCount( item.getCount()==-1?1:item.getCount()+1 );
			return;
		}
		if("subtractCount".equals(actionKey))
		{
			Item item = handler.getSelectedItem();
			if(item==null) return;
			if(item.getBill() != null) return;
			// Stepping down from 1 jumps to -1, skipping 0 as setCount requires; for example 4
			// becomes 3 and -2 becomes -3.
			handler.setCurrentCount( item.getCount()==1?-1:item.getCount()-1 );
			return;
		}
		if("enterProductID".equals(actionKey))
		{
			String s = JOptionPane.showInputDialog(handler.getComponent(),Utils.lang.getString("enter product ID")+":");
			if(s==null) return;
			try{
				// The typed text is used unchanged as the product ID; a null result means no such
				// product.
				Product p = handler.getConfiguration().getDatabase().getProductByID(s);
				if(p==null)
				{
					JOptionPane.showMessageDialog(handler.getComponent(),Utils.lang.getString("product not found"),"error",JOptionPane.ERROR_MESSAGE);
					return;
				}
				else
				{
					handler.addProduct(p);
				}
			}
			catch(DBException ex)
			{
				JOptionPane.showMessageDialog(handler.getComponent(),ex.getMessage(),"cannot verify product",JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		if("selectProduct".equals(actionKey))
		{
			ArrayList<Product> list = new ArrayList<Product>();
			try
			{
				// Every product is loaded by its ID and only those in stock are offered, sorted by
				// the name comparator.
				for(Iterator<String> i=handler.getConfiguration().getDatabase().getProductIDs().iterator();i.hasNext();)
				{
					Product p = handler.getConfiguration().getDatabase().getProductByID( i.next() );
					if(p.isInStock()) list.add( p );
				}
				Collections.sort(list,Utils.productNameComparator);
				// NOTE: this is dependent on Product.toString()
				Product p = (Product)JOptionPane.showInputDialog(handler.getComponent(),
					Utils.lang.getString("select a product"),
					Utils.lang.getString("product list"),
					JOptionPane.PLAIN_MESSAGE,null,list.toArray(),null);
				// Null means the selection dialog was cancelled.
				if(p==null) return;
				handler.addProduct(p);
			}
			catch(DBException ex)
			{
				Utils.logException(handler.getConfiguration().getBaseDir(),ex);
				handler.getConfiguration().getLogger().log(ex);
				JOptionPane.showMessageDialog(handler.getComponent(),ex.getMessage(),"cannot list products",JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		if("selectBill".equals(actionKey))
		{
			ArrayList<Bill> list = new ArrayList<Bill>();
			try
			{
				// All bills are loaded by number and sorted by their natural order before they are
				// offered.
				for(Iterator<String> i=handler.getConfiguration().getDatabase().getBillNumbers().iterator();i.hasNext();)
				{
					Bill b = handler.getConfiguration().getDatabase().getBillByNumber( i.next() );
					list.add( b );
				}
				Collections.sort( list );
				Bill b = (Bill)JOptionPane.showInputDialog(
					handler.getComponent(),
					"select a bill",
					"bill list",
					JOptionPane.PLAIN_MESSAGE,null,list.toArray(),null);
				// The chosen bill is wrapped in a new Item; such items are then blocked from count
				// and price edits above.
				if(b!=null) handler.addItem( new Item(b) );
			}
			catch(DBException ex)
			{
				Utils.logException(handler.getConfiguration().getBaseDir(),ex);
				handler.getConfiguration().getLogger().log(ex);
				JOptionPane.showMessageDialog(handler.getComponent(),ex.getMessage(),"cannot list bills",JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		if("selfWithdrawl".equals(actionKey))
		{
			Transaction t = handler.getCurrentTransaction();
			// The same emptiness rule as for commit: items or a comment are needed.
			if(t.getComment()==null && t.getItems().length < 1)
			{
				JOptionPane.showMessageDialog(handler.getComponent(),Utils.lang.getString("nothing to commit"),"warning",JOptionPane.WARNING_MESSAGE);
				return;
			}
			int a = JOptionPane.showConfirmDialog(handler.getComponent(),
				Utils.lang.getString("are you taking out these items for yourself?"),
				handler.getConfiguration().getCurrentUser()+": "+Utils.lang.getString("selfWithdrawl"),
				JOptionPane.YES_NO_CANCEL_OPTION);
			// No, Cancel and closing the dialog all abort before any price is changed.
			if(a != JOptionPane.YES_OPTION) return;
			Item[] items = t.getItems();
			for(int i=0;i<items.length;i++)
				items[i].setPriceToSelfWithdrawl();
			t = handler.getCurrentTransaction();
			// The original time is kept, and the current user goes into the argument position that
			// bookToCustomer fills with the customer.
			t = new Transaction(t.getTime(),t.getLocation(),t.getItems(),t.getEmployee(),handler.getConfiguration().getCurrentUser(),t.getComment());
			try
			{
				handler.commit(t);
			}
			catch(IOException ex)
			{
				Utils.logException(handler.getConfiguration().getBaseDir(),ex);
				handler.getConfiguration().getLogger().log(ex);
				JOptionPane.showMessageDialog(handler.getComponent(),ex.getMessage(),"cannot store transaction",JOptionPane.ERROR_MESSAGE);
			}
			catch(IllegalArgumentException ex)
			{
				Utils.logException(handler.getConfiguration().getBaseDir(),ex);
				handler.getConfiguration().getLogger().log(ex);
				JOptionPane.showMessageDialog(handler.getComponent(),ex.getMessage(),"cannot store transaction",JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		if("bookToCustomer".equals(actionKey))
		{
			Transaction t = handler.getCurrentTransaction();
			if(t.getComment()==null && t.getItems().length < 1)
			{
				JOptionPane.showMessageDialog(handler.getComponent(),Utils.lang.getString("nothing to commit"),"warning",JOptionPane.WARNING_MESSAGE);
				return;
			}
			String[] customers = handler.getConfiguration().getCustomers();
			// The customer list from the configuration is offered, with the transaction's current
			// customer preselected.
			String customer = (String)JOptionPane.showInputDialog(handler.getComponent(),
				Utils.lang.getString("select customer"),
				Utils.lang.getString("customer"),
				JOptionPane.PLAIN_MESSAGE,null,customers,handler.getCurrentTransaction().getCustomer());
			if(customer==null) return;
			int a = JOptionPane.showConfirmDialog(handler.getComponent(),
				Utils.lang.getString("bookToCustomer")+": "+customer,
				Utils.lang.getString("bookToCustomer"),
				JOptionPane.YES_NO_CANCEL_OPTION);
			// The booking needs a second, explicit Yes; any other answer leaves the transaction
			// uncommitted.
			if(a != JOptionPane.YES_OPTION) return;
			t = handler.getCurrentTransaction();
			// The rebuilt transaction keeps time, location, items, employee and comment and takes
			// only the chosen customer.
			t = new Transaction(t.getTime(),t.getLocation(),t.getItems(),t.getEmployee(),customer,t.getComment());
			try
			{
				handler.commit(t);
			}
			catch(DBException ex)
			{
				Utils.logException(handler.getConfiguration().getBaseDir(),ex);
				handler.getConfiguration().getLogger().log(ex);
				JOptionPane.showMessageDialog(handler.getComponent(),ex.getMessage(),"cannot store transaction",JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		if("setComment".equals(actionKey))
		{
			Transaction t = handler.getCurrentTransaction();
			JPanel panel = new JPanel(new BorderLayout());
			JPanel masterData = new JPanel();
			JPanel rightPanel = new JPanel(new BorderLayout());

			rightPanel.add(new JLabel(Utils.lang.getString("comment")+": "), BorderLayout.NORTH);
			// The text area starts with the existing comment and is 4 rows by 15 columns.
			JTextArea commentField  = new JTextArea( t.getComment(),4,15 );
			rightPanel.add( new JScrollPane(commentField) );
			panel.add(rightPanel);

			int a = JOptionPane.showConfirmDialog(
					handler.getComponent(),
					panel,
					"enter transaction data",
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE);

			if(a==JOptionPane.OK_OPTION)
			{
				// The comment is stored only on OK; an empty text is passed on as an empty string.
				handler.setComment( commentField.getText() );
			}
			return;
		}
		if("setPriceToZeroProfit".equals(actionKey))
		{
			Item item = handler.getSelectedItem();
			if(item==null) return;
			if(item.getBill() != null) return;
			// The item's price is changed first and then applied through the handler; the cash
			// sound plays only if the handler accepts it.
			item.setPriceToZeroProfit();
			if(handler.setCurrentPrice(item.getTotalPrice())) Utils.playCash();
			return;
		}
		}
		catch(Throwable ex)
		{
			// Any error that escapes a branch, checked or runtime, is logged twice, beeped and
			// shown with the exception's class name as the dialog title.
			Utils.logException(handler.getConfiguration().getBaseDir(),ex);
			handler.getConfiguration().getLogger().log(ex);
			SoundPlayer.beep();
			JOptionPane.showMessageDialog(
				handler.getComponent(),
				ex.getMessage(),
				ex.getClass().getName(),
				JOptionPane.ERROR_MESSAGE);
				ex.printStackTrace();
			return;
		}
	}

	public static String[] getActionKeys()
	{
		// A copy is returned, so callers cannot change the table of supported keys.
		String[] ak = new String[actionKeys.length];
		System.arraycopy(actionKeys,0,ak,0,ak.length);
		return ak;
	}
	
	public static
	boolean isSupportedActionKey(String actionKey)
	{
		// Matching is exact and case-sensitive; a null key never matches, so null returns false.
		for(int i=0;i<actionKeys.length;i++)
			if(actionKeys[i].equals(actionKey)) return true;
		return false;
	}
}
