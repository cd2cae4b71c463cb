/*
 * Shows one group's league standings for the signed-in user and lets the group admin approve or
 * deny pending join requests. Loading is a chain of background Parse calls, each started from the
 * previous one's callback: the user is fetched, then the League record for the week number and
 * pick flags, then the Group and its members, then (for the admin only) the pending requests, and
 * only then is the list built. Each step fills fields that later steps read, so the order matters,
 * and any failure shows an error popup and ends the chain. contactList backs the list adapter;
 * sorting, approving and denying change it in place and then refresh the adapter.
 */
package com.minevik.www.ftsy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LeagueActivity extends ActionBarActivity {

    /**
     * Both flags are copied from the League record in getCurrentWeek and together decide
     * lastWeekDisplayPending.
     */
    boolean currentPicksOpen;
    boolean nextPicksOpen;
    /**
     * The code treats this as the number of scored weeks: the label shows currentWeek + 1, and
     * points lists are read at index currentWeek - 1 and compared over indices 0 to currentWeek -
     * 1.
     */
    int currentWeek;
    ParseUser currentUser;
    String userID;
    /**
     * The signed-in user's per-week points, compared index by index with each member's points list
     * to count wins, losses and draws.
     */
    ArrayList <Integer> myPoints;
    ParseObject league;
    ParseQuery<ParseObject> leagueQuery;
    ParseQuery<ParseUser> membersQuery;
    ParseRelation<ParseUser> membersRelation;
    ParseRelation<ParseUser> requestsRelation;
    ParseQuery<ParseUser> requestsQuery;
    ParseQuery<ParseObject> groupQuery;
    ParseUser member;
    Friend currentFriend;
    /**
     * Rows handed to the adapter. Members are added and sorted first, and for the admin the
     * pending requests are then appended unsorted.
     */
    ArrayList <Friend> contactList = new ArrayList<>();
    /**
     * Reused for each member in the loading loop, so it always holds the list of the member being
     * processed.
     */
    ArrayList <Integer> pointsList;
    ArrayList <Integer> totalPointsList;
    LeagueListAdapter listAdapter;
    ListView listview;
    String groupID;
    /**
     * Raw query results. requests is searched by object id when the admin approves or denies a
     * row.
     */
    List <ParseUser> members;
    List <ParseUser> requests;
    TextView groupNameTV;
    TextView weekLabelTV;
    ParseObject group;
    /**
     * Holds the most recent popup. Every popup method overwrites it, and the button listeners
     * dismiss whatever it holds when clicked.
     */
    Dialog dialog;
    String groupAdmin;

    /**
     * Per-screen onboarding flags read from the user; entry 3 belongs to this screen.
     */
    ArrayList <Boolean> onboardingList;
    /**
     * Defaults to true, so the onboarding popup appears only when entry 3 is actually read as
     * false.
     */
    boolean onboardingLeagues = true;

    totalComparator totalSorter;
    lastWeekComparator lastWeekSorter;
    nameComparator nameSorter;

    /**
     * REMAIN_OPEN_ACTIVITY_CODE is returned on back or up navigation, and FINISH_ACTIVITY_CODE
     * when leaving for the contact screen. A stats screen that returns FINISH_ACTIVITY_CODE makes
     * this activity finish as well.
     */
    static final int REMAIN_OPEN_ACTIVITY_CODE = 2222;
    static final int FINISH_ACTIVITY_CODE = 1111;
    static final int FRIEND_STATS_REQUEST2 = 3;

    /**
     * Set when current picks are closed but next picks are open, then passed to the adapter when
     * the list is built.
     */
    boolean lastWeekDisplayPending = false;

    //On create the view is set and the toolbar.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Lay the content out behind the status bar.
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_league);

        //Set the toolbar.
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Retrieve group object ID from intent
        groupID = getIntent().getExtras().getString("groupID");
        // The text views must be found before the load chain starts, because later callbacks write
        // the week label and group name into them.
        getUIElements();
        getCurrentUser();
    }

    public void getUIElements(){
        groupNameTV = (TextView) findViewById(R.id.groupNameTextView);
        weekLabelTV = (TextView) findViewById(R.id.weekLabelTextView);
    }

    //Get all the relevant data for the current user.
    public void getCurrentUser(){
        // The cached session user is refreshed with fetchInBackground so that points and
        // onboarding flags come from the server before they are read.
        currentUser = ParseUser.getCurrentUser();
        userID = currentUser.getObjectId();
        currentUser.fetchInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser parseUserIn, ParseException e) {
                if(e == null){
                    myPoints = (ArrayList <Integer>) currentUser.get("points");

                    // When onboarding is already complete, onboardingLeagues keeps its default of
                    // true and no popup is shown.
                    if( !currentUser.getBoolean("onboardingComplete")){
                        onboardingList = (ArrayList <Boolean>) currentUser.get("onboardingList");
                        boolean finished = true;
                        // finished stays true only if every flag is true; an empty list also
                        // counts as finished.
                        for(int x = 0; x < onboardingList.size(); x++){
                            if( !onboardingList.get(x) ){
                                finished = false;
                                break;
                            }
                        }
                        // When every screen has been seen, the user is marked complete and saved
                        // in the background, and this screen's popup is skipped.
                        if(finished){
                            currentUser.put("onboardingComplete",true);
                            currentUser.saveInBackground();
                        }else{
                            onboardingLeagues = onboardingList.get(3);
                        }
                    }

                    if(!onboardingLeagues){
                        showOnboardingLeagues();
                    }
                    // Runs only after the user fetch succeeds, so myPoints is set before the
                    // member loop compares against it.
                    getCurrentWeek();
                }else{
                    messagePopUp("Something Went Wrong", "We couldn't load this league. Check your connection and try again.", "OK");
                }
            }
        });

    }
    public void getCurrentWeek(){
        leagueQuery = ParseQuery.getQuery("League");
        // NETWORK_ONLY skips the query cache so the week number and pick flags are always current;
        // selectKeys fetches only those fields.
        leagueQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        leagueQuery.selectKeys(Arrays.asList("currentWeek", "currentPicksOpen", "nextPicksOpen", "weekDescriptions"));
        // The League is a single record looked up by a fixed object id, not one derived from the
        // group.
        leagueQuery.getInBackground("bQwN7Kcuuw", new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject leagueIn, ParseException e) {
                if(e == null){
                    league = leagueIn;

                    currentWeek = league.getInt("currentWeek");
                    currentPicksOpen = league.getBoolean("currentPicksOpen");
                    nextPicksOpen = league.getBoolean("nextPicksOpen");
                    // For example, currentPicksOpen false with nextPicksOpen true sets the flag,
                    // while any other combination leaves it false.
                    if(!currentPicksOpen && nextPicksOpen){
                        lastWeekDisplayPending = true;
                    }
                    // The label is one ahead of the stored value: currentWeek 2 displays "WEEK 3".
                    int tempDisplayWeek = currentWeek + 1;
                    weekLabelTV.setText("WEEK " + tempDisplayWeek);
                    getGroupMembers();
                }else{
                    messagePopUp("Something Went Wrong", "We couldn't load this league. Check your connection and try again.", "OK");
                }
            }
        });
    }

    public void getGroupMembers(){
        groupQuery = ParseQuery.getQuery("Group");
        groupQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        // groupID comes from the intent extra read in onCreate.
        groupQuery.getInBackground(groupID, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject groupIn, ParseException e) {
                if(e == null) {
                    group = groupIn;
                    // The admin field is compared with the user's object id to decide who sees
                    // requests, the admin footer text and the approval dialog.
                    groupAdmin = group.getString("admin");
                    groupNameTV.setText(group.getString("name"));
                    membersRelation = group.getRelation("members");
                    membersQuery = membersRelation.getQuery();
                    membersQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
                    // Only the fields the rows need are fetched for each member.
                    membersQuery.selectKeys(Arrays.asList("fullName", "objectId", "points", "totalPoints"));
                    membersQuery.findInBackground(new FindCallback<ParseUser>() {
                        @Override
                        public void done(List<ParseUser> membersIn, ParseException e) {
                            if (e == null) {
                                members = membersIn;
                                for (int x = 0; x < members.size(); x++) {
                                    member = members.get(x);
                                    currentFriend = new Friend();
                                    currentFriend.setType(0);
                                    currentFriend.setName(member.getString("fullName"));
                                    // The phone-number slot of a member row holds the member's
                                    // object id, the same value as the object id slot.
                                    currentFriend.setPhoneNumber(member.getObjectId());
                                    currentFriend.setObjectID(member.getObjectId());
                                    int points;
                                    int totalPoints ;
                                    // With currentWeek 0 there is no scored week, so both values
                                    // are 0 and the lists are not read. Otherwise the last scored
                                    // entry is used: currentWeek 3 reads index 2.
                                    if(currentWeek > 0) {
                                         pointsList = (ArrayList <Integer>) member.get("points");
                                         totalPointsList = (ArrayList <Integer>) member.get("totalPoints");
                                         points = pointsList.get(currentWeek - 1).intValue();
                                        totalPoints = totalPointsList.get(currentWeek - 1).intValue();
                                    }else{
                                        points = 0 ;
                                        totalPoints = 0 ;
                                    }
                                    currentFriend.setLastWeek(points);
                                    currentFriend.setTotal(totalPoints);
                                    // The comparison is from this member's side against the
                                    // signed-in user. For example, member 4 against user 6 calls
                                    // addWin, 6 against 4 calls addLose, and equal scores call
                                    // addDraw. With currentWeek 0 the loop does not run.
                                    for(int z = 0; z < currentWeek; z++){
                                        if(pointsList.get(z) < myPoints.get(z)){
                                            currentFriend.addWin();
                                        }else if(pointsList.get(z) > myPoints.get(z) ){
                                            currentFriend.addLose();
                                        }else{
                                            currentFriend.addDraw();
                                        }
                                    }
                                    // Loaded members are approved rows, so tapping them opens
                                    // stats rather than the approval dialog.
                                    currentFriend.setApproved(true);
                                    contactList.add(currentFriend);
                                }
                                // Members are sorted before any requests are appended, so request
                                // rows start at the end of the list until the user sorts again.
                                totalSorter = new totalComparator();
                                Collections.sort(contactList, totalSorter);
                                // Only the admin loads pending requests; everyone else goes
                                // straight to building the list.
                                if (userID.equals(groupAdmin)){
                                    getRequests();
                                }else{
                                    createListView();
                                }
                            } else {
                                messagePopUp("Something Went Wrong", "We couldn't load this league. Check your connection and try again.", "OK");
                            }
                        }
                    });

                } else {
                    messagePopUp("Something Went Wrong", "We couldn't load this league. Check your connection and try again.", "OK");
                }
            }
        });

    }

    public void getRequests(){
        requestsRelation = group.getRelation("requests");
        requestsQuery = requestsRelation.getQuery();
        requestsQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        requestsQuery.selectKeys(Arrays.asList("fullName", "objectId", "points", "totalPoints"));
        requestsQuery.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> requestsIn, ParseException e) {
                if(e == null){
                    requests = requestsIn;
                    // Request rows carry zero points and approved false. That makes a tap on them
                    // open approveMember for the admin instead of the stats screen.
                    for(int x = 0; x < requests.size(); x++){
                        ParseUser requestUser = requests.get(x);
                        currentFriend = new Friend();
                        currentFriend.setType(0);
                        currentFriend.setName(requestUser.getString("fullName"));
                        currentFriend.setPhoneNumber(requestUser.getObjectId());
                        currentFriend.setObjectID(requestUser.getObjectId());
                        currentFriend.setLastWeek(0);
                        currentFriend.setTotal(0);
                        currentFriend.setApproved(false);
                        contactList.add(currentFriend);
                    }

                    // The list is built only after requests are appended, so the adapter starts
                    // with the complete row set.
                    createListView();
                }else{
                    messagePopUp("Something Went Wrong", "We couldn't load this league. Check your connection and try again.", "OK");
                }
            }
        });
    }

    public void createListView(){
        listview = (ListView) findViewById(R.id.leagueListView);

        //Set the footer of the listview to an add member button.
        if (groupAdmin.equals(userID)) {
            View footer = getLayoutInflater().inflate(R.layout.friends_footer, null);
            TextView actionTV = (TextView) footer.findViewById(R.id.actionName);
            actionTV.setText("Add Member to League");
            listview.addFooterView(footer);
        }else{
            View footer = getLayoutInflater().inflate(R.layout.friends_footer, null);
            TextView actionTV = (TextView) footer.findViewById(R.id.actionName);
            actionTV.setText("Request to Add New Member");
            listview.addFooterView(footer);
        }

        //Set the adapter for the listview.
        listAdapter = new LeagueListAdapter(this, contactList, userID, lastWeekDisplayPending);
        listview.setAdapter(listAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                //If the user selected a list item...
                if (position < contactList.size()) {
                    Object o = listview.getItemAtPosition(position);
                    Friend f = (Friend) o;

                    // Approved rows open the stats screen for that user, with a request code that
                    // onActivityResult checks.
                    if (f.getApproved()) {
                        Intent intent = new Intent(LeagueActivity.this, StatsActivity.class);
                        intent.putExtra("targetStatsUser", f.getObjectID());
                        startActivityForResult(intent, FRIEND_STATS_REQUEST2);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else if (userID.equals(groupAdmin)) {
                        approveMember(f);
                    }
                    //If user selected the add member button...
                } else {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    if (groupAdmin.equals(userID)) {
                        // The role string passed to the fragment tells it whether the admin or a
                        // plain member is adding.
                        AddMemberDialogFragment.newInstance(group.getObjectId(), "admin").show(ft, "FitFuse");
                    } else {
                        AddMemberDialogFragment.newInstance(group.getObjectId(), "member").show(ft, "FitFuse");
                    }
                }
            }
        });
    }

    /**
     * Both buttons look up f's matching user in requests by object id and remove it from the
     * requests relation. Deny also drops the row, while Approve keeps it and hands it to
     * addMember. If no id matches, neither button changes anything.
     */
    public void approveMember(Friend f){
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_message_two_button);
        dialog.setCancelable(true);
        TextView titleTV = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTV.setText("Approve Member");
        TextView messageTV = (TextView) dialog.findViewById(R.id.messageTextView);
        messageTV.setText("A current member of this league has requested to add this user to the league.  Do you want to approve them?");
        Button actionButton = (Button) dialog.findViewById(R.id.actionButton);
        actionButton.setText("Approve");
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        cancelButton.setText("Deny");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                for(int x = 0; x < requests.size(); x++){
                    if(requests.get(x).getObjectId().equals(f.getObjectID())){
                        requestsRelation.remove(requests.get(x));
                        // The relation change is persisted only by saving the group.
                        group.saveInBackground();
                        contactList.remove(f);
                        listAdapter.notifyDataSetChanged();
                        break;
                    }
                }

            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                for(int x = 0; x < requests.size(); x++){
                    if(requests.get(x).getObjectId().equals(f.getObjectID())){
                        requestsRelation.remove(requests.get(x));
                        group.saveInBackground();
                        // The row is marked approved locally before the cloud call returns, so the
                        // list updates at once; addMember undoes this if the call fails.
                        f.setApproved(true);
                        listAdapter.notifyDataSetChanged();
                        addMember(f);
                        break;
                    }
                }
            }
        });
        dialog.show();

    }

    public void addMember(Friend f){
        // The cloud function receives the user's and group's object ids. Only its error path is
        // handled; on success the row is already shown as approved.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userID", f.getObjectID());
        params.put("groupID", group.getObjectId());
        ParseCloud.callFunctionInBackground("addMemberToLeague", params, new FunctionCallback<String>() {
            @Override
            public void done(String success, ParseException e) {
                if (e != null) {
                    // An approved request row goes back to a request, and the request is kept.
                    if (contactList.contains(f)) {
                        f.setApproved(false);
                        // A pointer built from the stored object id is enough to add the user back
                        // to the relation without fetching them.
                        requestsRelation.add(ParseUser.createWithoutData(ParseUser.class, f.getObjectID()));
                        group.saveInBackground();
                        listAdapter.notifyDataSetChanged();
                    }
                    messagePopUp("Something Went Wrong", "We couldn't add this member to the league. Check your connection and try again.", "OK");
                }
            }
        });
    }

    /**
     * A local relation taken from group is used, so this works without getRequests having run, but
     * group must already be loaded. The user is added to the group's requests and saved in the
     * background.
     */
    public void requestToAddMember(ParseUser userToAdd){
        ParseRelation<ParseUser> requestsRelation = group.getRelation("requests");
        requestsRelation.add(userToAdd);
        group.saveInBackground();
    }

    /**
     * The sort methods reorder contactList in place and then refresh the adapter that displays it,
     * once the list has been built.
     */
    public void sortByLastWeek(View view) {

        lastWeekSorter = new lastWeekComparator();
        Collections.sort(contactList, lastWeekSorter);
        // The adapter exists only after createListView, so a sort before loading finishes reorders
        // the list without refreshing the view.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public void sortByTotal(View view) {

        totalSorter = new totalComparator();
        Collections.sort(contactList, totalSorter);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public void sortByName(View view) {

        nameSorter = new nameComparator();
        Collections.sort(contactList, nameSorter);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public void showOnboardingLeagues(){
        // The popup is posted 200 ms later on a Handler instead of being shown directly from the
        // fetch callback.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog = new Dialog(LeagueActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.pop_up_message);
                dialog.setCancelable(true);
                TextView titleTV = (TextView) dialog.findViewById(R.id.titleTextView);
                titleTV.setText("Leagues");
                TextView messageTV = (TextView) dialog.findViewById(R.id.messageTextView);
                messageTV.setText("Welcome to your first league.  Leagues exist so you can compete against groups of friends.");
                Button actionButton = (Button) dialog.findViewById(R.id.actionButton);
                actionButton.setText("OK");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Accepting marks entry 3 as seen locally and on the user, so the popup
                        // does not come back on later visits.
                        onboardingLeagues = true;
                        onboardingList.set(3,true);
                        currentUser.put("onboardingList",onboardingList);
                        currentUser.saveInBackground();
                        dialog.dismiss();
                    }
                });
                // This overrides the earlier setCancelable(true), so the popup can only be closed
                // with OK, which is what records the flag.
                dialog.setCancelable(false);
                dialog.show();
            }
        }, 200L);
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        switch( requestCode ) {
            case FRIEND_STATS_REQUEST2 :
                // A stats screen finishing with FINISH_ACTIVITY_CODE closes this screen too; other
                // results leave it open.
                if( resultCode == FINISH_ACTIVITY_CODE ) {
                    finish();
                }
                break;
        }


    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        // The caller gets REMAIN_OPEN_ACTIVITY_CODE, which signals that it should stay open after
        // this one closes.
        setResult(REMAIN_OPEN_ACTIVITY_CODE, resultIntent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Every branch except default returns true to mark the menu item as handled.
            case R.id.questionMark:
                messagePopUp("Leagues", "Compete against your friends.  See who is winning week by week and season long.", "OK");
                return true;
            case R.id.howToPlay:
                // The text is built as HTML so the bold headings and line breaks are rendered by
                // howToMessagePopUp through Html.fromHtml.
                StringBuilder htmlText = new StringBuilder();
                String titleString = "<b>How To Play</b>";

                htmlText.append("<b>How Do I Play?</b><br>");
                htmlText.append("Pick 3 players you think will score.");
                htmlText.append("Each time one of your players scores, you earn his Value in points.");
                htmlText.append("Earn more points than your friends for bragging rights.");
                htmlText.append("<br><br>");

                htmlText.append("<b>How Are Values Determined?</b><br>");
                htmlText.append("It’s based on popularity. For example, the more people choose Wayne Rooney, the lower his Value.");
                htmlText.append("<br><br>");

                htmlText.append("<b>Why Do The Values Keep Changing?</b><br>");
                htmlText.append("You can change your picks - at no penalty - unlimited times up until 30 minutes before the first whistle in a gameweek.");
                htmlText.append("The player's Values will keep changing up until the deadline, depending on popularity.");
                htmlText.append("So, keep an eye on your players’ Values.");
                htmlText.append("<br><br>");

                htmlText.append("<b>Is it pronounced “Footsie”, “Fantasy” or “Ef – Tee – Es – Why”?</b><br>");
                htmlText.append("Whichever you want. We say Footsie, but we’re only five people. And there are a lot of people in the world.");

                String messageString = htmlText.toString();

                howToMessagePopUp(titleString, messageString, "OK");
                return true;
            case R.id.contactUs:
                Intent resultIntent = new Intent();
                // FINISH_ACTIVITY_CODE is set before finishing, so the screen that started this
                // one gets that result along with the contact screen opening.
                setResult(FINISH_ACTIVITY_CODE, resultIntent);
                Intent intent = new Intent( this, ContactUsActivity.class );
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
                return true;
            case R.id.signOut:
                signOut();
                return true;
            case android.R.id.home:
                resultIntent = new Intent();
                // Up-navigation reports the same result as the back button.
                setResult(REMAIN_OPEN_ACTIVITY_CODE, resultIntent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Cancel only closes the dialog. Sign Out logs out in the background and starts the initial
     * screen.
     */
    public void signOut(){
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_message_two_button);
        dialog.setCancelable(true);
        TextView titleTV = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTV.setText("Sign Out");
        TextView messageTV = (TextView) dialog.findViewById(R.id.messageTextView);
        messageTV.setText("Are you sure you want to sign out?");
        Button actionButton = (Button) dialog.findViewById(R.id.actionButton);
        actionButton.setText("Sign Out");
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ParseUser.logOutInBackground();
                Intent intent = new Intent(LeagueActivity.this, InitialActivity.class);
                // CLEAR_TASK with NEW_TASK empties the back stack, so the back button cannot
                // return to screens of the signed-out user.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * One-button popup with plain text. It is used for every load error, so a failed step shows it
     * once and the chain goes no further.
     */
    public void messagePopUp (String title, String message, String buttonText) {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_message);
        dialog.setCancelable(true);
        TextView titleTV = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTV.setText(title);
        TextView messageTV = (TextView) dialog.findViewById(R.id.messageTextView);
        messageTV.setText(message);
        Button actionButton = (Button) dialog.findViewById(R.id.actionButton);
        actionButton.setText(buttonText);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Same as messagePopUp except that title and message are parsed as HTML and the message is
     * left-aligned for the longer how-to text.
     */
    public void howToMessagePopUp (String title, String message, String buttonText) {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_message);
        dialog.setCancelable(true);
        TextView titleTV = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTV.setText(Html.fromHtml(title));
        TextView messageTV = (TextView) dialog.findViewById(R.id.messageTextView);
        messageTV.setGravity(Gravity.LEFT);
        messageTV.setText(Html.fromHtml(message));
        Button actionButton = (Button) dialog.findViewById(R.id.actionButton);
        actionButton.setText(buttonText);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
