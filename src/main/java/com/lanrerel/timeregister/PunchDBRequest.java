/*
 * Serializable message used in both directions. A request has an operation code from 1 to 9 and
 * its arguments in param. A reply has RESPONSE_OK with the results, or RESPONSE_EXCEPTION with the
 * thrown exception in param[0].
 */
package com.lanrerel.timeregister;

import java.io.Serializable;

public class PunchDBRequest implements Serializable {
	static final long serialVersionUID = 1170675372898541963L;
	public static final int PUNCH       = 1;
	public static final int STORE       = 2;
	public static final int DELETE      = 3;
	public static final int RETRIEVE    = 4;
	public static final int GET_LAST    = 5;
	public static final int GET_FIRST   = 6;
	public static final int GET_EMPLOYEES = 7;
	public static final int UPDATE      = 8;
	public static final int GET_PASSWORD = 9;
	public static final int RESPONSE_OK = -1;
	public static final int RESPONSE_EXCEPTION = -2;
	public int type;
	public Object[] param;

	public PunchDBRequest(int type, Object[] param) {
		this.type = type;
		this.param = param;
	}
}
