package com.evveza.adreader.activity;

import com.evveza.adreader.activity.base.BaseActivity;

/**
 * The new-user cash raffle's own screen; the raffle result dialog reports under the new-user events
 * when it shows over it.
 */
public class NewUserRaffleActivity extends BaseActivity {
}
