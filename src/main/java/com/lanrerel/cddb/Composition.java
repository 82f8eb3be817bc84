/*
 * Models a tree of compositions in which each node owns its tracks and contributions, with child
 * compositions below it. The getAll methods walk the tree depth first, listing a node's own items
 * before each child's items, in child order. CDDBXmcdParser builds one flat composition per disc
 * from its tracks and performer.
 */
package com.lanrerel.cddb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A musical work or album: title, genre, recording year, description, its own tracks and
 * contributions, and child compositions. Compositions sort by title, ignoring case.
 */
public class Composition implements Comparable<Composition>, Serializable {

    static final long serialVersionUID = -3322465640707434311L;

    String title;

    Composition parent;

    Genre genre;

    int recordingYear;

    String description;

    /**
     * getChildren returns this list itself, so children are added through it.
     */
    List<Composition> children = new ArrayList<Composition>();

    /**
     * These are this node's tracks only; getAllTracks appends the children's tracks.
     */
    List<Track> tracks = new ArrayList<Track>();

    List<Contribution> contributions = new ArrayList<Contribution>();

    public Composition(String title, Genre genre, int recordingYear, String description) {
        this.title = title;
        this.genre = genre;
        this.recordingYear = recordingYear;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public Composition getParent() {
        return parent;
    }

    public Genre getGenre() {
        return genre;
    }

    public int getRecordingYear() {
        return recordingYear;
    }

    public String getDescription() {
        return description;
    }

    public Collection<Composition> getChildren() {
        return children;
    }

    public void addTrack(Track track) {
        tracks.add(track);
    }

    public void addContribution(Contribution contribution) {
        contributions.add(contribution);
    }

    /**
     * Returns the stored list, not a copy, so changes made by the caller alter this composition.
     */
    public List<Track> getCompositionTracks() {
        return tracks;
    }

    /**
     * The tracks of this composition and of all its children.
     */
    public List<Track> getAllTracks() {
        // Starting from a copy means the recursive addAll never touches the stored list. For a
        // node with tracks [1,2] and one child with [3], the result is [1,2,3].
        List<Track> list = new ArrayList<Track>(tracks);
        for (Composition c : children) {
            list.addAll(c.getAllTracks());
        }
        return list;
    }

    public List<Contribution> getCompositionContributions() {
        return contributions;
    }

    /**
     * The contributions to this composition and to all its children.
     */
    public List<Contribution> getAllContributions() {
        List<Contribution> list = new ArrayList<Contribution>(contributions);
        for (Composition c : children) {
            list.addAll(c.getAllContributions());
        }
        return list;
    }

    /**
     * Titles are compared ignoring case, so "abc" and "ABC" rank equal. A null title on either
     * side throws from CASE_INSENSITIVE_ORDER.
     */
    public int compareTo(Composition c) {
        return String.CASE_INSENSITIVE_ORDER.compare(title, c.title);
    }

    public String toString() {
        return title;
    }
}
