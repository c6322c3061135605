/*
 * Picks names from one of two sources and scores them as they arrive: random single characters
 * joined to a fixed pattern, or stored names decoded per row. The start/stop button captures the
 * spinner choices, opens the query into the shared cursor and starts a worker. The fields state
 * and isRuning are shared by the click handlers, the worker and nameHandler. Stopping clears both
 * flags, so the worker ends its loop and nameHandler drops names that are still queued. When the
 * rows run out, the worker resets the flags itself and posts a what=200 message, and nameHandler
 * restores the start label.
 */
package app.naming;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.util.TextBuilder;

import com.pelvodex.zyscqm.JbxxActivity;
import com.pelvodex.zyscqm.LoginActivity;
import com.pelvodex.zyscqm.LoginedActivity;
import com.pelvodex.zyscqm.R;
import com.pelvodex.zyscqm.SetupActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Generates candidate names on a background thread. run() reads the cursor opened by the start
 * button and posts each name to nameHandler, which scores it and appends it to the list on the UI
 * thread.
 */
public class NameGeneratorFragment extends Fragment implements Runnable {
    public Spinner spinModel, spinNamePart;
    public Button btnStartStop, btnLogin, btnSetup, btnSetting;
    public ListView listXm;
    public ImageButton btnStart;
    /**
     * Result set of the current run, opened by the start button and advanced only by the worker; a
     * new start closes the previous one before replacing it.
     */
    public Cursor cursor = null;
    public DbHelper dbHelper = null;
    public ConstraintLayout userPanelIdle, userPanelRuning;
    public Handler nameHandler;
    public ArrayList<HashMap<String, Object>> items_xm;
    /**
     * Labels indexed by the jx column of tb_bg, so jx must lie in 0..5. Index 0 is empty; the
     * handler groups 1 to 3 under one icon and 4 and 5 under the other.
     */
    public String[] ssJx = new String[]{"", "大吉", "吉", "半吉", "凶", "大凶"};
    /**
     * The thread currently allowed to read the cursor; run() compares itself to this after each
     * sleep.
     */
    public Thread workerThread;
    /**
     * state is 0 when idle and 1 while running, and gates what=100 messages; isRuning is the
     * worker's loop flag; model and findType are the spinner positions captured when a run starts.
     */
    public int state, model, findType, isRuning;

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState
    ) {
        //取控件
        View view = inflater.inflate(R.layout.fragment_name_generator, container, false);
        spinModel = view.findViewById(R.id.spinModel);
        spinNamePart = view.findViewById(R.id.spinNamePart);
        btnStartStop = view.findViewById(R.id.btnStartStop);
        btnSetting = view.findViewById(R.id.btnSetting);
        listXm = view.findViewById(R.id.listXm);
        btnStart = view.findViewById(R.id.btnStart);
        userPanelIdle = view.findViewById(R.id.userPanelIdle);
        userPanelRuning = view.findViewById(R.id.userPanelRuning);
        btnLogin = view.findViewById(R.id.btnLogin1);
        btnSetup = view.findViewById(R.id.btnSetup1);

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
        // The idle panel shows until a run starts, and comes back only when a run ends with no
        // names listed.
        userPanelIdle.setVisibility(View.VISIBLE);
        userPanelRuning.setVisibility(View.GONE);
        //初始化变量
        items_xm = new ArrayList<>();
        state = 0;
        isRuning = 0;
        // One helper opened here serves both the start-button queries and the handler's stroke
        // lookups.
        dbHelper = new DbHelper();
        dbHelper.open();

        // Created on the thread running onCreateView, so handleMessage runs on the UI thread and
        // may touch the views and items_xm.
        nameHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int imgResId;
                int jx_z;
                String sm, sm_z;
                HashMap<String, Object> mapCache1;
                // A name still queued after Stop is dropped here because state is already 0.
                if (msg.what == 100 && state == 1) {
                    String getXm = msg.getData().getString("xm");
                    int nrID;
                    // The chart combines the saved surname and gender with the generated name; its
                    // total stroke count selects the tb_bg row.
                    BaZiChart baZiChart = new BaZiChart(AppState.surname, getXm, AppState.gender, true, dbHelper);
                    //使用Cursor，查询笔画表
                    Cursor cursor = dbHelper.query(TextBuilder.newBuilder("select bgID,nr,jx from tb_bg where bh=")
                        .append(baZiChart.getTotalStrokes()).toString());
                    // Precondition: tb_bg holds a row for every stroke total a chart can produce,
                    // since the row is read without checking.
                    cursor.moveToFirst();
                    // The id is taken modulo 200 so it stays a valid AppState.keys index.
                    nrID = cursor.getInt(0) % 200;
                    jx_z = cursor.getInt(2);
                    // The nr text is decoded with the key chosen by the row id, the same id-to-key
                    // pairing the worker uses for tb_sm rows.
                    sm = AppState.decode(cursor.getString(1), AppState.keys[nrID]);
                    sm_z = ssJx[jx_z];
                    cursor.close();
                    NameAnalyzer nameAnalyzer = new NameAnalyzer();
                    String nameInfo = nameAnalyzer.analyze(getXm);

                    // jx 1 to 3 share one icon and jx 4 or 5 the other; for example jx 2 gives
                    // juxing48h_0 and jx 5 gives juxing48h_yx.
                    if (jx_z <= 3)
                        imgResId = R.mipmap.juxing48h_0;
                    else
                        imgResId = R.mipmap.juxing48h_yx;
                    //结果文本
                    nameInfo = nameInfo + "  " + baZiChart.getStrokeText() + "  " + baZiChart.getStrokeFormula();
                    //其他附加文本
                    sm = "(" + sm_z + ") " + sm;
                    // The second info line is the jx label in parentheses followed by the decoded
                    // text; for example jx 3 puts ssJx[3] inside the parentheses.
                    mapCache1 = new HashMap<>();
                    mapCache1.put("xm_imgIco", imgResId);
                    mapCache1.put("xm_tvName", getXm);
                    mapCache1.put("xm_tvInfo", nameInfo);
                    mapCache1.put("xm_tvInfo2", sm);
                    items_xm.add(mapCache1);

                    // The adapter is rebuilt over the whole list for each name, and the selection
                    // then jumps to the last row so the newest name stays in view.
                    SimpleAdapter saImgItems;
                    // An accountState of 189 picks the nofont item layout; both layouts bind the
                    // same four keys to the same four view ids.
                    if (AppState.accountState == 189) {
                        saImgItems = new SimpleAdapter(getActivity(), items_xm, R.layout.fragment_name_item_nofont, new String[]{"xm_imgIco", "xm_tvName", "xm_tvInfo", "xm_tvInfo2"}, new int[]{R.id.xm_imgIco, R.id.xm_tvName, R.id.xm_tvInfo, R.id.xm_tvInfo2});
                    } else
                        saImgItems = new SimpleAdapter(getActivity(), items_xm, R.layout.fragment_name_item, new String[]{"xm_imgIco", "xm_tvName", "xm_tvInfo", "xm_tvInfo2"}, new int[]{R.id.xm_imgIco, R.id.xm_tvName, R.id.xm_tvInfo, R.id.xm_tvInfo2});
                    listXm.setAdapter(saImgItems);
                    listXm.setSelection(items_xm.size() - 1);
                }

                // Sent once by the worker when the cursor is exhausted; by then the worker has
                // already set state and isRuning to 0.
                if (msg.what == 200) {
                    //查询结果已取完
                    btnStartStop.setText("开始");
                    // While names are listed the running panel stays, so the list remains visible.
                    if (items_xm.size() == 0) {
                        userPanelIdle.setVisibility(View.VISIBLE);
                        userPanelRuning.setVisibility(View.GONE);
                    }
                }
            }
        };

        //开始停止按钮
        btnStartStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String limitPs = "";
                Toast toast;
                if (state == 0) {//停-->运行
                    // A blank surname aborts before any state changes, because every scored name
                    // is built around it.
                    if (AppState.surname.trim().length() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        TextBuilder.showAlert(builder, "温馨提示", "请设置好姓氏之后，再点开始!", "确定", null);
                        return;
                    }
                    // Without login the query is capped at 10 rows, so the run ends after ten
                    // names.
                    if (!AppState.loggedIn) {
                        limitPs = " limit 10";
                        toast = Toast.makeText(getActivity().getApplicationContext(), "未登录会员，每次只能查看10个小名!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    userPanelIdle.setVisibility(View.GONE);
                    userPanelRuning.setVisibility(View.VISIBLE);
                    items_xm.clear();
                    state = 1;
                    btnStartStop.setText("停止");
                    // The spinner positions are read once here; the worker keeps using these
                    // copies even if the spinners change during a run.
                    model = spinModel.getSelectedItemPosition();
                    findType = spinNamePart.getSelectedItemPosition();
                    String sql;
                    // The cursor of any earlier run is closed before the new query replaces it.
                    if (cursor != null)
                        cursor.close();
                    // Model 1 draws random characters marked for either gender. findType 4 is
                    // folded to 3 because run() builds names only for types 0 to 3 and would
                    // otherwise give its placeholder.
                    if (model == 1) {
                        if (findType == 4) {
                            spinNamePart.setSelection(3, true);
                            findType = 3;
                        }
                        sql = "select myChar from tb_char where um=1 or uf=1 order by random(),myCharID" + limitPs;
                        cursor = dbHelper.query(sql);
                        cursor.moveToFirst();
                    } else {
                        // Other models read stored names filtered by one flag column: findType 0
                        // to 4 maps to a1 to a5, so for example 2 selects rows where a3=1.
                        StringBuilder whereS = new StringBuilder();
                        if (findType == 4)
                            whereS.append(" where a5=1");
                        else if (findType == 3)
                            whereS.append(" where a4=1");
                        else if (findType == 2)
                            whereS.append(" where a3=1");
                        else if (findType == 1)
                            whereS.append(" where a2=1");
                        else if (findType == 0)
                            whereS.append(" where a1=1");
                        else
                            whereS.append(" where ");
                        sql = "select smID,sm from tb_sm" + whereS + limitPs;
                        cursor = dbHelper.query(sql);
                        cursor.moveToFirst();
                    }
                    // isRuning and workerThread are set before start(), so the new worker passes
                    // its own identity check on its first tick.
                    isRuning = 1;
                    workerThread = new Thread(NameGeneratorFragment.this);
                    workerThread.start();
                } else if (state == 1) {//运行-->停止
                    state = 0;
                    isRuning = 0;
                    btnStartStop.setText("开始");
                    if (items_xm.size() == 0) {
                        userPanelIdle.setVisibility(View.VISIBLE);
                        userPanelRuning.setVisibility(View.GONE);
                    }
                }
            }
        });

        //开始按钮
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//回调事件调用一次另一个事件
                // Reusing the start/stop click gives the idle-panel button the same surname and
                // login checks.
                btnStartStop.performClick();
            }
        });

        //参数设置按钮
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings open only while stopped, that is with state 0.
                if (state != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    TextBuilder.showAlert(builder, "温馨提示", "请在停止状态下再点设置!", "确定", null);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), JbxxActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Each tick sleeps, checks that this thread is still the current worker, then reads one row,
     * advances the cursor and posts the name. The loop ends on Stop, when a later start replaces
     * it, or after the last row.
     */
    @Override
    public void run() {
        String getXm;
        while (!(isRuning == 0)) {
            try {
                // AppState.nSpeed sets the pace at which names are produced.
                Thread.sleep(AppState.nSpeed);
            } catch (Exception e) {
            }
            // A worker that a later start replaced ends here, so only one thread reads the cursor.
            if (workerThread != Thread.currentThread())
                break;
            // A missing or closed cursor makes the loop wait a tick instead of reading.
            if (cursor == null || cursor.isClosed())
                continue;
            // The worker resets the flags itself before posting what=200, so the UI returns to
            // idle without a click.
            if (cursor.isAfterLast()) { //查询结果已取完
                state = 0;
                isRuning = 0;
                Message message = new Message();
                message.what = 200;
                nameHandler.sendMessage(message);
                break;
            }
            int nrID;
            String sm = "";
            getXm = "";
            // Model 1 joins the drawn character to a fixed pattern per findType: type 0 doubles
            // it, types 1 and 2 put a fixed character before it, and type 3 puts one after it.
            if (model == 1) { //拼接小名，赋值给XM。
                sm = cursor.getString(0);
                cursor.moveToNext();
                switch (findType) {
                    case 0:
                        getXm = TextBuilder.join(sm, sm);
                        break;
                    case 1:
                        getXm = TextBuilder.join("阿", sm);
                        break;
                    case 2:
                        getXm = TextBuilder.join("小", sm);
                        break;
                    case 3:
                        getXm = TextBuilder.join(sm, "儿");
                        break;
                    default:
                        getXm = "无";
                }
            }
            // Model 0 shows the stored name itself, decoded with the key chosen by its id modulo
            // 200.
            if (model == 0) { //求出sm按编号顺查数据表
                nrID = cursor.getInt(0) % 200;
                sm = AppState.decode(cursor.getString(1), AppState.keys[nrID]);
                getXm = sm;
                cursor.moveToNext();
            }
            // The name travels under the key xm, which the handler reads back for a what=100
            // message.
            Message message = new Message();
            message.what = 100;
            Bundle data = new Bundle();
            //put类似map的方法
            data.putString("xm", getXm);
            //将数据对象传给msg
            message.setData(data);
            //handler发送msg，一个msg可以包括变量参数
            nameHandler.sendMessage(message);
        }
    }
}
