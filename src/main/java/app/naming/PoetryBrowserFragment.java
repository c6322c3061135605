/*
 * Lets the user browse poems through four levels: a dynasty grid, an author grid, a poem list and
 * a WebView page. Only one level is visible at a time, switched by toggling visibility. Each tap
 * reads the chosen row's id from the adapter map, queries the next level through the shared
 * dbCache cursor, closes it and switches views. Back walks the same levels upward. The id of the
 * opened poem is kept in poemId and passed to the next screen together with the radio button
 * state. Poem details are pushed into the page by a JavaScript call built in setHtmlSection.
 */
package app.naming;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.TextBuilder;

import com.pelvodex.zyscqm.LoginActivity;
import com.pelvodex.zyscqm.LoginedActivity;
import com.pelvodex.zyscqm.R;
import com.pelvodex.zyscqm.ScqmS2Activity;
import com.pelvodex.zyscqm.SetupActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Which view is visible is the only record of the current level, and both Back and Next read it.
 */
public class PoetryBrowserFragment extends Fragment {
    public GridView dynastyGridView, authorGridView;
    public ListView poetryListView;
    public WebView poemDisplay;
    public Button btnLogin, btnSetup, backButton, nextButton;
    public RadioButton yxcCheck;
    public DbHelper dbHelper;
    /**
     * One cursor field reused by every query; each handler closes it before the next query
     * replaces it.
     */
    public Cursor dbCache;
    public ArrayList<HashMap<String, Object>> itemsDynasty, itemsAuthor, itemsPoem;
    /**
     * Id of the last poem opened, held as a string because it comes from the adapter map; it
     * starts as "0".
     */
    public String poemId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poetry_browser, container, false);
        yxcCheck = view.findViewById(R.id.rdoYxc);
        nextButton = view.findViewById(R.id.btnIsLastPage);
        dynastyGridView = view.findViewById(R.id.gridViewDynasty);
        authorGridView = view.findViewById(R.id.gridViewAuthor);
        poetryListView = view.findViewById(R.id.listPoetry);
        poemDisplay = view.findViewById(R.id.webViewPoem);
        btnLogin = view.findViewById(R.id.btnLogin1);
        btnSetup = view.findViewById(R.id.btnSetup1);
        backButton = view.findViewById(R.id.btnLastPage);
        // The helper opened here backs every query on this screen, including those in the item
        // clicks.
        dbHelper = new DbHelper();
        dbHelper.open();
        poemId = "0";
        //初始化显示区域
        itemsDynasty = new ArrayList<>();
        itemsAuthor = new ArrayList<>();
        itemsPoem = new ArrayList<>();
        // The transparent background lets the layout behind show through the page. JavaScript must
        // be on because setHtmlSection fills the page by calling its setHtml function.
        poemDisplay.setBackgroundColor(Color.TRANSPARENT);
        poemDisplay.getBackground().setAlpha(0);
        poemDisplay.getSettings().setJavaScriptEnabled(true);
        poemDisplay.loadUrl("file:///android_asset/sc.html");
        //初始化朝代
        itemsDynasty.clear();
        // Dynasties load once, when the view is created; an empty table gives an empty grid
        // because the loop runs getCount() times.
        dbCache = dbHelper.database.rawQuery("select dynastyID,d_dynasty from tb_scDynasty", new String[] {});
        dbCache.moveToFirst();
        for (int i = 0; i < dbCache.getCount(); i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("dynastyID", dbCache.getString(0));
            map.put("tvCd", dbCache.getString(1));
            itemsDynasty.add(map);
            dbCache.moveToNext();
        }
        dbCache.close();
        // Only the name is bound to the view; dynastyID stays in the map for the click handler.
        SimpleAdapter saImgItemsDynasty = new SimpleAdapter(getActivity(), itemsDynasty,
                R.layout.fragment_poetry_browser_dynasty_item, new String[] {"tvCd"}, new int[] {R.id.tvCd});
        dynastyGridView.setAdapter(saImgItemsDynasty);
        //登录按钮
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if (AppState.loggedIn) {
                    intent = new Intent(getActivity(), LoginedActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        //默认参数按钮
        btnSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SetupActivity.class);
                getActivity().startActivity(intent);
            }
        });
        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visible view tells which level is shown. Back moves one level up, and from
                // the poem page it returns to the poem list.
                if (dynastyGridView.getVisibility() == View.VISIBLE) {
                    Toast.makeText(getActivity(), "已经在最上层，不能再返回", Toast.LENGTH_SHORT).show();
                } else if (authorGridView.getVisibility() == View.VISIBLE) {
                    dynastyGridView.setVisibility(View.VISIBLE);
                    authorGridView.setVisibility(View.GONE);
                    poetryListView.setVisibility(View.GONE);
                    poemDisplay.setVisibility(View.GONE);
                } else if (poetryListView.getVisibility() == View.VISIBLE) {
                    dynastyGridView.setVisibility(View.GONE);
                    authorGridView.setVisibility(View.VISIBLE);
                    poetryListView.setVisibility(View.GONE);
                    poemDisplay.setVisibility(View.GONE);
                } else {
                    dynastyGridView.setVisibility(View.GONE);
                    authorGridView.setVisibility(View.GONE);
                    poetryListView.setVisibility(View.VISIBLE);
                    poemDisplay.setVisibility(View.GONE);
                }
            }
        });
        //下一步按钮
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the radio button checked, a poem must be open first. When it is unchecked,
                // the next screen gets whatever poemId holds, "0" if no poem was ever opened.
                if (yxcCheck.isChecked() && poemDisplay.getVisibility() != View.VISIBLE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    TextBuilder.showAlert(builder, "温馨提示", "请选择好诗词，再点下一步!", "确定", null);
                } else {
                    Intent intent = new Intent();
                    // poemId still holds the last poem opened, even after Back has left the poem
                    // page.
                    intent.putExtra("ischeck", yxcCheck.isChecked());
                    intent.putExtra("poeid", poemId);
                    intent.setClass(getActivity(), ScqmS2Activity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        //点击朝代
        dynastyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each grid item is the HashMap built from the query, so the id read here is the
                // string stored from column 0 and goes straight into the next query.
                HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
                String dynastyId = map.get("dynastyID").toString();
                // The author list is rebuilt from scratch on each tap, so rows from another
                // dynasty never remain.
                itemsAuthor.clear();
                dbCache = dbHelper.query("select authorID,d_author from tb_scAuthor where dynastyID=" + dynastyId);
                dbCache.moveToFirst();
                //显示作者列表
                for (int i = 0; i < dbCache.getCount(); i++) {
                    HashMap<String, Object> map1 = new HashMap<>();
                    map1.put("authorID", dbCache.getString(0));
                    map1.put("tvZz", dbCache.getString(1));
                    itemsAuthor.add(map1);
                    dbCache.moveToNext();
                }
                dbCache.close();
                SimpleAdapter saImgItems = new SimpleAdapter(getActivity(), itemsAuthor,
                        R.layout.fragment_poetry_browser_author_item, new String[] {"tvZz"}, new int[] {R.id.tvZz});
                authorGridView.setAdapter(saImgItems);
                dynastyGridView.setVisibility(View.GONE);
                authorGridView.setVisibility(View.VISIBLE);
                poetryListView.setVisibility(View.GONE);
                poemDisplay.setVisibility(View.GONE);
            }
        });
        //点击作者
        authorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
                String authorId = map.get("authorID").toString();
                // The poem list is cleared first, and each row keeps poetryID as a string for the
                // detail query.
                itemsPoem.clear();
                dbCache = dbHelper.query("select poetryID,d_title from tb_scPoetry where authorID=" + authorId);
                dbCache.moveToFirst();
                for (int i = 0; i < dbCache.getCount(); i++) {
                    HashMap<String, Object> map1 = new HashMap<>();
                    // The id is taken modulo 200 to index AppState.keys. This keeps the index in
                    // 0..199, for example id 437 gives 37. A negative id would give a negative
                    // index.
                    int keyIndex = dbCache.getInt(0) % 200;
                    map1.put("poetryID", dbCache.getString(0));
                    // The stored title is passed through AppState.decode with the row's key
                    // before display. The same pairing is used on the detail screen, so both
                    // screens show the same text.
                    map1.put("tvTl", "《" + AppState.decode(dbCache.getString(1), AppState.keys[keyIndex]) + "》");
                    itemsPoem.add(map1);
                    dbCache.moveToNext();
                }
                dbCache.close();
                SimpleAdapter saImgItems1 = new SimpleAdapter(getActivity(), itemsPoem,
                        R.layout.fragment_poetry_browser_poetry_item, new String[] {"tvTl"}, new int[] {R.id.tvTl});
                poetryListView.setAdapter(saImgItems1);
                dynastyGridView.setVisibility(View.GONE);
                authorGridView.setVisibility(View.GONE);
                poetryListView.setVisibility(View.VISIBLE);
                poemDisplay.setVisibility(View.GONE);
            }
        });
        //点击诗词
        poetryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
                // Opening a poem records its id, which the next-step button forwards.
                poemId = map.get("poetryID").toString();
                dbCache = dbHelper.query(
                        "select poetryID,authorID,d_title,d_poetry,d_intro from tb_scPoetry where poetryID=" + poemId);
                dbCache.moveToFirst();
                // Only the title is decoded with the row's key; the body, poem intro and author
                // fields are shown as stored.
                int keyIndex = dbCache.getInt(0) % 200;
                int authorId = dbCache.getInt(1);
                String title = AppState.decode(dbCache.getString(2), AppState.keys[keyIndex]);
                String poetryCache = dbCache.getString(3);
                String intro = dbCache.getString(4);
                String authorName;
                String authorIntro;
                dbCache.close();
                // The detail takes three lookups chained by id: the poem row gives authorID, the
                // author row gives dynastyID, and that row gives the dynasty name; each cursor is
                // closed before dbCache is reused.
                dbCache = dbHelper.query(
                        "select dynastyID,d_author,d_intro from tb_scAuthor where authorID=" + authorId);
                dbCache.moveToFirst();
                int dynastyId = dbCache.getInt(0);
                authorName = dbCache.getString(1);
                authorIntro = dbCache.getString(2);
                dbCache.close();
                dbCache = dbHelper.query("select d_dynasty from tb_scDynasty where dynastyID=" + dynastyId);
                dbCache.moveToFirst();
                String dynastyName = dbCache.getString(0);
                dbCache.close();
                //诗词内容
                setHtmlSection("tdNr", TextBuilder.newBuilder("<h1>").append(title)
                        .append("</h1><p>").append("作者：").append(authorName).append("(").append(dynastyName).append(")").append("</p>")
                        .append(poetryCache.replace("。", "。<br/>").replace("？", "？<br/>").replace("！", "！<br/>")).toString());
                //作者简介
                setHtmlSection("tdJj", authorIntro);
                //诗词简介
                setHtmlSection("tdXj", intro);
                // The page is shown only after its three sections are filled: tdNr gets the title,
                // the author line and the body, and tdJj and tdXj get the author intro and the
                // poem intro. The body breaks after each full stop, question mark and exclamation
                // mark, so "A。B？" becomes "A。<br/>B？<br/>".
                dynastyGridView.setVisibility(View.GONE);
                authorGridView.setVisibility(View.GONE);
                poetryListView.setVisibility(View.GONE);
                poemDisplay.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    //显示简介，内容
    public void setHtmlSection(String sectionString, String displayString) {
        // Builds a javascript: URL that calls setHtml(section, text) in the loaded page. Single
        // quotes become ’ because the text sits inside a single-quoted script string, and line
        // endings become <br/>, so "it's\r\nend" becomes "it’s<br/>end".
        displayString = displayString.replace("'", "’");
        displayString = displayString.replace("\r", "");
        displayString = displayString.replace("\n", "<br/>");
        poemDisplay.loadUrl("javascript:setHtml('" + sectionString + "','" + displayString + "')");
    }
}
