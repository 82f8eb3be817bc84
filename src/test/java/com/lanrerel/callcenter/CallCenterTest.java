/*
 * Drives the JCallCenter window on the example script: building it creates the prospect and
 * profile data files and loads the script, and the File menu's text import fills both the prospect
 * list and the stored prospect file. A second test checks that opening a call editor fails the
 * licence check and leaves no listener on the script's rules. All Swing work runs on the event
 * thread through invokeAndWait, and the window is disposed in finally.
 */
package com.lanrerel.callcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrerel.io.MyFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The call-center window on the example script and prospects.
 */
class CallCenterTest {

	@TempDir Path dir;

	@Test
	void startCreatesTheDataFilesLoadsTheScriptAndImportsTextProspects() throws Exception {
		// The example exchange settings are copied with the profile and answer text paths moved
		// into the temp folder, so anything written lands there, while prospects are still read
		// from the file the example names.
		Properties p = new Properties();
		p.load(new FileInputStream("examples/callcenter/exchange.properties"));
		p.setProperty("profileTextFile", dir.resolve("profiles.txt").toString());
		p.setProperty("answerTextFile", dir.resolve("answers.txt").toString());
		final File config = dir.resolve("exchange.properties").toFile();
		try (FileOutputStream out = new FileOutputStream(config)) {
			p.store(out, null);
		}
		final File prospects = dir.resolve("prospects.dat").toFile();
		final File profiles = dir.resolve("profiles.dat").toFile();
		// A one-element array lets the lambda on the event thread pass the new window back to the
		// test thread.
		final JCallCenter[] cc = new JCallCenter[1];
		SwingUtilities.invokeAndWait(() -> cc[0] = new JCallCenter(prospects, profiles,
			new File("examples/callcenter/script.xml"), config));
		try {
			assertTrue(prospects.exists() && profiles.exists());
			assertEquals("script.xml", cc[0].scriptFileField.getText());
			assertTrue(cc[0].script.getSegments().length > 1);
			assertEquals(0, cc[0].prospectModel.size());

			// Menu 0 is taken as the File menu, and the import item is found by its localised text
			// rather than its position; null entries, such as separators, are skipped.
			JMenu file = cc[0].getJMenuBar().getMenu(0);
			for (int i = 0; i < file.getItemCount(); i++) {
				final JMenuItem item = file.getItem(i);
				if (item != null && item.getText().equals(JCallCenter.lang.getString("import text")))
					SwingUtilities.invokeAndWait(() -> item.doClick());
			}
			// The import reads four prospects; the name of the fourth checks that umlauts survive
			// both the import and the saved file.
			assertEquals(4, cc[0].prospectModel.size());
			Vector stored = (Vector) new MyFile(prospects).loadObject();
			assertEquals(4, stored.size());
			assertEquals("Müller Bäckerei", ((Prospect) stored.get(3)).getName());
			// Importing prospects creates no call profiles, so the profile file still holds an
			// empty Vector.
			assertEquals(0, ((Vector) new MyFile(profiles).loadObject()).size());
		} finally {
			SwingUtilities.invokeAndWait(() -> cc[0].dispose());
		}
	}

	@Test
	void aNewCallIsRefusedByTheLicenceCheckAndLeavesNoRuleListener() throws Exception {
		Prospect p = new DefaultProspect();
		// The CallProfile constructor runs the licence check, and the check refuses.
		assertThrows(SecurityException.class, () -> new CallProfile(p));
		Script s = new Script();
		s.importXML(new File("examples/callcenter/script.xml"));
		final Exception[] e = new Exception[1];
		// The editor is built on the event thread, so its exception is caught there and stored for
		// the assertions on the test thread.
		SwingUtilities.invokeAndWait(() -> {
			try {
				new JCallEditor(s, p);
			} catch (SecurityException ex) {
				e[0] = ex;
			}
		});
		assertTrue(e[0] != null);
		// An empty listener list shows that the refused editor either registered nothing on the
		// rules or removed its listener before failing.
		assertTrue(s.rules.getListeners().isEmpty());
	}
}
