/*
 * Builds and holds one catalogued medium: a label, an optional description, a creation date, a
 * state with its note, and a flat list of records for every file and folder under a chosen
 * directory. The directory constructor walks the tree through fillRecords, wrapping each CTRecord
 * in a CTRecordTO. It marks the medium as an audio CD when any file name ends in .cda. Records
 * carry the item label, so setLabel and readExternal push the label into them. writeExternal and
 * readExternal must keep the same field order; records are written through their transfer objects
 * and read back as bare CTRecord.
 */
package sk.quadedex.catalog.object;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import sk.quadedex.catalog.filetreepanel.FileTreeNode;
import sk.quadedex.catalog.table.CTRecordTO;

public class CTItem implements Externalizable {
//----------------------------------------------------------------------------
//	Static members
//----------------------------------------------------------------------------
	// serialVersionUID
	private static final long serialVersionUID = -3844175422624285423L;

	// other
	private static final String	AUDIO_CD	= "Audio CD";

//----------------------------------------------------------------------------
//	Members
//----------------------------------------------------------------------------
	// state
	private Date						_creationDate = null;
	private String						_description = null;
	private String						_label = null;
	private List<CTRecordTO>			_records = null;
	private CTItemState					_state = CTItemState.OK;
    private String 						_stateDescription = null;

//----------------------------------------------------------------------------
//	Construction
//----------------------------------------------------------------------------
	// CTItem
    public CTItem(CTItem item) {
    	// This is a shallow copy: the record list is shared, so adding or removing records through
    	// one item shows in the other.
    	_label			= item._label;
    	_description	= item._description;
    	_creationDate	= item._creationDate;
    	_records		= item._records;
    	_state			= item._state;
    	_stateDescription	= item._stateDescription;
    }

	// CTItem
    public CTItem(ObjectInput in) throws IOException, ClassNotFoundException {
    	// All fields come from readExternal, so the stream must be positioned at data written by
    	// writeExternal.
    	readExternal(in);
    }

	// CTItem
	public CTItem(String label, String description) {
		_label = label;
		_description = description;
		_creationDate = new Date();
		_records = new LinkedList<CTRecordTO>();
	}
	
	// CTItem
	public CTItem(File mainFile, List<File> excludedDirs, String label) {
		// Only a directory is catalogued. For any other file every field except the state keeps
		// its default of null.
		if (mainFile.isDirectory()) {
			_label = label;
			_description = null;
			_creationDate = new Date();
			_records = new LinkedList<CTRecordTO>();
			// The directory gets its own record unless it is a file system root, so a whole drive
			// starts directly with its children.
			if (!FileTreeNode.isRoot(mainFile))
				_records.add(new CTRecordTO(new CTRecord(_label, mainFile, mainFile)));
			// An excluded start directory keeps at most its own record, with none of its contents.
			if (!excludedDirs.contains(mainFile))
				fillRecords(mainFile, mainFile, excludedDirs);
			// description
			for (CTRecordTO record: _records)
				if (record.getFilename() != null
				&&  record.getFilename().endsWith(".cda")) {
					setDescription(AUDIO_CD);
					break;
				}
		}
	}
	
//----------------------------------------------------------------------------
//	Comparison
//----------------------------------------------------------------------------
	public boolean equals(CTItem item) {
		boolean retValue = false;
		// Compares label, description, date and only the number of records, not the records
		// themselves. The parameter type is CTItem, so this overloads Object.equals rather than
		// overriding it, and hash-based collections do not use it.
		if (_label.equals(item._label)
		&& (	(_description == null && item._description == null)
			 || (_description != null
			 	 && item._description != null
			 	 && _description.equals(item._description)))
		&& _creationDate.equals(item._creationDate)
		&& _records.size() == item._records.size()
		)
			retValue = true;
		return retValue;
	}

//----------------------------------------------------------------------------
//	Utility
//----------------------------------------------------------------------------
	// fillRecords
	public void fillRecords(File mainFile, File dir, List<File> excludedDirs) {
		// listFiles returns null when the directory cannot be read, and that directory then adds
		// nothing.
		File[] files = dir.listFiles();
		// unreadable directory
		if (files == null) return;
		for (int index = 0; index < files.length; ++index) {
			// Each entry, file or folder, is added before its contents, which gives a depth-first
			// pre-order list. An excluded folder still gets a record, but its contents are not
			// walked.
			_records.add(new CTRecordTO(new CTRecord(_label, mainFile, files[index])));
			if (	files[index].isDirectory()
			&& !excludedDirs.contains(files[index])) fillRecords(mainFile, files[index], excludedDirs);
		}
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

	// getLabel
	public String getLabel() {
		return _label;
	}

	// getRecords
	public List<CTRecordTO> getRecords() {
		return _records;
	}

	// getState
	public CTItemState getState() {
		return _state;
	}

	// getStateDescription
	public String getStateDescription() {
		return _stateDescription;
	}

	// isAudioWithoutCDDB
	public boolean isAudioWithoutCDDB() {
		// True only while the description is still the exact text the directory constructor sets
		// for .cda files. Any later description turns it off.
		return AUDIO_CD.equals(_description);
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

	// setLabel
	public void setLabel(String label) {
		// The current label must not be null. Records are touched only when the label actually
		// changes.
		if (!_label.equals(label)) {
			_label = label;
			// Every record keeps the owning label, so a rename has to reach all of them.
			for (CTRecordTO record: _records) record.setItem(label);
		}
	}
	
	// setRecords
	public void setRecords(List<CTRecordTO> records) {
		_records = records;
	}

	// setState
	public void setState(CTItemState state) {
		_state = state;
	}

	// setStateDescription
	public void setStateDescription(String stateDescription) {
		_stateDescription = stateDescription;
	}

	// toString
	public String toString() {
		return _label;
	}
	
//----------------------------------------------------------------------------
//	Externalizable
//----------------------------------------------------------------------------
	// readExternal
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// _label;
		_label = (String) in.readObject();
		// _description;
		_description = (String) in.readObject();
		// _creationDate;
		_creationDate = (Date) in.readObject();
		// _state;
		_state = (CTItemState) in.readObject();
		// _stateDescription;
		_stateDescription = (String) in.readObject();
		// _records
		int count = in.readInt();
		// The count comes first and a fresh list is built. Each record gets the item label back,
		// because a record's stored form does not include it.
		_records = new LinkedList<CTRecordTO>();
		for (int index = 0; index < count; ++index) {
			CTRecord record = new CTRecord();
			record.readExternal(in);
			record.setItem(_label);
			_records.add(new CTRecordTO(record));
		}
	}

	// writeExternal
	public void writeExternal(ObjectOutput out) throws IOException {
		// This order must match readExternal field for field.
		out.writeObject(_label);					// _label;
		out.writeObject(_description);				// _description;
		out.writeObject(_creationDate);				// _creationDate;
		out.writeObject(_state);					// _state;
		out.writeObject(_stateDescription);			// _stateDescription;
		out.writeInt(_records.size());				// _records;
		for (CTRecordTO record: _records) {
			record.markCurrentState();
			record.writeExternal(out);
		}
	}
}
