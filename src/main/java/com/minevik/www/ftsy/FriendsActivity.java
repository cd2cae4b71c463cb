/*
 * Shows the signed-in user's friends and leagues together in one sortable list and handles the
 * actions started from it. onCreate fetches the user, then the league record for the current week.
 * After that, getFriends and getLeagues run side by side and both append entries to the shared
 * contactList. Whichever of the two finishes second sorts the list by total and builds the
 * ListView, using the friendsDone and leaguesDone flags as a join. Contact search, league
 * creation, accepting or denying an invitation, and the sort buttons all change contactList in
 * place and then notify the adapter. Menu items and several dialogs cover help, contact, sign-out
 * and onboarding.
 */
package com.minevik.www.ftsy;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FriendsActivity extends AppCompatActivity {

    /**
     * Every popup in this activity stores its Dialog here, replacing the previous one. Each
     * dismiss call inside a listener closes whichever dialog the field holds at that moment.
     */
    Dialog dialog;
    /**
     * The number of finished weeks, read from the League record. Per-week point arrays are indexed
     * from 0, so index currentWeek - 1 holds the latest finished week, and the label shows
     * currentWeek + 1.
     */
    int currentWeek;
    String country;
    String userID;

    ParseUser currentUser;
    ParseRelation<ParseUser> friendsRelation;
    ParseRelation<ParseUser> membersRelation;
    ParseRelation<ParseObject> groupRelation;
    ParseQuery<ParseUser> friendsQuery;
    ParseUser friend;
    List<ParseUser> parseUserList;
    List<ParseUser> friends;

    ParseObject league;
    ParseQuery<ParseObject> leagueQuery;

    ParseObject group;
    ParseQuery<ParseObject> groupQuery;
    List<ParseObject> groups;

    /**
     * Object IDs of the groups the user has accepted. A group that is in the user's relation but
     * not in this list is a pending invitation.
     */
    ArrayList<String> confirmedLeagues;
    /**
     * The current user's points for each week, indexed the same way as each friend's points array
     * for the head-to-head count.
     */
    ArrayList<Integer> myPoints;

    ListView listview;
    TextView weekLabelTV;

    boolean currentPicksOpen;
    boolean nextPicksOpen;
    boolean resumeHasRun = false;

    /**
     * Filled by goSearchForFriends as parallel lists: a name and an E.164 number at the same
     * index.
     */
    ArrayList<String> contactListNumbers;
    ArrayList<String> contactListNames;
    /**
     * Holds friends (type 0) and leagues (type 1) in one list. The adapter is given this same
     * list, so any change must be followed by notifyDataSetChanged.
     */
    ArrayList<Friend> contactList = new ArrayList<>();
    /**
     * A scratch reference that each loader reuses for the entry it is building. Entries are never
     * read back through it.
     */
    Friend listEntry;
    nameComparator nameSorter;
    lastWeekComparator lastWeekSorter;
    totalComparator totalSorter;
    FriendListAdapter listadapter;

    List<Integer> pointsList;
    List<Integer> totalPointsList;

    /**
     * One onboarding flag per step, stored on the user. Index 2 is the friends step.
     */
    ArrayList<Boolean> onboardingList;
    /**
     * Starts as true so the onboarding popup appears only when the stored flag is read as false.
     */
    boolean onboardingFriends = true;
    /**
     * With leaguesDone, this makes sure the list view is built exactly once, after both loaders
     * have succeeded.
     */
    boolean friendsDone = false;
    boolean leaguesDone = false;
    
    /**
     * Set when picks for the current week are closed and picks for the next week are open. It is
     * passed to the adapter.
     */
    boolean lastWeekDisplayPending = false;

    /**
     * Both request codes lead to the same handling in onActivityResult.
     */
    static final int FRIEND_STATS_REQUEST = 1;  // The request code
    static final int LEAGUE_REQUEST = 2;  // The request code

    /**
     * Result codes that child activities may return: one closes this screen too, the other only
     * refreshes the list.
     */
    static final int FINISH_ACTIVITY_CODE = 1111;
    static final int REMAIN_OPEN_ACTIVITY_CODE = 2222;

    @Override
    protected void onResume() {
        super.onResume();

        // Only records that a resume has happened; later resumes leave the flag as it is.
        if(!resumeHasRun){
            resumeHasRun = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        // Lets the layout extend behind the system bars while keeping the insets stable.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);

        setContentView(R.layout.activity_friends);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // The Up arrow is handled in onOptionsItemSelected, where it finishes with the back slide
        // animation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before getCurrentUser, because the chain of callbacks it starts writes to
        // weekLabelTV.
        getUIElements();

        // Starts the async chain: user fetch, then the week, then friends and leagues.
        getCurrentUser();

    }

    public void getUIElements(){
        weekLabelTV = (TextView) findViewById(R.id.weekLabelTextView);
    }

    public void getCurrentUser(){
        currentUser = ParseUser.getCurrentUser();
        // Refreshes the cached user from the server before its arrays are read. If the fetch
        // fails, nothing further loads and no message is shown.
        currentUser.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    userID = currentUser.getObjectId();
                    // Both arrays are unchecked casts from the stored user fields. Later code
                    // assumes they are present.
                    confirmedLeagues = (ArrayList<String>)currentUser.get("confirmedLeagues");
                    myPoints = (ArrayList<Integer>)currentUser.get("points");

                    if(!currentUser.getBoolean("onboardingComplete")){
                        onboardingList = (ArrayList<Boolean>)currentUser.get("onboardingList");
                        boolean finished = true;
                        // The steps count as finished only if every flag is true; an empty list
                        // also counts as finished. For example, [true, true, true] marks
                        // onboarding complete.
                        for(int x=0;x<onboardingList.size();x++){
                            if(onboardingList.get(x) == false){
                                finished = false;
                                break;
                            }
                        }
                        if(finished){
                            currentUser.put("onboardingComplete",true);
                            currentUser.saveInBackground();
                        }else{
                            // Read only while onboarding is unfinished. For [true, true, false,
                            // true], index 2 is false, so the friends popup is shown.
                            onboardingFriends = onboardingList.get(2);
                        }
                        if(onboardingFriends == false){
                            showOnboardingFriends();
                        }
                    }
                    // Called only after a successful fetch, so userID, confirmedLeagues and
                    // myPoints are set before any list is built.
                    getCurrentWeek();
                }
            }
        });
    }

    public void getCurrentWeek() {
        leagueQuery  = ParseQuery.getQuery("League");

        // Network-only, so the week and pick flags are never taken from a stale cache.
        leagueQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        leagueQuery.selectKeys(Arrays.asList("currentWeek", "currentPicksOpen", "nextPicksOpen", "weekDescriptions"));
        // Fetches one fixed League record by its object ID.
        leagueQuery.getInBackground("bQwN7Kcuuw", new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject leagueIn, ParseException e) {
                if (e == null) {
                    league = leagueIn;
                    currentWeek = league.getInt("currentWeek");
                    currentPicksOpen = league.getBoolean("currentPicksOpen");
                    nextPicksOpen = league.getBoolean("nextPicksOpen");
                    
                    if(!currentPicksOpen && nextPicksOpen){
                        lastWeekDisplayPending = true;
                    }
                    
                    // For example, currentWeek 3 shows "WEEK 4".
                    int tempDisplayWeek = currentWeek+1;
                    weekLabelTV.setText("WEEK "+tempDisplayWeek);
                    // Both queries start at once and append to contactList in whatever order their
                    // results arrive.
                    getFriends();
                    getLeagues();
                }
            }
        });
    }

    public void getFriends(){
        friendsRelation = currentUser.getRelation("friendsList");
        friendsQuery = friendsRelation.getQuery();

        friendsQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        // Only the name, ID and the two point arrays are fetched, which is all an entry needs.
        friendsQuery.selectKeys(Arrays.asList("fullName", "objectId", "points", "totalPoints"));
        friendsQuery.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> friendsIn, ParseException e) {
                if (e == null) {

                    int points;
                    int totalPoints;

                    friends = friendsIn;

                    for(int x=0;x<friends.size();x++) {

                        friend = friends.get(x);
                        listEntry = new Friend();
                        listEntry.setType(0);
                        listEntry.setName(friend.getString("fullName"));
                        // The phone-number slot holds the object ID, the same as the entry's ID.
                        listEntry.setPhoneNumber(friend.getObjectId());
                        listEntry.setObjectID(friend.getObjectId());

                        // In week 0 there is no finished week, so both values are 0 and the
                        // head-to-head loop below runs zero times. With currentWeek 3, both values
                        // come from index 2.
                        if (currentWeek > 0) {
                            pointsList = (ArrayList<Integer>)friend.get("points");
                            totalPointsList = (ArrayList<Integer>)friend.get("totalPoints");

                            points = pointsList.get(currentWeek - 1);
                            totalPoints = totalPointsList.get(currentWeek - 1);
                        } else {
                            points = 0;
                            totalPoints = 0;
                        }
                        listEntry.setLastWeek(points);
                        listEntry.setTotal(totalPoints);
                        // Counts weeks from the signed-in user's side: a win when the friend
                        // scored less, a loss when the friend scored more, otherwise a draw.
                        // Friend [5,2,7] against me [3,2,9] gives a loss, a draw and a win. Both
                        // arrays must have at least currentWeek entries.
                        for (int z = 0; z < currentWeek; z++) {
                            if (pointsList.get(z) < myPoints.get(z)) {
                                listEntry.addWin();
                            } else if (pointsList.get(z) > myPoints.get(z)) {
                                listEntry.addLose();
                            } else {
                                listEntry.addDraw();
                            }
                        }
                        contactList.add(listEntry);
                    }
                    // The join point: if the league load has already finished, this callback sorts
                    // and builds the view. Otherwise it only sets its own flag, so that getLeagues
                    // builds the view.
                    if(leaguesDone){
                        friendsDone = true;
                        totalSorter = new totalComparator();
                        Collections.sort(contactList, totalSorter);
                        createListView();
                    }else{
                        friendsDone = true;
                    }
                } else {
                    // On failure friendsDone stays false, so the list view is never built in this
                    // run of the activity.
                    messagePopUp("Something Went Wrong", "We couldn't load your friends. Check your connection and try again.", "OK");
                }
            }
        });
    }

    public void getLeagues(){
        groupRelation = currentUser.getRelation("groups");
        groupQuery = groupRelation.getQuery();

        groupQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        groupQuery.selectKeys(Arrays.asList("name", "objectId"));
        groupQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> groupsIn, ParseException e) {
                if (e == null) {
                    groups = groupsIn;

                    for(int x=0;x<groups.size();x++) {

                        group = groups.get(x);
                        listEntry = new Friend();
                        // Type 1 tells the adapter and the click handler that this entry is a
                        // league, not a friend.
                        listEntry.setType(1);
                        listEntry.setName(group.getString("name"));
                        String groupID = group.getObjectId();
                        listEntry.setObjectID(groupID);
                        boolean confirmed = false;
                        // A linear scan of the accepted IDs decides between an open league and a
                        // pending invitation.
                        for(int y=0;y<confirmedLeagues.size();y++){
                            if(groupID.equals(confirmedLeagues.get(y))){
                                confirmed = true;
                                break;
                            }
                        }
                        if(confirmed){
                            listEntry.setConfirmed(true);
                        }else{
                            listEntry.setConfirmed(false);
                        }
                        contactList.add(listEntry);
                    }
                    // The same join as in getFriends, seen from the league side.
                    if(friendsDone){
                        leaguesDone = true;
                        totalSorter = new totalComparator();
                        Collections.sort(contactList, totalSorter);
                        createListView();
                    }else{
                        leaguesDone = true;
                    }
                } else {
                    // As with friends, a failure leaves leaguesDone false and the view unbuilt.
                    messagePopUp("Something Went Wrong", "We couldn't load your leagues. Check your connection and try again.", "OK");
                }
            }
        });
    }

    /**
     * Matches phone contacts against user accounts whose username is the E.164 form of a contact's
     * number, adds every new match to the friends relation and to the list, then saves the user.
     * It relies on getFriends and createListView having run, since it uses friendsRelation and
     * listadapter, so until the list is built a tap does nothing.
     */
    public void goSearchForFriends(View view) {
        if (listadapter == null) {
            return;
        }

        // The user's country is the default region for contact numbers written without a leading
        // plus sign.
        country = currentUser.getString("country");
        contactListNumbers = new ArrayList<String>();
        contactListNames = new ArrayList<String>();
        PhoneNumberUtil pUtil = PhoneNumberUtil.getInstance();

        // Returns one row per phone number, so a contact with several numbers appears several
        // times.
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        while (phones.moveToNext()) {
            String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            try {
                Phonenumber.PhoneNumber pNum = pUtil.parse(phoneNumber, country);
                if (pUtil.isValidNumber(pNum)) {
                    // Builds E.164 by hand as plus, country code, then national number. For
                    // example, country code 44 with national number 7700900123 gives
                    // "+447700900123", which is matched against usernames.
                    String e164num = "+" + pNum.getCountryCode() + pNum.getNationalNumber();

                    // Skips numbers already collected, so the first contact name seen for a number
                    // is kept.
                    boolean unique = true;
                    for(int x=0;x<contactListNumbers.size();x++){
                        if(e164num.equalsIgnoreCase(contactListNumbers.get(x))) {
                            unique = false;
                            break;
                        }
                    }
                    if(unique){
                        contactListNames.add(name);
                        contactListNumbers.add(e164num);
                    }
                }
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
        phones.close();

        String userNum = currentUser.getUsername();
        // The signed-in user's own username and name are added to the lookup, so the query can
        // match that account as well.
        contactListNames.add(currentUser.getString("fullName"));
        contactListNumbers.add(userNum);
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        // Matches every account whose username equals one of the collected numbers.
        query.whereContainedIn("username", contactListNumbers);
        query.selectKeys(Arrays.asList("fullName", "objectId", "points", "totalPoints"));
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> parseUserListIn, ParseException e) {
                if (e == null) {
                    parseUserList = parseUserListIn;

                    int x, y, z, points, totalPoints;
                    for (x = 0; x < parseUserList.size(); x++) {
                        ParseUser pl = parseUserList.get(x);

                        boolean alreadyInlist = false;
                        // An account already present as an entry is ignored. IDs are compared
                        // across the whole list, groups included.
                        for(y=0;y<contactList.size();y++){
                            if(contactList.get(y).getObjectID().equals(pl.getObjectId())){
                                alreadyInlist = true;
                                break;
                            }
                        }
                        if(!alreadyInlist){

                            // The relation change stays local until the user is saved after the
                            // loop.
                            friendsRelation.add(pl);

                            listEntry = new Friend();
                            listEntry.setType(0);
                            listEntry.setName(pl.getString("fullName"));
                            listEntry.setPhoneNumber(pl.getObjectId());
                            listEntry.setObjectID(pl.getObjectId());


                            // Same week-0 rule and head-to-head count as in getFriends, applied to
                            // each newly matched account.
                            if (currentWeek > 0) {
                                pointsList = (ArrayList<Integer>)pl.get("points");
                                totalPointsList = (ArrayList<Integer>)pl.get("totalPoints");

                                points = pointsList.get(currentWeek - 1);
                                totalPoints = totalPointsList.get(currentWeek - 1);
                            } else {
                                points = 0;
                                totalPoints = 0;
                            }
                            listEntry.setLastWeek(points);
                            listEntry.setTotal(totalPoints);
                            for (z = 0; z < currentWeek; z++) {
                                if (pointsList.get(z) < myPoints.get(z)) {
                                    listEntry.addWin();
                                } else if (pointsList.get(z) > myPoints.get(z)) {
                                    listEntry.addLose();
                                } else {
                                    listEntry.addDraw();
                                }
                            }
                            contactList.add(listEntry);
                        }
                    }
                    // One save stores all relation additions from this search.
                    currentUser.saveInBackground();
                    totalSorter = new totalComparator();
                    Collections.sort(contactList, totalSorter);
                    // The adapter shares contactList, so notifying it is enough after the sort.
                    listadapter.notifyDataSetChanged();


                }
            }
        });
    }

    /**
     * Runs once, from whichever loader finishes second. It relies on contactList, userID and
     * lastWeekDisplayPending already being set.
     */
    public void createListView(){
        // Find ListView to populate
        listview = (ListView) findViewById(R.id.friendListView);

        // The footer is added before setAdapter. It sits at position contactList.size(), which
        // the click handler treats as the create-league row.
        View footer = getLayoutInflater().inflate(R.layout.friends_footer, null);
        listview.addFooterView(footer);

        // The adapter is given contactList itself, not a copy, which is why the other methods only
        // sort or edit that list and then notify.
        listadapter = new FriendListAdapter(this, contactList, userID, lastWeekDisplayPending);

        // Attach adapter to the ListView
        listview.setAdapter(listadapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Positions below the list size are entries; the one position equal to the size is
                // the footer.
                if(position < contactList.size()) {
                    Object o = listview.getItemAtPosition(position);
                    Friend selected = (Friend) o;

                    // Friends open their stats. Accepted leagues open the league screen. Pending
                    // leagues ask whether to accept.
                    if(selected.getType() == 0) {
                        Intent intent = new Intent(FriendsActivity.this, StatsActivity.class);
                        intent.putExtra("targetStatsUser", selected.getObjectID());
                        // The result comes back to onActivityResult under FRIEND_STATS_REQUEST.
                        startActivityForResult(intent, FRIEND_STATS_REQUEST);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else if(selected.getConfirmed()) {
                        Intent intent = new Intent(FriendsActivity.this, LeagueActivity.class);
                        intent.putExtra("groupID", selected.getObjectID());
                        startActivityForResult(intent, LEAGUE_REQUEST);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else{
                        popUpConfirm(selected.getObjectID());
                    }
                }else if(position == contactList.size()){
                    // The footer row creates a new league
                    createNewLeague();
                }
            }
        });

    }

    /**
     * Shows a dialog that creates a Group with the typed name, sets the user as admin and as a
     * member, then links it to the user.
     */
    public void createNewLeague(){

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_message_new_league);
        dialog.setCancelable(true);

        final EditText leagueNameET = (EditText) dialog.findViewById(R.id.leagueName);

        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                return;
            }
        });

        Button actionButton = (Button) dialog.findViewById(R.id.actionButton);
        actionButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                String leagueName = leagueNameET.getText().toString();
                // An empty name does nothing, and the dialog stays open.
                if(!leagueName.isEmpty()){
                    group = new ParseObject("Group");
                    group.put("name",leagueName);
                    group.put("admin", userID);
                    // A local variable that hides the field of the same name. It adds the creator
                    // to the new group's members.
                    ParseRelation<ParseUser> membersRelation = group.getRelation("members");
                    membersRelation.add(currentUser);

                    // The group is saved first so it has an object ID before it goes into the
                    // user's relation and confirmed list.
                    group.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                ParseRelation<ParseObject> groupsRelation = currentUser.getRelation("groups");
                                groupsRelation.add(group);
                                // The creator counts as having accepted, so the new entry is added
                                // as a confirmed league.
                                confirmedLeagues.add(group.getObjectId());
                                currentUser.put("confirmedLeagues",confirmedLeagues);
                                currentUser.saveInBackground();
                                listEntry = new Friend();
                                listEntry.setType(1);
                                listEntry.setName(group.getString("name"));
                                String groupID = group.getObjectId();
                                listEntry.setObjectID(groupID);
                                listEntry.setConfirmed(true);

                                contactList.add(listEntry);
                                // Reuses totalSorter, which the loaders set when the list was
                                // built, so the list is re-sorted by total here.
                                Collections.sort(contactList,totalSorter);
                                listadapter.notifyDataSetChanged();
                                dialog.dismiss();

                                Intent i = new Intent(FriendsActivity.this, LeagueActivity.class);
                                i.putExtra("groupID",group.getObjectId());
                                // Opened with startActivity, so no result returns to
                                // onActivityResult.
                                startActivity(i);
                            } else {
                                dialog.dismiss();
                                messagePopUp("Something Went Wrong", "We couldn't create your league. Check your connection and try again.", "OK");
                            }
                        }
                    });
                    return;
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens the system share sheet with a plain-text invitation.
     */
    public void goInviteFriends(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! I'm playing a new fantasy football app called FTSY. It's simple. You pick 3 players each week and if they score, you score. www.app-site.example. ");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Shows an accept or deny dialog for a pending league invitation, identified by its group ID.
     */
    public void popUpConfirm(final String groupID) {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_message_two_button);
        dialog.setCancelable(true);

        TextView titleTV = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTV.setText("Confirm Invitation");

        TextView messageTV = (TextView) dialog.findViewById(R.id.messageTextView);
        messageTV.setText("Do you want to accept the invitation to join this League?");

        Button actionButton = (Button) dialog.findViewById(R.id.actionButton);
        actionButton.setText("Accept");

        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        cancelButton.setText("Deny");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int x;
                // groups holds the leagues loaded by getLeagues. Only the first match is removed
                // from the user's relation, then the user is saved.
                for(x=0;x<groups.size();x++){
                    if(groups.get(x).getObjectId().equals(groupID)) {
                        groupRelation.remove(groups.get(x));
                        currentUser.saveInBackground();
                        break;
                    }
                }
                for(x=0;x<contactList.size();x++){
                    if(contactList.get(x).getObjectID().equals(groupID)){
                        // The loop breaks right after the removal, so no index is used after the
                        // list shifts.
                        contactList.remove(x);
                        listadapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Accepting records the ID on the user, adds the user to the group's members, and
                // saves both.
                confirmedLeagues.add(groupID);
                currentUser.put("confirmedLeagues", confirmedLeagues);
                currentUser.saveInBackground();
                int x;
                // Unlike the deny path, this loop has no break, so every group with a matching ID
                // is updated.
                for (x = 0; x < groups.size(); x++) {
                    if (groups.get(x).getObjectId().equals(groupID)) {
                        membersRelation = groups.get(x).getRelation("members");
                        membersRelation.add(currentUser);
                        groups.get(x).saveInBackground();
                    }
                }
                for (x = 0; x < contactList.size(); x++) {
                    if(groupID.equals(contactList.get(x).getObjectID())){
                        // The entry stays in the list; it only switches to accepted, so a later
                        // tap opens the league screen.
                        contactList.get(x).setConfirmed(true);
                        listadapter.notifyDataSetChanged();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Each sort button re-sorts contactList in place with a new comparator.
     */
    public void sortByLastWeek(View v){
        lastWeekSorter = new lastWeekComparator();
        Collections.sort(contactList, lastWeekSorter);
        // Until both loads have built the list there is no adapter to tell.
        if (listadapter != null) {
            listadapter.notifyDataSetChanged();
        }
    }

    public void sortByTotal(View v){
        totalSorter = new totalComparator();
        Collections.sort(contactList, totalSorter);
        if (listadapter != null) {
            listadapter.notifyDataSetChanged();
        }
    }

    public void sortByName(View v){
        nameSorter = new nameComparator();
        Collections.sort(contactList, nameSorter);
        if (listadapter != null) {
            listadapter.notifyDataSetChanged();
        }
    }

    public void showOnboardingFriends(){

        // Delay the popup window a little bit.
        Handler handler = new Handler();
        // Shows the friends onboarding message after 200 ms.
        handler.postDelayed(new Runnable() {
            public void run() {

                dialog = new Dialog(FriendsActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.pop_up_message);
                dialog.setCancelable(true);

                TextView titleTV = (TextView) dialog.findViewById(R.id.titleTextView);
                titleTV.setText("Friends");

                TextView messageTV = (TextView) dialog.findViewById(R.id.messageTextView);
                messageTV.setText("You're already friends with the 5 members of the FTSY Team.  Search for other friends from your phone's contact list and beat them at FTSY!  If you don't see a friend on here, they are either not saved in your phonebook or not yet playing FTSY (invite them!)");

                Button actionButton = (Button) dialog.findViewById(R.id.actionButton);
                actionButton.setText("OK");
                actionButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        onboardingFriends = true;
                        // Index 2 is the same step checked in getCurrentUser, so after a save the
                        // popup is not shown again.
                        onboardingList.set(2,true);
                        currentUser.put("onboardingList",onboardingList);
                        currentUser.saveInBackground();
                        dialog.dismiss();
                    }
                });
                // Replaces the earlier setCancelable(true). The dialog can then only be closed
                // with OK, which always records the step as done.
                dialog.setCancelable(false);
                dialog.show();

            }
        }, 200L);
    }

    /**
     * A one-button message dialog used for load and save errors and for the help text.
     */
    public void messagePopUp(String title, String message, String buttonText) {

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
        actionButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes: FINISH_ACTIVITY_CODE closes this screen too, and
        // REMAIN_OPEN_ACTIVITY_CODE redraws the list. Any other result, such as a plain back
        // press, does nothing.
        switch (requestCode) {
            case FRIEND_STATS_REQUEST:
                if(resultCode == FINISH_ACTIVITY_CODE){
                    finish();
                }else if(resultCode == REMAIN_OPEN_ACTIVITY_CODE){
                    listadapter.notifyDataSetChanged();
                }
                break;
            case LEAGUE_REQUEST:
                if(resultCode == FINISH_ACTIVITY_CODE){
                    finish();
                }else if(resultCode == REMAIN_OPEN_ACTIVITY_CODE){
                    listadapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Finishes with the reverse slide, matching the forward animation used when child screens
        // open.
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
        boolean returnValue = true;
        int id = item.getItemId();
        // The Up arrow behaves like the back button.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }else if (id == R.id.questionMark) {
            String message = "Search for friends from your phone's contact list and beat them at FTSY!  If you don't see a friend on here, they are either not saved in your phonebook or not yet playing FTSY (invite them!)";
            String titleString = "Friends";
            messagePopUp(titleString, message,"OK");
        }else if(id == R.id.howToPlay){
            // The title and message are HTML, rendered by howToMessagePopUp so that the bold tags
            // and line breaks take effect.
            String titleString = "<b>How To Play</b>";
            String messageString = "<b>How Do I Play?</b><br>"+
                    "Pick 3 players you think will score.";
            messageString += "Each time one of your players scores, you earn his Value in points."+
                    "Earn more points than your friends for bragging rights.";
            messageString += "<br><br><b>How Are Values Determined?</b><br>"+
                    "It’s based on popularity. For example, the more people choose Wayne Rooney, the lower his Value.";
            messageString += "<br><br><b>Why Do The Values Keep Changing?</b><br>"+
                    "You can change your picks - at no penalty - unlimited times up until 30 minutes before the first whistle in a gameweek."+
                    "The player's Values will keep changing up until the deadline, depending on popularity."+
                    "So, keep an eye on your players’ Values.";
            messageString += "<br><br><b>Is it pronounced “Footsie”, “Fantasy” or “Ef – Tee – Es – Why”?</b><br>"+
                    "Whichever you want. We say Footsie, but we’re only five people. And there are a lot of people in the world.";
            howToMessagePopUp(titleString, messageString,"OK");
        }else if(id == R.id.contactUs){
            Intent intent = new Intent(this, ContactUsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            // This screen finishes after opening the contact screen, so back from there does not
            // return here.
            finish();
        }else if(id == R.id.signOut){
            signOut();
        }else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Like messagePopUp, but renders HTML and aligns the body text to the left for the longer help
     * text.
     */
    public void howToMessagePopUp(String title, String message, String buttonText) {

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
        actionButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Asks for confirmation, then logs out and starts a fresh task at the initial screen.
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
        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The logout runs in the background; navigation does not wait for it to finish.
                ParseUser.logOutInBackground();

                Intent i = new Intent(FriendsActivity.this, InitialActivity.class);
                // Clearing the task removes all earlier screens, so back cannot return to
                // signed-in screens.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
        dialog.show();

    }
}
