/*
 * Checks how the launcher screen routes the user: with nobody signed in, its log-in and sign-up
 * buttons start LoginActivity and SignUpActivity, and once a user is signed in it starts
 * HomeActivity on its own and finishes itself. Each case builds a new InitialActivity because the
 * routing is decided when the screen is set up.
 */
package com.minevik.www.ftsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOffersLogInAndSignUpThenSkipsToHomeWhenSignedIn() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Logging out first means the two button checks see no current user, whatever earlier
        // tests left signed in.
        ParseUser.logOut();

        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        initial.findViewById(R.id.logInButton).performClick();
        Intent next = shadowOf(initial).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        initial.findViewById(R.id.signUpButton).performClick();
        next = shadowOf(initial).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());

        // Signing in makes this new user current, so the next launch goes straight to HomeActivity
        // without any tap.
        Backend.signInNew("Starter", null);
        initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        next = shadowOf(initial).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(initial.isFinishing());
    }
}
