/*
 * Handles program registration. A license key is the first twelve hex digits of an MD5 hash of a
 * fixed prefix plus the e-mail, and keys are compared ignoring case. The static FULL flag records
 * whether the stored pair checks out. registerProgram checks a key, saves the e-mail and key into
 * the main properties, then reports the registration over HTTP on a background thread. pingLink
 * fills the version and e-mail into a URL template and copies proxy values from the same
 * properties into the JVM system properties before connecting.
 */
package sk.quadedex.catalog.object;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.Properties;

import sk.quadedex.catalog.CTMain;
import sk.quadedex.catalog.TrialVersionException;

public class User {

	//--------------------------------------------------------------------------
	// Static members
	//--------------------------------------------------------------------------
	public static String EMAIL		 	= "";
	public static String LICENSE_KEY 	= "";
	/**
	 * Stays true until readFromFile sets it, and getVersion reads it.
	 */
	public static boolean FULL			= true;

	public static final String			INSTALL_PING_LINK =
			"http://www.medialibrary.example/medialibrary_install.php?version=%VERSION%&email=%EMAIL%";
	
	public static final String			REGISTER_PING_LINK =
			"http://www.medialibrary.example/medialibrary_register.php?version=%VERSION%&email=%EMAIL%";

	// license key size
	private static final int 			LICENSE_KEY_SIZE	= 12;
	private static final String 		HASH_ALGORITHM		= "MD5";
	
	/**
	 * The hex digit for each value 0 to 15, indexed by a nibble.
	 */
	private static final String[]		PSEUDO = {"0",
												  "1",
												  "2",
												  "3",
												  "4",
												  "5",
												  "6",
												  "7",
												  "8",
												  "9",
												  "A",
												  "B",
												  "C",
												  "D",
												  "E",
												  "F"};

	//--------------------------------------------------------------------------
	// Static utility
	//--------------------------------------------------------------------------
	public static synchronized String computeHash(byte[] data) throws NoSuchAlgorithmException {
		byte[] digest = null;
		// Each call gets its own MessageDigest, and the result is the whole digest as uppercase
		// hex, 32 characters for MD5.
		MessageDigest hash = MessageDigest.getInstance(HASH_ALGORITHM);
		hash.update(data);
		digest = hash.digest();
		return byteArrayToHexString(digest);
	}

	/**
	 * Prints a sample e-mail, its generated key and the check result, showing that
	 * createRegistration and checkRegistration agree.
	 */
	public static void main(String[] args) {
		String email = "user@mail.example";
		String licenseKey = createRegistration(email);
		System.out.println(email);
		System.out.println(licenseKey);
		System.out.println(User.checkRegistration(email, licenseKey));
	}

	public static void readFromFile() throws IOException, ParseException {
		FULL = checkRegistration(EMAIL, LICENSE_KEY);
	}

	// byteArrayToHexString
	private static String byteArrayToHexString(byte[] input) {
		byte actualByte = 0x0;
		if ( input != null && input.length > 0 ) {
			StringBuffer output = new StringBuffer( 2 * input.length );
			for ( int index = 0; index < input.length; index++ ) {
				// The shift sign-extends the byte, so the final 0xF mask keeps the index within 0
				// to 15. For example, 0xA7 becomes -6 after the shift, then 10 after the mask,
				// giving "A", and its low nibble gives "7".
				actualByte = (byte) (input[ index ] & 0xF0);
				actualByte >>>= 4;
				actualByte &= 0xF;
				output.append(PSEUDO[ actualByte ]);
				actualByte = (byte) (input[ index ] & 0xF);
				output.append(PSEUDO[ actualByte ]);
			}
			return ( new String( output ) );
		}
		// Null or empty input gives null, not an empty string.
		return ( null );
	}

	// checkRegistration
	public static boolean checkRegistration(String email, String licenseKey) {
		boolean rc = false;
		// The prefix is part of the hash input. getBytes uses the platform charset, so an e-mail
		// with non-ASCII characters can hash differently on different systems.
		String hashSource = "MC " + email;
		try {
			// Only the first twelve hex characters count, compared without regard to case. A null
			// key gives false.
			rc = computeHash(hashSource.getBytes()).substring(0, LICENSE_KEY_SIZE).equalsIgnoreCase(licenseKey);
		} catch (NoSuchAlgorithmException exc) {
			// Without MD5 both this and createRegistration fall back to the hex of the raw input
			// bytes, so the two stay consistent with each other.
			rc = byteArrayToHexString(hashSource.getBytes()).substring(0, LICENSE_KEY_SIZE).equalsIgnoreCase(licenseKey);
		}
		// A failure is only printed, and callers act on the returned flag.
		if (!rc) System.out.println("No or bad registration for email: " + email);
		return rc;
	}

	// createRegistration
	public static String createRegistration(String email) {
		String licenseKey = "";
		String hashSource = "MC " + email;
		try {
			licenseKey = computeHash(hashSource.getBytes()).substring(0, LICENSE_KEY_SIZE);
		} catch (NoSuchAlgorithmException exc) {
			licenseKey = byteArrayToHexString(hashSource.getBytes()).substring(0, LICENSE_KEY_SIZE);
		}
		// return
		return licenseKey;
	}

	// registerProgram
	public static void registerProgram(String email, String licenseKey) throws TrialVersionException {
		if (checkRegistration(email, licenseKey)) {
			// Both values are stored only after the key passes the check, and they are saved
			// before the ping starts.
			CTMain.getProperties().setProperty("email", email);
			CTMain.getProperties().setProperty("licenseKey", licenseKey);
			CTMain.saveProperties();
			pingLink(REGISTER_PING_LINK, email);
		} else {
			// A wrong key leaves the properties untouched.
			throw new TrialVersionException("Bad registration key for e-mail");
		}
	}

	// getVersion
	public static String getVersion() {
		// The text depends on FULL, so it reflects the last readFromFile result.
		return FULL ? "Version 1.10" : "Trial version 1.10";
	}

	// pingLink
	public static void pingLink(final String link, final String email) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Writes proxy values from the program properties into the JVM-wide system
				// properties, which every thread sees. proxyHost is blanked unless proxySet is
				// "true".
				Properties systemSettings = System.getProperties();
				systemSettings.put("proxySet", CTMain.getProperties().getProperty("proxySet"));
				systemSettings.put("proxyHost", "true".equalsIgnoreCase(CTMain.getProperties().getProperty("proxySet")) ? CTMain.getProperties().getProperty("proxyHost") : "");
				systemSettings.put("proxyPort", CTMain.getProperties().getProperty("proxyPort"));
				System.setProperties(systemSettings);

				try {
					// The placeholders are filled and then spaces become %20; no other characters
					// are encoded.
					String pingLink = link.replaceAll("%VERSION%", User.getVersion());
					pingLink = pingLink.replaceAll("%EMAIL%", email);
					pingLink = pingLink.replaceAll(" ", "%20");
					URL url = new URL(pingLink);
					HttpURLConnection c = (HttpURLConnection) url.openConnection();
					// Opening the input stream sends the request; the response body is not read.
					c.getInputStream();
				} catch (MalformedURLException e) {
					// Errors are only printed and the thread ends, so the caller never hears of
					// them.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		// Returns at once while the request runs on its own thread.
		thread.start();
	}
}
