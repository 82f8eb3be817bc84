package com.lanrerel.timeregister;

import com.lanrerel.util.FormatException;

import java.net.MalformedURLException;
import java.rmi.AccessException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * The class is a PunchDB which forwards all method calls to
 * a PunchDB exposed via the network or RMI respectively.
 *
 */
public class RemotePunchDBClient implements PunchDB {
	RemotePunchDB remoteDB;
	
	
	/**
	 * Creates a new RemotePunchDBClient which forwards all
	 * mehtod calls to the given remote PunchDB.
	 * @param remoteDB the hidden database
	 */
	public RemotePunchDBClient(RemotePunchDB remoteDB) {
		this.remoteDB=remoteDB;
	}

	public void store(PunchData entry) throws PunchDBException {
		try {
			remoteDB.remoteStore(entry);
		} catch (RemoteException ex) {
			throw new PunchDBException(ex);
		}
	}
	
	public void punch(PunchData entry) throws PunchDBException, FormatException {
		try {
			remoteDB.remotePunch(entry);
		} catch (RemoteException ex) {
			throw new PunchDBException(ex);
		}
	}

	public boolean delete(PunchData entry) throws PunchDBException, 
									UnsupportedOperationException {
		try {
			return remoteDB.remoteDelete(entry);
		} catch (RemoteException ex) {
			throw new PunchDBException(ex);
		}
	}

	public PunchDataAnalyser retrievePunchData(String employee, Date after,	Date before,
					String location) throws PunchDBException {
		try {
			return remoteDB.remoteRetrievePunchData(employee, after, before, location);
		} catch (RemoteException ex) {
			throw new PunchDBException(ex);
		}
	}

	public PunchData getLastPunch(String employee) throws PunchDBException {
		try {
			return remoteDB.remoteGetLastPunch(employee);
		} catch (RemoteException ex) {
			throw new PunchDBException(ex);
		}
	}

	public PunchData getFirstPunch(String employee) throws PunchDBException {
		try {
			return remoteDB.remoteGetFirstPunch(employee);
		} catch (RemoteException ex) {
			throw new PunchDBException(ex);
		}
	}

	public String[] getEmployeeNames() throws PunchDBException {
		try {
			return remoteDB.remoteGetEmployeeNames();
		} catch (RemoteException ex) {
			throw new PunchDBException(ex);
		}
	}
	
	public String getPassword(String employee) 
	throws PunchDBException, IllegalArgumentException {
		try {
			return remoteDB.remoteGetPassword(employee);
		} catch (RemoteException ex) {
			throw new PunchDBException(ex);
		}
	}

	/**
	 * Retrieves the RemotePunchDB interface with the default name from a given remote server.
	 * @param server the network path identifying the server 
	 * @return the RemotePunchDB interface which can be used as a RemotePunchDBClient initialisation
	 * @throws NotBoundException
	 * @throws RemoteException
	 * @throws AccessException
	 * @throws MalformedURLException
	 */
	public static RemotePunchDB getRemoteObject(String server) 
	throws NotBoundException, RemoteException, AccessException, MalformedURLException 
	{
		return (RemotePunchDB)Naming.lookup("//" + server + "/" + RemotePunchDB.BINDING_NAME);
	}
	
}
