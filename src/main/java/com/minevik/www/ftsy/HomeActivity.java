/*
 * Runs the app's home screen. On create, and on each later resume, it first requires an active
 * network connection. It then starts an asynchronous check of the installed version against a
 * league-wide minimum, and requires the signed-in Parse user to have accepted the terms of use;
 * when either required gate fails it opens another screen and finishes. Once past the gates it
 * reads the user's onboarding and weekly-message flags and picks at most one pop-up: the
 * onboarding welcome if the first onboarding step is undone, otherwise the week's first message if
 * not yet seen. The fields currentUser, onboardingList, onboardingHome and seenFirstMessageOfWeek
 * are shared between these steps and the dialog click handlers, and one dialog field holds
 * whichever pop-up was built last.
 */
package com.minevik.www.ftsy;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;

public class HomeActivity extends AppCompatActivity {

    /**
     * Per-step onboarding flags read from the user record; index 0 decides this screen's welcome
     * pop-up, and the list is written back to the user after that step is acknowledged.
     */
    ArrayList<Boolean> onboardingList;
    Boolean seenFirstMessageOfWeek;
    ParseObject league;

    /**
     * Lets onResume skip its first call, which comes straight after onCreate, so the gates run
     * once at launch and again on each later return to this screen.
     */
    boolean resumeHasRun = false;

    /**
     * Defaults to true, so no onboarding pop-up is shown unless the user's first onboarding flag
     * is read as false.
     */
    boolean onboardingHome = true;
    Dialog dialog;
    int appVersion = 0;
    /**
     * Placeholder until the league query returns; the comparison only happens inside that
     * callback, after this value has been overwritten.
     */
    int minVersion = 10000;

    ParseUser currentUser;
    ParseQuery<ParseObject> leagueQuery;


    @Override
    protected void onResume() {
        super.onResume();

        if (!resumeHasRun) {
            // do nothing on the initial onResume
            resumeHasRun = true;

        } else if (isNetworkAvailable()) {
            // Same gate order as onCreate: network, then the version check, which only starts a
            // query and does not block, then the terms of use.
            isAppVersionUpdated();
            if (isTermsOfUseUpdated()) {

                // isTermsOfUseUpdated has just set currentUser from the cached session; fetching
                // replaces it with the server copy so the flags below are read fresh.
                currentUser.fetchInBackground(new GetCallback<ParseUser>() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        // On a fetch error nothing is shown and the fields keep their earlier
                        // values.
                        if (e == null) {
                            currentUser = user;

                            seenFirstMessageOfWeek = currentUser.getBoolean("seenFirstMessageOfWeek");

                            if (!currentUser.getBoolean("onboardingComplete")) {
                                onboardingList = (ArrayList<Boolean>) currentUser.get("onboardingList");

                                // Example: [true, true, true] leaves finished true and marks
                                // onboarding complete; [false, true] breaks at index 0 and later
                                // triggers the welcome pop-up. An empty list also counts as
                                // finished, so get(0) is never reached for it.
                                boolean finished = true;
                                for (int x=0; x<onboardingList.size(); x++) {
                                    if (!onboardingList.get(x)) {
                                        finished = false;
                                        break;
                                    }
                                }

                                if (finished) {
                                    currentUser.put("onboardingComplete", true);
                                    currentUser.saveInBackground();

                                } else {
                                    onboardingHome = onboardingList.get(0);
                                }

                            }

                            // Unlike getCurrentUser, this choice runs even when onboarding was
                            // already complete; onboardingHome then keeps its last value, so the
                            // weekly message can still appear.
                            if (!onboardingHome) {
                                showOnboardingHome();

                            } else if (!seenFirstMessageOfWeek) {
                                showFirstMessageOfWeek();

                            }
                        }
                    }
                });

            } else {
                showTermsOfUse();

            }
        } else {
            showNetworkNotAvailable();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isNetworkAvailable()) { // always check if network is available before other checks

            // Only starts the version query; the outdated-app dialog, if any, appears later from
            // its callback while the rest of onCreate carries on.
            isAppVersionUpdated();

            if (isTermsOfUseUpdated()) {

                View decorView = getWindow().getDecorView();
                // Lay the content out behind the status bar.
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);


                // The layout and toolbar are set only on this path; when a gate fails the activity
                // opens another screen and finishes without content.
                setContentView(R.layout.activity_home);

                Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
                setSupportActionBar(myToolbar);
                // This is the root screen, so no up arrow is shown.
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);


                getCurrentUser();

            } else {
                showTermsOfUse();
            }
        } else {
            showNetworkNotAvailable();
        }

    }


    // check if network is available
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isAvailable = false;
        // getActiveNetworkInfo returns null when no network is active, so the null test comes
        // first; a network that exists but is not yet connected also counts as unavailable.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    public void showNetworkNotAvailable() {

        Intent intent = new Intent(this, NoNetworkActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the no-network screen
        // does not return here.
        finish();

    }




    /**
     * Returns nothing despite its name; the result is acted on inside the callback, which blocks
     * play with an update dialog when the league's minVersion exceeds this build's versionCode.
     */
    public void isAppVersionUpdated() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionCode;

            leagueQuery = ParseQuery.getQuery("League");
            leagueQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
            // Only minVersion is fetched, and NETWORK_ONLY skips any cached league object so the
            // newest minimum is compared.
            leagueQuery.selectKeys(Arrays.asList("minVersion"));
            leagueQuery.getInBackground("bQwN7Kcuuw", new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject leagueIn, ParseException e) {
                    if (e == null) {
                        league = leagueIn;
                        minVersion = league.getInt("minVersion");

                        // Example: versionCode 12 with minVersion 14 shows the dialog; 14 against
                        // 14, or a failed query, shows nothing.
                        if (appVersion < minVersion) {

                            dialog = new Dialog(HomeActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //FEATURE_NO_TITLE
                            dialog.setContentView(R.layout.pop_up_message);
                            dialog.setCancelable(true);
                            TextView titleTV = (TextView) dialog.findViewById(R.id.titleTextView);
                            titleTV.setText("Time to Update");
                            TextView messageTV = (TextView) dialog.findViewById(R.id.messageTextView);
                            messageTV.setText("You're using an outdated version of FTSY.  You must update to the newest version of FTSY available in the app store to continue playing.");
                            Button actionButton = (Button) dialog.findViewById(R.id.actionButton);
                            actionButton.setText("OK");
                            actionButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // go to app in google play store
                                    final String appPackageName = "com.minevik.www.ftsy";
                                    // The market: scheme opens the Play Store app; when nothing
                                    // handles it, ActivityNotFoundException falls back to the
                                    // store web page. Either way this screen finishes.
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        finish();
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                        finish();
                                    }
                                }
                            });
                            // This later call overrides the earlier setCancelable(true), so Back
                            // and outside taps cannot close the dialog and the update button is
                            // the only way out.
                            dialog.setCancelable(false);
                            dialog.show();

                        }

                    }

                }
            });


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }



    public boolean isTermsOfUseUpdated() {

        // Side effect: sets currentUser from the cached session, which onResume relies on before
        // its fetch. Requires a signed-in user; getBoolean gives false when the key is absent,
        // which sends the user to the terms screen.
        currentUser = ParseUser.getCurrentUser();

        boolean termsOfUseUpdated = currentUser.getBoolean("termsOfUse");

        return termsOfUseUpdated;
    }


    public void showTermsOfUse() {
        Intent intent = new Intent(this, TermsOfUseActivity.class);
        startActivity(intent);
        finish();
        // Called after startActivity and finish so the slide animation applies to this transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }


    public void getCurrentUser() {

        // Reads the cached session user with no server round trip, unlike the fetch in onResume.
        currentUser = ParseUser.getCurrentUser();

        seenFirstMessageOfWeek = currentUser.getBoolean("seenFirstMessageOfWeek");

        // pop ups are only shown here while onboarding is not complete
        if (!currentUser.getBoolean("onboardingComplete")) {
            onboardingList = (ArrayList<Boolean>) currentUser.get("onboardingList");

            boolean finished = true;
            for (int x=0; x<onboardingList.size(); x++) {
                if (!onboardingList.get(x)) {
                    finished = false;
                    break;
                }
            }

            if (finished) {
                currentUser.put("onboardingComplete", true);
                currentUser.saveInBackground();

            } else {
                // Only the first flag decides this screen's pop-up, even when later flags are
                // still false.
                onboardingHome = onboardingList.get(0);
            }

            if (!onboardingHome) {
                showOnboardingHome();

            } else if (!seenFirstMessageOfWeek) {
                showFirstMessageOfWeek();

            }

        }

    }



    public void showFirstMessageOfWeek() {

        leagueQuery = ParseQuery.getQuery("League");
        leagueQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        leagueQuery.selectKeys(Arrays.asList("minVersion", "firstMessageOfWeek", "currentWeek"));
        leagueQuery.getInBackground("bQwN7Kcuuw", new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject leagueIn, ParseException e) {
                if (e == null) {
                    league = leagueIn;
                    String firstMessageOfWeek = league.getString("firstMessageOfWeek");
                    int currentWeek = league.getInt("currentWeek");
                    // Example: a stored currentWeek of 0 is shown as "Welcome to Week 1".
                    int displayWeek = currentWeek + 1;

                    messagePopUp("Welcome to Week " + displayWeek, firstMessageOfWeek, "OK");
                    // The flag is set and saved as soon as the pop-up is shown, not when OK is
                    // pressed, so leaving without pressing OK still counts as seen.
                    currentUser.put("seenFirstMessageOfWeek", true);
                    currentUser.saveInBackground();

                }

            }
        });
    }



    public void goPlayersScreen(View view) {

        Intent intent = new Intent(this, PlayerActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }


    public void goStatsScreen(View view) {

        Intent intent = new Intent(this, StatsActivity.class);
        // Passes the literal string "currentUser" under targetStatsUser for StatsActivity to read.
        intent.putExtra("targetStatsUser", "currentUser");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }


    public void goFriendsScreen(View view) {

        Intent intent = new Intent(this, FriendsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }


    public void showOnboardingHome() {

        // A Handler made here posts to the calling thread's looper; the dialog is built and shown
        // 200 ms after this call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                dialog = new Dialog(HomeActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //FEATURE_NO_TITLE
                dialog.setContentView(R.layout.pop_up_message);
                dialog.setCancelable(true);
                TextView titleTV = (TextView) dialog.findViewById(R.id.titleTextView);
                titleTV.setText("Welcome to FTSY");
                TextView messageTV = (TextView) dialog.findViewById(R.id.messageTextView);
                messageTV.setText("The game is simple.  Pick 3 players who you think will score each week.\n\n  Get started by clicking \"Select Players\".");
                Button actionButton = (Button) dialog.findViewById(R.id.actionButton);
                actionButton.setText("OK");
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Marks step 0 done both locally and on the user record so the welcome
                        // pop-up is not chosen again on the next resume; requires onboardingList
                        // to have been read from the user first.
                        onboardingHome = true;
                        onboardingList.set(0, true);
                        currentUser.put("onboardingList", onboardingList);
                        currentUser.saveInBackground();

                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();


            }
        }, 200);



    }


    /**
     * Plain-text pop-up with one dismiss button; unlike the update and onboarding dialogs it stays
     * cancelable.
     */
    public void messagePopUp(String title, String message, String buttonText) {
        dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //FEATURE_NO_TITLE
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.howToPlay) {

            String titleString = "<b>How To Play</b>";
            // howToMessagePopUp passes this through Html.fromHtml, so the b and br tags become
            // bold text and line breaks instead of showing as raw markup.
            String messageString =
                    "<b>How Do I Play?</b>" +
                            "<br>" +
                            "Pick 3 players you think will score." +
                            "Each time one of your players scores, you earn his Value in points." +
                            "Earn more points than your friends for bragging rights." +
                            "<br><br>" +
                            "<b>How Are Values Determined?</b>" +
                            "<br>" +
                            "It’s based on popularity. For example, the more people choose Wayne Rooney, the lower his Value." +
                            "<br><br>" +
                            "<b>Why Do The Values Keep Changing?</b>" +
                            "<br>" +
                            "You can change your picks - at no penalty - unlimited times up until 30 minutes before the first whistle in a gameweek." +
                            "The player's Values will keep changing up until the deadline, depending on popularity." +
                            "So, keep an eye on your players’ Values." +
                            "<br><br>" +
                            "<b>Is it pronounced “Footsie”, “Fantasy” or “Ef – Tee – Es – Why”?</b>" +
                            "<br>" +
                            "Whichever you want. We say Footsie, but we’re only five people. And there are a lot of people in the world.";

            howToMessagePopUp(titleString, messageString, "OK");
            return true;

        } else if (id == R.id.contactUs) {

            Intent intent = new Intent(this, ContactUsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return true;

        } else if (id == R.id.signOut) {

            signOut();
            return true;

        }

        // Unhandled items, including the platform home button, go to the superclass.
        return super.onOptionsItemSelected(item);
    }




    public void howToMessagePopUp(String title, String message, String buttonText) {
        dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //FEATURE_NO_TITLE
        dialog.setContentView(R.layout.pop_up_message);
        dialog.setCancelable(true);
        TextView titleTV = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTV.setText(Html.fromHtml(title));
        TextView messageTV = (TextView) dialog.findViewById(R.id.messageTextView);
        // Left-aligns the message body for the multi-paragraph help text; the title and message
        // are both rendered as HTML here, unlike messagePopUp.
        messageTV.setGravity(Gravity.LEFT);
        messageTV.setText(Html.fromHtml(message));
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



    /**
     * Uses the two-button layout; only the action button signs out, and Cancel just closes the
     * dialog.
     */
    public void signOut() {

        dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //FEATURE_NO_TITLE
        dialog.setContentView(R.layout.pop_up_message_two_button);
        dialog.setCancelable(true);
        TextView titleTV = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTV.setText("Sign Out");
        TextView messageTV = (TextView) dialog.findViewById(R.id.messageTextView);
        messageTV.setText("Are you sure you want to sign out?");
        Button actionButton = (Button) dialog.findViewById(R.id.actionButton);
        actionButton.setText("Sign Out");
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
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

                // this will sign the user out of parse and switch back to
                // InitialActivity
                ParseUser.logOutInBackground();
                Intent intent = new Intent(HomeActivity.this, InitialActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task's back stack so Back from
                // InitialActivity cannot return to signed-in screens; the logout runs in the
                // background and is not awaited before navigating.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        });
        dialog.show();
    }



}
