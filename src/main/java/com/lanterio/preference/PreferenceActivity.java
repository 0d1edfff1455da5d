/*
 * Shows the preference layout on a black background and marks the result as RESULT_OK from the
 * start, so the Activity that launched it for a result receives OK however the screen is closed.
 */
package com.lanterio.preference;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lanterio.main.R;

public class PreferenceActivity extends FragmentActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_preference_layout);

        View view = findViewById(R.id.main_preference_fragment_container);
        view.setBackgroundColor(Color.BLACK);

        findViewById(R.id.main_preference_fragment_container);
        // Set before the screen closes, since the result is delivered when it finishes.
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
