/*
 * Registration screen: the submit button checks the form on the UI thread, a background
 * RegisterThread posts it, and handler turns the reply into UI on the UI thread. The thread
 * reports by message code. Code 100 carries the raw reply under the "res" bundle key. Code 200
 * means NetworkHelper reported no connection, and 300 or 400 mean post returned "error1" or
 * "error2". On an "ok" reply the handler stores login state in AppState and replaces this screen
 * with LoginedActivity. The other controls open the privacy page, open RegSmActivity, or close the
 * screen.
 */
package com.pelvodex.zyscqm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.naming.AppState;
import app.core.util.NetworkHelper;
import app.util.TextBuilder;

import java.util.Date;

public class RegActivity extends BaseActivity {

	public EditText usernameInput;
	public EditText passwordInput;
	public EditText confirmPasswordInput;
	public EditText qqInput;
	public EditText emailInput;
	public EditText activationCodeInput;
	public Button toSmButton;
	public Button submitButton;
	public Button backButton;
	/**
	 * Set only once submit passes every check, and dismissed by each handler branch, so
	 * handleMessage relies on it having been shown first.
	 */
	public ProgressDialog progressDialog;
	public TextView privacyLink;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_reg);
		this.usernameInput = (EditText) this
				.findViewById(R.id.per_user_inputEditText);
		this.passwordInput = (EditText) this
				.findViewById(R.id.per_nowPwd_inputEditText);
		this.confirmPasswordInput = (EditText) this
				.findViewById(R.id.per_newPwd_inputEditText);

		this.qqInput = (EditText) this.findViewById(R.id.per_qq_inputEditText);
		this.emailInput = (EditText) this
				.findViewById(R.id.per_mail_inputEditText);
		this.activationCodeInput = (EditText) this
				.findViewById(R.id.reg_yuanyinEditText);
		this.toSmButton = (Button) this.findViewById(R.id.allBackBtn);
		this.submitButton = (Button) this.findViewById(R.id.regBtn);
		this.backButton = (Button) this.findViewById(R.id.regBackBtn);
		this.privacyLink = (TextView) this.findViewById(R.id.agreeTextView);

		// Underlines the link text so it reads as clickable.
		this.privacyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// When AppState.accountState equals 189, "_q" is appended after whatever text the email
		// field already holds from the layout.
		if (AppState.accountState == 189)
			this.emailInput.append("_q");

		this.privacyLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegActivity.this,
						PrivacyActivity.class);
				RegActivity.this.startActivity(intent);
			}
		});

		this.backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen through the inherited currentActivity field rather than this.
				RegActivity.this.currentActivity.finish();
			}
		});

		this.toSmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegActivity.this, RegSmActivity.class);
				RegActivity.this.startActivity(intent);
			}
		});

		this.submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in order: username, password, password match, then activation code.
				// The first one that fails shows an alert, focuses its field and returns, so no
				// dialog is shown and no thread is started.
				if (RegActivity.this.usernameInput.getText().toString().trim()
						.length() == 0) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							RegActivity.this);
					TextBuilder.showAlert(dialog, "温馨提示",
							"请填写好用户名！", "确定", null);
					RegActivity.this.usernameInput.requestFocus();
					return;
				}

				if (RegActivity.this.passwordInput.getText().toString().trim()
						.length() == 0) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							RegActivity.this);
					TextBuilder.showAlert(dialog, "温馨提示",
							"请填写好密码！", "确定", null);
					RegActivity.this.passwordInput.requestFocus();
					return;
				}

				// Both values are trimmed before comparing, so "abc " and "abc" count as matching.
				if (!RegActivity.this.passwordInput.getText().toString().trim()
						.equals(RegActivity.this.confirmPasswordInput.getText()
								.toString().trim())) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							RegActivity.this);
					TextBuilder.showAlert(dialog, "温馨提示",
							"两次输入的密码不一致！", "确定", null);
					RegActivity.this.confirmPasswordInput.requestFocus();
					return;
				}

				// Only codes shorter than 12 characters after trimming are rejected, so a
				// 13-character code passes this check.
				if (RegActivity.this.activationCodeInput.getText().toString()
						.trim().length() < 12) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							RegActivity.this);
					TextBuilder.showAlert(dialog, "温馨提示",
							"请填写好12位的激活码！", "确定", null);
					RegActivity.this.activationCodeInput.requestFocus();
					return;
				}

				// Indeterminate and not cancelable, so the user cannot dismiss it and only a
				// handler branch can.
				RegActivity.this.progressDialog = ProgressDialog.show(
						RegActivity.this, "会员注册", "连接服务器会员注册中...", true, false);
				// Index 122 selects the registration path from AppState.urls.
				RegActivity.RegisterThread registerThread = new RegActivity.RegisterThread(
						AppState.baseUrl, 122);
				registerThread.start();
			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views and dialogs.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				String str = msg.getData().getString("res");
				// split takes a regex, hence the escaped bar. For example, "ok|30|x" gives sp as
				// ["ok","30","x"], where sp[1] holds the minutes and sp[2] the expiry text.
				String sp[] = str.split("\\|");
				RegActivity.this.progressDialog.dismiss();
				if ((sp.length > 0) && (sp[0].equals("ok"))) {
					// 登陆成功
					AppState.loggedIn = true;
					// A bare "ok" reply (no sp[1] or sp[2]), a non-numeric sp[1], or any failure
					// in parseDate lands in the catch. Registration still counts as successful,
					// with 60 minutes and the current time as defaults.
					try {
						AppState.validMinutes = Integer.parseInt(sp[1]);
						AppState.expireDate = AppState.parseDate(sp[2]);
					} catch (Exception ex) {
						AppState.validMinutes = 60;
						AppState.expireDate = new Date();
					}

					// The credentials come from the form, trimmed as they were sent, not from the
					// reply.
					AppState.username = RegActivity.this.usernameInput
							.getText().toString().trim();
					AppState.password = RegActivity.this.passwordInput
							.getText().toString().trim();

					Intent intent = new Intent();
					intent.setClass(RegActivity.this, LoginedActivity.class);
					RegActivity.this.startActivity(intent);
					// Finishing here means pressing back in LoginedActivity does not return to the
					// registration form.
					RegActivity.this.finish();

				} else if ((sp.length > 0) && (sp[0].equals("hasusr"))) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							RegActivity.this);
					TextBuilder.showAlert(dialog, "温馨提示",
							"注册失败，用户名和别人重复，请换个用户名再试!", "确定", null);

				} else if ((sp.length > 0) && (sp[0].equals("jhmwrong"))) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							RegActivity.this);
					TextBuilder.showAlert(dialog, "温馨提示",
							"注册失败，激活码不存在或已被使用过，请重写!", "确定", null);

				} else if ((sp.length > 0) && (sp[0].equals("error"))) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							RegActivity.this);
					TextBuilder.showAlert(dialog, "温馨提示",
							"注册失败，含有非法字符，请重写!", "确定", null);

				} else {
					// Any other first field lands here, including an empty reply, since splitting
					// "" yields one empty element.
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							RegActivity.this);
					TextBuilder.showAlert(dialog, "温馨提示",
							"注册失败，请稍候再试!", "确定", null);
				}
			} else if (msg.what == 200) {
				RegActivity.this.progressDialog.dismiss();
				Toast toast = Toast.makeText(
						RegActivity.this.getApplicationContext(),
						"会员注册失败，网络有问题，请检查网络! code:" + msg.what,
						Toast.LENGTH_LONG);

				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (msg.what == 300) {
				RegActivity.this.progressDialog.dismiss();
				Toast toast = Toast.makeText(
						RegActivity.this.getApplicationContext(),
						"会员注册失败，网络有问题，请检查网络! code:" + msg.what,
						Toast.LENGTH_LONG);

				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (msg.what == 400) {
				RegActivity.this.progressDialog.dismiss();
				Toast toast = Toast.makeText(
						RegActivity.this.getApplicationContext(),
						"会员注册失败，网络有问题，请检查网络! code:" + msg.what,
						Toast.LENGTH_LONG);

				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};

	/**
	 * Background request thread. The host and the index into AppState.urls are fixed at
	 * construction, and the form values are read only when run() starts.
	 */
	public class RegisterThread extends Thread {
		public String host = "";
		public int urlIndex = 0;

		public RegisterThread(String host, int urlIndex) {
			this.host = host;
			this.urlIndex = urlIndex;
		}

		@Override
		public void run() {
			NetworkHelper client = new NetworkHelper(
					RegActivity.this);
			// No form values are read and no request is made unless isOnline returns true.
			// Otherwise code 200 is sent.
			if (client.isOnline()) {
				String username = RegActivity.this.usernameInput.getText()
						.toString().trim();
				String password = RegActivity.this.passwordInput.getText()
						.toString().trim();
				String qq = RegActivity.this.qqInput.getText().toString()
						.trim();
				String email = RegActivity.this.emailInput.getText().toString()
						.trim();
				String activateCode = RegActivity.this.activationCodeInput
						.getText().toString().trim();

				// Values are URL-encoded into the body, in the order usr, pwd, qq, mail, jhm, ver.
				StringBuffer poststr = new StringBuffer();

				poststr.append("usr=" + Uri.encode(username) + "&");
				poststr.append("pwd=" + Uri.encode(password) + "&");
				poststr.append("qq=" + Uri.encode(qq) + "&");
				poststr.append("mail=" + Uri.encode(email) + "&");
				poststr.append("jhm=" + Uri.encode(activateCode) + "&");
				// ver comes last with no trailing "&", and unlike the other fields it is not
				// passed through Uri.encode.
				poststr.append("ver=" + AppState
						.getVersion(RegActivity.this));

				// A "?t=" timestamp parameter is appended to the URL built from the host and the
				// selected path.
				String url = AppState.buildUrl(this.host,
						AppState.urls[this.urlIndex])
						+ "?t=" + AppState.timeStamp();
				String res = client.post(url, poststr.toString());
				// Only the exact strings "error1" and "error2" map to codes 300 and 400. Any other
				// reply, even an empty one, goes to the handler as code 100 for parsing.
				if (res.equals("error1")) {
					Message msg = new Message();
					msg.what = 300;
					RegActivity.this.handler.sendMessage(msg);
				} else if (res.equals("error2")) {
					Message msg = new Message();
					msg.what = 400;
					RegActivity.this.handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("res", res);
					msg.setData(bundle);
					msg.what = 100;
					RegActivity.this.handler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = 200;
				RegActivity.this.handler.sendMessage(msg);
			}
		}
	}
}
