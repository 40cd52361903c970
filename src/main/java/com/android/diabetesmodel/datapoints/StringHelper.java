/*
 * String helpers for converting snake_case to camelCase, capitalizing words, filtering a list by
 * word prefixes and splitting camelCase text. Every method works only on its arguments, and the
 * class holds no state.
 */
package com.android.diabetesmodel.datapoints;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {


    public static String camelize(String str) {
        char chars[] = str.toCharArray();
        Pattern pattern = Pattern.compile("_([a-z])");
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            // Each lowercase letter after an underscore is uppercased in place, and then every
            // underscore is removed, so "blood_sugar" becomes "bloodSugar".
            chars[matcher.start(1)] = String.valueOf(chars[matcher.start(1)]).toUpperCase().charAt(0);
        }
        return String.valueOf(chars).replace("_", "");
    }

    public static String capitalize(String s) {
        char[] chars = s.toLowerCase().toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            // The whole string is lowercased first, and a letter is uppercased only if it follows
            // the start, whitespace, a period or an apostrophe, so "o'NEIL smith" becomes "O'Neil
            // Smith".
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i]) || chars[i] == '.' || chars[i] == '\'') { // You can add other chars here
                found = false;
            }
        }
        return String.valueOf(chars);
    }

    public static <T> List<T> filterWordBeginning(List<T> displayedList, String filterString) {

        List<T> out = new ArrayList<>();

        String[] queryList = filterString.toLowerCase().split(" ");

        // A query of only spaces splits to zero terms, so the list is returned unchanged, while an
        // empty query gives one empty term that every word starts with.
        if (queryList.length >= 1) {
            it1:
            for (T value : displayedList) {
                boolean addString = true;
                it2:
                for (int i1 = 0; i1 < queryList.length; i1++) {

                    // Every query term must prefix some word of the value's toString, in any
                    // order, so "su bl" keeps "Blood Sugar" but drops "Blood Pressure".
                    String[] tokens = value.toString().toLowerCase().split(" ");
                    boolean thisStringMatches = false;
                    it3:
                    for (int i2 = 0; i2 < tokens.length; i2++) {

                        if (tokens[i2].startsWith(queryList[i1])) {
                            //break because checking for just one
                            thisStringMatches = true;
                            break it3;
                        }
                    }
                    if (!thisStringMatches) {
                        //if one word does not match break because we know the displayed string does not match the string this loop is about.
                        addString = false;
                        break it2;
                    }


                }
                if (addString) {
                    out.add(value);
                }
            }
            displayedList = out;
        }

        return displayedList;
    }




    public String[] splitCamel(String value) {
        List<String> tokens = new ArrayList<String>();

        // The text is split before an uppercase letter that follows a non-uppercase character, or
        // before an uppercase letter followed by a lowercase one, so "bloodSugarHDL" gives blood,
        // Sugar, HDL.
        String[] parts = value.split("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])");

        for (String p : parts) {
            tokens.add(p);
        }

        return tokens.toArray(new String[0]);
    }
}
