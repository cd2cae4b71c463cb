package com.minevik.www.ftsy;

import java.util.Locale;

/**
 * App-wide state shared by the screens: the stat the player lists show, whether the value
 * bonus applies, and the country chosen for phone numbers.
 */
public class Globals {

    private static Globals instance;

    private String currentStat = "VALUE";
    private boolean bonusActive = false;
    // Until the country spinner reports a choice, numbers are read for the device's country.
    private String regionCode = Locale.getDefault().getCountry();
    private String currentCountry;

    private Globals() {
    }

    public static synchronized Globals getInstance() {
        if (instance == null) {
            instance = new Globals();
        }
        return instance;
    }

    public String getCurrentStat() { return currentStat; }

    public void setCurrentStat(String currentStat) { this.currentStat = currentStat; }

    public boolean getBonusActive() { return bonusActive; }

    public String getRegionCode() { return regionCode; }

    public void setRegionCode(String regionCode) { this.regionCode = regionCode; }

    public void setCurrentCountry(String currentCountry) { this.currentCountry = currentCountry; }
}
