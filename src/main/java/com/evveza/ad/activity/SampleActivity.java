/*
 * Activity that only inflates the test_mix layout resource as its content view, with no other
 * setup or state.
 */
package com.evveza.ad.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evveza.ad.R;

public class SampleActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_mix);
    }
}
