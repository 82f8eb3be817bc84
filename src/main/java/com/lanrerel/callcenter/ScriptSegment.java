package com.lanrerel.callcenter;

import com.lanrerel.util.Strings;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * One phase of a {@link Script}: a text read to the prospect and the questions asked in this
 * phase, in order. Segments are identified by their identifier.
 * <p>The text may hold placeholders that {@link #getText(Prospect)} fills with the prospect's
 * data: <code>${id}</code>, <code>${name}</code>, <code>${phone}</code> and
 * <code>${<em>property</em>}</code> for each of the prospect's properties.
 *
 * @see Script
 * @see Question
 */
public class ScriptSegment implements Serializable {
	static final long serialVersionUID = 3380526917442316415L;

	Script script;
	String identifier;
	String text;
	Vector<Question> questions;

	public ScriptSegment(Script script, String identifier) {
		this(script, identifier, null, null);
	}

	public ScriptSegment(Script script, String identifier, String text,
		Question[] questions)
	{
		this.script = script;
		this.identifier = identifier;
		this.text = (text == null ? "" : text);
		this.questions = new Vector<Question>();
		if (questions != null)
			for (int i = 0; i < questions.length; i++)
				this.questions.add(questions[i]);
	}

	/**
	 * Returns the text with the prospect's data in place of the placeholders.
	 */
	public String getText(Prospect p) {
		String s = text;
		if (p == null) return s;
		s = s.replace("${id}", String.valueOf(p.getID()));
		s = s.replace("${name}", String.valueOf(p.getName()));
		s = s.replace("${phone}", String.valueOf(p.getPhone()));
		Map<Object,Object> map = p.getProperties();
		for (Iterator i = map.keySet().iterator(); i.hasNext(); ) {
			Object k = i.next();
			s = s.replace("${" + k + "}", String.valueOf(map.get(k)));
		}
		return s;
	}

	public Question[] getQuestions() {
		return questions.toArray(new Question[questions.size()]);
	}

	/**
	 * Writes the segment in the form that Script's reader reads back: the identifier and question
	 * properties raw, the text encoded.
	 */
	public void exportXML(Writer out) throws IOException {
		String lb = System.getProperty("line.separator", "\n");
		out.write("<scriptSegment identifier=\"" + identifier + "\">" + lb);
		out.write(" <text>" + Strings.encodeUTF(text) + "</text>" + lb);
		for (Iterator<Question> i = questions.iterator(); i.hasNext(); )
			out.write(" <question>" + i.next().property + "</question>" + lb);
		out.write("</scriptSegment>" + lb);
	}

	public String toString() {
		return identifier;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ScriptSegment)) return false;
		return identifier.equals(((ScriptSegment)obj).identifier);
	}

	public int hashCode() {
		return identifier.hashCode();
	}
}
