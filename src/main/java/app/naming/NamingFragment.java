/*
 * Builds the full naming form: the basic birth inputs plus a fixed character, an element choice, a
 * favorable-element mode with two five-element spinners, and a score filter. Everything is saved
 * to AppState before QimingActivity starts. onCreateView inflates the layout, restores saved
 * values or defaults, and then attaches listeners. Several listeners gate features on
 * AppState.loggedIn: a logged-out user's choice is undone and a dialog offers LoginActivity. The
 * two five-element spinners are enabled only while manual mode is selected, and confirm checks the
 * text fields and the date before saving.
 */
package app.naming;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.TextBuilder;

import com.pelvodex.zyscqm.LoginActivity;
import com.pelvodex.zyscqm.LoginedActivity;
import com.pelvodex.zyscqm.QimingActivity;
import com.pelvodex.zyscqm.R;
import com.pelvodex.zyscqm.SetupActivity;

import java.util.Calendar;
import java.util.Date;

public class NamingFragment extends Fragment {

    public Button loginButton;
    public Button setupButton;
    public EditText surnameEdit;
    public RadioGroup calendarGroup;
    public RadioButton solarRadio;
    public Spinner nameLengthSpinner;
    public Spinner yearSpinner;
    public Spinner monthSpinner;
    public Spinner daySpinner;
    public Spinner hourSpinner;
    public Spinner minuteSpinner;
    /**
     * elementSpinner has no listener; it is only restored from and saved to AppState.elementIndex.
     */
    public Spinner elementSpinner;
    public EditText fixedNameEdit;
    public Button confirmButton;
    /**
     * In both five-element spinners, position 0 is the neutral entry. Their listeners accept it as
     * is and reset any other position to 0 when that choice is not allowed.
     */
    public Spinner fiveElementSpinner;
    public Spinner fiveElementCharSpinner;
    public RadioButton autoFavorableRadio;
    public RadioButton manualFavorableRadio;
    public RadioGroup favorableGroup;
    public TextView elementText1;
    public TextView elementText2;
    public CheckBox scoreFilterCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_naming, container, false);

        loginButton = root.findViewById(R.id.loginButton);
        setupButton = root.findViewById(R.id.setupButton);
        surnameEdit = root.findViewById(R.id.surnameEdit);
        solarRadio = root.findViewById(R.id.solarRadio);
        RadioButton lunarRadio = root.findViewById(R.id.lunarRadio);
        calendarGroup = root.findViewById(R.id.calendarGroup);
        nameLengthSpinner = root.findViewById(R.id.nameLengthSpinner);
        yearSpinner = root.findViewById(R.id.yearSpinner);
        monthSpinner = root.findViewById(R.id.monthSpinner);
        daySpinner = root.findViewById(R.id.daySpinner);
        hourSpinner = root.findViewById(R.id.hourSpinner);
        minuteSpinner = root.findViewById(R.id.minuteSpinner);
        elementSpinner = root.findViewById(R.id.elementSpinner);
        fixedNameEdit = root.findViewById(R.id.fixedNameEdit);
        confirmButton = root.findViewById(R.id.confirmButton);
        fiveElementSpinner = root.findViewById(R.id.fiveElementSpinner);
        fiveElementCharSpinner = root.findViewById(R.id.fiveElementCharSpinner);
        autoFavorableRadio = root.findViewById(R.id.autoFavorableRadio);
        manualFavorableRadio = root.findViewById(R.id.manualFavorableRadio);
        favorableGroup = root.findViewById(R.id.favorableGroup);
        elementText1 = root.findViewById(R.id.elementText1);
        elementText2 = root.findViewById(R.id.elementText2);

        // Both five-element spinners start disabled. They become usable only when manual mode is
        // restored below or later picked in favorableGroup.
        fiveElementSpinner.setEnabled(false);
        fiveElementCharSpinner.setEnabled(false);
        scoreFilterCheckBox = root.findViewById(R.id.scoreFilterCheckBox);

        // An empty saved surname means no form has been confirmed yet, so the widgets default to
        // the current date and time.
        if(AppState.surname.length() == 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            int thisYear = c.get(Calendar.YEAR);
            int thisMonth = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Year position 0 is 1901, so 2024 maps to 123. Calendar.MONTH is zero-based and used
            // directly, while the day is shifted down by one.
            yearSpinner.setSelection(thisYear - 1901, true);
            monthSpinner.setSelection(thisMonth, true);
            daySpinner.setSelection(day - 1, true);
            hourSpinner.setSelection(hour, true);
            minuteSpinner.setSelection(minute, true);
            nameLengthSpinner.setSelection(1, true);
        } else {
            surnameEdit.setText(AppState.surname);
            fixedNameEdit.setText(AppState.fixedName);
            // Only calendarType 1 selects lunar here; every other value, including 0, selects
            // solar.
            if(AppState.calendarType == 1) {
                calendarGroup.check(R.id.lunarRadio);
            } else {
                calendarGroup.check(R.id.solarRadio);
            }
            if(AppState.nameLength >= 0) {
                nameLengthSpinner.setSelection(AppState.nameLength, true);
            } else {
                nameLengthSpinner.setSelection(1, true);
            }
            // Saved year, month and day are turned back into positions by undoing the offsets used
            // on confirm, so saved day 15 becomes position 14. Negative saved values leave the
            // spinner at its layout default.
            if(AppState.year >= 0) {
                yearSpinner.setSelection(AppState.year - 1901, true);
            }
            if(AppState.month >= 0) {
                monthSpinner.setSelection(AppState.month - 1, true);
            }
            if(AppState.day >= 0) {
                daySpinner.setSelection(AppState.day - 1, true);
            }
            if(AppState.hour >= 0) {
                hourSpinner.setSelection(AppState.hour, true);
            }
            if(AppState.minute >= 0) {
                minuteSpinner.setSelection(AppState.minute, true);
            }
            if(AppState.elementIndex >= 0) {
                elementSpinner.setSelection(AppState.elementIndex, true);
            }

            // favorableMode 1 means automatic and 2 means manual. This runs before favorableGroup
            // gets its listener, so checking a radio here shows no login dialog. That is why the
            // label colors and spinner enabling are repeated by hand. Mode 0 leaves both radios
            // unchecked and the spinners disabled.
            if(AppState.favorableMode == 1) {
                autoFavorableRadio.setChecked(true);
                elementText1.setTextColor(getResources().getColor(R.color.deep_gray));
                elementText2.setTextColor(getResources().getColor(R.color.deep_gray));
                fiveElementSpinner.setEnabled(false);
                fiveElementCharSpinner.setEnabled(false);
            }
            if(AppState.favorableMode == 2) {
                manualFavorableRadio.setChecked(true);
                elementText1.setTextColor(getResources().getColor(R.color.green));
                elementText2.setTextColor(getResources().getColor(R.color.green));
                fiveElementSpinner.setEnabled(true);
                fiveElementCharSpinner.setEnabled(true);
            }

            // The five-element positions are restored even while the spinners are disabled, so an
            // earlier manual choice is kept when the user switches back to manual.
            fiveElementSpinner.setSelection(AppState.fiveElementIndex);
            fiveElementCharSpinner.setSelection(AppState.fiveElementCharIndex);
        }

        loginButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppState.loggedIn) {
                    Intent i = new Intent(getActivity(), LoginedActivity.class);
                    getActivity().startActivity(i);
                } else {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(i);
                }
            }
        });

        setupButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), SetupActivity.class);
                getActivity().startActivity(i);
            }
        });

        // Only logged-in users may turn the score filter on, while unchecking is always allowed.
        // The setChecked(false) call re-enters this listener with isChecked false, which returns
        // at the first test, so the dialog appears once.
        scoreFilterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (AppState.loggedIn || !isChecked) return;
                scoreFilterCheckBox.setChecked(false);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("温馨提示");
                builder.setMessage("要使用分数筛选功能," + "可以点左上角头像登录会员!");
                builder.setNeutralButton("登录会员", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
                builder.setNegativeButton("继续", null);
                builder.show();
            }
        });

        // Picking a favorable mode restyles the two labels and toggles both five-element spinners,
        // gray and disabled for automatic, green and enabled for manual.
        favorableGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(autoFavorableRadio.getId()==checkedId) {
                    elementText1.setTextColor(getResources().getColor(R.color.deep_gray));
                    elementText2.setTextColor(getResources().getColor(R.color.deep_gray));
                    fiveElementSpinner.setEnabled(false);
                    fiveElementCharSpinner.setEnabled(false);
                    // Automatic mode needs login. For a logged-out user the auto radio is
                    // unchecked, which leaves neither mode selected and saves favorableMode as 0
                    // on confirm. A dialog then offers to log in or continue.
                    if(!AppState.loggedIn) {
                        if(autoFavorableRadio.isChecked()) autoFavorableRadio.setChecked(false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("温馨提示");
                        builder.setMessage("要使用自动喜用神功能," + "可以点左上角头像登录会员!");
                        builder.setNeutralButton("登录会员", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), LoginActivity.class);
                                getActivity().startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("继续", null);
                        builder.show();
                    }
                } else if(manualFavorableRadio.getId()==checkedId) {
                    elementText1.setTextColor(getResources().getColor(R.color.green));
                    elementText2.setTextColor(getResources().getColor(R.color.green));
                    fiveElementSpinner.setEnabled(true);
                    fiveElementCharSpinner.setEnabled(true);
                }
            }
        });

        fiveElementSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is always accepted. This is also why the reset to 0 below does not
                // bring up the dialog a second time.
                if(position == 0) return;

                if (!AppState.loggedIn) {
                    fiveElementSpinner.setSelection(0);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("温馨提示");
                    builder.setMessage("要指定汉字的五行," + "可以点左上角头像登录会员!");
                    builder.setNeutralButton("登录会员", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), LoginActivity.class);
                            getActivity().startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("继续", null);
                    builder.show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        fiveElementCharSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if(position == 0) return;

                // Name length position 0 is the case the message calls a single-character given
                // name, which has no second character to assign an element to. This check runs
                // before the login check, so a logged-out user sees only this message.
                if(nameLengthSpinner.getSelectedItemPosition() == 0) {
                    fiveElementCharSpinner.setSelection(0);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    TextBuilder.showAlert(builder, "温馨提示",
                            "取单字名,名字没有第二个字可以指定五行!", "确定", null);
                    return;
                }

                // A logged-out user cannot pick a character element; the spinner is reset to
                // neutral and a login dialog is offered.
                if (!AppState.loggedIn) {
                    fiveElementCharSpinner.setSelection(0);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("温馨提示");
                    builder.setMessage("要指定汉字的五行," + "可以点左上角头像登录会员!");
                    builder.setNeutralButton("登录会员", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), LoginActivity.class);
                            getActivity().startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("继续", null);
                    builder.show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank surname stops confirmation before any other check and before any
                // AppState write.
                if(surnameEdit.getText().toString().trim().length()==0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    TextBuilder.showAlert(builder, "温馨提示",
                            "请填写好姓氏，再开始取名!", "确定", null);
                    surnameEdit.requestFocus();
                    return;
                }
                // A surname longer than two characters is cut to its first two in the field
                // itself. The Chinese-character check and the saved value then both use the
                // shortened text, so a three-character entry keeps only its first two.
                if(surnameEdit.getText().toString().trim().length()>2) {
                    surnameEdit.setText(surnameEdit.getText().toString().trim().substring(0, 2));
                }
                if(!AppState.isChineseName(surnameEdit.getText().toString().trim())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    TextBuilder.showAlert(builder, "温馨提示",
                            "姓氏必须为中文，请重新填写!", "确定", null);
                    surnameEdit.requestFocus();
                    return;
                }
                // The fixed text is run through the same isChineseName check as the surname before
                // the date is examined.
                if(!AppState.isChineseName(fixedNameEdit.getText().toString().trim())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    TextBuilder.showAlert(builder, "温馨提示",
                            "固定字必须为中文，请重填!!", "确定", null);
                    fixedNameEdit.requestFocus();
                    return;
                }

                // The three date spinners are chosen independently, so their texts are joined as
                // year-month-day and the date is checked as a whole.
                String date = yearSpinner.getSelectedItem().toString() + "-"
                        + monthSpinner.getSelectedItem().toString() + "-"
                        + daySpinner.getSelectedItem().toString();
                if(!AppState.isValidDate(date)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    TextBuilder.showAlert(builder, "温馨提示",
                            "当前日期不合法，请重新填写!", "确定", null);
                    return;
                }

                // All writes happen after every check has passed, so a rejected form leaves the
                // previously saved values unchanged.
                AppState.surname = surnameEdit.getText().toString().trim();
                AppState.nameLength = nameLengthSpinner.getSelectedItemPosition();
                if(solarRadio.isChecked()) {
                    AppState.calendarType = 0;
                } else {
                    AppState.calendarType = 1;
                }
                // The position offsets are reversed: year position 123 becomes 2024, month and day
                // gain one, and hour and minute keep their positions.
                AppState.year = yearSpinner.getSelectedItemPosition() + 1901;
                AppState.month = monthSpinner.getSelectedItemPosition() + 1;
                AppState.day = daySpinner.getSelectedItemPosition() + 1;
                AppState.hour = hourSpinner.getSelectedItemPosition();
                AppState.minute = minuteSpinner.getSelectedItemPosition();
                AppState.elementIndex = elementSpinner.getSelectedItemPosition();
                AppState.fixedName = fixedNameEdit.getText().toString().trim();
                // favorableMode stays 0 when neither radio is checked, for example after a
                // logged-out user's automatic choice was cleared.
                AppState.favorableMode = 0;   // 未指定
                if(autoFavorableRadio.isChecked()) AppState.favorableMode = 1;
                if(manualFavorableRadio.isChecked()) AppState.favorableMode = 2;
                // Both five-element positions are saved whatever the mode, even while the spinners
                // are disabled.
                AppState.fiveElementIndex = fiveElementSpinner.getSelectedItemPosition();
                AppState.fiveElementCharIndex = fiveElementCharSpinner.getSelectedItemPosition();
                // For name length position 0 the character-element choice is cleared, matching the
                // listener rule, so an earlier pick from a longer name length is not passed on.
                if(AppState.nameLength == 0) AppState.fiveElementCharIndex = 0;
                // For logged-out users the box can only be false here, because its listener
                // unchecks it.
                AppState.scoreFilter = scoreFilterCheckBox.isChecked();

                // The Intent carries no extras, so the next screen gets the inputs only through
                // the AppState fields set above.
                Intent i = new Intent();
                i.setClass(getActivity(), QimingActivity.class);
                getActivity().startActivity(i);
            }
        });

        return root;
    }
}
