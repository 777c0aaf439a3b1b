/*
 * Reacts to a toggle on the login screen. It sets four Logger flags at once to the checked state,
 * saves that state as the "newlab" preference ("1" or "0"), and disconnects both the IM websocket
 * client and the push client.
 */
package com.valnorix.merchantclient.activity;

import android.widget.CompoundButton;

import com.valnorix.merchantclient.UserPrefs;
import com.valnorix.merchantclient.im.ImWebSocketClient;
import com.valnorix.merchantclient.im.PushClient;
import com.valnorix.merchantclient.util.Logger;

final class NewLabelCheckListener implements CompoundButton.OnCheckedChangeListener {

    final LoginActivity activity;

    NewLabelCheckListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        Logger.newLab = Logger.isDebug = Logger.debug = Logger.debugMode = isChecked;

        UserPrefs.putPreference(activity.getApplicationContext(), "newlab", isChecked ? "1" : "0");

        // Dropping both connections here means any connection made after the toggle starts under
        // the new flags instead of keeping one opened under the old ones.
        ImWebSocketClient.getInstance().disconnect(true);
        PushClient.getInstance().disconnect();
    }
}
