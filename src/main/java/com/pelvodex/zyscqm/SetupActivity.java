/*
 * Edits the settings row in tb_setup: the character-set choice, a speed value and auto-login. The
 * form is filled from row 1 on open. Saving writes the same row and copies the values into
 * AppState, so later screens see them without reloading.
 */
package com.pelvodex.zyscqm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import app.naming.AppState;

public class SetupActivity extends BaseActivity {

	public Spinner mzkSpinner;
	public Spinner speedSpinner;
	public CheckBox autoLoginCheck;
	public Button saveButton;
	public Button backButton;

	/**
	 * Indexed by the character-set spinner position, which is also the stored mzk value. The empty
	 * last entry means no extra column filter in QimingActivity.loadChars.
	 */
	public String[] mzknames = { "uc", "us", "" };
	/**
	 * Speed spinner positions map to these values, and the number itself is what gets stored, not
	 * the position.
	 */
	public int[] speeds = { 100, 300, 500, 1000 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);

		mzkSpinner = findViewById(R.id.spMzk);
		speedSpinner = findViewById(R.id.spSpeed);
		autoLoginCheck = findViewById(R.id.autoLoginCheck);
		saveButton = findViewById(R.id.btnSave);
		backButton = findViewById(R.id.btnTopBack);

		// 读取当前设置
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(AppState.dbDir + AppState.dbFileName, null);
		Cursor cur = db.rawQuery("select mzk,nspeed,isAutoLogin from tb_setup where setupID=?",
				new String[] { "1" });
		cur.moveToFirst();
		// The stored mzk is used directly as the spinner position, so it must stay within the
		// spinner's items. Row 1 must exist, because the cursor is read without a check.
		mzkSpinner.setSelection(cur.getInt(0), true);
		// The stored speed number is mapped back to the nearest option position.
		speedSpinner.setSelection(speedIndex(cur.getInt(1)), true);
		autoLoginCheck.setChecked(cur.getInt(2) == 1);
		cur.close();
		db.close();

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SetupActivity.this.currentActivity.finish();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int mzk = mzkSpinner.getSelectedItemPosition();
				int nspeed = speeds[speedSpinner.getSelectedItemPosition()];
				boolean auto = autoLoginCheck.isChecked();

				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(AppState.dbDir + AppState.dbFileName, null);
				ContentValues values = new ContentValues();
				values.put("mzk", mzk);
				values.put("nspeed", nspeed);
				values.put("isAutoLogin", auto ? 1 : 0);
				db.update("tb_setup", values, "setupID=?", new String[] { "1" });
				db.close();

				AppState.mzkMode = mzk;
				// mzkName must change together with mzkMode, because loadChars reads the column
				// name, not the index.
				AppState.mzkName = mzknames[mzk];
				AppState.nSpeed = nspeed;
				AppState.autoLogin = auto;

				Toast.makeText(SetupActivity.this, "设置保存成功！", Toast.LENGTH_SHORT).show();
				SetupActivity.this.finish();
			}
		});
	}

	// 最接近 nspeed 的选项
	public int speedIndex(int nspeed) {
		int best = 0;
		for (int i = 1; i < speeds.length; i++) {
			// Strict less-than keeps the earlier option on a tie. For example, 400 is 100 from
			// both 300 and 500 and gives index 1, while 750 ties between 500 and 1000 and gives
			// index 2.
			if (Math.abs(speeds[i] - nspeed) < Math.abs(speeds[best] - nspeed))
				best = i;
		}
		return best;
	}
}
