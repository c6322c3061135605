package app.naming;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns a name into tone-marked pinyin, one syllable per character separated by single spaces,
 * e.g. "小明" gives "xiǎo míng". A character without pinyin is kept as it is.
 */
public class NameAnalyzer
{
    /**
     * An empty name gives "".
     */
    public String analyze(String name)
    {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        // Tone marks need the ü character, pinyin4j refuses them with "u:" or "v"
        format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < name.length())
        {
            int codePoint = name.codePointAt(i);
            String text = new String(Character.toChars(codePoint));
            // Stepping by code point keeps a supplementary character whole. It has length 2, so it
            // skips the lookup and is kept as is.
            i += Character.charCount(codePoint);
            String syllable = text;
            if (text.length() == 1)
            {
                try
                {
                    String[] readings = PinyinHelper.toHanyuPinyinStringArray(text.charAt(0), format);
                    // The first reading is used for characters with several
                    if (readings != null && readings.length > 0)
                    {
                        syllable = toCaron(readings[0]);
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e)
                {
                    syllable = text;
                }
            }
            // One space between syllables, with none leading or trailing.
            if (result.length() > 0)
            {
                result.append(' ');
            }
            result.append(syllable);
        }
        return result.toString();
    }

    // pinyin4j marks the third tone with a breve (ă); standard pinyin uses the caron (ǎ)
    private static String toCaron(String syllable)
    {
        // Example: "xiăo" becomes "xiǎo". Only the five plain vowels a e i o u are remapped.
        return syllable.replace('\u0103', '\u01CE').replace('\u0115', '\u011B').replace('\u012D', '\u01D0')
            .replace('\u014F', '\u01D2').replace('\u016D', '\u01D4');
    }
}
