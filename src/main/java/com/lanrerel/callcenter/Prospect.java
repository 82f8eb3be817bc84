package com.lanrerel.callcenter;

import java.io.Serializable;
import java.util.Map;

/**
 An implementation of <code>Prospect</code> represents a single
 person or contact who should be reached by a phone call. Each
 prospect has some identifying attributes:
 <ul>
 <li>ID: A unique ID of the prospect in the data base</li>
 <li>Name: The name of the prospect</li>
 <li>Phone number: The phone number of the prospect</li>
 </ul>
 Moreover additional information in the form of property-value-pairs
 can be obtained from method <code>getProperties</code>. The ID is
 used to identify a prospect uniquely.<br><br>
 Each <code>Prospect</code> must conform to the contract of 
 <code>Serializable</code>.<br><br>
 A prospect can hold several call profiles and the results from a business call
 (e.g. filled in by a salesperson). The collection of these call profiles is
 also maintained in an implementation of <code>Prospect</code>.
 
 @see CallProfile
 */

public interface Prospect extends Serializable {
 /**
  Returns the unique ID of this <code>Prospect</code>.
  @return the unique ID of this <code>Prospect</code> stored in the database
 */
 public String getID();

 /**
  Returns the name of this <code>Prospect</code>.
  @return the name of the prospect
  */
 public String getName();

 /**
  Returns the phone number of this <code>Prospect</code>.
  @return the phone number of the prospect as String
  */
 public String getPhone();

 /**
  Returns the properties of this <code>Prospect</code>.
  Each property represents a single piece of information or attribute
  of this prospect.
  @return the properties of the prospect
  */
 public Map<Object, Object> getProperties();

 /**
  Adds <code>profile</code> to the collection of this
  <code>Prospect</code>'s call profiles.
  @param profile the call profile to add
  @return <code>true</code> if the list has changed.
  */
 public boolean addCallProfile(CallProfile profile);

 /**
  Returns a set of call profiles, each representing a business call to
  this prospect.
  @return an array of call profiles of this <code>Prospect</code>
  */
 public CallProfile[] getCallProfiles();
}
