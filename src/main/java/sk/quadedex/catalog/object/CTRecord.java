/*
 * Describes one file or folder inside a catalogued medium. It holds the name, the path relative to
 * the scanned root, size, modification date, category, the owning item's label and three display
 * flags. The file constructor reads these from disk, and a null filename marks a folder.
 * writeExternal and readExternal define the stored form. That form leaves out the item label and
 * uses a leading boolean to mark a null filename or group. getMovie turns the name into a film
 * title.
 */
package sk.quadedex.catalog.object;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

/**
 * Keep following methods in sync:
 * 		CTRecord(String item, File mainFile, File file)
 * 		readExternal()
 * 		writeExternal()
 */
public class CTRecord implements Externalizable {
//----------------------------------------------------------------------------
//	Static members
//----------------------------------------------------------------------------
	// serialVersionUID
	private static final long serialVersionUID = -6772049033695310419L;

//----------------------------------------------------------------------------
//	Members
//----------------------------------------------------------------------------
	// state
	private Date		_creationDate	= null;
	private String		_description	= null;
	/**
	 * Null marks a folder record.
	 */
	private String		_filename		= null;
	private CTGroup		_group			= null;
	/**
	 * Label of the owning item. It is not stored by writeExternal, so the owner sets it again
	 * after reading.
	 */
	private String		_item			= null;
	private Long		_length			= null;
	/**
	 * Relative to the scanned root: for a file it is the parent folder, for a folder it is the
	 * folder itself.
	 */
	private String		_path			= null;
	/**
	 * The three display flags default to true and are stored with the record.
	 */
	private Boolean		_showRecord		= true;
	private Boolean		_showSubdirs	= true;
	private Boolean		_showSubfiles	= true;

//----------------------------------------------------------------------------
//	Construction
//----------------------------------------------------------------------------
	// CTRecord
    public CTRecord() {
    }
    
	// CTRecord
    public CTRecord(CTRecord record) {
    	// Copies every field one for one; the Date object is shared rather than duplicated.
    	_item			= record._item;
    	_filename		= record._filename;
    	_path			= record._path;
    	_description	= record._description;
    	_length			= record._length;
    	_creationDate	= record._creationDate;
    	_showRecord		= record._showRecord;
    	_showSubfiles	= record._showSubfiles;
    	_showSubdirs	= record._showSubdirs;
    	_group			= record._group;
	}
	
	// CTRecord
	public CTRecord(String item, File mainFile, File file) {
		_item = item;
		// Anything that is not a regular file, including a path that no longer exists, is handled
		// as a folder.
		if (file.isFile()) {
			_filename = file.getName();
			// The root's path length is cut from the front. With root "/mnt/cd" and file
			// "/mnt/cd/films/a.avi" the path is "/films" and the filename "a.avi"; a file directly
			// in the root gets an empty path. The file must lie under mainFile.
			_path = file.getParentFile().getPath().substring(mainFile.getPath().length());
			_group = CTGroup.getGroupForFilename(_filename);
		} else {
			_filename = null;
			// The root itself gets an empty path, and the folder "/mnt/cd/films" gets "/films".
			_path = file.getPath().substring(mainFile.getPath().length());
			_group = null;
		}
		// Despite the field name this is the last-modified time, which is the epoch when the file
		// system cannot report it.
		_creationDate = new Date(file.lastModified());
		// For a folder this is whatever the file system reports, not the total size of its
		// contents.
		_length = file.length();
		// flags
		_showSubfiles = true;
		_showSubdirs = true;
		_showRecord = true;
	}
	
//----------------------------------------------------------------------------
//	Getters
//----------------------------------------------------------------------------
    // getCreationDate
	public Date getCreationDate() {
		return _creationDate;
	}

	// getDescription
	public String getDescription() {
		return _description;
	}

	// getFilename
	public String getFilename() {
		return _filename;
	}

	// getGroup
	public CTGroup getGroup() {
		return _group;
	}

	// getItem
	public String getItem() {
		return _item;
	}

	// getLength
	public Long getLength() {
		return _length;
	}

	// getMovie
	public String getMovie(boolean trim) {
		// A folder falls back to its relative path. With trim set, the last extension is dropped
		// and then one trailing CD1, CD2 or CD3, so "MovieCD2.avi" becomes "Movie". The test is
		// case-sensitive.
		String name = getFilename() == null ? getPath() : getFilename();
		if (trim) {
			int pos = name.lastIndexOf(".");
			if (pos != -1) name = name.substring(0, pos);
			// CD1, CD2, CD3
			if (	name.endsWith("CD1")
			 ||	 	name.endsWith("CD2")
			 ||  	name.endsWith("CD3"))
				name = name.substring(0, name.length() - 3);
		}
		return name;
	}
	
	// getPath
	public String getPath() {
		return _path;
	}

	// getShowRecord
	public Boolean getShowRecord() {
		return _showRecord;
	}

	// getShowSubdirs
	public Boolean getShowSubdirs() {
		return _showSubdirs;
	}

	// getShowSubfiles
	public Boolean getShowSubfiles() {
		return _showSubfiles;
	}

//----------------------------------------------------------------------------
//	Setters
//----------------------------------------------------------------------------
	// setCreationDate
	public void setCreationDate(Date creationDate) {
		_creationDate = creationDate;
	}

	// setDescription
	public void setDescription(String description) {
		_description = description;
	}

	// setFilename
	public void setFilename(String filename) {
		_filename = filename;
	}

	// setGroup
	public void setGroup(CTGroup group) {
		_group = group;
	}

	// setItem
	public void setItem(String item) {
		_item = item;
	}

	// setLength
	public void setLength(Long length) {
		_length = length;	}

	// setPath
	public void setPath(String path) {
		_path = path;
	}

	// setShowRecord
	public void setShowRecord(Boolean showRecord) {
		_showRecord = showRecord;
	}

	// setShowSubdirs
	public void setShowSubdirs(Boolean showSubdirs) {
		_showSubdirs = showSubdirs;
	}

	// setShowSubfiles
	public void setShowSubfiles(Boolean showSubfiles) {
		_showSubfiles = showSubfiles;
	}

//----------------------------------------------------------------------------
//	Externalizable
//----------------------------------------------------------------------------
	// readExternal
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// _filename;
		if (in.readBoolean()) _filename = (String) in.readObject();
		// _path;
		_path = (String) in.readObject();
		// _description;
		_description = (String) in.readObject();
		// _length;
		_length = (Long) in.readObject();
		// _creationDate;
		_creationDate = (Date) in.readObject();
		// _showRecord;
		_showRecord = in.readBoolean();
		// _showSubfiles;
		_showSubfiles = in.readBoolean();
		// _showSubdirs;
		_showSubdirs = in.readBoolean();
		// _group
		if (in.readBoolean()) _group = (CTGroup) in.readObject(); 
	}

	// writeExternal
	public void writeExternal(ObjectOutput out) throws IOException {
		// _filename;
		out.writeBoolean(_filename != null);
		if (_filename != null) out.writeObject(_filename);
		// Path, description, length and date go out as objects and may be null. The three flags go
		// out as primitives and so must be non-null.
		out.writeObject(_path);						// _path;
		out.writeObject(_description);				// _description;
		out.writeObject(_length);					// _length;
		out.writeObject(_creationDate);				// _creationDate;
		out.writeBoolean(_showRecord);				// _showRecord;
		out.writeBoolean(_showSubfiles);			// _showSubfiles;
		out.writeBoolean(_showSubdirs);				// _showSubdirs;
		// The group presence flag must come last, mirroring readExternal.
		out.writeBoolean(_group != null);
		if (_group != null) out.writeObject(_group);
	}
}
