package com.lanrerel.timeregister;

import java.util.Date;

/**
 * schedule of a user.
 */
public interface Schedule {
	String getUserName();

	boolean isScheduledAt(Date time);

	/**
	 * Names the resource assigned to the user at the given time.
	 */
	String assignedResourceAt(Date time);
}
