/*
 * Carries out every PunchDB call remotely by sending a PunchDBRequest over a shared NetConnection
 * and reading one reply. A reply of type RESPONSE_EXCEPTION holds the server's exception in
 * param[0]. That exception is rethrown inside the same try, so the catch clauses decide what
 * reaches the caller: PunchDBException passes unchanged, and most other exceptions are wrapped in
 * a PunchDBException. Every method holds this object's lock from send to read, so replies on the
 * shared connection cannot be taken by another thread's request.
 */
package com.lanrerel.timeregister;

import com.lanrerel.Licensed;
import com.lanrerel.net.NetConnection;
import com.lanrerel.net.SocketConnection;
import com.lanrerel.util.FormatException;
import com.lanrerel.util.Settings;

import java.io.IOException;
import java.util.Date;

public class PunchDBClient implements PunchDB, Licensed {
	/**
	 * The methods here access it only while holding this object's lock. Whatever is set here must
	 * already be connected to a PunchDBServer.
	 */
	NetConnection connection;

	public PunchDBClient(NetConnection con) {
		Settings.checkLicense(this);
		this.connection = con;
	}

	public synchronized NetConnection getNetConnection() {
		return connection;
	}

	public synchronized void setNetConnection(NetConnection con) {
		connection = con;
	}
	
	/**
	 * Closes any existing connection before replacing it. The new one is tagged with
	 * PunchDBServer.signature, the constant the server side also defines.
	 */
	public synchronized void connect(String host, int port) throws IOException {
		if (connection != null) connection.close();
		connection = SocketConnection.createConnection(host, port, PunchDBServer.signature);
	}

	public synchronized void punch(PunchData entry)
		throws PunchDBException, FormatException {
		try {
			connection.sendMessage(new PunchDBRequest(PunchDBRequest.PUNCH,
				new Object[] { entry }));
			PunchDBRequest r = (PunchDBRequest)connection.readMessage();
			if (r.type == PunchDBRequest.RESPONSE_EXCEPTION) {
				// Throwing here hands the server's exception to the catch clauses below. A
				// FormatException is also passed through unchanged, because punch declares it.
				throw (Exception)r.param[0];
			}
			// The server's OK reply to a punch has null params, so only the type can be checked.
			assert (r.type == PunchDBRequest.RESPONSE_OK);
		} catch (PunchDBException ex) {
			throw ex;
		} catch (FormatException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PunchDBException(ex);
		}
	}

	public synchronized void store(PunchData entry) throws PunchDBException {
		try {
			connection.sendMessage(new PunchDBRequest(PunchDBRequest.STORE,
				new Object[] { entry }));
			PunchDBRequest r = (PunchDBRequest)connection.readMessage();
			if (r.type == PunchDBRequest.RESPONSE_EXCEPTION) {
				throw (Exception)r.param[0];
			}
			assert (r.type == PunchDBRequest.RESPONSE_OK);
		} catch (PunchDBException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PunchDBException(ex);
		}
	}

	public synchronized boolean delete(PunchData toBeDeleted)
		throws PunchDBException, UnsupportedOperationException {
		try {
			connection.sendMessage(new PunchDBRequest(PunchDBRequest.DELETE,
				new Object[] { toBeDeleted }));
			PunchDBRequest r = (PunchDBRequest)connection.readMessage();
			if (r.type == PunchDBRequest.RESPONSE_EXCEPTION) {
				// Only these two exception types are thrown here. An UnsupportedOperationException
				// is then caught by the generic clause and reaches the caller wrapped in a
				// PunchDBException.
				if (r.param[0] instanceof PunchDBException)
					throw (PunchDBException)r.param[0];
				else if (r.param[0] instanceof UnsupportedOperationException)
					throw (Exception)r.param[0];
			}
			assert (r.type == PunchDBRequest.RESPONSE_OK);
			// The server answers with a Boolean that tells whether an entry was actually deleted.
			return ((Boolean)r.param[0]).booleanValue();
		} catch (PunchDBException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PunchDBException(ex);
		}
	}

	public synchronized PunchDataAnalyser retrievePunchData(String employee,
		Date after, Date before, String location) throws PunchDBException {
		try {
			connection.sendMessage(new PunchDBRequest(PunchDBRequest.RETRIEVE,
				new Object[] { employee, after, before, location }));
			PunchDBRequest r = (PunchDBRequest)connection.readMessage();
			if (r.type == PunchDBRequest.RESPONSE_EXCEPTION) {
				throw (Exception)r.param[0];
			}
			assert (r.type == PunchDBRequest.RESPONSE_OK);
			return (PunchDataAnalyser)r.param[0];
		} catch (PunchDBException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PunchDBException(ex);
		}
	}

	public synchronized PunchData getLastPunch(String employee)
		throws PunchDBException {
		try {
			connection.sendMessage(new PunchDBRequest(PunchDBRequest.GET_LAST,
				new Object[] { employee }));
			PunchDBRequest r = (PunchDBRequest)connection.readMessage();
			if (r.type == PunchDBRequest.RESPONSE_EXCEPTION) {
				throw (Exception)r.param[0];
			}
			assert (r.type == PunchDBRequest.RESPONSE_OK);
			// This can be null when the server found no matching entry, as the PunchDB contract
			// allows.
			return (PunchData)r.param[0];
		} catch (PunchDBException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PunchDBException(ex);
		}
	}

	public synchronized PunchData getFirstPunch(String employee)
		throws PunchDBException {
		try {
			connection.sendMessage(new PunchDBRequest(PunchDBRequest.GET_FIRST,
				new Object[] { employee }));
			PunchDBRequest r = (PunchDBRequest)connection.readMessage();
			if (r.type == PunchDBRequest.RESPONSE_EXCEPTION) {
				throw (Exception)r.param[0];
			}
			assert (r.type == PunchDBRequest.RESPONSE_OK);
			return (PunchData)r.param[0];
		} catch (PunchDBException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PunchDBException(ex);
		}
	}

	public synchronized String[] getEmployeeNames() throws PunchDBException {
		try {
			connection.sendMessage(new PunchDBRequest(
				PunchDBRequest.GET_EMPLOYEES, null));
			PunchDBRequest r = (PunchDBRequest)connection.readMessage();
			if (r.type == PunchDBRequest.RESPONSE_EXCEPTION) {
				throw (Exception)r.param[0];
			}
			assert (r.type == PunchDBRequest.RESPONSE_OK);
			// For this request the server puts the names array itself in param rather than in
			// param[0]. So the whole param is the result, and the cast relies on it keeping its
			// String[] type.
			return (String[])r.param;
		} catch (PunchDBException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PunchDBException(ex);
		}
	}

	@Override
	public synchronized String getPassword(String employee)
		throws PunchDBException, IllegalArgumentException {
		try {
			connection.sendMessage(new PunchDBRequest(PunchDBRequest.GET_PASSWORD,
				new Object[] {employee}));
			PunchDBRequest r = (PunchDBRequest)connection.readMessage();
			if (r.type == PunchDBRequest.RESPONSE_EXCEPTION) throw (Exception)r.param[0];
			assert (r.type == PunchDBRequest.RESPONSE_OK);
			return (String) r.param[0];
		} catch (IllegalArgumentException ex) {
			throw ex;
		} catch (PunchDBException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PunchDBException(ex);
		}
	}
}
