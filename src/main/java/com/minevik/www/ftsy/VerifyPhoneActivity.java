/*
 * Checks a code typed on an on-screen digit pad against the code passed in the launching Intent,
 * then either logs the user into Parse or creates a new Parse account. The username is the phone
 * number in "+", country code, national number form. The "loginsignup" extra, read in onCreate,
 * decides which path verify takes and which screen onBackPressed returns to. The sign-up path
 * chains three background calls: fetch the league record, look up a fixed set of users to
 * befriend, then sign up and bump the league's user count. The league and user fields carry
 * results between these callbacks. Every failure ends in messagePopUp, and every success opens
 * HomeActivity and finishes this screen.
 */
package com.minevik.www.ftsy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.Phonenumber;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VerifyPhoneActivity extends AppCompatActivity {

    /**
     * Holds the most recent pop-up; messagePopUp replaces it on each call, and its button
     * dismisses whatever this field holds at that moment.
     */
    Dialog dialog;

    EditText codeEntry;
    /**
     * Expected code from the "code" extra; it is compared with the typed text as an exact,
     * case-sensitive string.
     */
    String codeFromCloud;
    String codeFromUser;

    /**
     * Parsed phone number from the "number" extra; its country code and national number form the
     * username.
     */
    Phonenumber.PhoneNumber pNum;

    /**
     * Mode flag from the launching Intent: "signup" in any letter case selects sign-up, and any
     * other value selects login.
     */
    String loginsignup;

    /**
     * Created in verifySignUp's league callback and read again in the nested sign-up callback, so
     * the later callbacks reach it through this field.
     */
    ParseUser user;
    /**
     * Filled only in sign-up mode; these stay null on the login path.
     */
    String firstName;
    String lastName;
    String fullName;
    String country;
    /**
     * League record fetched at sign-up with only currentWeek and userCount selected; kept so its
     * count can be incremented after sign-up succeeds.
     */
    ParseObject league;
    int currentWeek;


    /**
     * Object IDs of the users that a new sign-up adds to its friendsList relation.
     */
    ArrayList<String> ftsyTeamIDs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // A stable fullscreen layout lets content draw behind the status bar without reflowing
        // when the system bars change.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        // Resizes the layout when the soft keyboard opens instead of letting the keyboard cover
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_verify_phone);


        // The code expects these extras to be present; the name and country extras are read only
        // for sign-up.
        Bundle extras = getIntent().getExtras();

        codeFromCloud = extras.getString("code");
        pNum = (Phonenumber.PhoneNumber)extras.get("number");
        loginsignup = extras.getString("loginsignup");

        if (loginsignup.equalsIgnoreCase("signup")){
            firstName = extras.getString("firstName");
            lastName = extras.getString("lastName");
            fullName = extras.getString("fullName");
            country = extras.getString("country");
        }

        codeEntry = (EditText)findViewById(R.id.codeEntry);
    }

    /**
     * Takes a View so it can be bound as a click handler; it dispatches on the mode read in
     * onCreate.
     */
    public void verify (View view){

        if (loginsignup.equalsIgnoreCase("signup")){
            verifySignUp();
        } else {
            verifyLogin();
        }

    }

    /**
     * Login path: an empty entry or a mismatch shows a pop-up and stops, so only a matching code
     * reaches the network call.
     */
    public void verifyLogin(){

        codeFromUser = codeEntry.getText().toString();

        if (TextUtils.isEmpty(codeFromUser)) {
            messagePopUp("Invalid Input", "You must enter a verification code.  If you didn't receive one, go back to the previous screen and try again.", "OK");

        } else {

            // compareTo returns 0 only for identical strings, so "1234" against "01234" counts as
            // a mismatch.
            if (codeFromCloud.compareTo(codeFromUser) == 0){

                // Rebuilds the username from the parsed number; for example, country code 1 and
                // national number 5551234567 give "+15551234567", the same form verifySignUp
                // stores.
                final String e164number = "+" + pNum.getCountryCode() + pNum.getNationalNumber();

                // The password matches the one verifySignUp sets on new accounts; a null user in
                // the callback means the login failed.
                ParseUser.logInInBackground(e164number, "password", new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {

                        if (user != null) {

                                Intent intent = new Intent(VerifyPhoneActivity.this, HomeActivity.class);
                                startActivity(intent);
                                // Finishing removes this screen from the back stack, and
                                // overridePendingTransition, called right after, replaces the
                                // default animation with a slide.
                                finish();
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        } else {
                            messagePopUp("Something Went Wrong", "We couldn't log you in. Check your connection and try again.", "OK");
                        }
                    }
                });

            } else {

                messagePopUp("Invalid Code", "Your verification code is incorrect.", "OK");

            }

        }
    }

    /**
     * Sign-up path: validates the code as verifyLogin does, then runs the league fetch, friend
     * lookup and sign-up as nested callbacks, so each step starts only after the previous one
     * succeeded.
     */
    public void verifySignUp(){

        codeFromUser = codeEntry.getText().toString();

        if (TextUtils.isEmpty(codeFromUser)) {
            messagePopUp("Invalid Input", "You must enter a verification code.  If you didn't receive one, go back to the previous screen and try again.", "OK");

        } else {

            if (codeFromCloud.compareTo(codeFromUser) == 0){

                final String e164number = "+" + pNum.getCountryCode() + pNum.getNationalNumber();



                ParseQuery<ParseObject> leagueQuery = ParseQuery.getQuery("League");
                // NETWORK_ONLY skips any cached copy so currentWeek is fresh; selectKeys limits
                // the fetch to the two fields used later.
                leagueQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
                leagueQuery.selectKeys(Arrays.asList("currentWeek", "userCount"));
                leagueQuery.getInBackground("bQwN7Kcuuw", new GetCallback<ParseObject>() {
                    public void done(ParseObject leagueIn, ParseException e) {
                        // An error here ends sign-up before any account is created.
                        if (e == null) {

                            league = leagueIn;
                            currentWeek = league.getInt("currentWeek");


                            user = new ParseUser();
                            user.setUsername(e164number);
                            user.setPassword("password");

                            user.put("firstName", firstName);
                            user.put("lastName", lastName);
                            user.put("fullName", fullName);
                            user.put("country", country);

                            user.put("onboardingComplete", false);
                            // Five flags: the first is true and the other four are false.
                            ArrayList<Boolean> onboardingList = new ArrayList();
                            onboardingList.add(true);
                            for (int x = 0; x < 4; x++){
                                onboardingList.add(false);
                            }
                            user.put("onboardingList", onboardingList);
                            user.put("termsOfUse", true);
                            user.put("seenFirstMessageOfWeek", true);

                            List<Boolean> activeList = new ArrayList();
                            List<String> pick1List = new ArrayList();
                            List<String> pick2List = new ArrayList();
                            List<String> pick3List = new ArrayList();
                            List<Integer> pointsList = new ArrayList();
                            List<Integer> totalPointsList = new ArrayList();
                            List<Integer> totalRankingList = new ArrayList();
                            List<Double> totalPercentileList = new ArrayList();


                            // Each per-account list gets 38 entries, all starting at their empty
                            // value ("none", 0, 0.0 or false), so entries at the same index line
                            // up across the lists.
                            for (int y=0; y<38; y++){
                                activeList.add(false);
                                pick1List.add("none");
                                pick2List.add("none");
                                pick3List.add("none");
                                pointsList.add(0);
                                totalPointsList.add(0);
                                totalRankingList.add(0);
                                totalPercentileList.add(0.0);

                            }

                            user.put("active", activeList);
                            user.put("pick1", pick1List);
                            user.put("pick2", pick2List);
                            user.put("pick3", pick3List);
                            user.put("points", pointsList);
                            user.put("totalPoints", totalPointsList);
                            user.put("totalRanking", totalRankingList);
                            user.put("totalPercentile", totalPercentileList);

                            // Records the league's currentWeek at the time of sign-up.
                            user.put("firstWeek", currentWeek);
                            ArrayList<String> emptyLeagues = new ArrayList<String>();
                            user.put("confirmedLeagues", emptyLeagues);

                            // Taken before sign-up so friends can be added to the relation; the
                            // additions are written when signUpInBackground saves the user.
                            final ParseRelation<ParseUser> friendsRelation = user.getRelation("friendsList");

                            ftsyTeamIDs = new ArrayList();
                            ftsyTeamIDs.add("DG0uY9qiNw");
                            ftsyTeamIDs.add("8Rqiq9XQMf");
                            ftsyTeamIDs.add("9uGiOMR1WL");
                            ftsyTeamIDs.add("fpjXGMUbpO");
                            ftsyTeamIDs.add("M7yzNQA16f");


                            // Fetches only objectId, since the relation needs just user
                            // references; IDs with no matching user are simply absent from the
                            // result.
                            ParseQuery<ParseUser> query = ParseUser.getQuery();
                            query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
                            query.whereContainedIn("objectId", ftsyTeamIDs);
                            query.selectKeys(Arrays.asList("objectId"));
                            query.findInBackground(new FindCallback<ParseUser>() {
                                public void done(List<ParseUser> ftsyTeamList, ParseException e) {
                                    if (e == null) {

                                        // Adds each user the query returned; an empty result
                                        // leaves the relation empty, and sign-up still proceeds.
                                        for (int x = 0; x < ftsyTeamList.size(); x++){
                                            ParseUser ftsyTeamUser = ftsyTeamList.get(x);
                                            friendsRelation.add(ftsyTeamUser);
                                        }

                                        user.signUpInBackground(new SignUpCallback() {
                                            @Override
                                            public void done(ParseException e) {

                                                if (e == null) {

                                                    // The count is bumped only after a successful
                                                    // sign-up; saveInBackground has no callback, so a
                                                    // failed save does not stop navigation to
                                                    // HomeActivity.
                                                    league.increment("userCount");
                                                    league.saveInBackground();

                                                    Intent intent = new Intent(VerifyPhoneActivity.this, HomeActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                } else {
                                                    messagePopUp("Something Went Wrong", "We couldn't create your account. Check your connection and try again.", "OK");
                                                }
                                            }
                                        });
                                    } else {
                                        messagePopUp("Something Went Wrong", "We couldn't create your account. Check your connection and try again.", "OK");
                                    }
                                }
                            });


                        } else {
                            messagePopUp("Something Went Wrong", "We couldn't create your account. Check your connection and try again.", "OK");
                        }

                    }
                });

            } else {

                messagePopUp("Invalid Code", "Your verification code is incorrect.", "OK");

            }

        }
    }




    /**
     * Appends one digit to the entry text, so "12" with 3 becomes "123"; no length limit is
     * applied.
     */
    public void addNumber(int num){

        String current = codeEntry.getText().toString();
        String newString = current + num;
        codeEntry.setText(newString);
    }

    /**
     * Keypad handlers: each one passes its own digit to addNumber.
     */
    public void goOne(View v){
        addNumber(1);
    }

    public void goTwo(View v){
        addNumber(2);
    }

    public void goThree(View v){
        addNumber(3);
    }

    public void goFour(View v){
        addNumber(4);
    }

    public void goFive(View v){
        addNumber(5);
    }

    public void goSix(View v){
        addNumber(6);
    }

    public void goSeven(View v){
        addNumber(7);
    }

    public void goEight(View v){
        addNumber(8);
    }

    public void goNine(View v){
        addNumber(9);
    }

    public void goZero(View v){
        addNumber(0);
    }

    /**
     * Builds a pop-up with no title bar from the pop_up_message layout, using the given texts; it
     * is cancelable, so Back or a tap outside also closes it.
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

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        dialog.show();
    }


    @Override
    public void onBackPressed() {

        // Replaces the default back behaviour: it opens a fresh sign-up or login screen according
        // to the mode flag, finishes this one and slides the opposite way.
        if (loginsignup.equalsIgnoreCase("signup")){
            Intent setIntent = new Intent(VerifyPhoneActivity.this, SignUpActivity.class);
            startActivity(setIntent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            Intent setIntent = new Intent(VerifyPhoneActivity.this, LoginActivity.class);
            startActivity(setIntent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

    }

    /**
     * Inflates menu_verify_phone; returning true shows it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_verify_phone, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action, and other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
