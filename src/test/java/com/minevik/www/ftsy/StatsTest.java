/*
 * Drives StatsActivity for the signed-in user and for a seeded friend. Before each test the user
 * is given picks, points, totals, rankings and percentiles for the first two weeks. open builds
 * the screen with a target extra, holding back League requests during setup so the week arrows can
 * be checked hidden before any page exists, then waits for the pager adapter. page waits until a
 * week's fragment shows a loaded first pick and joins its three pick rows and week scores into one
 * string; totals joins the screen-wide labels. Tests compare these strings while paging with the
 * arrows.
 */
package com.minevik.www.ftsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The stats screen for the signed-in user and for a friend, against stubs/parse-server. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    String userId;
    StatsActivity screen;

    @Before
    public void signIn() throws Exception {
        // Each pick array is rebuilt from the text form because JSONArray.put changes the array in
        // place, and a shared array would let the three picks overwrite each other.
        JSONArray none = Backend.weeks("none");
        // Only weeks 0 and 1 are filled: week 1 has points 5, total 5, ranking 3 and percentile
        // 40; week 2 has points 0, total still 5, ranking 4 and percentile 20.
        userId = Backend.signInNew("Carlos", new JSONObject()
                .put("pick1", new JSONArray(none.toString()).put(0, "player0001").put(1, "player0002"))
                .put("pick2", new JSONArray(none.toString()).put(0, "player0003").put(1, "player0004"))
                .put("pick3", new JSONArray(none.toString()).put(0, "player0006").put(1, "player0005"))
                .put("points", Backend.weeks(0).put(0, 5).put(1, 0))
                .put("totalPoints", Backend.weeks(0).put(0, 5).put(1, 5))
                .put("totalRanking", Backend.weeks(0).put(0, 3).put(1, 4))
                .put("totalPercentile", Backend.weeks(0).put(0, 40).put(1, 20)));
    }

    private void open(String target) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatsActivity.class)
                .putExtra("targetStatsUser", target);
        // the league is held back: no week arrow shows before there are pages to turn
        try (AutoCloseable held = Backend.cutRequests("classes/League", true)) {
            screen = Robolectric.buildActivity(StatsActivity.class, intent).setup().get();
            assertEquals(View.INVISIBLE, screen.backArrow.getVisibility());
            assertEquals(View.INVISIBLE, screen.forwardArrow.getVisibility());
        }
        // sAdapter is set once the held League request has gone through.
        Backend.waitFor(() -> screen.sAdapter != null);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The page of a week (0-based) once its picks have loaded: "name goals value points" of each. */
    private String page(int week) throws Exception {
        // A one-element array lets the lambda hand the found view back, since a captured local
        // must be effectively final.
        View[] view = new View[1];
        Backend.waitFor(() -> {
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                // weekNumber is 0-based, and a first pick reading "None" means that page's picks
                // have not loaded yet.
                if (((StatsFragment) fragment).weekNumber == week && fragment.getView() != null
                        && !text(fragment.getView(), R.id.player1Name).equals("None")) {
                    view[0] = fragment.getView();
                    return true;
                }
            }
            return false;
        });
        StringBuilder picks = new StringBuilder();
        for (int[] ids : new int[][]{{R.id.player1Name, R.id.player1Goals, R.id.player1MarketValue, R.id.player1Points},
                {R.id.player2Name, R.id.player2Goals, R.id.player2MarketValue, R.id.player2Points},
                {R.id.player3Name, R.id.player3Goals, R.id.player3MarketValue, R.id.player3Points}}) {
            for (int id : ids) {
                picks.append(text(view[0], id)).append(' ');
            }
            picks.append("| ");
        }
        // The three trailing numbers are your, top and average score for the week, e.g. "5 30 9".
        return picks + text(view[0], R.id.yourWeekScore) + " " + text(view[0], R.id.topWeekScore)
                + " " + text(view[0], R.id.averageWeekScore);
    }

    private String totals() {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.weekLabelTextView, R.id.yourTotalScore, R.id.topTotalScore,
                R.id.averageTotalScore, R.id.yourRanking, R.id.yourPercentile}) {
            // The labels are joined with single spaces, so the ranking's own "4 / N" text appears
            // unchanged.
            shown.append(shown.length() == 0 ? "" : " ").append(text(screen.getWindow().getDecorView(), id));
        }
        return shown.toString();
    }

    @Test
    public void ownStatsPageThroughTheStartedWeeks() throws Exception {
        open("currentUser");
        // userCount is read live because sign-ups in other tests change it.
        int users = Backend.get("League", Backend.LEAGUE).getInt("userCount");
        // Two pages, one for each week that has started.
        assertEquals(2, screen.sAdapter.getCount());
        assertEquals("Carlos' Score", text(screen.getWindow().getDecorView(), R.id.yourTotalScoreLabel));
        // Total 5 comes from totalPoints[1], ranking 4 from totalRanking[1] and 20% from
        // totalPercentile[1]; 50 and 16 are the top and average totals.
        assertEquals("Week 2 (Round 2) 5 50 16 4 / " + users + " 20%", totals());
        assertEquals(View.INVISIBLE, screen.forwardArrow.getVisibility());
        assertEquals(View.VISIBLE, screen.backArrow.getVisibility());
        // Week 2's picks scored nothing, so your week score is points[1] = 0.
        assertEquals("J. Vardy 0 7 0 | D. Payet 0 13 0 | N. Kante 0 20 0 | 0 24 7", page(1));

        screen.backArrow.performClick();
        Backend.waitFor(() -> true);
        // On the earlier week the ranking reads just 3, without the league size.
        assertEquals("Week 1 (Round 1) 5 30 9 3 40%", totals());
        assertEquals(View.VISIBLE, screen.forwardArrow.getVisibility());
        assertEquals(View.INVISIBLE, screen.backArrow.getVisibility());
        assertEquals("H. Kane 1 5 5 | M. Ozil 0 12 0 | C. Azpilicueta 0 25 0 | 5 30 9", page(0));

        screen.forwardArrow.performClick();
        Backend.waitFor(() -> true);
        assertTrue(totals().startsWith("Week 2 (Round 2) 5 50 16 4"));
        assertEquals(View.INVISIBLE, screen.forwardArrow.getVisibility());
    }

    @Test
    public void aFriendsStatsCarryTheirNameAndAWeekBeingScoredIsPending() throws Exception {
        // With the current picks closed and the next ones open, week 2 counts as being scored:
        // goals, points and scores show placeholders, while market values still show. Both flags
        // are put back in the finally block.
        Backend.update("League", Backend.LEAGUE, new JSONObject().put("currentPicksOpen", false).put("nextPicksOpen", true));
        try {
            open(Backend.TEAM[0]);
            assertEquals("Alex's Score", text(screen.getWindow().getDecorView(), R.id.yourTotalScoreLabel));
            // The label and the numbers are the friend's, not the signed-in user's.
            assertTrue(totals().startsWith("Week 2 (Round 2) 50 50 16 1"));
            assertEquals("J. Vardy ... 7 ... | D. Payet ... 13 ... | C. Azpilicueta ... 24 ... | ...Pending... ...Pending... ...Pending...",
                    page(1));
            assertEquals("H. Kane 1 5 5 | M. Ozil 0 12 0 | N. Kante 0 20 0 | 30 30 9", page(0));
        } finally {
            Backend.update("League", Backend.LEAGUE, new JSONObject().put("currentPicksOpen", true).put("nextPicksOpen", false));
        }
    }

    @Test
    public void statsOnboardingIsSavedOnce() throws Exception {
        Backend.update("_User", userId, new JSONObject().put("onboardingComplete", false)
                .put("onboardingList", new JSONArray("[true,true,true,true,false]")));
        // Fetching loads the onboarding fields just written to the backend into the current user
        // before the screen reads them.
        ParseUser.getCurrentUser().fetch();
        open("currentUser");
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(Ui.popUp().startsWith("Performance"));
        ShadowDialog.getLatestDialog().findViewById(R.id.actionButton).performClick();
        Backend.waitFor(() -> Backend.get("_User", userId).getJSONArray("onboardingList").getBoolean(4));

        // every step is done now: the next visit marks onboarding complete and shows no pop-up
        ShadowDialog.reset();
        ParseUser.getCurrentUser().fetch();
        open("currentUser");
        Backend.waitFor(() -> Backend.get("_User", userId).getBoolean("onboardingComplete"));
        // Running a second of delayed main-looper work gives a late pop-up time to appear before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
