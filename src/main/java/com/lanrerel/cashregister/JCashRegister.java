/*
 * Main cash-register window. It reads its settings from properties and builds a tabbed frame with
 * a register tab, three read-only text logs (receipts, customer withdrawals, self-withdrawals) and
 * a File menu, then refills those logs from today's stored transaction files. The window starts
 * logged out. login() checks a user's password and calls setConfiguration, which swaps a
 * JRegisterPanel into the register tab and subscribes this frame as its TransactionListener so new
 * transactions reach transactionPerformed. logout() reverses that, closes the database and shows a
 * login button. With a positive timeout, a daemon Timer runs a LogoutTimer, and each
 * actionPerformed call restarts it.
 */
package com.lanrerel.cashregister;

import com.lanrerel.io.MyFile;
import com.lanrerel.util.Filter;
import com.lanrerel.util.PrintUtilities;
import com.lanrerel.util.Settings;
import com.lanrerel.util.gui.JMainFrame;
import com.lanrerel.util.gui.JPrinterSelect;
import com.lanrerel.util.gui.JTextViewer;
import com.lanrerel.util.gui.JWatchLabel;
import com.lanrerel.util.gui.Menus;
import com.lanrerel.util.logging.Level;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Timer;

import javax.print.PrintException;
import javax.print.PrintService;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * MainFrame for the CashRegister
 */
public class JCashRegister extends JMainFrame implements TransactionListener,
		ActionListener {
	static final long serialVersionUID = -4415176683127073364L;

	/**
	 * Directory named by the "configDir" property; the user file, today's transaction files and
	 * exception logs are all resolved against it.
	 */
	File baseDir;
	/**
	 * Null while nobody is logged in. It is set by setConfiguration and cleared by logout, so
	 * handlers check it before reaching the configuration.
	 */
	JRegisterPanel registerPanel = null;
	UserList users;
	final String location;
	final JPanel mainPanel = new JPanel();
	final JTextArea receiptArea = new JTextArea();
	final JTextArea withdrawlArea = new JTextArea();
	final JTextArea customerArea = new JTextArea();
	/**
	 * Taken from the "backupDir" property, or the "backup" subfolder of baseDir when that property
	 * is absent; it is passed into each RegisterConfiguration at login.
	 */
	File backupDir;
	/**
	 * Daemon timer that exists only while a user is logged in with a positive timeout; logout
	 * cancels it and drops the reference.
	 */
	Timer timer;
	/**
	 * The one pending LogoutTimer task; actionPerformed cancels it and schedules a replacement.
	 */
	LogoutTimer lastLogoutTimer;
	/**
	 * Inactivity delay in milliseconds, handed to Timer.schedule. Zero, the value kept when
	 * "timeout" is missing or not an integer, disables automatic logout.
	 */
	long timeout = 0;

	/**
	 * Creates new form JCashRegister
	 * 
	 * @param iniFile
	 *            INI file containing all parameters for this CashRegister
	 * @throws IOException
	 *             if there was some I/O problem reading the INI file or the
	 *             users
	 */
	public JCashRegister(File iniFile) throws IOException {
		this(new MyFile(iniFile).loadProperties());
	}

	/**
	 * Requires "configDir" to name an existing directory, otherwise throws
	 * IllegalArgumentException; "userFile" is looked up inside that directory.
	 */
	public JCashRegister(final Properties prop) throws IOException {
		super(Utils.lang.getString("cashregister"), false, false);
		Settings.checkLicense(this);
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		// Read configuration parameters
		baseDir = new File(prop.getProperty("configDir"));
		if (!baseDir.isDirectory())
			throw new IllegalArgumentException("configDir not a directory: "
					+ baseDir);
		users = new UserList(new File(baseDir, prop.getProperty("userFile")));
		location = prop.getProperty("location");

		String backupLocation = prop.getProperty("backupDir");
		if (backupLocation == null) {
			backupDir = new File(baseDir, "backup");
		} else {
			backupDir = new File(backupLocation);
		}

		mainPanel.setLayout(new BorderLayout());
		setJMenuBar(createMenuBar());

		// Tabbed Pane with RegisterPanel and Receipts
		final JTabbedPane tpane = new JTabbedPane();
		tpane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ev) {
				// Returning to the register tab hands keyboard focus back to the register panel;
				// the tab pane itself is made unfocusable so it never keeps focus.
				if (tpane.getSelectedComponent().equals(mainPanel)
						&& registerPanel != null) {
					registerPanel.requestFocus();
				}
			}
		});
		tpane.setFocusable(false);
		tpane.add(Utils.lang.getString("register"), mainPanel);
		JPanel panel = new JPanel();
		tpane.add(Utils.lang.getString("receipt history"), panel);
		getContentPane().add(tpane);
		panel.setLayout(new BorderLayout());
		receiptArea.setEditable(false);
		panel.add(new JScrollPane(receiptArea));
		JPanel tbar = new JPanel();
		panel.add(tbar, BorderLayout.NORTH);

		JButton button;
		button = new JButton(Utils.lang.getString("daily summary"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// Null asks the analyser for a summary of today's transactions without naming a
				// user.
				showStatus(null);
			}
		});
		tbar.add(button);

		button = new JButton(Utils.lang.getString("print selected"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				try {
					String s = receiptArea.getSelectedText();
					// Nothing is printed unless some text is selected, and a cancelled printer
					// dialog returns null and aborts.
					if (s == null || s.length() < 1)
						return;
					PrintService ps = JPrinterSelect.showDialog(
							JCashRegister.this, false);
					if (ps == null) {
						return;
					}
					PrintUtilities.print(ps, s, true);
				} catch (PrintException ex) {
					Utils.logException(baseDir, ex);
					Menus.showExceptionDialog(JCashRegister.this, ex);
				}
			}
		});
		tbar.add(button);

		// Add existing transactions to list
		MyFile f = FileRegisterDB.getTransactionObjectFile(baseDir, new Date());
		if (f.exists()) {
			Enumeration e = f.objectEnumerator(true);
			while (e.hasMoreElements())
				transactionPerformed((Transaction) e.nextElement());
		}

		// Customer Withdrawl TextPanel
		panel = new JPanel();
		tpane.add(Utils.lang.getString("customerWithdrawl"), panel);
		getContentPane().add(tpane);
		panel.setLayout(new BorderLayout());
		customerArea.setEditable(false);
		panel.add(new JScrollPane(customerArea));
		tbar = new JPanel();
		panel.add(tbar, BorderLayout.NORTH);

		button = new JButton(Utils.lang.getString("summary"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				try {
					TransactionAnalyser analyser = new TransactionAnalyser();
					// Loads the self-withdrawal transactions from the logged-in register's
					// database, so this action depends on a user being logged in.
					analyser.addSelfWithdrawl(registerPanel.getConfiguration()
							.getDatabase(), null);
					// Customer names collected by the analyser become the choices of a selection
					// dialog; cancelling returns null and ends the action.
					String customers[] = analyser.getCustomerNames();
					String customer = (String) JOptionPane.showInputDialog(
							JCashRegister.this, Utils.lang
									.getString("select customer"), Utils.lang
									.getString("customer"),
							JOptionPane.PLAIN_MESSAGE, null, customers, null);
					if (customer == null)
						return;

					Filter<Transaction> filter = new Filter<Transaction>() {
						public boolean accept(Transaction t) {
							if (t.getCustomer() == null)
								return false;
							// Transactions with no customer are rejected before the name
							// comparison.
							return t.getCustomer().equals(customer);
						}
					};

					analyser.filter(filter);
					new JTextViewer(JCashRegister.this,
							analyser.asOneTransaction().receiptText())
							.setVisible(true);

					registerPanel
							.getConfiguration()
							.getLogger()
							.log(JCashRegister.this, Level.FINE,
									"show customer summary for: " + customer);
				} catch (Exception ex) {
					Utils.logException(baseDir, ex);
					Menus.showExceptionDialog(JCashRegister.this, ex);
				}
			}
		});
		tbar.add(button);

		button = new JButton(Utils.lang.getString("print selected"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				try {
					String s = customerArea.getSelectedText();
					if (s == null || s.length() < 1)
						return;
					PrintService ps = JPrinterSelect.showDialog(
							JCashRegister.this, false);
					if (ps == null) {
						return;
					}
					PrintUtilities.print(ps, s, true);
				} catch (PrintException ex) {
					Utils.logException(baseDir, ex);
					Menus.showExceptionDialog(JCashRegister.this, ex);
				}
			}
		});
		tbar.add(button);

		// Self Withdrawl TextPanel
		panel = new JPanel();
		tpane.add(Utils.lang.getString("selfWithdrawl"), panel);
		getContentPane().add(tpane);
		panel.setLayout(new BorderLayout());
		withdrawlArea.setEditable(false);
		panel.add(new JScrollPane(withdrawlArea));
		tbar = new JPanel();
		panel.add(tbar, BorderLayout.NORTH);

		button = new JButton(Utils.lang.getString("summary"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				FileRegisterDB.getSelfWithdrawlTextFile(baseDir, new Date());
				TransactionAnalyser analyser = new TransactionAnalyser();
				FileFilter fileFilter = new FileFilter() {
					public boolean accept(File file) {
						// Only files in baseDir named like selfWithdrawl*.obj are read.
						if (!file.getName().startsWith("selfWithdrawl"))
							return false;
						if (!file.getName().endsWith(".obj"))
							return false;
						return true;
					}
				};
				File files[] = baseDir.listFiles(fileFilter);
				Filter<Transaction> filter = null;
				// When someone is logged in, only transactions whose customer is the current user
				// are kept. With nobody logged in the filter stays null, so the summary covers
				// every matching file.
				if (registerPanel != null) {
					final String user = registerPanel.getConfiguration()
							.getCurrentUser();
					filter = new Filter<Transaction>() {
						public boolean accept(Transaction t) {
							return user.equals(t.getCustomer());
						}
					};
				}
				for (int i = 0; i < files.length; i++)
					analyser.addTransactionsFromBinaryFile(files[i], filter);
				String summary = analyser
						.getSummary((registerPanel == null) ? null
								: registerPanel.getConfiguration()
										.getCurrentUser());
				JTextViewer viewer = new JTextViewer(Utils.lang
						.getString("selfWithdrawl"), JCashRegister.this,
						summary);
				viewer.setVisible(true);
			}
		});
		tbar.add(button);

		button = new JButton(Utils.lang.getString("print selected"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				try {
					String s = withdrawlArea.getSelectedText();
					if (s == null || s.length() < 1)
						return;
					PrintService ps = JPrinterSelect.showDialog(
							JCashRegister.this, false);
					if (ps == null) {
						return;
					}
					PrintUtilities.print(ps, s, true);
				} catch (PrintException ex) {
					Utils.logException(baseDir, ex);
					Menus.showExceptionDialog(JCashRegister.this, ex);
				}
			}
		});
		tbar.add(button);

		// Add existing transactions to list
		f = FileRegisterDB.getSelfWithdrawlObjectFile(baseDir, new Date());
		if (f.exists()) {
			Enumeration e = f.objectEnumerator(true);
			while (e.hasMoreElements())
				transactionPerformed((Transaction) e.nextElement());
		}

		// Ends construction in the logged-out state, with the login button showing.
		logout();
		pack();
		setExtendedState(MAXIMIZED_BOTH);
		try {
			// A missing or non-numeric "timeout" makes parseInt throw, which is swallowed, so
			// timeout stays 0.
			timeout = Integer.parseInt(prop.getProperty("timeout"));
		} catch (Exception ignore) {
		}
	}

	public String getRegisterLocation(UserList users) {
		return location;
	}

	public RegisterHandler getRegisterHandler() {
		return registerPanel;
	}

	/**
	 * Set the configuration for the register used on this Frame. Since this
	 * changes components in the visible GUI, the change is performed in the
	 * event dispatch thread.
	 */
	public synchronized void setConfiguration(final ConfigurationData configuration)
			throws IllegalStateException {
		// The Swing changes are wrapped in a Runnable so they run on the event dispatch thread
		// whether this method is called from that thread or from another.
		Runnable setter = new Runnable() {
			public void run() {
				if (!SwingUtilities.isEventDispatchThread())
					throw new IllegalStateException(
							"not in event dispatch thread");

				// A fresh register panel is built for each configuration, and this frame
				// subscribes to its transactions; it replaces whatever the register tab held.
				registerPanel = new JRegisterPanel(configuration, JCashRegister.this);
				registerPanel.addTransactionListener(JCashRegister.this);
				mainPanel.removeAll();
				mainPanel.add(registerPanel);
				pack();
				setExtendedState(MAXIMIZED_BOTH);

				if (timeout > 0) {
					// A cancelled Timer cannot accept new tasks, so a new daemon timer, which does
					// not keep the JVM alive, is created. For example, timeout 300000 logs out
					// after five minutes unless actionPerformed restarts the countdown.
					if (timer != null)
						timer.cancel();	// cancel all pending tasks
					timer = new Timer(true);
					lastLogoutTimer = new LogoutTimer(JCashRegister.this);
					timer.schedule(lastLogoutTimer, timeout);
				}
				configuration
						.getLogger()
						.log(JCashRegister.this, Level.CONFIG,
								"JCashRegister user logged in: "
										+ configuration.getCurrentUser());
			}
		};

		// On the dispatch thread the change completes before this method returns, which login
		// relies on to focus the new panel; from any other thread it is queued instead.
		if (SwingUtilities.isEventDispatchThread()) {
			setter.run();
		} else {
			SwingUtilities.invokeLater(setter);
		}
	}

	/**
	 * Restarts the inactivity countdown. A cancelled TimerTask cannot be rescheduled, so a new
	 * LogoutTimer replaces the previous one on the same timer. Does nothing while nobody is logged
	 * in or when timeout is 0.
	 */
	public void actionPerformed(ActionEvent ev) {
		if (timer != null && timeout > 0) {
			if (lastLogoutTimer != null)
				lastLogoutTimer.cancel();
			lastLogoutTimer = new LogoutTimer(this);
			timer.schedule(lastLogoutTimer, timeout);
		}
	}

	/**
	 * Called everytime a transaction is performed
	 */
	public void transactionPerformed(Transaction t) {
		// Routes by customer. No customer means an ordinary sale for the receipt history, a
		// customer equal to the employee means a self-withdrawal, and any other customer means a
		// customer withdrawal. Moving the caret to the end keeps the newest entry in view.
		if (t.getCustomer() == null) {
			receiptArea.append(t.textVersion());
			receiptArea.setCaretPosition(receiptArea.getText().length());
		} else if (t.getEmployee().equals(t.getCustomer())) {
			withdrawlArea.append(t.textVersion());
			withdrawlArea.setCaretPosition(withdrawlArea.getText().length());
		} else {
			customerArea.append(t.textVersion());
			customerArea.setCaretPosition(customerArea.getText().length());
		}
	}

	/**
	 * Logging out first closes the current user's database before the window goes away.
	 */
	public void dispose() {
		logout();
		super.dispose();
	}

	/**
	 * Runs on the event dispatch thread, like setConfiguration. It stops the inactivity timer,
	 * logs the logout and closes the current register panel's database, then shows a login button
	 * in the register tab. With nobody logged in it only replaces the button.
	 */
	public void logout() {
		Runnable unsetter = new Runnable() {
			public void run() {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				mainPanel.removeAll();
				if (registerPanel != null) {
					ConfigurationData config = registerPanel.getConfiguration();
					try {
						config.getLogger().log(JCashRegister.this, Level.CONFIG,
								"JCashRegister user logged out: "
										+ config.getCurrentUser());
						// A DBException from logging or closing is logged and shown, but the
						// logout still completes.
						config.getDatabase().close();
					} catch (DBException ex) {
						Utils.logException(baseDir, ex);
						Menus.showExceptionDialog(JCashRegister.this, ex);
						ex.printStackTrace();
					}
				}
				registerPanel = null;
				JButton button = new JButton(Utils.lang.getString("login"));
				button.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						login();
					}
				});
				mainPanel.add(button);
				mainPanel.revalidate();
				mainPanel.repaint();
				button.grabFocus();
			}
		};

		if (SwingUtilities.isEventDispatchThread()) {
			unsetter.run();
		} else {
			SwingUtilities.invokeLater(unsetter);
		}
	}

	private void login() {
		// Any previous user is logged out first, so their database is closed before another user
		// gets in.
		logout();

		try {
			String userNames[] = users.getUserNames();
			// Names are sorted for the selection dialog. Cancelling at the name prompt or the
			// password prompt returns without logging in.
			Arrays.sort(userNames);
			String userName = (String) JOptionPane.showInputDialog(this, Utils.lang.getString("employee"), Utils.lang
					.getString("login"), JOptionPane.PLAIN_MESSAGE, null, userNames,
					null);
			if (userName == null)
				return;
			User user = users.getUserByName(userName);
			String password = text(Menus.enterPassword(this));
			if (password == null)
				return;
			if (!user.checkPassword(password)) {
				JOptionPane.showMessageDialog(this, Utils.lang
						.getString("wrong password"), "cannot login",
						JOptionPane.WARNING_MESSAGE);
				return;
			}

			// Builds the register configuration for the chosen user from this frame's location and
			// directories. A DBException or IllegalArgumentException is logged and shown as
			// "cannot login".
			setConfiguration(new RegisterConfiguration(userName, location, baseDir,
					backupDir));
		} catch (DBException ex) {
			Utils.logException(baseDir, ex);
			JOptionPane.showMessageDialog(this, ex.getMessage(),
					"cannot login", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		} catch (IllegalArgumentException ex) {
			Utils.logException(baseDir, ex);
			JOptionPane.showMessageDialog(this, ex.getMessage(),
					"cannot login", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}
		// When called from the event dispatch thread, setConfiguration has already installed the
		// panel by this point, so focus can go straight to it.
		if (registerPanel != null)
			registerPanel.requestFocus();
	}

	void showStatus(String user) {
		// Summarizes only today's transaction file; user is passed on to getSummary unchanged.
		TransactionAnalyser analyser = new TransactionAnalyser(FileRegisterDB
				.getTransactionObjectFile(baseDir, new Date()), null);
		new JTextViewer(Utils.lang.getString("status summary"), this, analyser
				.getSummary(user)).setVisible(true);
	}

	/**
	 * The entered password, or null if the prompt was cancelled.
	 */
	static String text(char[] password) {
		// Converts the char array from a password dialog, keeping null as the cancel signal.
		return password == null ? null : new String(password);
	}

	JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu(Menus.language.getString("menu_file"));
		fileMenu.setMnemonic((Integer) Menus.language.getObject("menu_file key"));
		menuBar.add(fileMenu);

		JMenuItem item;
		item = new JMenuItem(Utils.lang.getString("login"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				login();
			}
		});
		fileMenu.add(item);

		item = new JMenuItem(Utils.lang.getString("logout"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logout();
			}
		});
		fileMenu.add(item);

		item = new JMenuItem(Utils.lang.getString("change password"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (registerPanel == null) {
					JOptionPane
							.showMessageDialog(JCashRegister.this, Utils.lang
									.getString("no user logged in"),
									"cannot change password",
									JOptionPane.WARNING_MESSAGE);
					return;
				}

				// Changing a password needs the current password first, then the new one entered
				// twice; any cancel or mismatch leaves the user unchanged.
				User user = users.getUserByName(registerPanel
						.getConfiguration().getCurrentUser());
				String password = text(Menus.enterPassword(JCashRegister.this));
				if (password == null)
					return;
				if (!user.checkPassword(password)) {
					JOptionPane.showMessageDialog(JCashRegister.this, Utils.lang
							.getString("wrong password"), "cannot login",
							JOptionPane.WARNING_MESSAGE);
					return;
				}

				String pwd = text(Menus.enterPassword(JCashRegister.this,
						Utils.lang.getString("change password"), Utils.lang
								.getString("enter new password"), null, null));
				if (pwd == null)
					return;
				String confirm = text(Menus.enterPassword(
						JCashRegister.this, Utils.lang
								.getString("change password"), Utils.lang
								.getString("confirm new password"), null, null));
				if (confirm == null)
					return;
				if (!pwd.equals(confirm)) {
					JOptionPane.showMessageDialog(JCashRegister.this, Utils.lang
							.getString("password mismatch"), "no change",
							JOptionPane.WARNING_MESSAGE);
					return;
				}

				// The new password is set in memory before saving; an IOException from save is
				// logged and reported.
				user.setPassword(pwd);
				try {
					users.save();
					JOptionPane.showMessageDialog(JCashRegister.this, Utils.lang
							.getString("password changed"), "success",
							JOptionPane.INFORMATION_MESSAGE);
				} catch (IOException ex) {
					Utils.logException(baseDir, ex);
					JOptionPane.showMessageDialog(JCashRegister.this, ex
							.getMessage(), "no change", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		fileMenu.add(item);

		fileMenu.addSeparator();

		item = new JMenuItem(Utils.lang.getString("backup transactions"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (registerPanel == null) {
					JOptionPane
							.showMessageDialog(JCashRegister.this, Utils.lang
									.getString("no user logged in"),
									"option not available",
									JOptionPane.WARNING_MESSAGE);
					return;
				}
				// Uses the backup directory held by the logged-in configuration, not the backupDir
				// field, and refuses when it is null.
				File backupDir = registerPanel.getConfiguration()
						.getBackupDir();
				if (backupDir == null) {
					JOptionPane.showMessageDialog(JCashRegister.this,
							"no backup location configured", "warning",
							JOptionPane.WARNING_MESSAGE);
					return;
				}

				try {
					// Backs up today's transactions for the logged-in configuration.
					Utils.backupTransactions(registerPanel.getConfiguration(),
							new Date());
					JOptionPane.showMessageDialog(JCashRegister.this, "done",
							"backup", JOptionPane.INFORMATION_MESSAGE);
				} catch (IOException ex) {
					Utils.logException(baseDir, ex);
					JOptionPane.showMessageDialog(JCashRegister.this, ex
							.getMessage(), "error backing up files",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		fileMenu.add(item);

		fileMenu.addSeparator();

		item = new JMenuItem(Utils.lang.getString("cash count"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (registerPanel == null) {
					JOptionPane
							.showMessageDialog(JCashRegister.this, Utils.lang
									.getString("no user logged in"),
									"option not available",
									JOptionPane.WARNING_MESSAGE);
					return;
				}
				new JCashCount(registerPanel.getConfiguration())
						.setVisible(true);
			}
		});
		fileMenu.add(item);

		fileMenu.addSeparator();

		item = new JMenuItem(Menus.language.getString("menu_file_exit"));
		item.setMnemonic((Integer) Menus.language.getObject("menu_file_exit key"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0); // this assumes this frame is the single root
			}
		});
		fileMenu.add(item);

		JMenu winMenu = new JMenu(Menus.language.getString("menu_window"));
		winMenu.setMnemonic((Integer) Menus.language.getObject("menu_window key"));
		menuBar.add(winMenu);
		winMenu.add(Menus.createLookAndFeelMenu(this));

		JMenu helpMenu = new JMenu(Menus.language.getString("menu_help"));
		helpMenu.setMnemonic((Integer) Menus.language.getObject("menu_help key"));
		helpMenu.add(Menus.createAboutBoxMenuItem(this));
		menuBar.add(helpMenu);

		// Add a label as a watch to show the time
		menuBar.add(new JLabel("       "));
		menuBar.add(new JWatchLabel());

		return menuBar;
	}

}
