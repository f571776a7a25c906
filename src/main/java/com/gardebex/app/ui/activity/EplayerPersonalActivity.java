/*
 * Displays a static screen: onCreate only inflates the activity_eplayer_personal layout and
 * attaches no data or listeners.
 */
package com.gardebex.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.gardebex.app.R;

public class EplayerPersonalActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eplayer_personal);
    }
}
