/*
 * Form screen that round-trips birth details through AppState. onCreate fills the controls either
 * from the current time or from values AppState already holds. The next button checks the surname
 * and date before writing every field back and starting QimingActivity. Spinner positions map to
 * stored values by fixed offsets: year position plus 1901, month and day position plus 1, and hour
 * and minute as they are. The restore code in onCreate subtracts the same offsets, and the
 * incoming "ischeck" and "poeid" extras are passed on unchanged.
 */
package com.pelvodex.zyscqm;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import app.naming.AppState;
import app.util.TextBuilder;

import java.util.Calendar;
import java.util.Date;

/**
 * Second step of the flow. It collects surname, gender, zodiac and birth date and time into
 * AppState, then moves on to QimingActivity.
 */
public class ScqmS2Activity extends BaseActivity
{
	public Button nextButton;
  public Button backButton;
  public EditText nameInput;
  public Spinner zodiacSpinner;
  public Spinner yearSpinner;
  public Spinner monthSpinner;
  public Spinner daySpinner;
  public Spinner hourSpinner;
  public Spinner minuteSpinner;
  public RadioButton maleRadio;
  public RadioGroup genderGroup;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_scqm_s2);
    this.nameInput = ((EditText)this.findViewById(R.id.inputEditText));

    this.maleRadio = ((RadioButton)this.findViewById(R.id.maleRadioButton));
    RadioButton femaleRadio = (RadioButton)this.findViewById(R.id.femaleRadioButton);
    this.genderGroup = ((RadioGroup)this.findViewById(R.id.genderGroup));
    this.zodiacSpinner = ((Spinner)this.findViewById(R.id.zodiacSpinner));
    this.yearSpinner = ((Spinner)this.findViewById(R.id.yearSpinner));
    this.monthSpinner = ((Spinner)this.findViewById(R.id.monthSpinner));
    this.daySpinner = ((Spinner)this.findViewById(R.id.daySpinner));
    this.hourSpinner = ((Spinner)this.findViewById(R.id.hourSpinner));
    this.minuteSpinner = ((Spinner)this.findViewById(R.id.minuteSpinner));

    this.backButton = ((Button)this.findViewById(R.id.regBackBtn));
    this.nextButton = ((Button)this.findViewById(R.id.stepBtn));

    // An empty AppState.surname is taken to mean the form has not been filled in yet, so the spinners
    // default to the current date and time.
    if (AppState.surname.length() == 0)
    {
      // Calendar.MONTH counts from 0, so it serves directly as the month position, while the day
      // needs minus 1 and the year minus 1901. For example, a year of 2000 selects position 99.
      Calendar date = Calendar.getInstance();
      date.setTime(new Date());
      int year = date.get(Calendar.YEAR);
      int month = date.get(Calendar.MONTH);
      int day = date.get(Calendar.DAY_OF_MONTH);
      int hour = date.get(Calendar.HOUR_OF_DAY);
      int minute = date.get(Calendar.MINUTE);

      this.yearSpinner.setSelection(year - 1901, true);
      this.monthSpinner.setSelection(month, true);
      this.daySpinner.setSelection(day - 1, true);
      this.hourSpinner.setSelection(hour, true);
      this.minuteSpinner.setSelection(minute, true);
      // The zodiac spinner defaults to position 1, not 0, both here and in the restore branch when
      // AppState.zodiac is negative.
      this.zodiacSpinner.setSelection(1, true);
    }
    else
    {
      this.nameInput.setText(AppState.surname);
      // Gender 0 checks male, and any other value checks female.
      if (AppState.gender == 0)
        this.genderGroup.check(R.id.maleRadioButton);
      else {
        this.genderGroup.check(R.id.femaleRadioButton);
      }

      if (AppState.zodiac >= 0)
        this.zodiacSpinner.setSelection(AppState.zodiac, true);
      else {
        this.zodiacSpinner.setSelection(1, true);
      }

      // A negative field leaves that spinner at its existing selection. Unlike the first branch,
      // nothing falls back to the current date.
      if (AppState.year >= 0)
        this.yearSpinner.setSelection(AppState.year - 1901, true);
      // AppState.month is stored counting from 1 by the next button, hence the minus 1 here,
      // unlike the raw Calendar value above.
      if (AppState.month >= 0)
        this.monthSpinner.setSelection(AppState.month - 1, true);
      if (AppState.day >= 0)
        this.daySpinner.setSelection(AppState.day - 1, true);
      if (AppState.hour >= 0)
        this.hourSpinner.setSelection(AppState.hour, true);
      if (AppState.minute >= 0)
        this.minuteSpinner.setSelection(AppState.minute, true);
    }

    this.backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        ScqmS2Activity.this.currentActivity.finish();
      }
    });
    this.nextButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        if (ScqmS2Activity.this.nameInput.getText().toString().trim().length() == 0) {
          AlertDialog.Builder dialog = new AlertDialog.Builder(ScqmS2Activity.this);
          TextBuilder.showAlert(dialog, "温馨提示", "请填写好姓氏，再点下一步!", "确定", null);
          ScqmS2Activity.this.nameInput.requestFocus();
          return;
        }
        // The surname must pass AppState.isChineseName after trimming. This check runs only after the
        // empty check, so an empty name gets its own message.
        if (!AppState.isChineseName(ScqmS2Activity.this.nameInput.getText().toString().trim()))
        {
          AlertDialog.Builder dialog = new AlertDialog.Builder(ScqmS2Activity.this);
          TextBuilder.showAlert(dialog, "温馨提示", "姓氏必须为中文，请重新填写!", "确定", null);
          ScqmS2Activity.this.nameInput.requestFocus();
          return;
        }
        // The selected item texts, not positions, are joined as year-month-day for
        // AppState.isValidDate. On failure the method returns without moving focus and without
        // writing any AppState field.
        if (!AppState.isValidDate(ScqmS2Activity.this.yearSpinner.getSelectedItem().toString() + "-" + ScqmS2Activity.this.monthSpinner.getSelectedItem().toString() + "-" + ScqmS2Activity.this.daySpinner.getSelectedItem().toString())) {
          AlertDialog.Builder dialog = new AlertDialog.Builder(ScqmS2Activity.this);
          TextBuilder.showAlert(dialog, "温馨提示", "当前日期不合法，请重新填写!", "确定", null);
          return;
        }

        // AppState is written only after all three checks pass, so a rejected form leaves the
        // earlier saved values untouched.
        AppState.surname = ScqmS2Activity.this.nameInput.getText().toString().trim();

        AppState.zodiac = ScqmS2Activity.this.zodiacSpinner.getSelectedItemPosition();

        if (ScqmS2Activity.this.maleRadio.isChecked())
          AppState.gender = 0;
        else {
          AppState.gender = 1;
        }

        // Positions convert back to values, so year position 99 stores 2000 and month position 0
        // stores 1. These match the offsets onCreate subtracts when restoring.
        AppState.year = (ScqmS2Activity.this.yearSpinner.getSelectedItemPosition() + 1901);
        AppState.month = (ScqmS2Activity.this.monthSpinner.getSelectedItemPosition() + 1);
        AppState.day = (ScqmS2Activity.this.daySpinner.getSelectedItemPosition() + 1);
        AppState.hour = ScqmS2Activity.this.hourSpinner.getSelectedItemPosition();
        AppState.minute = ScqmS2Activity.this.minuteSpinner.getSelectedItemPosition();

        Intent intent = new Intent();
        // A missing "ischeck" extra is forwarded as false, and a missing "poeid" is forwarded as
        // null, since getStringExtra returns null when the key is absent.
        intent.putExtra("ischeck", ScqmS2Activity.this.getIntent().getBooleanExtra("ischeck", false));
        intent.putExtra("poeid", ScqmS2Activity.this.getIntent().getStringExtra("poeid"));

        intent.setClass(ScqmS2Activity.this, QimingActivity.class);
        ScqmS2Activity.this.startActivity(intent);
      }
    });
  }
}
