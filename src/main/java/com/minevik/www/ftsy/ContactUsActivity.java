/*
 * Lets the signed-in user change the first and last name stored on their Parse user, and also
 * offers store feedback, the help menu and sign-out. onCreate sets up the window and toolbar, then
 * finds the two fields, reads the names from the current user and copies them into the fields, in
 * that order because the last step needs both earlier ones. goUpdate validates the edited names,
 * writes only the changed fields plus a rebuilt fullName, and saves in the background, closing the
 * screen on success. messagePopUp and signOut both build their dialog into the shared dialog field
 * so their buttons can dismiss it.
 */
package com.minevik.www.ftsy;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class ContactUsActivity extends AppCompatActivity {
    EditText firstNameET;
    EditText lastNameET;
    Dialog dialog;
    ParseUser currentUser;
    String firstName;
    String lastName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        //Set the full screen setting
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        // Lets the content lay out behind the status bar while keeping the layout stable as system
        // bars change.
        decorView.setSystemUiVisibility(uiOptions);

        setContentView(R.layout.activity_contact_us);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        // Shows the Up arrow, whose tap arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getUIElements();
        getCurrentUser();
        setUIElements();
    }

    public void getUIElements(){
        //get text views
        firstNameET = (EditText) findViewById(R.id.firstNameEditText);
        lastNameET = (EditText) findViewById(R.id.lastNameEditText);


    }

    public void getCurrentUser(){
        //get current parse user
        currentUser = ParseUser.getCurrentUser();
        // The names are kept as they were read, so goUpdate can tell which ones were edited.
        firstName = currentUser.getString("firstName");
        lastName = currentUser.getString("lastName");
    }

    public void setUIElements(){
        //set the values
        firstNameET.setText(firstName);
        lastNameET.setText(lastName);
    }

    public void goCancel(View v){
        // Closing with the left-in/right-out slide makes the screen look as if it goes back.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void goUpdate(View v){
        //update
        String newFirstName = firstNameET.getText().toString();
        // Text is taken as typed, without trimming, so a name made only of spaces counts as
        // non-empty. The checks run in order and stop at the first failure: first name empty,
        // first name over 25 characters, then the same two for the last name; a 25-character name
        // passes and a 26-character one fails.
        String newLastName = lastNameET.getText().toString();

        //validate data
        if(TextUtils.isEmpty(newFirstName)) {
            //tell them they must enter a first name
            messagePopUp("Invalid input", "Please enter a first name", "OK");
        } else if(newFirstName.length() > 25 ){
            messagePopUp("First Name Too Long", "Is your first name really that long?  If so, that's awesome. Unfortunately, we can only accept names up to 25 characters in this app.", "OK");
        } else if(TextUtils.isEmpty(newLastName)){
            //tell them they must enter a last name
            messagePopUp("Invalid input", "Please enter a last name", "OK");
        } else if(newLastName.length() > 25 ){
            messagePopUp("Last Name Too Long", "Is your last name really that long?  If so, that's awesome. Unfortunately, we can only accept names up to 25 characters in this app.", "OK");
        } else {

            //update the parse user
            if (!newFirstName.equals(firstName)) {
                // Only edited fields are put. For example, keeping "Ana" and changing "Silva" to
                // "Souza" puts lastName and a fullName of "Ana Souza".
                currentUser.put("firstName", newFirstName);
            }

            if (!newLastName.equals(lastName)) {
                currentUser.put("lastName", newLastName);
            }

            // fullName is rebuilt from both new values whenever either changed, so it stays the
            // first name, a space and the last name.
            if (!newFirstName.equals(firstName) || !newLastName.equals(lastName)) {
                currentUser.put("fullName", newFirstName + " " + newLastName);
            }


            // The save runs even when nothing changed, so an unchanged form still closes on
            // success.
            currentUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    } else {
                        // On failure the screen stays open with the edits in place, so the user
                        // can tap update again.
                        messagePopUp("Something Went Wrong", "We couldn't save your name. Check your connection and try again.", "OK");
                    }
                }
            });
        }

    }

    public void goAppStoreFeedback(View v){
        // open the app's page in the google play store, as the update dialog does
        final String appPackageName = "com.minevik.www.ftsy";
        // The market: scheme opens the store app; when no app handles it, the
        // ActivityNotFoundException falls back to the store's web page in a browser.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /*
    Method to pop up message to the user with customized title and message
     */
    public void messagePopUp(String title, String message, String buttonText){
        // Each call replaces the shared dialog field, and the button listener dismisses whatever
        // dialog that field holds at click time.
        dialog = new Dialog(this);
        // The window title is hidden because the layout carries its own title view.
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
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Stays true for every item handled here; only unmatched items defer to the superclass.
        boolean success = true;

        if(id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if(id == R.id.questionMark){
            messagePopUp("Contact Us", "If you want to leave positive feedback, we'd love it if you did that in the play store!  But if you have any complaints or need to report any bugs, please send us a message directly.  Thanks!", "OK");
        } else if(id == R.id.howToPlay){
            messagePopUp("How To Play", "Welcome to FTSY!  Here's a long explanation of how to play this game...", "OK");
        } else if(id == R.id.contactUs){
            //contact us
            Intent intent = new Intent(this, ContactUsActivity.class);
            // Contact Us chosen from this screen starts another instance of this activity on top
            // of it.
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if(id == R.id.signOut){
            //sign out
            signOut();
        }else {
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    public void signOut(){
        // Asks for confirmation first; nothing is signed out unless the action button is tapped.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_message_two_button);
        dialog.setCancelable(true);

        TextView titleTV = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTV.setText("Sign Out");
        TextView messageTV = (TextView) dialog.findViewById(R.id.messageTextView);
        messageTV.setText("Are you sure you want to sign out?");

        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button signOutButton = (Button) dialog.findViewById(R.id.actionButton);
        signOutButton.setText("Sign Out");
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //close the popup message
                dialog.dismiss();

                //Sign out from parse
                ParseUser.logOutInBackground();

                //Redirect to initial activity
                Intent intent = new Intent(ContactUsActivity.this, InitialActivity.class);
                // The log-out runs in the background without being awaited. Clearing the task
                // leaves InitialActivity as the only screen, so Back cannot return to signed-in
                // pages.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }
        });

        dialog.show();

    }
}
