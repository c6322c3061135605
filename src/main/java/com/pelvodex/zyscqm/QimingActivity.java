/*
 * Builds the list of suggested given names for the surname and options held in AppState. Candidate
 * characters come from tb_char, filtered by gender, the character-set column, an optional poem and
 * an optional element, and are combined at random into up to maxNames distinct given names. Each
 * name is scored by BaZiChart and filtered by the favoured element or the score threshold. It is
 * then annotated with pinyin and the tb_bg entry for its total strokes, and the list is shown
 * highest score first.
 */
package com.pelvodex.zyscqm;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.naming.AppState;
import app.naming.BaZiChart;
import app.naming.BaziAnalysis;
import app.naming.DbHelper;
import app.naming.NameAnalyzer;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Random;

/**取名-名字列表：按取名表单在 AppState 中的值组合名字，评分后高分在前**/
public class QimingActivity extends BaseActivity {
    public Button backButton;
    public TextView titleText;
    public ListView listQm;
    public DbHelper dbHelper;
    public ArrayList<HashMap<String, Object>> items_xm;
    /**
     * Indexed by the jx value from tb_bg. Index 0 is blank, and 1 to 5 run from 大吉 to 大凶.
     */
    public String[] ssJx = new String[]{"", "大吉", "吉", "半吉", "凶", "大凶"};
    // 最多组合并评分的名字数
    public int maxNames = 300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiming);
        backButton = findViewById(R.id.btnTopBack);
        titleText = findViewById(R.id.qmTitle);
        listQm = findViewById(R.id.listQm);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QimingActivity.this.currentActivity.finish();
            }
        });

        dbHelper = new DbHelper();
        dbHelper.open();
        String suggested = "无";
        // In mode 1, names are filtered by the element BaziAnalysis favours for the birth time. In
        // any other mode suggested stays 无 and is not used for filtering.
        if (AppState.favorableMode == 1) {
            Solar solar = Solar.fromYmd(AppState.year, AppState.month, AppState.day);
            // A lunar birth date is converted to its solar date first, because BaziAnalysis builds
            // its Solar from the values it is given.
            if (AppState.calendarType == 1)
                solar = Lunar.fromYmd(AppState.year, AppState.month, AppState.day).getSolar();
            suggested = new BaziAnalysis(solar.getYear(), solar.getMonth(), solar.getDay(), AppState.hour, AppState.minute).suggestedChar;
        }
        NameAnalyzer nameAnalyzer = new NameAnalyzer();
        items_xm = new ArrayList<>();
        for (String given : buildNames()) {
            BaZiChart baZiChart = new BaZiChart(AppState.surname, given, AppState.gender, true, dbHelper);
            if (AppState.favorableMode == 1 && !baZiChart.containsAnyPart(suggested))
                continue;
            // 只显示高分名字
            if (AppState.scoreFilter && baZiChart.score < 90)
                continue;
            // bh is matched against the name's total strokes. The first row is read without a
            // check, so tb_bg must have a row for every total that can occur.
            Cursor cursor = dbHelper.database.rawQuery("select bgID,nr,jx from tb_bg where bh=?",
                    new String[]{String.valueOf(baZiChart.getTotalStrokes())});
            cursor.moveToFirst();
            // The ID modulo 200 picks the decode key, which keeps the index inside the 200-slot
            // table for non-negative IDs.
            int nrID = cursor.getInt(0) % 200;
            int jx_z = cursor.getInt(2);
            String sm = "(" + ssJx[jx_z] + ") " + AppState.decode(cursor.getString(1), AppState.keys[nrID]);
            cursor.close();
            String xm = AppState.surname + given;
            HashMap<String, Object> mapCache1 = new HashMap<>();
            // jx 1 to 3 (大吉 to 半吉) gets the first icon, and 4 and 5 (凶 and 大凶) get the other.
            mapCache1.put("xm_imgIco", jx_z <= 3 ? R.mipmap.juxing48h_0 : R.mipmap.juxing48h_yx);
            mapCache1.put("xm_tvName", xm);
            mapCache1.put("xm_tvInfo", nameAnalyzer.analyze(xm) + "  " + baZiChart.getStrokeText() + "  "
                    + baZiChart.getStrokeFormula() + "  " + baZiChart.score + "分");
            mapCache1.put("xm_tvInfo2", sm);
            // score is not bound to a view; it is kept only for the sort below.
            mapCache1.put("score", baZiChart.score);
            items_xm.add(mapCache1);
        }
        // The database is closed only after the loop, because buildNames and the tb_bg lookups use
        // it and each BaZiChart is given dbHelper.
        dbHelper.database.close();

        Collections.sort(items_xm, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
                // Subtracting a from b sorts by descending score. Collections.sort is stable, so
                // equal scores keep their generation order.
                return (Integer) b.get("score") - (Integer) a.get("score");
            }
        });
        titleText.setText("为您推荐" + items_xm.size() + "个名字（按评分排序）");
        listQm.setAdapter(new SimpleAdapter(this, items_xm, R.layout.fragment_name_item,
                new String[]{"xm_imgIco", "xm_tvName", "xm_tvInfo", "xm_tvInfo2"},
                new int[]{R.id.xm_imgIco, R.id.xm_tvName, R.id.xm_tvInfo, R.id.xm_tvInfo2}));
    }

    /** 名字（不含姓）：单字名或双字名，固定字放在 elementIndex 所指的位置，随机组合，最多 maxNames 个 */
    public ArrayList<String> buildNames() {
        // When the starting intent has ischeck set, the poem with ID poeid limits both character
        // lists to characters found in its text.
        String poetry = null;
        if (getIntent().getBooleanExtra("ischeck", false)) {
            Cursor cursor = dbHelper.database.rawQuery("select d_poetry from tb_scPoetry where poetryID=?",
                    new String[]{getIntent().getStringExtra("poeid")});
            cursor.moveToFirst();
            poetry = cursor.getString(0);
            cursor.close();
        }
        // Filtering by element index applies only in mode 2; 0 means any element.
        int element1 = AppState.favorableMode == 2 ? AppState.fiveElementIndex : 0;
        int element2 = AppState.favorableMode == 2 ? AppState.fiveElementCharIndex : 0;
        ArrayList<String> first = loadChars(element1, poetry);
        ArrayList<String> second = loadChars(element2, poetry);
        String fixed = AppState.fixedName;
        if (fixed.length() > 0) {
            // A fixed character goes in the first position unless a two-character name is
            // requested with elementIndex 1, in which case it goes second. Example: with
            // nameLength 0 the given name is just the fixed character, so the result holds at most
            // one name.
            if (AppState.nameLength == 0 || AppState.elementIndex != 1) first = new ArrayList<>(Collections.singletonList(fixed));
            else second = new ArrayList<>(Collections.singletonList(fixed));
        }
        LinkedHashSet<String> names = new LinkedHashSet<>();
        Random random = new Random();
        // Each pass draws independently, so small lists give many duplicates, which the
        // LinkedHashSet drops while keeping first-seen order. Example: 300 draws from 10 and 10
        // characters give at most 100 names.
        for (int i = 0; i < maxNames && !first.isEmpty() && !second.isEmpty(); i++) {
            String given = first.get(random.nextInt(first.size()));
            if (AppState.nameLength != 0) given += second.get(random.nextInt(second.size()));
            names.add(given);
        }
        return new ArrayList<>(names);
    }

    /** 适合性别、字库(mzkName)和所选诗词的字；element 为 1…5 时只取该五行的字 */
    public ArrayList<String> loadChars(int element, String poetry) {
        // gender 0 selects characters marked um; any other value selects those marked uf.
        String sql = "select myCharID,myChar,hw from tb_char where " + (AppState.gender == 0 ? "um" : "uf") + "=1";
        // mzkName is a column name joined into the SQL, so it must be one of the table's column
        // names or empty.
        if (AppState.mzkName.length() > 0) sql += " and " + AppState.mzkName + "=1";
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = dbHelper.database.rawQuery(sql, new String[]{});
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String myChar = cursor.getString(1);
            // hw is the character's element number. It is stored encoded per row, with the key
            // chosen by myCharID modulo 200, and parsed as an int.
            int hw = Integer.parseInt(AppState.decode(cursor.getString(2), AppState.keys[cursor.getInt(0) % 200]));
            // element 0 keeps every element, and a null poem keeps every character.
            if ((element == 0 || element == hw) && (poetry == null || poetry.contains(myChar))) list.add(myChar);
        }
        cursor.close();
        return list;
    }
}
