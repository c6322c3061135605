/*
 * Collects a surname, given name, gender and birth date and time, then opens ShowActivity to score
 * the name. onCreate binds the layout widgets. It fills them from the current clock when AppState
 * holds no surname, and otherwise from the birth fields saved earlier in AppState. The score
 * button checks the inputs in a fixed order and stops at the first failure with an alert. Only
 * after every check passes does it write the surname, gender and birth fields back into AppState.
 * The given name is not stored there; it travels to ShowActivity as the intent extra "sn".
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

import app.util.TextBuilder;
import app.naming.AppState;

import java.util.Calendar;
import java.util.Date;

/**取名-测名分数**/
public class PingActivity extends BaseActivity {
    public EditText surnameInput,givenNameInput;

    public RadioGroup genderGroup;
    public RadioButton maleRadio;
    /**
     * Spinner positions map to values like this: year is position plus 1901, month and day are
     * position plus one, and hour and minute equal the position.
     */
    public Spinner yearSpinner,monthSpinner,daySpinner,hourSpinner,minuteSpinner;

    public Button scoreButton;

    public Button backButton;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 装入布局文件
        setContentView(R.layout.ping);
        // 取得组件并设置
        surnameInput= (EditText)findViewById(R.id.surnameInput);
        givenNameInput= (EditText)findViewById(R.id.givenNameInput);
        maleRadio=(RadioButton)findViewById(R.id.maleRadio);
        RadioButton femaleRadio=(RadioButton)findViewById(R.id.femaleRadio);
        genderGroup=(RadioGroup)findViewById(R.id.genderGroup);
        yearSpinner=(Spinner)findViewById(R.id.yearSpinner);
        monthSpinner=(Spinner)findViewById(R.id.monthSpinner);
        daySpinner=(Spinner)findViewById(R.id.daySpinner);
        hourSpinner=(Spinner)findViewById(R.id.hourSpinner);
        minuteSpinner=(Spinner)findViewById(R.id.minuteSpinner);

        scoreButton = (Button)findViewById(R.id.scoreButton);
        backButton= (Button)findViewById(R.id.backButton);

        // 输入参数
        if (AppState.surname.length()==0) {
            // 无保存数据则设置为当前时间
            Calendar calendar=Calendar.getInstance();
            // Defaults come from the current moment. Calendar.MONTH is zero-based, so month is
            // used as a spinner position unchanged, while day needs minus one.
            calendar.setTime(new Date());
            // Year position is year minus 1901, so 2024 selects position 123.
            int year=calendar.get(Calendar.YEAR);
            int month=calendar.get(Calendar.MONTH);
            int day=calendar.get(Calendar.DAY_OF_MONTH);
            int hour=calendar.get(Calendar.HOUR_OF_DAY);
            int minute=calendar.get(Calendar.MINUTE);
            // 设置当前值
            yearSpinner.setSelection(year-1900-1,true);
            monthSpinner.setSelection(month,true);
            daySpinner.setSelection(day-1,true);
            hourSpinner.setSelection(hour,true);
            minuteSpinner.setSelection(minute,true);
        } else {
            // 否则根据AppState恢复
            surnameInput.setText(AppState.surname);
            // Gender 0 selects the male button; any other value selects female.
            if (AppState.gender==0) {
                genderGroup.check(R.id.maleRadio);
            } else {
                genderGroup.check(R.id.femaleRadio);
            }

            // A negative saved value skips its spinner, leaving whatever the layout selects by
            // default.
            if (AppState.birthYear>=0) {
                yearSpinner.setSelection(AppState.birthYear-1900-1,true);
            }
            if (AppState.birthMonth>=0) {
                // birthMonth is stored one-based (see the save below), so March, stored as 3,
                // becomes position 2.
                monthSpinner.setSelection(AppState.birthMonth-1,true);
            }
            if (AppState.birthDay>=0) {
                daySpinner.setSelection(AppState.birthDay-1,true);
            }
            if (AppState.birthHour>=0) {
                hourSpinner.setSelection(AppState.birthHour,true);
            }
            if (AppState.birthMinute>=0) {
                minuteSpinner.setSelection(AppState.birthMinute,true);
            }
        }

        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the activity referenced by currentActivity without saving any input.
                PingActivity.this.currentActivity.finish();
            }
        });

        // 查看
        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: surname present, given name present, each name
                // Chinese, then a valid date. The first failure shows an alert, moves focus to the
                // offending field where there is one, and returns before AppState is touched.
                if (surnameInput.getText().toString().trim().length()==0) {
                    TextBuilder.showAlert(
                            new AlertDialog.Builder(PingActivity.this),
                            "温馨提示",
                            "请填写好姓氏，再测名评分!",
                            "确定",
                            null);
                    surnameInput.requestFocus();
                    return;
                }
                if (givenNameInput.getText().toString().trim().length()==0) {
                    TextBuilder.showAlert(
                            new AlertDialog.Builder(PingActivity.this),
                            "温馨提示",
                            "请填写好名字，再测名评分!",
                            "确定",
                            null);
                    givenNameInput.requestFocus();
                    return;
                }
                // Both fields are trimmed before this check, so surrounding spaces are not passed
                // to isChineseName.
                if (!AppState.isChineseName(surnameInput.getText().toString().trim())) {
                    TextBuilder.showAlert(
                            new AlertDialog.Builder(PingActivity.this),
                            "温馨提示",
                            "姓氏必须为中文，请重新填写!",
                            "确定",
                            null);
                    surnameInput.requestFocus();
                    return;
                }
                if (!AppState.isChineseName(givenNameInput.getText().toString().trim())) {
                    TextBuilder.showAlert(
                            new AlertDialog.Builder(PingActivity.this),
                            "温馨提示",
                            "名字必须为中文，请重新填写!",
                            "确定",
                            null);
                    givenNameInput.requestFocus();
                    return;
                }
                // Validation uses the displayed text of the selected items joined as
                // year-month-day, while the values saved below come from positions. The date alert
                // has no field to focus.
                if (!AppState.isValidDate(yearSpinner.getSelectedItem().toString()+"-"+monthSpinner.getSelectedItem().toString()+"-"+daySpinner.getSelectedItem().toString())) {
                    TextBuilder.showAlert(
                            new AlertDialog.Builder(PingActivity.this),
                            "温馨提示",
                            "当前日期不合法，请重新填写!",
                            "确定",
                            null);
                    return;
                }

                // 赋值到AppState
                AppState.surname=surnameInput.getText().toString().trim();
                // Only the surname is written to AppState; when male is unchecked, gender is
                // stored as 1.
                if (maleRadio.isChecked()) {
                    AppState.gender=0;
                } else {
                    AppState.gender=1;
                }
                // Reverses the position mapping, so year position 123 saves 2024 and month
                // position 2 saves 3.
                AppState.birthYear=yearSpinner.getSelectedItemPosition()+1900+1;
                AppState.birthMonth=monthSpinner.getSelectedItemPosition()+1;
                AppState.birthDay=daySpinner.getSelectedItemPosition()+1;
                AppState.birthHour=hourSpinner.getSelectedItemPosition();
                AppState.birthMinute=minuteSpinner.getSelectedItemPosition();

                // 跳转
                Intent intent=new Intent();
                // The trimmed given name reaches ShowActivity only through the "sn" extra.
                intent.putExtra("sn",givenNameInput.getText().toString().trim());
                intent.setClass(PingActivity.this,ShowActivity.class);
                startActivity(intent);
            }
        });

    }
}
