/*
 * Runs once when the process starts: initializes Parse with the app keys, saves this device's
 * current installation in the background, then calls FontsOverride.setDefaultFont with SANS_SERIF
 * and Cabin-Regular.ttf.
 */
package com.minevik.www.ftsy;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseInstallation;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");


        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.saveInBackground();



        FontsOverride.setDefaultFont(this, "SANS_SERIF", "Cabin-Regular.ttf");

    }


}
