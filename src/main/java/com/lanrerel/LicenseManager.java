package com.lanrerel;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the installed licences. On first use it installs those stored in the class-path
 * resource com/lanrerel/resource/licenses.dat, if there is one.
 * @see License
 * @see Licensed
 */
public final class LicenseManager {

	static final String LICENSE_FILE = "com/lanrerel/resource/licenses.dat";

	private static LicenseManager manager = null;

	private final List<License> licenses = new ArrayList<License>();

	private LicenseManager() {
	}

	public static synchronized LicenseManager getLicenseManager() {
		if (manager == null) {
			manager = new LicenseManager();
			manager.load();
		}
		return manager;
	}

	/**
	 * Installs the stored licences. A licence file that cannot be read installs none, which
	 * the next check reports.
	 */
	private void load() {
		InputStream res = LicenseManager.class.getClassLoader().getResourceAsStream(LICENSE_FILE);
		if (res == null) return;
		try (ObjectInputStream in = new ObjectInputStream(res)) {
			for (Object o : (List) in.readObject()) install((License) o);
		} catch (IOException | ClassNotFoundException | ClassCastException ex) {
			System.err.println("cannot read " + LICENSE_FILE + ": " + ex);
		}
	}

	public synchronized void removeAllLicenses() {
		licenses.clear();
	}

	public synchronized void install(License license) {
		licenses.add(license);
	}

	/**
	 * Writes the installed licences in the form load reads.
	 */
	public synchronized void store(OutputStream out) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(new ArrayList<License>(licenses));
		oos.close();
	}

	/**
	 * Counts a use of the first valid installed licence that covers the licensee.
	 * @throws LicensingException when no such licence is installed
	 */
	public synchronized void checkLicense(Object licensee) throws LicensingException {
		for (License l : licenses) {
			if (l.covers(licensee) && l.isValid()) {
				l.use();
				return;
			}
		}
		throw new LicensingException(licensee.getClass());
	}

}
