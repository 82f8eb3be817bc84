/*
 * Holds a call script, made of a question pool, an ordered set of script segments and the rules
 * that route answers, and moves the whole script to and from one XML document. Export writes the
 * pool, then each segment, then the rules, inside one root element. Import clears everything and
 * rebuilds the three parts with a SAX handler in that same order, because segments and rules look
 * questions up in the pool and rules look segments up by identifier. A question still referenced
 * by a segment cannot be removed.
 */
package com.lanrerel.callcenter;

import com.lanrerel.io.XMLSerializable;
import com.lanrerel.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Script
	implements XMLSerializable, Serializable
{
	static final long serialVersionUID = 948639780347447216L;
	
	final QuestionPool questionPool;
	final Vector<ScriptSegment> segments;
	final Rules rules;
	
	public Script() { this(null, null, null); }
	public Script(File xmlFile)
		throws SAXException, IOException
	{
		this();
		importXML(xmlFile);
	}
	
	public Script(QuestionPool qp, Rules rules, ScriptSegment[] segs)
	{
		// A null argument is replaced by a new empty part; the new pool is constructed with this
		// script.
		questionPool = qp == null ? new QuestionPool(this) : qp;
		this.rules = rules == null ? new Rules() : rules;
		segments = new Vector<ScriptSegment>();
		// Segments go through addSegment, so duplicates in the array are dropped.
		if (segs != null)
			for (int i = 0; i < segs.length; i++)
				addSegment(segs[i]);
	}

	/**
	 * Clears the parts in place; because the fields are final, a pool or rules object passed to
	 * the constructor is emptied as well.
	 */
	public void reset()
	{
		questionPool.clear();
		segments.clear();
		rules.clear();
	}

	public boolean addQuestion(Question q) { return questionPool.add(q); }
	public void addQuestion(int index, Question q)
		throws IllegalArgumentException
	{
		questionPool.add(index, q);
	}
	
	public boolean containsQuestion(Question q)
	{
		return questionPool.contains(q);
	}

	/**
	 * Collects each segment that contains q once, in segment order; the inner scan stops at the
	 * first match.
	 */
	public ScriptSegment[] getSegmentsForQuestion(Question q)
	{
		Vector<ScriptSegment> v = new Vector<ScriptSegment>(segments.size());
		Iterator i = segments.iterator();
		while (i.hasNext()) {
			ScriptSegment s = (ScriptSegment)i.next();
			Iterator it = s.questions.iterator();
			while (it.hasNext()) {
				if (q.equals(it.next())) {
					v.add(s);
					break;
				}
			}
		}
		
		return v.toArray(new ScriptSegment[v.size()]);
	}

	public boolean isQuestionInSegment(Question q)
	{
		Iterator i = segments.iterator();
		while (i.hasNext()) {
			Iterator it = ((ScriptSegment)i.next()).questions.iterator();
			while (it.hasNext()) {
				if (q.equals(it.next()))
					return true;
			}
		}
		
		return false;
	}

	/**
	 * Linear search on the exact identifier; returns null when nothing matches, and import passes
	 * that result directly to addRule.
	 */
	public ScriptSegment getSegment(String identifier)
	{
		Iterator i = segments.iterator();
		while (i.hasNext()) {
			ScriptSegment seg = (ScriptSegment)i.next();
			if (seg.identifier.equals(identifier))
				return seg;
		}
		
		return null;
	}

	/**
	  * returns false if question is referenced (in use) by segments
	  * or not part of the Script's question pool
	  */
	public boolean removeQuestion(Question q)
	{
		if (!questionPool.contains(q)) return false;
		if (isQuestionInSegment(q)) return false;
		return questionPool.remove(q);
	}

	public Question[] getQuestions()
	{
		return questionPool.toArray();
	}

	public Rules getRules() { return rules; }
	public ScriptSegment[] getSegments()
	{
		return segments.toArray(new ScriptSegment[segments.size()]);
	}
	
	public boolean containsSegment(ScriptSegment s)
	{
		return segments.contains(s);
	}

	public boolean addSegment(ScriptSegment s)
	{
		if (segments.contains(s)) return false;
		return segments.add(s);
	}
	
	public boolean removeSegment(ScriptSegment s)
	{
		return segments.remove(s);
	}
	
	public void exportQuestionPoolToXML(Writer out)
		throws IOException
	{
		questionPool.exportXML(out);
	}
	
	public void importXML(File file)
		throws SAXException, IOException
	{
		// The stream is closed by try-with-resources even if parsing fails.
		try (FileInputStream in = new FileInputStream(file)) {
			importXML(new InputSource(in));
		}
	}
	
	public void exportXML(File file)
		throws IOException
	{
		// Overwrites any existing file and encodes the output as UTF-8.
		FileOutputStream stream = new FileOutputStream(file, false);
		OutputStreamWriter out = new OutputStreamWriter(stream, "UTF8");
		exportXML(out);
		out.flush(); out.close();
	}
	
	public void exportXML(Writer out)
		throws IOException
	{
		String lb = System.getProperty("line.separator", "\n");
		out.write("<com.lanrerel.callcenter.Script>" + lb);
		questionPool.exportXML(out);
		Iterator i = segments.iterator();
		while (i.hasNext()) {
			ScriptSegment seg = (ScriptSegment)i.next();
			seg.exportXML(out);
		}
		
		rules.exportXML(out);
		out.write("</com.lanrerel.callcenter.Script>" + lb);
	}

	public void importXML(InputSource source)
		throws SAXException, IOException
	{
		// Because clearing comes first, a failed parse leaves the script holding only the elements
		// read before the error.
		reset();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// imported scripts must not pull in external entities
			factory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
			factory.newSAXParser()
				.parse(source, new Handler());
		}
		catch (ParserConfigurationException e) {
			// A parser that cannot be configured is treated as a fatal Error rather than a
			// SAXException.
			throw new Error(e);	
		}
	}
	
	/**
	 * SAX handler driven by flags that record which element is open. Text can arrive in several
	 * chunks, so characters appends each chunk to the current buffer, which is trimmed and decoded
	 * once its element ends. The element name "question" means three things: a definition inside
	 * questionPool, a reference inside scriptSegment and a follow-up inside rules.
	 */
	class Handler extends DefaultHandler {
		/**
		 * The pool question being built: property and flags come from attributes, display and
		 * answer text from character data.
		 */
		String	property, display, answer;
		Vector<String> answers;
		boolean	exclusive, multiple, inAnswer, inDisplay, inQuestionPool, inScript, inSegment,
			inSegmentText, inRules, inFilter, inRuleSegment, inFollowUp;
		/**
		 * Segment and rule state; the rule targets are reset to null at each rule start so the end
		 * handler can tell which one was present.
		 */
		String 	followUpProperty, ruleSegmentId, segmentText, segmentId;
		Vector<Question> segmentQuestions;
		String segmentQuestionProperty;
		boolean inSegmentQuestion;

		String ruleQuestionProperty, filterCriteria;		
		
		public void startElement(String uri, String localName, String qName,
			Attributes attributes)
		{
			// The root flag gates all other handling, so elements outside the root element are
			// ignored.
			if (qName.equals("com.lanrerel.callcenter.Script")) {
				inScript = true;
			}
			
			if (inScript) {
				if (qName.equals("questionPool")) inQuestionPool = true;
				if (inQuestionPool) {
					if (qName.equals("question")) {
						// Each pool question starts a fresh answer list, which its answer children
						// fill before the question ends.
						answers = new Vector<String>();
						property = attributes.getValue("property");
						exclusive =
							"true".equals(attributes.getValue("exclusive"));
						multiple =
							"true".equals(attributes.getValue("multiple"));
					}
					else if (qName.equals("answer")) {
						inAnswer = true; answer = "";
					}
					else if (qName.equals("display")) {
						inDisplay = true; display = "";
					}
				}
				
				if (qName.equals("scriptSegment")) {
					inSegment = true; segmentQuestions = new Vector<Question>();
					segmentId = attributes.getValue("identifier");
				}
				
				if (inSegment) {
					if (qName.equals("text")) { inSegmentText = true; segmentText = ""; }
					// Inside a segment, a question element holds the property of a pool question
					// to reference.
					if (qName.equals("question")) { inSegmentQuestion = true; segmentQuestionProperty = ""; }
				}
				
				if (qName.equals("rules")) inRules = true;
				if (inRules) {
					if (qName.equals("rule")) {
						ruleQuestionProperty = attributes.getValue("question");
						filterCriteria = followUpProperty = ruleSegmentId = null;
					}
					
					if (qName.equals("filter")) { inFilter = true; filterCriteria = ""; }
					if (qName.equals("segment")) { inRuleSegment = true; ruleSegmentId = ""; }
					// Inside rules, a question element is the follow-up target and a segment
					// element the next-segment target; the rule's own question comes from its
					// question attribute.
					if (qName.equals("question")) { inFollowUp = true; followUpProperty = ""; }
				}
			}
		}
		
		public void characters(char ch[],
			int start, int length)
		{
			if (inScript) {
				if (inAnswer)
					answer += new String(ch, start, length);
				else if (inDisplay)
					display += new String(ch, start, length);
				if (inSegmentText)
					segmentText += new String(ch, start, length);
				if (inSegmentQuestion)
					segmentQuestionProperty += new String(ch, start, length);
				if (inFilter)
					filterCriteria += new String(ch, start, length);
				if (inRuleSegment)
					ruleSegmentId += new String(ch, start, length);
				if (inFollowUp)
					followUpProperty += new String(ch, start, length);
			}
		}
		
		public void endElement(String uri, String localName, String qName) {
			if (qName.equals("com.lanrerel.callcenter.Script")) {
				inScript = false;
			}
			
			if (inScript) {
				// Closing questionPool clears the flag first, so later question elements in
				// segments and rules are not read as pool definitions.
				if (qName.equals("questionPool")) inQuestionPool = false;
				if (inQuestionPool) {
					// The question is built when it closes, after all its answers, and then added
					// to the pool; display is decoded and trimmed here, each answer when it ended.
					if (qName.equals("question")) {
						String[] answerOptions = answers.toArray(new String[answers.size()]);
						Question q = new Question(property, Strings.decodeUTF(display).trim(),
							exclusive,
							multiple,
							answerOptions);
						questionPool.add(q);
					}
					else if (qName.equals("answer")) {
						answers.add(Strings.decodeUTF(answer).trim());
						inAnswer = false;
					}
					else if (qName.equals("display")) {
						inDisplay = false;
					}
				}
				
				if (inSegment) {
					if (qName.equals("question")) {
						// The reference is resolved by property against the pool, so the pool must
						// come before segments in the document; an unknown property adds whatever
						// questionPool.get returns for it.
						Question q = questionPool.get(Strings.decodeUTF(segmentQuestionProperty.trim()));
						segmentQuestions.add(q);
					}
					else if (qName.equals("answer")) {
						answers.add(answer.trim());
						inAnswer = false;
					}
					else if (qName.equals("display")) {
						inDisplay = false;
					}
					
					else if (qName.equals("text")) {
						inSegmentText = false; segmentText = Strings.decodeUTF(segmentText.trim());
					}
				}
				
				// The segment is built when it closes, from the text and question references
				// gathered since it opened, and added straight to the vector, so addSegment's
				// duplicate check is not applied.
				if (qName.equals("scriptSegment")) {
					inSegment = false;
					segments.add(new ScriptSegment(Script.this,
						segmentId, segmentText,
						segmentQuestions.toArray(
							new Question[segmentQuestions.size()])));
				}
				
				if (inRules) {
					if (qName.equals("rule")) {
						// The child elements that appeared decide the target: a segment element
						// gives the segment form, a question element the follow-up form, and both
						// or neither raise an Error.
						Question ruleQuestion = questionPool.get(ruleQuestionProperty);

						if (ruleSegmentId != null) {
							if (followUpProperty != null) throw new Error("one");
							
							// The segment is looked up by identifier, so it must be defined before
							// the rules; the filter is built from the rule's own question and the
							// decoded criteria.
							rules.addRule(ruleQuestion, new AnswerFilter(ruleQuestion, filterCriteria),
								getSegment(ruleSegmentId));
						}
						else {
							if (followUpProperty == null) throw new Error("three");
							if (ruleSegmentId != null) throw new Error("two");
							
							rules.addRule(ruleQuestion, new AnswerFilter(ruleQuestion, filterCriteria),
								questionPool.get(followUpProperty)); 
						}
					}
					else if (qName.equals("segment")) {
						// Targets are trimmed and decoded when their element closes, before the
						// enclosing rule end reads them.
						inRuleSegment = false; ruleSegmentId = Strings.decodeUTF(ruleSegmentId.trim());
					}
					else if (qName.equals("question")) {
						inFollowUp = false; followUpProperty = Strings.decodeUTF(followUpProperty.trim());
					}
					else if (qName.equals("filter")) {
						inFilter = false; filterCriteria = Strings.decodeUTF(filterCriteria.trim());
					}
				}
			}
		}
	}
}
