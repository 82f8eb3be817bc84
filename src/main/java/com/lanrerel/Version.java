/*
 * Reads version facts from Settings: release version, required Java version and a build number
 * that is an epoch millisecond timestamp, also shown as a release date. getVersionString joins
 * them into a banner, adding a warning when the running Java version sorts below the required one.
 * checkForUpgrade compares the local build number with the one found in the online properties.
 */
package com.lanrerel;

import com.lanrerel.net.Spider;
import com.lanrerel.util.Settings;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

/**
 * Version provides the common version information about the Java Framework.
 */

public final class Version {

	private Version() {
	}

	public static String getVersionString() {
		String s = "Alex's Java Framework (Sample.example), Version " + getReleaseVersion();
		s += "\nBuild number: " + getBuildNumber();
		s += "\nreleased: "+getBuildDate();
		// checkJavaVersion throws RuntimeException when java.version is missing; that case is
		// caught and becomes a warning line instead of failing the banner.
		try { if (!checkJavaVersion()) {
			s += "\n(warning: you may have to upgrade your JRE, this package requires version ";
			s += getRequiredJavaVersion();
			s += " or better";
			String v = System.getProperty("java.runtime.version");
			s += "; you are running on Java Runtime Version "+v+")";
		} }
		catch (RuntimeException e) {
			s += "(warning: your system property java.runtime.version cannot be determined)";
		}
		s += "\n(c) 2002-2004 Sample.example (www.sample.example/developer)";
		return s;
	}

	public static boolean checkJavaVersion() {
		String jvmv = System.getProperty("java.version");
		if (jvmv==null) throw new RuntimeException("cannot determine system property java.runtime.version");
		// Plain string comparison, character by character: running 1.6.0_01 against a required 1.5
		// compares '6' with '5', so the check passes.
		if (jvmv.compareTo(getRequiredJavaVersion()) < 0) {
			return false;
		}
		return true;
	}

	public static long getBuildNumber() {
		return Long.parseLong(Settings.getProperty("application.version.build"));
	}

	public static Date getBuildDate() {
		return new Date(getBuildNumber());
	}

	/**
	 * @return if there is an update available
	 */
	public static boolean checkForUpgrade() throws IOException {
		String updateString = Settings.getOnlineProperties().getProperty("application.version.build");
		if (updateString==null) throw new IOException("could not connect to upgrade URL");
		// A non-numeric online value throws NumberFormatException; a larger number means a newer
		// build, so online 1200 against local 1100 returns true.
		long update = Long.parseLong(updateString);
		return updateString!=null && update>getBuildNumber();
	}

	public static URL getOnlineJarFile() throws MalformedURLException {
		return new URL(Settings.getProperty("application.vendor.jarfile.url"));
	}

	static String getRequiredJavaVersion() {
		return Settings.getProperty("application.required.java.version");
	}
	public static String getReleaseVersion() {
		return Settings.getProperty("application.version");
	}

	public static String getLicenseText() {
		try {
			return new Spider(Settings.getResource(
				Settings.getProperty("application.vendor.license"))
			).getContentAsString();
		} catch (IOException e) {
			throw new Error();
		}
	}

	public static void main(String [] args) {
		System.out.println(getVersionString());
	}

}
