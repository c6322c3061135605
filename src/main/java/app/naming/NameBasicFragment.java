/*
 * Collects the basic inputs for name generation: the surname, solar or lunar calendar, the name
 * length and a birth date and time. It hands them to QimingActivity through static AppState
 * fields. onCreateView inflates the layout and fills the widgets, either with the current date and
 * time when no surname is saved or with the values AppState already holds. It then wires three
 * buttons. The confirm handler checks the surname and the date before it writes anything, so
 * AppState changes only after every check passes.
 */
package app.naming;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import app.util.TextBuilder;

import com.pelvodex.zyscqm.LoginActivity;
import com.pelvodex.zyscqm.LoginedActivity;
import com.pelvodex.zyscqm.R;
import com.pelvodex.zyscqm.SetupActivity;
import com.pelvodex.zyscqm.QimingActivity;

import java.util.Calendar;
import java.util.Date;

public class NameBasicFragment extends Fragment {

    /**
     * Public widget references are assigned in onCreateView and stay null until it runs.
     */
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
    public Button confirmButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is not attached to container here, because the fragment framework adds
        // the returned view itself.
        View root = inflater.inflate(R.layout.fragment_name_basic, container, false);

        loginButton = root.findViewById(R.id.loginButton);
        setupButton = root.findViewById(R.id.setupButton);
        surnameEdit = root.findViewById(R.id.surnameEdit);
        calendarGroup = root.findViewById(R.id.calendarGroup);
        solarRadio = root.findViewById(R.id.solarRadio);
        // lunarRadio is only looked up here; the lunar choice is made through calendarGroup.check
        // by its id.
        RadioButton lunarRadio = root.findViewById(R.id.lunarRadio);
        nameLengthSpinner = root.findViewById(R.id.nameLengthSpinner);
        yearSpinner = root.findViewById(R.id.yearSpinner);
        monthSpinner = root.findViewById(R.id.monthSpinner);
        daySpinner = root.findViewById(R.id.daySpinner);
        hourSpinner = root.findViewById(R.id.hourSpinner);
        minuteSpinner = root.findViewById(R.id.minuteSpinner);
        confirmButton = root.findViewById(R.id.nextButton);

        // An empty saved surname is read as nothing confirmed yet, since the confirm handler below
        // stores a surname only after rejecting a blank one. In that case the form defaults to the
        // current moment.
        if(AppState.surname.length() == 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            int thisYear = c.get(Calendar.YEAR);
            int thisMonth = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Spinner positions are offsets from the first entry, and year position 0 stands for
            // 1901, so 2024 selects position 123. Calendar.MONTH is already zero-based and maps
            // straight to the month position, while the day of month is shifted down by one. Hour
            // and minute positions equal their values.
            yearSpinner.setSelection(thisYear - 1901, true);
            monthSpinner.setSelection(thisMonth, true);
            daySpinner.setSelection(day - 1, true);
            hourSpinner.setSelection(hour, true);
            minuteSpinner.setSelection(minute, true);
            // Position 1 is the default name length, and it is also the fallback when a saved
            // length is negative.
            nameLengthSpinner.setSelection(1, true);
        } else {
            surnameEdit.setText(AppState.surname);
            // Only calendarType 0 selects solar here; any other value selects lunar.
            if(AppState.calendarType == 0) {
                calendarGroup.check(R.id.solarRadio);
            } else {
                calendarGroup.check(R.id.lunarRadio);
            }
            if(AppState.nameLength >= 0) {
                nameLengthSpinner.setSelection(AppState.nameLength, true);
            } else {
                nameLengthSpinner.setSelection(1, true);
            }
            // Saved date fields hold real values: a full year, and a month and day counted from 1.
            // Each is turned back into a position by undoing the offsets applied on confirm, so
            // saved month 3 becomes position 2. A negative value leaves that spinner at its layout
            // default.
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
        }

        loginButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppState.loggedIn is read at click time, so the target screen follows the
                // current login state rather than the state when the view was built.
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

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only surname is rejected, and focus goes back to the
                // field. The return stops the handler before any AppState field is written.
                if(surnameEdit.getText().toString().trim().length()==0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    TextBuilder.showAlert(builder, "温馨提示",
                            "请填写好姓氏，再点下一步!", "确定", null);
                    surnameEdit.requestFocus();
                    return;
                }
                if(!AppState.isChineseName(surnameEdit.getText().toString().trim())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    TextBuilder.showAlert(builder, "温馨提示",
                            "姓氏必须为中文，请重新填写!", "确定", null);
                    surnameEdit.requestFocus();
                    return;
                }

                // The three spinners are chosen independently, so their item texts are joined as
                // year-month-day and the whole date is checked with AppState.isValidDate.
                String date = yearSpinner.getSelectedItem().toString() + "-"
                        + monthSpinner.getSelectedItem().toString() + "-"
                        + daySpinner.getSelectedItem().toString();
                if(!AppState.isValidDate(date)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    TextBuilder.showAlert(builder, "温馨提示",
                            "当前日期不合法，请重新填写!", "确定", null);
                    return;
                }

                // Values are written only after all checks pass. nameLength stores the spinner
                // position itself, not a character count.
                AppState.surname = surnameEdit.getText().toString().trim();
                AppState.nameLength = nameLengthSpinner.getSelectedItemPosition();
                if(solarRadio.isChecked()) {
                    AppState.calendarType = 0;
                } else {
                    AppState.calendarType = 1;
                }
                // Positions are converted back to values: year position 123 becomes 2024, month
                // and day gain one, and hour and minute are stored as their positions.
                AppState.year = yearSpinner.getSelectedItemPosition() + 1901;
                AppState.month = monthSpinner.getSelectedItemPosition() + 1;
                AppState.day = daySpinner.getSelectedItemPosition() + 1;
                AppState.hour = hourSpinner.getSelectedItemPosition();
                AppState.minute = minuteSpinner.getSelectedItemPosition();

                // The Intent carries no extras, so the inputs reach the next screen only through
                // the AppState fields set above.
                Intent i = new Intent();
                i.setClass(getActivity(), QimingActivity.class);
                getActivity().startActivity(i);
            }
        });

        return root;
    }
}
