/*
 * Builds a model holding two submitted entry lists with four entries in all, then reads them back
 * as rows of named values. An EntryRelation feeds a ProjectRelation, which is wrapped by a
 * FilterRelation that keeps only rows whose attribute name is "b". The test checks that exactly
 * two rows come out, one from each list in submission order. Each row must carry its parent
 * attribute name, context name and value.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.relation.EntryRelation;
import com.android.diabetesmodel.relation.FilterRelation;
import com.android.diabetesmodel.relation.ProjectRelation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class FilterRelationTest {


    @Test
    public void test() {

        ModelEntity model = ModelEntity.create();

        // first entry list with three entries
        EntryListEntity entryList = model.getNewEntryListOrDraft(1f);

        // The new entry list already holds an entry at index 0, because getEntry(0) is used before
        // any addEntry call.
        entryList.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("a");
        entryList.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("b");
        entryList.getEntry(0).value().setAutomatic(3.);

        // addEntry appends, so the entry created here is read back at index 1 and the next at
        // index 2.
        entryList.addEntry(null,null);
        entryList.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic("a");
        entryList.getEntry(1).getAttribute().name().setToOrCreateNewAutomatic("c");
        entryList.getEntry(1).value().setAutomatic(5.);

        entryList.addEntry(null,null);
        entryList.getEntry(2).getAttribute().getParent().name().setToOrCreateNewAutomatic("d");
        entryList.getEntry(2).getAttribute().name().setToOrCreateNewAutomatic("e");
        entryList.getEntry(2).value().setAutomatic(4.);

        entryList.getContext().name().setToOrCreateNewAutomatic("cc");

        model.submit(entryList,false);

        // Once the first list is submitted, this call must hand out a new list; the asserts below
        // check it is distinct from the first.
        EntryListEntity nextEntryList = model.getNewEntryListOrDraft(1f);

        Assert.assertFalse(entryList.equals(nextEntryList)) ;
        Assert.assertFalse(entryList.getEntry(0).equals(nextEntryList));
        Assert.assertFalse(entryList.getEntry(0).getAttribute().equals(nextEntryList.getEntry(0)));

        Assert.assertEquals("a",entryList.getEntry(0).getAttribute().getParent().name().get());

        // Editing the new list's first entry must leave the submitted list untouched; the parent
        // name of the first list is still expected to be "a" afterwards.
        nextEntryList.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("d");
        nextEntryList.getEntry(0).value().setAutomatic(9.9);

        Assert.assertFalse(entryList.equals(nextEntryList)) ;
        Assert.assertFalse(entryList.getEntry(0).equals(nextEntryList.getEntry(0)));
        Assert.assertFalse(entryList.getEntry(0).getAttribute().equals(nextEntryList.getEntry(0).getAttribute()));

        Assert.assertEquals("a",entryList.getEntry(0).getAttribute().getParent().name().get());
        // Reusing "b" gives each list exactly one entry that passes the filter, while "c" and "e"
        // are dropped.
        nextEntryList.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("b");
        nextEntryList.getContext().name().setToOrCreateNewAutomatic("cc2");
        model.submit(nextEntryList,false);

        EntryRelation eR = new EntryRelation(model,null,null,null);

        ProjectRelation r = new ProjectRelation(eR,false);
        // Each projection adds one named key to every row, following the given path of attributes
        // from the "entry" or "entryList" object of that row.
        r.addProjection("entry","attributeName",false, new ProjectRelation.StringAttributeProjection("attribute","name"));
        r.addProjection("entry","parentAttributeName",false, new ProjectRelation.StringAttributeProjection("attribute","parent","name"));
        r.addProjection("entryList","contextName",false, new ProjectRelation.StringAttributeProjection("context","name"));
        r.addProjection("entry","entryValue",false, new ProjectRelation.NumberAttributeProjection("value"));
        FilterRelation.StringEqualsFilterFunction f = new FilterRelation.StringEqualsFilterFunction("attributeName","b");
        FilterRelation fr = new FilterRelation(r,f);

        List<Map<String,Object>> li = new ArrayList<>();

        for (Map<String,Object> m: fr) {
            li.add(m);
        }

        // Four entries were submitted and only the two named "b" pass, so the first row comes from
        // the first list (value 3, parent "a", context "cc") and the second from the next list
        // (9.9, "d", "cc2").
        Assert.assertEquals(2,li.size());

        Assert.assertEquals("b",li.get(0).get("attributeName"));
        Assert.assertEquals("b",li.get(1).get("attributeName"));

        Assert.assertEquals("a",li.get(0).get("parentAttributeName"));
        Assert.assertEquals("d",li.get(1).get("parentAttributeName"));

        Assert.assertEquals("cc",li.get(0).get("contextName"));
        Assert.assertEquals("cc2",li.get(1).get("contextName"));

        Assert.assertEquals(3.,li.get(0).get("entryValue"));
        Assert.assertEquals(9.9,li.get(1).get("entryValue"));

    }
}
