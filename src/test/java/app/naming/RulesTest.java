/*
 * Unit checks on the static rules in AppState, the element counts and suggestions of BaziAnalysis,
 * and the pinyin output of NameAnalyzer.
 */
package app.naming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.util.Calendar;

import org.junit.Test;

/** The checks and calculations that the naming jobs rest on. */
public class RulesTest {

    @Test
    public void chineseNamesAreIdeographsOnly() {
        assertTrue(AppState.isChineseName("欧阳"));
        // An empty string passes, so an empty surname has to be caught by a check of its own.
        assertTrue(AppState.isChineseName(""));
        assertFalse(AppState.isChineseName("Li"));
        assertFalse(AppState.isChineseName("王1"));
        assertFalse(AppState.isChineseName("王 明"));
    }

    @Test
    public void onlyRealCalendarDatesAreValid() {
        // Dates are year-month-day without zero padding. 29 February passes only in a leap year,
        // and a date with two parts fails.
        assertTrue(AppState.isValidDate("2024-2-29"));
        assertFalse(AppState.isValidDate("2023-2-29"));
        assertFalse(AppState.isValidDate("2024-2-30"));
        assertFalse(AppState.isValidDate("2024-4-31"));
        assertFalse(AppState.isValidDate("2024-13-1"));
        assertFalse(AppState.isValidDate("2024-3"));
    }

    @Test
    public void loginExpiryIsReadFromTheReply() throws ParseException {
        Calendar expiry = Calendar.getInstance();
        expiry.setTime(AppState.parseDate("2027-03-05 18:30:00"));
        assertEquals(2027, expiry.get(Calendar.YEAR));
        // Calendar months count from zero, so March is 2.
        assertEquals(Calendar.MARCH, expiry.get(Calendar.MONTH));
        assertEquals(18, expiry.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void weakChartsAskForTheProducingElementStrongOnesForTheControllingOne() {
        // BaziAnalysis reads the surname from AppState, and a two-character surname is reported as
        // 复姓.
        AppState.surname = "欧阳";
        BaziAnalysis weak = new BaziAnalysis(1980, 1, 10, 12, 0);
        assertEquals("壬", weak.pillars[2].stemChar);
        // The same and different counts cover all eight characters: 1 + 7 = 8. One same-element
        // character gives 身弱 and a 金 suggestion, five give 身强 and 木, and four in the 2000 chart
        // give no suggestion, 无.
        assertEquals(1, weak.sameElementCount);
        assertEquals(7, weak.differentElementCount);
        assertEquals("身弱", weak.strength);
        assertEquals("金", weak.suggestedChar);
        assertEquals("缺金木", weak.dominantElement);
        assertTrue(weak.surnameAnalysis.contains("复姓"));

        BaziAnalysis strong = new BaziAnalysis(1981, 1, 10, 12, 0);
        assertEquals(5, strong.sameElementCount);
        assertEquals("身强", strong.strength);
        assertEquals("木", strong.suggestedChar);
        assertEquals(8, strong.metalCount + strong.woodCount + strong.waterCount + strong.fireCount + strong.earthCount);

        BaziAnalysis even = new BaziAnalysis(2000, 1, 1, 0, 0);
        assertEquals(4, even.sameElementCount);
        assertEquals("无", even.suggestedChar);
    }

    @Test
    public void pinyinHasToneMarksAndKeepsOtherCharacters() {
        // Syllables carry tone marks and are joined by single spaces, and a non-Chinese character
        // such as A is kept as it is.
        assertEquals("xiǎo míng", new NameAnalyzer().analyze("小明"));
        assertEquals("lè lè A", new NameAnalyzer().analyze("乐乐A"));
    }
}
