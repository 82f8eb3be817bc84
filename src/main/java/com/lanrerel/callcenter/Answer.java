/*
 * Holds the answer strings given to one Question and checks each new value against that question's
 * rules before storing it. For an exclusive question every value must equal one of its answer
 * options. The array form also requires exactly one value when the question is not multiple, and
 * runs the validator, if set, on every value. A failed check throws IllegalArgumentException
 * before the field is assigned, so the previous answer stays in place.
 */
package com.lanrerel.callcenter;

import java.io.Serializable;

/**
 * This class represents the answer to a single {@link com.lanrerel.callcenter.Question}.
 */
public class Answer implements Serializable {
  static final long serialVersionUID = -6241886535247064748L;
  Question question;
  String[] answer;
  
  /**
   * Starts with no answer: setAnswer stores a null array without any check.
   */
  public Answer(Question question) { this(question, null); }
  public Answer(Question question, String[] answers) {
    this.question = question;
    setAnswer(answers);
  }
  
  /**
   * Returns null both when no answer is set and when the array is empty.
   */
  public String getFirstAnswer() {
    return (answer == null ? null : answer.length > 0 ? answer[0] : null);
  }

  public String[] getAnswers() { return answer; }
  
  /**
   * Puts the separator between values but not after the last: ["a","b"] with ", " gives "a, b". An
   * empty array gives "" and no answer gives null.
   */
  public String getAnswerString(String separator) {
    if (answer == null) return null;
    String s = "";
    for (int i = 0; i < answer.length - 1; i++)
     s += answer[i] + separator;
    if (answer.length > 0) s += answer[answer.length - 1];
    return s;
  }

  public void setAnswer(String answer) throws IllegalArgumentException {
    // A matching option is stored at once, so on this exclusive path the validator is never
    // consulted.
    if (question.exclusive) {
       for (int i = 0; i < question.getAnswerOptions().length; i++)
       if (question.getAnswerOptions()[i].equals(answer)) {
          this.answer = new String[] {answer};
          return;
        }
       String s = "given answer not part of the exclusive answer options";
       throw new IllegalArgumentException(s);
      }
    if (question.validator != null && !question.validator.validateAnswer(answer)) {
      String s =  "input: " + answer + "caused validation error: ";
      s += question.validator.getErrorMessage(answer);
      throw new IllegalArgumentException(s);
    }
    this.answer = new String[] {answer};
  }

  public void setAnswer(String[] answers) throws IllegalArgumentException {
    // Null clears the answer and skips every rule below.
    if (answers == null) {
      answer = answers;
      return;
    }
    if (!question.multiple && answers.length != 1)
    throw new IllegalArgumentException("multiple answers are not allowed");
    if (question.exclusive) {
      // Each value must equal some option; a null value matches none and is rejected.
      for (int a = 0; a < answers.length; a++) {
        boolean isOption = false;
        for (int o = 0; o < question.answerOption.length; o++) {
          if (question.answerOption[o].equals(answers[a])) {
            isOption = true;
            break;
          }
        }
        if (!isOption) {
          String s = "not all answers are part of the exclusive answer options";
          throw new IllegalArgumentException(s);
        }
      }
    }
    if (question.validator  != null)
      for (int i = 0; i < answers.length; i++) {  // validate each answer
        if (!question.validator.validateAnswer(answers[i])) {
          String s =  "input: " + answers[i] + "caused validation error: ";
          s += question.validator.getErrorMessage(answers[i]);
          throw new IllegalArgumentException(s);
        }
    }
    answer = answers;
  }
  
  public Question getQuestion() { return question; }
  
  /**
   * Compares with Question.equals; a null argument throws NullPointerException.
   */
  public boolean sameQuestion(Answer a) { return question.equals(a.question); }

  @Override
  public String toString() {
    // Each value is followed by ";", so ["x","y"] prints as "property: x;y;".
    if (answer == null) return question.property + ": null";
    String s = "";
    for (int i = 0; i < answer.length; i++) s += answer[i] + ";";
    return question.property + ": " + s;
  }
}
