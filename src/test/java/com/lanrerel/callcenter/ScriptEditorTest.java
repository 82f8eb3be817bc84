package com.lanrerel.callcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
		SwingUtilities.invokeAndWait(() -> {
			ed[0] = new JScriptEditor(f);
			// showing each question in the question editor leaves it as it is
			for (int i = 0; i < ed[0].qEditor.listModel.size(); i++)
				ed[0].qEditor.jlist.setSelectedIndex(i);
		});
		try {
			assertEquals(ed[0].script.segments.size(), ed[0].listModel.size());
			assertEquals(ed[0].script.questionPool.size(), ed[0].qEditor.listModel.size());
			assertEquals(ed[0].script.rules.rules.size(), ed[0].rEditor.model.size());
			StringWriter w = new StringWriter();
			ed[0].script.exportXML(w);
			assertEquals(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8),
				w.toString());
		} finally {
			SwingUtilities.invokeAndWait(() -> ed[0].dispose());
		}
	}
}
