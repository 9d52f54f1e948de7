/*
 * Builds English Bible reference data from one table. The constructor gives the base class the
 * en-US locale, the chapter-verse separator and two values that static methods derive from BOOKS.
 * createBookInfos wraps each book's spelling alternation in an anchored pattern for matching a
 * book name alone. createScanPattern splits every alternation into single spellings, orders them
 * longest first and joins them into one pattern for a whole reference. A spelling edited in one
 * Book entry changes both.
 */
package com.solvolio.datatypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * English (en-US) locale data for Bible references: the ":" separator, one entry per book and the
 * pattern that splits a reference into book, chapter and verse. It is the fallback for languages
 * without locale data, and the locale that URIs and links are parsed and rendered with. Each book
 * lists the spellings it accepts; the scan pattern is built from the same spellings, so a book
 * part found by the scan always matches its book's title pattern.
 */
public final class JavaBibleDataTypeLocaleInfoEN extends JavaBibleDataTypeLocaleInfo {
    public JavaBibleDataTypeLocaleInfoEN() {
        // The builders must be static because they run as arguments to super, before the instance
        // exists.
        super(new Locale("en", "US"), ":", createBookInfos(), createScanPattern());
    }

    /** Prefixes of numbered books: "1 John", "1John", "1st John", "First John", "I John". */
    private static final String N1 = "(?:(?:1|1st|First)\\s*|I\\s+)";
    /**
     * N2 to N4 follow the shape of N1: a digit, ordinal or word prefix with an optional space, or
     * a roman numeral that needs at least one space. So "2John" and "II John" match N2, but
     * "IIJohn" matches none of them.
     */
    private static final String N2 = "(?:(?:2|2nd|Second)\\s*|II\\s+)";
    private static final String N3 = "(?:(?:3|3rd|Third)\\s*|III\\s+)";
    /**
     * N4 serves only 4 Maccabees; N3 serves 3 Maccabees and 3 John.
     */
    private static final String N4 = "(?:(?:4|4th|Fourth)\\s*|IV\\s+)";

    /**
     * One row of the table, which createBookInfos turns into a JavaBibleBookInfo and
     * createScanPattern splits into spellings.
     */
    private static final class Book {
        final int number;
        /**
         * True for books such as Obadiah and Jude, and passed as is to JavaBibleBookInfo.
         */
        final boolean singleChapter;
        /**
         * A regex alternation of accepted spellings, not plain text. It may contain groups and \s,
         * as in the numbered books built from N1 to N4.
         */
        final String names;
        /**
         * The three display titles run from shortest to full and are passed as is.
         */
        final String shortTitle;
        final String mediumTitle;
        final String title;

        Book(int number, boolean singleChapter, String names, String shortTitle, String mediumTitle, String title) {
            this.number = number;
            this.singleChapter = singleChapter;
            this.names = names;
            this.shortTitle = shortTitle;
            this.mediumTitle = mediumTitle;
            this.title = title;
        }
    }

    /** Canonical order: the entry at index n - 1 is book n. */
    private static final Book[] BOOKS = {
        new Book(1, false, "Genesis|Gen|Ge|Gn", "Ge", "Gen", "Genesis"),
        new Book(2, false, "Exodus|Exod|Exo|Ex", "Ex", "Ex", "Exodus"),
        new Book(3, false, "Leviticus|Lev|Le|Lv", "Le", "Lev", "Leviticus"),
        new Book(4, false, "Numbers|Num|Nu|Nm|Nb", "Nu", "Num", "Numbers"),
        new Book(5, false, "Deuteronomy|Deut|Deu|Dt|De", "Dt", "Dt", "Deuteronomy"),
        new Book(6, false, "Joshua|Josh|Jos|Jsh", "Jos", "Jos", "Joshua"),
        new Book(7, false, "Judges|Judg|Jdg|Jg|Jdgs", "Jdg", "Jdg", "Judges"),
        new Book(8, false, "Ruth|Rth|Ru", "Ru", "Ru", "Ruth"),
        new Book(9, false, N1 + "(?:Samuel|Sam|Sa|Sm|S)", "1 Sa", "1 Sa", "1 Samuel"),
        new Book(10, false, N2 + "(?:Samuel|Sam|Sa|Sm|S)", "2 Sa", "2 Sa", "2 Samuel"),
        new Book(11, false, N1 + "(?:Kings|Kgs|Kin|Ki|K)", "1 Ki", "1 Ki", "1 Kings"),
        new Book(12, false, N2 + "(?:Kings|Kgs|Kin|Ki|K)", "2 Ki", "2 Ki", "2 Kings"),
        new Book(13, false, N1 + "(?:Chronicles|Chron|Chr|Ch)", "1 Ch", "1 Ch", "1 Chronicles"),
        new Book(14, false, N2 + "(?:Chronicles|Chron|Chr|Ch)", "2 Ch", "2 Ch", "2 Chronicles"),
        new Book(15, false, "Ezra|Ezr", "Ezr", "Ezr", "Ezra"),
        new Book(16, false, "Nehemiah|Neh|Ne", "Ne", "Ne", "Nehemiah"),
        new Book(17, false, "Esther|Esth|Est|Es", "Es", "Es", "Esther"),
        new Book(18, false, "Job|Jb", "Job", "Job", "Job"),
        new Book(19, false, "Psalms|Psalm|Pslm|Psa|Psm|Pss|Ps", "Ps", "Ps", "Psalms"),
        new Book(20, false, "Proverbs|Prov|Pro|Prv|Pr", "Pr", "Pr", "Proverbs"),
        new Book(21, false, "Ecclesiastes|Eccles|Eccl|Ecc|Ec|Qoh", "Ec", "Ec", "Ecclesiastes"),
        new Book(22, false, "Song\\s+of\\s+Songs|Song\\s+of\\s+Solomon|Canticles|Song|Cant|SS|So", "So", "So", "Song of Songs"),
        new Book(23, false, "Isaiah|Isa|Is", "Is", "Is", "Isaiah"),
        new Book(24, false, "Jeremiah|Jer|Je|Jr", "Je", "Je", "Jeremiah"),
        new Book(25, false, "Lamentations|Lam|La", "La", "La", "Lamentations"),
        new Book(26, false, "Ezekiel|Ezek|Eze|Ezk", "Eze", "Eze", "Ezekiel"),
        new Book(27, false, "Daniel|Dan|Da|Dn", "Da", "Da", "Daniel"),
        new Book(28, false, "Hosea|Hos|Ho", "Ho", "Ho", "Hosea"),
        new Book(29, false, "Joel|Jl", "Joel", "Joel", "Joel"),
        new Book(30, false, "Amos|Am", "Am", "Am", "Amos"),
        new Book(31, true, "Obadiah|Obad|Ob", "Ob", "Ob", "Obadiah"),
        new Book(32, false, "Jonah|Jon", "Jon", "Jon", "Jonah"),
        new Book(33, false, "Micah|Mic|Mc", "Mic", "Mic", "Micah"),
        new Book(34, false, "Nahum|Nah|Na", "Na", "Na", "Nahum"),
        new Book(35, false, "Habakkuk|Hab|Hb", "Hab", "Hab", "Habakkuk"),
        new Book(36, false, "Zephaniah|Zeph|Zep|Zp", "Zep", "Zep", "Zephaniah"),
        new Book(37, false, "Haggai|Hag|Hg", "Hag", "Hag", "Haggai"),
        new Book(38, false, "Zechariah|Zech|Zec|Zc", "Zec", "Zec", "Zechariah"),
        new Book(39, false, "Malachi|Mal|Ml", "Mal", "Mal", "Malachi"),
        new Book(40, false, "Tobit|Tob|Tb", "Tob", "Tob", "Tobit"),
        new Book(41, false, "Judith|Jdt|Jth", "Jdt", "Jdt", "Judith"),
        new Book(42, false, "Greek\\s+Esther|Additions\\s+to\\s+Esther|Add\\s*Esth|Gk\\s*Esth|AEs", "Gk Esth", "Gk Esth", "Greek Esther"),
        new Book(43, false, "Wisdom\\s+of\\s+Solomon|Wisdom|Wisd|Wis", "Wis", "Wis", "Wisdom of Solomon"),
        new Book(44, false, "Sirach|Ecclesiasticus|Sir", "Sir", "Sir", "Sirach"),
        new Book(45, false, "Baruch|Bar", "Bar", "Bar", "Baruch"),
        new Book(46, false, "Letter\\s+of\\s+Jeremiah|Epistle\\s+of\\s+Jeremiah|Ep\\s*Jer|Let\\s*Jer|LJe", "Let Jer", "Let Jer", "Letter of Jeremiah"),
        new Book(47, true, "Song\\s+of\\s+(?:the\\s+)?Three(?:\\s+Youths)?|Prayer\\s+of\\s+Azariah|Pr\\s*Azar|Sg\\s*Three", "Sg Three", "Sg Three", "Song of Three Youths"),
        new Book(48, true, "Susanna|Sus", "Sus", "Sus", "Susanna"),
        new Book(49, true, "Bel\\s+and\\s+the\\s+Dragon|Bel", "Bel", "Bel", "Bel and the Dragon"),
        new Book(50, false, N1 + "(?:Maccabees|Macc|Mac|Ma)", "1 Mac", "1 Mac", "1 Maccabees"),
        new Book(51, false, N2 + "(?:Maccabees|Macc|Mac|Ma)", "2 Mac", "2 Mac", "2 Maccabees"),
        new Book(52, false, N1 + "(?:Esdras|Esd)", "1 Esd", "1 Esd", "1 Esdras"),
        new Book(53, true, "Prayer\\s+of\\s+Manasseh|Pr\\s*Man|PMa", "Pr Man", "Pr Man", "Prayer of Manasseh"),
        new Book(54, true, "Psalm\\s*151|Ps\\s*151", "Ps 151", "Ps 151", "Psalm 151"),
        new Book(55, false, N3 + "(?:Maccabees|Macc|Mac|Ma)", "3 Mac", "3 Mac", "3 Maccabees"),
        new Book(56, false, N2 + "(?:Esdras|Esd)", "2 Esd", "2 Esd", "2 Esdras"),
        new Book(57, false, N4 + "(?:Maccabees|Macc|Mac|Ma)", "4 Mac", "4 Mac", "4 Maccabees"),
        new Book(58, false, "Odes|Ode", "Odes", "Odes", "Odes"),
        new Book(59, false, "Psalms\\s+of\\s+Solomon|Pss\\s*Sol|Ps\\s*Sol", "Pss Sol", "Pss Sol", "Psalms of Solomon"),
        new Book(60, true, "(?:Epistle\\s+to\\s+the\\s+)?Laodiceans|Laod", "Laod", "Laod", "Laodiceans"),
        new Book(61, false, "Matthew|Matt|Mat|Mt", "Mt", "Mt", "Matthew"),
        new Book(62, false, "Mark|Mrk|Mar|Mk|Mr", "Mk", "Mk", "Mark"),
        new Book(63, false, "Luke|Luk|Lk|Lu", "Lk", "Lk", "Luke"),
        new Book(64, false, "John|Jhn|Joh|Jn", "Jn", "Jn", "John"),
        new Book(65, false, "Acts|Act|Ac", "Ac", "Ac", "Acts"),
        new Book(66, false, "Romans|Rom|Ro|Rm", "Ro", "Ro", "Romans"),
        new Book(67, false, N1 + "(?:Corinthians|Cor|Co)", "1 Co", "1 Co", "1 Corinthians"),
        new Book(68, false, N2 + "(?:Corinthians|Cor|Co)", "2 Co", "2 Co", "2 Corinthians"),
        new Book(69, false, "Galatians|Gal|Ga", "Ga", "Ga", "Galatians"),
        new Book(70, false, "Ephesians|Ephes|Eph", "Eph", "Eph", "Ephesians"),
        new Book(71, false, "Philippians|Phil|Php|Pp", "Php", "Php", "Philippians"),
        new Book(72, false, "Colossians|Col", "Col", "Col", "Colossians"),
        new Book(73, false, N1 + "(?:Thessalonians|Thess|Thes|Th)", "1 Th", "1 Th", "1 Thessalonians"),
        new Book(74, false, N2 + "(?:Thessalonians|Thess|Thes|Th)", "2 Th", "2 Th", "2 Thessalonians"),
        new Book(75, false, N1 + "(?:Timothy|Tim|Ti|Tm)", "1 Ti", "1 Ti", "1 Timothy"),
        new Book(76, false, N2 + "(?:Timothy|Tim|Ti|Tm)", "2 Ti", "2 Ti", "2 Timothy"),
        new Book(77, false, "Titus|Tit|Tt", "Tt", "Tt", "Titus"),
        new Book(78, true, "Philemon|Philem|Phlm|Phm", "Phm", "Phm", "Philemon"),
        new Book(79, false, "Hebrews|Heb", "Heb", "Heb", "Hebrews"),
        new Book(80, false, "James|Jas|Jm", "Jas", "Jas", "James"),
        new Book(81, false, N1 + "(?:Peter|Pet|Pe|Pt|P)", "1 Pe", "1 Pe", "1 Peter"),
        new Book(82, false, N2 + "(?:Peter|Pet|Pe|Pt|P)", "2 Pe", "2 Pe", "2 Peter"),
        new Book(83, false, N1 + "(?:John|Jhn|Jn|Jo|J)", "1 Jn", "1 Jn", "1 John"),
        new Book(84, true, N2 + "(?:John|Jhn|Jn|Jo|J)", "2 Jn", "2 Jn", "2 John"),
        new Book(85, true, N3 + "(?:John|Jhn|Jn|Jo|J)", "3 Jn", "3 Jn", "3 John"),
        new Book(86, true, "Jude|Jud|Jd", "Jud", "Jud", "Jude"),
        new Book(87, false, "Revelation|Rev|Re|Rv|Apocalypse", "Re", "Re", "Revelation")
    };

    /**
     * Keeps the BOOKS order, so index n - 1 of the list also holds book n.
     */
    private static List<JavaBibleBookInfo> createBookInfos() {
        List<JavaBibleBookInfo> bookInfos = new ArrayList<>(BOOKS.length);
        for (Book book : BOOKS) {
            // The spellings are anchored and may have whitespace around them, so "  Gen " matches
            // book 1 but "Gen 1" does not.
            bookInfos.add(new JavaBibleBookInfo(book.number, book.singleChapter, "^\\s*(" + book.names + ")\\s*$",
                    book.shortTitle, book.mediumTitle, "", book.title));
        }
        return bookInfos;
    }

    /**
     * Groups as the base class reads them: 2 is the book, 5 (digits) or 6 (roman numerals) the
     * chapter, and 9 the verse. For example "1 John 3:16" gives "1 John", "3" and "16". Longer
     * spellings are tried first, so "Psalm 151 3" is the book Psalm 151 and not Psalms 151.
     */
    private static String createScanPattern() {
        List<String> names = new ArrayList<>();
        for (Book book : BOOKS) {
            // Splits at the top-level '|' only; a numbered book's spellings stay in one group.
            int depth = 0;
            int start = 0;
            // For "Genesis|Gen|Ge|Gn" the loop yields four names. For 1 Samuel every '|' sits
            // inside a group, so the whole N1 expression plus its book group stays one name.
            for (int i = 0; i < book.names.length(); i++) {
                char c = book.names.charAt(i);
                if (c == '(')
                    depth++;
                else if (c == ')')
                    depth--;
                else if (c == '|' && depth == 0) {
                    names.add(book.names.substring(start, i));
                    start = i + 1;
                }
            }
            // The text after the last top-level '|' is the final name; a book with no top-level
            // '|' adds its whole pattern here.
            names.add(book.names.substring(start));
        }
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Orders by the length of the pattern text, escapes included, not by what it
                // matches: "Psalm\s*151" counts 11 against 6 for "Psalms". Collections.sort is
                // stable, so names of equal length keep table order.
                return b.length() - a.length();
            }
        });

        StringBuilder books = new StringBuilder();
        for (String name : names) {
            // Joins with '|' and no leading bar, giving one flat alternation.
            if (books.length() != 0)
                books.append('|');
            books.append(name);
        }
        // Group 1 is the book plus an optional period, which group 2 leaves out. The chapter part
        // is optional, so a bare "Jude" matches. Digits may touch the book, as in "Gen1", but
        // roman numerals need a space. The verse follows ':', '.' or ',', so "Gen. 1,2" gives Gen,
        // 1 and 2, and "Ps CXIX" puts CXIX in group 6. The \b stops a chapter from ending inside a
        // word, so "Gen 12a" fails as a whole.
        return "^((" + books + ")\\.?)((\\s*([0-9]+)|\\s+([MDCLXVI]+))\\b(\\s*[:.,]\\s*(([0-9]+)))?)?\\s*$";
    }
}
