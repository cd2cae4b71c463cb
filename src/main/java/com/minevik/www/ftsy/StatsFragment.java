/*
 * Shows one user's three picked players and the week's scores on a stats page. newInstance packs
 * the week index, display name, scores, three player object ids and a pending flag into the
 * argument Bundle, and onCreate copies them back into fields. onCreateView inflates the layout,
 * adjusts the score label, then calls displayWeekStats. That method queries the Parse "Player"
 * class for the three ids over the network and, when results arrive, matches each row to pick 1, 2
 * or 3 by id before filling the text views; when lastWeekDisplayPending is set, goals, points and
 * week scores show placeholders while names and market values still appear.
 */
package com.minevik.www.ftsy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Build it through newInstance: onCreate reads every value from getArguments(), which is only
 * filled there.
 */
public class StatsFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; displayWeekStats finds its text views through it, so it
     * must be set before that method runs.
     */
    View view;
    /**
     * Cast from getActivity() in onCreateView, so the hosting activity must be a StatsActivity or
     * the cast throws ClassCastException.
     */
    StatsActivity parentActivity;

    // Fragment Parameters
    public static StatsFragment newInstance(int weekNumber, String name, boolean active, int points,
                int topScore, int averageScore, String pick1, String pick2, String pick3,
                                            boolean lastWeekDisplayPending) {
        // Keys written here must match the ones read in onCreate; values kept in the arguments
        // Bundle survive the fragment being re-created, unlike constructor fields.
        StatsFragment fragment = new StatsFragment();
        Bundle args = new Bundle();
        args.putInt("weekNumber", weekNumber);
        args.putString("name", name);
        args.putBoolean("active", active);
        args.putInt("points", points);
        args.putInt("topScore", topScore);
        args.putInt("averageScore", averageScore);
        args.putString("pick1", pick1);
        args.putString("pick2", pick2);
        args.putString("pick3", pick3);
        args.putBoolean("lastWeekDisplayPending", lastWeekDisplayPending);
        fragment.setArguments(args);
        return fragment;
    }

    // Passed Fragment Parameters
    int weekNumber;
    /**
     * Copies of the arguments; pick1 to pick3 are objectIds of Player rows, matched against
     * getObjectId() in the query callback, and weekNumber is used as an index into each player's
     * per-week lists.
     */
    String name;
    boolean active;
    int points;
    int topScore;
    int averageScore;
    String pick1;
    String pick2;
    String pick3;
    boolean lastWeekDisplayPending;

    // Variables
    ParseObject parsePlayer1;
    /**
     * Set only when the query returns a row with the matching id; while null, the display step
     * skips that player's row.
     */
    ParseObject parsePlayer2;
    ParseObject parsePlayer3;
    /**
     * Per-pick values filled in the callback; being fields, a second call to displayWeekStats
     * starts from the previous call's values rather than these defaults.
     */
    String name1 = "None";
    String name2 = "None";
    String name3 = "None";
    int goals1 = 0;
    int goals2 = 0;
    int goals3 = 0;
    /**
     * A zero read from Parse is stored as 1, so after a matching row is read these never hold 0.
     */
    int marketValue1 = 0;
    int marketValue2 = 0;
    int marketValue3 = 0;
    int points1= 0;
    int points2 = 0;
    int points3 = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment Parameter
        weekNumber = getArguments().getInt("weekNumber");
        name = getArguments().getString("name");
        active = getArguments().getBoolean("active");
        points = getArguments().getInt("points");
        topScore = getArguments().getInt("topScore");
        averageScore = getArguments().getInt("averageScore");
        pick1 = getArguments().getString("pick1");
        pick2 = getArguments().getString("pick2");
        pick3 = getArguments().getString("pick3");
        lastWeekDisplayPending = getArguments().getBoolean("lastWeekDisplayPending");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Throws ClassCastException if the fragment is attached to any other activity type.
        parentActivity = (StatsActivity) getActivity();

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_stats, container, false);

        // Display searched player's name on the Stats page
        if (!name.equalsIgnoreCase("currentUser")) {
            // The sentinel name "currentUser" keeps the layout's own label; any other name
            // replaces it with a possessive form.
            TextView yourWeekScoreLabel = (TextView) view.findViewById(R.id.yourWeekScoreLabel);
            // Tests the last character case-insensitively, so "Carlos" gives "Carlos' Score" and
            // "Mark" gives "Mark's Score"; name must be non-empty here or substring throws.
            if (name.substring(name.length()-1).equalsIgnoreCase("s")) {
                yourWeekScoreLabel.setText(name + "' Score");
            } else {
                yourWeekScoreLabel.setText(name + "'s Score");
            }
        }

        // Load the picks from Parse and display the week's scores
        displayWeekStats();

        return view;
    }

    // Fetch the picked players and show their stats for the week
    public void displayWeekStats() {

        // Views are looked up once and held as finals so the anonymous callback can write to them
        // after the query returns.
        final TextView player1Name = (TextView) view.findViewById(R.id.player1Name);
        final TextView player1Goals = (TextView) view.findViewById(R.id.player1Goals);
        final TextView player1MarketValue = (TextView) view.findViewById(R.id.player1MarketValue);
        final TextView player1Points = (TextView) view.findViewById(R.id.player1Points);

        final TextView player2Name = (TextView) view.findViewById(R.id.player2Name);
        final TextView player2Goals = (TextView) view.findViewById(R.id.player2Goals);
        final TextView player2MarketValue = (TextView) view.findViewById(R.id.player2MarketValue);
        final TextView player2Points = (TextView) view.findViewById(R.id.player2Points);

        final TextView player3Name = (TextView) view.findViewById(R.id.player3Name);
        final TextView player3Goals = (TextView) view.findViewById(R.id.player3Goals);
        final TextView player3MarketValue = (TextView) view.findViewById(R.id.player3MarketValue);
        final TextView player3Points = (TextView) view.findViewById(R.id.player3Points);

        final TextView yourWeekScore = (TextView) view.findViewById(R.id.yourWeekScore);
        final TextView topWeekScore = (TextView) view.findViewById(R.id.topWeekScore);
        final TextView averageWeekScore = (TextView) view.findViewById(R.id.averageWeekScore);

        // Get updated Player statistics for the picks
        ParseQuery<ParseObject> pickQuery = ParseQuery.getQuery("Player");
        // NETWORK_ONLY skips any cached result so the per-week stats are fetched fresh; with no
        // connection the callback receives a non-null exception.
        pickQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY); // We don't want locally saved
        // One query fetches all three picks; the rows are not ordered to match pick1 to pick3,
        // which is why the loop below matches by objectId.
        pickQuery.whereContainedIn("objectId", Arrays.asList(pick1, pick2, pick3));
        // findInBackground returns at once; everything that depends on the results happens inside
        // done.
        pickQuery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> parsePlayers, ParseException e) {
                // On error nothing is written, so every view keeps its layout text.
                if (e == null) {

                    // We should have an array now of 3 pick players to display
                    for (int x=0; x < parsePlayers.size(); x++) {
                        // Rows are sorted by id through an else-if chain, so a row matching pick1
                        // is never also checked against pick2 or pick3, and a row matching none is
                        // ignored; if two picks share an id only the lower-numbered one is filled,
                        // and a pick with no row keeps its parsePlayer field null.
                        ParseObject parsePlayer = parsePlayers.get(x);

                        // Get weekNumber goals/points and save to appropriate player
                        if (parsePlayer.getObjectId().equals(pick1)) {
                            // We found player 1

                            // Save Parse Player
                            parsePlayer1 = parsePlayer;

                            // Get Player's Name (ie: C.Ronaldo) for adaptable screen display
                            name1 = parsePlayer1.getString("displayName");

                            // Get Goals
                            List<Integer> goalsList1 = (ArrayList) parsePlayer1.get("goals");
                            // goals, marketValue and points are per-week lists indexed by
                            // weekNumber, e.g. weekNumber 2 reads the third entry; a list shorter
                            // than weekNumber + 1 throws IndexOutOfBoundsException, and a null
                            // entry throws when unboxed into the int field.
                            goals1 = goalsList1.get(weekNumber);

                            // Get Market Value
                            List<Integer> marketValueList1 = (ArrayList) parsePlayer1.get("marketValue");
                            marketValue1 = marketValueList1.get(weekNumber);
                            // A stored market value of 0 is shown as 1; every other value,
                            // negatives included, passes through unchanged.
                            if (marketValue1 == 0) {
                                marketValue1 = 1;
                            }

                            // Get Points
                            List<Integer> pointsList1 = (ArrayList) parsePlayer1.get("points");
                            points1 = pointsList1.get(weekNumber);

                        } else if (parsePlayer.getObjectId().equals(pick2)) {
                            // We found player 2

                            // Save Parse Player
                            parsePlayer2 = parsePlayer;

                            // Get Player's Name (ie: C.Ronaldo) for adaptable screen display
                            name2 = parsePlayer2.getString("displayName");

                            // Get Goals
                            List<Integer> goalsList2 = (ArrayList) parsePlayer2.get("goals");
                            // Same per-week lookup as pick 1, read from the second pick's own
                            // lists.
                            goals2 = goalsList2.get(weekNumber);

                            // Get Market Value
                            List<Integer> marketValueList2 = (ArrayList) parsePlayer2.get("marketValue");
                            marketValue2 = marketValueList2.get(weekNumber);
                            if (marketValue2 == 0) {
                                marketValue2 = 1;
                            }

                            // Get Points
                            List<Integer> pointsList2 = (ArrayList) parsePlayer2.get("points");
                            points2 = pointsList2.get(weekNumber);

                        } else if (parsePlayer.getObjectId().equals(pick3)) {

                            // Save Parse Player
                            parsePlayer3 = parsePlayer;

                            // Get Player's Name (ie: C.Ronaldo) for adaptable screen display
                            name3 = parsePlayer3.getString("displayName");

                            // Get Goals
                            List<Integer> goalsList3 = (ArrayList) parsePlayer3.get("goals");
                            // Same per-week lookup, read from the third pick's lists.
                            goals3 = goalsList3.get(weekNumber);

                            // Get Market Value
                            List<Integer> marketValueList3 = (ArrayList) parsePlayer3.get("marketValue");
                            marketValue3 = marketValueList3.get(weekNumber);
                            if (marketValue3 == 0) {
                                marketValue3 = 1;
                            }

                            // Get Points
                            List<Integer> pointsList3 = (ArrayList) parsePlayer3.get("points");
                            points3 = pointsList3.get(weekNumber);

                        }
                    }

                    // Update onscreen stats if the last Game Week score is not pending
                    if (!lastWeekDisplayPending) {

                        // We found Player 1
                        if (parsePlayer1 != null) {
                            // Rows are written only for picks that came back; a pick absent from
                            // the result keeps whatever the layout shows.
                            player1Name.setText(name1);
                            player1Goals.setText(String.valueOf(goals1));
                            player1MarketValue.setText(String.valueOf(marketValue1));
                            player1Points.setText(String.valueOf(points1));
                        }
                        // We found Player 2
                        if (parsePlayer2 != null) {
                            player2Name.setText(name2);
                            player2Goals.setText(String.valueOf(goals2));
                            player2MarketValue.setText(String.valueOf(marketValue2));
                            player2Points.setText(String.valueOf(points2));
                        }
                        // We found Player 3
                        if (parsePlayer3 != null) {
                            player3Name.setText(name3);
                            player3Goals.setText(String.valueOf(goals3));
                            player3MarketValue.setText(String.valueOf(marketValue3));
                            player3Points.setText(String.valueOf(points3));
                        }

                        // Display User Game Week Scores
                        yourWeekScore.setText(String.valueOf(points));
                        // The three week scores come from the fragment arguments, not from the
                        // query, so they are shown as passed even when no player row was found.
                        topWeekScore.setText(String.valueOf(topScore));
                        averageWeekScore.setText(String.valueOf(averageScore));
                    } else {
                        // We found Player 1
                        if (parsePlayer1 != null) {
                            // While lastWeekDisplayPending is true, names and market values still
                            // come from the query but goals and points are masked with "...".
                            player1Name.setText(name1);
                            player1Goals.setText("...");
                            player1MarketValue.setText(String.valueOf(marketValue1));
                            player1Points.setText("...");
                        }
                        // We found Player 2
                        if (parsePlayer2 != null) {
                            player2Name.setText(name2);
                            player2Goals.setText("...");
                            player2MarketValue.setText(String.valueOf(marketValue2));
                            player2Points.setText("...");
                        }
                        // We found Player 3
                        if (parsePlayer3 != null) {
                            player3Name.setText(name3);
                            player3Goals.setText("...");
                            player3MarketValue.setText(String.valueOf(marketValue3));
                            player3Points.setText("...");
                        }

                        // Update User Game Week Scores
                        yourWeekScore.setText("...Pending...");
                        // The pending labels take the place of the passed-in scores, so points,
                        // topScore and averageScore are not shown at all in this state.
                        topWeekScore.setText("...Pending...");
                        averageWeekScore.setText("...Pending...");
                    }
                }
            }
        });
    }

}
