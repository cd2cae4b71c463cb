/*
 * Shows the week's active players from Parse in two lists, the available players and up to three
 * selected ones, and lets the user move players between the lists and submit the three as picks
 * for the league's current week. Loading runs in a chain of background callbacks: onCreate calls
 * getCurrentUser, which calls getLeagueAndWeekInfo, which calls getPlayerInfoForWeek. The last
 * step builds Player objects and places each one by comparing its objectId with the user's stored
 * picks for currentWeek. Both lists, currentWeek, the pick lists and parsePlayerList are shared by
 * the click handlers, the sorts and submitPicks. submitPicks re-reads the league before saving, so
 * picks made for a week that has since moved on are refused and the screen is reloaded.
 */
package com.minevik.www.ftsy;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PlayerActivity extends AppCompatActivity {

    ListView listview, listview2;
    PlayerListAdapter listadapter;
    SelectionListAdapter listadapter2;
    /**
     * The same two lists are handed to the adapters in createListViews, and the code only clears
     * and refills them and never reassigns them.
     */
    ArrayList<Player> playerList = new ArrayList<>();
    ArrayList<Player> selectionList = new ArrayList<>();
    marketValueComparator marketValueSorter;
    playerNameComparator playerNameSorter;
    goalsComparator goalsSorter;
    goalsLastYearComparator goalsLastYearSorter;
    opponentComparator opponentSorter;
    teamComparator teamSorter;
    positionComparator positionSorter;
    /**
     * The per-week arrays from Parse below are indexed by currentWeek. Each one needs at least
     * currentWeek + 1 entries, or the get calls throw.
     */
    List<Integer> goalsList;
    List<String> pick1List;
    List<String> pick2List;
    List<String> pick3List;
    List<Integer> marketValueList;
    List<Integer> pointsList;
    /**
     * One entry per week, which is true once the user has submitted picks for that week.
     * submitPicks uses it to tell a first submission from a change.
     */
    List<Boolean> activeList;
    ArrayList<Boolean> onboardingList;
    TextView explainValueTV, selectedPlayersWeekLabelTV;
    Spinner spinner;
    ArrayAdapter<CharSequence> adapter;
    /**
     * Kept after a load so submitPicks can adjust totalPicks on the very ParseObjects that the
     * query returned.
     */
    List<ParseObject> parsePlayerList;
    ParseObject parsePlayer;
    ParseUser currentUser;
    Globals globals;
    Dialog dialog;
    Player fullPlayer;
    Object clickedItem;
    ParseQuery<ParseObject> leagueQuery;
    ParseObject league;
    List<String> weekDescriptions;
    /**
     * currentWeek is a zero-based index. The label adds one, so index 0 is shown as week 1.
     */
    int currentWeek, totalPicks;
    List<String> opponentList;
    /**
     * Picks may be moved or submitted while either flag is true. When both are false, the click
     * handlers and submitPicks show the closed message instead.
     */
    boolean currentPicksOpen, nextPicksOpen;
    ParseQuery<ParseObject> query;
    boolean resumeHasRun = false;
    /**
     * Defaults to true, which means no onboarding popup. getCurrentUser sets it to false only for
     * a user whose onboarding is unfinished and whose second onboarding entry is false.
     */
    boolean onboardingPlayer = true;

    /**
     * onResume also runs right after onCreate. That first call returns early, because onCreate has
     * already started the user, league and player load.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //----Check if it's coming from onCreate or back from another class.....

        if (!resumeHasRun) {
            resumeHasRun = true;  //skip the first run right after onCreate
            return;
        } else if (leagueQuery != null) {

            // Re-reads the league on every return to this screen, because the week or the open
            // flags may have changed while another activity was in front. This uses leagueQuery,
            // which is only built in getLeagueAndWeekInfo after the user fetch succeeds; until
            // then the load that onCreate started is still the one to fill the lists.
            leagueQuery.getInBackground("bQwN7Kcuuw", new GetCallback<ParseObject>() {
                public void done(ParseObject leagueIn, ParseException e) {
                    if (e == null) {
                        league = leagueIn;
                        currentWeek = league.getInt("currentWeek");
                        currentPicksOpen = league.getBoolean("currentPicksOpen");
                        nextPicksOpen = league.getBoolean("nextPicksOpen");
                        // weekDescriptions is read again as well, because refresh builds the week
                        // label from it.
                        weekDescriptions = (ArrayList) league.get("weekDescriptions");

                        refresh();
                    }
                }
            });

        }
    }

    /**
     * The order of the setup calls matters. getUIElements finds explainValueTV, which the spinner
     * listener uses. createListViews creates both adapters before getCurrentUser starts the load,
     * whose callbacks notify those adapters. Spinner delivers its first selection after layout, by
     * which time both adapters exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Lets the layout extend behind the status bar while keeping its insets stable when the
        // system bars change.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        setContentView(R.layout.activity_player);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        globals = Globals.getInstance();
        // Resets the shared sort stat to the value sort, so the first load is ordered by market
        // value before the user touches the spinner. The string has to match what
        // sortByStatPlayerList tests.
        globals.setCurrentStat("VALUE");

        getUIElements();
        createSpinner();
        createListViews();
        getCurrentUser();
    }

    public void getUIElements(){
        explainValueTV = (TextView)findViewById(R.id.explainValueTV);
        selectedPlayersWeekLabelTV = (TextView)findViewById(R.id.selectedPlayersWeekLabel);
    }



    /**
     * Refreshes the signed-in user from the server, then caches the active and pick lists and
     * decides whether to show the onboarding popup. If the fetch fails nothing further runs: the
     * league is never fetched, leagueQuery stays null, and the lists stay empty.
     */
    public void getCurrentUser(){
        currentUser = ParseUser.getCurrentUser();
        currentUser.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {

                    activeList = (ArrayList) currentUser.get("active");
                    pick1List = (ArrayList) currentUser.get("pick1");
                    pick2List = (ArrayList) currentUser.get("pick2");
                    pick3List = (ArrayList) currentUser.get("pick3");

                    // For an unfinished user, the onboarding list is scanned for any false entry.
                    // If every entry is true, the account is marked complete. Otherwise entry 1
                    // decides this screen's popup. For example, [true, false, true] leaves
                    // finished false and sets onboardingPlayer to false, so the popup is shown.
                    if (currentUser.getBoolean("onboardingComplete") == false){
                        onboardingList = (ArrayList) currentUser.get("onboardingList");
                        boolean finished = true;
                        for (int x = 0; x < onboardingList.size(); x++){
                            if (onboardingList.get(x) == false){
                                finished = false;
                                break;
                            }
                        }
                        if (finished == true){
                            currentUser.put("onboardingComplete", true);
                            currentUser.saveInBackground();
                        } else {
                            onboardingPlayer = onboardingList.get(1);
                        }
                    }

                    if (onboardingPlayer == false){
                        showOnboardingPlayer();
                    }

                    // The league is fetched only after the user fetch succeeds, so the pick lists
                    // are already set when getPlayerInfoForWeek compares player ids against them.
                    getLeagueAndWeekInfo();

                }     // end of fetch user, if
            }
        });    // end of fetch
    }

    /**
     * Fills the stat spinner from the stats_array resource and re-sorts both lists each time a
     * stat is chosen.
     */
    public void createSpinner(){
        spinner = (Spinner) findViewById(R.id.statSpinner);
        adapter = ArrayAdapter.createFromResource(this, R.array.stats_array, R.layout.stats_spinner_item);
        adapter.setDropDownViewResource(R.layout.stats_spinner_dropdown);
        spinner.setAdapter(adapter);

        // Builds a fresh drawable from the background's state and tints it black with SRC_ATOP,
        // which colors only the drawable's visible pixels.
        Drawable spinnerDrawable = spinner.getBackground().getConstantState().newDrawable();
        spinnerDrawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        // setBackground exists from API 16 on. Older devices use setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            spinner.setBackground(spinnerDrawable);
        } else {
            spinner.setBackgroundDrawable(spinnerDrawable);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The chosen item text is stored in Globals, so later loads and moves keep this
                // order. A string that the sort methods don't test leaves both lists in their
                // current order.
                String stat = (String)parentView.getItemAtPosition(position);
                if (stat.equals("VALUE")){
                    explainValueTV.setVisibility(View.VISIBLE);
                } else {
                    explainValueTV.setVisibility(View.INVISIBLE);
                }

                globals.setCurrentStat(stat);
                sortByStatPlayerList(stat);
                sortByStatSelectionList(stat);
                listadapter.notifyDataSetChanged();
                listadapter2.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

    }

    /**
     * Binds the two lists to their views. Tapping a row moves that player to the other list. These
     * moves are local only and reach the server only through submitPicks.
     */
    public void createListViews(){
        listview = (ListView) findViewById(R.id.playerListView);
        listadapter = new PlayerListAdapter(this, playerList);

        listview.setAdapter(listadapter);
        listview.setChoiceMode(ListView.CHOICE_MODE_NONE);

        listview2 = (ListView) findViewById(R.id.selectionListView);
        listadapter2 = new SelectionListAdapter(this, selectionList);

        listview2.setAdapter(listadapter2);
        listview2.setChoiceMode(ListView.CHOICE_MODE_NONE);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                if (currentPicksOpen == false && nextPicksOpen == false) {
                    messagePopUp("Picks are Closed", "Picks are temporarily closed while we calculate last week's stats. Come back in a few minutes.", "OK");
                } else {
                    // The selection is capped at three, so a fourth tap shows a message and moves
                    // nothing.
                    if (selectionList.size() < 3) {

                        // position is used both to read the tapped item and to remove it from
                        // playerList, so the view's rows must stay in the same order as
                        // playerList.
                        clickedItem = listview.getItemAtPosition(position);
                        fullPlayer = (Player) clickedItem;
                        selectionList.add(fullPlayer);
                        playerList.remove(position);
                        // Only the selection list is re-sorted. Removing one element keeps
                        // playerList in its current order.
                        sortByStatSelectionList(globals.getCurrentStat());

                        listadapter.notifyDataSetChanged();
                        listadapter2.notifyDataSetChanged();

                    } else {
                        messagePopUp("Hmmmm...", "You've already selected three players.  If you want to select a different player, remove one of your selections first.", "OK");
                    }
                }
            }

        });

        listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                if (currentPicksOpen == false && nextPicksOpen == false) {
                    messagePopUp("Picks are Closed", "Picks are temporarily closed while we calculate last week's stats. Come back in a few minutes.", "OK");
                } else {
                    clickedItem = listview2.getItemAtPosition(position);
                    fullPlayer = (Player) clickedItem;

                    playerList.add(fullPlayer);
                    selectionList.remove(position);
                    // The returned player is appended at the end of playerList, so the list is
                    // sorted again by the current stat to put the player back in place.
                    sortByStatPlayerList(globals.getCurrentStat());

                    listadapter.notifyDataSetChanged();
                    listadapter2.notifyDataSetChanged();
                }
            }

        });
    }

    /**
     * Builds the league query that onResume and submitPicks reuse, and loads the week index, the
     * open flags and the descriptions before the player load starts.
     */
    public void getLeagueAndWeekInfo(){
        //----Get the current week info from League table.....
        leagueQuery = ParseQuery.getQuery("League");
        // NETWORK_ONLY makes every get go to the server, so an old week or old flags are never
        // read from cache.
        leagueQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        // Only these four keys are fetched. That is enough for the label and for the checks in
        // submitPicks.
        leagueQuery.selectKeys(Arrays.asList("currentWeek", "currentPicksOpen", "nextPicksOpen", "weekDescriptions"));
        leagueQuery.getInBackground("bQwN7Kcuuw", new GetCallback<ParseObject>() {
            public void done(ParseObject leagueIn, ParseException e) {
                if (e == null) {
                    league = leagueIn;
                    currentWeek = league.getInt("currentWeek");
                    currentPicksOpen = league.getBoolean("currentPicksOpen");
                    nextPicksOpen = league.getBoolean("nextPicksOpen");
                    weekDescriptions = (ArrayList) league.get("weekDescriptions");

                    //---- Make "week num" + "(week description)" for the screen
                    int tempDisplayWeekInt = currentWeek + 1;
                    // For example, with currentWeek 4 and description D at index 4, the label
                    // reads "WEEK 5 (D) SELECTED PLAYERS".
                    String tempDisplayWeek = tempDisplayWeekInt + " (" + String.valueOf(weekDescriptions.get(currentWeek)) + ")";
                    selectedPlayersWeekLabelTV.setText("WEEK " + tempDisplayWeek + " SELECTED PLAYERS");

                    getPlayerInfoForWeek();
                }

            }
        });

    }

    /**
     * Queries the Player rows whose active flag is true and turns each one into a Player. Each
     * value is taken at index currentWeek of that row's per-week arrays.
     */
    public void getPlayerInfoForWeek(){
        //----Talk to parse to get the week's player list.....
        query = ParseQuery.getQuery("Player");
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);

        query.whereEqualTo("active", true);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> parsePlayers, ParseException e) {
                if (e == null) {
                    // Emptied again here, so when two queries overlap the later one replaces the
                    // players instead of adding them a second time.
                    playerList.clear();
                    selectionList.clear();
                    parsePlayerList = parsePlayers;

                    for (int x = 0; x < parsePlayerList.size(); x++) {
                        Player player = new Player();
                        parsePlayer = parsePlayerList.get(x);

                        //---player name/info
                        String name = parsePlayer.getString("name");
                        player.setName(name);
                        String displayName = parsePlayer.getString("displayName");
                        player.setDisplayName(displayName);

                        //---market value
                        marketValueList = (ArrayList) parsePlayer.get("marketValue");
                        int marketValue = marketValueList.get(currentWeek);
                        // A value of 0 is shown as 1. For example, marketValue [0, 7] with
                        // currentWeek 0 gives 1, while the stored list is kept unchanged.
                        if (marketValue == 0){
                            marketValue = 1;
                        }
                        player.setMarketValue(marketValue);
                        player.setMarketValueList(marketValueList);

                        //---goals
                        goalsList = (ArrayList) parsePlayer.get("goals");
                        int goals = goalsList.get(currentWeek);
                        player.setGoals(goals);
                        player.setGoalsList(goalsList);

                        // Season goal totals are plain numbers rather than per-week arrays. The
                        // two goals sorts use these fields.
                        int goals1415 = parsePlayer.getInt("goals1415");
                        player.setGoals1415(goals1415);

                        int goals1516 = parsePlayer.getInt("goals1516");
                        player.setGoals1516(goals1516);

                        //---opponent info
                        opponentList = (ArrayList) parsePlayer.get("opponent");
                        String opponent = opponentList.get(currentWeek).toString();
                        player.setOpponent(opponent);
                        player.setOpponentList(opponentList);

                        //---position
                        String position = parsePlayer.getString("Position");
                        player.setPosition(position);

                        //---team
                        String team = parsePlayer.getString("Team");
                        player.setTeam(team);

                        //---points
                        pointsList = (ArrayList) parsePlayer.get("points");
                        player.setPointsList(pointsList);

                        String objectId = parsePlayer.getObjectId();
                        player.setObjectId(objectId);


                        // A player goes to the selection list when its id matches any of the
                        // user's three pick slots for this week. Otherwise it goes to the
                        // available list. A user with no saved picks therefore starts with an
                        // empty selection.
                        if (objectId.equals(pick1List.get(currentWeek)) || objectId.equals(pick2List.get(currentWeek)) || objectId.equals(pick3List.get(currentWeek))){
                            selectionList.add(player);
                        } else {
                            playerList.add(player);
                        }
                    }

                    // Both lists are sorted by the stat held in Globals, so a reload keeps the
                    // order the user chose in the spinner.
                    sortByStatPlayerList(globals.getCurrentStat());
                    sortByStatSelectionList(globals.getCurrentStat());
                    listadapter.notifyDataSetChanged();
                    listadapter2.notifyDataSetChanged();

                }     // end of find players, if
            }
        });    // end of find

    }

    /**
     * Called from the layout with the tapped view. The open flag and the week shown on screen are
     * copied first, because the fetch below overwrites both fields.
     */
    public void submitPicks(View view){
        // Before the user fetch returns there is no league query and nothing loaded to submit.
        if (leagueQuery == null) {
            return;
        }
        final boolean currentPicksOpenOnScreenRightNow = currentPicksOpen;
        final int currentWeekOnScreenRightNow = currentWeek;

        leagueQuery.getInBackground("bQwN7Kcuuw", new GetCallback<ParseObject>() {
            public void done(ParseObject leagueIn, ParseException e) {
                if (e == null) {
                    league = leagueIn;
                    currentWeek = league.getInt("currentWeek");
                    currentPicksOpen = league.getBoolean("currentPicksOpen");
                    nextPicksOpen = league.getBoolean("nextPicksOpen");

                    // Catches a selection made for a week that is no longer open. This happens
                    // when current-week picks were open on screen and are now closed, or when the
                    // week index has moved. For example, if the screen showed week index 3 and the
                    // server now says 4, the message is shown and the lists reload for week 4
                    // without saving.
                    if ((currentPicksOpenOnScreenRightNow == true && currentPicksOpen == false) || (currentWeekOnScreenRightNow != currentWeek)){
                        messagePopUp("New Week", "Picks are closed for the current week as games have already begun.  However, you can make picks for next week right now!  Check out the updated players list.", "OK");
                        refresh();
                    } else if (selectionList.size() == 3 && (currentPicksOpen == true || nextPicksOpen == true)){
                        String newPick1 = selectionList.get(0).getObjectId();
                        String newPick2 = selectionList.get(1).getObjectId();
                        String newPick3 = selectionList.get(2).getObjectId();



                        // The pick lists are read again from the user object, so the old picks for
                        // this week come from the fetched user rather than from any later local
                        // change.
                        pick1List = (ArrayList) currentUser.get("pick1");
                        pick2List = (ArrayList) currentUser.get("pick2");
                        pick3List = (ArrayList) currentUser.get("pick3");
                        // "none" stays the old pick when the user hasn't submitted this week yet.
                        // It matches no player id, so the decrement loop below changes nothing on
                        // a first submission.
                        String oldPick1 = "none";
                        String oldPick2 = "none";
                        String oldPick3 = "none";

                        // On the first submission of a week, the week is marked active and the
                        // league's totalPicks rises by 3, one for each pick. On later submissions
                        // the previous three picks are read instead, so they can be decremented.
                        boolean active = activeList.get(currentWeek);

                        if (active == true) {
                            oldPick1 = pick1List.get(currentWeek);
                            oldPick2 = pick2List.get(currentWeek);
                            oldPick3 = pick3List.get(currentWeek);
                        } else {
                            //---only do this if this is their first pick for this week, set active to true and save this to the User table
                            activeList.set(currentWeek, true);
                            currentUser.put("active", activeList);

                            //----increment the total picks counter in the league table using .increment....
                            league.increment("totalPicks", 3);
                            league.saveInBackground();
                        }



                        //---store the new picks for this week
                        pick1List.set(currentWeek, newPick1);
                        currentUser.put("pick1", pick1List);

                        pick2List.set(currentWeek, newPick2);
                        currentUser.put("pick2", pick2List);

                        pick3List.set(currentWeek, newPick3);
                        currentUser.put("pick3", pick3List);

                        //---player's pick number increment and decrement
                        for (int x = 0; x < parsePlayerList.size(); x++){
                            parsePlayer = parsePlayerList.get(x);
                            String objID = parsePlayer.getObjectId();

                            //----of these three picks, increment
                            if (objID.equals(newPick1) || objID.equals(newPick2) || objID.equals(newPick3)){
                                parsePlayer.increment("totalPicks");
                                parsePlayer.saveInBackground();
                            }
                            if (objID.equals(oldPick1) || objID.equals(oldPick2) || objID.equals(oldPick3)){
                                parsePlayer.increment("totalPicks", -1);
                                parsePlayer.saveInBackground();
                            }
                        }

                        //---do all of the updates at once here during submit
                        currentUser.saveInBackground();

                        messagePopUp("Picks Submitted!", "Remember that players' Values continue to change based on popularity (how many FTSY users select them) until they lock in right before the week's first whistle. You can change your player selections as many times as you want until then.", "OK");
                        // Reloads the players from the server after the save.
                        refresh();
                    } else if (currentPicksOpen == false && nextPicksOpen == false){
                        messagePopUp("Picks are Closed", "Picks are temporarily closed while we calculate last week's stats. Come back in a few minutes.", "OK");
                    } else if (selectionList.size() != 3){
                        messagePopUp("Almost There", "You must select three players.", "OK");
                    }

                } else {
                    // Fetch errors are reported here and nothing is saved.
                    messagePopUp("Something Went Wrong", "We couldn't submit your picks. Check your connection and try again.", "OK");
                }     // end of fetch league and currentWeek, if
            }
        });    // end of fetch

    }

    /**
     * Rebuilds the week label and reloads the players for currentWeek. weekDescriptions has to be
     * loaded already, so this runs only after a league fetch has succeeded.
     */
    public void refresh(){
        //---make "weeknum" + "week description" and write to the screen
        int tempDisplayWeekInt = currentWeek + 1;
        String tempDisplayWeek = tempDisplayWeekInt + " (" + String.valueOf(weekDescriptions.get(currentWeek)) + ")";
        selectedPlayersWeekLabelTV.setText("WEEK " + tempDisplayWeek + " SELECTED PLAYERS");

        // Both lists are emptied at once, so the screen shows no stale players while the week's
        // players load.
        playerList.clear();
        selectionList.clear();
        getPlayerInfoForWeek();

    }

    /**
     * Called from the layout. This name sort is not stored in Globals, so the next move or reload
     * sorts again by the spinner's stat.
     */
    public void sortByPlayerName(View view){

        playerNameSorter = new playerNameComparator();
        Collections.sort(playerList, playerNameSorter);
        listadapter.notifyDataSetChanged();
        Collections.sort(selectionList, playerNameSorter);
        listadapter2.notifyDataSetChanged();
    }

    /**
     * Sorts the available list with the comparator matching the spinner text. The strings must
     * match the items in stats_array exactly, and any other text leaves the order unchanged. A new
     * comparator is created on each call.
     */
    public void sortByStatPlayerList(String stat){
        if (stat.equals("VALUE")){
            marketValueSorter = new marketValueComparator();
            Collections.sort(playerList, marketValueSorter);
        } else if (stat.equals("'16/'17 GOALS")){
            goalsSorter = new goalsComparator();
            Collections.sort(playerList, goalsSorter);
        } else if (stat.equals("'15/'16 GOALS")){
            goalsLastYearSorter = new goalsLastYearComparator();
            Collections.sort(playerList, goalsLastYearSorter);
        } else if (stat.equals("OPPONENT")){
            opponentSorter = new opponentComparator();
            Collections.sort(playerList, opponentSorter);
        } else if (stat.equals("TEAM")){
            teamSorter = new teamComparator();
            Collections.sort(playerList, teamSorter);
        } else if (stat.equals("POSITION")){
            positionSorter = new positionComparator();
            Collections.sort(playerList, positionSorter);
        }

    }

    /**
     * Does the same for the selection list, using the same stat strings and comparators as
     * sortByStatPlayerList.
     */
    public void sortByStatSelectionList(String stat){
        if (stat.equals("VALUE")){
            marketValueSorter = new marketValueComparator();
            Collections.sort(selectionList, marketValueSorter);
        } else if (stat.equals("'16/'17 GOALS")){
            goalsSorter = new goalsComparator();
            Collections.sort(selectionList, goalsSorter);
        } else if (stat.equals("'15/'16 GOALS")){
            goalsLastYearSorter = new goalsLastYearComparator();
            Collections.sort(selectionList, goalsLastYearSorter);
        } else if (stat.equals("OPPONENT")){
            opponentSorter = new opponentComparator();
            Collections.sort(selectionList, opponentSorter);
        } else if (stat.equals("TEAM")){
            teamSorter = new teamComparator();
            Collections.sort(selectionList, teamSorter);
        } else if (stat.equals("POSITION")){
            positionSorter = new positionComparator();
            Collections.sort(selectionList, positionSorter);
        }
    }

    /**
     * Shows the player-selection intro 200 ms later, posted through a Handler created on the main
     * thread. Only its OK button closes it, and pressing OK records the step as done.
     */
    public void showOnboardingPlayer(){
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {

                dialog = new Dialog(PlayerActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.pop_up_message);

                dialog.setCancelable(true);  //----change to false to require them to choose one--------------------------

                TextView titleTV = (TextView) dialog.findViewById(R.id.titleTextView);
                titleTV.setText("Player Selection");

                TextView messageTV = (TextView) dialog.findViewById(R.id.messageTextView);
                messageTV.setText("You can pick any three players you want.  And you can change them every week with no penalty.  The Value tells you how many points you'll get for each goal your player scores.  Keep an eye on it because it changes depending on popularity.  The more people who choose Jamie Vardy, the lower his Value.  Values lock in right before the first game of week.");

                Button actionButton = (Button) dialog.findViewById(R.id.actionButton);
                actionButton.setText("OK");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        onboardingPlayer = true;
                        // Entry 1 is the same onboarding entry that getCurrentUser reads. Setting
                        // it to true and saving stops the popup from showing on the next visit.
                        onboardingList.set(1, true);
                        currentUser.put("onboardingList", onboardingList);
                        currentUser.saveInBackground();

                        dialog.dismiss();

                    }
                }); // end of onClickListener

                // This replaces the earlier setCancelable(true), so back or an outside tap can't
                // close the intro.
                dialog.setCancelable(false);
                dialog.show();

            }
        }, 200);

    }

    /**
     * Shows a one-button popup in the shared dialog field, and the button dismisses it. The same
     * layout and pattern are used for every message on this screen.
     */
    public void messagePopUp(String title, String message, String buttonText){

        dialog = new Dialog(PlayerActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_message);

        dialog.setCancelable(true);  //----change to false to require them to choose one--------------------------

        TextView titleTV = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTV.setText(title);

        TextView messageTV = (TextView) dialog.findViewById(R.id.messageTextView);
        messageTV.setText(message);

        Button actionButton = (Button) dialog.findViewById(R.id.actionButton);
        actionButton.setText(buttonText);
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();

            }
        }); // end of onClickListener

        dialog.show();

    }

    /**
     * Closes the screen with the slide animations in reverse of the ones used when opening another
     * screen.
     */
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Home behaves like back. Contact Us opens its own screen and finishes this one. Any unhandled
     * id is passed to the superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean itemReturned = true;
        int id = item.getItemId();
        if (id == android.R.id.home){
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (id == R.id.questionMark){
            messagePopUp("Player Selection", "You can pick any three players you want.  And you can change them every week with no penalty.  The Value tells you how many points you'll get for each goal your player scores.  Keep an eye on it because it changes depending on popularity.  The more people who choose Jamie Vardy, the lower his Value.  Values lock in right before the first game of the week.", "OK");
        } else if (id == R.id.howToPlay){
            // The text is HTML so that howToMessagePopUp can render the bold headings and the line
            // breaks.
            String titleString = "<b>How To Play</b>";
            String messageString = "<b>How Do I Play?</b>" + "<br>Pick 3 players you think will score." +
                    "Each time one of your players scores, you earn his Value in points." +
                    "Earn more points than your friends for bragging rights." + "<br><br>" +
                    "<b>How Are Values Determined?</b>" + "<br>It’s based on popularity. For example, the more people choose Wayne Rooney, the lower his Value." + "<br><br>" +
                    "<b>Why Do The Values Keep Changing?</b>" + "<br>You can change your picks - at no penalty - unlimited times up until 30 minutes before the first whistle in a gameweek." +
                    "The player's Values will keep changing up until the deadline, depending on popularity." +
                    "So, keep an eye on your players’ Values." + "<br><br>" +
                    "<b>Is it pronounced “Footsie”, “Fantasy” or “Ef – Tee – Es – Why”?</b>" + "<br>Whichever you want. We say Footsie, but we’re only five people. And there are a lot of people in the world.";
            howToMessagePopUp(titleString, messageString, "OK");
        } else if (id == R.id.contactUs){
            Intent intent = new Intent(this, ContactUsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        } else if (id == R.id.signOut){
            signOut();
        } else {
            itemReturned = super.onOptionsItemSelected(item);
        }
        return itemReturned;
    }

    /**
     * Works like messagePopUp, but renders the title and the message with Html.fromHtml and
     * left-aligns the message so longer paragraphs read naturally.
     */
    public void howToMessagePopUp(String title, String message, String buttonText){

        dialog = new Dialog(PlayerActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_message);

        dialog.setCancelable(true);  //----change to false to require them to choose one--------------------------

        TextView titleTV = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTV.setText(Html.fromHtml(title));

        TextView messageTV = (TextView) dialog.findViewById(R.id.messageTextView);
        messageTV.setGravity(Gravity.LEFT);
        messageTV.setText(Html.fromHtml(message));

        Button actionButton = (Button) dialog.findViewById(R.id.actionButton);
        actionButton.setText(buttonText);
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();

            }
        }); // end of onClickListener

        dialog.show();

    }

    /**
     * Asks for confirmation in a two-button dialog. Cancel only dismisses it. Sign Out starts the
     * Parse logout in the background and opens the initial screen without waiting for the logout
     * to finish.
     */
    public void signOut() {

        dialog = new Dialog(PlayerActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_message_two_button);

        dialog.setCancelable(true);  //----change to false to require them to choose one--------------------------

        TextView titleTV = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTV.setText("Sign Out");

        TextView messageTV = (TextView) dialog.findViewById(R.id.messageTextView);
        messageTV.setText("Are you sure you want to sign out?");

        Button actionButton = (Button) dialog.findViewById(R.id.actionButton);
        actionButton.setText("Sign Out");

        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        cancelButton.setText("Cancel");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        }); // end of onClickListener

        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                ParseUser.logOutInBackground();
                Intent intent = new Intent(PlayerActivity.this, InitialActivity.class);
                // NEW_TASK with CLEAR_TASK removes every screen in the current task, so back can't
                // return to this screen after sign out.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        }); // end of onClickListener

        dialog.show();

    }

}
