/*
 * Lets an existing user start logging in by phone number: the user picks a country from a spinner
 * and types digits on a keypad, then login checks the number with libphonenumber for the chosen
 * region, confirms through a Parse query that a user has that number as username, and asks the
 * sendCode cloud function to text a random five-digit code. On success it hands the number and
 * code to VerifyPhoneActivity and finishes. The spinner listener keeps the shared Globals country
 * and region code current, and both login and the prefix label read that region code. Every error
 * goes to the user through messagePopUp.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LoginActivity extends AppCompatActivity {

    /**
     * Digits typed on the keypad are appended here by addNumber, and login reads the whole text
     * from it.
     */
    EditText phone;
    Globals g;
    /**
     * Filled side by side in createSpinner, but only countryNames is sorted afterwards, so an
     * index in one no longer matches the other; this is why setGlobalCountryData looks a country
     * up by its display name instead of by spinner position.
     */
    ArrayList<String> countryNames;
    ArrayList<String> countryCodes;
    ArrayAdapter<String> adapter;
    Spinner spinner;
    /**
     * Points at the most recently created pop-up; the button listener dismisses whatever this
     * field holds at click time.
     */
    Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lays the content out behind the system bars with stable insets, set before the layout is
        // inflated.
        View decorView = getWindow().getDecorView();
        //Set the full screen setting
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        //Resize the layout when the keyboard is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.activity_login);

        phone = (EditText) findViewById(R.id.phone);
        g = Globals.getInstance();

        // Must run after setContentView, because it looks up the spinner view in the inflated
        // layout.
        createSpinner();

    }

    @Override
    public void onBackPressed() {
        // Back always goes to InitialActivity and finishes this screen instead of returning to
        // whatever is below it, sliding the new screen in from the left.
        Intent setIntent = new Intent(LoginActivity.this, InitialActivity.class);
        startActivity(setIntent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Runs only after a country has been chosen, since the parse, the validity check and the
     * lookup all use the region code stored by the spinner listener.
     */
    public void login(View v) {
        String phoneString = phone.getText().toString();

        //make sure the parameters are valid before proceeding
        if(TextUtils.isEmpty(phoneString)){
            messagePopUp("Invalid Input", "You must enter a phone number", "OK");
        } else {

            //format the phone number
            PhoneNumberUtil pUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber parsed;
            try {
                // The region code is used as the default country for numbers typed without a
                // leading "+"; a parse failure becomes null so it reaches the same invalid-number
                // message as a number that parses but fails the region check.
                parsed = pUtil.parse(phoneString, g.getRegionCode());
            } catch (NumberParseException e) {
                parsed = null;
            }
            // Final copy so the nested callbacks can read the parsed number;
            // isValidNumberForRegion also rejects a number that is valid only for some other
            // country.
            final Phonenumber.PhoneNumber pNum = parsed;

            //Make sure the number is a valid phone number before proceeding
            if (pNum == null || !pUtil.isValidNumberForRegion(pNum, g.getRegionCode())){
                messagePopUp("Invalid Phone Number", "That is not a valid number for the country you selected", "OK");
            }else {

                //Format the phone number into e164 format to look up the parse user by phone number
                final String e164number = "+" + pNum.getCountryCode() + pNum.getNationalNumber();

                //Make sure an account exists with this phone number
                ParseQuery<ParseUser> query = ParseUser.getQuery();
                // Usernames are matched against the exact E.164 string: country code 44 with
                // national number 7700900123 gives "+447700900123".
                query.whereEqualTo("username", e164number);
                //Check the network only to make sure we really know if an account exists with that number
                query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
                //Save as little data as possible
                query.selectKeys(Arrays.asList("objectId"));
                // Runs when the query finishes; a non-null exception means the lookup itself
                // failed, otherwise the list holds every user with that username.
                query.findInBackground(new FindCallback<ParseUser>() {
                    @Override
                    public void done(List<ParseUser> users, ParseException e) {
                        if(e == null){
                            // Any non-empty result counts as an existing account.
                            if(users.size() > 0){

                                //code generator
                                char[] text = new char[5];
                                String characters = "0123456789";
                                SecureRandom random = new SecureRandom();
                                // Each of the five characters is drawn uniformly from the ten
                                // digits by SecureRandom, giving 100000 possible codes; leading
                                // zeros are kept, as in "04719".
                                for (int i = 0; i < 5; i++) {
                                    text[i] = characters.charAt(random.nextInt(characters.length()));
                                }
                                final String code = new String(text);


                                // The cloud function receives the destination number and the code
                                // to send.
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                params.put("destnumber", e164number);
                                params.put("code", code);

                                ParseCloud.callFunctionInBackground("sendCode", params, new FunctionCallback<String>() {
                                    @Override
                                    public void done(String message, ParseException e) {
                                        // The next screen opens only after the code was reported
                                        // as sent.
                                        if (e == null) {
                                            //Start the verify phone activity and pass along phone number and code
                                            Intent intent = new Intent(LoginActivity.this, VerifyPhoneActivity.class);
                                            // "loginsignup" marks this as the login flow, "number"
                                            // carries the parsed PhoneNumber object rather than a
                                            // string, and "code" is the code just generated.
                                            intent.putExtra("loginsignup", "login");
                                            intent.putExtra("number", pNum);
                                            intent.putExtra("code", code);
                                            startActivity(intent);
                                            // Finishing removes this screen so it is not left
                                            // under the verification screen.
                                            finish();
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        } else {
                                            messagePopUp("Code Not Sent", "We couldn't text you a verification code. Check your connection and try again.", "OK");
                                        }
                                    }
                                });

                            } else {
                                messagePopUp("Invalid Phone Number", "An account does not exist for that phone number.  If you don't have an account yet, please sign up instead of logging in.", "OK");
                            }
                        } else {
                            messagePopUp("Something Went Wrong", "We couldn't look up your phone number. Check your connection and try again.", "OK");
                        }
                    }
                });




            }
        }

    }



    /**
     * Builds one spinner entry per distinct country among the device's available locales and
     * selects the device's own country when it is in the list.
     */
    public void createSpinner(){
        //Create the country spinner
        Locale[] locales = Locale.getAvailableLocales();
        countryNames = new ArrayList<String>();
        countryCodes = new ArrayList<String>();

        for(Locale locale : locales){
            String code = locale.getCountry();
            // Deduplicates by country code, so several locales sharing one country add it only
            // once.
            if(!countryCodes.contains(code)){
                // Entries with an empty display name are skipped, as are entries equal to one
                // excluded country name.
                if(!locale.getDisplayCountry().equalsIgnoreCase("") && !locale.getDisplayCountry().equals("North Korea")) {
                    countryCodes.add(locale.getCountry());
                    String country = locale.getDisplayCountry();
                    countryNames.add(country);
                }
            }
        }

        Collections.sort(countryNames);

        spinner = (Spinner) findViewById(R.id.countrySpinner);
        adapter = new ArrayAdapter<String>(this, R.layout.country_spinner_item, countryNames);
        adapter.setDropDownViewResource(R.layout.country_spinner_dropdown);
        spinner.setAdapter(adapter);

        //Get the default country of the phone
        String country = getResources().getConfiguration().locale.getDisplayCountry();

        //if the default country is in the string countries, set the spinner to that country
        if(countryNames.contains(country)) {
            int position = adapter.getPosition(country);
            spinner.setSelection(position);
        }

        //set the listener for the country spinner
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String country = (String) parentView.getItemAtPosition(position);
                g.setCurrentCountry(country);
                // The region code must be stored before setLabel runs, because the label is
                // computed from it.
                setGlobalCountryData(country);
                setLabel();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    /**
     * Shows the dialing prefix of the stored region, for example region "DE" gives 49 and the
     * label "+49"; libphonenumber returns 0 for a region it does not know.
     */
    public void setLabel(){
        TextView label = (TextView) findViewById(R.id.countryPrefixLabel);
        PhoneNumberUtil pUtil = PhoneNumberUtil.getInstance();
        label.setText("+" + String.valueOf(pUtil.getCountryCodeForRegion(g.getRegionCode())));
    }

    /**
     * Rebuilds each stored code's display name and compares it with the chosen name; the loop does
     * not stop at a match, so the last match wins, and with no match the previous region code
     * stays.
     */
    public void setGlobalCountryData(String country){
        for(int x = 0; x < countryCodes.size(); x++){
            Locale curLocale = new Locale("en", countryCodes.get(x));
            if(curLocale.getDisplayCountry().equals(country)){
                g.setRegionCode(countryCodes.get(x));
            }
        }

    }


    /**
     * Appends one digit to the current text, for example "55" and 1 give "551"; the whole text is
     * replaced with the new string.
     */
    public void addNumber(int num){
        String current = phone.getText().toString();
        String newString = current + num;
        phone.setText(newString);
    }


    /**
     * Keypad handlers: each ignores the clicked view and appends its digit.
     */
    public void goOne(View v) { addNumber(1); }
    public void goTwo(View v) { addNumber(2); }
    public void goThree(View v){ addNumber(3); }
    public void goFour(View v) { addNumber(4); }
    public void goFive(View v) {addNumber(5); }
    public void goSix(View v) { addNumber(6); }
    public void goSeven(View v) { addNumber(7); }
    public void goEight(View v) { addNumber(8); }
    public void goNine(View v) { addNumber(9); }
    public void goZero(View v) { addNumber(0); }


    /*
    Method to pop up message to the user with customized title and message
     */
    public void messagePopUp(String title, String message, String buttonText){
        // Every call builds a new dialog and overwrites the field, so it always refers to the
        // latest pop-up.
        dialog = new Dialog(this);
        // The custom layout provides its own title view, so the window title bar is removed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_message);
        // The back key can also close the pop-up.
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
        getMenuInflater().inflate(R.menu.menu_login, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
