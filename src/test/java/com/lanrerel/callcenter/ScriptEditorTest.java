/*
 * Opens JScriptEditor on the example script and checks that its segment, question and rule lists
 * mirror the script, that exporting reproduces the file exactly, and that the rule dialog stores
 * the segment it shows. addSegmentRule clicks the rule editor's add button, waits for the modal
 * dialog, fills it in and confirms, then waits until the dialog is gone.
 */
package com.lanrerel.callcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanrerel.util.gui.Gui;

import java.awt.Container;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The script editor on the example script.
 */
class ScriptEditorTest {

	@Test
	void editorShowsTheLoadedScriptAndSavesItUnchanged() throws Exception {
		final File f = new File("examples/callcenter/script.xml");
		final JScriptEditor[] ed = new JScriptEditor[1];
		// The editor is built and its question list is walked on the event thread, where Swing
		// components are created and changed here.
		SwingUtilities.invokeAndWait(() -> {
			ed[0] = new JScriptEditor(f);
			// showing each question in the question editor leaves it as it is
			for (int i = 0; i < ed[0].qEditor.listModel.size(); i++)
				ed[0].qEditor.jlist.setSelectedIndex(i);
		});
		try {
			// Each list model holds exactly one entry per segment, per pool question and per rule.
			assertEquals(ed[0].script.segments.size(), ed[0].listModel.size());
			assertEquals(ed[0].script.questionPool.size(), ed[0].qEditor.listModel.size());
			assertEquals(ed[0].script.rules.rules.size(), ed[0].rEditor.model.size());
			StringWriter w = new StringWriter();
			ed[0].script.exportXML(w);
			// The export is compared with the file's bytes decoded as UTF-8, so any change in
			// formatting, order or escaping fails the test.
			assertEquals(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8),
				w.toString());
		} finally {
			SwingUtilities.invokeAndWait(() -> ed[0].dispose());
		}
	}

	@Test
	void ruleDialogTakesTheSegmentItShows() throws Exception {
		final JScriptEditor[] ed = new JScriptEditor[1];
		SwingUtilities.invokeAndWait(() -> ed[0] = new JScriptEditor(new File("examples/callcenter/script.xml")));
		try {
			// n is the rule count before the dialogs, so the two new rules must sit at index n and
			// n + 1.
			int n = ed[0].script.rules.rules.size();
			// the first segment as shown; then the third, with its radio button clicked once more
			addSegmentRule(ed[0], -1);
			addSegmentRule(ed[0], 2);
			assertEquals(n + 2, ed[0].script.rules.rules.size());
			assertEquals(ed[0].script.segments.get(0), ed[0].script.rules.rules.get(n).nextSegment);
			assertEquals(ed[0].script.segments.get(2), ed[0].script.rules.rules.get(n + 1).nextSegment);
		} finally {
			SwingUtilities.invokeAndWait(() -> ed[0].dispose());
		}
	}

	static void addSegmentRule(JScriptEditor ed, final int segment) throws Exception {
		// The add button is taken to be the first component of the rule editor's toolbar.
		final JButton add = (JButton) Gui.find(ed.rEditor, JToolBar.class).getComponent(0);
		// invokeLater is used because the click opens a modal dialog that blocks until it closes;
		// invokeAndWait would leave the test thread waiting for good.
		SwingUtilities.invokeLater(() -> add.doClick());
		final JDialog d = Gui.waitForDialog();
		SwingUtilities.invokeAndWait(() -> {
			// The first combo box in the dialog is set to its first entry.
			Gui.find(d.getContentPane(), JComboBox.class).setSelectedIndex(0);
			JRadioButton segmt = Gui.find(d.getContentPane(), JRadioButton.class);
			// The first radio button selects a segment as the target, and its sibling at index 1
			// is the segment combo box.
			segmt.doClick();
			// For -1 the segment shown by default is kept; otherwise the combo box is changed and
			// the radio button is clicked again, so the dialog reads the new choice. The OK button
			// is then taken to be the first child of the content pane's second component.
			if (segment >= 0) {
				((JComboBox) segmt.getParent().getComponent(1)).setSelectedIndex(segment);
				segmt.doClick();
			}
			((JButton) ((Container) d.getContentPane().getComponent(1)).getComponent(0)).doClick();
		});
		// The dialog being hidden means the modal click has returned and the rule has been added.
		Gui.waitFor(() -> !d.isShowing());
	}
}
