/*
 * Keeps a prospect's identifying data, a free map of extra properties and the call profiles added
 * to it in order. The id is the only value the constructor checks; name and phone may be null.
 * Profiles are only appended, never removed, and getCallProfiles returns a fresh array.
 */
package com.lanrerel.callcenter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * <p>Naive implementation of {@link com.lanrerel.callcenter.Prospect} interface.</p>
 *
 */
class DefaultProspect implements Prospect, Serializable {
  static final long serialVersionUID = -6552697258943586837L;

  static ResourceBundle lang = ResourceBundle.getBundle("com.lanrerel.callcenter.Language");

  String id;
  String name; // handy additional info - not needed for identification.
  String phone;
  Vector<CallProfile> profiles;   // collects all call profiles of the prospect
  Map<Object,Object> properties;  // key-value-pairs of additional descriptions of this <code>Prospect</code>

  /**
   * The no-argument form fills every field with fixed sample values, including a two-entry
   * property map.
   */
  public DefaultProspect() { this("007", "Jane Doe", "n/a", sampleMap()); }

  public DefaultProspect(String id, String name, String phone, Map<Object,Object> properties) {
    if (id == null) throw new IllegalArgumentException("id must not be null");
    // The null test must come first, because length() on null would throw NullPointerException.
    if (id.length() < 1) throw new IllegalArgumentException("id must not be empty");
    this.id = id;
    this.name = name;
    this.phone = phone;
    // A supplied map is kept as given, so the caller's later changes show through getProperties;
    // null becomes an empty map.
    this.properties = properties == null ? new HashMap<Object,Object>() :  properties;
    profiles = new Vector<CallProfile>();
  }
  
  private static Map<Object,Object> sampleMap() {
    Map<Object,Object> map = new HashMap<Object,Object>();
    map.put("website URL", "http://www.sample-company.example/");
    map.put("email address", "info@sample-company.example");
    return map;
  }

  public String getID() { return id; }
  public String getName() { return name; }
  public String getPhone() { return phone; }
  public Map<Object,Object> getProperties() { return properties; }
  
  public boolean addCallProfile(CallProfile p) {
    // Vector.add always returns true, so the same profile can be added twice.
    return profiles.add(p);
  }
  
/** returns all <code>CallProfile</code> records that have been added
        to this <code>Prospect</code>, in the order they were added. */
  public CallProfile[] getCallProfiles() {
    return profiles.toArray(new CallProfile[profiles.size()]);
  }

  @Override
  public String toString() {
    String s = lang.getString("prospect") + " (" + id + "): ";
    s += "name: " + name + "; phone: " + phone;
    // Properties are listed in the map's iteration order, which a HashMap does not specify.
    for (Iterator i = properties.keySet().iterator(); i.hasNext(); ) {
      Object k = (String) i.next();
      s += "; " + k + ": " + properties.get(k);
    }
    return s;
  }
}
