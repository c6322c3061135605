/*
 * Prepares a bundled SQLite settings database, reads stored settings from it, optionally logs in
 * automatically, and switches the bottom tabs among fragments. onCreate works out the database
 * directory and rotates the shared URL table. It then either loads settings at once or starts
 * initThread to copy the database from assets; that thread posts code 110, and messageHandler then
 * calls loadSettings on the UI thread. loadSettings may start a NetworkThread, whose result comes
 * back to messageHandler as code 100, 200, 300 or 400. AppState.accountState decides the fourth
 * tab's fragment and icon, and a privacy dialog appears while the stored "agree" flag is false.
 */
package com.pelvodex.zyscqm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.util.NetworkHelper;
import app.naming.AppState;
import app.naming.MenuPopup;
import app.naming.NameBasicFragment;
import app.naming.NameGeneratorFragment;
import app.naming.NameResultFragment;
import app.naming.NamingFragment;
import app.naming.PoetryBrowserFragment;
import app.naming.PrivacyAgreeListener;
import app.naming.PrivacyDisagreeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends BaseActivity {
	/**
	 * fortuneButton is the fourth tab, whose label and icon updateFortuneButton replaces once the
	 * account state is 189.
	 */
	public RadioGroup tabGroup = null;
	public RadioButton fortuneButton = null;
	public MenuPopup menuPopup;
	public AlertDialog privacyDialog;
	public ProgressDialog progressDialog;
	public Thread initThread;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
	 * the first press always count as a first press.
	 */
	public long lastBackPressTime = 0;
	/**
	 * Only tab1Fragment is created in onCreate; the others are built lazily by the tab listener,
	 * and tab5Fragment belongs to the fourth tab in state 189, not to the fifth tab.
	 */
	public NamingFragment tab1Fragment = null;
	public NameBasicFragment tab2Fragment = null;
	public PoetryBrowserFragment tab3Fragment = null;
	public NameGeneratorFragment tab4Fragment = null;
	public NameResultFragment tab5Fragment = null;
	/**
	 * currentTabId is the radio id re-checked when the fifth tab is tapped; -1 means nothing
	 * recorded yet.
	 */
	public Fragment currentFragment = null;
	public int currentTabId = -1;
	
	/**
	 * Built in a field initializer on the UI thread, so handleMessage runs on the main thread and
	 * may touch views and dialogs that the background threads cannot.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// progressDialog here is the login dialog that loadSettings shows before it starts the
			// NetworkThread.
			if (msg.what == 200) { // 自动登录失败，没有网络连接
				progressDialog.dismiss();
				Toast toast = Toast.makeText(
						getApplicationContext(), 
						new StringBuilder().append("自动登录失败，请检查网络! code:")
						.append(msg.what).toString(), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (msg.what == 110) { //加载配置
				progressDialog.dismiss();
				// The copy thread deletes a half-written file on IOException, so a missing file
				// means the copy failed; the activity ends rather than query a missing database.
				if (!new File(AppState.dbDir, AppState.dbFileName).exists()) { // 数据库拷贝失败
					Toast.makeText(getApplicationContext(), "数据准备失败，请检查存储空间后再启动!", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				loadSettings();				
			} else if (msg.what == 100) { // 自动登录，验证自己的用户名密码
				String response = msg.getData().getString("res");
				// The reply is pipe-separated, such as "ok|minutes|date", or a single status word;
				// the pipe is escaped because split takes a regular expression.
				String[] parts = response.split("\\|");
				progressDialog.dismiss();
				// 成功，设置好全局用户变量
				if (parts.length > 0 && parts[0].equals("ok")) { // login ok
					AppState.loggedIn = true;
					// If parts[1] or parts[2] is missing or malformed, the fallback applies: a
					// reply of just "ok" throws on parts[1] and yields 60 minutes expiring now.
					try {
						AppState.validMinutes = Integer.parseInt(parts[1]);
						AppState.expireDate = AppState.parseDate(parts[2]);
					}
					catch (Exception ex) {
						AppState.validMinutes = 60;
						AppState.expireDate = new Date();
					}
					// The saved credentials become the active ones only after the server has
					// accepted them.
					AppState.username = AppState.savedUser;
					AppState.password = AppState.savedPwd; 
					Toast toast = Toast.makeText(getApplicationContext(), "恭喜您，已成功登录会员！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0); // 显示在中间
					toast.show();
					
					// 两秒后，非测试账号由217状态切换为189状态
					if( AppState.accountState != 189 ) {
						new Thread(new Runnable() {
							@Override
							public void run() { 
								try {
					                Thread.sleep(2000);  // 显示普通算命,2秒钟后再修改到八字算命
					            } catch (InterruptedException e) { }
								if(AppState.accountState == 217 
						    		   && ( ! ( AppState.username.equals("mytest")
						    		   			|| AppState.username.equals("myname")
						    		   			|| AppState.username.equals("myabcd")
						    		   			|| AppState.username.equals("myuser") ) )
						    		   ) {
									AppState.accountState = 189;
									Message msg = new Message();
									msg.what = 280;
									messageHandler.sendMessage(msg);
								}
							}
						}).start();
					}
									
				} // if (parts.length > 0 && parts[0].equals("ok")) {
				else if (parts.length > 0 && parts[0].equals("usrpwd")) {
					Toast toast = Toast.makeText(getApplicationContext(), "自动登录失败，用户名或者密码错误！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0); // 显示在中间
					toast.show();
				}
				else if (parts.length > 0 && parts[0].equals("timeout")) {
					Toast toast = Toast.makeText(getApplicationContext(), 
							"自动登录失败，会员已过期！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0); // 显示在中间
					toast.show();
				}
				else {
					Toast toast = Toast.makeText(getApplicationContext(), "自动登录失败，请稍候再试!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0); // 显示在中间
					toast.show();
				}
				
			} // else if (msg.what == 100) { // 自动登录，验证自己的用户名密码
			else if (msg.what == 300) { // 自动登录失败，连接服务器失败
				progressDialog.dismiss();
				Toast toast = Toast.makeText(
						getApplicationContext(), 
						new StringBuilder().append("自动登录失败，请检查网络! code:")
						.append(msg.what).toString(), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (msg.what == 400) { // 自动登录失败，连接服务器失败
				progressDialog.dismiss();
				Toast toast = Toast.makeText(
						getApplicationContext(), 
						new StringBuilder().append("自动登录失败，请检查网络! code:")
						.append(msg.what).toString(), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (msg.what == 210) { // 测试此用户是否是收费用户
				// Prefixing "" turns a missing "res" value into the string "null", so equals is
				// never called on null.
				String response = "" + msg.getData().getString("res");
				if( response.equals("hello") )
					AppState.accountState = 189;
				if( response.equals("world") )
					AppState.accountState = 217;
				// Only state 189 changes the button; 217 leaves the default label and icon.
				if(AppState.accountState == 189 ) {
					updateFortuneButton(MainActivity.this);
				}
			} else if (msg.what == 280) { // 切换为生辰八字图标
				updateFortuneButton(MainActivity.this);
			}
			
		}
	};

	/**
	 * Posts the saved credentials and app version as a form body to url joined with
	 * AppState.urls[urlIndex], then reports the outcome to messageHandler.
	 */
	public class NetworkThread extends Thread {
		public String url = "";
		public int urlIndex = 0;

		public NetworkThread(String u, int uindex) {
			url = u;
			urlIndex = uindex;
		}

		@Override
		public void run() {
			NetworkHelper client = new NetworkHelper(MainActivity.this);
			// 先判定是否有网络连接
			boolean isConnected = client.isOnline();
			if (isConnected) {
				// 发送登录请求
				StringBuffer buffer = new StringBuffer();
				// Credentials are URI-encoded so that characters such as & or = inside them cannot
				// split the form fields.
				buffer.append(new StringBuilder().append("usr=")
						.append(Uri.encode(AppState.savedUser)).append("&").toString());
				buffer.append("pwd=" + Uri.encode(AppState.savedPwd) + "&");
				buffer.append("ver=" + AppState.getVersion(MainActivity.this));

				String fullurl = AppState.buildUrl(url, AppState.urls[urlIndex]);
				fullurl += "?t=" + AppState.timeStamp();

				String resultStringData = client.post(fullurl, buffer.toString());

				// "error1" and "error2" are matched as sentinel replies from post and map to 300
				// and 400; any other string, including a real server reply, is forwarded under
				// "res" with code 100.
				if (resultStringData.equals("error1")) {
					Message msg = new Message();
					msg.what = 300;// 错误300
					messageHandler.sendMessage(msg);
				} else if (resultStringData.equals("error2")) {
					Message msg = new Message();
					msg.what = 400;// 错误400
					messageHandler.sendMessage(msg);
				} else {
					// 通过Message将数据传送到主界面上
					Message msg = new Message();
					Bundle bd = new Bundle();
					bd.putString("res", resultStringData);
					msg.setData(bd);
					msg.what = 100;
					// 发送消息
					messageHandler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = 200;// 错误200
				messageHandler.sendMessage(msg);
			}
		}

	}

	// 加载配置数据
	public final void loadSettings() {
		// dbDir already ends with a separator, because onCreate builds it by removing a file name
		// from a database path, so plain concatenation gives the full file path.
		String dbFullName = AppState.dbDir + AppState.dbFileName;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFullName, null);
		String sql = "select mzk,nspeed,isAutoLogin,dusr,dpwd from tb_setup where setupID=1";
		// The mzk column indexes this array, 0 to "uc", 1 to "us", 2 to "", so the stored value is
		// expected to lie in 0 to 2.
		String[] mzknames = { "uc", "us", "" };
		Cursor cur = db.rawQuery(sql, new String[] {});
		// Only the first row is read, so the row with setupID=1 must exist before this runs.
		cur.moveToFirst();

		AppState.mzkMode = cur.getInt(0);
		AppState.mzkName = mzknames[cur.getInt(0)];
		AppState.nSpeed = cur.getInt(1);
		boolean loginOK = (cur.getInt(2) == 1);
		AppState.autoLogin = loginOK;
		AppState.savedUser = cur.getString(3);
		AppState.savedPwd = cur.getString(4);
		cur.close();
		db.close();

		// 如果自动登录，则在载入数据库后，直接登录，别的尽量在后台干吧
		if (AppState.autoLogin && !AppState.settingsLoaded) {
			progressDialog = ProgressDialog
					.show(MainActivity.this, "会员登录", "自动登录中，请稍等...", true,
							false);
			// Index 111 is read from the urls table after onCreate's rotation.
			new NetworkThread(AppState.baseUrl, 111).start();
		}
		// 设置变量
		AppState.settingsLoaded = true;
	}
	
	// 切换 tab 图标 
	public static void updateFortuneButton(MainActivity ma) {
		ma.fortuneButton.setText("生辰八字");
		// 加载 checked 和 normal 下不同状态下的图标
		StateListDrawable iconStateDrawable = new StateListDrawable();
		Drawable iconChecked = ma.getResources().getDrawable(
				R.drawable.files_checked);
		Drawable iconNormal = ma.getResources().getDrawable(
				R.drawable.files_normal);
		// The checked state gets files_checked and the unchecked state files_normal, set as the
		// button's top drawable.
		iconStateDrawable.addState(new int[] { android.R.attr.state_checked },
				iconChecked); // 设置状态图片状态
		iconStateDrawable.addState(new int[] { -android.R.attr.state_checked },
				iconNormal);

		ma.fortuneButton.setCompoundDrawablesWithIntrinsicBounds(null,
				iconStateDrawable, null, null);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 设置各或者变量
		AppState.dbDir = this.getApplicationContext()
				.getDatabasePath("ds28u3341fd.3x2").getAbsolutePath()
				.replace("ds28u3341fd.3x2", "");
		// 将url列表循环右移5位
		if ( !AppState.urlsRotated && !AppState.urlsRotated) {
			String tmps[] = new String[5];
			int i;
			for (i = 195; i < 200; i++) {
				tmps[i - 195] = AppState.urls[i];
			}
			// Copying downward from 194 moves each entry before anything overwrites it.
			for (i = 194; i >= 0; i--) {
				AppState.urls[i + 5] = AppState.urls[i];
			}
			for (i = 0; i <= 4; i++) {
				AppState.urls[i] = tmps[i];
			}
			AppState.urlsRotated = true;
		}

		menuPopup = new MenuPopup(MainActivity.this);

		tabGroup = (RadioGroup) findViewById(R.id.tabGroupId);
		fortuneButton = (RadioButton) findViewById(R.id.tab4Id);

		// The first fragment is added at startup so that something is visible before any tab is
		// touched.
		FragmentManager fmanager = getSupportFragmentManager();
		FragmentTransaction ftransaction = fmanager.beginTransaction();
		tab1Fragment = new NamingFragment();
		ftransaction.add(R.id.framelayoutId, tab1Fragment, null);
		currentFragment = tab1Fragment;
		currentTabId = R.id.tab1Id;	
		ftransaction.commit();
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// Each case hides the current fragment, creates the target if null, shows it if
				// already added or adds it with a tag, then records it; picking the current tab
				// changes nothing.
				switch (checkedId) {
				case R.id.tab1Id:
					if(currentFragment != tab1Fragment)
					{
						if (currentFragment != null) {
							ft.hide(currentFragment);
						}
						if(tab1Fragment == null)
						{
							tab1Fragment = new NamingFragment();
						}
						if (  tab1Fragment.isAdded() ) {
							ft.show(tab1Fragment);
						} else {
			                ft.add(R.id.framelayoutId, tab1Fragment,"tab1");
						}
						currentFragment = tab1Fragment;
						currentTabId = R.id.tab1Id;
					}

					break;
				case R.id.tab2Id:
					if(currentFragment != tab2Fragment)
					{
						if (currentFragment != null) {
							ft.hide(currentFragment);
						}
						if( tab2Fragment == null )
						{
							tab2Fragment = new NameBasicFragment();
						}
						if ( tab2Fragment.isAdded() ) {
							ft.show(tab2Fragment);
						} else {
			                ft.add(R.id.framelayoutId, tab2Fragment,"tab2");
						}
						currentFragment = tab2Fragment;
						currentTabId = R.id.tab2Id;
					}

					break;
				case R.id.tab3Id:
					if(currentFragment != tab3Fragment)
					{
						if (currentFragment != null) {
							ft.hide(currentFragment);
						}
						if( tab3Fragment == null )
						{
							tab3Fragment = new PoetryBrowserFragment();
						}
						if ( tab3Fragment.isAdded() ) {
							ft.show(tab3Fragment);
						} else {
			                ft.add(R.id.framelayoutId, tab3Fragment,"tab3");
						}
						currentFragment = tab3Fragment;
						currentTabId = R.id.tab3Id;
					}

					break;
				case R.id.tab4Id:
					// The fourth tab's content depends on accountState at the moment it is picked:
					// 189 gives NameResultFragment, anything else NameGeneratorFragment, and both
					// record tab4Id.
					if(AppState.accountState == 189)
					{
						// 189 状态显示 tab5
						if(currentFragment != tab5Fragment)
						{
							if (currentFragment != null) {
								ft.hide(currentFragment);
							}
							if( tab5Fragment == null )
							{
								tab5Fragment = new NameResultFragment();
							}
							if ( tab5Fragment.isAdded() ) {
								ft.show(tab5Fragment);
							} else {
				                ft.add(R.id.framelayoutId, tab5Fragment,"tab5");
							}
							currentFragment = tab5Fragment;
							currentTabId = R.id.tab4Id;
						}
					}
					else
					{
						// 其他状态显示 tab4
						if(currentFragment != tab4Fragment)
						{
							if (currentFragment != null) {
								ft.hide(currentFragment);
							}
							if( tab4Fragment == null )
							{
								tab4Fragment = new NameGeneratorFragment();
							}
							if ( tab4Fragment.isAdded() ) {
								ft.show(tab4Fragment);
							} else {
				                ft.add(R.id.framelayoutId, tab4Fragment,"tab4");
							}
							currentFragment = tab4Fragment;
							currentTabId = R.id.tab4Id;
						}
					}


					break;
				// The fifth tab works as a menu button: re-checking the previous tab fires this
				// listener again with that id, which finds the fragment already current, and then
				// the popup opens.
				case R.id.tab5Id:
					// 立即回复选中状态
					if(currentTabId != -1)
					{
						tabGroup.check(currentTabId);
					}
					else
					{
						tabGroup.check(R.id.tab1Id);
					}
					menuPopup.showAtBottom();
					
					break;
				default:
					break;
				}
				// Commits even when the case changed nothing, leaving an empty transaction.
				ft.commit();

			}
		});

		// Copies the bundled database from assets in 1 KB chunks off the UI thread and posts 110
		// whether or not the copy worked, leaving the existence check to the handler.
		initThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 将assets中的数据库文件拷贝所需要的地方
				File dbFile = new File(AppState.dbDir, AppState.dbFileName);
				if (!dbFile.exists()) {
					// Creates the databases directory, which may not exist yet on first launch.
					dbFile.getParentFile().mkdirs();
					OutputStream myOutput = null;
					InputStream myInput = null;
					try {
						myOutput = new FileOutputStream(dbFile);
						byte[] buffer = new byte[1024];
						myInput = MainActivity.this.getAssets().open(
								AppState.dbFileName);

						int length = myInput.read(buffer);
						while (length > 0) {
							myOutput.write(buffer, 0, length);
							length = myInput.read(buffer);
						}
						myOutput.flush();
					} catch (IOException e) {
						e.printStackTrace();
						dbFile.delete(); // 不留下拷贝了一半的数据库，下次启动重新拷贝
					} finally {
						if (myOutput != null) {
							try {
								myOutput.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (myInput != null) {
							try {
								myInput.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				Message msg = new Message();
				msg.what = 110;
				messageHandler.sendMessage(msg);
			}
		});
		// With the database present, settings load synchronously; otherwise a progress dialog
		// opens and initThread runs, and handler code 110 dismisses that dialog.
		File dbFile = new File(AppState.dbDir, AppState.dbFileName);
		if (dbFile.exists()) {
			loadSettings();
		} 
		else {
			progressDialog = ProgressDialog.show(MainActivity.this, "数据准备",
					"首次启动数据准备中，请稍等...", true, false);
			initThread.start();
		}
		
		// 弹出隐私协议对话框
		SharedPreferences prefs = getSharedPreferences("privacy",0);
		boolean agreed = prefs.getBoolean("agree", false);
		if(!agreed)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle("温馨提示");
			builder.setCancelable(false);
			View view = View.inflate(MainActivity.this, R.layout.privacy_agreement, null);
			TextView msg = (TextView) view.findViewById(R.id.contentText);
			msg.setClickable(false);
			// The HTML holds one link, whose href is "#ys", and PrivacySpan keys on that value.
			msg.setText(Html.fromHtml("尊敬的用户欢迎使用我们的软件，在您使用前请仔细阅读"+"<a href=\"#ys\">《隐私政策》和《用户协议》</a>"+
					"，我们将严格遵守您同意的各项条款，为您提供更好的服务。"));
			msg.setMovementMethod(LinkMovementMethod.getInstance());
			/////////////////////////////////////////////////////////
			CharSequence csText	=	msg.getText();
			if (csText instanceof Spannable){
			    int nLen	=	csText.length();
			    Spannable spBuilder	=	(Spannable)csText;
			    URLSpan[] spUrls	=	spBuilder.getSpans(0,nLen, URLSpan.class);
			    SpannableStringBuilder ssb = new SpannableStringBuilder(csText);
			    ssb.clearSpans();  
			    for (URLSpan url : spUrls) {  
			        PrivacySpan myURLSpan = new PrivacySpan(url.getURL());  
			        ssb.setSpan(myURLSpan, spBuilder.getSpanStart(url),  
			                spBuilder.getSpanEnd(url), 
			                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
			    }
			    msg.setText(ssb);
			}
			//////////////////////////////////////////////////////////
			builder.setView(view);
			// The dialog cannot be cancelled by back or by an outside touch, so one of these two
			// buttons must be chosen.
			builder.setPositiveButton("同意", new PrivacyAgreeListener(MainActivity.this));
			builder.setNegativeButton("不同意", new PrivacyDisagreeListener(MainActivity.this));
			privacyDialog = builder.create();
			privacyDialog.setCanceledOnTouchOutside(false);
			privacyDialog.show();
		}

		// 后台线程测试登录是内置用户，还是收费用户
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bd = new Bundle();
				bd.putString("res", "hello");
				msg.setData(bd);
				msg.what = 210;
				messageHandler.sendMessage(msg);
			}
		}).start();

	}

	@Override	// 初始化Activity右上角选项菜单
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * 连按两次返回键退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			//////////////////////////////////////////////////////////
			final long DOUBLE_BACK_MILLIS = 2000;
			long now=  Calendar.getInstance().getTimeInMillis();
			if(now-lastBackPressTime > DOUBLE_BACK_MILLIS )
			{
				Toast.makeText(MainActivity.this, "再按一次返回键退出程序", Toast.LENGTH_SHORT ).show();
				lastBackPressTime = now;  //首次按下，提示消息，记录时间
				return false;
			}
			////////////////////////////////////////////////////////
			try
			{
				// Finishes every inherited stacked activity except the root, then the root, then
				// ends the process; any exception is swallowed and the key still counts as
				// handled.
				for(FragmentActivity activity:activityStack)
				{
					if((activity!=null)&&(activity!=rootActivity))
						activity.finish();
				}
				rootActivity.finish();
				System.exit(0);
			}
			catch(Exception e)
			{
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		menuPopup.showAtBottom();
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// action_more is consumed here with no further action.
		if (id == R.id.action_more) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	

	@Override // 程序每次到界面活动的时候
	public void onResume() {
		super.onResume();
		// returnToHome switches to the first tab on resume; clearing it on every resume means it
		// acts only once.
		if(AppState.returnToHome)	tabGroup.check(R.id.tab1Id);
		AppState.returnToHome	=	false;
	}
	
	/**
	 * Only the "#ys" link opens PrivacyActivity; a span with any other URL does nothing when
	 * tapped.
	 */
	public class PrivacySpan	extends	ClickableSpan	{
		public String url;
		public	PrivacySpan(String url)	{
			 this.url = url;
	     }
		@Override
		public void onClick(View widget) {
	      if( this.url.equals("#ys"))
	      {
				// 显示文件隐私协议
		    Intent intent	=	new Intent(MainActivity.this,
		    				PrivacyActivity.class);
		    startActivity(intent);
		  }
		}
	}

}
