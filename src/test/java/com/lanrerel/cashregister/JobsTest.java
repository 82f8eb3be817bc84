/*
 * Drives the register's windows and entry points on the event thread. Windows are built with
 * SwingUtilities.invokeAndWait, controlled through buttons found by tool tip, and answered through
 * Fixtures.answer, which is queued before the action that raises the dialogs. Jobs that need a
 * licence are expected to stop with SecurityException. The cash count, copy button, register panel
 * and user-list editor run through. Tests that set the odbc.cashregister property or Test.baseDir
 * restore them in finally.
 */
package com.lanrerel.cashregister;

import static com.lanrerel.util.gui.Gui.find;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrerel.io.MyFile;
import com.lanrerel.util.gui.Gui;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test per job: the cash count and the user-list editor run in full, the others end at the
 * licence refusal.
 */
class JobsTest {
	@TempDir
	File dir;

	@Test
	void registerIsRefusedWithoutLicence() throws Exception {
		// Fixtures.registerIni copies the example configuration into the temporary folder; the
		// refusal's message names the licence.
		SecurityException ex = assertThrows(SecurityException.class,
				() -> new JCashRegister(Fixtures.registerIni(dir)));
		assertTrue(ex.getMessage().contains("license"));
	}

	@Test
	void registerPanelLaysOutANewConfiguration() throws Exception {
		final JRegisterPanel[] p = new JRegisterPanel[1];
		final javax.swing.JFrame f = new javax.swing.JFrame();
		// Components are created and shown on the event thread, while the test thread waits with
		// Gui.waitFor.
		SwingUtilities.invokeAndWait(() -> {
			p[0] = new JRegisterPanel(Fixtures.config(dir), null);
			f.add(p[0]);
			f.pack();
			f.setVisible(true);
		});
		Gui.waitFor(() -> p[0].isShowing());
		// After setConfiguration, a width above 0 on the first component of configInfo shows the
		// new content was laid out.
		SwingUtilities.invokeAndWait(() -> p[0].setConfiguration(Fixtures.config(dir)));
		Gui.waitFor(() -> p[0].configInfo.getComponent(0).getWidth() > 0); // the new location label
		SwingUtilities.invokeAndWait(() -> f.dispose());
	}

	@Test
	void cashCountIsSavedAndReopened() throws Exception {
		final JCashCount[] w = new JCashCount[1];
		SwingUtilities.invokeAndWait(() -> w[0] = new JCashCount("Anna", "Kiosk", "evening"));
		CashTableModel model = w[0].table.getCashTableModel();
		model.setValueAt(2, 3, 1); // 2 x 50
		model.setValueAt(3, 4, 1); // 3 x 20
		model.setValueAt(5, 9, 1); // 5 x 0.50
		final MyFile obj = new MyFile(dir, "count.obj");
		final MyFile txt = new MyFile(dir, "count.txt");
		// The answers are queued first because a modal dialog shown inside invokeAndWait holds
		// that call until the timer answers it. There is one OK for each dialog raised while
		// saving.
		Fixtures.answer(JOptionPane.OK_OPTION, JOptionPane.OK_OPTION);
		SwingUtilities.invokeAndWait(() -> {
			try {
				// true writes the object form read back with loadObject; false writes the text
				// form checked for "3 x ".
				w[0].saveToFile(obj, true);
				w[0].saveToFile(txt, false);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			w[0].dispose();
		});
		CashData data = (CashData) obj.loadObject();
		// 100 + 60 + 2.50; the location and comment come from the JCashCount constructor.
		assertEquals(162.50, data.calculateTotalSum());
		assertEquals("Kiosk", data.getLocation());
		assertEquals("evening", data.getComment());
		// A model built from the loaded data shows 3 in the 20 row.
		assertEquals(3, new CashTableModel(data).getValueAt(4, 1));
		assertTrue(txt.getContentAsString().contains("3 x "));
	}

	@Test
	void cashCountCopiesTheEditedFields() throws Exception {
		final JCashCount[] w = new JCashCount[1];
		final Object[] copied = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			w[0] = new JCashCount("Anna", "Kiosk", null);
			w[0].locationField.setText("Hall");
			// The edited location field, not the constructor's location, ends up in the copied
			// text.
			button(w[0], "copy all").doClick();
			try {
				copied[0] = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard()
						.getData(java.awt.datatransfer.DataFlavor.stringFlavor);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			w[0].dispose();
		});
		assertTrue(copied[0].toString().contains(": Hall"), copied[0].toString());
	}

	@Test
	void utilitiesAreRefusedWithoutLicence() throws Exception {
		assertThrows(SecurityException.class,
				() -> JUtils.main(new String[] { Fixtures.registerIni(dir).getPath() }));
	}

	@Test
	void utilitiesWithoutUserAreRefusedWithoutLicence() throws Exception {
		File ini = Fixtures.registerIni(dir);
		// Rewrites register.ini so that it names only configDir, with no user or location; JUtils
		// still refuses.
		java.nio.file.Files.writeString(ini.toPath(), "configDir=" + dir.getPath().replace("\\", "/") + "\n");
		assertThrows(SecurityException.class, () -> JUtils.main(new String[] { ini.getPath() }));
	}

	@Test
	void analyserCopyIsRefusedWithoutLicence() throws Exception {
		final JTransactionAnalyser[] w = new JTransactionAnalyser[1];
		SwingUtilities.invokeAndWait(
				() -> w[0] = new JTransactionAnalyser(Fixtures.config(dir), new TransactionAnalyser()));
		// Buttons are found by tool tip, here the translated text.
		final AbstractButton copy = button(w[0], Utils.lang.getString("make a copy"));
		final Throwable[] thrown = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				// The SecurityException escapes doClick on the event thread, so it is caught there
				// and checked afterwards.
				copy.doClick();
			} catch (SecurityException ex) {
				thrown[0] = ex;
			}
			w[0].dispose();
		});
		assertTrue(thrown[0] instanceof SecurityException);
	}

	@Test
	void userListEditorAddsUsersAndResetsPassword() throws Exception {
		File ini = Fixtures.registerIni(dir);
		UserList users = new UserList(new File(dir, "users.ini"));
		// Gives the existing cashier a known password so the reset below can be seen to clear it.
		users.getUserByName("cashier").setPassword("secret");
		users.save();
		final JConfig[] w = new JConfig[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				w[0] = new JConfig(ini);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		final JUserList list = find(w[0], JUserList.class);
		// Answers in order: three names for the three add-user inputs, then option values for the
		// dialogs that follow, in the order the clicks raise them.
		Fixtures.answer("Berta", "Carl", "admin", JOptionPane.OK_OPTION, JOptionPane.YES_OPTION,
				JOptionPane.OK_OPTION);
		SwingUtilities.invokeAndWait(() -> {
			button(list, "add user").doClick();
			button(list, "add user").doClick();
			button(list, "add user").doClick(); // exists already
			list.list.setSelectedValue(list.userList.getUserByName("cashier"), false);
			button(list, "reset password").doClick();
			// Saving writes users.ini, which is read again from disk below.
			button(list, Utils.lang.getString("save")).doClick();
			w[0].dispose();
		});
		users = new UserList(new File(dir, "users.ini"));
		// admin appears once although it was added a third time; new users and the reset user both
		// accept an empty password.
		assertArrayEquals(new String[] { "Berta", "Carl", "admin", "cashier" }, sorted(users.getUserNames()));
		assertTrue(users.getUserByName("cashier").checkPassword(""));
		assertTrue(users.getUserByName("Berta").checkPassword(""));
	}

	@Test
	void userConfigurationIsRefusedWithoutLicence() throws Exception {
		Fixtures.registerIni(dir);
		assertThrows(SecurityException.class, () -> new JUserConfig(dir, "Testuser"));
	}

	@Test
	void importIsRefusedWithoutLicenceAfterTheDateCheck() throws Exception {
		Fixtures.registerIni(dir);
		// a date of less than eight digits is the mistake the import checks
		assertThrows(StringIndexOutOfBoundsException.class,
				() -> Utils.main(new String[] { "import", dir.getPath(), "2024" }));
		// With an in-memory H2 URL set, the eight-digit date gets past the check and the licence
		// refusal follows.
		System.setProperty("odbc.cashregister", "jdbc:h2:mem:jobs");
		try {
			assertThrows(SecurityException.class,
					() -> Utils.main(new String[] { "import", dir.getPath(), "20240301" }));
		} finally {
			System.clearProperty("odbc.cashregister");
		}
	}

	@Test
	void manualTestIsRefusedWithoutLicence() throws Exception {
		Fixtures.registerIni(dir);
		// Test.baseDir is static, so it is swapped for the temporary folder and put back in
		// finally.
		File old = com.lanrerel.cashregister.Test.baseDir;
		com.lanrerel.cashregister.Test.baseDir = dir;
		System.setProperty("odbc.cashregister", "jdbc:h2:mem:jobs");
		try {
			assertThrows(SecurityException.class, () -> com.lanrerel.cashregister.Test.test());
		} finally {
			com.lanrerel.cashregister.Test.baseDir = old;
			System.clearProperty("odbc.cashregister");
		}
	}

	@Test
	void exampleKeyBindingsAreAllRegisterActions() throws Exception {
		RegisterInputMap map = new RegisterInputMap(new File("examples/cashregister/inputmap.ini"));
		// Both sides go through sorted, which sorts in place; actionKeys is cloned so the static
		// array keeps its order.
		String[] keys = sorted(map.getActionKeys());
		// a value that is no action key would be bound as a product and show up here under its own name
		assertArrayEquals(sorted(RegisterAction.actionKeys.clone()), keys);
	}

	@Test
	void productTableSortsProductsWithoutNameOrDescriptionAsEqual() {
		// Name and description are null for both products, so both comparators treat them as
		// equal.
		Product x = new Product("X1", 1.00, 0, 0.50, null, null, Fixtures.food, true);
		Product y = new Product("Y1", 1.00, 0, 0.50, null, null, Fixtures.food, true);
		ProductTableModel model = new ProductTableModel(new Product[] { x, y });
		model.sortColumn(ProductComparator.NAME_COMPARATOR);
		assertEquals("X1", model.getValueAt(0, 0)); // a stable sort keeps equal rows in place
		model.sortColumn(ProductComparator.DESCRIPTION_COMPARATOR);
		assertEquals("X1", model.getValueAt(0, 0));
	}

	/**
	 * Sorts the given array in place and returns the same array.
	 */
	static String[] sorted(String[] a) {
		Arrays.sort(a);
		return a;
	}

	/**
	 * Searches c's children depth first for the first button whose tool tip equals toolTip, and
	 * returns null when none matches.
	 */
	static AbstractButton button(Container c, String toolTip) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && toolTip.equals(((AbstractButton) child).getToolTipText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, toolTip);
				if (b != null)
					return b;
			}
		}
		return null;
	}

}
