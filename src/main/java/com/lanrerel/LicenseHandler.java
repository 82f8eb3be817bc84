package com.lanrerel;

/**
 * Handles acquiring a license for a given recipient.
 * @see License
 */

public interface LicenseHandler {

    /**
     * Asks for a license on behalf of the recipient. Returns nothing, so the outcome is not
     * reported here.
     */
    void aquireLicense(Object recipient);

}
