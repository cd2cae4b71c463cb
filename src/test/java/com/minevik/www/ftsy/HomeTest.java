/*
 * Covers the home screen, the no-network screen, contact us and the options menu that every screen
 * shares, each with a fresh user from Backend.signInNew. Tests build activities with Robolectric
 * and click views, menu items and popup buttons. They read popup text through Ui.popUp, check the
 * intents started, and poll the backend with Backend.waitFor until a change is saved. open()
 * supplies the extras that StatsActivity and LeagueActivity read from their intent.
 */
package com.minevik.www.ftsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Home, no network, contact us and the menus, with a signed-in user against stubs/parse-server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Replaced whenever a test signs in again, so later backend checks follow the current user.
     */
    String userId;

    @Before
    public void signIn() throws Exception {
        userId = Backend.signInNew("Rui", null);
    }

    private static void clickPopUpButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void homeShowsOnboardingAndOpensTheThreeScreens() throws Exception {
        // Signing in again with every onboarding flag false makes the welcome tip show; confirming
        // it sets flag 0 on the server.
        userId = Backend.signInNew("Rui", new JSONObject().put("onboardingComplete", false)
                .put("onboardingList", new JSONArray("[false,false,false,false,false]")));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && Ui.popUp().startsWith("Welcome to FTSY"));
        clickPopUpButton(R.id.actionButton);
        Backend.waitFor(() -> Backend.get("_User", userId).getJSONArray("onboardingList").getBoolean(0));

        home.findViewById(R.id.playersButton).performClick();
        assertEquals("PlayerActivity", Ui.screenOf(shadowOf(home).getNextStartedActivity()));
        home.findViewById(R.id.statsButton).performClick();
        Intent stats = shadowOf(home).getNextStartedActivity();
        assertEquals("StatsActivity", Ui.screenOf(stats));
        // Home passes the literal currentUser rather than an id, the same value open() gives
        // StatsActivity.
        assertEquals("currentUser", stats.getStringExtra("targetStatsUser"));
        home.findViewById(R.id.friendsButton).performClick();
        assertEquals("FriendsActivity", Ui.screenOf(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void theWeeksFirstMessageShowsOnResumeAndIsSavedAsSeen() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Backend.waitFor(() -> true);
        // A fresh user gets no week message when the screen is first built.
        assertNull(ShadowDialog.getLatestDialog());

        Backend.update("_User", userId, new JSONObject().put("seenFirstMessageOfWeek", false));
        // Once seenFirstMessageOfWeek is cleared on the server, a pause and resume shows the
        // message, so the check runs on resume; the flag is then saved back as true.
        controller.pause().resume();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        String message = Backend.get("League", Backend.LEAGUE).getString("firstMessageOfWeek");
        assertEquals("Welcome to Week 3: " + message, Ui.popUp());
        Backend.waitFor(() -> Backend.get("_User", userId).getBoolean("seenFirstMessageOfWeek"));
    }

    @Test
    public void anOutdatedVersionMustUpdateFromTheStore() throws Exception {
        // minVersion 2 makes the installed app outdated. The finally block restores 1 because the
        // League record is shared by the other tests.
        Backend.update("League", Backend.LEAGUE, new JSONObject().put("minVersion", 2));
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(Ui.popUp().startsWith("Time to Update"));
            clickPopUpButton(R.id.actionButton);
            Intent store = shadowOf(home).getNextStartedActivity();
            assertEquals("market://details?id=com.minevik.www.ftsy", store.getDataString());
            assertTrue(home.isFinishing());
        } finally {
            Backend.update("League", Backend.LEAGUE, new JSONObject().put("minVersion", 1));
        }
    }

    @Test
    public void withoutNetworkHomeSendsToNoNetworkAndTryAgainReturns() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline. During setup, home starts NoNetworkActivity and
        // finishes, with no backend wait needed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("NoNetworkActivity", Ui.screenOf(shadowOf(home).getNextStartedActivity()));
        assertTrue(home.isFinishing());

        NoNetworkActivity noNetwork = Robolectric.buildActivity(NoNetworkActivity.class).setup().get();
        noNetwork.findViewById(R.id.tryAgainButton).performClick();
        assertEquals("HomeActivity", Ui.screenOf(shadowOf(noNetwork).getNextStartedActivity()));
    }

    @Test
    public void contactUsUpdatesTheNamesAndOpensTheStorePage() throws Exception {
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        EditText first = (EditText) contact.findViewById(R.id.firstNameEditText);
        EditText last = (EditText) contact.findViewById(R.id.lastNameEditText);
        assertEquals("Rui", first.getText().toString());
        assertEquals("Tester", last.getText().toString());

        contact.findViewById(R.id.feedbackButton).performClick();
        assertEquals("market://details?id=com.minevik.www.ftsy", shadowOf(contact).getNextStartedActivity().getDataString());

        first.setText("Rita");
        last.setText("Lopes");
        contact.findViewById(R.id.updateButton).performClick();
        // The test waits for the screen to finish before reading the saved fields; fullName is
        // expected as the first and last names joined by a space, Rita Lopes.
        Backend.waitFor(contact::isFinishing);
        JSONObject user = Backend.get("_User", userId);
        assertEquals("Rita", user.getString("firstName"));
        assertEquals("Lopes", user.getString("lastName"));
        assertEquals("Rita Lopes", user.getString("fullName"));
    }

    @Test
    public void contactUsRefusesEmptyOrLongNamesAndCancelCloses() throws Exception {
        // 26 letters is over the length limit. Each case keeps the other field at a value that
        // another case or test accepts, so the popup names the field under test.
        String longName = "Abcdefghijklmnopqrstuvwxyz";
        String[][] cases = {
                {"", "Lopes", "Invalid input: Please enter a first name"},
                {longName, "Lopes", "First Name Too Long"},
                {"Rita", "", "Invalid input: Please enter a last name"},
                {"Rita", longName, "Last Name Too Long"},
        };
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        for (String[] c : cases) {
            ((EditText) contact.findViewById(R.id.firstNameEditText)).setText(c[0]);
            ((EditText) contact.findViewById(R.id.lastNameEditText)).setText(c[1]);
            contact.findViewById(R.id.updateButton).performClick();
            // The popup text doubles as the failure message.
            assertTrue(Ui.popUp(), Ui.popUp().startsWith(c[2]));
        }
        // None of the refused updates reached the server.
        assertEquals("Rui", Backend.get("_User", userId).getString("firstName"));
        contact.findViewById(R.id.cancelButton).performClick();
        assertTrue(contact.isFinishing());
    }

    /**
     * StatsActivity needs a targetStatsUser and LeagueActivity a groupID, here a new league that
     * the current user runs and belongs to; the other screens get no extras.
     */
    private Activity open(Class<? extends Activity> screen) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (screen == StatsActivity.class) {
            intent.putExtra("targetStatsUser", "currentUser");
        } else if (screen == LeagueActivity.class) {
            intent.putExtra("groupID", Backend.createGroup("Menu League", userId, userId));
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void everyMenuHelpsOpensContactUsAndSignsOut() throws Exception {
        Class<?>[] screens = {HomeActivity.class, PlayerActivity.class, StatsActivity.class,
                FriendsActivity.class, LeagueActivity.class, ContactUsActivity.class};
        for (Class<?> screenClass : screens) {
            Activity screen = open(screenClass.asSubclass(Activity.class));
            String name = screenClass.getSimpleName();
            shadowOf(screen).clickMenuItem(R.id.howToPlay);
            assertTrue(name, Ui.popUp().startsWith("How To Play"));
            // Home is not checked for the question-mark item. reset clears the How To Play dialog,
            // so the not-null check can only pass on a dialog the question mark opened.
            if (screenClass != HomeActivity.class) {
                ShadowDialog.reset();
                shadowOf(screen).clickMenuItem(R.id.questionMark);
                assertNotNull(name, ShadowDialog.getLatestDialog());
            }
            shadowOf(screen).clickMenuItem(R.id.contactUs);
            assertEquals(name, "ContactUsActivity", Ui.screenOf(shadowOf(screen).getNextStartedActivity()));

            shadowOf(screen).clickMenuItem(R.id.signOut);
            assertEquals(name, "Sign Out: Are you sure you want to sign out?", Ui.popUp());
            clickPopUpButton(R.id.cancelButton);
            assertNotNull(name, ParseUser.getCurrentUser());

            shadowOf(screen).clickMenuItem(R.id.signOut);
            clickPopUpButton(R.id.actionButton);
            Intent initial = shadowOf(screen).getNextStartedActivity();
            assertEquals(name, "InitialActivity", Ui.screenOf(initial));
            // FLAG_ACTIVITY_CLEAR_TASK drops the existing task, so back cannot return to a
            // signed-in screen.
            assertTrue(name, (initial.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            JSONObject mine = new JSONObject().put("user", Backend.pointer("_User", userId));
            // Sign-out must clear both the local user and every server session of that user.
            Backend.waitFor(() -> ParseUser.getCurrentUser() == null && Backend.find("_Session", mine).length() == 0);
            // The next screen needs a signed-in user, and userId is updated so that open() builds
            // its league for the new one.
            userId = Backend.signInNew("Rui", null);
        }
    }
}
