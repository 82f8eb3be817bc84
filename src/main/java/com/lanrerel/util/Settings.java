package com.lanrerel.util;

import com.lanrerel.LicenseManager;
import com.lanrerel.LicensingException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Settings gives access to the class-path resources and the application properties
 * (resource com/lanrerel/resource/properties), and holds the licence check.
 */
public final class Settings {

    static final String PROPERTIES = "com/lanrerel/resource/properties";

    private static final ClassLoader loader = Settings.class.getClassLoader();
    private static Properties properties = null;

    private Settings() {
    }

    /**
     * Finds a class-path resource by its path name, e.g. "com/lanrerel/resource/image/x.gif".
     * Returns null when there is no such resource.
     */
    public static URL getResource(String name) {
        return loader.getResource(name);
    }

    public static synchronized Properties getProperties() {
        if (properties == null) {
            Properties p = new Properties();
            try (InputStream in = loader.getResourceAsStream(PROPERTIES)) {
                if (in != null) p.load(in);
            } catch (IOException ex) {
                throw new IllegalStateException("cannot read " + PROPERTIES, ex);
            }
            properties = p;
        }
        return properties;
    }

    public static String getProperty(String key) {
        return getProperties().getProperty(key);
    }

    /**
     * Reads the current properties published at application.online.properties.url.
     */
    public static Properties getOnlineProperties() throws IOException {
        Properties p = new Properties();
        try (InputStream in = new URL(getProperty("application.online.properties.url")).openStream()) {
            p.load(in);
        }
        return p;
    }

    /**
     * Makes the class loader of the application classes the current thread's context class
     * loader (under Ant the task classes have a loader of their own), and drops the properties
     * read so far, so that the next getProperty reads the resource anew.
     */
    public static synchronized void setContextClassLoader() {
        Thread.currentThread().setContextClassLoader(loader);
        properties = null;
    }

    /**
     * Throws an unchecked SecurityException, caused by a LicensingException, unless an installed
     * licence covers the given object.
     */
    public static void checkLicense(Object licensee) {
        try {
            LicenseManager.getLicenseManager().checkLicense(licensee);
        } catch (LicensingException ex) {
            throw new SecurityException(ex.getMessage(), ex);
        }
    }

}
