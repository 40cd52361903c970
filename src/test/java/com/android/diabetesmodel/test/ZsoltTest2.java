/*
 * Exercises the model through JUnit tests. Each test starts from a fresh ModelEntity and takes an
 * entry list with getNewEntryListOrDraft(1f). It then edits the parent and child names,
 * quantities, notes or notification of that list's entries. Finally it asserts on the values read
 * back and on the alphabetical element lists returned by getAllAlpha. Several tests submit the
 * list and then ask for a new one, to check which values carry into the next draft and which start
 * empty.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.NotificationEntity;
import com.android.diabetesmodel.QuantityEntity;
import com.android.diabetesmodel.attribute.EntityValue;
import com.android.diabetesmodel.attribute.StringAttribute;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Each test builds its own model with ModelEntity.create() and keeps its state in local variables.
 */
public class ZsoltTest2 {
    @Test
    public void alphaListTest() {
        ModelEntity me = ModelEntity.create();
        // The returned list already holds one entry, since getEntry(0) is read before any addEntry
        // call.
        EntryListEntity nel = me.getNewEntryListOrDraft(1f);

        // check attributes for the initial entry
        StringAttribute parentAttribute = nel.getEntry(0).getAttribute().getParent().name();
        // Before anything is set, the parent-name list holds one element, the empty name that
        // later shows up at index 0.
        assertEquals(1, parentAttribute.getAllAlpha("", true, true).size());

        // add a new parent
        parentAttribute.setToOrCreateNewAutomatic("a");

        // check parent's alpha list
        assertEquals(2, parentAttribute.getAllAlpha("", true, true).size());

        // check parent's alpha list for entry0
        assertEquals(2, nel.getEntry(0).getAttribute().getParent().name().getAllAlpha("", true, true).size());

        // create a sub for parent
        StringAttribute attributeName = nel.getEntry(0).getAttribute().name();
        // The child name is set while the parent is "a", so "a_sub" is filed under "a" and the
        // parent list must still count two.
        attributeName.setToOrCreateNewAutomatic("a_sub");

        // check parent's alpha list still only has 2 elements
        assertEquals(2, parentAttribute.getAllAlpha("", true, true).size());

        // check alpha list for parent and attributeName has correct content
        List<StringAttribute> parentList = parentAttribute.getAllAlpha("", true, true);
        // The list is in alphabetical order with the empty name first, so "" comes before "a".
        assertEquals("", parentList.get(0).get());
        assertEquals("a", parentList.get(1).get());

        List<StringAttribute> nameList = attributeName.getAllAlpha("", true, true);
        // The child list also starts with the empty name, which leaves "a_sub" at index 1.
        assertEquals("a_sub", nameList.get(1).get());
        assertEquals("", nameList.get(0).get());

        // change parent attribute to a new(3.) element
        parentAttribute.setToOrCreateNewAutomatic("b");

        // check alpha list has correct content
        parentList = parentAttribute.getAllAlpha("", true, true);
        // Setting "b" adds a third parent instead of renaming "a", giving "", "a", "b".
        assertEquals("a", parentList.get(1).get());
        assertEquals("b", parentList.get(2).get());

        // check alpha list for name at the new parent: b
        nameList = nel.getEntry(0).getAttribute().name().getAllAlpha("", true, true);
        // The name list follows the current parent: "b" has no children yet, so only the empty
        // name is left.
        assertEquals(1, nameList.size()); // has no sub list

        // change parent back to a
        parentAttribute.setToOrCreateNewAutomatic("a");

        // check alpha list again of "a" it should have correct entries
        nameList = nel.getEntry(0).getAttribute().name().getAllAlpha("", true, true);
        // Switching back to "a" restores its child list, which shows that "a_sub" stayed attached
        // to "a".
        assertEquals(2, nameList.size());
        assertEquals("a_sub", nameList.get(1).get());
    }

    @Test
    public void bugDoubleC() {
        ModelEntity me = ModelEntity.create();
        EntryListEntity nel = me.getNewEntryListOrDraft(1f);

        StringAttribute parentAttribute = nel.getEntry(0).getAttribute().getParent().name();
        // Both references are taken before any value is set and are reused for the checks below.
        StringAttribute attributeName = nel.getEntry(0).getAttribute().name();

        // add a parent for entry0 and check value
        parentAttribute.setToOrCreateNewAutomatic("a");
        assertEquals("a", parentAttribute.get());

        // add a name for entry0 and check
        attributeName.setToOrCreateNewAutomatic("b");
        assertEquals("b", attributeName.get());


        // add new empty entry
        nel.addEntry(nel.getEntry(0), null);
        // copy parent attribute name
        nel.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic(parentAttribute.get());
        // check parent value
        assertEquals("a", nel.getEntry(1).getAttribute().getParent().name().get());


        // change name of new entry and check
        StringAttribute newAttributeName = nel.getEntry(1).getAttribute().name();
        // The added entry starts with an empty name even though its parent matches entry 0.
        assertEquals("", newAttributeName.get());
        newAttributeName.setToOrCreateNewAutomatic("c");
        assertEquals("c", newAttributeName.get());

        // save
        me.submit(nel, false);
        // The draft requested after submit starts with entry 0 holding "a" and "b" again, as
        // asserted below.
        nel = me.getNewEntryListOrDraft(1f);

        // get parent
        parentAttribute = nel.getEntry(0).getAttribute().getParent().name();
        assertEquals("a", parentAttribute.get());

        // get name
        attributeName = nel.getEntry(0).getAttribute().name();
        assertEquals("b", attributeName.get());

        // add new empty entry
        nel.addEntry(nel.getEntry(0), null);
        // copy parent attribute name
        nel.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic(parentAttribute.get());
        // check parent value
        assertEquals("a", nel.getEntry(1).getAttribute().getParent().name().get());

        // get name for new entry
        newAttributeName = nel.getEntry(1).getAttribute().name();
        // With parent "a" copied over, the added entry reads "c", the value the second entry held
        // at submit, not entry 0's "b".
        assertEquals("c", newAttributeName.get());

        // remove first and create a new one
        nel.removeEntry(nel.getEntry(0));
        // get new parent
        parentAttribute = nel.getEntry(0).getAttribute().getParent().name();

        // After removal, the former second entry sits at index 0, so the entry added here lands at
        // index 1.
        nel.addEntry(nel.getEntry(0), null);
        // copy parent attribute name
        nel.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic(parentAttribute.get());

        // get name for new entry
        attributeName = nel.getEntry(1).getAttribute().name();


        // check name is correct
        assertEquals("c", newAttributeName.get());
        // The fresh entry reads "b" while the older reference still reads "c", so the two entries
        // keep separate names.
        assertEquals("b", attributeName.get());
    }

    @Test
    public void bugNoAlphaListAfterChangingMain() {
        ModelEntity me = ModelEntity.create();
        EntryListEntity nel = me.getNewEntryListOrDraft(1f);
        StringAttribute parentAttribute = nel.getEntry(0).getAttribute().getParent().name();
        parentAttribute.setToOrCreateNewAutomatic("a_cat");

        StringAttribute attributeName = nel.getEntry(0).getAttribute().name();
        // Two parents so far: the empty one and "a_cat".
        assertEquals(2, parentAttribute.getAllAlpha("", true, true).size());

        parentAttribute.setToOrCreateNewAutomatic("b_cat");

        attributeName = nel.getEntry(0).getAttribute().name();
        // After the change to "b_cat", the parent list holds three elements and "a_cat" is kept.
        assertEquals(3, parentAttribute.getAllAlpha("", true, true).size());

        attributeName.setToOrCreateNewAutomatic("b_sub");
        // The child list for "b_cat" holds the empty name plus "b_sub".
        assertEquals(2, attributeName.getAllAlpha("", true, true).size());

        attributeName.setToOrCreateNewAutomatic("b_sub");
        // Setting the same child value a second time must not add a duplicate, so the size stays
        // 2.
        assertEquals(2, attributeName.getAllAlpha("", true, true).size());
    }

    @Test
    public void bugNotes() {
        // init
        ModelEntity me = ModelEntity.create();
        EntryListEntity nel = me.getNewEntryListOrDraft(1f);

        // change then save
        try {
            // Any DuplicateValueException is rethrown as a RuntimeException so the test fails.
            nel.note().rename("note vagyok", true);
        } catch (StringAttribute.DuplicateValueException e) {
            throw new RuntimeException("should not be duplicate");
        }
        assertEquals("note vagyok", nel.note().get());
        me.submit(nel, false);

        // get list and set different value then save
        EntryListEntity prevNel = nel;
        nel = me.getNewEntryListOrDraft(1f);
        // A new draft starts with an empty note instead of copying the one just submitted.
        assertEquals("", nel.note().get());
        try {
            nel.note().rename("note2 vagyok", true);
        } catch (StringAttribute.DuplicateValueException e) {
            throw new RuntimeException("should not be duplicate");
        }
        assertEquals("note2 vagyok", nel.note().get());
        // the previous list keeps its own note
        assertEquals("note vagyok", prevNel.note().get());
        me.submit(nel, false);
    }

    @Test
    public void draftValueTest() {
        // Checks that setAutomatic writes through to the draft: the 5.0 set on the unsubmitted
        // list is read back from a list fetched again without submit.
        ModelEntity me = ModelEntity.create();
        EntryListEntity nel = me.getNewEntryListOrDraft(1f);

        // add new empty entry
        nel.addEntry(null, null);

        // set for new entry value 5 (it should save the value to draft)
        nel.getEntry(0).value().setAutomatic(5.0);

        // get fresh entry copy
        nel = me.getNewEntryListOrDraft(1f);

        // check value is correct
        assertEquals(5.0, nel.getEntry(0).value().get(), 0.0000001);
    }

    @Test
    public void multipleSameNameEntity() {
        ModelEntity me = ModelEntity.create();
        EntryListEntity nel = me.getNewEntryListOrDraft(1f);

        // check attributes for the initial entry
        StringAttribute parentAttribute = nel.getEntry(0).getAttribute().getParent().name();
        assertEquals(1, parentAttribute.getAllAlpha("", true, true).size());

        // add a new parent
        parentAttribute.setToOrCreateNewAutomatic("a");

        // check parent's alpha list
        assertEquals(2, parentAttribute.getAllAlpha("", true, true).size());


        // Setting the current value "a" again reuses that element, so the size stays 2 however
        // often it is repeated.
        parentAttribute.setToOrCreateNewAutomatic("a");
        assertEquals(2, parentAttribute.getAllAlpha("", true, true).size());

        parentAttribute.setToOrCreateNewAutomatic("a");
        assertEquals(2, parentAttribute.getAllAlpha("", true, true).size());

        parentAttribute.setToOrCreateNewAutomatic("b");
        // Only a new value, "b", creates an element, raising the count to 3.
        assertEquals(3, parentAttribute.getAllAlpha("", true, true).size());
    }

    @Test
    public void quantityTest() {
        ModelEntity me = ModelEntity.create();
        EntryListEntity nel = me.getNewEntryListOrDraft(1f);

        // A fresh entry already has a quantity entity.
        assertNotNull(nel.getEntry(0).getQuantity());

        StringAttribute qn = nel.getEntry(0).getQuantity().name();
        qn.setToOrCreateNewAutomatic("first_name");

        // The cast relies on the entity behind a quantity name being a QuantityEntity.
        QuantityEntity quantityEntity = (QuantityEntity) qn.getEntity();
        Double number = 2d;
        quantityEntity.multiplier().setAutomatic(number);

        // Every suggestion for the empty prefix is expected to be the "first_name" quantity; if
        // the list were empty the loop would assert nothing.
        List<StringAttribute.StringSuggestion> lnk = qn.getSuggestions("", true, true);
        for (StringAttribute.StringSuggestion x :
                lnk) {
            EntityValue ss = x.getSs();
            // assertSame compares object identity, not string equality.
            assertSame("first_name", ss.get());

            // A tolerance of 0.001 around 2 accepts the multiplier set above as a double.
            assertEquals(2, ((QuantityEntity) ss.getEntity()).multiplier().get(), 0.001);
            assertEquals("", ((QuantityEntity) ss.getEntity()).ref().name().get());
        }
    }

    @Test
    public void test() {
        // init
        ModelEntity me = ModelEntity.create();
        EntryListEntity nel = me.getNewEntryListOrDraft(1f);
        // A fresh draft has no notification, and its name list holds only the initial element.
        assertTrue(nel.getNotification().none());
        assertEquals(1, nel.getNotification().name().getAllAlpha("", true, true).size());
        me.submit(nel, false);

        // init
        EntryListEntity prevNel = nel;
        nel = me.getNewEntryListOrDraft(1f);
        assertTrue(nel.getNotification().none());
        assertEquals(1, nel.getNotification().name().getAllAlpha("", true, true).size());

        // set value, but to null
        assertNotSame(prevNel, nel);
        // Each new draft is a distinct list with its own notification id.
        assertNotSame(prevNel.getNotificationID(), nel.getNotificationID());
        // With null for both arguments the call still returns true; the name stays empty, but
        // none() turns false.
        assertTrue(nel.getNotification().name().setToHashEntityOrCreateNewManual(null, null));

        assertEquals("", nel.getNotification().name().get());

        assertFalse(nel.getNotification().none());
        me.submit(nel, false);

        // init
        prevNel = nel;
        nel = me.getNewEntryListOrDraft(1f);
        assertTrue(nel.getNotification().none());
        // After submit, the earlier list's name list holds two elements: the initial one and the
        // notification created above.
        assertEquals(2, prevNel.getNotification().name().getAllAlpha("", true, true).size());


        // select first entry
        EntityValue ev = prevNel.getNotification().name().getAllAlpha("", true, true).get(0);
        // Index 0 is taken if its value is empty, otherwise index 1; either way the chosen element
        // must read empty, as asserted below.
        if (!ev.get().equals("")) {
            ev = prevNel.getNotification().name().getAllAlpha("", true, true).get(1);
        }


        // The selected element's entity is a notification, and its trigger time is set to 3000.
        NotificationEntity nv = (NotificationEntity) ev.getEntity();
        nv.triggerTimeMillis().setAutomatic(3000d);
        assertEquals("", ev.get());

        // apply attribute
        nel.getNotification().name().setToEntityOrCreateNew(ev.getEntity(), null, false);

        // Applying an existing entity adds nothing, so the list still counts two.
        assertEquals("", nel.getNotification().name().get());
        assertEquals(2, nel.getNotification().name().getAllAlpha("", true, true).size());

        // populate attributes
        try {
            nel.getNotification().description().rename("description test", true);
        } catch (StringAttribute.DuplicateValueException e) {
            throw new RuntimeException("should not be duplicate");
        }
        assertEquals("", nel.getNotification().name().get());
        assertEquals("description test", nel.getNotification().description().get());
        // The 3000 set on the selected entity shows through the new list's notification; rounding
        // lets it compare as a long.
        assertEquals(3000, Math.round(nel.getNotification().triggerTimeMillis().get()));
        assertEquals(2, nel.getNotification().name().getAllAlpha("", true, true).size());


        me.submit(nel, false);


        // init once again
        prevNel = nel;
        nel = me.getNewEntryListOrDraft(1f);
        assertTrue(nel.getNotification().none());

        // The next draft sees both elements even though its own notification is none.
        assertEquals(2, nel.getNotification().name().getAllAlpha("", true, true).size());


        // Creating a notification through the earlier list grows the list seen from the new draft
        // to three, so that list is shared across entry lists.
        assertTrue(prevNel.getNotification().name().setToHashEntityOrCreateNewManual(null, null));

        assertEquals(3, nel.getNotification().name().getAllAlpha("", true, true).size());
    }

    @Test
    public void zsoltTestAttributes() {
        ModelEntity me = ModelEntity.create();
        EntryListEntity nel = me.getNewEntryListOrDraft(1f);
        // addEntry returns the entry it adds, which is entry 0 here.
        EntryEntity e = nel.addEntry(null, null);

        assertNotNull(nel.getEntry(0));

        AttributeEntity ae = e.getAttribute();

        // The parent's proxy parent is the attribute itself, linking child and parent both ways.
        assertEquals(ae, ae.getParent().getProxyParent());

        nel.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("cat1");
        assertEquals("cat1", nel.getEntry(0).getAttribute().getParent().name().get());

        StringAttribute sa = nel.getEntry(0).getAttribute().getParent().name();
        // Setting "cat2" creates a second parent instead of renaming "cat1"; rename then changes
        // "cat2" in place.
        sa.setToOrCreateNewAutomatic("cat2");
        assertEquals("cat2", sa.get());

        try {
            sa.rename("cat2_renamed", false);
        } catch (StringAttribute.DuplicateValueException e1) {
            throw new RuntimeException("should not be duplicate");
        }

        assertEquals("cat2_renamed", sa.get());


        nel.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("sub1");
        assertEquals("sub1", nel.getEntry(0).getAttribute().name().get());

        sa = nel.getEntry(0).getAttribute().name();
        sa.setToOrCreateNewAutomatic("sub2");
        assertEquals("sub2", sa.get());

        try {
            sa.rename("sub2_renamed", false);
        } catch (StringAttribute.DuplicateValueException e1) {
            throw new RuntimeException("should not be duplicate");
        }

        assertEquals("sub2_renamed", sa.get());

        List<StringAttribute> sal = sa.getAllAlpha("", true, true);
        // Three children under "cat2_renamed": the empty name, "sub1" and "sub2_renamed".
        assertEquals(3, sal.size());

        me.submit(nel, false);

        nel = me.getNewEntryListOrDraft(1f);
        nel.addEntry(null, null);

        assertNotNull(nel.getEntry(0));

        // After submit, entry 0 of the new draft keeps the last parent, "cat2_renamed".
        assertEquals("cat2_renamed", nel.getEntry(0).getAttribute().getParent().name().get());

        List<StringAttribute> stringAList = nel.getEntry(0).getAttribute().getParent().name().getAllAlpha("", true, true);

        // The model holds three main attributes, matching the parent list: "", "cat1",
        // "cat2_renamed".
        assertEquals(3, me.getManyEntities("mainAttributes").size());

        assertEquals(3, stringAList.size());

        assertNotNull(nel.getEntry(0).getAttribute().getProxyParent());
        assertNotNull(nel.getEntry(0).getAttribute().getParent().getEntityProxyParent().getProxyParent());
        // Proxy parents must be reachable two and three levels up through getEntityProxyParent.
        assertNotNull(nel.getEntry(0).getAttribute().getParent().getEntityProxyParent().getEntityProxyParent().getProxyParent());


        assertEquals(3, stringAList.size());

        // Alphabetical order puts "cat1" at index 1, after the empty name and before
        // "cat2_renamed".
        assertEquals("cat1", stringAList.get(1).get());

        nel.addEntry(null, null);
        // The entry added at index 1 starts with parent "cat1", while the one added next, at index
        // 2, starts with an empty parent.
        assertEquals("cat1", nel.getEntry(1).getAttribute().getParent().name().get());
        nel.addEntry(null, null);
        assertEquals("", nel.getEntry(2).getAttribute().getParent().name().get());

    }
}
