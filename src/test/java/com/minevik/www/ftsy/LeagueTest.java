/*
 * Runs LeagueActivity under Robolectric against the backend, both for a league's admin and for a
 * plain member. signInToLeague() creates the user and the Office league, with her, TEAM[0] and
 * TEAM[1] as members and TEAM[2] and TEAM[3] as pending requests. It then opens the screen and
 * waits for the adapter. tap() and addFromFooter() pick rows or dialog entries by name, and each
 * test polls the backend until the server matches what the screen showed.
 */
package com.minevik.www.ftsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

/** A league's screen, for its admin and for a member, against stubs/parse-server. */
@RunWith(RobolectricTestRunner.class)
public class LeagueTest {

    String userId;
    String groupId;
    LeagueActivity screen;

    /** Signs in a new user who has the team as friends and belongs to a league of the given admin. */
    private void signInToLeague(boolean admin, JSONObject extra) throws Exception {
        // A given extra object gets the user fields put into it; null starts an empty one.
        JSONObject fields = extra == null ? new JSONObject() : extra;
        userId = Backend.signInNew("Vera", fields
                .put("points", Backend.weeks(0).put(0, 10).put(1, 10))
                .put("totalPoints", Backend.weeks(0).put(0, 10).put(1, 20))
                .put("friendsList", Backend.addRelation("_User", Backend.TEAM)));
        // The admin argument makes either the user or TEAM[0] the league's admin; the members are
        // the same in both cases.
        groupId = Backend.createGroup("Office", admin ? userId : Backend.TEAM[0], userId, Backend.TEAM[0], Backend.TEAM[1]);
        // TEAM[2] and TEAM[3] have asked to join; the admin sees them as the Jo Park and Lee Hart
        // requests.
        Backend.update("Group", groupId, new JSONObject().put("requests", Backend.addRelation("_User", Backend.TEAM[2], Backend.TEAM[3])));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeagueActivity.class).putExtra("groupID", groupId);
        // the league is held back, so a sort is tapped before the list has loaded
        try (AutoCloseable held = Backend.cutRequests("classes/League", true)) {
            screen = Robolectric.buildActivity(LeagueActivity.class, intent).setup().get();
            screen.findViewById(R.id.sortByNameHeader).performClick();
        }
        Backend.waitFor(() -> screen.listAdapter != null);
    }

    private ListView list() {
        return (ListView) screen.findViewById(R.id.leagueListView);
    }

    private String rows() {
        return Ui.rows(screen.listAdapter, list());
    }

    private void tap(String name) {
        for (int x = 0; x < screen.contactList.size(); x++) {
            if (screen.contactList.get(x).getName().equals(name)) {
                list().performItemClick(null, x, x);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Opens the add-member dialog from the footer and taps the friend of that name. */
    private void addFromFooter(String title, String friendName) throws Exception {
        // The footer row sits at position contactList.size(), just past the last entry.
        list().performItemClick(null, screen.contactList.size(), 0);
        Backend.waitFor(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        ListView friends = dialog.getListView();
        // The wait lets the dialog's list fill to the five TEAM friends from signIn, and only
        // those five entries are searched.
        Backend.waitFor(() -> friends.getAdapter().getCount() == 5);
        for (int x = 0; x < 5; x++) {
            if (friends.getAdapter().getItem(x).equals(friendName)) {
                friends.performItemClick(null, x, x);
                return;
            }
        }
        throw new AssertionError(friendName + " is not offered");
    }

    private String members() throws Exception {
        return Backend.related("_User", "Group", groupId, "members");
    }

    @Test
    public void theAdminSeesRankedMembersAndAddsAFriend() throws Exception {
        signInToLeague(true, null);
        assertEquals("Office", ((TextView) screen.findViewById(R.id.groupNameTextView)).getText().toString());
        assertEquals("WEEK 3", ((TextView) screen.findViewById(R.id.weekLabelTextView)).getText().toString());
        // members ranked by total; the requests follow in the order the backend returns them
        String members = "Alex Moss 20 50 0-2-0; Sam Reyes 24 29 1-1-0; Vera Tester 10 20 0-0-2; ";
        String shown = rows();
        // The totals 50, 29 and 20 set the member order; both orders of the two requests are
        // accepted.
        assertTrue(shown, shown.equals(members + "Jo Park   Request; Lee Hart   Request; ")
                || shown.equals(members + "Lee Hart   Request; Jo Park   Request; "));
        screen.findViewById(R.id.sortByNameHeader).performClick();
        // By name, the requests sort in among the members: Alex, Jo, Lee, then Sam.
        assertTrue(rows().startsWith("Alex Moss 20 50 0-2-0; Jo Park   Request; Lee Hart   Request; Sam Reyes"));
        screen.findViewById(R.id.sortByLastWeekHeader).performClick();
        // By last week, Sam's 24 leads Alex's 20.
        assertTrue(rows().startsWith("Sam Reyes 24 29 1-1-0; Alex Moss"));

        tap("Sam Reyes");
        Intent stats = shadowOf(screen).getNextStartedActivity();
        assertEquals("StatsActivity", Ui.screenOf(stats));
        assertEquals(Backend.TEAM[1], stats.getStringExtra("targetStatsUser"));

        addFromFooter("Add Member to League", "Kim Yates");
        // An admin's add takes effect directly: Kim Yates, TEAM[4], becomes a member, and the
        // league joins TEAM[4]'s groups.
        Backend.waitFor(() -> members().contains(Backend.TEAM[4])
                && Backend.related("Group", "_User", Backend.TEAM[4], "groups").contains(groupId));
    }

    @Test
    public void theAdminApprovesOrDeniesARequest() throws Exception {
        signInToLeague(true, null);
        // the backend can't add the member: the row is a request again
        try (AutoCloseable cut = Backend.cutRequests("functions/addMemberToLeague", false)) {
            tap("Jo Park");
            ShadowDialog.getLatestDialog().findViewById(R.id.actionButton).performClick();
            Backend.waitFor(() -> Ui.popUp().startsWith("Something Went Wrong"));
        }
        assertTrue(rows().contains("Jo Park   Request;"));

        tap("Jo Park");
        assertTrue(Ui.popUp().startsWith("Approve Member"));
        ShadowDialog.getLatestDialog().findViewById(R.id.actionButton).performClick();
        // The approved row shows with zero points as soon as it is approved. The wait then checks
        // the membership, TEAM[2]'s groups and that the request is gone.
        assertTrue(rows().contains("Jo Park 0 0 0-0-0;"));
        Backend.waitFor(() -> members().contains(Backend.TEAM[2])
                && Backend.related("Group", "_User", Backend.TEAM[2], "groups").contains(groupId)
                && !Backend.related("_User", "Group", groupId, "requests").contains(Backend.TEAM[2]));

        tap("Lee Hart");
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertFalse(rows().contains("Lee Hart"));
        // Jo was approved and Lee denied, so no requests remain, and Lee never becomes a member.
        Backend.waitFor(() -> Backend.related("_User", "Group", groupId, "requests").equals("[]"));
        assertFalse(members().contains(Backend.TEAM[3]));
    }

    @Test
    public void aMemberSeesNoRequestsAndAsksToAddAFriend() throws Exception {
        // A member whose only false onboarding flag is the fourth sees the Leagues tip; confirming
        // it sets that flag on the server.
        signInToLeague(false, new JSONObject().put("onboardingComplete", false)
                .put("onboardingList", new JSONArray("[true,true,true,false,true]")));
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && Ui.popUp().startsWith("Leagues"));
        ShadowDialog.getLatestDialog().findViewById(R.id.actionButton).performClick();
        Backend.waitFor(() -> Backend.get("_User", userId).getJSONArray("onboardingList").getBoolean(3));

        // A member is shown no request rows.
        assertFalse(rows().contains("Request"));
        addFromFooter("Request to Add New Member", "Kim Yates");
        // A member's pick only adds a request; TEAM[4] stays out of the members.
        Backend.waitFor(() -> Backend.related("_User", "Group", groupId, "requests").contains(Backend.TEAM[4]));
        assertFalse(members().contains(Backend.TEAM[4]));
    }
}
