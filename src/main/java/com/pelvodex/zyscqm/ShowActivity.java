/*
 * Shows the score report for one name. The given name comes in the "sn" extra and is joined to
 * AppState.surname. A BaZiChart built with AppState.gender and an open DbHelper scores it. The
 * report is one string: the score, then each of the five grids with its element, fortune label and
 * decoded text from tb_bg, then the chart's stems and a line per character. The database is closed
 * as soon as the five grid lookups finish.
 */
package com.pelvodex.zyscqm;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.naming.AppState;
import app.naming.BaZiChart;
import app.naming.DbHelper;
import app.util.TextBuilder;

/**测名-评分详情**/
public class ShowActivity extends BaseActivity {
    public Button backButton;
    public TextView showText;
    public DbHelper dbHelper;
    /**
     * Fortune labels are indexed by tb_bg's jx column: 1 gives 大吉, on through 5 for 大凶, and index
     * 0 gives empty text.
     */
    public String[] ssJx = new String[]{"", "大吉", "吉", "半吉", "凶", "大凶"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show);
        backButton = findViewById(R.id.btnTopBack);
        showText = findViewById(R.id.showText);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowActivity.this.currentActivity.finish();
            }
        });

        String sn = getIntent().getStringExtra("sn");
        dbHelper = new DbHelper();
        dbHelper.open();
        BaZiChart chart = new BaZiChart(AppState.surname, sn, AppState.gender, false, dbHelper);
        StringBuilder sb = TextBuilder.newBuilder(AppState.surname + sn)
                .append("  评分：").append(chart.score).append("分\n\n【五格数理】\n");
        String[] gridNames = {"天格", "人格", "地格", "外格", "总格"};
        int[] grids = {chart.heavenGrid, chart.personGrid, chart.earthGrid, chart.outerGrid, chart.totalGrid};
        String[] elements = {chart.heavenElement, chart.personElement, chart.earthElement, chart.outerElement, chart.totalElement};
        // The three arrays are parallel, so index i names, numbers and types the same grid.
        for (int i = 0; i < 5; i++) {
            sb.append(gridNames[i]).append("：").append(grids[i]).append("（").append(elements[i]).append("）");
            Cursor cursor = dbHelper.database.rawQuery("select bgID,nr,jx from tb_bg where bh=?",
                    new String[]{String.valueOf(grids[i])});
            cursor.moveToFirst();
            // Columns follow the select order: 0 is bgID, 1 the encoded text nr and 2 the jx label
            // index. bgID modulo 200 picks the key, so a row with bgID 205 uses key 5.
            sb.append(" ").append(ssJx[cursor.getInt(2)]).append("\n")
                    .append(AppState.decode(cursor.getString(1), AppState.keys[cursor.getInt(0) % 200]));
            sb.append("\n\n");
            cursor.close();
        }
        dbHelper.database.close();
        sb.append("【三才配置】\n").append(chart.getStems()).append("\n\n【字义解析】\n");
        // The first pillar is always shown; the second only when firstCount exceeds 1. The
        // given-name pillars follow secondCount, so secondCount 2 prints the third and fourth
        // pillars but not the fifth.
        appendChar(sb, chart.firstPillar, chart.getMarker(0));
        if (chart.firstCount > 1)
            appendChar(sb, chart.secondPillar, chart.getMarker(1));
        appendChar(sb, chart.thirdPillar, chart.getSecondMarker(0));
        if (chart.secondCount > 1)
            appendChar(sb, chart.fourthPillar, chart.getSecondMarker(1));
        if (chart.secondCount > 2)
            appendChar(sb, chart.fifthPillar, chart.getSecondMarker(2));
        showText.setText(sb.toString());
    }

    /**
     * Each character becomes "char：strokes画  五行：element", then "字义：" with its marker and a blank
     * line.
     */
    public void appendChar(StringBuilder sb, BaZiChart.Pillar pillar, String marker) {
        sb.append(pillar.charText).append("：").append(pillar.baseStrokes).append("画  五行：").append(pillar.element)
                .append("\n字义：").append(marker).append("\n\n");
    }
}
