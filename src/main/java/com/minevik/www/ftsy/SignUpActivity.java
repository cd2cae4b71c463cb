/*
 * Collects a first name, last name and phone number, checks the number against the country chosen
 * in a spinner, and, if no user already has that number as a username, texts a five-digit code
 * through a cloud function and opens the verification screen. The spinner is built from the
 * device's available locales, and choosing an entry stores the country name and its region code in
 * the shared Globals object, which signUp and the prefix label read back. On-screen digit buttons
 * append to the phone field through addNumber, and validation, lookup and send failures are all
 * reported through the same pop-up dialog.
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
import java.util.Random;

public class SignUpActivity extends AppCompatActivity {

    /**
     * Bound in onCreate; read by signUp and appended to by addNumber.
     */
    EditText phone;
    Spinner spinner;
    ArrayAdapter<String> adapter;
    /**
     * Shared singleton holding the selected country and region code that the spinner writes and
     * signUp reads.
     */
    Globals g;

    /**
     * Filled in step with countryNames, but only the names are sorted later, so an index into one
     * list does not match the other; setGlobalCountryData searches this list instead of using the
     * spinner position.
     */
    ArrayList<String> countryCodes;
    ArrayList<String> countryNames;
    /**
     * Holds the most recently built pop-up; its button listener dismisses whatever this field
     * holds when clicked.
     */
    Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Lay the content out behind the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
        //pan the window so the focused field stays visible above the keyboard
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_sign_up);
        phone = (EditText) findViewById(R.id.phone);
        // g must be assigned before createSpinner, because the spinner's selection listener writes
        // the country into it.
        g = Globals.getInstance();
        createSpinner();
    }

    /**
     * Returns explicitly to InitialActivity and finishes this screen, sliding in the opposite
     * direction to the forward transition.
     */
    @Override
    public void onBackPressed() {
        Intent setIntent = new Intent(this, InitialActivity.class);
        startActivity(setIntent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Button handler that validates the fields in order and stops at the first empty or invalid
     * one, showing a pop-up for it.
     */
    public void signUp(View view) {
        final EditText firstName = (EditText) findViewById(R.id.firstName);
        final String firstNameString = firstName.getText().toString();
        EditText lastName = (EditText) findViewById(R.id.lastName);
        final String lastNameString = lastName.getText().toString();
        final String fullNameString = firstNameString + " " + lastNameString;
        String phoneString = phone.getText().toString();
        if (TextUtils.isEmpty(firstNameString)) {
            messagePopUp("Invalid Input", "You must enter a first name", "OK");
            return;
        }
        if (TextUtils.isEmpty(lastNameString)) {
            messagePopUp("Invalid Input", "You must enter a last name", "OK");
            return;
        }
        // No return is needed here because the whole lookup path sits in the else branch.
        if (TextUtils.isEmpty(phoneString)) {
            messagePopUp("Invalid Input", "You must enter a phone number", "OK");
        }
        else {
            //validate phone number
            PhoneNumberUtil pUtil = PhoneNumberUtil.getInstance();

            Phonenumber.PhoneNumber parsed;
            try {
                // The region code comes from the spinner selection, so a national number is read
                // as belonging to the chosen country.
                parsed = pUtil.parse(phoneString,g.getRegionCode());
            } catch (NumberParseException e) {
                // A parse failure becomes null so the single check below covers both unparseable
                // and invalid numbers.
                parsed = null;
            }
            final Phonenumber.PhoneNumber pNum = parsed;

            if (pNum == null || !pUtil.isValidNumberForRegion(pNum,g.getRegionCode())) {
                messagePopUp("Invalid Phone Number", "That is not a valid number for the country you selected", "OK");
                return;
            }
        // Builds the E.164 form used as the username; for example, country code 44 and national
        // number 7700900123 give "+447700900123".
        final String e164number = "+" + pNum.getCountryCode() + pNum.getNationalNumber();

        //ensure username does not already exist
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        // Usernames are stored in this E.164 form, so an exact match means the number is already
        // registered.
        query.whereEqualTo("username", e164number);
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        // Only the existence of a match matters, so just objectId is fetched.
        query.selectKeys(Arrays.asList("objectId"));
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> results, ParseException e) {
                if (e == null) {
                    // An empty result means no account uses this number and sign-up may continue.
                    if (results.size() == 0) {
                        // Draws five digits with SecureRandom; for example, picks of 3, 0, 9, 9
                        // and 1 give the code "30991".
                        char[] text = new char[5];
                        String characters = "0123456789";
                        Random random = new SecureRandom();
                        for (int i = 0; i < 5; i++) {
                            text[i] = characters.charAt(random.nextInt(characters.length()));
                        }
                        final String code = new String(text);
                        //send the text message
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        // The cloud function receives the destination number and the code; the
                        // same code is also put on the intent so the next screen has it.
                        params.put("destnumber", e164number);
                        params.put("code",code);
                        ParseCloud.callFunctionInBackground("sendCode", params, new FunctionCallback<String>() {
                            @Override
                            public void done(String message, ParseException e) {
                                if (e == null) {
                                    //open verify phone activity
                                    Intent intent = new Intent(SignUpActivity.this, VerifyPhoneActivity.class);
                                    // Marks this as the sign-up flow for the verification screen,
                                    // alongside the names, the parsed number and the country.
                                    intent.putExtra("loginsignup", "signup");
                                    intent.putExtra("firstName", firstNameString);
                                    intent.putExtra("lastName", lastNameString);
                                    intent.putExtra("fullName", fullNameString);
                                    intent.putExtra("number", pNum);
                                    intent.putExtra("code",code);
                                    intent.putExtra("country",g.getRegionCode());
                                    startActivity(intent);
                                    // Finishing here keeps this form out of the back stack once
                                    // the code has been sent.
                                    finish();
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                } else {
                                    messagePopUp("Code Not Sent", "We couldn't text you a verification code. Check your connection and try again.", "OK");
                                }
                            }
                        });
                    } else {
                        messagePopUp("Invalid Phone Number", "An account already exists for that phone number.  If you already have an account, please login instead of signing up.", "OK");
                        }
                    } else {
                        // Reached when the username query itself fails, as opposed to finding an
                        // existing account.
                        messagePopUp("Something Went Wrong", "We couldn't look up your phone number. Check your connection and try again.", "OK");
                    }
                }
            });
        }
    }

    /**
     * Fills the country lists from the available locales, keeping one entry per country code and
     * skipping locales whose display country is empty or equals the excluded name.
     */
    public void createSpinner() {
        Locale[] locales = Locale.getAvailableLocales();
        countryNames = new ArrayList<String>();
        countryCodes = new ArrayList<String>();
        for (Locale locale : locales) {
            if (!countryCodes.contains(locale.getCountry())) {
                // Display names are in the device's default language, so the excluded name is
                // matched only as rendered in that language.
                if (!(locale.getDisplayCountry().equalsIgnoreCase("")) && !(locale.getDisplayCountry().equals("North Korea"))) {
                    countryCodes.add(locale.getCountry());
                    String countryName = locale.getDisplayCountry();
                    countryNames.add(countryName);
                }
            }
        }
        // Sorting the names alone leaves countryCodes in locale order, which is why lookups go by
        // name rather than index.
        Collections.sort(countryNames);
        spinner = (Spinner) findViewById(R.id.countrySpinner);
        adapter = new ArrayAdapter<String>(this, R.layout.country_spinner_item, countryNames);
        adapter.setDropDownViewResource(R.layout.country_spinner_dropdown);
        spinner.setAdapter(adapter);
        // Preselects the device configuration's country when its display name appears in the list;
        // otherwise the first sorted entry stays selected.
        String country = getResources().getConfiguration().locale.getDisplayCountry();
        if (countryNames.contains(country)) {
            int spinnerPosition = adapter.getPosition(country);
            spinner.setSelection(spinnerPosition);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Stores the chosen name, resolves its region code, then refreshes the dialling
                // prefix; setLabel must run after setGlobalCountryData so it reads the new code.
                String country = (String) parentView.getItemAtPosition(position);
                g.setCurrentCountry(country);
                setGlobalCountryData(country);
                setLabel();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    /**
     * Shows the dialling prefix for the stored region code; for example, "US" yields "+1".
     */
    public void setLabel() {
        TextView label = (TextView) findViewById(R.id.countryPrefixLabel);
        PhoneNumberUtil pUtil = PhoneNumberUtil.getInstance();
        label.setText("+" + pUtil.getCountryCodeForRegion(g.getRegionCode()));
    }

    /**
     * Maps a display name back to a code by rebuilding each candidate's English display name and
     * comparing; a match is found only when the spinner's names equal those English names, and
     * with no match the stored region code is left unchanged.
     */
    public void setGlobalCountryData(String country) {
        for (int x=0;x<countryCodes.size();x++) {
            // The loop does not stop at the first match, so the last matching code wins.
            if (new Locale("en", countryCodes.get(x)).getDisplayCountry().equals(country)) {
                g.setRegionCode(countryCodes.get(x));
            }
        }
    }

    /**
     * Appends the digit to the end of the text regardless of cursor position; for example, "55"
     * plus 3 becomes "553".
     */
    public void addNumber(int num) {
        String current = phone.getText().toString();
        String newString = current + num;
        phone.setText(newString);
    }

    /**
     * Each keypad button handler below passes its own digit to addNumber.
     */
    public void goOne(View v) {
        addNumber(1);
    }

    public void goTwo(View v) {
        addNumber(2);
    }

    public void goThree(View v) {
        addNumber(3);
    }

    public void goFour(View v) {
        addNumber(4);
    }

    public void goFive(View v) {
        addNumber(5);
    }

    public void goSix(View v) {
        addNumber(6);
    }

    public void goSeven(View v) {
        addNumber(7);
    }

    public void goEight(View v) {
        addNumber(8);
    }

    public void goNine(View v) {
        addNumber(9);
    }

    public void goZero(View v) {
        addNumber(0);
    }

    /**
     * Info button handler explaining why the phone number is requested.
     */
    public void explainPhoneNumber(View v) {
        messagePopUp("Phone Numbers", "We need your phone number so your friends can find you and play against you in the app. When you sign up, we'll text you a verification code to confirm your number.", "OK");
    }

    /**
     * Builds a titleless dialog from a custom layout and fills its title, message and button text;
     * cancelable, so the back key also closes it.
     */
    public void messagePopUp(String title, String message, String buttonText) {
        dialog = new Dialog(SignUpActivity.this);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sign_up, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
