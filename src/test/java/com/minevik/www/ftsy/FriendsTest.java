/*
 * Drives the friends screen under Robolectric against the backend reached through Backend.
 * signIn() creates the user with two weeks of points, the TEAM accounts as friends, a league she
 * has confirmed (Office) and one she is only invited to (Club). openScreen() builds the activity
 * and waits for its adapter. Tests then read rows through Ui.rows, tap rows by their index in
 * contactList, check the intents and dialogs the screen starts, and poll the backend with
 * Backend.waitFor until the server state matches.
 */
package com.minevik.www.ftsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The Friends screen with the team accounts and two leagues, against stubs/parse-server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    String userId;
    String joined;
    String invited;
    FriendsActivity screen;

    @Before
    public void signIn() throws Exception {
        // Weekly points of 10 and 10 with running totals of 10 and 20 are what the user's own row
        // shows, as 10 last week and 20 total, once she is listed.
        userId = Backend.signInNew("Vera", new JSONObject()
                .put("points", Backend.weeks(0).put(0, 10).put(1, 10))
                .put("totalPoints", Backend.weeks(0).put(0, 10).put(1, 20))
                .put("friendsList", Backend.addRelation("_User", Backend.TEAM)));
        // createGroup takes the name, the admin, then the members. Office has the user as admin
        // and only member; Club has TEAM[0] and not the user.
        joined = Backend.createGroup("Office", userId, userId);
        invited = Backend.createGroup("Club", Backend.TEAM[0], Backend.TEAM[0]);
        // Both groups are in the user's groups relation, but only Office is in confirmedLeagues,
        // which is why Club lists as an Invitation and Office as a League.
        Backend.update("_User", userId, new JSONObject().put("groups", Backend.addRelation("Group", joined, invited))
                .put("confirmedLeagues", new JSONArray().put(joined)));
    }

    private void openScreen() throws Exception {
        // the league is held back, so a sort is tapped before the list has loaded
        try (AutoCloseable held = Backend.cutRequests("classes/League", true)) {
            screen = Robolectric.buildActivity(FriendsActivity.class).setup().get();
            screen.findViewById(R.id.sortByNameHeader).performClick();
        }
        // The wait comes after the try block has closed the hold, so the held league request can
        // complete and the adapter can appear.
        Backend.waitFor(() -> screen.listadapter != null);
    }

    private ListView list() {
        return (ListView) screen.findViewById(R.id.friendListView);
    }

    private String rows() {
        return Ui.rows(screen.listadapter, list());
    }

    /**
     * Indexes in contactList match list positions, which is what tap() takes; a missing name fails
     * with that name instead of tapping a wrong row.
     */
    private int rowOf(String name) {
        for (int x = 0; x < screen.contactList.size(); x++) {
            if (screen.contactList.get(x).getName().equals(name)) {
                return x;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private void tap(int position) {
        list().performItemClick(null, position, position);
    }

    @Test
    public void friendsAndLeaguesAreListedSortedAndOpen() throws Exception {
        openScreen();
        assertEquals("WEEK 3", ((TextView) screen.findViewById(R.id.weekLabelTextView)).getText().toString());
        // Although openScreen tapped the name header before loading, the rows come out by total:
        // the invitation and the league first, then 50, 29, 26, 22 and 0.
        assertEquals("Club   Invitation; Office   League; Alex Moss 20 50 0-2-0; Sam Reyes 24 29 1-1-0; "
                + "Kim Yates 14 26 0-2-0; Jo Park 12 22 0-1-1; Lee Hart 0 0 2-0-0; ", rows());
        screen.findViewById(R.id.sortByLastWeekHeader).performClick();
        // By last week, Sam's 24 moves ahead of Alex's 20.
        assertTrue(rows().contains("League; Sam Reyes 24 29 1-1-0; Alex Moss"));
        screen.findViewById(R.id.sortByNameHeader).performClick();
        assertTrue(rows().contains("League; Alex Moss 20 50 0-2-0; Jo Park"));
        screen.findViewById(R.id.sortByTotalHeader).performClick();
        assertTrue(rows().contains("League; Alex Moss 20 50 0-2-0; Sam Reyes"));

        // A friend row opens stats for that account's id, and a league row opens the league by its
        // group id.
        tap(rowOf("Alex Moss"));
        Intent stats = shadowOf(screen).getNextStartedActivity();
        assertEquals("StatsActivity", Ui.screenOf(stats));
        assertEquals(Backend.TEAM[0], stats.getStringExtra("targetStatsUser"));
        tap(rowOf("Office"));
        Intent league = shadowOf(screen).getNextStartedActivity();
        assertEquals("LeagueActivity", Ui.screenOf(league));
        assertEquals(joined, league.getStringExtra("groupID"));

        screen.findViewById(R.id.inviteFriendsButton).performClick();
        Intent invite = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("FTSY"));
    }

    @Test
    public void anInvitationIsAcceptedOrDenied() throws Exception {
        // Gym, run by TEAM[1], joins the user's groups with no confirmedLeagues entry, which gives
        // a second invitation to deny.
        String other = Backend.createGroup("Gym", Backend.TEAM[1], Backend.TEAM[1]);
        Backend.update("_User", userId, new JSONObject().put("groups", Backend.addRelation("Group", other)));
        openScreen();

        tap(rowOf("Club"));
        assertEquals("Confirm Invitation: Do you want to accept the invitation to join this League?", Ui.popUp());
        ShadowDialog.getLatestDialog().findViewById(R.id.actionButton).performClick();
        assertTrue(rows().contains("Club   League;"));
        // The two ids are sorted so the expected text matches the related listing whichever id
        // sorts first.
        String members = "[" + String.join(", ", sortedPair(userId, Backend.TEAM[0])) + "]";
        Backend.waitFor(() -> Backend.related("_User", "Group", invited, "members").equals(members)
                && Backend.get("_User", userId).getJSONArray("confirmedLeagues").toString().contains(invited));

        tap(rowOf("Gym"));
        // Denying drops the row at once. The server then removes Gym from the user's groups, and
        // its only member stays TEAM[1].
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertFalse(rows().contains("Gym"));
        Backend.waitFor(() -> !Backend.related("Group", "_User", userId, "groups").contains(other));
        assertEquals("[" + Backend.TEAM[1] + "]", Backend.related("_User", "Group", other, "members"));
    }

    private static String[] sortedPair(String a, String b) {
        String[] pair = {a, b};
        Arrays.sort(pair);
        return pair;
    }

    @Test
    public void searchForFriendsAddsTheContactsWithAccounts() throws Exception {
        String newNumber = Backend.newNumber();
        String newFriend = Backend.createUser(newNumber, "Nuno", null);
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER));
        // The first contact is the new number with its first two characters dropped, written with
        // brackets and a dash. The second is the same number raw, and the last two are a different
        // number and a two-digit one.
        String national = newNumber.substring(2);
        contacts.setResults(new Object[][]{
                {"Nuno", "(" + national.substring(0, 3) + ") " + national.substring(3, 6) + "-" + national.substring(6)},
                {"Nuno again", newNumber},
                {"Sam", "+16502530002"},
                {"Nobody", "12"}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contacts);
        openScreen();
        int before = screen.contactList.size();

        screen.findViewById(R.id.searchForFriendsButton).performClick();
        // Exactly two rows are added: Nuno once despite his two contact entries, and the user
        // herself, with the 10 and 20 set in signIn.
        Backend.waitFor(() -> screen.contactList.size() == before + 2);
        assertTrue(rows().contains("Nuno Tester 0 0 2-0-0;"));
        assertTrue(rows().contains("Vera Tester 10 20 0-0-2;"));
        Backend.waitFor(() -> Backend.related("_User", "_User", userId, "friendsList").contains(newFriend));
    }

    @Test
    public void theFooterCreatesALeagueAndOpensIt() throws Exception {
        // Only the third onboarding flag is false, so the Friends tip shows; confirming it sets
        // that flag on the server.
        Backend.update("_User", userId, new JSONObject().put("onboardingComplete", false)
                .put("onboardingList", new JSONArray("[true,true,false,true,true]")));
        // fetch reloads the cached current user so the screen reads the flags just written to the
        // server.
        ParseUser.getCurrentUser().fetch();
        openScreen();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && Ui.popUp().startsWith("Friends"));
        ShadowDialog.getLatestDialog().findViewById(R.id.actionButton).performClick();
        Backend.waitFor(() -> Backend.get("_User", userId).getJSONArray("onboardingList").getBoolean(2));

        // Position contactList.size() is the footer row, just past the last listed entry.
        tap(screen.contactList.size());
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.leagueName);
        // Confirming with an empty name must leave the dialog open and create no group.
        ShadowDialog.getLatestDialog().findViewById(R.id.actionButton).performClick();
        Backend.waitFor(() -> true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // still only the league the user had
        assertEquals(1, Backend.find("Group", new JSONObject().put("admin", userId)).length());

        // With a name, the league is created with the user as admin and sole member, opened,
        // listed as a League, and recorded in the user's groups and confirmedLeagues.
        name.setText("Five a side");
        ShadowDialog.getLatestDialog().findViewById(R.id.actionButton).performClick();
        Intent opened = Ui.nextScreen(screen);
        assertEquals("LeagueActivity", Ui.screenOf(opened));
        String created = opened.getStringExtra("groupID");
        JSONObject group = Backend.get("Group", created);
        assertEquals("Five a side", group.getString("name"));
        assertEquals(userId, group.getString("admin"));
        assertEquals("[" + userId + "]", Backend.related("_User", "Group", created, "members"));
        assertTrue(rows().contains("Five a side   League;"));
        Backend.waitFor(() -> Backend.related("Group", "_User", userId, "groups").contains(created)
                && Backend.get("_User", userId).getJSONArray("confirmedLeagues").toString().contains(created));
    }
}
