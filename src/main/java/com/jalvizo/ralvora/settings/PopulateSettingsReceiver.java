package com.jalvizo.ralvora.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast Receiver that triggers the SettingsActivity to repopulate its settings
 * whenever it receives a broadcast.
 */
class PopulateSettingsReceiver extends BroadcastReceiver {

    final SettingsActivity settingsActivity;

    PopulateSettingsReceiver(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        /* Repopulate the settings. */
        settingsActivity.populateSettings();
    }
}
