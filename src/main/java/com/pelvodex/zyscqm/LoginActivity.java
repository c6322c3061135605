/*
 * Logs the user in against a server. The login button validates both fields, shows a progress
 * dialog and starts LoginThread. That thread checks connectivity, posts the username, password and
 * app version, and reports back through handler. The message codes are 100 with the server reply,
 * 200 when offline, and 300 or 400 for the client's error1 and error2 results. handler dismisses
 * the dialog and splits the reply on "|". On "ok" it stores the session in AppState, saves
 * auto-login credentials to the SQLite tb_setup row if the box is checked, and opens
 * LoginedActivity.
 */
package com.pelvodex.zyscqm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.naming.AppState;
import app.core.util.NetworkHelper;
import app.util.TextBuilder;

import java.util.Date;

public class LoginActivity extends BaseActivity {

	public EditText usernameEdit;
	public EditText passwordEdit;
	public CheckBox autoLoginCheck;
	public Button registerButton;
	public Button loginButton;
	public Button backButton;

	public ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		usernameEdit = (EditText) findViewById(R.id.usernameEdit);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
		autoLoginCheck = (CheckBox) findViewById(R.id.autoLoginCheck);
		registerButton = (Button) findViewById(R.id.registerButton);
		loginButton = (Button) findViewById(R.id.loginButton);
		backButton = (Button) findViewById(R.id.btnTopBack);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.this.currentActivity.finish();
			}
		});

		// Registration replaces this screen: it is finished after RegActivity starts, so going
		// back does not return here.
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegActivity.class);
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.currentActivity.finish();
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (usernameEdit.getText().toString().trim().length() == 0) {
					TextBuilder.showAlert(new AlertDialog.Builder(LoginActivity.this), "温馨提示",
							"请填写好用户名！", "确定", null);
					usernameEdit.requestFocus();
					return;
				}
				if (passwordEdit.getText().toString().trim().length() == 0) {
					TextBuilder.showAlert(new AlertDialog.Builder(LoginActivity.this), "温馨提示",
							"请填写好密码！", "确定", null);
					passwordEdit.requestFocus();
					return;
				}

				// The dialog is indeterminate and cannot be cancelled, and it is created before
				// the thread starts so that every handler branch has a dialog to dismiss; 111 is
				// the index into AppState.urls.
				progressDialog = ProgressDialog.show(LoginActivity.this,
						"会员登录", "连接服务器会员登录中...", true, false);
				(new LoginThread(AppState.baseUrl, 111)).start();
			}
		});
	}

	// 记录处理Handler消息
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				String res = msg.getData().getString("res");

				// split takes a regex, so the pipe is escaped; a reply of "ok|30|x" gives arr[0]
				// "ok", arr[1] "30" and arr[2] "x".
				String[] arr = res.split("\\|");

				progressDialog.dismiss(); // 隐藏进度条

				if (arr.length > 0 && arr[0].equals("ok")) {
					// 登录成功
					AppState.loggedIn = true;
					// A reply with no minutes or date field, such as a plain "ok", or one whose
					// fields fail to parse, throws here and falls back to 60 minutes and an expiry
					// of now.
					try {
						AppState.validMinutes = Integer.parseInt(arr[1]);
						AppState.expireDate = AppState.parseDate(arr[2]);
					} catch (Exception e) {
						AppState.validMinutes = 60;
						AppState.expireDate = new Date();
					}
					// The credentials are read from the fields when the reply arrives, not taken
					// from the request that was sent.
					AppState.username = usernameEdit.getText().toString().trim();
					AppState.password = passwordEdit.getText().toString().trim();
					AppState.savedUser = AppState.username;
					AppState.savedPwd = AppState.password;

					// Only a checked box touches the database or autoLogin; when it is unchecked,
					// any earlier stored setting stays as it is.
					if (autoLoginCheck.isChecked()) {
						AppState.autoLogin = true;
						String dbpath = AppState.dbDir + AppState.dbFileName;
						SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
						ContentValues values;
						values = new ContentValues();
						values.put("isAutoLogin", true);
						values.put("dusr", AppState.username);
						values.put("dpwd", AppState.password);
						// This only updates the existing row with setupID 1; if that row is
						// absent, SQLite changes nothing and no row is inserted.
						db.update("tb_setup", values, "setupID=1", new String[] {});
						db.close();
					}
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, LoginedActivity.class);
					LoginActivity.this.startActivity(intent);
					LoginActivity.this.finish();
				}
				else if (arr.length > 0 && arr[0].equals("usrpwd")) {
					TextBuilder.showAlert(new AlertDialog.Builder(LoginActivity.this), "温馨提示",
							"登录失败，用户名或者密码错误!", "确定", null);
				}
				else if (arr.length > 0 && arr[0].equals("timeout")) {
					TextBuilder.showAlert(new AlertDialog.Builder(LoginActivity.this), "温馨提示",
							"登录失败，会员已过期了!", "确定", null);
				}
				else if (arr.length > 0 && arr[0].equals("error")) {
					TextBuilder.showAlert(new AlertDialog.Builder(LoginActivity.this), "温馨提示",
							"登录失败，输入含有非法字符!", "确定", null);
				}
				else {
					TextBuilder.showAlert(new AlertDialog.Builder(LoginActivity.this), "温馨提示",
							"登录失败，请稍候再试!", "确定", null);
				}
			}
			else if (msg.what == 200) {
				progressDialog.dismiss(); // 隐藏进度条
				Toast toast = Toast.makeText(getApplicationContext(), TextBuilder
						.newBuilder("登录失败，请检查网络! code:").append(msg.what).toString(),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else if (msg.what == 300) {
				progressDialog.dismiss(); // 隐藏进度条
				Toast toast = Toast.makeText(getApplicationContext(), TextBuilder
						.newBuilder("登录失败，请检查网络! code:").append(msg.what).toString(),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else if (msg.what == 400) {
				progressDialog.dismiss(); // 隐藏进度条
				Toast toast = Toast.makeText(getApplicationContext(), TextBuilder
						.newBuilder("登录失败，请检查网络! code:").append(msg.what).toString(),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};

	/**
	 * Performs the network request off the UI thread, holding the base URL and the index of the
	 * path within AppState.urls.
	 */
	public class LoginThread extends Thread {

		public String url = "";
		public int urlIndex = 0;

		public LoginThread(String url1, int urlIndex1) {
			this.url = url1;
			this.urlIndex = urlIndex1;
		}

		@Override
		public void run() {
			NetworkHelper client = new NetworkHelper(LoginActivity.this);
			// When offline, no request is made and only code 200 is sent.
			if (client.isOnline() == false) {
				Message msg = new Message();
				msg.what = 200;
				handler.sendMessage(msg);
			}
			else {
				// Builds a form body "usr=…&pwd=…&ver=…"; Uri.encode escapes the input so that an
				// "&" or "=" typed by the user cannot split or add fields.
				StringBuffer sb = new StringBuffer()
						.append(TextBuilder.newBuilder("usr=")
								.append(Uri.encode(usernameEdit.getText().toString().trim())).append("&")
								.toString())
						.append("pwd=" + Uri.encode(passwordEdit.getText().toString().trim()) + "&")
						.append("ver=" + AppState.getVersion(LoginActivity.this));

				// The t query parameter carries AppState.timeStamp() on every request.
				String res = client.post(
						AppState.buildUrl(this.url, AppState.urls[this.urlIndex]) + "?t="
								+ AppState.timeStamp(), sb.toString());
				// "error1" and "error2" are compared as exact strings returned by post; any other
				// text is forwarded to handler unchanged under the "res" key.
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
