/*
 * Shows a user's fantasy stats week by week. onCreate binds the views, reads the signed-in Parse
 * user's onboarding flags, then loads the target user: the signed-in user itself when the extra is
 * "currentUser", otherwise another user fetched by id. Once that user arrives, refreshDBStats
 * fetches the League object and copies the per-week lists from both records. setPagerAdapter then
 * builds one pager page per week and fills the totals panel. The calls must run in this order
 * because each step reads fields set by the one before, and menu or back navigation ends the
 * screen with a result code when another user was shown.
 */
package com.minevik.www.ftsy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatsActivity extends AppCompatActivity {

    /**
     * These result codes go back to the caller only when another user's stats were shown.
     * REMAIN_OPEN_ACTIVITY_CODE is set on back or up, and FINISH_ACTIVITY_CODE is set when leaving
     * for the contact screen.
     */
    static final int REMAIN_OPEN_ACTIVITY_CODE = 2222;
    static final int FINISH_ACTIVITY_CODE = 1111;

    ParseQuery<ParseObject> leagueQuery;
    ParseObject league = null;
    ParseObject parsePlayer1 = null;
    ParseObject parsePlayer2 = null;
    ParseObject parsePlayer3 = null;

    /**
     * When targetID is "currentUser", targetUser is the same object as currentUser. Otherwise it
     * is the user fetched by id in getTargetUser.
     */
    ParseUser currentUser;
    ParseUser targetUser;
    ImageView backArrow;
    ImageView forwardArrow;
    TextView weekLabelTV;
    TextView averageTotalScore;
    TextView topTotalScore;
    TextView yourRanking;
    TextView yourPercentile;




    /**
     * A new adapter replaces this one on every successful load in setPagerAdapter.
     */
    StatsPagerAdapter sAdapter;
    ViewPager sPager;

    /**
     * Holds whichever popup was created last. Each popup method overwrites it, and their click
     * listeners dismiss through this field rather than a local reference.
     */
    Dialog dialog;


    boolean active;
    String pick1;
    String pick2;
    String pick3;
    String name1;
    String name2;
    String name3;
    int marketValue1;
    int marketValue2;
    int marketValue3;
    int goals1;
    int goals2;
    int goals3;
    int points;
    int points1;
    int points2;
    int points3;
    int topScore;
    int averageScore;
    int topScoreTotal;
    int averageScoreTotal;
    int totalPoints;
    int totalRanking;
    int totalPercentile;

    TextView yourTotalScore;

    /**
     * Number of weeks shown. After refreshDBStats it is at least 1, and it is also the pager's
     * page count.
     */
    int currentWeek;
    int userCount;
    /**
     * Per-week lists are indexed by week minus one, so index 0 is week 1. User lists come from
     * targetUser and league lists from the League object. Each must hold at least currentWeek
     * entries, or the get calls in setPagerAdapter and the adapter throw
     * IndexOutOfBoundsException.
     */
    List<Boolean> activeList;
    List<String> pick1List;
    List<String> pick2List;
    List<String> pick3List;
    List<Integer> pointsList;
    List<Integer> totalPointsList;
    List<Integer> totalRankingList;
    List<Integer> totalPercentileList;
    List<Integer> topScoreList;
    List<Integer> averageScoreList;
    List<Integer> topScoreTotalList;
    List<Integer> averageScoreTotalList;
    List<String> weekDescriptions;
    /**
     * Both flags are read from League. Picks closed for the current week while open for the next
     * makes lastWeekDisplayPending true.
     */
    boolean currentPicksOpen;
    boolean nextPicksOpen;

    String targetName;
    /**
     * Intent extra "targetStatsUser". The literal "currentUser" selects the signed-in user; any
     * other value is used as a Parse user object id.
     */
    String targetID;
    boolean resumeHasRun = false;

    /**
     * Starts true, so the onboarding tip stays hidden unless getCurrentUser reads a false value at
     * index 4 of the flags.
     */
    boolean onboardingStats = true;
    /**
     * Onboarding flags read from the user record. Index 4 belongs to this screen and is set to
     * true when the tip's OK button is pressed.
     */
    ArrayList<Boolean> onboardingList;

    /**
     * Passed to the adapter, which sets the matching fragment flag only for the newest week's
     * page.
     */
    boolean lastWeekDisplayPending = false;



    /**
     * The first resume follows onCreate, whose fetch chain ends in refreshDBStats, so only later
     * resumes (returning to the screen) reload the user and the stats.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!resumeHasRun) {
            resumeHasRun = true;
        } else {
            getTargetUser();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout draw under the status bar while keeping the system insets stable.
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);

        setContentView(R.layout.activity_stats);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getExtras() must be non-null, so this screen has to be started with the targetStatsUser
        // extra.
        targetID = getIntent().getExtras().getString("targetStatsUser");

        // getCurrentUser must run before getTargetUser because the "currentUser" branch fetches
        // the currentUser field it sets.
        getUIElements();
        getCurrentUser();
        getTargetUser();


    }

    public void getUIElements() {
        forwardArrow = (ImageView) findViewById(R.id.forwardArrow);
        backArrow = (ImageView) findViewById(R.id.backArrow);
        yourTotalScore = (TextView) findViewById(R.id.yourTotalScore);
        topTotalScore = (TextView) findViewById(R.id.topTotalScore);
        averageTotalScore = (TextView) findViewById(R.id.averageTotalScore);
        yourRanking = (TextView) findViewById(R.id.yourRanking);
        yourPercentile = (TextView) findViewById(R.id.yourPercentile);
        weekLabelTV = (TextView) findViewById(R.id.weekLabelTextView);
    }

    /**
     * If every onboarding flag is true, onboarding is marked complete and saved in the background.
     * Otherwise flag 4 decides whether the stats tip appears, and it does only on one's own stats.
     * With the incomplete path the list must hold at least five entries.
     */
    public void getCurrentUser() {
        currentUser = ParseUser.getCurrentUser();
        if (!currentUser.getBoolean("onboardingComplete")) {
            onboardingList = (ArrayList)currentUser.get("onboardingList");
            boolean finished = true;
            // The first false flag stops the scan. An empty list leaves finished true.
            for (int x = 0; x < onboardingList.size(); x++) {
                if (!onboardingList.get(x)) {
                    finished = false;
                    break;
                }
            }
            if (finished) {
                currentUser.put("onboardingComplete", true);
                currentUser.saveInBackground();
            } else {
                // Example: flags [true, true, true, true, false] leave onboardingStats false, so
                // the tip shows when viewing one's own stats.
                onboardingStats = onboardingList.get(4);
            }
            if ((!onboardingStats) && (targetID.equals("currentUser"))) {
                showOnboardingStats();
            }
        }
    }


    /**
     * Both branches end the same way: set targetUser, label the score with a possessive first
     * name, then call refreshDBStats. A failed load only shows the error popup and leaves any
     * existing pager untouched.
     */
    public void getTargetUser() {

        if (targetID.equalsIgnoreCase("currentUser")) {

            // The signed-in user is refreshed from the server so the per-week lists read in
            // refreshDBStats are current, not the cached copy.
            currentUser.fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        targetUser = currentUser;
                        TextView yourTotalScoreLabel = (TextView) findViewById(R.id.yourTotalScoreLabel);
                        targetName = targetUser.getString("firstName");
                        // Names ending in s or S take a bare apostrophe. For example, "James"
                        // gives "James' Score" and "Anna" gives "Anna's Score".
                        if (targetName.substring(targetName.length() - 1).equalsIgnoreCase("s")) {
                            yourTotalScoreLabel.setText(targetName + "' Score");
                        } else {
                            yourTotalScoreLabel.setText(targetName + "'s Score");
                        }

                        refreshDBStats();


                    } else {
                        messagePopUp("Something Went Wrong", "We couldn't load the stats. Check your connection and try again.", "OK");
                    }
                }
            });

        } else {

            final ParseQuery<ParseUser> query = ParseUser.getQuery();
            // NETWORK_ONLY makes the query skip the local cache, so another user's record comes
            // from the server.
            query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
            query.getInBackground(targetID, new GetCallback<ParseUser>() {
                public void done(ParseUser user, ParseException e) {
                    if (e == null) {
                        targetUser = user;
                        TextView yourTotalScoreLabel = (TextView) findViewById(R.id.yourTotalScoreLabel);
                        targetName = targetUser.getString("firstName");
                        if (targetName.substring(targetName.length() - 1).equalsIgnoreCase("s")) {
                            yourTotalScoreLabel.setText(targetName + "' Score");
                        } else {
                            yourTotalScoreLabel.setText(targetName + "'s Score");
                        }

                        refreshDBStats();

                    } else {
                        messagePopUp("Something Went Wrong", "We couldn't load the stats. Check your connection and try again.", "OK");
                    }
                }
            });
        }

    }



    /**
     * Fetches one League object by its fixed id, then copies league-wide values and the target
     * user's per-week lists into fields. It builds the pager only on success.
     */
    public void refreshDBStats() {

        leagueQuery = ParseQuery.getQuery("League");
        leagueQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);

        // Only these keys are loaded, so other League fields are not populated on the returned
        // object.
        leagueQuery.selectKeys(Arrays.asList("currentWeek", "userCount", "topScore", "averageScore",
                "topScoreTotal", "averageScoreTotal", "currentPicksOpen", "nextPicksOpen", "weekDescriptions"));
        leagueQuery.getInBackground("bQwN7Kcuuw", new GetCallback<ParseObject>() {
            public void done(ParseObject leagueIn, ParseException e) {
                if (e == null) {
                    league = leagueIn;
                    currentWeek = league.getInt("currentWeek");
                    userCount = league.getInt("userCount");
                    currentPicksOpen = league.getBoolean("currentPicksOpen");
                    nextPicksOpen = league.getBoolean("nextPicksOpen");
                    weekDescriptions = (ArrayList)league.get("weekDescriptions");
                    // The user lists are read from targetUser as fetched just before in
                    // getTargetUser, so both sides come from the same refresh.
                    activeList = (ArrayList)targetUser.get("active");
                    pointsList = (ArrayList)targetUser.get("points");
                    totalPointsList = (ArrayList)targetUser.get("totalPoints");
                    totalRankingList = (ArrayList)targetUser.get("totalRanking");
                    totalPercentileList = (ArrayList)targetUser.get("totalPercentile");


                    topScoreList = (ArrayList)league.get("topScore");
                    averageScoreList = (ArrayList)league.get("averageScore");
                    topScoreTotalList = (ArrayList)league.get("topScoreTotal");
                    averageScoreTotalList = (ArrayList)league.get("averageScoreTotal");
                    pick1List = (ArrayList)targetUser.get("pick1");
                    pick2List = (ArrayList)targetUser.get("pick2");
                    pick3List = (ArrayList)targetUser.get("pick3");

                    // A week value of 0 is treated as week 1 so the pager has one page and every
                    // currentWeek - 1 index is 0 or more.
                    if (currentWeek == 0) {
                        currentWeek = 1;
                    }

                    // Only currentPicksOpen false with nextPicksOpen true gives true; the other
                    // three combinations give false.
                    if ((currentPicksOpen == false) && (nextPicksOpen == true)) {
                        lastWeekDisplayPending = true;

                    } else {
                        lastWeekDisplayPending = false;
                    }


                    setPagerAdapter();

                } else {
                    messagePopUp("Something Went Wrong", "We couldn't load the stats. Check your connection and try again.", "OK");
                }
            }
        });

    }






    /**
     * For one's own stats the adapter receives the literal "currentUser" as its name; for another
     * user it receives the first name.
     */
    public void setPagerAdapter() {

        if (targetID.equalsIgnoreCase("currentUser")) {
            sAdapter = new StatsPagerAdapter(getSupportFragmentManager(), "currentUser", currentWeek,
                    activeList, pointsList,
                    topScoreList, averageScoreList, pick1List, pick2List, pick3List,
                    lastWeekDisplayPending);
        } else {
            sAdapter = new StatsPagerAdapter(getSupportFragmentManager(), targetName,
                    currentWeek, activeList, pointsList,
                    topScoreList, averageScoreList, pick1List, pick2List, pick3List,
                    lastWeekDisplayPending);
        }

        sPager = (ViewPager) findViewById(R.id.statsViewPager);
        sPager.setAdapter(sAdapter);
        // There are currentWeek pages numbered from 0, so this index is one past the end.
        // ViewPager clamps it to the last page, currentWeek - 1, which is the newest week.
        sPager.setCurrentItem(currentWeek);


        // The listener is added after setCurrentItem, so the initial page gets no callback. The
        // labels and totals for it are set explicitly after this block. The previous load's
        // listener is removed first, so each page change runs it once.
        sPager.clearOnPageChangeListeners();
        sPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Page position p is week p + 1, and its description is weekDescriptions at index
                // p.
                weekLabelTV.setText("Week " + (position + 1) + " (" +
                        String.valueOf(weekDescriptions.get(position)) + ")");

                // Arrow visibility changes only on the two pages nearest each end. Because the
                // arrows move one page at a time, a state set near an edge carries over to the
                // middle pages.
                if (position == currentWeek - 1) {
                    forwardArrow.setVisibility(View.INVISIBLE);
                }

                if (position == currentWeek - 2) {
                    forwardArrow.setVisibility(View.VISIBLE);
                }

                if (position == 0) {
                    backArrow.setVisibility(View.INVISIBLE);
                }
                if (position == 1) {
                    backArrow.setVisibility(View.VISIBLE);
                }



                // Totals for the selected week use the page index. Both the target user's total
                // lists and the League total lists need an entry for every page.
                totalPoints = totalPointsList.get(position);
                totalRanking = totalRankingList.get(position);
                totalPercentile = totalPercentileList.get(position);
                topScoreTotal = topScoreTotalList.get(position);
                averageScoreTotal = averageScoreTotalList.get(position);

                yourTotalScore.setText(String.valueOf(totalPoints));
                topTotalScore.setText(String.valueOf(topScoreTotal));
                averageTotalScore.setText(String.valueOf(averageScoreTotal));


                yourRanking.setText(String.valueOf(totalRanking));
                String percentileText = String.valueOf(totalPercentile) + "%";
                yourPercentile.setText(percentileText);



            }
        });



        // Example: with currentWeek 5, the label reads "Week 5 (…)" using weekDescriptions at
        // index 4, and the totals below come from index 4.
        weekLabelTV.setText("Week " + currentWeek + " (" +
                String.valueOf(weekDescriptions.get(currentWeek - 1)) + ")");
        // The starting page is the newest week, so there is no later week to move to.
        forwardArrow.setVisibility(View.INVISIBLE);
        // With a single week there is no earlier page, so back is hidden; otherwise it shows,
        // whichever page the previous load left it on. currentWeek is at least 1 here after the
        // adjustment in refreshDBStats.
        if ((currentWeek == 0) || (currentWeek == 1)) {
            backArrow.setVisibility(View.INVISIBLE);
        } else {
            backArrow.setVisibility(View.VISIBLE);
        }



        totalPoints = totalPointsList.get(currentWeek - 1);
        totalRanking = totalRankingList.get(currentWeek - 1);
        totalPercentile = totalPercentileList.get(currentWeek - 1);
        topScoreTotal = topScoreTotalList.get(currentWeek - 1);
        averageScoreTotal = averageScoreTotalList.get(currentWeek - 1);

        yourTotalScore.setText(String.valueOf(totalPoints));
        topTotalScore.setText(String.valueOf(topScoreTotal));
        averageTotalScore.setText(String.valueOf(averageScoreTotal));


        // The ranking here is shown against the league size. For example, rank 3 among 40 users
        // reads "3 / 40".
        yourRanking.setText(String.valueOf(totalRanking) + " / " + String.valueOf(userCount));
        String percentileText = String.valueOf(totalPercentile) + "%";
        yourPercentile.setText(percentileText);


    }

    /**
     * Arrow click handlers. sPager is set only after the first successful load, and ViewPager
     * clamps a step past either end to the first or last page.
     */
    public void goBackOneWeek(View v) {
        sPager.setCurrentItem(sPager.getCurrentItem() - 1);
    }

    public void goForwardOneWeek(View v) {

        sPager.setCurrentItem(sPager.getCurrentItem() + 1);
    }

    /**
     * Shows the stats tip 200 ms later on the main thread. Pressing OK marks flag 4 done both
     * locally and on the user record, then saves in the background.
     */
    public void showOnboardingStats() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog = new Dialog(StatsActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.pop_up_message);
                dialog.setCancelable(true);

                TextView titleTV = (TextView)dialog.findViewById(R.id.titleTextView);
                titleTV.setText("Performance");

                TextView messageTV = (TextView)dialog.findViewById(R.id.messageTextView);
                messageTV.setText("Track your performance from week to week.\n\nPoints = Value x Goals Scored");


                Button actionButton = (Button)dialog.findViewById(R.id.actionButton);
                actionButton.setText("OK");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onboardingStats = true;
                        onboardingList.set(4, true);
                        currentUser.put("onboardingList", onboardingList);
                        currentUser.saveInBackground();
                        dialog.dismiss();
                    }
                });

                // This call overrides the earlier setCancelable(true), so the tip can only be
                // closed with OK, which is the action that saves the flag.
                dialog.setCancelable(false);
                dialog.show();
            }
        }, 200);

    }

    /**
     * Single-button dialog used for load errors and the question-mark help. It reuses the
     * pop_up_message layout, and its button only dismisses.
     */
    public void messagePopUp(String title, String message, String buttonText) {
        dialog = new Dialog(StatsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_message);
        dialog.setCancelable(true);

        TextView titleTV = (TextView)dialog.findViewById(R.id.titleTextView);
        titleTV.setText(title);

        TextView messageTV = (TextView)dialog.findViewById(R.id.messageTextView);
        messageTV.setText(message);


        Button actionButton = (Button)dialog.findViewById(R.id.actionButton);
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
     * One's own stats just finish. Another user's stats return REMAIN_OPEN_ACTIVITY_CODE to the
     * caller first. Both cases slide the screen out to the right.
     */
    @Override
    public void onBackPressed() {
        if (targetID.equalsIgnoreCase("currentUser")) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            Intent resultIntent = new Intent();
            setResult(REMAIN_OPEN_ACTIVITY_CODE, resultIntent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The toolbar up arrow behaves exactly like back. Other items show help, open the contact
     * screen or start sign-out, and unknown items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (targetID.equalsIgnoreCase("currentUser")) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            } else {
                Intent resultIntent = new Intent();
                setResult(REMAIN_OPEN_ACTIVITY_CODE, resultIntent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }

        } else if (id == R.id.questionMark) {

            messagePopUp("Performance", "Track your performance from week to week.\n\n" +
                    "Points = Value x Goals Scored", "OK");

        } else if (id == R.id.howToPlay) {
            String titleString = "<b>How To Play</b>";
            String messageString = "<b>How Do I Play?</b><br>Pick 3 players you think will score." +
                    "Each time one of your players scores, you earn his Value in points." +
                    "Earn more points than your friends for bragging rights." +
                    "<br><br><b>How Are Values Determined?</b><br>It’s based on popularity. " +
                    "For example, the more people choose Wayne Rooney, the lower his Value." +
                    "<br><br><b>Why Do The Values Keep Changing?</b><br>You can change your picks - at no penalty - " +
                    "unlimited times up until 30 minutes before the first whistle in a gameweek." +
                    "The player's Values will keep changing up until the deadline, depending on popularity." +
                    "So, keep an eye on your players’ Values." +
                    "<br><br><b>Is it pronounced “Footsie”, “Fantasy” or “Ef – Tee – Es – Why”?</b>" +
                    "<br>Whichever you want. We say Footsie, but we’re only five people." +
                    " And there are a lot of people in the world.";

            howToMessagePopUp(titleString, messageString, "OK");

        } else if (id == R.id.contactUs) {
            if (targetID.equalsIgnoreCase("currentUser")) {
                Intent intent = new Intent(StatsActivity.this, ContactUsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            } else {
                // For another user's stats, FINISH_ACTIVITY_CODE is set before finishing, so the
                // caller receives it instead of the back-path code.
                Intent resultIntent = new Intent();
                setResult(FINISH_ACTIVITY_CODE, resultIntent);
                Intent intent = new Intent(StatsActivity.this, ContactUsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }


        } else if (id == R.id.signOut) {
            signOut();

        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Works like messagePopUp, but both strings go through Html.fromHtml, so bold tags and line
     * breaks render. The body is also left-aligned to suit the longer text.
     */
    public void howToMessagePopUp(String title, String message, String buttonText) {
        dialog = new Dialog(StatsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_message);
        dialog.setCancelable(true);

        TextView titleTV = (TextView)dialog.findViewById(R.id.titleTextView);
        titleTV.setText(Html.fromHtml(title));

        TextView messageTV = (TextView)dialog.findViewById(R.id.messageTextView);
        messageTV.setGravity(Gravity.LEFT);
        messageTV.setText(Html.fromHtml(message));


        Button actionButton = (Button)dialog.findViewById(R.id.actionButton);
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
     * Asks for confirmation in a two-button dialog. Cancel only dismisses, and Sign Out logs out
     * and restarts at the initial screen.
     */
    public void signOut() {
        dialog = new Dialog(StatsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_message_two_button);
        dialog.setCancelable(true);

        TextView titleTV = (TextView)dialog.findViewById(R.id.titleTextView);
        titleTV.setText("Sign Out");


        TextView messageTV = (TextView)dialog.findViewById(R.id.messageTextView);
        messageTV.setText("Are you sure you want to sign out?");


        Button actionButton = (Button)dialog.findViewById(R.id.actionButton);
        actionButton.setText("Sign Out");

        Button cancelButton = (Button)dialog.findViewById(R.id.cancelButton);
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
                // Logout runs in the background while the initial screen launches. NEW_TASK
                // combined with CLEAR_TASK removes every activity in the current task, so back
                // cannot return to signed-in screens.
                ParseUser.logOutInBackground();
                Intent intent = new Intent(StatsActivity.this, InitialActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Pager adapter with one page per week. It keeps references to the activity's lists and builds
     * a StatsFragment for a week on request. As a FragmentStatePagerAdapter it may discard
     * off-screen fragments and rebuild them later through getItem.
     */
    public static class StatsPagerAdapter extends FragmentStatePagerAdapter {

        public int currentWeek;
        public String name;
        /**
         * Scratch values that getItem refills for the page it is building.
         */
        boolean active;
        List<Boolean> activeList;
        String pick1;
        String pick2;
        String pick3;
        int points;
        int topScore;
        int averageScore;
        List<Integer> pointsList;
        List<Integer> topScoreList;
        List<Integer> averageScoreList;
        List<String> pick1List;
        List<String> pick2List;
        List<String> pick3List;
        boolean lastWeekDisplayPending;


        public StatsPagerAdapter(FragmentManager fragmentManager, String nameIn,
                                 int currentWeekIn, List<Boolean> activeListIn,
                                 List<Integer> pointsListIn,
                                 List<Integer> topScoreListIn,
                                 List<Integer> averageScoreListIn,
                                 List<String> pick1ListIn,
                                 List<String> pick2ListIn,
                                 List<String> pick3ListIn,
                                 boolean lastWeekDisplayPendingIn) {
            super(fragmentManager);

            name = nameIn;
            currentWeek = currentWeekIn;
            activeList = activeListIn;
            pointsList = pointsListIn;
            topScoreList = topScoreListIn;
            averageScoreList = averageScoreListIn;
            pick1List = pick1ListIn;
            pick2List = pick2ListIn;
            pick3List = pick3ListIn;
            lastWeekDisplayPending = lastWeekDisplayPendingIn;

        }

        @Override
        public int getCount() {
            // One page per week, so positions run from 0 to currentWeek - 1.
            return currentWeek;
        }

        @Override
        public Fragment getItem(int position) {

            // Every list needs an entry at this position, and the three pick entries are passed on
            // as strings.
            active = activeList.get(position);
            points = pointsList.get(position);
            topScore = topScoreList.get(position);
            averageScore = averageScoreList.get(position);
            pick1 = pick1List.get(position).toString();
            pick2 = pick2List.get(position).toString();
            pick3 = pick3List.get(position).toString();

            // The last argument is true only for the newest page while the flag is set. Example:
            // with currentWeek 5 and lastWeekDisplayPending true, position 4 gets true and
            // positions 0 to 3 get false.
            if (lastWeekDisplayPending && position == currentWeek - 1) {
                return StatsFragment.newInstance(position, name, active, points,
                        topScore, averageScore, pick1, pick2, pick3, true);
            } else {
                return StatsFragment.newInstance(position, name, active, points,
                        topScore, averageScore, pick1, pick2, pick3, false);
            }



        }

    }
}
