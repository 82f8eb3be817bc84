/*
 * Holds an employee's identifier and name as given at construction and returns them unchanged.
 */
package com.lanrerel.callcenter;

import java.io.Serializable;

/**
 * <p>Naive implementation of {@link com.lanrerel.callcenter.Employee} interface.</p>
 */
public class DefaultEmployee implements Employee, Serializable {
  static final long serialVersionUID = -2260742957046118209L;

  /**
   * Package-visible, so code in this package can change these after construction.
   */
  String id;
  String name;

  public DefaultEmployee(String id, String name) {
    this.id = id;
    this.name = name;
  }

  public String getID() { return id; }
  public String getName() { return name; }
}
