package com.minevik.www.ftsy;

/**
 * One row of the Friends and League lists: a friend or league member (type 0) or a league
 * (type 1), with last week's points, the season total and the head-to-head record against the
 * signed-in user.
 */
public class Friend {

    private int type;
    private String name = "";
    private String phoneNumber;
    private String objectID;
    private int lastWeek;
    private int total;
    private int wins;
    private int loses;
    private int draws;
    private boolean confirmed;
    private boolean approved;

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    public String getObjectID() { return objectID; }

    public void setObjectID(String objectID) { this.objectID = objectID; }

    public int getLastWeek() { return lastWeek; }

    public void setLastWeek(int lastWeek) { this.lastWeek = lastWeek; }

    public int getTotal() { return total; }

    public void setTotal(int total) { this.total = total; }

    public void addWin() { wins++; }

    public void addLose() { loses++; }

    public void addDraw() { draws++; }

    public String getRecord() { return wins + "-" + loses + "-" + draws; }

    public boolean getConfirmed() { return confirmed; }

    public void setConfirmed(boolean confirmed) { this.confirmed = confirmed; }

    public boolean getApproved() { return approved; }

    public void setApproved(boolean approved) { this.approved = approved; }
}
