/*
 * Scores a name of one or two surname characters and one to three given-name characters from the
 * stroke counts of its characters. Either constructor fills up to five Pillar records, from raw
 * stroke totals or from the tb_char table through the static DbHelper. It sums their strokes into
 * five grid numbers and wraps each into the 1..81 range. From each grid's last digit it derives an
 * element and a 1..5 index, then calls calculateScore, which looks up the grids in a digit string
 * and the indexes in four 5x5x5 tables. The getters only read what the constructor set, and
 * firstCount and secondCount decide which pillars they touch.
 */
package app.naming;

import android.database.Cursor;
import app.util.TextBuilder;

public class BaZiChart {

    /**
     * Static, so the DbHelper passed to the latest String constructor serves loadFullPillar and
     * loadPillar for every instance.
     */
    public static DbHelper database;

    /**
     * Indexed by the element number stored in tb_char's hw column and by the values of
     * stemStrokes. Index 0 is the empty string.
     */
    public final String[] elementNames = {"", "金", "木", "水", "火", "土"};
    /**
     * Indexed by a grid's last digit (grid % 10). For example, grid 16 gives index 6, which is 土.
     */
    public final String[] stemElements = {"水", "木", "木", "火", "火", "土", "土", "金", "金", "水"};
    /**
     * For each position, the value is the elementNames index of the stemElements entry at that
     * position: 水 gives 3, 木 gives 2, 火 gives 4, 土 gives 5 and 金 gives 1. The values therefore lie
     * in 1..5.
     */
    public final int[] stemStrokes = {3, 2, 2, 4, 4, 5, 5, 1, 1, 3};
    /**
     * Two 81-digit strings chosen by variant, so variant must be 0 or 1. calculateScore reads the
     * digit at position grid-1. Each digit lies in 1..5 and indexes elementWeights.
     */
    public final String[] strokeTables = {
        "151413224414141131441411133433111534132414441411343144341344141414114433443434441",
        "151413224414141131444441133443114514134414441411343144341344141414114433443434441"
    };

    /**
     * Indexed [heaven][person][earth] by stemIndex-1. Every entry lies in 1..3 and indexes
     * secondaryWeights, which calculateScore adds at full weight.
     */
    public final int[][][] relationTable = {
        {{3, 3, 3, 3, 1}, {3, 3, 3, 3, 3}, {1, 3, 3, 3, 3}, {3, 3, 3, 3, 3}, {1, 2, 3, 2, 1}},
        {{3, 3, 3, 3, 3}, {3, 1, 3, 1, 1}, {3, 1, 2, 3, 3}, {3, 1, 3, 2, 1}, {3, 3, 3, 2, 3}},
        {{2, 3, 3, 3, 1}, {3, 1, 3, 2, 1}, {3, 3, 3, 3, 3}, {3, 3, 3, 3, 3}, {3, 3, 3, 3, 3}},
        {{3, 3, 3, 3, 3}, {3, 1, 3, 1, 1}, {3, 3, 3, 3, 3}, {3, 1, 3, 2, 3}, {3, 2, 3, 1, 1}},
        {{1, 3, 3, 3, 1}, {3, 2, 3, 2, 3}, {3, 3, 3, 3, 3}, {2, 1, 3, 2, 1}, {1, 3, 3, 1, 1}}
    };

    /**
     * All five outer slices are identical, so the heaven index has no effect on the phase value.
     */
    public final int[][][] phaseTable = {
        {{3, 3, 3, 3, 1}, {3, 1, 3, 1, 1}, {3, 3, 3, 3, 3}, {2, 1, 3, 2, 1}, {1, 3, 3, 1, 1}},
        {{3, 3, 3, 3, 1}, {3, 1, 3, 1, 1}, {3, 3, 3, 3, 3}, {2, 1, 3, 2, 1}, {1, 3, 3, 1, 1}},
        {{3, 3, 3, 3, 1}, {3, 1, 3, 1, 1}, {3, 3, 3, 3, 3}, {2, 1, 3, 2, 1}, {1, 3, 3, 1, 1}},
        {{3, 3, 3, 3, 1}, {3, 1, 3, 1, 1}, {3, 3, 3, 3, 3}, {2, 1, 3, 2, 1}, {1, 3, 3, 1, 1}},
        {{3, 3, 3, 3, 1}, {3, 1, 3, 1, 1}, {3, 3, 3, 3, 3}, {2, 1, 3, 2, 1}, {1, 3, 3, 1, 1}}
    };

    /**
     * Each innermost row holds one repeated value, so the earth index has no effect and only
     * heaven and person matter.
     */
    public final int[][][] strengthTable = {
        {{3, 3, 3, 3, 3}, {3, 3, 3, 3, 3}, {3, 3, 3, 3, 3}, {3, 3, 3, 3, 3}, {1, 1, 1, 1, 1}},
        {{3, 3, 3, 3, 3}, {1, 1, 1, 1, 1}, {3, 3, 3, 3, 3}, {1, 1, 1, 1, 1}, {3, 3, 3, 3, 3}},
        {{1, 1, 1, 1, 1}, {1, 1, 1, 1, 1}, {3, 3, 3, 3, 3}, {3, 3, 3, 3, 3}, {2, 2, 2, 2, 2}},
        {{3, 3, 3, 3, 3}, {1, 1, 1, 1, 1}, {3, 3, 3, 3, 3}, {2, 2, 2, 2, 2}, {1, 1, 1, 1, 1}},
        {{1, 1, 1, 1, 1}, {3, 3, 3, 3, 3}, {3, 3, 3, 3, 3}, {1, 1, 1, 1, 1}, {1, 1, 1, 1, 1}}
    };

    public final int[][][] ratingTable = {
        {{1, 3, 2, 3, 1}, {1, 2, 2, 1, 1}, {2, 2, 2, 1, 2}, {1, 1, 1, 2, 3}, {2, 1, 2, 1, 1}},
        {{1, 1, 3, 2, 3}, {3, 1, 3, 1, 3}, {3, 3, 2, 3, 2}, {2, 3, 2, 1, 3}, {1, 2, 1, 3, 1}},
        {{2, 3, 3, 3, 1}, {2, 3, 3, 1, 1}, {1, 3, 2, 3, 3}, {1, 3, 1, 3, 1}, {1, 1, 1, 2, 3}},
        {{3, 2, 1, 3, 3}, {3, 1, 1, 1, 2}, {1, 2, 2, 3, 2}, {2, 3, 3, 3, 3}, {1, 2, 2, 1, 1}},
        {{1, 1, 1, 2, 3}, {1, 2, 1, 3, 1}, {3, 2, 2, 2, 1}, {3, 1, 1, 3, 2}, {1, 2, 2, 1, 1}}
    };

    /**
     * Indexed by a strokeTables digit from 1 to 5. Digit 1 adds 20 and digit 5 adds 0.
     */
    public final int[] elementWeights = {0, 20, 18, 16, 8, 0};
    /**
     * Indexed by a table value from 1 to 3, so index 0 is never read.
     */
    public final int[] secondaryWeights = {0, 18, 14, 8};

    /**
     * One character's record. The defaults stay in place when the int constructor builds the
     * pillar, because that constructor sets only baseStrokes.
     */
    public class Pillar
    {
        public int charId = 0;
        public String charText = "空";
        public int baseStrokes = 1;
        public String element = "空";
        public int elementIndex = 1;
        public String marker = "无";
    }

    /**
     * The first and second pillars hold surname characters and the third to fifth hold given-name
     * characters. The String constructor leaves unused ones null.
     */
    public Pillar firstPillar;
    public Pillar secondPillar;
    public Pillar thirdPillar;
    public Pillar fourthPillar;
    public Pillar fifthPillar;

    /**
     * firstCount is the surname length and secondCount the given-name length. Each is 0 when the
     * length passed in was unsupported.
     */
    public int firstCount;
    public int secondCount;

    public String firstChars;
    public String secondChars;
    public String thirdChars;

    /**
     * Sums of baseStrokes, wrapped to at most 81. calculateScore uses each as a 1-based position
     * in a strokeTables string.
     */
    public int heavenGrid;
    public int earthGrid;
    public int personGrid;
    public int outerGrid;
    public int totalGrid;

    /**
     * Copies of count1..count3, in the 1..5 range. calculateScore subtracts one to index the 5x5x5
     * tables.
     */
    public int stemIndex1;
    public int stemIndex2;
    public int stemIndex3;
    public int count1;
    public int count2;
    public int count3;

    /**
     * Last digits (0..9) of the heaven, person and earth grids, used by getChineseDigits.
     */
    public int heavenDigit;
    public int personDigit;
    public int earthDigit;

    /**
     * Selects strokeTables[variant] in calculateScore.
     */
    public int variant;
    public int score = 0;

    /**
     * Element names picked from stemElements by each grid's last digit.
     */
    public String heavenElement;
    public String earthElement;
    public String personElement;
    public String outerElement;
    public String totalElement;

    /**
     * surnameLength must be 1 or 2 and givenLength must be 1 to 3. Otherwise the matching grids
     * stay 0 and calculateScore fails on substring.
     */
    public BaZiChart(int surnameLength, int givenLength, int variant, int totalA, int totalB, int totalC, int totalD, int totalE)
    {
        this.variant = variant;
        firstCount = surnameLength;
        secondCount = givenLength;

        // All five pillars are created even when unused. Their baseStrokes of 1 is not summed,
        // because the counts gate which pillars are read.
        firstPillar = new Pillar();
        secondPillar = new Pillar();
        thirdPillar = new Pillar();
        fourthPillar = new Pillar();
        fifthPillar = new Pillar();

        if (firstCount == 1)
        {
            // A single-character surname adds one. Strokes of 7 give a heavenGrid of 8.
            firstPillar.baseStrokes = totalA;
            heavenGrid = firstPillar.baseStrokes + 1;
        }
        if (firstCount == 2)
        {
            firstPillar.baseStrokes = totalA;
            secondPillar.baseStrokes = totalB;
            heavenGrid = firstPillar.baseStrokes + secondPillar.baseStrokes;
        }
        if (secondCount == 1)
        {
            // A single given-name character likewise adds one, so strokes of 9 give an earthGrid
            // of 10.
            thirdPillar.baseStrokes = totalC;
            earthGrid = thirdPillar.baseStrokes + 1;
            if (firstCount == 1)
            {
                personGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes;
                // This reduces to 2 for any strokes. With 7 and 9, personGrid is 16 and outerGrid
                // is 16 + 2 - 16 = 2.
                outerGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes + 2 - personGrid;
                totalGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes;
            }
            if (firstCount == 2)
            {
                personGrid = secondPillar.baseStrokes + thirdPillar.baseStrokes;
                // The overall total plus one, minus personGrid. With strokes 5, 7 and 9 that gives 21
                // + 1 - 16 = 6.
                outerGrid = firstPillar.baseStrokes + secondPillar.baseStrokes + thirdPillar.baseStrokes + 1 - personGrid;
                totalGrid = firstPillar.baseStrokes + secondPillar.baseStrokes + thirdPillar.baseStrokes;
            }
        }
        if (secondCount == 2)
        {
            thirdPillar.baseStrokes = totalC;
            fourthPillar.baseStrokes = totalD;
            earthGrid = thirdPillar.baseStrokes + fourthPillar.baseStrokes;
            if (firstCount == 1)
            {
                personGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes;
                // This reduces to the fourth character's strokes plus one. With 8, 6 and 3,
                // personGrid is 14 and outerGrid is 17 + 1 - 14 = 4.
                outerGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes + fourthPillar.baseStrokes + 1 - personGrid;
                totalGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes + fourthPillar.baseStrokes;
            }
            if (firstCount == 2)
            {
                personGrid = secondPillar.baseStrokes + thirdPillar.baseStrokes;
                // The overall total minus personGrid. With 2+2 characters of strokes 4, 6, 8 and 3
                // that gives 21 - 14 = 7.
                outerGrid = firstPillar.baseStrokes + secondPillar.baseStrokes + thirdPillar.baseStrokes + fourthPillar.baseStrokes - personGrid;
                totalGrid = firstPillar.baseStrokes + secondPillar.baseStrokes + thirdPillar.baseStrokes + fourthPillar.baseStrokes;
            }
        }
        if (secondCount == 3)
        {
            thirdPillar.baseStrokes = totalC;
            fourthPillar.baseStrokes = totalD;
            fifthPillar.baseStrokes = totalE;
            earthGrid = thirdPillar.baseStrokes + fourthPillar.baseStrokes + fifthPillar.baseStrokes;
            if (firstCount == 1)
            {
                personGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes;
                // This reduces to the fourth plus the fifth character's strokes plus one.
                outerGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes + fourthPillar.baseStrokes + fifthPillar.baseStrokes + 1 - personGrid;
                totalGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes + fourthPillar.baseStrokes + fifthPillar.baseStrokes;
            }
            if (firstCount == 2)
            {
                personGrid = secondPillar.baseStrokes + thirdPillar.baseStrokes;
                // This reduces to the first, fourth and fifth characters' strokes added together.
                outerGrid = firstPillar.baseStrokes + secondPillar.baseStrokes + thirdPillar.baseStrokes + fourthPillar.baseStrokes + fifthPillar.baseStrokes - personGrid;
                totalGrid = firstPillar.baseStrokes + secondPillar.baseStrokes + thirdPillar.baseStrokes + fourthPillar.baseStrokes + fifthPillar.baseStrokes;
            }
        }
        // Stroke numbers above 81 wrap around
        if (heavenGrid > 81)
        {
            // A single subtraction maps 82..161 onto 2..81. For example, 85 becomes 5.
            heavenGrid -= 80;
        }
        if (earthGrid > 81)
        {
            earthGrid -= 80;
        }
        if (personGrid > 81)
        {
            personGrid -= 80;
        }
        if (outerGrid > 81)
        {
            outerGrid -= 80;
        }
        if (totalGrid > 81)
        {
            totalGrid -= 80;
        }
        // With a personGrid of 16, index 6 gives 土 and stemStrokes[6] gives 5, which is 土's
        // position in elementNames.
        heavenElement = stemElements[heavenGrid % 10];
        earthElement = stemElements[earthGrid % 10];
        personElement = stemElements[personGrid % 10];
        outerElement = stemElements[outerGrid % 10];
        totalElement = stemElements[totalGrid % 10];
        count1 = stemStrokes[heavenGrid % 10];
        count2 = stemStrokes[earthGrid % 10];
        count3 = stemStrokes[personGrid % 10];
        heavenDigit = heavenGrid % 10;
        personDigit = personGrid % 10;
        earthDigit = earthGrid % 10;
        // Despite their names, firstChars, secondChars and thirdChars hold the element names of
        // the heaven, earth and person grids. getStems joins them.
        firstChars = heavenElement;
        secondChars = earthElement;
        thirdChars = personElement;
        stemIndex1 = count1;
        stemIndex2 = count2;
        stemIndex3 = count3;
        // This must come last, since it reads every grid, variant and stemIndex set above.
        calculateScore();
    }

    /**
     * surname must have 1 or 2 characters and givenName 1 to 3. For other lengths the pillars
     * stay null and the grids stay 0.
     */
    public BaZiChart(String surname, String givenName, int variant, boolean isCharSystem, DbHelper db)
    {
        // Set before any pillar is loaded, because loadFullPillar and loadPillar read the static
        // field.
        database = db;
        this.variant = variant;
        Pillar pillar;

        // When isCharSystem is false, loadFullPillar also reads the sm marker. When it is true,
        // loadPillar reads only strokes and element and leaves the marker as 无.
        if (surname.length() == 1)
        {
            if (!isCharSystem)
            {
                pillar = loadFullPillar(surname);
            } else
            {
                pillar = loadPillar(surname);
            }
            firstPillar = pillar;
            firstCount = 1;
            heavenGrid = firstPillar.baseStrokes + 1;
        }
        if (surname.length() == 2)
        {
            String part1 = surname.substring(0, 1);
            if (!isCharSystem)
            {
                firstPillar = loadFullPillar(part1);
            } else
            {
                firstPillar = loadPillar(part1);
            }
            String part2 = surname.substring(1, 2);
            if (!isCharSystem)
            {
                secondPillar = loadFullPillar(part2);
            } else
            {
                secondPillar = loadPillar(part2);
            }
            firstCount = 2;
            heavenGrid = firstPillar.baseStrokes + secondPillar.baseStrokes;
        }
        if (givenName.length() == 1)
        {
            if (!isCharSystem)
            {
                pillar = loadFullPillar(givenName);
            } else
            {
                pillar = loadPillar(givenName);
            }
            thirdPillar = pillar;
            secondCount = 1;
            earthGrid = thirdPillar.baseStrokes + 1;
            // If the surname length was not 1 or 2, firstCount is still 0. Neither branch runs,
            // and personGrid, outerGrid and totalGrid stay 0.
            if (firstCount == 1)
            {
                personGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes;
                outerGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes + 2 - personGrid;
                totalGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes;
            }
            if (firstCount == 2)
            {
                personGrid = secondPillar.baseStrokes + thirdPillar.baseStrokes;
                outerGrid = firstPillar.baseStrokes + secondPillar.baseStrokes + thirdPillar.baseStrokes + 1 - personGrid;
                totalGrid = firstPillar.baseStrokes + secondPillar.baseStrokes + thirdPillar.baseStrokes;
            }
        }
        if (givenName.length() == 2)
        {
            String part1 = givenName.substring(0, 1);
            if (!isCharSystem)
            {
                thirdPillar = loadFullPillar(part1);
            } else
            {
                thirdPillar = loadPillar(part1);
            }
            String part2 = givenName.substring(1, 2);
            if (!isCharSystem)
            {
                fourthPillar = loadFullPillar(part2);
            } else
            {
                fourthPillar = loadPillar(part2);
            }
            secondCount = 2;
            earthGrid = thirdPillar.baseStrokes + fourthPillar.baseStrokes;
            if (firstCount == 1)
            {
                personGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes;
                outerGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes + fourthPillar.baseStrokes + 1 - personGrid;
                totalGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes + fourthPillar.baseStrokes;
            }
            if (firstCount == 2)
            {
                personGrid = secondPillar.baseStrokes + thirdPillar.baseStrokes;
                outerGrid = firstPillar.baseStrokes + secondPillar.baseStrokes + thirdPillar.baseStrokes + fourthPillar.baseStrokes - personGrid;
                totalGrid = firstPillar.baseStrokes + secondPillar.baseStrokes + thirdPillar.baseStrokes + fourthPillar.baseStrokes;
            }
        }
        if (givenName.length() == 3)
        {
            String part1 = givenName.substring(0, 1);
            if (!isCharSystem)
            {
                thirdPillar = loadFullPillar(part1);
            } else
            {
                thirdPillar = loadPillar(part1);
            }
            String part2 = givenName.substring(1, 2);
            if (!isCharSystem)
            {
                fourthPillar = loadFullPillar(part2);
            } else
            {
                fourthPillar = loadPillar(part2);
            }
            String part3 = givenName.substring(2, 3);
            if (!isCharSystem)
            {
                fifthPillar = loadFullPillar(part3);
            } else
            {
                fifthPillar = loadPillar(part3);
            }
            secondCount = 3;
            earthGrid = thirdPillar.baseStrokes + fourthPillar.baseStrokes + fifthPillar.baseStrokes;
            if (firstCount == 1)
            {
                personGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes;
                outerGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes + fourthPillar.baseStrokes + fifthPillar.baseStrokes + 1 - personGrid;
                totalGrid = firstPillar.baseStrokes + thirdPillar.baseStrokes + fourthPillar.baseStrokes + fifthPillar.baseStrokes;
            }
            if (firstCount == 2)
            {
                personGrid = secondPillar.baseStrokes + thirdPillar.baseStrokes;
                outerGrid = firstPillar.baseStrokes + secondPillar.baseStrokes + thirdPillar.baseStrokes + fourthPillar.baseStrokes + fifthPillar.baseStrokes - personGrid;
                totalGrid = firstPillar.baseStrokes + secondPillar.baseStrokes + thirdPillar.baseStrokes + fourthPillar.baseStrokes + fifthPillar.baseStrokes;
            }
        }
        // Stroke numbers above 81 wrap around
        if (heavenGrid > 81)
        {
            heavenGrid -= 80;
        }
        if (earthGrid > 81)
        {
            earthGrid -= 80;
        }
        if (personGrid > 81)
        {
            personGrid -= 80;
        }
        if (outerGrid > 81)
        {
            outerGrid -= 80;
        }
        if (totalGrid > 81)
        {
            totalGrid -= 80;
        }
        heavenElement = stemElements[heavenGrid % 10];
        earthElement = stemElements[earthGrid % 10];
        personElement = stemElements[personGrid % 10];
        outerElement = stemElements[outerGrid % 10];
        totalElement = stemElements[totalGrid % 10];
        count1 = stemStrokes[heavenGrid % 10];
        count2 = stemStrokes[earthGrid % 10];
        count3 = stemStrokes[personGrid % 10];
        heavenDigit = heavenGrid % 10;
        personDigit = personGrid % 10;
        earthDigit = earthGrid % 10;
        firstChars = heavenElement;
        secondChars = earthElement;
        thirdChars = personElement;
        stemIndex1 = count1;
        stemIndex2 = count2;
        stemIndex3 = count3;
        calculateScore();
    }

    /**
     * Looks up one character in tb_char and returns a new Pillar. The query text is built from
     * name, with any double quote doubled so it stays inside the quoted value.
     */
    public final Pillar loadFullPillar(String name)
    {
        Pillar pillar = new Pillar();
        Cursor cursor = database.query("select * from tb_char where myChar=\"" + name.replace("\"", "\"\"") + "\"");
        // If moveToFirst finds no row, the cursor is after the last row, and this selects the
        // fallback branch.
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
            pillar.charText = name;
            // The remainder keeps charId within 0..199 for non-negative IDs. The same charId picks
            // the AppState.keys entry passed to AppState.decode for hb, hw and sm.
            pillar.charId = cursor.getInt(cursor.getColumnIndex("myCharID")) % 200;
            // Integer.parseInt throws NumberFormatException if the decoded text is not an integer.
            pillar.baseStrokes = Integer.parseInt(AppState.decode(cursor.getString(cursor.getColumnIndex("hb")), AppState.keys[pillar.charId]));
            int elementIndex = Integer.parseInt(AppState.decode(cursor.getString(cursor.getColumnIndex("hw")), AppState.keys[pillar.charId]));
            // The decoded element number indexes elementNames, so it must lie in 0..5.
            pillar.element = elementNames[elementIndex];
            pillar.elementIndex = elementIndex;
            pillar.marker = AppState.decode(cursor.getString(cursor.getColumnIndex("sm")), AppState.keys[pillar.charId]);
            // A blank decoded marker is stored as 无, which the getMarker methods return.
            if (pillar.marker.trim().equals(""))
                pillar.marker = "无";
        } else
        {
            // For a character with no row, baseStrokes 1 keeps the grid arithmetic going. The
            // element is 无 with index 0.
            pillar.charId = 0;
            pillar.charText = name;
            pillar.baseStrokes = 1;
            pillar.element = "无";
            pillar.elementIndex = 0;
            pillar.marker = "无";
        }
        cursor.close();
        return pillar;
    }

    /**
     * Works like loadFullPillar, but selects only hb, hw and myCharID and always leaves the marker
     * as 无.
     */
    public final Pillar loadPillar(String name)
    {
        Pillar pillar = new Pillar();
        Cursor cursor = database.query("select hb,hw,myCharID from tb_char where myChar=\"" + name.replace("\"", "\"\"") + "\"");
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
            pillar.charText = name;
            pillar.charId = cursor.getInt(cursor.getColumnIndex("myCharID")) % 200;
            pillar.baseStrokes = Integer.parseInt(AppState.decode(cursor.getString(cursor.getColumnIndex("hb")), AppState.keys[pillar.charId]));
            int elementIndex = Integer.parseInt(AppState.decode(cursor.getString(cursor.getColumnIndex("hw")), AppState.keys[pillar.charId]));
            pillar.element = elementNames[elementIndex];
            pillar.elementIndex = elementIndex;
            pillar.marker = "无";
        } else
        {
            pillar.charId = 0;
            pillar.charText = name;
            pillar.baseStrokes = 1;
            pillar.element = "无";
            pillar.elementIndex = 0;
            pillar.marker = "无";
        }
        cursor.close();
        return pillar;
    }

    // Weighted sum of the stroke-number digits and the element tables, capped at 100
    public void calculateScore()
    {
        // This depends on the constructors having already set heavenGrid..totalGrid and
        // stemIndex1..stemIndex3.
        score = 0;
        String sequence = strokeTables[variant];
        // substring(grid - 1, grid) reads the grid-th digit. A grid of 16 reads index 15. A grid
        // of 0 makes the start -1 and throws.
        int heavenLuck = Integer.parseInt(sequence.substring(heavenGrid - 1, heavenGrid));
        int personLuck = Integer.parseInt(sequence.substring(personGrid - 1, personGrid));
        int earthLuck = Integer.parseInt(sequence.substring(earthGrid - 1, earthGrid));
        int outerLuck = Integer.parseInt(sequence.substring(outerGrid - 1, outerGrid));
        int totalLuck = Integer.parseInt(sequence.substring(totalGrid - 1, totalGrid));
        // The stemIndex values come from stemStrokes, so they lie in 1..5 and index the 5x5x5
        // tables after subtracting one. The axes run heaven, person, earth (天人地), as in getStems.
        int relation = relationTable[stemIndex1 - 1][stemIndex3 - 1][stemIndex2 - 1];
        int phase = phaseTable[stemIndex1 - 1][stemIndex3 - 1][stemIndex2 - 1];
        int strength = strengthTable[stemIndex1 - 1][stemIndex3 - 1][stemIndex2 - 1];
        int quality = ratingTable[stemIndex1 - 1][stemIndex3 - 1][stemIndex2 - 1];
        // Heaven, phase, strength and quality count one eighth each. For example, luck digits 3,
        // 1, 1, 3, 4 and table values 2, 3, 1, 2 give 2 + 20 + 20 + 16 + 8 + 14 + 1 + 2.25 + 1.75
        // = 85.
        score = (int) Math.round(elementWeights[heavenLuck] / 8.0 +
            elementWeights[personLuck] +
            elementWeights[earthLuck] +
            elementWeights[outerLuck] +
            elementWeights[totalLuck] +
            secondaryWeights[relation] +
            secondaryWeights[phase] / 8.0 +
            secondaryWeights[strength] / 8.0 +
            secondaryWeights[quality] / 8.0);
        // The highest possible sum is 2.5 + 80 + 18 + 6.75 = 107.25, which rounds to 107, so this
        // cap is reachable.
        if (score > 100)
        {
            score = 100;
        }
    }

    /**
     * The threshold is 20 + 18 + 16 + 8 + 14 + 8 = 84. A score of 84 or less comes back unchanged.
     * Above that, the result is negative: a score of 90 gives -(90 - 84 + 60) = -66, and 100 gives
     * -76.
     */
    public int getAdjustedScore()
    {
        if (score > (elementWeights[1] +
            elementWeights[2] +
            elementWeights[3] +
            elementWeights[4]) +
            secondaryWeights[2] +
            secondaryWeights[3])
        {
            int excess = score - (elementWeights[1]
                + elementWeights[2]
                + elementWeights[3]
                + elementWeights[4]
                + secondaryWeights[2]
                + secondaryWeights[3]) + 60;
            return -excess;
        } else
        {
            return score;
        }
    }

    /**
     * Maps each last digit to a numeral, with 0 mapped to 十. Digits 1, 6 and 0 give 一六十, in the
     * order heaven, person, earth.
     */
    public String getChineseDigits()
    {
        String[] digits = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        String first = digits[heavenDigit];
        String second = digits[personDigit];
        String third = digits[earthDigit];
        return first + second + third;
    }

    /**
     * With grids of 8, 16 and 10, the elements are 金, 土 and 水, and the result is 金土水.
     */
    public String getStems()
    {
        // Joined in the order heaven, person, earth (三才), the same order as the digits.
        return firstChars + thirdChars + secondChars;
    }

    /**
     * The count checks keep it from reading pillars that the String constructor leaves null.
     * Strokes 8, 6 and 3 for a 1+2 name give 17.
     */
    public int getTotalStrokes()
    {
        int total = firstPillar.baseStrokes;
        if (firstCount > 1)
        {
            total += secondPillar.baseStrokes;
        }
        total += thirdPillar.baseStrokes;
        if (secondCount > 1)
        {
            total += fourthPillar.baseStrokes;
        }
        if (secondCount > 2)
        {
            total += fifthPillar.baseStrokes;
        }
        return total;
    }

    /**
     * Returns the empty string when firstCount is neither 1 nor 2. Pillars from the int
     * constructor give 空.
     */
    public String getFirstChars()
    {
        if (firstCount == 1)
        {
            return firstPillar.charText;
        }
        if (firstCount == 2)
        {
            return firstPillar.charText + secondPillar.charText;
        }
        return "";
    }

    /**
     * Returns the empty string when secondCount is outside 1..3.
     */
    public String getSecondChars()
    {
        if (secondCount == 1)
        {
            return thirdPillar.charText;
        }
        if (secondCount == 2)
        {
            return thirdPillar.charText + fourthPillar.charText;
        }
        if (secondCount == 3)
        {
            return thirdPillar.charText + fourthPillar.charText + fifthPillar.charText;
        }
        return "";
    }

    /**
     * For an instance built from strings, index 1 needs a two-character surname, since
     * secondPillar is only set then. Any other index returns the empty string.
     */
    public String getMarker(int index)
    {
        if (index == 0)
        {
            return firstPillar.marker;
        }
        if (index == 1)
        {
            return secondPillar.marker;
        }
        return "";
    }

    /**
     * For an instance built from strings, indexes 1 and 2 need a given name of at least two or
     * three characters respectively.
     */
    public String getSecondMarker(int index)
    {
        if (index == 0)
        {
            return thirdPillar.marker;
        }
        if (index == 1)
        {
            return fourthPillar.marker;
        }
        if (index == 2)
        {
            return fifthPillar.marker;
        }
        return "";
    }

    /**
     * Starts from the third pillar's element. For longer given names, it appends the fourth and
     * then the fifth pillar's element through TextBuilder.
     */
    public String getStrokeText()
    {
        String result = thirdPillar.element;
        if (secondCount > 1)
        {
            result = TextBuilder.newBuilder(result).append(fourthPillar.element).toString();
        }
        if (secondCount > 2)
        {
            result = TextBuilder.newBuilder(result).append(fifthPillar.element).toString();
        }
        return result;
    }

    /**
     * Given-name strokes 8 and 3 give 8+3=11. A single character with 9 strokes gives 9=9.
     */
    public String getStrokeFormula()
    {
        int total = thirdPillar.baseStrokes;
        String result = total + "";
        if (secondCount > 1)
        {
            total += fourthPillar.baseStrokes;
            result += "+" + fourthPillar.baseStrokes;
        }
        if (secondCount > 2)
        {
            total += fifthPillar.baseStrokes;
            result += "+" + fifthPillar.baseStrokes;
        }
        result += "=" + total;
        return result;
    }

    /**
     * True when text contains the element of any given-name pillar in use. For example, 木火 matches
     * a given name whose pillars hold 火.
     */
    public boolean containsAnyPart(String text)
    {
        if (secondCount == 1 && text.indexOf(thirdPillar.element) >= 0)
        {
            return true;
        }
        if (secondCount == 2 && (text.indexOf(thirdPillar.element) >= 0 || text.indexOf(fourthPillar.element) >= 0))
        {
            return true;
        }
        if (secondCount == 3 && (text.indexOf(thirdPillar.element) >= 0 || text.indexOf(fourthPillar.element) >= 0 || text.indexOf(fifthPillar.element) >= 0))
        {
            return true;
        }
        // The exact text 无 matches whatever the pillars hold.
        if (text.equals("无"))
        {
            return true;
        }
        return false;
    }
}
