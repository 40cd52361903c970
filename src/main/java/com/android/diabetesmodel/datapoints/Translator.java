/*
 * Declares lookups of a string's first or all translations, plus the strings with no translation.
 */
package com.android.diabetesmodel.datapoints;

import java.util.ArrayList;
import java.util.List;

public interface Translator {
    String tFirst(String en_string);
    List<String> tAll(String string);

    ArrayList<String> getAllNoTranslationFound();
}
