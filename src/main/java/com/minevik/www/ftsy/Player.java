/*
 * Mutable record for one player: names, team, position, opponent, two season goal counts, current
 * goals and market value, four history lists and a selection flag. The list adapters read its
 * getters to fill each row, picking the field by the current stat label. The list setters keep the
 * caller's list object itself, so later changes made through that list show up here too.
 */
package com.minevik.www.ftsy;

import java.util.ArrayList;
import java.util.List;

public class Player {

    private String name;
    private String displayName;
    /**
     * Changed only through selectOrUnselect; there is no setter for it.
     */
    private boolean currentlySelected;

    /**
     * The list adapters show "N/A" for -1 in this field, so -1 marks a player with no count for
     * that season.
     */
    private int goals1415;
    private int goals1516;
    private String opponent;
    private String position;
    private String team;
    private List<Integer> marketValueList;
    private List<Integer> goalsList;
    private List<String> opponentList;
    private List<Integer> pointsList;
    /**
     * Not set by the constructor, so it stays null until setObjectId is called.
     */
    private String objectId;
    private int marketValue;
    private int goals;

    /**
     * Defaults: empty strings, empty lists, both season goal counts and current goals at 0, and a
     * market value of 10.
     */
    public Player() {
        name = "";
        displayName = "";
        currentlySelected = false;
        goals1415 = 0;
        goals1516 = 0;
        opponent = "";
        position = "";
        team = "";
        marketValueList = new ArrayList<Integer>();
        goalsList = new ArrayList<Integer>();
        opponentList = new ArrayList<String>();
        pointsList = new ArrayList<Integer>();
        marketValue = 10;
        goals = 0;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return this.name;
    }

    public void setDisplayName(String name){
        displayName = name;
    }

    public String getDisplayName(){
        return this.displayName;
    }

    /**
     * Flips the flag: false becomes true and true becomes false, so two calls restore the original
     * state.
     */
    public void selectOrUnselect(){
        if(currentlySelected != true){
            currentlySelected = true;
        } else{
            currentlySelected = false;
        }
    }

    public boolean getCurrentlySelected(){
        return currentlySelected;
    }

    public void setGoals1415(int goals){
        goals1415 = goals;
    }

    public int getGoals1415(){ return goals1415; }

    public void setGoals1516(int goals) { goals1516 = goals; }

    public int getGoals1516(){
        return goals1516;
    }

    public void setOpponent(String opponent){
        this.opponent = opponent;
    }

    public String getOpponent(){
        return this.opponent;
    }

    public void setPosition(String position){
        this.position = position;
    }

    public String getPosition(){
        return this.position;
    }

    public void setTeam(String team){
        this.team = team;
    }

    public String getTeam(){
        return this.team;
    }

    /**
     * Stores the given list itself rather than a copy; the same holds for the other list setters.
     */
    public void setMarketValueList(List<Integer> marketValueList){ this.marketValueList = marketValueList; }

    public List<Integer> getMarketValueList(){ return this.marketValueList; }

    public void setGoalsList(List<Integer> goalsList){ this.goalsList = goalsList; }

    public List<Integer> getGoalsList(){ return this.goalsList; }

    public void setOpponentList(List<String> opponentList){ this.opponentList = opponentList;}

    public List<String> getOpponentList(){ return this.opponentList; }

    public void setPointsList(List<Integer> pointsList){ this.pointsList = pointsList; }

    public List<Integer> getPointsList(){ return this.pointsList; }

    public void setObjectId(String objectId){ this.objectId = objectId; }

    public String getObjectId(){ return this.objectId; }

    public void setMarketValue(int marketValue){ this.marketValue = marketValue; }

    public int getMarketValue(){ return this.marketValue; }

    public void setGoals(int goals) { this.goals = goals; }

    public int getGoals() { return this.goals; }

}
