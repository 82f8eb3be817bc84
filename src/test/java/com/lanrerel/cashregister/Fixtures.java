package com.lanrerel.cashregister;

import static com.lanrerel.util.gui.Gui.find;

import com.lanrerel.util.gui.Gui;
import com.lanrerel.util.logging.ConsoleLog;
import com.lanrerel.util.logging.Logger;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;

import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Products, dates, a register configuration folder and a dialog answerer shared by the tests.
 */
class Fixtures {
	static final Category drinks = new Category("drinks", "8400", 0.19f, 3, null);
	static final Category food = new Category("food", "8300", 0.07f, 2, null);
	/** price 2.15 of which 0.15 deposit, net buying price 1.00 */
	static final Product cola = new Product("C1", 2.15, 0.15, 1.00, "Cola", null, drinks, true);
	/** price 3.21, no deposit, net buying price 2.00 */
	static final Product cake = new Product("K1", 3.21, 0, 2.00, "Cake", null, food, true);

	static Date day(int d, int hour) {
		return new GregorianCalendar(2024, 2, d, hour, 0).getTime();
	}

	/** register.ini, users and key bindings of the shipped example, with configDir set to dir */
	static File registerIni(File dir) throws IOException {
		File ex = new File("examples/cashregister");
		for (String name : new String[] { "users.ini", "inputmap.ini", "customers.ini", "odbc.ini" })
			java.nio.file.Files.copy(new File(ex, name).toPath(), new File(dir, name).toPath());
		File ini = new File(dir, "register.ini");
		FileWriter w = new FileWriter(ini);
		w.write("configDir=" + dir.getPath().replace("\\", "/") + "\nuserFile=users.ini\nlocation=Kiosk\nuser=admin\n");
		w.close();
		return ini;
	}

	/** a configuration as the logged-in register hands it on, without its database */
	static ConfigurationData config(final File dir) {
		return new ConfigurationData() {
			Logger logger = new Logger(new ConsoleLog());
			public String getCurrentUser() { return "Anna"; }
			public String getLocation() { return "Kiosk"; }
			public File getBaseDir() { return dir; }
			public File getBackupDir() { return new File(dir, "backup"); }
			public Logger getLogger() { return logger; }
			public RegisterDB getDatabase() { return null; }
			public InputMap getInputMap() { return new InputMap(); }
			public String[] getEnabledActionKeys() { return new String[0]; }
			public String[] getCustomers() { return new String[0]; }
		};
	}

	/**
	 * Answers the next option-pane dialogs in turn: a String is typed into an input dialog, an
	 * Integer is the option chosen.
	 */
	static Timer answer(Object... answers) {
		final LinkedList<Object> queue = new LinkedList<Object>(Arrays.asList(answers));
		final Timer timer = new Timer(50, null);
		timer.addActionListener(e -> {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w instanceof JDialog && Gui.ready(w) ? find(((JDialog) w).getContentPane(), JOptionPane.class) : null;
				if (pane == null || queue.isEmpty())
					continue;
				Object a = queue.removeFirst();
				// in an event after the ones the dialog posted when shown (see Gui.ready); it comes
				// before the timer's next one
				SwingUtilities.invokeLater(() -> {
					if (a instanceof String) {
						pane.setInputValue(a);
						pane.setValue(JOptionPane.OK_OPTION);
					} else
						pane.setValue(a);
				});
			}
			if (queue.isEmpty())
				timer.stop();
		});
		timer.start();
		return timer;
	}
}
