/*
 * Changes the member's password. It validates the three fields, shows a blocking progress dialog
 * and posts the old and new passwords to the member server on a ChgThread. The thread reports back
 * through handler with a message code: 100 with the reply text, 200 when offline, 300 when the
 * connection fails, 400 for a non-200 status. On an "ok" reply the new password replaces
 * AppState.password and, with auto-login on, the saved copy in tb_setup, then the screen closes.
 */
package com.pelvodex.zyscqm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.naming.AppState;
import app.core.util.NetworkHelper;
import app.util.TextBuilder;

public class ChgActivity extends BaseActivity {

	public EditText oldPwdEdit;
	public EditText newPwdEdit;
	public EditText confirmPwdEdit;
	public Button saveButton;
	public Button backButton;

	public ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chg);

		oldPwdEdit = findViewById(R.id.oldPwdEdit);
		newPwdEdit = findViewById(R.id.newPwdEdit);
		confirmPwdEdit = findViewById(R.id.confirmPwdEdit);
		saveButton = findViewById(R.id.btnSave);
		backButton = findViewById(R.id.btnTopBack);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChgActivity.this.currentActivity.finish();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure, focusing the field to
				// fix. Whitespace-only input counts as empty.
				if (oldPwdEdit.getText().toString().trim().length() == 0) {
					TextBuilder.showAlert(new AlertDialog.Builder(ChgActivity.this), "温馨提示",
							"请填写好原密码！", "确定", null);
					oldPwdEdit.requestFocus();
					return;
				}
				if (newPwdEdit.getText().toString().trim().length() == 0) {
					TextBuilder.showAlert(new AlertDialog.Builder(ChgActivity.this), "温馨提示",
							"请填写好新密码！", "确定", null);
					newPwdEdit.requestFocus();
					return;
				}
				// The confirmation is compared after trimming, so surrounding spaces do not count
				// as a difference.
				if (!newPwdEdit.getText().toString().trim()
						.equals(confirmPwdEdit.getText().toString().trim())) {
					TextBuilder.showAlert(new AlertDialog.Builder(ChgActivity.this), "温馨提示",
							"两次输入的密码不一致！", "确定", null);
					confirmPwdEdit.requestFocus();
					return;
				}

				// The dialog is indeterminate and not cancelable; it stays until the handler
				// dismisses it when the thread reports. The request path is urls slot 125 appended
				// to baseUrl.
				progressDialog = ProgressDialog.show(ChgActivity.this,
						"修改密码", "连接服务器修改密码中...", true, false);
				(new ChgThread(AppState.baseUrl, 125)).start();
			}
		});
	}

	// 记录处理Handler消息
	public Handler handler = new Handler() {
		// The handler is built during construction on the main thread, so handleMessage runs on
		// the UI thread and may touch views.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				String res = msg.getData().getString("res");

				// split takes a regex, so the bar is escaped. The first field is the status, "ok"
				// or "usrpwd". A reply without a bar gives one field holding the whole text.
				String[] arr = res.split("\\|");

				progressDialog.dismiss(); // 隐藏进度条

				if (arr.length > 0 && arr[0].equals("ok")) {
					// 修改成功
					AppState.password = newPwdEdit.getText().toString().trim();
					// The stored copy in row 1 of tb_setup is updated only when auto-login is on,
					// and savedPwd is kept equal to it.
					if (AppState.autoLogin) {
						String dbpath = AppState.dbDir + AppState.dbFileName;
						SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
						ContentValues values = new ContentValues();
						values.put("dpwd", AppState.password);
						db.update("tb_setup", values, "setupID=?", new String[] { "1" });
						db.close();
						AppState.savedPwd = AppState.password;
					}
					Toast.makeText(ChgActivity.this, "密码修改成功！", Toast.LENGTH_SHORT).show();
					ChgActivity.this.finish();
				}
				else if (arr.length > 0 && arr[0].equals("usrpwd")) {
					TextBuilder.showAlert(new AlertDialog.Builder(ChgActivity.this), "温馨提示",
							"修改失败，原密码错误!", "确定", null);
				}
				else {
					TextBuilder.showAlert(new AlertDialog.Builder(ChgActivity.this), "温馨提示",
							"修改失败，请稍候再试!", "确定", null);
				}
			}
			else if (msg.what == 200 || msg.what == 300 || msg.what == 400) {
				progressDialog.dismiss(); // 隐藏进度条
				Toast toast = Toast.makeText(getApplicationContext(), TextBuilder
						.newBuilder("修改密码失败，请检查网络! code:").append(msg.what).toString(),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};

	public class ChgThread extends Thread {

		public String url = "";
		public int urlIndex = 0;

		public ChgThread(String url1, int urlIndex1) {
			this.url = url1;
			this.urlIndex = urlIndex1;
		}

		@Override
		public void run() {
			// Runs off the UI thread because post blocks on the network for up to the connect and
			// read timeouts.
			NetworkHelper client = new NetworkHelper(ChgActivity.this);
			if (client.isOnline() == false) {
				Message msg = new Message();
				msg.what = 200;
				handler.sendMessage(msg);
			}
			else {
				// Username and passwords go through Uri.encode so characters such as & or = cannot
				// split the form fields. The version is appended as it is.
				StringBuffer sb = new StringBuffer()
						.append("usr=" + Uri.encode(AppState.username) + "&")
						.append("pwd=" + Uri.encode(oldPwdEdit.getText().toString().trim()) + "&")
						.append("npwd=" + Uri.encode(newPwdEdit.getText().toString().trim()) + "&")
						.append("ver=" + AppState.getVersion(ChgActivity.this));

				// The URL is baseUrl plus urls[125] plus "?t=" and the current milliseconds. An
				// empty slot posts to baseUrl itself.
				String res = client.post(
						AppState.buildUrl(this.url, AppState.urls[this.urlIndex]) + "?t="
								+ AppState.timeStamp(), sb.toString());
				if (res.equals("error1")) {
					Message msg = new Message();
					msg.what = 300;
					handler.sendMessage(msg);
				}
				else if (res.equals("error2")) {
					Message msg = new Message();
					msg.what = 400;
					handler.sendMessage(msg);
				}
				else {
					// Any other result, including an empty body, is passed to the handler as the
					// reply under the key "res".
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("res", res);
					msg.setData(b);
					msg.what = 100;
					handler.sendMessage(msg);
				}
			}
		}
	}
}
