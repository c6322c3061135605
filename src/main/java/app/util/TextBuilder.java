/*
 * Static helpers that set up and show a one-button alert and build strings.
 */
package app.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

/** Small text and alert helpers shared by the screens. */
public class TextBuilder {

    public static void showAlert(AlertDialog.Builder builder, String title, String message,
            String buttonText, DialogInterface.OnClickListener listener) {
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, listener);
        builder.show();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Plain concatenation, so a null argument appears as the text "null".
     */
    public static String join(String a, String b) {
        return a + b;
    }
}
