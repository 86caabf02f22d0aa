package rds;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers for reading RDS data files and building output pages.
 */
public class RdsStringFormatter {

    /**
     * Cuts s at every character of delimiters, keeping empty pieces: "12.345" with "." gives
     * {"12", "345"}, "a..b" gives {"a", "", "b"}.
     */
    public static String[] split(String s, String delimiters) {
        List<String> pieces = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (delimiters.indexOf(s.charAt(i)) != -1) {
                pieces.add(s.substring(start, i));
                start = i + 1;
            }
        }
        pieces.add(s.substring(start));
        return pieces.toArray(new String[pieces.size()]);
    }

    /**
     * Returns the non-empty entries in order; an empty array, never null.
     */
    public static String[] removeEmptyStrings(String[] strings) {
        List<String> kept = new ArrayList<String>();
        for (String s : strings) {
            if (s != null && s.length() > 0) {
                kept.add(s);
            }
        }
        return kept.toArray(new String[kept.size()]);
    }

    /**
     * Concatenates the entries, skipping null ones.
     */
    public static String fastStringCat(String[] strings) {
        StringBuilder out = new StringBuilder();
        for (String s : strings) {
            if (s != null) {
                out.append(s);
            }
        }
        return out.toString();
    }

    /**
     * Concatenates the entries of every row, skipping null rows and null entries.
     */
    public static String fastStringCat(String[][] strings) {
        StringBuilder out = new StringBuilder();
        for (String[] row : strings) {
            if (row != null) {
                out.append(fastStringCat(row));
            }
        }
        return out.toString();
    }
}
