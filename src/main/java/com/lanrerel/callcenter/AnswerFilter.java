/*
 * Matches an Answer against one question and one exact criteria string. The constructor rejects
 * null for both, so checkAnswer compares without null checks on them.
 */
package com.lanrerel.callcenter;

import java.io.Serializable;

/**
 * <code>AnswerFilter</code> checks whether an {@link com.lanrerel.callcenter.Answer}
 * to the given {@link com.lanrerel.callcenter.Question} contains the given <code>criteria</code>.
 */
public class AnswerFilter implements Serializable {
  static final long serialVersionUID = -5518697678746315861L;
   Question question;
   String criteria;

   public AnswerFilter(Question question, String criteria) {
      if (question == null) throw new NullPointerException();
      if (criteria == null) throw new NullPointerException();
      this.question = question;
      this.criteria = criteria;
    }
  
   public Question getQuestion() { return question; }
   public String getCriteria() { return criteria; }
   
   /**
    * True only when the answer belongs to an equal question and at least one of its non-null
    * values equals criteria exactly. A missing answer or an empty array gives false.
    */
   public boolean checkAnswer(Answer a) {
      if (!question.equals(a.getQuestion())) return false;
      String[] answer = a.getAnswers();
      if (answer == null) return false;
      for (int i = 0; i < answer.length; i++)
         try {
            if (answer[i] != null && answer[i].equals(criteria)) return true;
         } catch (NullPointerException npe) {
         // just keep on trying...
         }
     return false;
     }
}
