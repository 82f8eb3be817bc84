package com.lanrerel;

import java.security.GeneralSecurityException;

/**
 * LicensingException is a General Security Exception related to some sort of 
 * copyright license requirement.
 */

public class LicensingException extends GeneralSecurityException {

	/**
	 * A fixed serial version keeps serialized instances compatible while the class shape stays the
	 * same.
	 */
	static final long serialVersionUID = -5481412368042467878L;

	LicensingException() {
		super("valid license required");
	}

	/**
	 * The class is added by string concatenation, so a null class prints as "null".
	 */
	LicensingException(Class classWithoutLicense) {
		super("no valid license for class: " + classWithoutLicense);
	}

	LicensingException(Exception ex) {
		super(ex);
	}

	LicensingException(String msg) {
		super(msg);
	}

	/**
	 * A null license gives "no license available"; otherwise the license's toString is included in
	 * the message.
	 */
	LicensingException(License license) {
		super(
			(license == null)
				? "no license available"
				: "not a valid license: " + license);
	}

}
