/*
 * Keeps an ordered list of rules without duplicates, each tying a question and an answer filter to
 * either a follow-up question or a next script segment. processAnswer tests every rule's filter
 * against an answer and, for each match, calls every registered listener with that rule's target,
 * preferring the follow-up when both are set. exportXML writes the list as a rules element, and
 * importXML always throws.
 */
package com.lanrerel.callcenter;

import com.lanrerel.io.XMLSerializable;
import com.lanrerel.util.Strings;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.InputSource;

public class Rules implements XMLSerializable, Serializable {
	static final long serialVersionUID = -3476735597421729927L;
	
	/**
	 * Callback for matched rules; in calls from processAnswer exactly one of the two arguments is
	 * non-null.
	 */
	interface Listener {
		public void performAction(
			ScriptSegment nextSegment, Question followUp);
	}
	
	Vector<Listener> listeners;
	AnswerFilter filter;
	Vector<Rule> rules = new Vector<Rule>();
	
	public Rules() { listeners =  new Vector<Listener>(); }

	public void exportXML(Writer out)
		throws IOException
	{
		String lb = System.getProperty("line.separator", "\n");
		out.write("<rules>" + lb);
		for (Rule rule : rules) {
			out.write("  <rule question=\"");
			out.write(rule.question.property + "\">" + lb);
			out.write("    <filter>");
			out.write(Strings.encodeUTF(rule.filter.criteria));
			out.write("</filter>" + lb);
			if (rule.followUp != null) {
				out.write("    <question>" + rule.followUp.property +
					"</question>" + lb);
			}
			else {
				// A rule without a follow-up must name a segment; otherwise export stops with an
				// Error, after part of the output has been written.
				if (rule.nextSegment == null)
					throw new Error();
				
				out.write("    <segment>" + rule.nextSegment.identifier +
					"</segment>" + lb);
			}
			out.write("  </rule>" + lb);
		}
		out.write("</rules>" + lb);
	}
	
	public void importXML(InputSource source)
		throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean addRule(Question q, AnswerFilter filter, Question followUp)
	{
		return add(new Rule(q, filter, followUp));
	}

	public boolean addRule(
		Question q, AnswerFilter filter, ScriptSegment nextSegment)
	{
		return add(new Rule(q, filter, nextSegment));
	}

	/**
	 * Duplicates are found with Vector.contains, so Rule equality decides; a second copy is not
	 * added and false is returned.
	 */
	public boolean add(Rule rule) {
		if (rules.contains(rule))
			return false;
			
		return rules.add(rule);
	}

	/**
	 * Unlike add(Rule), a duplicate here raises IllegalArgumentException.
	 */
	public void add(int index, Rule rule) throws IllegalArgumentException {
		if (contains(rule)) {
			String s = "Rule already exists: " + rule;
			throw new IllegalArgumentException(s);
		}
		
		rules.add(index, rule);
	}
	
	public boolean contains(Rule rule) { return rules.contains(rule); }
	public boolean remove(Rule rule) { return rules.remove(rule); }
	public void clear() { rules.clear(); }
	public Iterator iterator() { return rules.iterator(); }
	
	/**
	 * Checks the triggering question and the follow-up of each rule; segment targets are not
	 * inspected.
	 */
	public boolean isQuestionInUse(Question q) {
		for (Rule rule : rules) {
			if (rule.question.equals(q))
				return true;
			
			if (rule.followUp != null)
				if (rule.followUp.equals(q))
					return true;
		}
		
		return false;
	}
	
	/**
	 * One answer can match several rules, so listeners may be called more than once, in rule order
	 * and then listener order.
	 */
	public void processAnswer(Answer answer) {
		for (Rule rule : rules) {
			if (rule.filter.checkAnswer(answer)) {
				for (Listener l : listeners) {
					if (rule.followUp != null)
						l.performAction(null, rule.followUp);
					else if (rule.nextSegment != null)
						l.performAction(rule.nextSegment, null);
				}
			}
		}
	}
	
	public void addListener(Listener listener) { listeners.add(listener); }
	public Vector getListeners() { return listeners; }
}
