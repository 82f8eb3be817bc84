/*
 * Answers PunchDBClient requests by dispatching each incoming PunchDBRequest to a local PunchDB by
 * its type. It sends back RESPONSE_OK with the result, or RESPONSE_EXCEPTION with the exception
 * the database threw. Receipt of each request is logged at FINE, and successful punch, store and
 * delete calls at NORMAL. Database failures are reported to the client rather than raised here.
 */
package com.lanrerel.timeregister;

import com.lanrerel.Licensed;
import com.lanrerel.net.NetConnection;
import com.lanrerel.net.NetConnectionHandler;
import com.lanrerel.util.Settings;
import com.lanrerel.util.logging.Level;
import com.lanrerel.util.logging.Logger;

import java.io.IOException;
import java.util.Date;

public class PunchDBServer implements NetConnectionHandler, Licensed {
	/**
	 * PunchDBClient.connect passes this same value when it opens its socket connection.
	 */
	public final static String signature = "com.lanrerel.timeregister";
	PunchDB db;
	Logger logger;

	public PunchDBServer(PunchDB db) {
		this(db, new Logger());
	}

	public PunchDBServer(PunchDB db, Logger logger) {
		Settings.checkLicense(this);
		// Both fields are checked because handleMessage uses db and logger without checking them
		// for null.
		if (db == null) throw new NullPointerException("db must not be null");
		if (logger == null)
			throw new NullPointerException("logger must not be null");
		this.db = db;
		this.logger = logger;
	}

	public PunchDB getPunchDB() {
		return db;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setLogger(Logger logger) {
		if (logger == null) throw new NullPointerException("logger must not be null");
		this.logger = logger;
	}

	@Override
	public void handleMessage(Object arg, NetConnection con) {
		try {
			PunchDBRequest r = (PunchDBRequest)arg;
			switch (r.type) {
			case PunchDBRequest.PUNCH:
				logger.log(this, Level.FINE, "punch request");
				try {
					// Any exception from the database, or from casting the parameters, is logged.
					// It is then sent back as the reply, so the client can rethrow it.
					db.punch((PunchData)r.param[0]);
					logger.log(this, Level.NORMAL, "punch succeeded",r.param[0]);
					con.sendMessage(new PunchDBRequest(
						PunchDBRequest.RESPONSE_OK,
						null));
				} catch (Exception ex) {
					logger.log(this, ex);
					con.sendMessage(new PunchDBRequest(
						PunchDBRequest.RESPONSE_EXCEPTION,
						new Object[] { ex }));
				}
				break;
			case PunchDBRequest.STORE:
				logger.log(this, Level.FINE, "store request");
				try {
					db.store((PunchData)r.param[0]);
					logger.log(this, Level.NORMAL, "store succeeded",r.param[0]);
					con.sendMessage(new PunchDBRequest(
						PunchDBRequest.RESPONSE_OK,
						null));
				} catch (Exception ex) {
					logger.log(this, ex);
					con.sendMessage(new PunchDBRequest(
						PunchDBRequest.RESPONSE_EXCEPTION,
						new Object[] { ex }));
				}
				break;
			case PunchDBRequest.DELETE:
				logger.log(this, Level.FINE, "delete request");
				try {
					boolean deleted = db.delete((PunchData)r.param[0]);
					// A false result is not logged but is still an OK reply, carrying the Boolean
					// the client unboxes.
					if (deleted) logger.log(this, Level.NORMAL, "delete succeeded",r.param[0]);
					con.sendMessage(new PunchDBRequest(
						PunchDBRequest.RESPONSE_OK,
						new Object[] { new Boolean(deleted) }));
				} catch (Exception ex) {
					logger.log(this, ex);
					con.sendMessage(new PunchDBRequest(
						PunchDBRequest.RESPONSE_EXCEPTION,
						new Object[] { ex }));
				}
				break;
			case PunchDBRequest.RETRIEVE:
				logger.log(this, Level.FINE, "retrieve request");
				try {
					PunchDataAnalyser analyser = db.retrievePunchData(
						(String)r.param[0],
						(Date)r.param[1],
						(Date)r.param[2],
						(String)r.param[3]
						);
					con.sendMessage(new PunchDBRequest(
						PunchDBRequest.RESPONSE_OK,
						new Object[] { analyser }));
				} catch (Exception ex) {
					logger.log(this, ex);
					con.sendMessage(new PunchDBRequest(
						PunchDBRequest.RESPONSE_EXCEPTION,
						new Object[] { ex }));
				}
				break;
			case PunchDBRequest.GET_LAST:
				logger.log(this, Level.FINE, "get last request");
				try {
					PunchData pd = db.getLastPunch(
						(String)r.param[0]);
					con.sendMessage(new PunchDBRequest(
						PunchDBRequest.RESPONSE_OK,
						new Object[] { pd }));
				} catch (Exception ex) {
					logger.log(this, ex);
					con.sendMessage(new PunchDBRequest(
						PunchDBRequest.RESPONSE_EXCEPTION,
						new Object[] { ex }));
				}
				break;
			case PunchDBRequest.GET_FIRST:
				logger.log(this, Level.FINE, "get first request");
				try {
					PunchData pd = db.getFirstPunch(
						(String)r.param[0]);
					con.sendMessage(new PunchDBRequest(
						PunchDBRequest.RESPONSE_OK,
						new Object[] { pd }));
				} catch (Exception ex) {
					logger.log(this, ex);
					con.sendMessage(new PunchDBRequest(
						PunchDBRequest.RESPONSE_EXCEPTION,
						new Object[] { ex }));
				}
				break;
			case PunchDBRequest.GET_EMPLOYEES:
				logger.log(this, Level.FINE, "get employees request");
				try {
					String[] emp = db.getEmployeeNames();
					// The names array is sent as the param itself, and
					// PunchDBClient.getEmployeeNames casts it back to String[].
					con.sendMessage(new PunchDBRequest(
						PunchDBRequest.RESPONSE_OK,
						emp));
				} catch (Exception ex) {
					logger.log(this, ex);
					con.sendMessage(new PunchDBRequest(
						PunchDBRequest.RESPONSE_EXCEPTION,
						new Object[] { ex }));
				}
				break;
			case PunchDBRequest.GET_PASSWORD:
				logger.log(this, Level.FINE, "get password request");
				try {
					String pwd = db.getPassword((String) r.param[0]);
					// The password is returned as the only element of the reply's param.
					con.sendMessage(new PunchDBRequest(PunchDBRequest.RESPONSE_OK, new Object[] {pwd}));
				} catch (Exception ex) {
					logger.log(this, ex);
					con.sendMessage(new PunchDBRequest(PunchDBRequest.RESPONSE_EXCEPTION,
						new Object[] { ex }));
				}
				break;
			// Request types without a case, such as UPDATE, are only logged at WARNING, and no
			// reply is sent.
			default:
				logger.log(this, Level.WARNING, "unknown message request");
			}
		} catch (IOException ex) {
			logger.log(this, ex);
			throw new RuntimeException(ex);
		} catch (Exception ex) {
			logger.log(this, ex);
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void connectionLost(NetConnection con) {
		// The connection is closed before the loss is logged with its description.
		con.close();
		logger.log(this, Level.CONFIG, "connection lost",con.toString());
	}
}
