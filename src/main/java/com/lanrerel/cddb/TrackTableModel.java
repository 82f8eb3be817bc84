/*
 * Supplies a Swing table with three columns, track number, title and length, read from a list of
 * Track objects that is sorted when the model is built. Only the title column can be edited, and
 * only while the editable flag is set. An edit writes the new title straight into the Track.
 */
package com.lanrerel.cddb;

import com.lanrerel.util.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

class TrackTableModel extends AbstractTableModel {
    static final long serialVersionUID = 2083343558382459556L;

    List<Track> tracks;

    boolean editable = false;

    public TrackTableModel() {
        this(new ArrayList<Track>());
    }

    public TrackTableModel(Set<Track> tracks) {
        this(Sets.asList(tracks));
    }

    public TrackTableModel(Track[] tracks) {
        this(Arrays.asList(tracks));
    }

    /**
     * Sorts the given list in place and keeps it without copying, so the caller's list, or through
     * Arrays.asList the caller's array, is reordered and shared. A null list is rejected at once.
     */
    public TrackTableModel(List<Track> tracks) {
        if (tracks == null)
            throw new NullPointerException();
        Collections.sort(tracks);
        this.tracks = tracks;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean flag) {
        editable = flag;
    }

    /**
     * An unknown column trips the assertion when assertions are on, and otherwise throws an Error.
     */
    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
        case 0:
            return Integer.class;
        case 1:
            return String.class;
        case 2:
            return Integer.class;
        }
        assert false;
        throw new Error();
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
        case 0:
            return "track#";
        case 1:
            return "title";
        case 2:
            return "length";
        }
        assert false;
        throw new Error();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if (!editable)
            return false;
        return (column == 1);
    }

    /**
     * Stores the value's string form as the title of the Track at that row. Any other column is
     * rejected even though isCellEditable never offers one.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column != 1)
            throw new IllegalArgumentException("wrong column: " + column);
        Track t = tracks.get(row);
        t.setTitle(value.toString());
    }

    public int getColumnCount() {
        return 3;
    }

    public int getRowCount() {
        synchronized (tracks) {
            return tracks.size();
        }
    }

    /**
     * Locks both the model and the track list for the read, and narrows the length to int for the
     * Integer column.
     */
    public synchronized Object getValueAt(int row, int column) {
        synchronized (tracks) {
            Track t = tracks.get(row);
            switch (column) {
            case 0:
                return new Integer(t.getTrackNo());
            case 1:
                return t.getTitle();
            case 2:
                return (int) t.getLength();
            default:
                assert false;
                throw new Error();
            }
        }
    }
}
