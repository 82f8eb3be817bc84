/*
 * Links one resource to a composition with a role, an importance and an optional comment. Only the
 * role can change after construction, through setRole, which ContributionTableModel calls when a
 * table cell is edited.
 */
package com.lanrerel.cddb;

import java.io.Serializable;

/**
 * A resource's part in a composition: its role, importance and a comment (may be null).
 */
public class Contribution implements Serializable {

    static final long serialVersionUID = 3301722519573838610L;

    Resource resource;

    Role role;

    /**
     * CDDBXmcdParser gives the disc performer importance 1.
     */
    int importance;

    String comment;

    public Contribution(Resource resource, Role role, int importance, String comment) {
        this.resource = resource;
        this.role = role;
        this.importance = importance;
        this.comment = comment;
    }

    public Resource getResource() {
        return resource;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public int getImportance() {
        return importance;
    }

    public String getComment() {
        return comment;
    }
}
