/*
 * Runs the three naming forms through to QimingActivity and checks the names it lists: the bazi
 * form on the first tab, the quick form on the second and the poem browser on the third. Some
 * tests set AppState fields and build the list activity directly. They then check each name
 * against a BaZiChart, or against a poem from tb_scPoetry read through a DbHelper. AppState is
 * static and shared between tests, so any field a test changes is set back at its end. The names
 * helper asserts the sort order and row format the lists must keep.
 */
package com.pelvodex.zyscqm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.naming.AppState;
import app.naming.BaZiChart;
import app.naming.BaziAnalysis;
import app.naming.DbHelper;
import app.naming.NameBasicFragment;
import app.naming.NamingFragment;
import app.naming.PoetryBrowserFragment;

/** The three naming forms and the name list they lead to. */
public class NamingTest extends AppTest {

    /**
     * The year position is 2024 − 1901 = 123, and the month and day positions are one below their
     * values. These select 15 March 2024 with lists that start at 1901 and at 1; hour and minute
     * take positions 10 and 30.
     */
    public static void date(Spinner year, Spinner month, Spinner day, Spinner hour, Spinner minute) {
        year.setSelection(2024 - 1901);
        month.setSelection(3 - 1);
        day.setSelection(15 - 1);
        hour.setSelection(10);
        minute.setSelection(30);
    }

    /** The list's names, checked to be sorted best score first. */
    public static String[] names(QimingActivity list) {
        // A list here is never empty and never longer than maxNames, and the adapter shows every
        // row.
        assertTrue(list.items_xm.size() > 0 && list.items_xm.size() <= list.maxNames);
        assertEquals(list.items_xm.size(), list.listQm.getAdapter().getCount());
        String[] names = new String[list.items_xm.size()];
        // Starts at 101 so the first score passes. Each later score may equal but not exceed the
        // one before, so 95, 95, 92 passes and 92 then 93 fails.
        int last = 101;
        for (int i = 0; i < names.length; i++) {
            HashMap<String, Object> row = list.items_xm.get(i);
            int score = (Integer) row.get("score");
            assertTrue(score <= last);
            last = score;
            names[i] = row.get("xm_tvName").toString();
            // The info text ends with the score, so a row scoring 88 must end in 88分.
            assertTrue(row.get("xm_tvInfo").toString().endsWith(score + "分"));
        }
        return names;
    }

    /**
     * Fills the first tab and confirms; place is the element spinner's position. nameLengthSpinner
     * position 1 gives two given-name characters, as the three-character names below show.
     */
    public static NamingFragment tab1(MainActivity main, String surname, String fixed, int place) {
        NamingFragment form = main.tab1Fragment;
        form.surnameEdit.setText(surname);
        form.fixedNameEdit.setText(fixed);
        form.elementSpinner.setSelection(place);
        form.nameLengthSpinner.setSelection(1);
        date(form.yearSpinner, form.monthSpinner, form.daySpinner, form.hourSpinner, form.minuteSpinner);
        form.confirmButton.performClick();
        idle();
        return form;
    }

    @Test
    public void tab1ListsTwoCharacterNamesBestFirst() throws Exception {
        MainActivity main = startApp();
        tab1(main, "王", "", 0);
        QimingActivity list = next(main, QimingActivity.class);
        // The first row's info starts with the surname's pinyin, wáng, and a space.
        for (String name : names(list)) assertTrue(name, name.length() == 3 && name.startsWith("王"));
        assertTrue(list.items_xm.get(0).get("xm_tvInfo").toString().startsWith("wáng "));

        // A fixed character given with the form ends every name.
        tab1(main, "王", "宇", 1);
        for (String name : names(next(main, QimingActivity.class))) assertTrue(name, name.endsWith("宇"));

        // A missing surname raises the alert and starts nothing.
        tab1(main, "", "", 0);
        assertEquals("请填写好姓氏，再开始取名!", alertMessage());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void scoreFilterKeepsHighScoresForMembersOnly() throws Exception {
        MainActivity main = startApp();
        NamingFragment form = main.tab1Fragment;
        form.scoreFilterCheckBox.setChecked(true);
        // Without a login the box unchecks itself and the alert explains why.
        assertFalse(form.scoreFilterCheckBox.isChecked());
        assertEquals("要使用分数筛选功能,可以点左上角头像登录会员!", alertMessage());

        AppState.loggedIn = true;   // as after a login that succeeds
        form.scoreFilterCheckBox.setChecked(true);
        tab1(main, "李", "", 0);
        QimingActivity high = next(main, QimingActivity.class);
        form.scoreFilterCheckBox.setChecked(false);
        tab1(main, "李", "", 0);
        QimingActivity all = next(main, QimingActivity.class);
        // Cleared before the assertions, so a failure does not leave a logged-in state for later
        // tests.
        AppState.loggedIn = false;
        names(high);
        // The filter keeps only scores of 90 and up, and drops some names the unfiltered list
        // holds.
        for (HashMap<String, Object> row : high.items_xm) assertTrue((Integer) row.get("score") >= 90);
        assertTrue(high.items_xm.size() < names(all).length);
    }

    @Test
    public void elementChoicesFilterTheNames() throws Exception {
        startApp();
        AppState.surname = "李";
        AppState.nameLength = 1;
        AppState.fixedName = "";
        AppState.year = 1980; AppState.month = 1; AppState.day = 10; AppState.hour = 12; AppState.minute = 0;
        AppState.calendarType = 0;
        AppState.favorableMode = 2;
        AppState.fiveElementIndex = 1;
        AppState.fiveElementCharIndex = 3;
        // favorableMode 2 with these index values makes getStrokeText read 金水 for every listed
        // name.
        QimingActivity list = Robolectric.buildActivity(QimingActivity.class).setup().get();
        DbHelper db = new DbHelper();
        db.open();
        for (String name : names(list)) {
            BaZiChart chart = new BaZiChart("李", name.substring(1), 0, true, db);
            assertEquals(name, "金水", chart.getStrokeText());
        }

        // Mode 1 keeps names that contain the suggested element for the same birth values, which
        // RulesTest pins as 金.
        AppState.favorableMode = 1;
        String suggested = new BaziAnalysis(1980, 1, 10, 12, 0).suggestedChar;
        for (String name : names(Robolectric.buildActivity(QimingActivity.class).setup().get())) {
            assertTrue(name, new BaZiChart("李", name.substring(1), 0, true, db).containsAnyPart(suggested));
        }
        AppState.favorableMode = 0;
        db.database.close();
    }

    /** With the default library, every poem gives names of at least three of its characters, for boys and girls. */
    @Test
    public void everyPoemNamesBoysAndGirls() throws Exception {
        startApp();
        AppState.surname = "林";
        AppState.nameLength = 1;
        AppState.fixedName = "";
        AppState.favorableMode = 0;
        DbHelper db = new DbHelper();
        db.open();
        for (int poemId = 1; poemId <= 9; poemId++) {
            String poem = db.queryFirstString("select d_poetry from tb_scPoetry where poetryID=" + poemId);
            for (int gender = 0; gender <= 1; gender++) {
                AppState.gender = gender;
                // ischeck and poeid pick poem mode and the poem. Each given-name character must
                // come from that poem, and at least three distinct ones must appear.
                Intent intent = new Intent().putExtra("ischeck", true).putExtra("poeid", String.valueOf(poemId));
                HashSet<Character> used = new HashSet<>();
                for (String name : names(Robolectric.buildActivity(QimingActivity.class, intent).setup().get())) {
                    for (char c : name.substring(1).toCharArray()) {
                        assertTrue(name, poem.indexOf(c) >= 0);
                        used.add(c);
                    }
                }
                assertTrue(poemId + " " + gender + " " + used, used.size() >= 3);
            }
        }
        AppState.gender = 0;
        db.database.close();
    }

    @Test
    public void tab2AndThePoemFlowLeadToTheList() throws Exception {
        MainActivity main = startApp();
        main.tabGroup.check(R.id.tab2Id);
        idle();
        NameBasicFragment basic = main.tab2Fragment;
        basic.surnameEdit.setText("张");
        // Position 0 gives one given-name character, so each name here is two characters long.
        basic.nameLengthSpinner.setSelection(0);
        date(basic.yearSpinner, basic.monthSpinner, basic.daySpinner, basic.hourSpinner, basic.minuteSpinner);
        basic.confirmButton.performClick();
        for (String name : names(next(main, QimingActivity.class))) assertTrue(name, name.length() == 2 && name.startsWith("张"));

        main.tabGroup.check(R.id.tab3Id);
        idle();
        PoetryBrowserFragment poems = main.tab3Fragment;
        // At least two dynasties must exist so that position 1 can be clicked: the second dynasty,
        // the first author and the first poem.
        assertTrue(poems.dynastyGridView.getAdapter().getCount() >= 2);
        poems.dynastyGridView.performItemClick(null, 1, 0);
        poems.authorGridView.performItemClick(null, 0, 0);
        poems.poetryListView.performItemClick(null, 0, 0);
        poems.yxcCheck.setChecked(true);
        poems.nextButton.performClick();
        ScqmS2Activity step = next(main, ScqmS2Activity.class);
        ((EditText) step.findViewById(R.id.inputEditText)).setText("李");
        date(step.yearSpinner, step.monthSpinner, step.daySpinner, step.hourSpinner, step.minuteSpinner);
        click(step, R.id.stepBtn);
        QimingActivity list = next(step, QimingActivity.class);
        DbHelper db = new DbHelper();
        db.open();
        // The poem is looked up by the id the browser kept in poems.poemId.
        String poem = db.queryFirstString("select d_poetry from tb_scPoetry where poetryID=" + poems.poemId);
        db.database.close();
        for (String name : names(list)) {
            for (char c : name.substring(1).toCharArray()) assertTrue(name, poem.indexOf(c) >= 0);
        }
    }
}
