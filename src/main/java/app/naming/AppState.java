/*
 * Holds process-wide static values that screens read and write directly instead of passing them to
 * each other: the naming form inputs, the member's login and counters, the settings, the database
 * path and the server address table. Values last only while the process lives. SetupActivity and
 * ChgActivity write settings to the tb_setup table themselves. The helpers validate form input,
 * parse timestamps, build request URLs and read stored text through decode.
 */
package app.naming;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The app's shared static state: the form values the screens hand on, the member's login and the
 * settings read from tb_setup, with the checks the forms use.
 */
public class AppState {

    // 取名表单
    public static String surname = "";
    public static String fixedName = "";
    public static int gender = 0;
    public static int calendarType = 0;
    public static int favorableMode = 0;
    public static int fiveElementIndex = 0;
    public static int fiveElementCharIndex = 0;
    public static boolean scoreFilter = false;
    /**
     * -1 marks a value not yet chosen. QimingActivity builds a one-character given name when
     * nameLength is 0 and a two-character name for any other value, including -1.
     */
    public static int nameLength = -1;
    public static int elementIndex = -1;
    public static int zodiac = -1;
    public static int year = -1;
    public static int month = -1;
    public static int day = -1;
    public static int hour = -1;
    public static int minute = -1;
    public static int birthYear = -1;
    public static int birthMonth = -1;
    public static int birthDay = -1;
    public static int birthHour = -1;
    public static int birthMinute = -1;

    // 会员
    public static int accountState = 217;
    public static boolean loggedIn = false;
    public static int validMinutes = 60;
    public static Date expireDate = new Date();
    public static String username = "";
    public static String password = "";
    public static String savedUser = "";
    public static String savedPwd = "";
    public static int counter1 = 0;
    public static int counter2 = 0;
    public static int counter3 = 0;

    // 设置
    public static int mzkMode = 0;
    public static String mzkName = "";
    public static int nSpeed = 0;
    public static boolean autoLogin = false;
    public static boolean settingsLoaded = false;
    public static boolean returnToHome = false;

    public static String dbDir = "";
    public static String dbFileName = "zyscqm.db";

    // 会员服务器，默认为本机上 stubs/ 的替身
    public static String baseUrl = "http://127.0.0.1:8765/";
    /**
     * Both tables have 200 slots. Callers index them with an ID taken modulo 200, and ChgActivity
     * uses slot 125 as the path for the password request.
     */
    public static String[] urls = new String[200];
    public static boolean urlsRotated = false;
    public static String[] keys = new String[200];

    static {
        // Filling both tables with empty strings means an unset slot adds nothing in buildUrl
        // instead of the text "null".
        Arrays.fill(urls, "");
        Arrays.fill(keys, "");
    }

    public static boolean isChineseName(String s) {
        // Walks by code point, so a character outside the BMP, stored as a surrogate pair, is
        // tested as one ideograph. An empty string passes because the loop never runs.
        for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
            if (!Character.isIdeographic(s.codePointAt(i))) return false;
        }
        return true;
    }

    public static boolean isValidDate(String s) {
        String[] p = s.split("-");
        if (p.length != 3) return false;
        try {
            Calendar c = new GregorianCalendar();
            // With leniency off, out-of-range fields such as month 13, or day 30 in month 2, throw
            // when getTime computes the fields instead of rolling into the next month.
            c.setLenient(false);
            c.clear();
            c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
            // The returned Date is discarded; the call exists only to trigger validation.
            c.getTime();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static Date parseDate(String s) throws ParseException {
        // A new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe. Text that does not match the pattern throws ParseException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String buildUrl(String host, String path) {
        return host + path;
    }

    public static String timeStamp() {
        // Milliseconds since the epoch, appended as the t query parameter so each request URL
        // differs.
        return String.valueOf(System.currentTimeMillis());
    }

    // 数据库中的文字以明文保存
    public static String decode(String text, String key) {
        return text;
    }
}
