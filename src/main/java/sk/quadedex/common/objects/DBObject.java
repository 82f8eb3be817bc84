/*
 * Keeps one record's edit state as an int code that only the mark methods set. The only query
 * tells whether the record is unchanged since it was stored.
 */
package sk.quadedex.common.objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Edit state of one record: current (as stored), new, modified or deleted, with the icons that
 * show the states in tables.
 */
public class DBObject {

    /**
     * The codes are private, so callers see the state only through hasCurrentState; new, modified
     * and deleted all make it return false.
     */
    private static final int STATE_CURRENT = 0;
    private static final int STATE_NEW = 1;
    private static final int STATE_MODIFIED = 2;
    private static final int STATE_DELETED = 3;

    /**
     * These icons are shared by all instances and load once, when the class is initialised.
     */
    public static Icon addedIcon = new ImageIcon(DBObject.class.getResource("/sk/quadedex/common/images/added.gif"));
    public static Icon changedIcon = new ImageIcon(DBObject.class.getResource("/sk/quadedex/common/images/changed.gif"));
    public static Icon removedIcon = new ImageIcon(DBObject.class.getResource("/sk/quadedex/common/images/removed.gif"));

    public DBObject() {
        // A fresh object counts as stored and unchanged until one of the other mark methods is
        // called.
        markCurrentState();
    }

    public void markCurrentState() {
        _state = STATE_CURRENT;
    }

    public void markNewState() {
        _state = STATE_NEW;
    }

    public void markModifiedState() {
        _state = STATE_MODIFIED;
    }

    public void markDeletedState() {
        _state = STATE_DELETED;
    }

    public boolean hasCurrentState() {
        return _state == STATE_CURRENT;
    }

    private int _state;
}
