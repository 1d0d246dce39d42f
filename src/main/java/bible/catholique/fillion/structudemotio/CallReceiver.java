package bible.catholique.fillion.structudemotio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.preference.PreferenceManager;

import bible.catholique.fillion.serasbatit.JerameeFrapper;

/**
 * The phone-state broadcast: when a call ends (idle again after ringing or off-hook) and the
 * settings switch pref_caller is on, opens the verse image screen in its call mode.
 */
public class CallReceiver extends BroadcastReceiver {
    // The state of the last broadcast; a receiver is made anew for each one.
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state == null) return;
        boolean ended = state.equals(TelephonyManager.EXTRA_STATE_IDLE) && !lastState.equals(TelephonyManager.EXTRA_STATE_IDLE);
        lastState = state;
        if (ended && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_caller", true)) {
            Intent call = new Intent(context, JerameeFrapper.class);
            call.putExtra("from", "call");
            call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(call);
        }
    }
}
