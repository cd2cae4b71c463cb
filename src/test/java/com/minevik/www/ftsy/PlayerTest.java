/*
 * Drives the real PlayerActivity under Robolectric against a backend seeded with one League and
 * six players, with a fresh user signed in before each test. Each test taps rows of the player
 * list and the selection list, or submits, then polls the backend with Backend.waitFor until the
 * saved pick arrays, active flags and totalPicks counters reflect the action. The helpers row, tap
 * and submit act on whatever the screen field holds, so a test that opens a second screen must
 * point it back at the first. League fields changed by a test are put back in a finally block,
 * because every test shares the seeded League.
 */
package com.minevik.www.ftsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Picking the week's players against the seeded League and players of stubs/parse-server. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Id of the user created for this test; every direct backend read or update of the user goes
     * through it.
     */
    String userId;
    /**
     * Set by openScreen; the row, tap and submit helpers all act on this activity.
     */
    PlayerActivity screen;

    @Before
    public void signIn() throws Exception {
        userId = Backend.signInNew("Ines", null);
    }

    private void openScreen() throws Exception {
        // setup() takes the activity through creation to resumed; the wait then lasts until the
        // six seeded players sit in the player list or the selection list, which means loading has
        // finished.
        screen = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        Backend.waitFor(() -> screen.listadapter.getCount() + screen.listadapter2.getCount() == 6);
    }

    /** "name value" of a row of the player list or the selection list. */
    private String row(int listId, int position) {
        ListView list = (ListView) screen.findViewById(listId);
        // A null convertView makes the adapter build a new row, so the text read is exactly what
        // the adapter gives for that position.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.name)).getText() + " "
                + ((TextView) view.findViewById(R.id.pointValue)).getText();
    }

    private void tap(int listId, int position) {
        ListView list = (ListView) screen.findViewById(listId);
        // The position is passed as both position and id, and the list's item-click listener fires
        // as it would for a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private int totalPicks(String className, String id) throws Exception {
        // totalPicks is a counter kept on both League and Player rows.
        return Backend.get(className, id).getInt("totalPicks");
    }

    private void submit() {
        // Clearing the latest dialog lets callers wait for a pop-up that this submit raises,
        // instead of finding one left from an earlier step.
        ShadowDialog.reset();
        screen.findViewById(R.id.submitButton).performClick();
    }

    @Test
    public void pickingThreePlayersSavesThePicksAndCounts() throws Exception {
        // Only onboarding step 1 is left false, so the screen shows its player-selection pop-up,
        // and pressing its action button should flip that flag to true.
        Backend.update("_User", userId, new JSONObject().put("onboardingComplete", false)
                .put("onboardingList", new JSONArray("[true,false,true,true,true]")));
        openScreen();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(Ui.popUp().startsWith("Player Selection"));
        ShadowDialog.getLatestDialog().findViewById(R.id.actionButton).performClick();
        Backend.waitFor(() -> Backend.get("_User", userId).getJSONArray("onboardingList").getBoolean(1));

        // The label is one more than the League's currentWeek, which the tests keep at 2; setting
        // it to 3 later makes it read WEEK 4.
        assertEquals("WEEK 3 (Round 3) SELECTED PLAYERS",
                ((TextView) screen.findViewById(R.id.selectedPlayersWeekLabel)).getText().toString());
        assertEquals("M. Ozil 1", row(R.id.playerListView, 0));
        // The counters are read before picking, so the checks below compare changes and not seeded
        // totals that other tests may already have raised.
        int leaguePicks = totalPicks("League", Backend.LEAGUE);
        int ozilPicks = totalPicks("Player", "player0003");
        int vardyPicks = totalPicks("Player", "player0002");

        // the three cheapest: Ozil (0 counts as 1), Kane 3, Vardy 8
        for (int x = 0; x < 3; x++) {
            // Each tap moves row 0 into the selection, so the next-cheapest player moves up: Ozil,
            // then Kane, then Vardy.
            tap(R.id.playerListView, 0);
        }
        assertEquals(3, screen.listadapter2.getCount());
        // A fourth pick is refused with the "Hmmmm..." pop-up, and the selection stays at three.
        tap(R.id.playerListView, 0);
        assertTrue(Ui.popUp().startsWith("Hmmmm..."));
        assertEquals(3, screen.listadapter2.getCount());

        submit();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(Ui.popUp().startsWith("Picks Submitted!"));
        // Week index 2 is the week labelled WEEK 3, and the picks are stored in tap order across
        // pick1, pick2 and pick3.
        Backend.waitFor(() -> Backend.get("_User", userId).getJSONArray("active").getBoolean(2));
        JSONObject user = Backend.get("_User", userId);
        assertEquals("player0003", user.getJSONArray("pick1").getString(2));
        assertEquals("player0001", user.getJSONArray("pick2").getString(2));
        assertEquals("player0002", user.getJSONArray("pick3").getString(2));
        // A first submission adds all three picks to the League count and one to each chosen
        // player.
        Backend.waitFor(() -> totalPicks("League", Backend.LEAGUE) == leaguePicks + 3
                && totalPicks("Player", "player0003") == ozilPicks + 1);

        // swap Vardy for Payet: the League's count stays, Vardy's goes back down
        Backend.waitFor(() -> screen.listadapter2.getCount() == 3);
        // Removing selection row 2 (Vardy) puts him back in the player list, where Payet, at value
        // 11, is now row 1.
        tap(R.id.selectionListView, 2);
        assertEquals(2, screen.listadapter2.getCount());
        assertEquals("D. Payet 11", row(R.id.playerListView, 1));
        tap(R.id.playerListView, 1);
        submit();
        // Resubmitting replaces only pick3 and takes Vardy's count back to its value from before
        // the test, while the League count keeps its earlier +3.
        Backend.waitFor(() -> "player0004".equals(Backend.get("_User", userId).getJSONArray("pick3").getString(2))
                && totalPicks("Player", "player0002") == vardyPicks);
        assertEquals(leaguePicks + 3, totalPicks("League", Backend.LEAGUE));
    }

    @Test
    public void twoPlayerScreensKeepTheirOwnLists() throws Exception {
        openScreen();
        PlayerActivity first = screen;
        openScreen();
        // openScreen replaced the field with the second activity; pointing it back at the first
        // checks that a tap there changes only the first screen's adapters (5 + 1 = 6).
        screen = first;
        tap(R.id.playerListView, 0);
        assertEquals(5, first.listadapter.getCount());
        assertEquals(1, first.listadapter2.getCount());
    }

    @Test
    public void submittingOrReturningBeforeTheUserHasLoadedStillLoadsThePlayers() throws Exception {
        ActivityController<PlayerActivity> controller;
        // Requests to the user class are held while the block runs, so setup, a submit and a
        // pause/resume all happen before the user has loaded; the players must still load once the
        // requests go through.
        try (AutoCloseable held = Backend.cutRequests("classes/_User", true)) {
            controller = Robolectric.buildActivity(PlayerActivity.class).setup();
            controller.get().findViewById(R.id.submitButton).performClick();
            controller.pause().resume();
        }
        screen = controller.get();
        Backend.waitFor(() -> screen.listadapter.getCount() + screen.listadapter2.getCount() == 6);
    }

    @Test
    public void theStatSpinnerSortsAndShowsEachStat() throws Exception {
        openScreen();
        // The expected first row for each spinner position, 0 to 5; the second column shows
        // whichever stat is selected.
        String[] firstRows = {"M. Ozil 1", "H. Kane 25", "H. Kane 21", "J. Vardy Chelsea", "M. Ozil Arsenal", "C. Azpilicueta D"};
        Spinner spinner = (Spinner) screen.findViewById(R.id.statSpinner);
        for (int x = 0; x < firstRows.length; x++) {
            spinner.setSelection(x);
            // The condition is already true, so this call only pauses before the row is read.
            Backend.waitFor(() -> true);
            // The message is the spinner's item text, so a failure names the stat.
            assertEquals(spinner.getSelectedItem().toString(), firstRows[x], row(R.id.playerListView, 0));
        }
        // last season's goals: a player without them reads N/A, at the end of the list
        spinner.setSelection(2);
        Backend.waitFor(() -> true);
        assertEquals("D. Payet N/A", row(R.id.playerListView, 5));
        // Tapping the header reverses the order, so the lowest value comes first.
        screen.findViewById(R.id.playerHeader).performClick();
        assertEquals("C. Azpilicueta 0", row(R.id.playerListView, 0));
        assertEquals("N. Kante 2", row(R.id.playerListView, 5));
    }

    @Test
    public void submitRefusesFewerThanThreeClosedPicksAndAnOldWeek() throws Exception {
        openScreen();
        tap(R.id.playerListView, 0);
        submit();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // One pick is not enough, and the message is checked word for word.
        assertEquals("Almost There: You must select three players.", Ui.popUp());

        // Moving the League on a week makes the screen's week stale: the submit is refused with
        // "New Week", and the screen reloads one week later with the selection emptied back into
        // the six-row list.
        Backend.update("League", Backend.LEAGUE, new JSONObject().put("currentWeek", 3));
        try {
            tap(R.id.playerListView, 0);
            tap(R.id.playerListView, 0);
            submit();
            Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(Ui.popUp().startsWith("New Week"));
            Backend.waitFor(() -> ((TextView) screen.findViewById(R.id.selectedPlayersWeekLabel)).getText()
                    .toString().startsWith("WEEK 4 (Round 4)") && screen.listadapter.getCount() == 6);
        } finally {
            Backend.update("League", Backend.LEAGUE, new JSONObject().put("currentWeek", 2));
        }
        // Index 3 is the new week, and pick1 there is still "none", so the stale submit saved
        // nothing.
        assertEquals("none", Backend.get("_User", userId).getJSONArray("pick1").getString(3));

        // With the current picks closed, both a tap and a submit give the "Picks are Closed"
        // pop-up.
        Backend.update("League", Backend.LEAGUE, new JSONObject().put("currentPicksOpen", false));
        try {
            openScreen();
            tap(R.id.playerListView, 0);
            assertTrue(Ui.popUp().startsWith("Picks are Closed"));
            submit();
            Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(Ui.popUp().startsWith("Picks are Closed"));
        } finally {
            Backend.update("League", Backend.LEAGUE, new JSONObject().put("currentPicksOpen", true));
        }
    }
}
