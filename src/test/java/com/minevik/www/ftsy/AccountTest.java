/*
 * Robolectric tests that drive the sign-up, log-in, phone-verification and terms-of-use screens
 * end to end against the local Parse server. They check both what the screens show and what
 * Backend reads back from the server. Each test starts signed out, builds real activities, fills
 * them in and clicks their buttons, then follows the started intent to the next screen. Backend
 * supplies fresh numbers and users, waits for Parse's background callbacks by running the main
 * looper, and can make chosen requests fail. Numbers reach the screens without their leading "+1",
 * leaving the ten national digits.
 */
package com.minevik.www.ftsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.Arrays;
import java.nio.file.Paths;

/** Sign up, log in, the phone code and the terms of use, against stubs/parse-server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void signedOut() {
        // Clears any user saved by an earlier test, so screens that skip ahead for a signed-in
        // user behave as they do for a new visitor.
        ParseUser.logOut();
    }

    private SignUpActivity fillSignUp(String first, String last, String country, String national) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((Spinner) signUp.findViewById(R.id.countrySpinner)).setSelection(signUp.adapter.getPosition(country));
        // Idling the main looper delivers the spinner's pending selection before the names and
        // number are entered, so the number is checked against the chosen country.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) signUp.findViewById(R.id.firstName)).setText(first);
        ((EditText) signUp.findViewById(R.id.lastName)).setText(last);
        Ui.typeOnKeypad(signUp, national);
        return signUp;
    }

    private VerifyPhoneActivity verifyWith(Intent intent, String code) {
        // The intent carries what the sign-up or log-in screen passed on, including the expected
        // code.
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, intent).setup().get();
        Ui.typeOnKeypad(verify, code);
        verify.findViewById(R.id.verifyButton).performClick();
        return verify;
    }

    @Test
    public void signUpWithTheTextedCodeCreatesTheAccountAndOpensHome() throws Exception {
        // userCount is read first because sign-up is expected to raise it by exactly one.
        int usersBefore = Backend.get("League", Backend.LEAGUE).getInt("userCount");
        String number = Backend.newNumber();
        // substring(2) drops the "+1"; for example, "+16502345678" becomes "6502345678".
        SignUpActivity signUp = fillSignUp("Ana", "Silva", "United States", number.substring(2));
        signUp.findViewById(R.id.signUpButton).performClick();
        Intent toVerify = Ui.nextScreen(signUp);
        assertEquals("VerifyPhoneActivity", Ui.screenOf(toVerify));
        String code = toVerify.getStringExtra("code");
        // The code is read from the intent, and the server log shows that the sendCode function
        // was asked to text that same code to the full number.
        Backend.waitFor(() -> new String(Files.readAllBytes(Paths.get("stubs/parse-server/server.log")))
                .contains("sendCode: code " + code + " for " + number));

        VerifyPhoneActivity verify = verifyWith(toVerify, code);
        assertEquals("HomeActivity", Ui.screenOf(Ui.nextScreen(verify)));

        JSONObject user = Backend.find("_User", new JSONObject().put("username", number)).getJSONObject(0);
        assertEquals("Ana Silva", user.getString("fullName"));
        assertEquals("US", user.getString("country"));
        // 38 is the length of every per-week list, the same as the weeks helper gives other users.
        assertEquals(38, user.getJSONArray("pick1").length());
        assertEquals("[true,false,false,false,false]", user.getJSONArray("onboardingList").toString());
        assertTrue(user.getBoolean("termsOfUse"));
        String[] sortedTeam = Backend.TEAM.clone();
        Arrays.sort(sortedTeam);
        // related returns sorted ids, so TEAM is sorted the same way before comparing; a new user
        // starts with those five users as friends.
        assertEquals(Arrays.toString(sortedTeam), Backend.related("_User", "_User", user.getString("objectId"), "friendsList"));
        // The count changes only after the account exists, so it is polled rather than read once.
        Backend.waitFor(() -> Backend.get("League", Backend.LEAGUE).getInt("userCount") == usersBefore + 1);
        assertEquals(number, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void signUpRefusesMissingOrInvalidInputAndTakenNumbers() throws Exception {
        // Each row holds the first name, last name, national digits and expected message. "12345"
        // is too short and the 18-digit number too long for a US number.
        String[][] cases = {
                {"", "Silva", "6502530000", "Invalid Input: You must enter a first name"},
                {"Ana", "", "6502530000", "Invalid Input: You must enter a last name"},
                {"Ana", "Silva", "", "Invalid Input: You must enter a phone number"},
                {"Ana", "Silva", "12345", "Invalid Phone Number: That is not a valid number for the country you selected"},
                {"Ana", "Silva", "234567890123456789", "Invalid Phone Number: That is not a valid number for the country you selected"},
        };
        for (String[] c : cases) {
            SignUpActivity signUp = fillSignUp(c[0], c[1], "United States", c[2]);
            signUp.findViewById(R.id.signUpButton).performClick();
            assertEquals(c[3], Ui.popUp());
            // No next activity means the screen stayed put after refusing the input.
            assertNull(shadowOf(signUp).getNextStartedActivity());
        }
        // a number valid in the US but not for the country chosen
        SignUpActivity wrongCountry = fillSignUp("Ana", "Silva", "France", "6502530000");
        wrongCountry.findViewById(R.id.signUpButton).performClick();
        assertTrue(Ui.popUp().startsWith("Invalid Phone Number"));

        // The test expects this number to already have an account on the stub server, and the
        // refusal comes only after the server answers, hence the waitFor.
        SignUpActivity taken = fillSignUp("Ana", "Silva", "United States", "6502530001");
        taken.findViewById(R.id.signUpButton).performClick();
        Backend.waitFor(() -> Ui.popUp().startsWith("Invalid Phone Number: An account already exists"));
        assertNull(shadowOf(taken).getNextStartedActivity());

        // the texted code can't be sent: no code screen to wait on
        try (AutoCloseable cut = Backend.cutRequests("functions/sendCode", false)) {
            // Inside the try, every sendCode request fails as a dropped connection would. Closing
            // the handle restores the client even if an assertion fails.
            SignUpActivity unsent = fillSignUp("Ana", "Silva", "United States", Backend.newNumber().substring(2));
            unsent.findViewById(R.id.signUpButton).performClick();
            Backend.waitFor(() -> Ui.popUp().startsWith("Code Not Sent"));
            assertNull(shadowOf(unsent).getNextStartedActivity());
        }
    }

    @Test
    public void logInWithTheTextedCodeSignsInAndOpensHome() throws Exception {
        String number = Backend.newNumber();
        // With no extra fields, createUser gives an onboarded account that has already accepted
        // the terms.
        Backend.createUser(number, "Luis", null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.typeOnKeypad(login, number.substring(2));
        login.findViewById(R.id.loginButton).performClick();
        Intent toVerify = Ui.nextScreen(login);
        // The "login" marker tells the verify screen that this is a log-in rather than a sign-up.
        assertEquals("login", toVerify.getStringExtra("loginsignup"));

        VerifyPhoneActivity verify = verifyWith(toVerify, toVerify.getStringExtra("code"));
        assertEquals("HomeActivity", Ui.screenOf(Ui.nextScreen(verify)));
        assertEquals(number, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void logInRefusesAnEmptyPhoneAndANumberWithoutAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click before any typing checks the empty case. The single digit "1" then checks an
        // invalid number, and the field is cleared before the next number is typed.
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Invalid Input: You must enter a phone number", Ui.popUp());
        Ui.typeOnKeypad(login, "1");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Invalid Phone Number: That is not a valid number for the country you selected", Ui.popUp());
        ((EditText) login.findViewById(R.id.phone)).setText("");

        Ui.typeOnKeypad(login, Backend.newNumber().substring(2));
        login.findViewById(R.id.loginButton).performClick();
        // A fresh number has no account, which only the server can report, so the result is
        // awaited.
        Backend.waitFor(() -> Ui.popUp().startsWith("Invalid Phone Number: An account does not exist"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aMissingOrWrongCodeSignsNobodyUpOrInAndBackReturns() throws Exception {
        String number = Backend.newNumber();
        SignUpActivity signUp = fillSignUp("Ana", "Silva", "United States", number.substring(2));
        signUp.findViewById(R.id.signUpButton).performClick();
        Intent toVerify = Ui.nextScreen(signUp);
        String code = toVerify.getStringExtra("code");

        VerifyPhoneActivity verify = verifyWith(toVerify, "");
        assertTrue(Ui.popUp().startsWith("Invalid Input: You must enter a verification code"));
        // Picks a code certain to differ from the real one: "11111" when the real code is "00000",
        // otherwise "00000".
        String wrong = code.equals("00000") ? "11111" : "00000";
        verify = verifyWith(toVerify, wrong);
        assertEquals("Invalid Code: Your verification code is incorrect.", Ui.popUp());
        assertNull(shadowOf(verify).getNextStartedActivity());
        // After a failed verification, neither a local session nor a server account may exist.
        assertNull(ParseUser.getCurrentUser());
        assertEquals(0, Backend.find("_User", new JSONObject().put("username", number)).length());

        // Back goes to the screen named by the "loginsignup" extra, and a copy of the intent
        // carrying "login" checks the log-in path.
        verify.onBackPressed();
        assertEquals("SignUpActivity", Ui.screenOf(shadowOf(verify).getNextStartedActivity()));
        Intent toLoginVerify = new Intent(toVerify).putExtra("loginsignup", "login");
        VerifyPhoneActivity loginVerify = Robolectric.buildActivity(VerifyPhoneActivity.class, toLoginVerify).setup().get();
        loginVerify.onBackPressed();
        assertEquals("LoginActivity", Ui.screenOf(shadowOf(loginVerify).getNextStartedActivity()));
    }

    @Test
    public void termsOfUseMustBeTickedAndAreSavedBeforeHome() throws Exception {
        // With termsOfUse false, this user's first visit to home goes to the terms screen.
        String id = Backend.signInNew("Tomas", new JSONObject().put("termsOfUse", false));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("TermsOfUseActivity", Ui.screenOf(shadowOf(home).getNextStartedActivity()));

        TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class).setup().get();
        terms.findViewById(R.id.continueButton).performClick();
        assertEquals("Sorry, one more thing.: You must agree to the Terms of Use", Ui.popUp());
        // Continuing without the tick leaves the saved flag false on the server.
        assertFalse(Backend.get("_User", id).getBoolean("termsOfUse"));

        ((CheckBox) terms.findViewById(R.id.termsOfUseCheckBox)).setChecked(true);
        terms.findViewById(R.id.continueButton).performClick();
        assertEquals("HomeActivity", Ui.screenOf(Ui.nextScreen(terms)));
        // The flag is saved as true once the box is ticked and home opens.
        assertTrue(Backend.get("_User", id).getBoolean("termsOfUse"));
    }
}
