/*
 * Purchase-guide screen with a buy button, a help button and a back button. The buy button first
 * checks whether one fixed package is installed. If it is, a background thread posts the app
 * version to the path at AppState.urls[141], and handler opens whatever page the reply names. If
 * it is not, the page from AppState.urls[133] opens at once through an ACTION_VIEW intent, with no
 * request and no dialog.
 */
package com.pelvodex.zyscqm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import app.naming.AppState;
import app.core.util.NetworkHelper;

public class RegSmActivity extends BaseActivity {
  public Button taobaoButton;
  public Button helpButton;
  public Button backButton;
  public ProgressDialog progressDialog;
  /**
   * Holds the thread started by the buy button, and the shown code only assigns and starts it.
   */
  public Thread requestThread;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_reg_sm);

    this.taobaoButton = ((Button)this.findViewById(R.id.allBackBtn));
    this.helpButton = ((Button)this.findViewById(R.id.permenu33));
    this.backButton = ((Button)this.findViewById(R.id.regBackBtn));

    this.backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        RegSmActivity.this.currentActivity.finish();
      }
    });
    this.taobaoButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        boolean isTaobaoExists = false;

        // getApplicationInfo throws NameNotFoundException when no package with that name matches,
        // which leaves the flag false. MATCH_UNINSTALLED_PACKAGES also lets the lookup match
        // packages that were uninstalled with their data kept.
        PackageManager manager = RegSmActivity.this.getPackageManager();
        try {
          manager.getApplicationInfo("com.taobao.taobao", PackageManager.MATCH_UNINSTALLED_PACKAGES);
          isTaobaoExists = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
          isTaobaoExists = false;
        }

        if (isTaobaoExists)
        {
          // Shown only on the installed path, because only that path leads to handler, which
          // dismisses it. Passing false makes it not cancelable.
          RegSmActivity.this.progressDialog = ProgressDialog.show(RegSmActivity.this, "购买跳转", "请稍等，正在跳转到淘宝...", true, false);

          RegSmActivity.this.requestThread = new Thread(new Runnable()
          {
            @Override
            public void run() {
              NetworkHelper client = new NetworkHelper(RegSmActivity.this);
              if (client.isOnline())
              {
                StringBuffer poststr = new StringBuffer();

                // Prefixing "" turns whatever getVersion returns into a String before it goes into
                // the body.
                String ver = "" + AppState.getVersion(RegSmActivity.this);
                poststr.append("ver=" + ver);

                // The timestamp is added with "&t=", so the body carries only ver, and the URL
                // carries t.
                String url = AppState.buildUrl(AppState.baseUrl, AppState.urls[141]) + "&t=" + AppState.timeStamp();

                String res = client.post(url, poststr.toString());
                // As in the registration thread, "error1" and "error2" become codes 300 and 400,
                // and every other reply becomes code 100 with the text under "res".
                if (res.equals("error1"))
                {
                  Message msg = new Message();
                  msg.what = 300;
                  RegSmActivity.this.handler.sendMessage(msg);
                }
                else if (res.equals("error2"))
                {
                  Message msg = new Message();
                  msg.what = 400;
                  RegSmActivity.this.handler.sendMessage(msg);
                }
                else
                {
                  Message msg = new Message();
                  Bundle bundle = new Bundle();
                  bundle.putString("res", res);
                  msg.setData(bundle);
                  msg.what = 100;
                  RegSmActivity.this.handler.sendMessage(msg);
                }
              }
              else
              {
                Message msg = new Message();
                msg.what = 200;
                RegSmActivity.this.handler.sendMessage(msg);
              }
            }
          });
          RegSmActivity.this.requestThread.start();
        }
        else
        {
          Uri uri = Uri.parse(AppState.buildUrl(AppState.baseUrl, AppState.urls[133]));
          Intent intent = new Intent("android.intent.action.VIEW", uri);
          RegSmActivity.this.startActivity(intent);
        }
      }
    });
    this.helpButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        // Index 64 selects the help page path on AppState.baseUrl.
        Uri uri = Uri.parse(AppState.buildUrl(AppState.baseUrl, AppState.urls[64]));
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        RegSmActivity.this.startActivity(intent);
      }
    });
  }

  /**
   * Every outcome dismisses the progress dialog and opens a page. Only an "ok|url" reply opens the
   * server-given URL, and all other codes and replies fall back to the buy page from
   * AppState.urls[133].
   */
  public Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
	{
		if (msg.what == 100)
		{
			RegSmActivity.this.progressDialog.dismiss();

			String str = msg.getData().getString("res");
			String sp[] = str.split("\\|");
			// The check needs sp.length > 1 because sp[1] is read. A bare "ok" falls back, and any
			// fields after the second are ignored, so "ok|u|v" opens u.
			if ((sp.length > 1) && (sp[0].equals("ok")))
			{
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(sp[1]);
				intent.setData(content_url);
				RegSmActivity.this.startActivity(intent);
			}
			else
			{
				Uri uri = Uri.parse(AppState.buildUrl(AppState.baseUrl, AppState.urls[133]));
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				RegSmActivity.this.startActivity(intent);
			}
		}
		else
		{
			RegSmActivity.this.progressDialog.dismiss();

			Uri uri = Uri.parse(AppState.buildUrl(AppState.baseUrl, AppState.urls[133]));
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			RegSmActivity.this.startActivity(intent);
		}
	}
 };
}
