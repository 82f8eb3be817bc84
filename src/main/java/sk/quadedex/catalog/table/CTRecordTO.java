/*
 * Extends a catalog record with editing state for the table models. It holds a DBObject that
 * tracks the record's state, an icon for the status column, and a snapshot record taken by initObj
 * that undoObj restores from. Each mark method updates the state and its icon together.
 */
package sk.quadedex.catalog.table;

import sk.quadedex.catalog.object.CTRecord;
import sk.quadedex.common.objects.DBObject;
import sk.quadedex.common.objects.IconData;

public class CTRecordTO extends CTRecord {
    
    public CTRecordTO() {
        initObj();
    }
    
    public CTRecordTO(CTRecord record) {
        super(record);
        initObj();
    }
    
    public IconData getStatus() {
        return _status;
    }
    
    public void setStatus(IconData status) {
        _status = status;
    }
    
    public void markCurrentState() {
        _dbStatus.markCurrentState();
        setStatus(new IconData(null, ""));
    }
    
    public void markNewState() {
        _dbStatus.markNewState();
        setStatus(new IconData(DBObject.addedIcon, ""));
    }
    
    public void markModifiedState() {
        _dbStatus.markModifiedState();
        setStatus(new IconData(DBObject.changedIcon, ""));
    }
    
    public void markDeletedState() {
        _dbStatus.markDeletedState();
        setStatus(new IconData(DBObject.removedIcon, ""));
    }
    
    public void initObj() {
        _dbStatus = new DBObject();
        // Built from this record's values when initObj runs, so undoObj returns to them.
        _dbRecord = new CTRecord(this);
        _processExc = null;
        markCurrentState();
    }
    
    public void undoObj() {
        if(_dbRecord != null) {
            setFilename(_dbRecord.getFilename());
            setDescription(_dbRecord.getDescription());
            setCreationDate(_dbRecord.getCreationDate());
            setLength(_dbRecord.getLength());
            setPath(_dbRecord.getPath());
            setShowRecord(_dbRecord.getShowRecord());
            setShowSubfiles(_dbRecord.getShowSubfiles());
            setShowSubdirs(_dbRecord.getShowSubdirs());
            setGroup(_dbRecord.getGroup());
        }
        // Restoring resets the record to the current state and clears the stored exception even
        // when there is no snapshot.
        markCurrentState();
        _processExc = null;
    }
    
    private IconData _status = null;
    public DBObject _dbStatus;
    /** Puvodny DB zaznam pred updatom. */
    public CTRecord _dbRecord;
    public Exception _processExc;
}
