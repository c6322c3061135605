/*
 * Records the user's acceptance of the privacy terms when the dialog button is pressed.
 */
package app.naming;

import android.content.DialogInterface;

import com.pelvodex.zyscqm.MainActivity;

/** 同意隐私协议：记下同意，下次启动不再弹出 */
public class PrivacyAgreeListener implements DialogInterface.OnClickListener {
    public MainActivity activity;

    public PrivacyAgreeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // commit writes the flag to the private "privacy" preferences synchronously, so it is
        // stored before onClick returns.
        activity.getSharedPreferences("privacy", 0).edit().putBoolean("agree", true).commit();
    }
}
