package sk.quadedex.catalog.object;

import java.util.ResourceBundle;

/**
 * Lists the states a catalogued medium can be in. Display names come from a resource bundle keyed
 * by each constant's name.
 */
public enum CTItemState {
	OK,
	LEND,		// lend
	LOST,		// lost
	BAD			// unreadable
	;
	
 	// members
	public static ResourceBundle	RES;
	
	static {
		RES = ResourceBundle.getBundle(CTItemState.class.getCanonicalName());
	}
	
	// interface
	public static String getDescription(CTItemState state) {
		if (state != null) return RES.getString(state.name());
		return(null);
	}
	
	@Override
	public String toString() {
		// Shows the localized name; a key missing from the bundle makes this throw.
		return getDescription(this);
	}
}
