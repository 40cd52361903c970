/*
 * Builds a model with two submitted entry lists and checks that a ProjectRelation over its entries
 * yields one flat map per entry, with strings read along attribute-name paths and numbers from
 * entry values. The first list holds three entries under context "cc". The second list is a draft
 * that gets its own objects, is edited to a single entry under context "cc2", and is stamped one
 * millisecond later. The assertions then pin the row count, the row order and every projected
 * column.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.relation.EntryRelation;
import com.android.diabetesmodel.relation.ProjectRelation;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class ProjectRelationTest {

    @Test
    public void testIterator() {
        // A fresh model per test, so no entries or names carry over from other tests.
        final ModelEntity model = ModelEntity.create();
        // The draft already holds entry 0, so it is used without calling addEntry first.
        EntryListEntity entryList = model.getNewEntryListOrDraft(1.0F);

        // Entry 1
        entryList.getEntry(0).getAttribute().getParent().name()
                .setToOrCreateNewAutomatic("a");
        entryList.getEntry(0).getAttribute().name()
                .setToOrCreateNewAutomatic("b");
        entryList.getEntry(0).value().setAutomatic(3.0);
        // Appends the slot that the next block fills as entry 1. No entry is added after entry 3,
        // so this list ends with three entries.
        entryList.addEntry(null, null);

        // Entry 2
        entryList.getEntry(1).getAttribute().getParent().name()
                .setToOrCreateNewAutomatic("a");
        entryList.getEntry(1).getAttribute().name()
                .setToOrCreateNewAutomatic("c");
        entryList.getEntry(1).value().setAutomatic(5.0);
        entryList.addEntry(null, null);

        // Entry 3
        entryList.getEntry(2).getAttribute().getParent().name()
                .setToOrCreateNewAutomatic("d");
        entryList.getEntry(2).getAttribute().name()
                .setToOrCreateNewAutomatic("e");
        entryList.getEntry(2).value().setAutomatic(4.0);

        // Context
        entryList.getContext().name()
                .setToOrCreateNewAutomatic("cc");

        model.submit(entryList, false);

        // Now we have:
        // cc:
        //   a:
        //     b: 3
        //     c: 5
        //   d:
        //     e: 4

        EntryListEntity nextEntryList = model.getNewEntryListOrDraft(1.0F);
        // The new draft must have target objects separate from the submitted list, or the edits
        // below would also change the first list's rows.
        Assert.assertNotSame(entryList.getFinalTarget(), nextEntryList.getFinalTarget());
        Assert.assertNotSame(entryList.getEntry(0).getFinalTarget(), nextEntryList.getEntry(0).getFinalTarget());
        // This compares the old entry's attribute target with the new draft's entry target, not
        // with its attribute target.
        Assert.assertNotSame(entryList.getEntry(0).getAttribute().getFinalTarget(), nextEntryList.getEntry(0).getFinalTarget());
        Assert.assertEquals("a", entryList.getEntry(0).getAttribute().getParent().name().get());

        // "d" is the parent name that entry 3 of the submitted list already uses.
        nextEntryList.getEntry(0).getAttribute().getParent().name()
                .setToOrCreateNewAutomatic("d");
        nextEntryList.getEntry(0).value().setAutomatic(9.9);
        Assert.assertNotSame(entryList.getFinalTarget(), nextEntryList.getFinalTarget());
        Assert.assertNotSame(entryList.getEntry(0).getFinalTarget(), nextEntryList.getEntry(0).getFinalTarget());
        Assert.assertNotSame(entryList.getEntry(0).getAttribute().getFinalTarget(), nextEntryList.getEntry(0).getAttribute().getFinalTarget());
        // Checks again after the edits that the submitted list still reads "a".
        Assert.assertEquals("a", entryList.getEntry(0).getAttribute().getParent().name().get());

        nextEntryList.getEntry(0).getAttribute().name()
                .setToOrCreateNewAutomatic("f");

        nextEntryList.getContext().name().setToOrCreateNewAutomatic("cc2");
        // Sets the second list's time one millisecond after the first list's. The row-order
        // assertions below expect its entry in the last row.
        nextEntryList.time().setAutomatic(new java.util.Date(entryList.time().get().getTime() + 1));

        model.submit(nextEntryList, false);

        final EntryRelation entryRelation = new EntryRelation(model, null, null, null);
        final ProjectRelation relation = new ProjectRelation(entryRelation, false);
        // Each projection names the level it reads from ("entry" or "entryList"), the key it
        // writes in the row map, and the attribute path. For example, "attribute", "name" on the
        // first entry gives "b".
        relation.addProjection("entry", "attributeName", false,
                new ProjectRelation.StringAttributeProjection("attribute", "name"));
        // The path goes one level deeper, through the attribute's parent. For the "b" entry this
        // gives "a".
        relation.addProjection("entry", "parentAttributeName", false,
                new ProjectRelation.StringAttributeProjection("attribute", "parent", "name"));
        // Read from the entry list rather than the entry, so every row from one list carries the
        // same context name.
        relation.addProjection("entryList", "contextName", false,
                new ProjectRelation.StringAttributeProjection("context", "name"));
        relation.addProjection("entry", "entryValue", false,
                new ProjectRelation.NumberAttributeProjection("value"));

        ArrayList<Map<String, Object>> relationResult = new ArrayList<>();
        // The relation is iterated directly, and each map it yields is one output row.
        for (Map<String, Object> obj : relation) {
            relationResult.add(obj);
        }

        // Three rows come from the first list and one from the second, which has a single entry.
        Assert.assertEquals(4, relationResult.size());
        Assert.assertEquals("b", relationResult.get(0).get("attributeName"));
        Assert.assertEquals("c", relationResult.get(1).get("attributeName"));
        Assert.assertEquals("e", relationResult.get(2).get("attributeName"));
        Assert.assertEquals("f", relationResult.get(3).get("attributeName"));

        Assert.assertEquals("a", relationResult.get(0).get("parentAttributeName"));
        Assert.assertEquals("a", relationResult.get(1).get("parentAttributeName"));
        Assert.assertEquals("d", relationResult.get(2).get("parentAttributeName"));
        Assert.assertEquals("d", relationResult.get(3).get("parentAttributeName"));

        Assert.assertEquals("cc", relationResult.get(0).get("contextName"));
        Assert.assertEquals("cc", relationResult.get(1).get("contextName"));
        Assert.assertEquals("cc", relationResult.get(2).get("contextName"));
        // Only the row from the second list takes its renamed context.
        Assert.assertEquals("cc2", relationResult.get(3).get("contextName"));

        // assertEquals(Object, Object) compares boxed values, so the projected value must be a
        // Double equal to 3.0.
        Assert.assertEquals(3.0, relationResult.get(0).get("entryValue"));         // b
        Assert.assertEquals(5.0, relationResult.get(1).get("entryValue"));         // c
        Assert.assertEquals(4.0, relationResult.get(2).get("entryValue"));         // e
        Assert.assertEquals(9.9, relationResult.get(3).get("entryValue"));         // f
    }
}
