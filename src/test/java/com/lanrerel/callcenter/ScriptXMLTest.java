/*
 * Round-trip tests for the XML of Script and QuestionPool. sample builds a script whose texts,
 * options and rule criteria contain markup characters, tabs, CR LF and non-ASCII characters, and
 * roundTrip exports it to a string and imports that string into a new Script. Other tests cover
 * text split by an entity, a long text, import replacing existing content, a pool file round trip
 * with its duplicate and in-use refusals, and segment equality and placeholder filling.
 */
package com.lanrerel.callcenter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

/**
 * Script and QuestionPool XML: what is written is read back the same, special characters included.
 */
class ScriptXMLTest {

	/**
	 * TEXT combines an ampersand, angle brackets, quotes, a percent sign, a line break, leading
	 * spaces, umlauts and the euro sign, and ${name} must come back as plain text rather than
	 * being filled in.
	 */
	static final String TEXT = "Hello ${name} & <friends>, \"quotes\" 50% + more\n  indented äöü €";

	static Script sample() {
		Script s = new Script();
		Question size = new Question("size", "How big is the company? <staff> & \"freelancers\"",
			true, false, new String[] {"1 - 10", "11 < 100", "100 & more"});
		Question topics = new Question("topics", "Which topics?", false, true,
			new String[] {"price", "service\tdesk"});
		Question budget = new Question("budget", "Budget in €?");
		s.addQuestion(size);
		s.addQuestion(topics);
		s.addQuestion(budget);
		ScriptSegment intro = new ScriptSegment(s, "intro", TEXT, new Question[] {size, topics});
		// XML parsers turn a literal CR LF into LF, so this text checks that the carriage return
		// survives export and import.
		ScriptSegment offer = new ScriptSegment(s, "offer", "Our offer:\r\nline two", new Question[] {budget});
		s.addSegment(intro);
		s.addSegment(offer);
		// One rule leads to a segment and the other to a follow-up question, and both criteria
		// hold XML special characters.
		s.rules.addRule(size, new AnswerFilter(size, "100 & more"), offer);
		s.rules.addRule(size, new AnswerFilter(size, "11 < 100"), budget);
		return s;
	}

	/**
	 * The two scripts share nothing except the exported text, so whatever comes back must have
	 * been written to the XML.
	 */
	static Script roundTrip(Script s) throws Exception {
		StringWriter w = new StringWriter();
		s.exportXML(w);
		Script r = new Script();
		r.importXML(new InputSource(new StringReader(w.toString())));
		return r;
	}

	@Test
	void scriptRoundTripKeepsTextsOptionsSegmentsAndRules() throws Exception {
		Script s = sample();
		Script r = roundTrip(s);

		Question[] q = r.getQuestions();
		assertEquals(3, q.length);
		// Questions are compared by position, so the pool's order must survive the round trip.
		for (int i = 0; i < q.length; i++) {
			Question o = s.getQuestions()[i];
			assertEquals(o.getProperty(), q[i].getProperty());
			assertEquals(o.getDisplay(), q[i].getDisplay());
			assertEquals(o.isExclusive(), q[i].isExclusive());
			assertEquals(o.isMultiple(), q[i].isMultiple());
			assertArrayEquals(o.getAnswerOptions(), q[i].getAnswerOptions());
		}

		ScriptSegment[] seg = r.getSegments();
		assertEquals(2, seg.length);
		assertEquals("intro", seg[0].identifier);
		assertEquals(TEXT, seg[0].text);
		assertEquals("Our offer:\r\nline two", seg[1].text);
		// segments refer to the questions of the pool read back
		assertSame(r.questionPool.get("size"), seg[0].getQuestions()[0]);
		assertSame(r.questionPool.get("budget"), seg[1].getQuestions()[0]);

		// Rules come back in the order they were added, each with its criteria and target resolved
		// to the new objects.
		Rule[] rules = (Rule[]) r.rules.rules.toArray(new Rule[0]);
		assertEquals(2, rules.length);
		assertEquals("100 & more", rules[0].filter.criteria);
		assertSame(seg[1], rules[0].nextSegment);
		assertEquals("11 < 100", rules[1].filter.criteria);
		assertSame(r.questionPool.get("budget"), rules[1].followUp);

		// a second round gives the same text
		StringWriter a = new StringWriter(), b = new StringWriter();
		s.exportXML(a);
		r.exportXML(b);
		assertEquals(a.toString(), b.toString());
	}

	@Test
	void textAroundAnEntityIsReadWhole() throws Exception {
		Script s = new Script();
		// A SAX parser may deliver text in several characters() calls split at an entity such as
		// &amp;, so this checks that the import joins the pieces, both in segment text and in
		// answer options.
		s.importXML(new InputSource(new StringReader("<com.lanrerel.callcenter.Script><questionPool>"
			+ "<question property=\"p\"><display>What?</display><answer>paper &amp; toner</answer></question>"
			+ "</questionPool><scriptSegment identifier=\"s\"><text>Dear Sir &amp; Madam</text></scriptSegment>"
			+ "</com.lanrerel.callcenter.Script>")));
		assertEquals("Dear Sir & Madam", s.getSegment("s").text);
		assertArrayEquals(new String[] {"paper & toner"}, s.questionPool.get("p").getAnswerOptions());
		// QuestionPool's own import is checked the same way.
		QuestionPool pool = new QuestionPool();
		pool.importXML(new InputSource(new StringReader(
			"<questionPool><question property=\"p\"><display>What?</display><answer>paper &amp; toner</answer></question></questionPool>")));
		assertArrayEquals(new String[] {"paper & toner"}, pool.get("p").getAnswerOptions());
	}

	@Test
	void aLongTextIsReadBack() throws Exception {
		// its encoded form reaches over several of the parser's buffers
		String text = "Grüße ".repeat(5000);
		Script s = new Script();
		s.addSegment(new ScriptSegment(s, "long", text, null));
		assertEquals(text, roundTrip(s).getSegment("long").text);
	}

	@Test
	void importReplacesTheOldContent() throws Exception {
		StringWriter w = new StringWriter();
		sample().exportXML(w);
		Script s = new Script();
		// The segment "old" must be gone after the import, and only the two imported segments
		// remain.
		s.addSegment(new ScriptSegment(s, "old"));
		s.importXML(new InputSource(new StringReader(w.toString())));
		assertEquals(null, s.getSegment("old"));
		assertEquals(2, s.getSegments().length);
	}

	@Test
	void questionPoolFileRoundTripAndItsRefusals(@TempDir Path dir) throws Exception {
		QuestionPool pool = sample().questionPool;
		File f = dir.resolve("pool.xml").toFile();
		pool.exportXML(f);
		QuestionPool r = new QuestionPool();
		r.importXML(f);
		assertEquals(3, r.size());
		assertEquals(pool.get("size").getDisplay(), r.get("size").getDisplay());
		assertArrayEquals(pool.get("topics").getAnswerOptions(), r.get("topics").getAnswerOptions());

		// a second question with the same property is refused
		assertFalse(r.add(new Question("size", "other")));
		// The indexed add refuses the duplicate property by throwing instead of returning false.
		assertThrows(IllegalArgumentException.class, () -> r.add(0, new Question("size", "other")));
		// a question in use by a segment or rule is not removed
		Script s = sample();
		// budget is asked in the offer segment and is the follow-up of a rule, so removing it is
		// refused.
		assertThrows(IllegalArgumentException.class, () -> s.questionPool.remove(s.questionPool.get("budget")));
	}

	@Test
	void segmentsAreEqualByIdentifierAndFillInTheProspect() {
		Script s = new Script();
		// Segments compare by identifier, so a second segment named intro is refused even though
		// it is a different object.
		assertEquals(true, s.addSegment(new ScriptSegment(s, "intro")));
		assertFalse(s.addSegment(new ScriptSegment(s, "intro")));

		Map<Object,Object> map = new HashMap<Object,Object>();
		map.put("city", "Berlin");
		Prospect p = new DefaultProspect("P1", "Anna", "123", map);
		// getText fills ${name}, ${id} and ${phone} from the prospect's fields and any other name
		// from its properties, here city; an unknown name such as ${unknown} stays as written.
		ScriptSegment seg = new ScriptSegment(s, "x", "Good day ${name} (${id}, ${phone}) in ${city}, ${unknown}", null);
		assertEquals("Good day Anna (P1, 123) in Berlin, ${unknown}", seg.getText(p));
	}
}
