/*
 * Swing window around one TransactionAnalyser whose toolbar filters, groups, copies, exports and
 * books the transactions it holds. Filters and groupings change the analyser held by the window,
 * and each one appends a readable line to filterString, which the summary view puts in front of
 * the analyser's own summary. Slow actions run on a new thread: setInProgress(true) first disables
 * every toolbar button and shows the progress bar, and the worker's finally block restores the
 * status bar and the buttons. Progress travels from the analyser through the shared Monitor, whose
 * task copies its state into the bar and, during a booking export, into a ProgressMonitor whose
 * cancel button disables the Monitor.
 */
package com.lanrerel.cashregister;

import com.lanrerel.sound.SoundPlayer;
import com.lanrerel.util.Filter;
import com.lanrerel.util.Monitor;
import com.lanrerel.util.PatternExtractor;
import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.gui.JTextViewer;
import com.lanrerel.util.gui.Menus;
import com.lanrerel.util.logging.Level;
import com.toedter.calendar.JCalendar;

import de.burgludwigstein.cashregister.JBLKHK;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.ProgressMonitor;

class JTransactionAnalyser extends JMainFrame
{
	static final long serialVersionUID=5613296884362602408L;
	public static int TRANSACTIONS = 5;
	public static int SELF_WITHDRAWL = 6;
	// instance fields
	private TransactionAnalyser analyser;
	private ConfigurationData config;
	private JToolBar toolBar;
	/**
	 * One Monitor serves every background action as the progress sink passed to the analyser; the
	 * constructor registers monitorTask on it.
	 */
	private Monitor monitor=new Monitor();
	private JProgressBar progress=new JProgressBar();
	/**
	 * Non-null only while an exportForBooking worker runs; monitorTask mirrors progress into it
	 * only then, and the worker's finally closes it and sets it back to null.
	 */
	private ProgressMonitor progressMonitor=null;
	private JLabel infoLabel=new JLabel();
	/**
	 * Grows by one line per filter or grouping applied in this window; makeCopy hands it to the
	 * copy and the booking view of showSummary prints it.
	 */
	private String filterString="";
	
	/**
	 * Copies the Monitor's min, max, current number and message into the status bar and, if a
	 * booking export is running, into its ProgressMonitor.
	 */
	Runnable monitorTask = new Runnable(){
			public void run()
			{
				// A max of 0 means no known total, so the bar animates instead of filling; with
				// min 0, max 200 and number 50 it shows a quarter.
				progress.setIndeterminate(monitor.getMax()==0);
				progress.setMinimum(monitor.getMin());				
				progress.setMaximum(monitor.getMax());				
				progress.setValue(monitor.getNumber());
				updateStatusText(monitor.getMessage());
				if(progressMonitor!=null)
				{
					progressMonitor.setMinimum(monitor.getMin());
					progressMonitor.setMaximum(monitor.getMax());
					progressMonitor.setProgress(monitor.getNumber());
					progressMonitor.setNote(monitor.getMessage());
					// Pressing cancel only disables the Monitor here; exportForBooking re-enables
					// it in its finally block so later actions report progress again.
					if(progressMonitor.isCanceled())
						monitor.disable();
				}
			}};
			
	// services
	public JTransactionAnalyser(ConfigurationData config)
	{
		// Convenience form that starts the window with a newly constructed analyser.
		this(config,new TransactionAnalyser());
	}
	
	public JTransactionAnalyser(ConfigurationData config, TransactionAnalyser analyser)
	{
		super("TransactionAnalyser",true,true);
		this.analyser=analyser;
		this.config=config;
		// Registered before any button exists, so every later action already reports progress to
		// the bar.
		monitor.setTask(monitorTask);
		// Closing disposes only this frame, so a window opened by makeCopy can be closed on its
		// own.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		// setup contents
		toolBar=createToolBar();
		getContentPane().add(toolBar,BorderLayout.NORTH);
		
		JPanel panel=new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		// The configuration base directory is also where file databases, exception logs and
		// booking files are placed by the actions below.
		panel.add(new JLabel(Utils.lang.getString("configDir")+": "+config.getBaseDir()));
		panel.add(infoLabel);
		getContentPane().add(panel);
		// Sets the initial status text to the transaction count before pack sizes the frame.
		updateView();
		pack();
	}
	
	/**
	 * Repacks because a longer or shorter text changes the label's preferred size and thus the
	 * frame's.
	 */
	public void setInfoText(String text)
	{
		infoLabel.setText(text);
		pack();
	}
	
	public String getInfoText()
	{
		return infoLabel.getText();
	}
	
	/**
	 * Builds a two-column grid of buttons, one per action; with fourteen buttons GridLayout(0,2)
	 * yields seven rows. Each listener only calls one private method of this class, and
	 * setInProgress later disables all these buttons by walking the toolbar's components.
	 */
	private JToolBar createToolBar()
	{
		JToolBar tools=new JToolBar();
		tools.setLayout(new GridLayout(0,2));
		ImageIcon icon;
		JButton button;

		icon=new ImageIcon(Settings.getResource("com/lanrerel/resource/image/filter24.gif"));
		button=new JButton(Utils.lang.getString("filter"),icon);
		button.setToolTipText(Utils.lang.getString("filter by criteria"));
		button.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){filterByCriteria();}});
		tools.add(button);

		icon=new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Copy24.gif"));
		button=new JButton(Utils.lang.getString("copy"),icon);
		button.setToolTipText(Utils.lang.getString("make a copy"));
		button.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){makeCopy();}});
		tools.add(button);
				
		icon=new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Import24.gif"));
		button=new JButton(Utils.lang.getString("odbc"),icon);
		button.setToolTipText(Utils.lang.getString("import into odbc database"));
		button.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){importToOdbcDB();}});
		tools.add(button);
		
		icon=new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Import24.gif"));
		button=new JButton(Utils.lang.getString("file"),icon);
		button.setToolTipText(Utils.lang.getString("import into file database"));
		button.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){importToFileDB();}});
		tools.add(button);
		
		icon=new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Save24.gif"));
		button=new JButton(Utils.lang.getString("binary"),icon);
		button.setToolTipText(Utils.lang.getString("save to binary file"));
		button.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){writeToBinaryFile();}});
		tools.add(button);
		
		icon=new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Save24.gif"));
		button=new JButton(Utils.lang.getString("text"),icon);
		button.setToolTipText(Utils.lang.getString("save to text file"));
		button.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){writeToTextFile();}});
		tools.add(button);

		icon=new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Information24.gif"));
		button=new JButton(Utils.lang.getString("summary"),icon);
		button.setToolTipText(Utils.lang.getString("status summary"));
		button.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){showSummary();}});
		tools.add(button);

		icon=new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Information24.gif"));
		button=new JButton(Utils.lang.getString("profitMargin"),icon);
		button.setToolTipText(Utils.lang.getString("show")+": "+Utils.lang.getString("profitMargin"));
		button.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){showProfitMargin();}});
		tools.add(button);

		icon=new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/History24.gif"));
		button=new JButton(Utils.lang.getString("history"),icon);
		button.setToolTipText(Utils.lang.getString("show")+": "+Utils.lang.getString("history"));
		button.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){showHistory();}});
		tools.add(button);			

		icon=new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Replace24.gif"));
		button=new JButton(Utils.lang.getString("self-withdrawl accounts"),icon);
		button.setToolTipText(Utils.lang.getString("replace self-withdrawl accounts")+": "+Utils.lang.getString("booking"));
		button.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){replaceSelfWithdrawl();}});
		tools.add(button);			
		
		icon=new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Edit24.gif"));
		button=new JButton(Utils.lang.getString("booking"),icon);
		button.setToolTipText(Utils.lang.getString("export to DIF file format")+": "+Utils.lang.getString("booking"));
		// Booking and reverse booking share exportForBooking and differ only in the flag.
		button.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){exportForBooking(false);}});
		tools.add(button);			

		icon=new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/Undo24.gif"));
		button=new JButton(Utils.lang.getString("reverse booking"),icon);
		button.setToolTipText(Utils.lang.getString("export to DIF file format")+": "+Utils.lang.getString("reverse booking"));
		button.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){exportForBooking(true);}});
		tools.add(button);			

		icon=new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sun/general/TipOfTheDay24.gif"));
		button=new JButton(Utils.lang.getString("missingDates"),icon);
		button.setToolTipText(Utils.lang.getString("show")+": "+Utils.lang.getString("missingDates"));
		button.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){missingDates();}});
		tools.add(button);			

		icon=new ImageIcon(Settings.getResource("com/lanrerel/resource/image/sum24.gif"));
		button=new JButton(Utils.lang.getString("group by pattern"),icon);
		button.setToolTipText(Utils.lang.getString("aggregate to selected pattern"));
		button.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){groupByPattern();}});
		tools.add(button);			
		
		return tools;
	}
	
	/**
	 * Called after every filter and when a background action ends, so the count reflects the
	 * analyser currently held, including one replaced by groupByPattern or replaceSelfWithdrawl.
	 */
	private void updateView()
	{
		updateStatusText(Utils.lang.getString("transactions")+": "+analyser.size());
	}
	
	/**
	 * Switches between busy and idle layouts; while busy the progress bar sits before the status
	 * label and no toolbar action can be started.
	 */
	private void setInProgress(boolean on)
	{
		if(on)
		{
			// removeAll before re-adding keeps the bar and label from being added twice when the
			// state is set more than once.
			statusBar.removeAll();
			statusBar.add(progress);
			statusBar.add(statusLabel);
		} else
		{
			statusBar.removeAll();
			statusBar.add(statusLabel);
			// Restores the transaction count over whatever message the Monitor left in the status
			// text.
			updateView();
		}
		// Disables every toolbar component while on, and enables them again when off.
		Component[] comps=toolBar.getComponents();
		for(int i=0;i<comps.length;i++)
			comps[i].setEnabled(!on);
	}
	
	public TransactionAnalyser getAnalyser()
	{
		return analyser;
	}
	
	public ConfigurationData getConfiguration()
	{
		return config;
	}
	
	/**
	 * Opens a second window on an analyser built from the current one, carrying over the filter
	 * history and info text so its summary explains how the data was reduced. Strings are
	 * immutable, so later filter notes in either window stay separate.
	 */
	private void makeCopy()
	{
		TransactionAnalyser copy=new TransactionAnalyser(analyser,null);
		JTransactionAnalyser copyFrame=new JTransactionAnalyser(config,copy);
		copyFrame.filterString=filterString;
		copyFrame.infoLabel.setText(infoLabel.getText());
		copyFrame.setVisible(true);
	}
	
	/**
	 * Shows the seven localized criteria in a combo dialog; the chosen entry is one of the same
	 * option strings, so comparing it against freshly looked-up labels picks the matching filter.
	 * Cancel returns null and nothing happens.
	 */
	private void filterByCriteria()
	{
		String[] options={
		Utils.lang.getString("by date"),
		Utils.lang.getString("by user"),
		Utils.lang.getString("remove customers"),
		Utils.lang.getString("by customer"),
		Utils.lang.getString("by comment"),
		Utils.lang.getString("by content"),
		Utils.lang.getString("by location")};
		String patternString=(String)JOptionPane.showInputDialog(this,Utils.lang.getString("filter by criteria"),
			Utils.lang.getString("filter")+": "+analyser.size(),JOptionPane.QUESTION_MESSAGE,null,options,null);
		if(patternString==null)
			return;
		if(patternString.equals(Utils.lang.getString("by date")))
			filterByDate();
		else if(patternString.equals(Utils.lang.getString("by user")))
			filterByUser();
		else if(patternString.equals(Utils.lang.getString("remove customers")))
			removeCustomers();
		else if(patternString.equals(Utils.lang.getString("by customer")))
			filterByCustomer();
		else if(patternString.equals(Utils.lang.getString("by comment")))
			filterByComment();
		else if(patternString.equals(Utils.lang.getString("by content")))
			filterByContent();
		else if(patternString.equals(Utils.lang.getString("by location")))
			filterByLocation();
	}
	
	/**
	 * Asks for a begin and an end day with one JCalendar reused for both dialogs, so the end
	 * dialog starts on the chosen begin day. Cancelling either dialog leaves the analyser
	 * unchanged.
	 */
	private void filterByDate()
	{
		JCalendar jc=new JCalendar();
		int choice=JOptionPane.showOptionDialog(this,jc,Utils.lang.getString("begin date"),JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE, null, null, null);
		if(choice!=JOptionPane.OK_OPTION)
			return;
		// getTime yields a new Date, so adjusting the calendar again for the end day does not move
		// the begin bound.
		Calendar cal=jc.getCalendar();
		cal.set(java.util.Calendar.HOUR_OF_DAY,0);
		cal.set(java.util.Calendar.MINUTE,0);
		cal.set(java.util.Calendar.SECOND,0);
		cal.set(java.util.Calendar.MILLISECOND,0);
		Date after=cal.getTime();

		choice=JOptionPane.showOptionDialog(null,jc,Utils.lang.getString("end date"),JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE, null, null, null);
		if(choice!=JOptionPane.OK_OPTION)
			return;
		cal=jc.getCalendar();
		cal.set(java.util.Calendar.HOUR_OF_DAY,0);
		cal.set(java.util.Calendar.MINUTE,0);
		cal.set(java.util.Calendar.SECOND,0);
		cal.set(java.util.Calendar.MILLISECOND,0);
		// Example: begin 3rd and end 5th give bounds of the 3rd at 00:00 and the 6th at 00:00, so
		// a sale on the 5th at 18:00 still lies inside the range.
		cal.add(java.util.Calendar.DATE,1); //for included older than: comparison
		Date before=cal.getTime();
		// Only the two date bounds are given; the other constructor arguments stay null.
		Filter<Transaction> filter=new SimpleTransactionFilter(null,null,after,before);
		// Filters the analyser held by this window; no new analyser is assigned, so getAnalyser
		// keeps returning the same object.
		analyser.filter(filter);
		updateView();
		filterString+=Utils.lang.getString("filtered by")+": "+Utils.lang.getString("by date")+": "+after+
			" "+Utils.lang.getString("until")+" "+before+Utils.linebreak;
		config.getLogger().log(this,Level.FINER,"filtered by date",before,after);
	}
	
	/**
	 * Keeps only transactions whose comment is not null; an empty comment string still passes.
	 */
	private void filterByComment()
	{
		Filter<Transaction> filter=new Filter<Transaction>(){
		    public boolean accept(Transaction t)
		    {
		    	return t.getComment()!=null;
		    }};
		analyser.filter(filter);
		updateView();
		filterString+=Utils.lang.getString("filtered by")+": "+Utils.lang.getString("comment")+Utils.linebreak;
		config.getLogger().log(this,Level.FINER,"filtered by comment");
	}

	/**
	 * Cancel yields null and skips filtering; otherwise the typed text is handed to
	 * SimpleTransactionFilter and recorded verbatim in the filter notes.
	 */
	private void filterByContent()
	{
		String content=JOptionPane.showInputDialog(this,Utils.lang.getString("filter by content"),
			Utils.lang.getString("transactions")+": "+analyser.size(),JOptionPane.QUESTION_MESSAGE);
		if(content!=null)
		{
			SimpleTransactionFilter filter=new SimpleTransactionFilter(content,false);
			analyser.filter(filter);
			updateView();
			filterString+=Utils.lang.getString("filtered by")+": "+Utils.lang.getString("content")+
				": "+content+Utils.linebreak;
			config.getLogger().log(this,Level.FINER,"filtered by content: "+content);
		}
	}

	/**
	 * Keeps transactions with no customer or whose customer equals the employee, so it drops
	 * exactly the ones the "[all]" choice of filterByCustomer keeps.
	 */
	private void removeCustomers()
	{
		Filter<Transaction> filter=new Filter<Transaction>(){
		    public boolean accept(Transaction t)
		    {
		    	if(t.getCustomer()==null)
		    		return true;
		    	return t.getCustomer().equals(t.getEmployee());
		    }};
		analyser.filter(filter);
		updateView();
		filterString+=Utils.lang.getString("filtered by")+": "+Utils.lang.getString("remove customers")+Utils.linebreak;
		config.getLogger().log(this,Level.FINER,"filtered customers out");
	}
	
	/**
	 * Offers the user names the analyser reports; the chosen name is the only non-null argument
	 * passed to SimpleTransactionFilter.
	 */
	private void filterByUser()
	{
		String[] users=analyser.getUserNames();
		String user=(String)JOptionPane.showInputDialog(this,Utils.lang.getString("filter by user name"),
			Utils.lang.getString("transactions")+": "+analyser.size(),JOptionPane.QUESTION_MESSAGE,null,
			users,null);
		if(user!=null)
		{
			Filter<Transaction> filter=new SimpleTransactionFilter(user,null,null,null);
			analyser.filter(filter);
			updateView();
			filterString+=Utils.lang.getString("filtered by")+": "+Utils.lang.getString("by user")+
				": "+user+Utils.linebreak;
			config.getLogger().log(this,Level.FINER,"filtered by user",user);
		}
	}

	/**
	 * Puts an "[all]" entry in front of the analyser's customer names; with names {A, B} the array
	 * copy produces {[all], A, B}.
	 */
	private void filterByCustomer()
	{
		final String allCustomerString="["+Utils.lang.getString("all")+"]";
		String[] customers=analyser.getCustomerNames();
		String[] temp=new String[customers.length+1];
		System.arraycopy(customers,0,temp,1,customers.length);
		customers=temp;
		customers[0]=allCustomerString;
		final String customer=(String)JOptionPane.showInputDialog(this,Utils.lang.getString("filter by customer"),
			Utils.lang.getString("transactions")+": "+analyser.size(),JOptionPane.QUESTION_MESSAGE,null,
			customers,null);
		if(customer!=null)
		{
			// The "[all]" choice keeps transactions that have a customer other than the employee;
			// any other choice needs an exact match, so transactions with no customer fail because
			// equals(null) is false.
			Filter<Transaction> filter=new Filter<Transaction>(){
		    public boolean accept(Transaction t)
		    {
	    	if(customer.equals(allCustomerString))
	    		return t.getCustomer()!=null && !t.getCustomer().equals(t.getEmployee());
		    	return customer.equals(t.getCustomer());
		    }};
			analyser.filter(filter);
			updateView();
			filterString+=Utils.lang.getString("filtered by")+": "+Utils.lang.getString("by customer")+
				": "+customer+Utils.linebreak;
			config.getLogger().log(this,Level.FINER,"filtered by customer",customer);
		}
	}

	/**
	 * Offers the locations the analyser reports and keeps transactions whose location equals the
	 * chosen one; the choice is final so the anonymous filter can capture it.
	 */
	private void filterByLocation()
	{
		String[] locations=analyser.getLocations();
		final String location=(String)JOptionPane.showInputDialog(this,Utils.lang.getString("filter by location"),
			Utils.lang.getString("transactions")+": "+analyser.size(),JOptionPane.QUESTION_MESSAGE,null,
			locations,null);
		if(location!=null)
		{
			Filter<Transaction> filter=new Filter<Transaction>(){
		    public boolean accept(Transaction t)
		    {
		    	return t.getLocation().equals(location);
		    }};
			analyser.filter(filter);
			updateView();
			filterString+=Utils.lang.getString("filtered by")+": "+Utils.lang.getString("by location")+": "+
				location+Utils.linebreak;
			config.getLogger().log(this,Level.FINER,"filtered by location",location);
		}
	}
	
	/**
	 * Picks a target file on the event thread, asks before replacing an existing file, then writes
	 * on a worker thread with progress sent through the Monitor.
	 */
	private void writeToBinaryFile()
	{
		final JFileChooser fc=new JFileChooser();
		int choice=fc.showSaveDialog(this);
		if(choice!=JFileChooser.APPROVE_OPTION)
			return;
		if(fc.getSelectedFile().exists())
		{
			choice=JOptionPane.showConfirmDialog(this,Utils.lang.getString("file already exists; overwrite?"));
			// showConfirmDialog offers Yes, No and Cancel; OK_OPTION has the same value as
			// YES_OPTION, so only Yes continues.
			if(choice!=JOptionPane.OK_OPTION)
				return;
		}
		Runnable task=new Runnable(){
			public void run()
			{
				try
				{
					analyser.writeToBinaryFile(fc.getSelectedFile(),false,monitor);
					SoundPlayer.beep();
					config.getLogger().log(this,Level.FINE,"written to binary file",fc.getSelectedFile());
					JOptionPane.showMessageDialog(JTransactionAnalyser.this,Utils.lang.getString("done"));
					setInProgress(false);
				}
				catch(IOException ex){
					// The exception is both written to the log under the base directory and shown,
					// and finally still restores the idle layout.
					Utils.logException(config.getBaseDir(),ex);
					Menus.showExceptionDialog(JTransactionAnalyser.this,ex);
				} finally{
					setInProgress(false);
				}
			}
		};
		// The toolbar is disabled before the thread starts, so the worker never races a second
		// action started from the same window.
		setInProgress(true);
		new Thread(task).start();
	}
	
	/**
	 * Same flow as writeToBinaryFile, but through the analyser's text writer.
	 */
	private void writeToTextFile()
	{
		final JFileChooser fc=new JFileChooser();
		int choice=fc.showSaveDialog(this);
		if(choice!=JFileChooser.APPROVE_OPTION)
			return;
		if(fc.getSelectedFile().exists())
		{
			choice=JOptionPane.showConfirmDialog(this,Utils.lang.getString("file already exists; overwrite?"));
			if(choice!=JOptionPane.OK_OPTION)
				return;
		}
		Runnable task=new Runnable(){
			public void run()
			{
				try
				{
					analyser.writeToTextFile(fc.getSelectedFile(),false,monitor);
					config.getLogger().log(this,Level.FINE,"written to text file",fc.getSelectedFile());
					SoundPlayer.beep();
					JOptionPane.showMessageDialog(JTransactionAnalyser.this,Utils.lang.getString("done"));
					setInProgress(false);
				}
				catch(IOException ex){
					Utils.logException(config.getBaseDir(),ex);
					Menus.showExceptionDialog(JTransactionAnalyser.this,ex);
				} finally{
					setInProgress(false);
				}
			}
		};
		setInProgress(true);
		new Thread(task).start();
	}
				
	/**
	 * Offers two buttons; index 0 is the booking view and index 1 the transaction view, and
	 * closing the dialog returns CLOSED_OPTION and does nothing.
	 */
	private void showSummary()
	{
		int choice=JOptionPane.showOptionDialog(this,Utils.lang.getString("status summary"),
			Utils.lang.getString("summary"),JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,null,
			new String[] {Utils.lang.getString("booking view"),Utils.lang.getString("transaction view")},null);				
		if(choice==JOptionPane.CLOSED_OPTION)
			return;
		// The booking view prints the accumulated filter notes, a blank line, then the analyser's
		// summary.
		String text=filterString+Utils.linebreak+analyser.getSummary();
		// OK_OPTION is 0, the first button, so this branch is the transaction view, which replaces
		// the text with all transactions merged into one.
		if(choice!=JOptionPane.OK_OPTION)
		{
			try
			{
				text=analyser.asOneTransaction().textVersion();
			} catch(IllegalArgumentException ex){
				// Aggregation signals failure with IllegalArgumentException; the dialog shows the
				// exception message as its title and no viewer is opened.
				JOptionPane.showMessageDialog(this,
					"<html>cannot aggregate transactions<br>maybe a product was returned with an incorrect price?<br>or there are no transactions?",
					ex.getMessage(),JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		new JTextViewer(this,text).setVisible(true);
	}
	
	/**
	 * Builds the full text listing on a worker thread because it reports through the Monitor, then
	 * opens a viewer with the result.
	 */
	private void showHistory()
	{
		Runnable task=new Runnable(){
			public void run()
			{
				String text=analyser.textVersion(monitor);				
				new JTextViewer(JTransactionAnalyser.this,text).setVisible(true);
				setInProgress(false);
			}
		};
		setInProgress(true);
		new Thread(task).start();
	}
	
	/**
	 * Computes the margin on the event thread and formats it with the shared currency formatter.
	 */
	private void showProfitMargin()
	{
		JOptionPane.showMessageDialog(this,Utils.lang.getString("profitMargin")+": "+
			Utils.currencyFormatter.format(analyser.calculateProfitMargin()));
	}
	
	/**
	 * Needs two confirmations: first whether to import at all, then which data to write, where
	 * option 0 means transactions and 1 means self-withdrawal.
	 */
	private void importToFileDB()
	{
		int confirm=JOptionPane.showConfirmDialog(this,Utils.lang.getString("import all data into the file database?"));
		if(confirm!=JOptionPane.OK_OPTION)
			return;

		Object[] values={Utils.lang.getString("transactions"),Utils.lang.getString("selfWithdrawl")};
		final int dataType=JOptionPane.showOptionDialog(this,Utils.lang.getString("select data type"),
			Utils.lang.getString("data analysis"),JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,null,
			values,Utils.lang.getString("transactions"));
		// Closing the choice dialog yields CLOSED_OPTION; any other answer maps to one of the two
		// branches below.
		if(dataType==JOptionPane.CLOSED_OPTION)
			return;
			
		Runnable task=new Runnable(){
			public void run()
			{
				try
				{
					if(dataType==0)
					{
						// A new FileRegisterDB rooted at the base directory is created for each
						// import.
						analyser.writeToDatabase(new FileRegisterDB(config.getBaseDir()),monitor);
						config.getLogger().log(JTransactionAnalyser.this,Level.FINE,"imported transactions into FileDB",config.getBaseDir());
					} else{
						analyser.writeAsSelfWithdrawl(new FileRegisterDB(config.getBaseDir()),monitor);
						config.getLogger().log(JTransactionAnalyser.this,Level.FINE,"imported self-withdrawl into FileDB",config.getBaseDir());
					}
					SoundPlayer.beep();
					JOptionPane.showMessageDialog(JTransactionAnalyser.this,Utils.lang.getString("done"));	
					setInProgress(false);
				}
				catch(IOException ex){
					Utils.logException(config.getBaseDir(),ex);
					Menus.showExceptionDialog(JTransactionAnalyser.this,ex);
				} finally{
					setInProgress(false);
				}
			}
		};
		setInProgress(true);
		new Thread(task).start();
	}
	
	/**
	 * Same flow as importToFileDB against an ODBC database, which can also fail with SQLException;
	 * both failure types are logged and shown the same way.
	 */
	private void importToOdbcDB()
	{
		int confirm=JOptionPane.showConfirmDialog(this,Utils.lang.getString("import all data into the odbc database?"));
		if(confirm!=JOptionPane.OK_OPTION)
			return;

		Object[] values={Utils.lang.getString("transactions"),Utils.lang.getString("selfWithdrawl")};
		final int dataType=JOptionPane.showOptionDialog(this,Utils.lang.getString("select data type"),
			Utils.lang.getString("data analysis"),JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,null,
			values,Utils.lang.getString("transactions"));
		if(dataType==JOptionPane.CLOSED_OPTION)
			return;
			
		Runnable task=new Runnable(){
			public void run()
			{
				try
				{
					if(dataType==0)
					{
						analyser.writeToDatabase(new OdbcRegisterDB(config.getBaseDir()),monitor);
						config.getLogger().log(JTransactionAnalyser.this,Level.FINE,"imported transactions into ODBC db",config.getBaseDir());
					} else{
						analyser.writeAsSelfWithdrawl(new OdbcRegisterDB(config.getBaseDir()),monitor);
						config.getLogger().log(JTransactionAnalyser.this,Level.FINE,"imported self-withdrawl into ODBC db",config.getBaseDir());
					}
					SoundPlayer.beep();
					JOptionPane.showMessageDialog(JTransactionAnalyser.this,Utils.lang.getString("done"));	
				}
				catch(IOException ex){
					Utils.logException(config.getBaseDir(),ex);
					Menus.showExceptionDialog(JTransactionAnalyser.this,ex);
				} catch(SQLException ex){
					Utils.logException(config.getBaseDir(),ex);
					Menus.showExceptionDialog(JTransactionAnalyser.this,ex);
				} finally{
					setInProgress(false);
				}
			}
		};
		setInProgress(true);
		new Thread(task).start();
	}
	
	/**
	 * Lets the user pick a file, starting in the base directory, and swaps the analyser for the
	 * one replaceCustomerSelfWithdrawl returns.
	 */
	private void replaceSelfWithdrawl()
	{
		final JFileChooser fc=new JFileChooser();
		fc.setCurrentDirectory(config.getBaseDir());
		int choice=fc.showOpenDialog(this);
		if(choice!=JFileChooser.APPROVE_OPTION)
			return;

		Runnable task=new Runnable(){
			public void run()
			{
				try
				{
					// Reassigns the field only on success; on either exception the old analyser
					// stays, and finally refreshes the count either way.
					analyser=analyser.replaceCustomerSelfWithdrawl(fc.getSelectedFile());
					SoundPlayer.beep();
				} catch(IllegalArgumentException ex){
					Utils.logException(config.getBaseDir(),ex);
					Menus.showExceptionDialog(JTransactionAnalyser.this,ex);
				} catch(IOException ex){
					Utils.logException(config.getBaseDir(),ex);
					Menus.showExceptionDialog(JTransactionAnalyser.this,ex);
				}
				finally{
					setInProgress(false);
				}
			}
		};
		setInProgress(true);
		new Thread(task).start();
	}
	
	/**
	 * Exports all transactions, or books them in reverse, through a JBLKHK accountant on a worker
	 * thread, with a ProgressMonitor sized 0 to the transaction count that monitorTask keeps
	 * updated.
	 */
	private void exportForBooking(final boolean reverse)
	{
		Runnable task=new Runnable(){
			public void run()
			{
				try
				{
					progressMonitor=new ProgressMonitor(JTransactionAnalyser.this,Utils.lang.getString("booking"),
						"0 of "+analyser.size(),0,analyser.size());
					KHK accountant=new JBLKHK(config.getBaseDir());
					// Existing booking files trigger a Yes/No/Cancel prompt: Yes deletes them
					// first, No keeps them, Cancel aborts.
					if(accountant.containsBookingFiles())
					{
						int answer=JOptionPane.showConfirmDialog(JTransactionAnalyser.this,
							Utils.lang.getString("there are existing booking files; delete first?"),"warning",
							JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
						if(answer==JOptionPane.CANCEL_OPTION)
							return;
						// OK_OPTION equals YES_OPTION; No and a closed dialog both fall through
						// and book without deleting.
						if(answer==JOptionPane.OK_OPTION)
						{
							if(!accountant.deleteBookingFiles())
								JOptionPane.showMessageDialog(JTransactionAnalyser.this,"Not all files were deleted!","warning",JOptionPane.WARNING_MESSAGE);
						} // okay-case
					}
					if(reverse)
					{
						// Reverse booking uses book with a null second argument and true as the
						// last flag, while normal booking uses bookAll.
						analyser.book(accountant,null,monitor,true);
						config.getLogger().log(JTransactionAnalyser.this,Level.INFO,"reverse transactions exported for booking",
								config.getBaseDir(),analyser.getFirstDate(),analyser.getLastDate());
						SoundPlayer.beep();
						JOptionPane.showMessageDialog(JTransactionAnalyser.this,Utils.lang.getString("done"));
					} else{
						analyser.bookAll(accountant,monitor);
						config.getLogger().log(JTransactionAnalyser.this,Level.INFO,"transactions exported for booking",
								config.getBaseDir(),analyser.getFirstDate(),analyser.getLastDate());
						SoundPlayer.beep();
						JOptionPane.showMessageDialog(JTransactionAnalyser.this,Utils.lang.getString("done"));
					}
				} catch(IOException ex){
					Utils.logException(config.getBaseDir(),ex);
					Menus.showExceptionDialog(JTransactionAnalyser.this,ex);
				} finally{
					// Runs on the cancel path too, so the ProgressMonitor is always closed,
					// monitorTask stops mirroring into it, and a Monitor disabled by a cancel is
					// enabled again.
					progressMonitor.close();
					progressMonitor=null;
					monitor.enable();
					setInProgress(false);
				}
			}
		};
		setInProgress(true);
		new Thread(task).start();
	}
	
	/**
	 * Lists each date the analyser reports as missing, one per line in the locale's full date
	 * format; with none, only the heading is shown.
	 */
	private void missingDates()
	{
		DateFormat formatter=DateFormat.getDateInstance(java.text.DateFormat.FULL);
		Date dates[]=analyser.getMissingDates();
		String text=Utils.lang.getString("missingDates")+":\n";
		for(int i=0;i<dates.length;i++)
			text+=formatter.format(dates[i])+"\n";
		new JTextViewer(this,text).setVisible(true);
	}
	
	/**
	 * Groups transactions by day, month, customer, employee or location and replaces the analyser
	 * with the grouped result. Each choice builds a PatternExtractor whose returned key decides
	 * which transactions fall together.
	 */
	private void groupByPattern()
	{
		String[] options={
		Utils.lang.getString("day"),
		Utils.lang.getString("month"),		
		Utils.lang.getString("customer"),
		Utils.lang.getString("employee"),		
		Utils.lang.getString("location")};
		String patternString=(String)JOptionPane.showInputDialog(this,Utils.lang.getString("aggregate to selected pattern"),
			Utils.lang.getString("group by pattern")+": "+analyser.size(),JOptionPane.QUESTION_MESSAGE,null,options,null);
		if(patternString==null)
			return;
		
		PatternExtractor<Transaction> pattern=null;
		if(patternString.equals(Utils.lang.getString("day")))
		{
			// Three y letters still print the full year, so 5 March 2024 gives the key "20240305",
			// and the month variant below gives "202403".
			final SimpleDateFormat formatter=new SimpleDateFormat("yyyMMdd");
			pattern=new PatternExtractor<Transaction>(){
				public Object extractPattern(Transaction t){
					return formatter.format(t.getTime());
				}};
		}
		if(patternString.equals(Utils.lang.getString("month")))
		{
			final SimpleDateFormat formatter=new SimpleDateFormat("yyyMM");
			pattern=new PatternExtractor<Transaction>(){
				public Object extractPattern(Transaction t){
					return formatter.format(t.getTime());
				}};
		}
		if(patternString.equals(Utils.lang.getString("customer")))
		{
			// Transactions without a customer give a null key.
			pattern=new PatternExtractor<Transaction>(){
				public Object extractPattern(Transaction t){
					return t.getCustomer();
				}};
		}
		if(patternString.equals(Utils.lang.getString("employee")))
		{
			pattern=new PatternExtractor<Transaction>(){
				public Object extractPattern(Transaction t){
					return t.getEmployee();
				}};
		}
		if(patternString.equals( Utils.lang.getString("location")))
		{
			pattern=new PatternExtractor<Transaction>(){
				public Object extractPattern(Transaction t){
					return t.getLocation();
				}};
		}

		// Null means the chosen label matched none of the checks above, so nothing is grouped.
		if(pattern==null)
			return;
		try
		{
			// groupBy returns a new analyser; if it throws IllegalArgumentException the field
			// keeps the old one and the filter notes are left unchanged.
			analyser=analyser.groupBy(pattern);
			updateView();
			filterString+=Utils.lang.getString("filtered by")+": "+Utils.lang.getString("group by pattern")+": "+
				patternString+Utils.linebreak;
			config.getLogger().log(this,Level.FINER,"grouped by pattern: "+patternString);
		} catch(IllegalArgumentException ex){
			Utils.logException(config.getBaseDir(),ex);
			Menus.showExceptionDialog(this,ex);
		}
	}
}
