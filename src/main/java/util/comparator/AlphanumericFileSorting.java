/*
 * Comparator for File objects that walks both names together, comparing single characters by char
 * code and whole digit runs by numeric value.
 */
package util.comparator;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name, comparing runs of digits by their value, so "bicycle_1_2.jpg" comes before
 * "bicycle_1_10.jpg".
 */
public class AlphanumericFileSorting implements Comparator<File> {

    @Override
    public int compare(File file1, File file2) {
        String s1 = file1.getName();
        String s2 = file2.getName();
        int i1 = 0;
        int i2 = 0;
        while (i1 < s1.length() && i2 < s2.length()) {
            char c1 = s1.charAt(i1);
            char c2 = s2.charAt(i2);
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                int end1 = digitsEnd(s1, i1);
                int end2 = digitsEnd(s2, i2);
                // BigInteger keeps digit runs of any length from overflowing; for "a9" against
                // "a10" it compares 9 with 10 and returns a negative result.
                int result = new java.math.BigInteger(s1.substring(i1, end1)).compareTo(new java.math.BigInteger(s2.substring(i2, end2)));
                if (result != 0) {
                    return result;
                }
                i1 = end1;
                i2 = end2;
            } else {
                if (c1 != c2) {
                    // Plain characters compare by char code, so case matters: 'B' (66) sorts
                    // before 'a' (97).
                    return c1 - c2;
                }
                i1++;
                i2++;
            }
        }
        // Once one name runs out, the name with fewer characters left sorts first: "a1" against
        // "a1b" gives 0 minus 1.
        return (s1.length() - i1) - (s2.length() - i2);
    }

    private static int digitsEnd(String s, int start) {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end;
    }
}
