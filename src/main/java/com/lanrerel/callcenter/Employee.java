package com.lanrerel.callcenter;

/**
 * <code>Employee</code> is a telephone agent in the call center.
 */
public interface Employee {

  /**
   * An agent is identified by ID and shown by name.
   */
  String getID();
  String getName();
}
