/*
 * Defines a pluggable check for single answer strings, with an error message and a type name, plus
 * a shared validator for integers.
 */
package com.lanrerel.callcenter;

import java.io.Serializable;

public interface AnswerValidator extends Serializable {
  long serialVersionUID = 1875369474897981865L;

  // accepts only answers that parse as integers:
  AnswerValidator INTEGERS_ONLY = new AnswerValidator() {
    static final long serialVersionUID = -5001189725106305300L;
    // Null or non-numeric text makes parseInt throw, giving false; "42" gives true.
    public boolean validateAnswer(String answer) {
      try {
        Integer.parseInt(answer);
      }
      catch (NumberFormatException nfe) {
        return false;
      }
      return true;
    }
    // Returns null when the answer is valid.
    public String getErrorMessage(String answer) {
      return validateAnswer(answer) ? null : "input must be a number";
    }
    public String getType() { return "Integer"; }
  };

  boolean validateAnswer(String answer);

  String getErrorMessage(String answer);

  String getType();
}
