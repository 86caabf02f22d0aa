package rds;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class OutputFormatterHelper {

    /**
     * The pattern keeps at least one and at most three decimals, with no grouping: 2 prints as
     * "2.0" and 1.23456 as "1.235".
     */
    static DecimalFormat df = new DecimalFormat("####0.0##");
    /**
     * formats a double to at most three decimal places
     *
     * @param rawDouble
     * @return
     */
    public static String format(double rawDouble) {
        try {
            // BigDecimal cannot hold NaN or infinity and throws NumberFormatException for them,
            // which is handled below. Rounding is half-up before formatting, so 0.0005 becomes
            // 0.001.
            return df.format(new BigDecimal(rawDouble).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue());
        } catch (NumberFormatException e) {
            return "NaN";
        }
    }

    /**
     * formats the input string to string in four figure format
     * @param in
     * @return
     */
    public static String formatNumberString(String in) {

        // For plain numbers, with the text split at the decimal point, a fraction of four or more
        // digits is cut to three and shorter fractions are kept. For example, "12.34567" becomes
        // "12.345". A whole number has no fraction to cut and is returned as it is.
        if (in.indexOf("E") == -1) {
            if (in.indexOf(".") != -1) {
                String[] tmpstrings = RdsStringFormatter.split(in, ".");
                String out = tmpstrings[1];
                if (out.length() >= 4) {
                    out = tmpstrings[1].substring(0, 3);
                }
                out = tmpstrings[0] + "." + out;
                return out;
            } else {
                return in;
            }
        }

        try {
            // Scientific notation keeps the exponent and cuts the mantissa's fraction to three
            // digits, so "1.23456E-5" becomes "1.234E-5" and "1.5E-5" stays as it is. Any
            // exception here leads to an empty string.
            String[] ts = in.split("E");

            if (ts[0].indexOf(".") == -1) {
                return in;
            }


            String[] tss = ts[0].split("[.]+");

            tss[1] = tss[1].substring(0, Math.min(3, tss[1].length()));



            return tss[0] + "." + tss[1] + "E" + ts[1];
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public static String[][] toStringMatrix(double[][] mat) {
        String[] rowStr;
        List<String[]> rows = new ArrayList<String[]>();
        for (double[] row : mat) {
            rowStr = new String[row.length];
            for (int i = 0; i < row.length; i++) {
                // Each value is rounded by format before formatNumberString shortens it. Row
                // lengths are kept, so ragged input stays ragged.
                rowStr[i] = formatNumberString(format(row[i]));
            }
            rows.add(rowStr);
        }
        return rows.toArray(new String[rows.size()][]);
    }

    /**
     * mats is read row by row, d2 entries per row, so it needs at least d1 * d2 entries. The
     * subclass's key() text goes in a final row.
     */
    protected String makePage(String[] mats, int d1, int d2) {
        String page = "<html><table border = \"0\"  cellpadding = \"6\">";
        int c = 0;
        for (int i = 0; i < d1; i++) {
            page += "<tr>";
            for (int ii = 0; ii < d2; ii++) {
                page += "<td>";
                page += mats[c];
                c++;
                page += "</td>";
            }
            page += "</tr>";
        }
        page += "<tr><td>";
        page += key();
        page += "</td></tr>";
        page += "</table></html>";
        return page;
    }

    /**
     * Strip off the HTML formatting and return only the data.
     *
     * @param data String to de-HTMLize (ought to be formatted, no validation)
     * @return Data-only representation (human readable)
     */
    public static String unHTML(String data) {

        // remove the \r or \n
        data = data.replaceAll("\\n|\\r", "");

        // remove table cells
        data = data.replaceAll("</td>|</th>", "\t");

        // remove table rows
        data = data.replaceAll("</tr>", "\n");

        // remove the <table> tag and replace with a newline.
        data = data.replaceAll("<table.*?>", "\n");

        // Source line breaks were removed first, so only closing rows, tables, captions and br
        // produce newlines. Cell ends have already become tabs before the generic tag strip.
        data = data.replaceAll("</caption>", "\n");

        data = data.replaceAll("<br>", "\n");


        // strip any remaining tags
        data = data.replaceAll("<.*?>", "");

        // reduce the multiple spaces to a single space
        data = data.replaceAll("[ ]+", " ");

        // remove the starting spaces
        data = data.replaceAll("\n[ ]+", "\n");

        // Collapses the blank lines left by the replacements above. Tabs are untouched by the
        // space rules.
        data = data.replaceAll("\n+", "\n");

        return data;
    }

    /**
     * Supplies the text makePage appends as its last row.
     */
    abstract String key();
}
