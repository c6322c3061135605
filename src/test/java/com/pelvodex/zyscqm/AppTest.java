package com.pelvodex.zyscqm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import member.MemberServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.naming.AppState;

/** Starts the app as the launcher does, with the member-server stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public abstract class AppTest {
    public HttpServer server;
    /** Each form the app posts, as the stand-in decodes it before it answers. */
    public final List<Map<String, String>> forms = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port; the chosen port is read back below.
        server = MemberServer.start(0);
        server.removeContext("/");
        // Replaces the default handler with one that records each decoded form. Reading consumes
        // the body, so the same bytes are put back as the request stream before the normal handler
        // answers.
        server.createContext("/", exchange -> {
            String body = MemberServer.read(exchange.getRequestBody());
            forms.add(MemberServer.parse(body));
            exchange.setStreams(new ByteArrayInputStream(body.getBytes("UTF-8")), null);
            MemberServer.handle(exchange);
        });
        // Every request the app makes then goes to this local server.
        AppState.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** A first start: MainActivity created, the database copied and the settings loaded. */
    public MainActivity startApp() throws Exception {
        // Static state survives between tests in the same JVM. Clearing it makes each call behave
        // like a first start, including reloading settings.
        AppState.settingsLoaded = false;
        BaseActivity.rootActivity = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The init thread's posted work is on the looper only after the join, so idle() must come
        // after it.
        main.initThread.join();
        idle();
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background threads post to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 50 ms, about 10 seconds. It returns quietly on timeout, and the
        // caller's asserts then fail.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The activity that a click in from asked for, started as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early if the click started a different activity than expected.
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Every text shown under view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Buttons are TextViews too, so their labels are included. Hidden views are skipped.
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
