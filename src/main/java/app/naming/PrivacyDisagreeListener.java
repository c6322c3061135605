/*
 * Closes the main screen when the user declines the privacy terms.
 */
package app.naming;

import android.content.DialogInterface;

import com.pelvodex.zyscqm.MainActivity;

/** 不同意隐私协议：退出程序 */
public class PrivacyDisagreeListener implements DialogInterface.OnClickListener {
    public MainActivity activity;

    public PrivacyDisagreeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // finish closes only this activity; other screens in the task are left as they are.
        activity.finish();
    }
}
