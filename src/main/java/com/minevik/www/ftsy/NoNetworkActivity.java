package com.minevik.www.ftsy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Shown by the home screen when there is no network; Try Again goes back to the home screen,
 * which checks the network again.
 */
public class NoNetworkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network);
    }

    public void tryAgain(View view) {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
