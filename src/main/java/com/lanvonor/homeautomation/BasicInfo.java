package com.lanvonor.homeautomation;

/**
 * Base of the model: a name, the id the drag lists sort by, and the owner (the board of a switch,
 * the room of a board).
 */
public class BasicInfo {

    private String name;
    private long idForDragSort;
    /**
     * Null until set. Room's copy constructor sets it on each copied board to the new room, never
     * to the source room.
     */
    private BasicInfo parent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getIdForDragSort() {
        return idForDragSort;
    }

    public void setIdForDragSort(long idForDragSort) {
        this.idForDragSort = idForDragSort;
    }

    public BasicInfo getParent() {
        return parent;
    }

    public void setParent(BasicInfo parent) {
        this.parent = parent;
    }
}
