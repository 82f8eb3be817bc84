/*
 * Tests Rules, Rule, AnswerFilter, Answer and AnswerValidator on three shared questions and one
 * segment; JUnit builds a new instance for each test, so these fields start fresh every time.
 * processAnswer checks an answer against each rule's filter and tells the listeners about the
 * segment or follow-up question of each rule that matches.
 */
package com.lanrerel.callcenter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules that pick the next segment or a follow-up question, and the answer checks they rest on.
 */
class RulesTest {

	/**
	 * size is exclusive and not multiple, topics is multiple, and budget is free text; the option
	 * arrays are what the answer checks compare against.
	 */
	Question size = new Question("size", "How big?", true, false, new String[] {"small", "big"});
	Question topics = new Question("topics", "Which topics?", false, true, new String[] {"price", "service"});
	Question budget = new Question("budget", "Budget?");
	/**
	 * A segment with no script is enough here, because the rules only pass it on as a target.
	 */
	ScriptSegment offer = new ScriptSegment(null, "offer");

	@Test
	void processAnswerSendsTheSegmentOrFollowUpOfEachMatchingRule() {
		Rules rules = new Rules();
		rules.addRule(size, new AnswerFilter(size, "big"), offer);
		rules.addRule(topics, new AnswerFilter(topics, "price"), budget);
		final List<Object> got = new ArrayList<Object>();
		// The listener records whichever target the rule carries, the segment or the follow-up
		// question.
		rules.addListener(new Rules.Listener() {
			public void performAction(ScriptSegment nextSegment, Question followUp) {
				got.add(nextSegment != null ? nextSegment : followUp);
			}
		});

		// "small" matches no filter, so no listener is called.
		rules.processAnswer(new Answer(size, new String[] {"small"}));
		assertTrue(got.isEmpty());
		rules.processAnswer(new Answer(size, new String[] {"big"}));
		assertEquals(List.of(offer), got);
		got.clear();
		// A multiple answer matches when any of its values equals the criteria, so ["service",
		// "price"] fires the price rule and returns budget.
		rules.processAnswer(new Answer(topics, new String[] {"service", "price"}));
		assertEquals(List.of(budget), got);
	}

	@Test
	void ruleSetRefusesTheSameRuleTwiceAndKnowsItsQuestions() {
		Rules rules = new Rules();
		Rule r = new Rule(size, new AnswerFilter(size, "big"), budget);
		// The rule set refuses duplicates: add returns false for a rule it already holds, and the
		// indexed add throws instead.
		assertTrue(rules.add(r));
		assertFalse(rules.add(r));
		assertThrows(IllegalArgumentException.class, () -> rules.add(0, r));
		assertTrue(rules.isQuestionInUse(size));
		// A question counts as in use when a rule asks it or names it as the follow-up, as budget
		// shows.
		assertTrue(rules.isQuestionInUse(budget));
		assertFalse(rules.isQuestionInUse(topics));
	}

	@Test
	void answerFilterMatchesOnlyItsQuestionAndTheExactCriteria() {
		AnswerFilter f = new AnswerFilter(topics, "price");
		assertTrue(f.checkAnswer(new Answer(topics, new String[] {"service", "price"})));
		// Matching is case sensitive, an answer with no values matches nothing, and the same
		// option text on another question does not match.
		assertFalse(f.checkAnswer(new Answer(topics, new String[] {"Price"})));
		assertFalse(f.checkAnswer(new Answer(topics)));
		Question other = new Question("other", "?", false, true, new String[] {"price"});
		assertFalse(f.checkAnswer(new Answer(other, new String[] {"price"})));
	}

	@Test
	void answersAreCheckedAgainstOptionsCountAndValidator() {
		Answer a = new Answer(size);
		// "medium" is not one of the options, and size is not multiple, so two values are refused
		// as well.
		assertThrows(IllegalArgumentException.class, () -> a.setAnswer("medium"));
		assertThrows(IllegalArgumentException.class, () -> a.setAnswer(new String[] {"small", "big"}));
		a.setAnswer("big");
		assertArrayEquals(new String[] {"big"}, a.getAnswers());

		Question age = new Question("age", "Age?");
		age.setAnswerValidator(AnswerValidator.INTEGERS_ONLY);
		Answer b = new Answer(age, new String[] {"42"});
		// The validator refuses "forty", and the answer keeps its earlier value.
		assertThrows(IllegalArgumentException.class, () -> b.setAnswer(new String[] {"forty"}));
		// a refused answer leaves the old one
		assertArrayEquals(new String[] {"42"}, b.getAnswers());
		// INTEGERS_ONLY accepts a signed number and refuses null without throwing; getErrorMessage
		// gives null for valid input and a message otherwise.
		assertTrue(AnswerValidator.INTEGERS_ONLY.validateAnswer("-7"));
		assertFalse(AnswerValidator.INTEGERS_ONLY.validateAnswer(null));
		assertNull(AnswerValidator.INTEGERS_ONLY.getErrorMessage("7"));
		assertEquals("input must be a number", AnswerValidator.INTEGERS_ONLY.getErrorMessage("x"));
	}
}
