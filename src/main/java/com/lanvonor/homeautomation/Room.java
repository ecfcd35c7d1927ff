/*
 * Holds a room's id, type and boards, with the boards in four separate lists, one per board kind.
 * getAllSwitchBoards joins them into a new list in a fixed order: switches, curtains, DC lights,
 * then locks. The list getters return the live lists, so callers that add or remove boards change
 * the room itself. AddSwitchBoard leaves the choice of list to SwitchBoardFactory and passes this
 * room as the owner. The copy constructor gives a room whose board lists can be changed without
 * touching the source room.
 */
package com.lanvonor.homeautomation;

import java.util.ArrayList;

/**
 * A room and its switch boards, kept in four lists by the kind of board (see SwitchBoardFactory).
 */
public class Room extends BasicInfo {

    /**
     * Set only through the constructors; the copy constructor reaches it through this(String)
     * because it is final.
     */
    private final String id;
    private String type;
    private final ArrayList<SwitchBoardAppliances> switchBoardsWithSwitches = new ArrayList<>();
    private final ArrayList<SwitchBoardAppliances> switchBoardsWithCurtains = new ArrayList<>();
    private final ArrayList<SwitchBoardAppliances> switchBoardsWithDcLights = new ArrayList<>();
    private final ArrayList<SwitchBoardAppliances> switchBoardsWithLocks = new ArrayList<>();

    public Room(String id) {
        this.id = id;
    }

    /**
     * Deep copy: every board is copied and re-parented to the new room.
     */
    public Room(Room room) {
        this(room.getId());
        setName(room.getName());
        setType(room.getType());
        setIdForDragSort(room.getIdForDragSort());
        copyBoards(room.getSwitchBoardsWithSwitches(), switchBoardsWithSwitches);
        copyBoards(room.getSwitchBoardsWithCurtains(), switchBoardsWithCurtains);
        copyBoards(room.getSwitchBoardsWithDcLights(), switchBoardsWithDcLights);
        copyBoards(room.getSwitchBoardsWithLocks(), switchBoardsWithLocks);
    }

    /**
     * setParent makes each copied board belong to this room rather than to the room it was copied
     * from.
     */
    private void copyBoards(ArrayList<SwitchBoardAppliances> from, ArrayList<SwitchBoardAppliances> to) {
        for (SwitchBoardAppliances board : from) {
            SwitchBoardAppliances copy = new SwitchBoardAppliances(board);
            copy.setParent(this);
            to.add(copy);
        }
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<SwitchBoardAppliances> getSwitchBoardsWithSwitches() {
        return switchBoardsWithSwitches;
    }

    public ArrayList<SwitchBoardAppliances> getSwitchBoardsWithCurtains() {
        return switchBoardsWithCurtains;
    }

    public ArrayList<SwitchBoardAppliances> getSwitchBoardsWithDcLights() {
        return switchBoardsWithDcLights;
    }

    public ArrayList<SwitchBoardAppliances> getSwitchBoardsWithLocks() {
        return switchBoardsWithLocks;
    }

    public ArrayList<SwitchBoardAppliances> getAllSwitchBoards() {
        // A fresh list, so adding to the result leaves the room unchanged; the board objects
        // themselves are shared, not copied.
        ArrayList<SwitchBoardAppliances> all = new ArrayList<>(switchBoardsWithSwitches);
        all.addAll(switchBoardsWithCurtains);
        all.addAll(switchBoardsWithDcLights);
        all.addAll(switchBoardsWithLocks);
        return all;
    }

    /**
     * Files a new board with this MAC under the list its MAC ending names.
     */
    public SwitchBoardAppliances AddSwitchBoard(String mac) {
        return SwitchBoardFactory.getInstance().createUpdateSwitchboard(mac, this);
    }
}
