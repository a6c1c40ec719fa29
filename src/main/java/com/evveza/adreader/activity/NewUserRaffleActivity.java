package com.evveza.adreader.activity;

import android.os.Bundle;

import com.evveza.adreader.R;
import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.util.RaffleDialogManager;

/**
 * The new-user cash raffle as a screen of its own: it asks for the raffle config and the raffle
 * dialog opens over it when the user may still draw (the raffle result then reports under the
 * new-user events).
 */
public class NewUserRaffleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_raffle);
        RaffleDialogManager.getInstance().fetchRaffleConfig(this);
    }
}
