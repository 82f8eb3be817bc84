/*
 * Defines the content categories a catalogued file can belong to. Each constant's display text
 * comes from a resource bundle keyed by the constant's name. The enum can also test for the film
 * categories and map a file name's extension to a category.
 */
package sk.quadedex.catalog.object;

import java.util.ResourceBundle;

public enum CTGroup {
	GAME,
	PROGRAM,
	WORK,
	DOC,
	PICTURE,
	AUDIO,
	VIDEO,
	PHOTO,
	OTHER,
	SUBTITLES,
	MOVIE_COMEDY,
	MOVIE_CZECH,
	MOVIE_THRILER,
	MOVIE_ĆHILDREN,
	MOVIE_SCIFI,
	MOVIE_MUSICAL,
	MOVIE_CRIMI,
	MOVIE_CONCERT,
	MOVIE_OTHER,
	MOVIE_HOROR,
	MOVIE_DRAMA,
	MOVIE_FANTASY,
	MOVIE_DOCUMENTARY,
	MOVIE_ACTION,
	MOVIE_ROMANCE,
	MOVIE_XXX
	;
	
 	// members
	public static ResourceBundle	RES;

	static {
		// The bundle's base name is the enum's canonical class name, so that bundle needs a key
		// spelled exactly like each constant. A missing bundle makes class initialization fail.
		RES = ResourceBundle.getBundle(CTGroup.class.getCanonicalName());
	}
	
	// interface
	public static String getDescription(CTGroup code) {
		if (code != null) return RES.getString(code.name());
		return(null);
	}
	
	/**
	 * Any constant whose name starts with MOVIE_ counts as a film, so a new film genre must keep
	 * that prefix.
	 */
	public static boolean isMovie(CTGroup code) {
		if (code != null
		&& code.name().startsWith("MOVIE_"))
			return(true);
		return(false);
	}
	
	// utility
	public static CTGroup getGroupForFilename(String filename) {
		// Matching is case-sensitive and covers only the listed endings. Anything else, such as
		// "clip.MP3" or "notes.txt", yields null.
		CTGroup code = null;
		if (filename != null) {
			if (filename.endsWith(".cda")) code = AUDIO;
			else
			if (filename.endsWith(".mp3")) code = AUDIO;
			else
			if (filename.endsWith(".mpg")) code = VIDEO;
			else
			if (filename.endsWith(".sub")) code = SUBTITLES;
			else
			if (filename.endsWith(".doc")) code = DOC;
			else
			if (filename.endsWith(".xls")) code = DOC;
			else
			if (filename.endsWith(".java")) code = WORK;
			else
			if (filename.endsWith(".gif")) code = PICTURE;
			else
			if (filename.endsWith(".giff")) code = PICTURE;
			else
			if (filename.endsWith(".exe")) code = PROGRAM;
		}
		return(code);
	}
	
	@Override
	public String toString() {
		// Lists and labels show the localized text, so a key missing from the bundle makes this
		// throw.
		return getDescription(this);
	}
}
