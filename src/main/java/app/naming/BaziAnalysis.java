/*
 * Computes the four pillars of a solar birth date and time, with their elements and 纳音. It then
 * counts the eight element characters to judge the day master's strength, the element to favour
 * and the missing elements. The constructor fills every field in one pass, and afterwards the
 * instance is only read, through the public fields and the get methods. surnameAnalysis is taken
 * from AppState.surname, so that field must be set before construction. QimingActivity uses
 * suggestedChar to filter names.
 */
package app.naming;

import com.nlf.calendar.EightChar;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

/**
 * Eight-character (八字) analysis of a solar birth date and time. Everything is computed in the
 * constructor; the calendar work (lunar date, pillars, 五行, 纳音, 生肖, 星座) comes from the lunar
 * library.
 */
public class BaziAnalysis
{
    public static class Pillar
    {
        public String stemChar = "";
        public String branchChar = "";
        // Two element characters, stem first, e.g. "金火"
        public String elements = "";
        public String nayin = "";
    }

    // Element order used for the missing list: 金木水火土
    private static final String ELEMENTS = "金木水火土";

    /**
     * The index order is year, month, day, hour. The day pillar at index 2 supplies the day
     * master.
     */
    public Pillar[] pillars = new Pillar[4];
    public String zodiac = "";
    public String constellation = "";

    /**
     * Each count is how often that element appears among the eight stem and branch element
     * characters. The five counts sum to 8 when every character is one of 金木水火土.
     */
    public int metalCount;
    public int woodCount;
    public int waterCount;
    public int fireCount;
    public int earthCount;

    public int sameElementCount;
    public int differentElementCount;
    public String strength = "";
    public String dominantElement = "";
    public String suggestedChar = "";
    public String surnameAnalysis = "";

    /**
     * Display strings built in the constructor: the solar date, the lunar date, the labelled
     * pillars, the bare pillars, the pillar elements and the 纳音. Pillars are separated by single
     * spaces.
     */
    private String gl = "";
    private String cl = "";
    private String sz = "";
    private String bz = "";
    private String wh = "";
    private String nayin = "";

    public BaziAnalysis(int year, int month, int day, int hour, int minute)
    {
        // Seconds are fixed at 0.
        Solar solar = Solar.fromYmdHms(year, month, day, hour, minute, 0);
        Lunar lunar = solar.getLunar();
        EightChar eightChar = lunar.getEightChar();

        gl = year + "年" + month + "月" + day + "日 " + hour + "时" + minute + "分";
        cl = lunar.getYearInGanZhi() + "年 " + lunar.getMonthInChinese() + "月" + lunar.getDayInChinese() + " " + lunar.getTimeZhi() + "时";
        zodiac = lunar.getYearShengXiao();
        constellation = solar.getXingZuo();
        // Appends 座 only when the library's name lacks it, so every value ends the same way.
        if (!constellation.endsWith("座"))
        {
            constellation += "座";
        }

        pillars[0] = makePillar(eightChar.getYearGan(), eightChar.getYearZhi(), eightChar.getYearWuXing(), eightChar.getYearNaYin());
        pillars[1] = makePillar(eightChar.getMonthGan(), eightChar.getMonthZhi(), eightChar.getMonthWuXing(), eightChar.getMonthNaYin());
        pillars[2] = makePillar(eightChar.getDayGan(), eightChar.getDayZhi(), eightChar.getDayWuXing(), eightChar.getDayNaYin());
        pillars[3] = makePillar(eightChar.getTimeGan(), eightChar.getTimeZhi(), eightChar.getTimeWuXing(), eightChar.getTimeNaYin());

        String[] names = {"年柱", "月柱", "日柱", "时柱"};
        for (int i = 0; i < 4; i++)
        {
            Pillar p = pillars[i];
            // The hour pillar gets no separator, so the joined strings have no trailing space.
            String sep = i < 3 ? " " : "";
            sz += names[i] + "：" + p.stemChar + p.branchChar + sep;
            bz += p.stemChar + p.branchChar + sep;
            wh += p.elements + sep;
            nayin += p.nayin + sep;
            // Counts each element character of the pillar, normally two, stem first.
            for (int k = 0; k < p.elements.length(); k++)
            {
                count(p.elements.substring(k, k + 1));
            }
        }

        // 日主 is the day stem; 同类 = its own element plus the element that produces it
        String master = stemElement(pillars[2].stemChar);
        String producer = producerOf(master);
        int[] counts = {metalCount, woodCount, waterCount, fireCount, earthCount};
        // Example: day stem 丙 gives master 火 and producer 木. With fire 2 and wood 1, the same-kind
        // count is 3 and the other count is 8 - 3 = 5, so strength is 身弱 and suggestedChar is 木.
        sameElementCount = counts[ELEMENTS.indexOf(master)] + counts[ELEMENTS.indexOf(producer)];
        differentElementCount = 8 - sameElementCount;
        strength = sameElementCount > differentElementCount ? "身强" : "身弱";
        // A 4 to 4 tie keeps strength 身弱 from the line above but favours no element.
        if (sameElementCount == differentElementCount)
        {
            suggestedChar = "无";
        } else if (sameElementCount > differentElementCount)
        {
            // A strong chart favours the element that controls the day master, for example 水 for
            // 火.
            suggestedChar = controllerOf(master);
        } else
        {
            suggestedChar = producer;
        }

        String missing = "";
        for (int i = 0; i < 5; i++)
        {
            if (counts[i] == 0)
            {
                // Missing elements are listed in 金木水火土 order. For example, a chart with no water
                // and no earth gives 缺水土.
                missing += ELEMENTS.substring(i, i + 1);
            }
        }
        dominantElement = missing.length() == 0 ? "齐全" : "缺" + missing;

        // A trimmed surname of two characters is treated as a compound surname. Any other length,
        // including empty, is treated as a single surname.
        if (AppState.surname.trim().length() == 2)
        {
            surnameAnalysis = AppState.surname.trim() + " 为复姓，天格为两字笔画数之和";
        } else
        {
            surnameAnalysis = AppState.surname.trim() + " 为单姓，天格为姓氏笔画数加一";
        }
    }

    public String getGl()
    {
        return gl;
    }

    public String getCl()
    {
        return cl;
    }

    public String getSz()
    {
        return sz;
    }

    public String getBz()
    {
        return bz;
    }

    public String getWh()
    {
        return wh;
    }

    public String getNayin()
    {
        return nayin;
    }

    private Pillar makePillar(String stem, String branch, String elements, String nayin)
    {
        Pillar p = new Pillar();
        p.stemChar = stem;
        p.branchChar = branch;
        p.elements = elements;
        p.nayin = nayin;
        return p;
    }

    private void count(String element)
    {
        // Any string other than the five element characters is ignored without an error.
        if (element.equals("金"))
        {
            metalCount++;
        } else if (element.equals("木"))
        {
            woodCount++;
        } else if (element.equals("水"))
        {
            waterCount++;
        } else if (element.equals("火"))
        {
            fireCount++;
        } else if (element.equals("土"))
        {
            earthCount++;
        }
    }

    private static String stemElement(String stem)
    {
        // The ten stems map in pairs onto 木火土金水, so 甲 and 乙 give 木 and 庚 gives 金. An unknown stem
        // gives an empty string.
        int i = "甲乙丙丁戊己庚辛壬癸".indexOf(stem);
        return i < 0 ? "" : "木木火火土土金金水水".substring(i, i + 1);
    }

    // 生我: 土生金 水生木 金生水 木生火 火生土
    private static String producerOf(String element)
    {
        // The position in ELEMENTS picks the matching character, for example 火 at index 3 gives 木.
        int i = ELEMENTS.indexOf(element);
        return "土水金木火".substring(i, i + 1);
    }

    // 克我: 火克金 金克木 土克水 水克火 木克土
    private static String controllerOf(String element)
    {
        // Same lookup as producerOf; for example, 火 at index 3 gives 水.
        int i = ELEMENTS.indexOf(element);
        return "火金土水木".substring(i, i + 1);
    }
}
