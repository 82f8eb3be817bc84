/*
 * Declares the RMI contract through which a PunchDB is reached over the network. Each method
 * mirrors one PunchDB operation under a remote prefix and adds RemoteException, which
 * RemotePunchDBClient turns into PunchDBException.
 */
package com.lanrerel.timeregister;

import com.lanrerel.util.FormatException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * Describes remote access to a PunchDB.
 *
 */
public interface RemotePunchDB extends Remote {
	/**
	 * Name that the client lookup appends to "//server/", so the exported object must be bound
	 * under this same name for Naming.lookup to find it.
	 */
	static final String BINDING_NAME = "RemotePunchDB";
	
	void remoteStore(PunchData entry) throws RemoteException, PunchDBException;
	void remotePunch(PunchData entry) throws RemoteException, PunchDBException, FormatException;
	boolean remoteDelete(PunchData entry) 
		throws RemoteException, PunchDBException, UnsupportedOperationException;
	PunchDataAnalyser remoteRetrievePunchData(String employee, Date after, Date before, String location)
				throws RemoteException, PunchDBException;
	PunchData remoteGetLastPunch(String employee) 
				throws RemoteException, PunchDBException;
	PunchData remoteGetFirstPunch(String employee) 
				throws RemoteException, PunchDBException;
	String[] remoteGetEmployeeNames() throws RemoteException, PunchDBException;
	String remoteGetPassword(String employee) 
			throws RemoteException, PunchDBException;
}
