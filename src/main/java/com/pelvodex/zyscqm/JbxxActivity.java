/*
 * Edits the user's basic profile: surname, gender, and birth date and time, all kept in static
 * AppState fields. onCreate fills the form from the current clock when no surname has been saved
 * yet, and otherwise from the saved AppState values. The save handler rejects an empty or
 * non-Chinese surname and an invalid date. It then writes the spinner positions back into
 * AppState, using the same offsets that loading reverses, and closes the screen.
 */
package com.pelvodex.zyscqm;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import app.naming.AppState;
import app.util.TextBuilder;

import java.util.Calendar;
import java.util.Date;

public class JbxxActivity extends BaseActivity {

	public EditText nameEdit;
	public Spinner birthYearSpinner;
	public Spinner birthMonthSpinner;
	public Spinner birthDaySpinner;
	public Spinner birthHourSpinner;
	public Spinner birthMinuteSpinner;
	public RadioGroup genderGroup;
	public RadioButton maleRadio;
	public Button saveButton;
	public Button backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jbxx);

		nameEdit = (EditText) findViewById(R.id.edName);
		genderGroup = (RadioGroup) findViewById(R.id.rgGender);
		maleRadio = (RadioButton) findViewById(R.id.rbMale);
		RadioButton femaleRadio = (RadioButton) findViewById(R.id.rbFemale);
		birthYearSpinner = (Spinner) findViewById(R.id.spBirthYear);
		birthMonthSpinner = (Spinner) findViewById(R.id.spBirthMonth);
		birthDaySpinner = (Spinner) findViewById(R.id.spBirthDay);
		birthHourSpinner = (Spinner) findViewById(R.id.spBirthHour);
		birthMinuteSpinner = (Spinner) findViewById(R.id.spBirthMinute);
		saveButton = (Button) findViewById(R.id.btnSave);
		backButton = (Button) findViewById(R.id.btnTopBack);

		// An empty surname marks a profile that has never been saved, so every spinner defaults to
		// the present moment instead of stored values.
		if (AppState.surname.length() == 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			int iy = cal.get(Calendar.YEAR);
			int im = cal.get(Calendar.MONTH);
			int id = cal.get(Calendar.DAY_OF_MONTH);
			int ih = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			// Position 0 of the year spinner is 1901, so for example the year 2024 selects
			// position 123.
			birthYearSpinner.setSelection(iy - 1901, true);
			birthMonthSpinner.setSelection(im, true);
			// Days start at position 0 for day 1, so the 15th selects position 14.
			birthDaySpinner.setSelection(id - 1, true);
			// Hour and minute positions equal their values, starting from 0.
			birthHourSpinner.setSelection(ih, true);
			birthMinuteSpinner.setSelection(min, true);
		} else {
			nameEdit.setText(AppState.surname);
			if (AppState.gender == 0)
				genderGroup.check(R.id.rbMale);
			else
				genderGroup.check(R.id.rbFemale);

			// Each field is checked on its own; a negative stored value leaves that spinner at its
			// layout default.
			if (AppState.birthYear >= 0)
				birthYearSpinner.setSelection(AppState.birthYear - 1901, true);
			if (AppState.birthMonth >= 0)
				birthMonthSpinner.setSelection(AppState.birthMonth - 1, true);
			if (AppState.birthDay >= 0)
				birthDaySpinner.setSelection(AppState.birthDay - 1, true);
			if (AppState.birthHour >= 0)
				birthHourSpinner.setSelection(AppState.birthHour, true);
			if (AppState.birthMinute >= 0)
				birthMinuteSpinner.setSelection(AppState.birthMinute, true);
		}

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JbxxActivity.this.currentActivity.finish();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nameEdit.getText().toString().trim().length() == 0) {
					TextBuilder.showAlert(new AlertDialog.Builder(JbxxActivity.this), "温馨提示",
							"请填写好姓氏，再保存设置!", "确定", null);
					nameEdit.requestFocus();
					return;
				}
				if (AppState.isChineseName(nameEdit.getText().toString().trim()) == false) {
					TextBuilder.showAlert(new AlertDialog.Builder(JbxxActivity.this), "温馨提示",
							"姓氏必须为中文，请重新填写!", "确定", null);
					nameEdit.requestFocus();
					return;
				}
				// The date check uses the displayed item texts joined with hyphens, while the
				// values stored below come from item positions.
				if (AppState.isValidDate(birthYearSpinner.getSelectedItem().toString() + "-" 
						+ birthMonthSpinner.getSelectedItem().toString() + "-" 
						+ birthDaySpinner.getSelectedItem().toString()) == false) {
					TextBuilder.showAlert(new AlertDialog.Builder(JbxxActivity.this), "温馨提示",
							"当前日期不合法，请重新填写!", "确定", null);
					return;
				}
				// Nothing is stored until all three checks pass, so a rejected save leaves
				// AppState unchanged.
				AppState.surname = nameEdit.getText().toString().trim();
				// Any selection other than the male button is stored as 1.
				if (maleRadio.isChecked())
					AppState.gender = 0;
				else
					AppState.gender = 1;
				
				// These are the inverse of the offsets used when loading; for example, year
				// position 89 gives 1990 and month position 0 gives 1.
				AppState.birthYear = birthYearSpinner.getSelectedItemPosition() + 1901;
				AppState.birthMonth = birthMonthSpinner.getSelectedItemPosition() + 1;
				AppState.birthDay = birthDaySpinner.getSelectedItemPosition() + 1;
				AppState.birthHour = birthHourSpinner.getSelectedItemPosition();
				AppState.birthMinute = birthMinuteSpinner.getSelectedItemPosition();
				
				Toast.makeText(currentActivity, "基本信息保存成功！", Toast.LENGTH_SHORT).show();
				JbxxActivity.this.currentActivity.finish();
			}
		});
	}
}
