/*
 * Checks a first start: the five tab labels show, the first tab is selected with NamingFragment,
 * the privacy dialog is up once, and settings are loaded. It prints the screen texts and saves the
 * window and dialog to target/start.png. A second test blocks the database copy and expects a
 * toast and a closing activity.
 */
package com.pelvodex.zyscqm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RadioButton;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.naming.AppState;
import app.naming.NamingFragment;

/** The README's start command: the launcher's start, its texts printed and its window as a PNG. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void startShowsTabsAndThePrivacyDialogOnce() throws Exception {
        MainActivity main = startApp();
        View window = main.getWindow().getDecorView();
        // The tab texts appear only after the start's background work posts to the main looper, so
        // this waits for them.
        waitFor(() -> texts(window).contains("生辰八字"));
        View dialog = main.privacyDialog.getWindow().getDecorView();
        String shown = texts(window);
        System.out.println("== on screen ==\n" + shown + "== privacy dialog ==\n" + texts(dialog));
        for (String tab : new String[] {"八字取名", "快速取名", "诗词取名", "生辰八字", "更多"}) {
            assertTrue(tab, shown.contains(tab));
        }
        assertTrue(main.currentFragment instanceof NamingFragment);
        assertTrue(((RadioButton) main.findViewById(R.id.tab1Id)).isChecked());
        assertTrue(main.privacyDialog.isShowing());
        assertTrue(AppState.settingsLoaded);

        Bitmap png = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(png);
        window.draw(canvas);
        // The dialog has its own window, so it is drawn separately, centred over the main window.
        canvas.translate((window.getWidth() - dialog.getWidth()) / 2f, (window.getHeight() - dialog.getHeight()) / 2f);
        dialog.draw(canvas);
        new File("target").mkdirs();
        FileOutputStream out = new FileOutputStream("target/start.png");
        png.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        main.privacyDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(main.privacyDialog.isShowing());
        // After the positive button, a new start shows no privacy dialog, so the answer is kept.
        assertNull(startApp().privacyDialog);
    }

    @Test
    public void aFailedDatabaseCopySaysSoAndCloses() throws Exception {
        // A file where the database folder belongs makes the first start's copy fail.
        File folder = RuntimeEnvironment.getApplication().getDatabasePath(AppState.dbFileName).getParentFile();
        // delete removes only an empty folder; the assertion fails if a new file could not take
        // the folder's place.
        folder.delete();
        assertTrue(folder.createNewFile());
        MainActivity main = startApp();
        assertEquals("数据准备失败，请检查存储空间后再启动!", ShadowToast.getTextOfLatestToast());
        // The failed copy finishes the activity before the settings load.
        assertTrue(main.isFinishing());
        assertFalse(AppState.settingsLoaded);
    }
}
