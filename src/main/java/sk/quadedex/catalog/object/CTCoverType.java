package sk.quadedex.catalog.object;

import java.util.ResourceBundle;

/**
 * Enum CTCoverType, definujúci možné typy coveru
 * 
 */
public enum CTCoverType {
	DVD_COVER_STANDARD,  // štandardný veľký dvd cover
	DVD_COVER_SLIM       // štíhly dvd cover

	;

	public static String getDescription( CTCoverType coverType) {
		if(coverType!=null)
			return RES.getString( coverType.name());
		return null;
	}

	static {
		// Loaded once; a missing bundle makes the enum fail to initialise.
		RES = ResourceBundle.getBundle( CTCoverType.class.getCanonicalName());
	}

	public String toString() {
		// Returns the localized text, so it cannot be fed back to valueOf.
		return getDescription( this);
	}

	public static ResourceBundle RES;

}
