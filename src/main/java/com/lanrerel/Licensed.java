package com.lanrerel;

/**
 * Declares no methods; implementing it is the whole contract.
 */
public interface Licensed {
    /**
     * Marker interface for a class 
     * that is protected or managed with the {@link LicenseManager} class. 
     * @see License
     */

}
