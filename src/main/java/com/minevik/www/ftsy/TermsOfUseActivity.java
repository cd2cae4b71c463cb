package com.minevik.www.ftsy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class TermsOfUseActivity extends ActionBarActivity {

    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lay out content full screen behind the status bar
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // LAYOUT_STABLE keeps the insets reported to the layout the same when the system bars show
        // or hide. LAYOUT_FULLSCREEN draws the content under the status bar.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);

        //Prevent keyboard from opening
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Set Content View
        setContentView(R.layout.activity_terms_of_use);
    }

    // Handle Continue from UI
    public void goContinue(View view) {
        // This is a layout click handler, so it must stay public and take a single View parameter.
        CheckBox termsOfUseCB = (CheckBox) findViewById(R.id.termsOfUseCheckBox);
        if (termsOfUseCB.isChecked()) {
            // This assumes a user is logged in. getCurrentUser() returns null otherwise.
            final ParseUser currentUser = ParseUser.getCurrentUser();
            currentUser.put("termsOfUse", true);
            currentUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // If the save fails, the user stays on this screen and is told so.
                    if (e == null) {
                        // Successfully updated Parse
                        // Go to the Home screen
                        Intent i = new Intent(TermsOfUseActivity.this, HomeActivity.class);
                        startActivity(i);
                        finish();
                        // The transition is set after startActivity/finish so that it applies to
                        // this switch.
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    } else {
                        messagePopUp("Something Went Wrong", "We couldn't save your answer. Check your connection and try again.", "OK");
                    }
                }
            });
        } else {
            // Display message to agree to Terms of Use
            messagePopUp("Sorry, one more thing.", "You must agree to the Terms of Use", "OK");
        }
    }

    // Pop Up Message
    public void messagePopUp(String title, String message, String buttonMessage) {
        // Each call replaces the stored dialog, and the button dismisses whatever the field holds
        // at click time.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_message);
        dialog.setCancelable(true);

        // set the custom dialog components
        TextView titleTV = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTV.setText(title);
        TextView messageTV = (TextView) dialog.findViewById(R.id.messageTextView);
        messageTV.setText(message);
        Button actionButton = (Button) dialog.findViewById(R.id.actionButton);
        actionButton.setText(buttonMessage);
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
        // No options menu on this screen
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
