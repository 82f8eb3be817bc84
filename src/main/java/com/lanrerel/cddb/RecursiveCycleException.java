/*
 * A runtime exception that carries the Composition or Group involved in a cycle, returned as a
 * plain Object by getObject.
 */
package com.lanrerel.cddb;

public class RecursiveCycleException extends RuntimeException {

	final static long serialVersionUID=-6245950364803684391L;

	Object o;
	
	public RecursiveCycleException(Composition c) {
		o= c;
	}
	
	public RecursiveCycleException(Group g) {
		o= g;
	}
	
	public Object getObject() {
		return o;
	}
	
}
