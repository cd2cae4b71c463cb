package com.minevik.www.ftsy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: what a user does and sees on a screen (keypad, pop-ups, the next screen opened).
 */
final class Ui {

    private static final int[] KEYS = {R.id.keyZero, R.id.keyOne, R.id.keyTwo, R.id.keyThree,
            R.id.keyFour, R.id.keyFive, R.id.keySix, R.id.keySeven, R.id.keyEight, R.id.keyNine};

    private Ui() {
    }

    /** Types the digits on the screen's keypad. */
    static void typeOnKeypad(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            activity.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    /** The latest pop-up's title and message, "title: message". */
    static String popUp() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.titleTextView)).getText() + ": "
                + ((TextView) dialog.findViewById(R.id.messageTextView)).getText();
    }

    /** Waits until the activity starts another one and returns its intent. */
    static Intent nextScreen(Activity activity) throws Exception {
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String screenOf(Intent intent) {
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }
}
