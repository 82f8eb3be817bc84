/*
 * Exposes a wrapped PunchDB as an RMI remote object: the UnicastRemoteObject superclass exports it
 * on construction, and each remote method passes its arguments straight to the matching PunchDB
 * operation. PunchDBException and FormatException thrown by the database travel back to the remote
 * caller unchanged.
 */
package com.lanrerel.timeregister;

import com.lanrerel.util.FormatException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;

/**
 * Permits access of any PunchDB via the network or RMI respectively.
 *
 */
public class RemotePunchDBImpl extends UnicastRemoteObject implements RemotePunchDB  {
	static final long serialVersionUID = -1961035218581191053L;
	
	PunchDB db;
	
	/**
	 * Constructs a new remotly exposed PunchDB.
	 * @param db the PunchDB to be accesed
	 * @throws RemoteException
	 */
	public RemotePunchDBImpl(PunchDB db) 
	throws RemoteException {
		this.db=db;
	}
	
	public void remoteStore(PunchData entry) throws RemoteException, 
													PunchDBException {
		db.store(entry);
	}

	public void remotePunch(PunchData entry) throws RemoteException,
													PunchDBException, 
													FormatException {
		// Validation is left to the wrapped database's punch; for a PunchDataAnalyser that runs
		// verifyPunch before storing.
		db.punch(entry);
	}

	public boolean remoteDelete(PunchData entry) 
		throws RemoteException, PunchDBException, UnsupportedOperationException {
		return db.delete(entry);
	}

	/**
	 * PunchDataAnalyser is serializable, so RMI sends the filtered result to the client as a copy,
	 * not as a remote reference.
	 */
	public PunchDataAnalyser remoteRetrievePunchData(String employee, Date after,
					Date before, String location) throws RemoteException, PunchDBException {
		return db.retrievePunchData(employee, after, before, location);
	}

	public PunchData remoteGetLastPunch(String employee) throws RemoteException,
																PunchDBException {
		return db.getLastPunch(employee);
	}

	public PunchData remoteGetFirstPunch(String employee) throws RemoteException,
																PunchDBException {
		return db.getFirstPunch(employee);
	}

	public String[] remoteGetEmployeeNames() throws RemoteException, PunchDBException {
		return db.getEmployeeNames();
	}

	/**
	 * Returns whatever the wrapped database gives; a PunchDataAnalyser always returns null here.
	 */
	public String remoteGetPassword(String employee) throws RemoteException, PunchDBException, IllegalArgumentException {
		return db.getPassword(employee);
	}

}
