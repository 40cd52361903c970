/*
 * Exercises regular-expression helpers. One test strips prefixes and underscores from icon names.
 * The other counts the entry lists of a seeded model whose text has a word starting with "glu",
 * and times that search.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.attribute.SmartEntityList;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {

    @Test
    public void cleanIconNames(){
        // Alternatives are tried left to right, so "i_cat_" is removed as one unit before "i_" or
        // a lone "_" can match. Each match becomes a space and trim drops the ends, so
        // "i_cat_vechicle_test" gives "vechicle test" and "i_golf_carti " gives "golf carti".
        Pattern pattern = Pattern.compile("(?i)(i[_]cat[_])|(i[_])|[_]");
        Matcher m = pattern.matcher("i_golf_carti ");
        Matcher m2 = pattern.matcher("i_cat_vechicle_test");

        String t1 = m.replaceAll(" ").trim();
        String t2 = m2.replaceAll(" ").trim();
        System.out.println(t1);

    }





    @Test
    public void testTextSearch(){
        ModelEntity model = TestHelperFunctions.getSeededModel(100, null, null);
        SmartEntityList<EntryListEntity> entryLists = model.entryLists();
        // \\b anchors the match at the start of a word, so "glu" must begin a word, with case
        // ignored.
        Pattern pattern = Pattern.compile("(?i)" + "\\b" +"glu");
        int found = 0;
        long ms = System.currentTimeMillis();
        for (Entity anentlst : entryLists) {
            String foundText = ((EntryListEntity)anentlst).getTextWithPrefix(pattern);
            if (foundText != null) {
                System.out.println(foundText);
                found++;
            }
        }
        ms = System.currentTimeMillis() - ms;
        // Expects 100 entry lists with a match, the same number as the values seeded above.
        assertEquals(100, found);
        System.out.println(Long.toString(ms));
    }



}
