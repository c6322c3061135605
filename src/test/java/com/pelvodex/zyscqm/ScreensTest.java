/*
 * Reaches the scoring screen, the 生辰八字 tab, and the settings, about, help and nickname screens
 * from a started app, and checks what each shows. The scoring test walks through the input checks
 * before reaching the ShowActivity report. The chart test swaps the tab's WebView for one that
 * records loadUrl calls, so the pushed page script can be read as text. The last test also checks
 * that a nickname worker replaced by a restart ends.
 */
package com.pelvodex.zyscqm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import app.naming.AppState;
import app.naming.NameGeneratorFragment;
import app.naming.NameResultFragment;

/** The menu's screens and the 生辰八字 tab, each reached from the app's start. */
public class ScreensTest extends AppTest {

    /**
     * Sets each spinner to the position at the same index; values needs at least as many entries
     * as ids.
     */
    public static void date(BaseActivity screen, int[] ids, int... values) {
        for (int i = 0; i < ids.length; i++) ((Spinner) screen.findViewById(ids[i])).setSelection(values[i]);
    }

    @Test
    public void scoreShowsTheFiveGridsOfAName() throws Exception {
        MainActivity main = startApp();
        PingActivity ping = MemberTest.menu(main, main.menuPopup.btnPing, PingActivity.class);
        int[] ids = {R.id.yearSpinner, R.id.monthSpinner, R.id.daySpinner, R.id.hourSpinner, R.id.minuteSpinner};
        // These positions give 15 March 2024 at 10:30, with lists starting at 1901 and at 1.
        date(ping, ids, 2024 - 1901, 2, 14, 10, 30);
        MemberTest.type(ping, R.id.surnameInput, "Li");
        MemberTest.type(ping, R.id.givenNameInput, "明轩");
        click(ping, R.id.scoreButton);
        // The non-Chinese surname check comes before the empty name check, and neither starts a
        // screen.
        assertEquals("姓氏必须为中文，请重新填写!", alertMessage());
        MemberTest.type(ping, R.id.surnameInput, "李");
        MemberTest.type(ping, R.id.givenNameInput, "");
        click(ping, R.id.scoreButton);
        assertEquals("请填写好名字，再测名评分!", alertMessage());
        assertNull(shadowOf(ping).getNextStartedActivity());

        MemberTest.type(ping, R.id.givenNameInput, "明轩");
        click(ping, R.id.scoreButton);
        ShowActivity show = next(ping, ShowActivity.class);
        String text = ((TextView) show.findViewById(R.id.showText)).getText().toString();
        // The report starts with the full name and two spaces; the grid numbers for 李明轩 are 8, 15,
        // 18, 11 and 25.
        assertTrue(text, text.startsWith("李明轩  评分："));
        for (String grid : new String[] {"天格：8", "人格：15", "地格：18", "外格：11", "总格：25"}) {
            assertTrue(grid, text.contains(grid));
        }
        // The absence of 字义：无 means each character got a meaning marker.
        assertTrue(text, text.contains("明：8画") && text.contains("轩：10画") && !text.contains("字义：无"));
    }

    @Test
    public void theChartTabComputesAfterTheBirthIsSet() throws Exception {
        // Clearing the surname and birth year leaves the compute button with no information to
        // use.
        AppState.surname = "";
        AppState.birthYear = -1;
        MainActivity main = startApp();
        waitFor(() -> AppState.accountState == 189);
        main.tabGroup.check(R.id.tab4Id);
        idle();
        NameResultFragment chart = (NameResultFragment) main.currentFragment;
        List<String> pushed = new ArrayList<>();
        // This WebView records each loadUrl call instead of loading it, so the pushed scripts can
        // be matched as text.
        chart.webView = new WebView(main) {
            @Override
            public void loadUrl(String url) {
                pushed.add(url);
            }
        };
        chart.computeButton.performClick();
        assertEquals("请先设置好信息，再点计算!", alertMessage());
        assertTrue(pushed.isEmpty());

        chart.infoButton.performClick();
        JbxxActivity info = next(main, JbxxActivity.class);
        MemberTest.type(info, R.id.edName, "张");
        int[] ids = {R.id.spBirthYear, R.id.spBirthMonth, R.id.spBirthDay, R.id.spBirthHour, R.id.spBirthMinute};
        // With the same list starts, these positions give 17 May 1990 at 08:30. The tab computes
        // that as 庚午 辛巳 壬午 甲辰, with suggestion 金.
        date(info, ids, 1990 - 1901, 4, 16, 8, 30);
        click(info, R.id.btnSave);
        chart.computeButton.performClick();
        String page = String.join("\n", pushed);
        assertTrue(page, page.contains("setHtml('Bz','庚午 辛巳 壬午 甲辰')"));
        assertTrue(page, page.contains("setHtml('Xys','金')"));
        assertTrue(page, page.contains("setHtml('Tg','12')"));
        assertTrue(page, page.contains("setHtml('Bh','2，4，5，7，"));
    }

    @Test
    public void settingsAreKeptAndTheNicknameListFills() throws Exception {
        MainActivity main = startApp();
        SetupActivity setup = MemberTest.menu(main, main.menuPopup.btnSettings, SetupActivity.class);
        setup.mzkSpinner.setSelection(1);
        setup.speedSpinner.setSelection(0);
        click(setup, R.id.btnSave);
        // Cleared so that the reload by startApp, which resets settingsLoaded, must read "us" back
        // from the saved settings.
        AppState.mzkName = "";
        startApp();
        assertEquals("us", AppState.mzkName);
        // Speed position 0 is stored as 100.
        assertEquals(100, AppState.nSpeed);

        AboutActivity about = MemberTest.menu(main, main.menuPopup.btnAbout, AboutActivity.class);
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertTrue(((TextView) about.findViewById(R.id.versionText)).getText().toString().endsWith(version));

        MemberTest.menu(main, main.menuPopup.btnHelp, HelpActivity.class);

        AppState.surname = "王";
        AppState.loggedIn = false;
        XiaoActivity xiao = MemberTest.menu(main, main.menuPopup.btnXiao, XiaoActivity.class);
        NameGeneratorFragment names = xiao.generatorFragment;
        names.btnStartStop.performClick();
        waitFor(() -> !names.workerThread.isAlive());
        // Without a login a run gives 10 rows, each with spaced tone-marked pinyin, two spaces and
        // more text. The button reads 开始 again once the worker ends.
        assertEquals(10, names.items_xm.size());
        for (HashMap<String, Object> row : names.items_xm) {
            String info = row.get("xm_tvInfo").toString();
            assertTrue(info, info.matches("[a-zāáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜü]+( [a-zāáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜü]+)+  .*"));
        }
        assertEquals("开始", names.btnStartStop.getText().toString());

        // Started again right after a stop, while the last worker still sleeps: when its sleep
        // ends (an interrupt ends it at once), that worker ends.
        AppState.nSpeed = 60000;
        // Start, stop, start: the first worker is replaced while it sleeps.
        names.btnStartStop.performClick();
        Thread replaced = names.workerThread;
        names.btnStartStop.performClick();
        names.btnStartStop.performClick();
        replaced.interrupt();
        replaced.join(2000);
        assertFalse(replaced.isAlive());
        // The last click stops the current worker, and interrupt plus join keep it from outliving
        // the test.
        names.btnStartStop.performClick();
        names.workerThread.interrupt();
        names.workerThread.join();
    }
}
