package com.minevik.www.ftsy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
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

    /** Every row of a friends or league list as "name lastWeek total record; ". */
    static String rows(BaseAdapter adapter, ListView list) {
        StringBuilder shown = new StringBuilder();
        for (int x = 0; x < adapter.getCount(); x++) {
            View row = adapter.getView(x, null, list);
            for (int id : new int[]{R.id.name, R.id.lastWeek, R.id.total, R.id.record}) {
                shown.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.record ? "; " : " ");
            }
        }
        return shown.toString();
    }

    static String screenOf(Intent intent) {
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }
}
