package com.lanrerel.timeregister;

import com.lanrerel.net.AtomicClock;
import com.lanrerel.util.FormatException;
import com.lanrerel.util.TimeSystem;
import com.lanrerel.util.logging.Level;
import com.lanrerel.util.logging.Logger;

import java.util.Date;

/**
 * An instance of PunchStation represents a "logical" station
 * which has an associated location. Moreover, a PunchStation
 * provides a convenient API and support for logging.
 * An application may consist of only one
 * PunchStation if it represents a single place where
 * punching occurs or of several PunchStation
 * instances associated to different target locations.
 * @see PunchDB, PunchData
 *
 */
public class PunchStation {
	private PunchDB db;
	private String location;
	private TimeSystem ts;
	private Logger logger;
	
	
	/**
	 * Creates a new PunchStation with the given database
	 * and location as well as a default TimeSystem which
	 * accesses an Internet time server.
	 * @param db the PunchDB to be used
	 * @param location the location to be associated with the
	 * 			station
	 * @throws PunchDBException if an error with the database occurs
	 * @throws FormatException if the timestamp is not valid
	 */
	public PunchStation(PunchDB db, String location) 
	throws PunchDBException, FormatException {
		this(db, location, new AtomicClock());
	}

	/**
	 * Creates a new station with the given database and location.
	 * @param db the PunchDB to be used
	 * @param location the location to be associated with the
	 * 			station
	 * @throws PunchDBException if an error with the database occurs
	 * @throws FormatException if the timestamp is not valid
	 */
	public PunchStation(PunchDB db, String location, TimeSystem ts) 
	throws PunchDBException, FormatException {
		this(db, location, ts, null);
	}

	/**
	 * Creates a new station with the given database, location,
	 * time system and logger.
	 * @param db the PunchDB to be used
	 * @param location the location to be associated with the
	 * 			station
	 * @throws PunchDBException if an error with the database occurs
	 */
	public PunchStation(PunchDB db, String location, TimeSystem ts, Logger logger) 
	throws PunchDBException {
		if (location == null)
			throw new NullPointerException("location must not be null");
		if (db == null)
			throw new NullPointerException("PunchDB must not be null");
		if (ts == null)
			throw new NullPointerException("TimeSystem must not be null");

		this.location = location;
		this.db = db;
		this.logger = logger; // logger can be null
		
		setTimeSystem(ts);
	}
	
	/**
	 * Returns the time system associated to this station.
	 * @return the current time system
	 */
	public TimeSystem getTimeSystem() {
		return ts;
	}

	/**
	 * Sets the time system to be used by this station.
	 * @param ts the time system to be set
	 */
	public synchronized void setTimeSystem(TimeSystem ts) {
		this.ts = ts;
	}
	
	public Logger getLogger() {
		return logger;
	}
	
	public void setLogger(Logger logger) {
		this.logger = logger;
	}
	
	/**
	 * Registers the given employee at the current time of the
	 * station's time system with the given boolean value as
	 * arrived or left.
	 * @param employee the name identifying an employee
	 * @param checkIn whether the employee is arriving
	 */
	public synchronized void punch(String employee, boolean checkIn) 
	throws PunchDBException, FormatException {
		try {
			PunchData pd = new PunchData(employee, new Date(ts.currentTimeMillis()), 
					checkIn, location);
			db.punch(pd);
			if (logger != null)
				logger.log(this, Level.NORMAL, "data punched", pd);
		} catch (Exception ex) {
			if (logger != null)
				logger.log(this, ex);
			// rethrow it
			if (ex instanceof PunchDBException)
				throw (PunchDBException)ex;
			else
			if (ex instanceof FormatException)
				throw (FormatException)ex;
			else
				throw new PunchDBException(ex);
		}
	}

	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		if (location == null)
			throw new NullPointerException("location must not be null");
		this.location = location;
		if (logger != null)
			logger.log(this, Level.CONFIG, "location set to " + location);
	}

	/**
	 * Returns the PunchDB used by this station. This method
	 * is chiefly useful for maintaining a system over a PunchStation.
	 * @return the PunchDB currently being used
	 */
	public PunchDB getPunchDB() {
		return db;
	}
	
	/**
	 * Sets the PunchDB being used by this station. It can be useful
	 * to extract some data from this station or to replace the current
	 * database.
	 * @param db the PunchDB to be used from now
	 */
	public synchronized void setPunchDB(PunchDB db) {
		this.db = db;
		if (logger != null)
			logger.log(this, Level.CONFIG, "database changed");
	}

	
}
