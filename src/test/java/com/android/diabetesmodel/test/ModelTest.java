/*
 * Exercises ModelEntity's draft-and-submit cycle. A test asks the model for a new entry list or
 * the current draft, fills in context, category, attribute and value through
 * setToOrCreateNewAutomatic, submits it, and then checks what the next draft is pre-filled with.
 * Other tests cover editing a submitted list through a separate draft, reuse of existing category
 * and attribute entities instead of duplicates, and round trips through Serialize and deserialize
 * with size and time limits. testSerializeWithTagAndWithout sets the static ModelEntity.mIsUseTags
 * to false and never restores it, so the flag stays false for any later test in the same JVM.
 * Several tests write serialized bytes to files in the working directory.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.ContextEntity;
import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntityData;
import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.attribute.EntityValue;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.updates.SeedModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import lombok.SneakyThrows;

import org.junit.Assert;
import org.junit.Test;

import static org.junit.Assert.*;

public class ModelTest {

	/**
	 * Two entries share category "a" but use attributes "b" and "c". After the list is submitted,
	 * the suggestion for a second entry in the same category depends on which attribute the entry
	 * before it uses.
	 */
	@Test
	public void bugDoubleC() {
		ModelEntity modelEntity = ModelEntity.create();

		EntryListEntity entryListEntity = modelEntity.getNewEntryListOrDraft(1.0f);

		// The first holder is the name of the category, which is the attribute's parent. The
		// second is the name of the attribute itself. Both are kept as references so later
		// assertions can check that they still hold their values after other entries change.
		StringAttribute entry0Attr0 = entryListEntity.getEntry(0).getAttribute().getParent().name();
		StringAttribute entry0Attr1 = entryListEntity.getEntry(0).getAttribute().name();

		// category 0 = "a"
		entry0Attr0.setToOrCreateNewAutomatic("a");
		assertEquals("a", entry0Attr0.get());
		assertEquals("a", entryListEntity.getEntry(0).getAttribute().getParent().name().get());

		// attr 0 = "b"
		entry0Attr1.setToOrCreateNewAutomatic("b");
		assertEquals("a", entryListEntity.getEntry(0).getAttribute().getParent().name().get());
		assertEquals("b", entry0Attr1.get());

		// The new entry is appended at index 1, which the following lines reach through
		// getEntry(1).
		entryListEntity.addEntry(entryListEntity.getEntry(0), null);

		// category 1 = "a"
		entryListEntity.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic("a");

		StringAttribute entry1Attr1 = entryListEntity.getEntry(1).getAttribute().name();

		// Choosing category "a" for the second entry inside the same unsubmitted draft leaves its
		// attribute name empty. Nothing is filled in from the "b" already used in that category.
		assertEquals("", entry1Attr1.get());

		// attr 1 = "c"
		entry1Attr1.setToOrCreateNewAutomatic("c");

		assertEquals("c", entry1Attr1.get());

		assertEquals(2, entryListEntity.size());

		assertEquals("a", entryListEntity.getEntry(0).getAttribute().getParent().name().get());
		assertEquals("b", entryListEntity.getEntry(0).getAttribute().name().get());
		assertEquals("a", entryListEntity.getEntry(1).getAttribute().getParent().name().get());
		assertEquals("c", entryListEntity.getEntry(1).getAttribute().name().get());

        // After this submit, the model builds the next draft from history. The fresh draft's first
        // entry comes back as "a"/"b" without any input.
        modelEntity.submit(entryListEntity, false);

        entryListEntity = modelEntity.getNewEntryListOrDraft(1.0f);

        entry0Attr0 = entryListEntity.getEntry(0).getAttribute().getParent().name();

        assertEquals("a", entry0Attr0.get());
        assertEquals("b", entryListEntity.getEntry(0).getAttribute().name().get());

        entryListEntity.addEntry(entryListEntity.getEntry(0), null);

        // category 1 = "a"
        entryListEntity.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic(entry0Attr0.get());

        assertEquals("a", entryListEntity.getEntry(1).getAttribute().getParent().name().get());

        // attr1 = "c" automatically typed
        entry1Attr1 = entryListEntity.getEntry(1).getAttribute().name();

        // The second entry of category "a" is pre-filled with "c", the attribute that followed "b"
        // in the submitted list, not with the first entry's "b".
        assertEquals("c", entry1Attr1.get());

        // Removing entry 0 moves the "c" entry to index 0. entry1Attr1 still points at that
        // entry's attribute, so it keeps reading "c".
        entryListEntity.removeEntry(entryListEntity.getEntry(0));

        entry0Attr0 = entryListEntity.getEntry(0).getAttribute().getParent().name();

        entryListEntity.addEntry(entryListEntity.getEntry(0), null);

        // category 1 = "a"
        entryListEntity.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic(entry0Attr0.get());

        // The name attribute is assigned to an EntityValue, so StringAttribute values can be read
        // through that wider type.
        EntityValue entry1Attr1b = entryListEntity.getEntry(1).getAttribute().name();

        assertEquals("c", entry1Attr1.get());
        // With "c" now first, the newly added entry of category "a" gets "b". The submitted order
        // "b" then "c" makes each attribute suggest the other as the next entry.
        assertEquals("b", entry1Attr1b.get());
	}

	/**
	 * Renaming the category in a new draft must not rename the category that the already submitted
	 * list points to.
	 */
	@Test
	public void bugParentAttributeChange() {

		ModelEntity pc = ModelEntity.create();

		EntryListEntity e1 = pc.getNewEntryListOrDraft(1.0f);

		e1.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("a");

		e1.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("b");

		pc.submit(e1, false);

		EntryListEntity e2 = pc.getNewEntryListOrDraft(1.0f);

		// getFinalTarget resolves each proxy to its underlying data, so the fresh draft starts out
		// sharing e1's category object itself, not a copy with equal values.
		assertSame(e1.getEntry(0).getAttribute().getParent().getFinalTarget(), e2.getEntry(0).getAttribute().getParent().getFinalTarget());

		EntityData previousTarget = e1.getEntry(0).getAttribute().getParent().getFinalTarget();
		// "d" matches no existing category, so a new one is created for e2. e1 keeps the previous
		// target, and e2 now points elsewhere.
		e2.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("d");

		assertSame(previousTarget, e1.getEntry(0).getAttribute().getParent().getFinalTarget());
		assertNotSame(previousTarget, e2.getEntry(0).getAttribute().getParent().getFinalTarget());
	}

	/**
	 * Calendar months start at zero, so 11 is the twelfth month. set(year, month, day) leaves the
	 * current time of day in place, so only the date part is fixed between runs.
	 */
	Date getFakeTime() {
		Calendar instance = GregorianCalendar.getInstance(); // creates calendar
		instance.set(2015, 11, 10);
		return instance.getTime();
	}

	/**
	 * Passes as long as creating a model does not throw.
	 */
	@Test
	public void testCreate() {
		
		ModelEntity e1 = ModelEntity.create();
		
	}
	
	/**
	 * A submitted list is edited through a copy. Changes reach the stored list only when that copy
	 * is submitted. Clearing the draft drops them.
	 */
	@Test
	public void testEdit() {


		ModelEntity m = ModelEntity.create();

		// A new model has no changed draft. Naming fields in a draft flips this flag to true.
		assertFalse(m.isDraftChanged());

		EntryListEntity e1 = m.getNewEntryListOrDraft(1.0f);
		e1.getContext().name().setToOrCreateNewAutomatic("c");

		e1.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("aCat");
		e1.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("aSubCat");

		assertTrue(m.isDraftChanged());

		// Passing null for both arguments appends a blank entry after the one every draft starts
		// with, so it lands at index 1.
		EntryEntity e11 = e1.addEntry(null, null);
		e11.getAttribute().getParent().name().setToOrCreateNewAutomatic("bCat");
		e11.getAttribute().name().setToOrCreateNewAutomatic("bSubCat");


		assertEquals("bSubCat", e1.getEntry(1).getAttribute().name().get());



		// The third entry gets only an attribute name, and its category name is left unset.
		EntryEntity e12 = e1.addEntry(null, null);
		e12.getAttribute().name().setToOrCreateNewAutomatic("subCatForEmpty");


		m.submit(e1, false);

		EntryListEntity e2 = m.getNewEntryListOrDraft(1.0f);
		e2.getContext().name().setToOrCreateNewAutomatic("c2");
		e2.time().setAutomatic(new Date(e1.time().get().getTime() + 1)); // stays after e1, even when both are made within one millisecond

		// The second draft is pre-filled from e1's first entry.
		assertEquals("aSubCat", e2.getEntry(0).getAttribute().name().get());

		m.submit(e2, false);

		// Submitting e2 leaves no changed draft behind.
		assertFalse(m.isDraftChanged());

		// edit returns a separate editable list, while getEditedEntryList keeps reporting the
		// original e1.
		EntryListEntity editEl1 = m.edit(e1);

		// e1's first entry never had a value set, so it reads null.
		Assert.assertNull(e1.getEntry(0).value().get());

		editEl1.getEntry(0).value().get();


		assertEquals(e1, m.getEditedEntryList());



		assertEquals("aSubCat", editEl1.getEntry(0).getAttribute().name().get());

		// Opening a list for editing does not count as a draft change until a field is modified.
		assertFalse(m.isDraftChanged());

		StringAttribute edv1 = editEl1.getEntry(0).getAttribute().name();
		edv1.setToOrCreateNewAutomatic("aSubCatRenamed1");

		assertEquals("aSubCatRenamed1", editEl1.getEntry(0).getAttribute().name().get());

		// The stored lists are ordered by time, so index 0 is e1 because e2's time was set one
		// millisecond later. Renaming in the edit copy leaves the stored list unchanged.
		assertEquals("bSubCat", ((EntryListEntity)m.entryLists().get(0)).getEntry(1).getAttribute().name().get());

		m.clearDraft(); // also discard renaming aSubCat -> aSubCatRenamed1

		// After clearDraft, getDraft returns null until a new draft is requested.
		assertEquals(null, m.getDraft());

		assertEquals("bSubCat", ((EntryListEntity)m.entryLists().get(0)).getEntry(1).getAttribute().name().get());

		// editEl1 belongs to the cleared draft, yet it can still be written and read, as the
		// assertion below shows for 42.
		editEl1.getEntry(0).value().setAutomatic(42.0);

		// A second edit of e1 yields a fresh copy. That copy becomes the model's draft, so
		// getNewEntryListOrDraft returns it instead of building a new list.
		EntryListEntity editEl1b = m.edit(e1);

		assertEquals(editEl1b, m.getNewEntryListOrDraft(1.0f));

		assertEquals(42, editEl1.getEntry(0).value().get(), 0.01);

		assertEquals("bSubCat", editEl1b.getEntry(1).getAttribute().name().get());

		editEl1b.getEntry(1).getAttribute().name().setToOrCreateNewAutomatic("1");

		assertEquals("1", editEl1b.getEntry(1).getAttribute().name().get());

		// Until submit, the rename to "1" exists only in the edit copy.
		assertEquals("bSubCat", ((EntryListEntity)m.entryLists().get(0)).getEntry(1).getAttribute().name().get());

		// Submitting the edit writes its changes into the stored list at index 0 and clears the
		// draft.
		m.submit(editEl1b, false);

		assertEquals(null, m.getDraft());

		assertEquals("1", ((EntryListEntity)m.entryLists().get(0)).getEntry(1).getAttribute().name().get());
		
	}


	/**
	 * Edits and resubmits the same list twice and serializes the model after each submit. A
	 * Serialize IOException fails the test.
	 */
	@Test
	public void testEditAfterCloneNotGrows() {

		ModelEntity m = ModelEntity.create();

		EntryListEntity e1 = m.getNewEntryListOrDraft(1.0f);
		e1.getContext().name().setToOrCreateNewAutomatic("c");

		e1.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("aCat");
		e1.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("aSubCat");

		e1.getEntry(0).getQuantity().name().setToOrCreateNewAutomatic("aQuantity");
		// The value is set with setManual here, while other tests use setAutomatic.
		e1.getEntry(0).value().setManual(5.0);

		m.submit(e1, false);

		ByteArrayOutputStream ba1 = new ByteArrayOutputStream();
		try {
			m.Serialize(ba1);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail();
			return;
		}

		byte[] sb1 = ba1.toByteArray();

		EntryListEntity e2 = m.edit(e1);

		m.submit(e2, false);

		ByteArrayOutputStream ba2 = new ByteArrayOutputStream();
		try {
			m.Serialize(ba2);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail();
			return;
		}

		byte[] sb2 = ba2.toByteArray();
		
		m.mainAttributes().size();
		
		m.subAttributes().size();
		
		m.entryLists().size();
		
		
		// This edits e2, the list that was submitted from the first edit, and submits the result
		// right away.
		m.submit(m.edit(e2), false);

		ByteArrayOutputStream ba3 = new ByteArrayOutputStream();
		try {
			m.Serialize(ba3);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail();
			return;
		}

		byte[] sb3 = ba3.toByteArray();
		
		m.mainAttributes().size();
		
		m.subAttributes().size();
		
		m.entryLists().size();
	
	}
	
	/**
	 * Walks one draft from creation to submit and checks proxy links, reuse of matching categories
	 * and attributes, suggestion lists and renaming of a context.
	 */
	@Test
	public void testEntryListWithEntry() {
		
		ModelEntity m1 = ModelEntity.create();
		m1.setFakeTime(getFakeTime());
		
		// The model has no draft until getNewEntryListOrDraft creates one.
		assertFalse(m1.hasDraft());
		
		EntryListEntity el1 = m1.getNewEntryListOrDraft(1.0f); // m1 now has a draft
		
		assertTrue(m1.hasDraft());
		
		assertNotNull(el1.getContext());
		
		// No context named "c" exists yet, since the name is only set further down.
		assertEquals(null, m1.contexts().findByStringAttribute("name", "c"));
		
		assertNotNull(el1.getContext().getModel());
		
		// A new draft always starts with one entry, so entries added later begin at index 1.
		assertEquals(1, el1.getEntries().size());
		
		assertFalse(el1.getContext().name().isManual());
		
		el1.getContext().name().setToOrCreateNewAutomatic("c");

		assertNotNull(el1.getContext().getModel());
		

		EntryEntity entry1 = el1.addEntry(null, null);
		EntryEntity entry2;

		// Proxy parents form a chain: the entry points to its list, and the entry's attribute
		// points to the entry.
		assertEquals(el1, entry1.getProxyParent());
		assertEquals(entry1, entry1.getAttribute().getProxyParent());
		
		// The call returns true because no category named "par" existed, so it created one.
		assertEquals(true, entry1.getAttribute().getParent().name().setToOrCreateNewAutomatic("par")); //created automatic mc list StringAttribute with name 'par'
		
		assertFalse(entry1.getAttribute().name().isManual());
		
		assertEquals(true, entry1.getAttribute().name().setToOrCreateNewAutomatic("att")); //created automatic mc list StringAttribute with name 'att'		 


		entry2 = el1.addEntry(null, null);

		// Each new entry starts with its own category object, so the two differ until a name links
		// them.
		assertFalse(entry1.getAttribute().getParent().equals(entry2.getAttribute().getParent()));

				
		assertEquals(false, entry2.getAttribute().getParent().name().setToOrCreateNewAutomatic("par")); // this will find the attribute category matching par which is the same as in entry1
		// so there is no duplication going on here...
		
		assertTrue(entry1.getAttribute().getParent().equals(entry2.getAttribute().getParent()));	


		// The arguments are built with new String, so they are distinct instances. A match
		// therefore comes from comparing values, not references.
		assertNotNull(entry2.getAttribute().getParent().findByAttribute(new String("children"), new String("name"), new String("att")));
				
		// Returns false because "att" already exists under "par" and is reused.
		assertEquals(false, entry2.getAttribute().name().setToOrCreateNewAutomatic(new String("att")));
		
		// Unlike a rename, as testGetEntryList shows, setToOrCreateNewAutomatic makes the context
		// findable in the model before submit.
		assertNotNull(m1.contexts().findByStringAttribute("name", "c"));

		assertEquals("par", el1.getEntry(el1.size() - 1).getAttribute().getParent().name().get());

		assertEquals(1, el1.getContext().name().getAllAlpha("", true, true).size());
		
		assertNotNull(m1.mainAttributes().findByStringAttribute("name", "par"));

		assertNotNull(m1.subAttributes().findByStringAttribute("name", "att"));

	
		m1.submit(el1, false);
			
		// After submit the model holds two main attributes, even though only "par" was named in
		// this list.
		assertEquals(2, m1.getManyEntityAttribute("mainAttributes").size());
		
		assertNotNull(el1.getContext().getModel());

		assertEquals(1, m1.contexts().size());
		
		assertEquals("c", ((ContextEntity) m1.contexts().get(0)).name().get());

		assertNotNull(m1.contexts().findByStringAttribute("name", "c"));
		
		
		assertNotNull(m1.mainAttributes().findByStringAttribute("name", "par"));

		assertEquals(2, el1.getEntry(1).getAttribute().getParent().name().getAllAlpha("", true, true).size());

		assertEquals(2, m1.mainAttributes().findByStringAttribute("name", "par").getManyEntities("children").size());

		assertEquals(2, el1.getEntry(1).getAttribute().getParent().getManyEntities("children").size());

		
		assertEquals(2, el1.getEntry(1).getAttribute().name().getSuggestions("", true, true).size());

		assertNotNull(m1.subAttributes().findByStringAttribute("name", "att"));
		
		assert(el1.getModel().equals(m1));
		
		assert(el1.getContext().getModel().equals(m1));
		
		// The context name draws its choices from the model's "contexts" list, which both the
		// source entity and the attribute name confirm.
		assert(el1.getContext().name().sourceEntity.equals(m1));
		assertEquals("contexts", el1.getContext().name().sourceAttributeName);

		assertEquals(1, m1.getManyEntities("contexts").size());
		assertNotNull(el1.getContext().getModel());
		
		assertEquals(m1, el1.getContext().getModel().getFinalTarget());

		// check model link ----------------------
		assertNotNull(el1.getContext().getModel().getManyEntities("contexts"));
		assertEquals(1, el1.getContext().getModel().getManyEntities("contexts").size());
		// ----------------------------------

		assertEquals(1,  el1.getContext().name().getAllAlpha("", true, true).size());
		
		assertEquals("c", el1.getContext().name().getAllAlpha("", true, true).get(0).get());
		
		// rename context
		try {
			// Renaming the suggestion returned by getAllAlpha renames the stored context, so the
			// next lookup reads "d". A clash with an existing name throws DuplicateValueException,
			// which is turned into a RuntimeException here.
			el1.getContext().name().getAllAlpha("", true, true).get(0).rename("d", false);
		} catch (StringAttribute.DuplicateValueException e1) {
			throw new RuntimeException("should not be duplicate");
		}
		

		assertEquals("d", el1.getContext().name().getAllAlpha("", true, true).get(0).get());

		// Called last and followed by no assertion, so the test only requires that hide does not
		// throw.
		el1.getContext().name().hide();
	}

	@Test
	public void testGetEntryList() {
		
		ModelEntity m1 = ModelEntity.create();
		// A fixed fake time makes the time of the submitted list repeatable.
		m1.setFakeTime(getFakeTime());
		
		EntryListEntity el = m1.getNewEntryListOrDraft(1.0f);

		assertNotNull(el.getContext());

		
		try {
			// rename on the draft's context does not register the name in the model. "c" only
			// becomes findable after submit.
			el.getContext().name().rename("c", false);
		} catch (StringAttribute.DuplicateValueException e1) {
			throw new RuntimeException("should not be duplicate");
		}
		
		assertEquals(null, m1.contexts().findByStringAttribute("name", "c"));
		
		m1.submit(el, false);
		
		assertEquals(1,  m1.contexts().size());
		assertEquals("c", ((ContextEntity) m1.contexts().get(0)).name().get());
		
		assertNotNull(m1.contexts().findByStringAttribute("name", "c"));

	}

	@Test
	public void testGetTime() {
		// returns correct time
		
		ModelEntity m1 = ModelEntity.create();
		
		Calendar instance = GregorianCalendar.getInstance(); // creates calendar
		instance.set(2015, 11, 10);
		m1.setFakeTime(instance.getTime());
		
		// The calendar is moved to another year first, so the year checked afterwards comes from
		// the setTime call and not from leftover state.
		instance.set(2010, 1, 2);
		instance.setTime(m1.getTime());
		
		assertEquals(2015, instance.get(Calendar.YEAR));

	
	}
	
	@Test
	public void testImportXML() {
		
	}

	@Test
	public void testModel() {
		
	}

	/**
	 * The context suggestion follows the most recent choice. After "a" was submitted twice, a
	 * single "b" submission makes "b" the suggestion.
	 */
	@Test
	public void testProbabilityModelContext() {
		ModelEntity m1 = ModelEntity.create();
		m1.setFakeTime(new Date(115, 11, 10, 12, 0, 0)); // the context suggestion weighs the hour
				
		m1.getNewEntryListOrDraft(1.0f).getContext().name().setToOrCreateNewAutomatic("a");

		// The draft is submitted without changes, and the next draft is pre-filled with "a".
		m1.submit(m1.getNewEntryListOrDraft(1.0f), false);
		
		assertEquals("a", m1.getNewEntryListOrDraft((float) 1).getContext().name().get());
		
		m1.submit(m1.getNewEntryListOrDraft(1.0f), false);
		assertEquals("a", m1.getNewEntryListOrDraft((float) 1).getContext().name().get());
		
		
		m1.getNewEntryListOrDraft(1.0f).getContext().name().setToOrCreateNewAutomatic("b");
		m1.submit(m1.getNewEntryListOrDraft(1.0f), false);
		// Submitting clears the draft, so getDraft is null until the next request.
		assertNull(m1.getDraft());
		assertEquals("b", m1.getNewEntryListOrDraft((float) 1).getContext().name().get());
		
		// scenario: user add a single one to b. check that after a save the new suggestion is still b:
		m1.getNewEntryListOrDraft(1.0f).getContext().name().setToOrCreateNewAutomatic("b");
		m1.submit(m1.getNewEntryListOrDraft(1.0f), false);
		m1.getNewEntryListOrDraft(1.0f).getContext().name().setToOrCreateNewAutomatic("b");
		m1.submit(m1.getNewEntryListOrDraft(1.0f), false);
		
		// without new:
		m1.submit(m1.getNewEntryListOrDraft(1.0f), false);
		
		// "b" has now been submitted four times, counting the unchanged submit that carried the
		// pre-filled "b".
		m1.getNewEntryListOrDraft(1.0f).getContext().name().setToOrCreateNewAutomatic("b");
		m1.submit(m1.getNewEntryListOrDraft(1.0f), false);
		
		assertEquals("b", m1.getNewEntryListOrDraft((float) 1).getContext().name().get());
		
	}

	/**
	 * The category suggestion goes by counts, not recency. "a" submitted twice against "b" once
	 * still suggests "a". Two more "b" submissions, giving 3 against 2, switch it to "b".
	 */
	@Test
	public void testProbabilityModelMainAttribute() {
		ModelEntity m1 = ModelEntity.create();

		// save once
		m1.getNewEntryListOrDraft((float) 1).getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("a");
		m1.submit(m1.getNewEntryListOrDraft((float) 1), false);
		assertEquals("a", m1.getNewEntryListOrDraft((float) 1).getEntry(0).getAttribute().getParent().name().get());
		
		// save twice
		m1.submit(m1.getNewEntryListOrDraft((float) 1), false);
		assertEquals("a", m1.getNewEntryListOrDraft((float) 1).getEntry(0).getAttribute().getParent().name().get());
		
		m1.getNewEntryListOrDraft((float) 1).getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("b");
		m1.submit(m1.getNewEntryListOrDraft((float) 1), false);
		assertEquals("a", m1.getNewEntryListOrDraft((float) 1).getEntry(0).getAttribute().getParent().name().get());
		
		m1.getNewEntryListOrDraft((float) 1).getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("b");
		m1.submit(m1.getNewEntryListOrDraft((float) 1), false);
		
		m1.getNewEntryListOrDraft((float) 1).getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("b");
		m1.submit(m1.getNewEntryListOrDraft((float) 1), false);

		assertEquals("b", m1.getNewEntryListOrDraft((float) 1).getEntry(0).getAttribute().getParent().name().get());
	
	}



	// Test writing probability model into bytestream and retrieving the same probabilities from it
	@Test
	public void testSerialize() {

		// The draft e1 is never submitted. The later assertions show that the draft's entries and
		// value survive serialization, because the deserialized model returns them as its draft.
		ModelEntity m = ModelEntity.create();
		m.setFakeTime(getFakeTime());

		EntryListEntity e1 = m.getNewEntryListOrDraft(1.0f);
		e1.getContext().name().setToOrCreateNewAutomatic("c");

		EntryEntity e11 = e1.addEntry(null, null);
		e11.getAttribute().name().setToOrCreateNewAutomatic("att");
		e11.getAttribute().getParent().name().setToOrCreateNewAutomatic("par");
		e11.value().setAutomatic(43.0);

		try {
			// Renaming the context means the deserialized model no longer finds "c".
			e1.getContext().name().rename("Context :-)", false);
		} catch (StringAttribute.DuplicateValueException e1a) {
			throw new RuntimeException("should not be duplicate");
		}

		// TEST WRITE AND READ

		ByteArrayOutputStream b1 = new ByteArrayOutputStream();
		try {
			m.Serialize(b1);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail();
			return;
		}

		byte[] byteArray = b1.toByteArray();
		
		try {
			// A failure to write the file is only printed and does not fail the test.
			FileOutputStream out = new FileOutputStream("testAlmostEmptyPc.bin");
			out.write(byteArray);
			out.close();
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		System.out.println("Trying to deserialize " + byteArray.length + " bytes");

		ModelEntity m2 = null;
		try {
			m2 = ModelEntity.deserialize(new ByteArrayInputStream(byteArray));
		} catch (IOException e1a) {
			e1a.printStackTrace();
			Assert.fail();
			return;
		}

		assertEquals(null, m2.contexts().findByStringAttribute("name","c"));
		e1 = m2.getNewEntryListOrDraft(1.0f);
		assertEquals("par", e1.getEntry(e1.size() - 1).getAttribute().getParent().name().get());
		assertEquals(43, e1.getEntry(e1.size() - 1).value().get(), 0.01);

	}
	

	@Test
	public void testSerializeEmpty() {

		// Serializes a model with no lists. The test fails only if Serialize throws.
		ModelEntity m = ModelEntity.create(29);


		ByteArrayOutputStream b1 = new ByteArrayOutputStream();

		try {
			m.Serialize(b1);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail();
			return;
		}

		byte[] byteArray = b1.toByteArray();
		
		try {
			FileOutputStream out = new FileOutputStream("testEmptyPc.bin");
			out.write(byteArray);
			out.close();
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

	}
	
	/**
	 * SneakyThrows lets the checked IOException from the FileOutputStream calls further down leave
	 * the method without a throws clause.
	 */
	@Test
	@SneakyThrows
	public void testSerializeSize() {

		ModelEntity m = ModelEntity.create();

		int rows = 100000;

		int entriesAmount = 10;
		int entryListAmount = 10;

		SeedModel.RefQuantities language = SeedModel.RefQuantities.imperial;

		// Fills the model from seed data for the diabetes app with imperial reference quantities
		// before serializing it.
		m.versionManager().upgradeModel(rows , language, SeedModel.APP_TYPE.diabetes);
		m.versionManager().upgradeSeed(rows , language, SeedModel.APP_TYPE.diabetes, null);

		ByteArrayOutputStream b1 = new ByteArrayOutputStream();

		// The timer covers both Serialize and deserialize, so the one-second limit applies to the
		// whole round trip.
		double t0 = Calendar.getInstance().getTimeInMillis() / 1000.0;

		try {
			m.Serialize(b1);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail();
			return;
		}

		byte[] byteArray = b1.toByteArray();

		ModelEntity m2 = null;
		try {
			m2 = ModelEntity.deserialize(new ByteArrayInputStream(byteArray));
		} catch (IOException e1) {
			e1.printStackTrace();
			Assert.fail();
			return;
		}

		double dt = Calendar.getInstance().getTimeInMillis() / 1000.0 - t0;

		m2.showStats();

		System.out.println("Reserialized " + byteArray.length + " bytes in " + dt + "s");

		FileOutputStream out = new FileOutputStream("seed.txt");
		out.write(byteArray);
		out.close();
		
		int maxLength = 16000;

		// The seeded model must serialize to fewer than 26200 bytes.
		assertTrue("Bytes should be less than " + maxLength + " instead of " + byteArray.length, byteArray.length < 26200);
		assertTrue(dt < 1);




		// A second model is built by hand: 10 lists of 11 entries each, counting the entry every
		// draft starts with. Each list's category and attribute names are unique.
		m = ModelEntity.create();

		for (int i = 0; i < entryListAmount; i++) {

			EntryListEntity e = m.getNewEntryListOrDraft(1.0f);
			// Adds i milliseconds to the time held in the list's Date object, so lists created in
			// the same millisecond still get increasing times.
			e.time().get().setTime(e.time().get().getTime() + i);
			e.getContext().name().setToOrCreateNewAutomatic("c" + i);
			
			for (int j = 0; j < entriesAmount; j++) {
				EntryEntity e11 = e.addEntry(null, null);
				// i and j stay below 10, so each pair gives a distinct suffix. For example, i=3
				// and j=4 give "par123456123456789o34". Two-digit values would collide, because
				// "o"+1+11 and "o"+11+1 produce the same text.
				e11.getAttribute().getParent().name().setToOrCreateNewAutomatic("par" + "123456" + "123456789" + "o" + i + j);
				e11.getAttribute().name().setToOrCreateNewAutomatic("att" + "123456" + "o" + i + j);

			}

			try {
				e.getContext().name().rename("Context :-)" + i, false);
			} catch (StringAttribute.DuplicateValueException e1) {
				throw new RuntimeException("should not be duplicate");
			}

			m.submit(e, false);

		}



		m.getProbabilityModel().getTotalObjectsCount();
		
		// TEST WRITE AND READ

		b1 = new ByteArrayOutputStream();

		t0 = Calendar.getInstance().getTimeInMillis() / 1000.0;

		try {
			m.Serialize(b1);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail();
			return;
		}

		byteArray = b1.toByteArray();

		try {
			m2 = ModelEntity.deserialize(new ByteArrayInputStream(byteArray));
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail();
			return;
		}

		dt = Calendar.getInstance().getTimeInMillis() / 1000.0 - t0;

		m2.showStats();

		System.out.println("Reserialized " + byteArray.length + " bytes in " + dt + "s");

		out = new FileOutputStream("out.txt");
		out.write(byteArray);
		out.close();
		
        maxLength = 55000;

		// The ten filled lists must serialize to fewer than 55000 bytes.
		assertTrue("Bytes should be less than " + maxLength + " instead of " + byteArray.length, byteArray.length < maxLength);
		assertTrue(dt < 1);

		SmartEntityList<EntryListEntity> pcEntryLists = m2.entryLists();

		List<String> test1 = new ArrayList<>();
        List<Long> test1b = new ArrayList<>();
		long previousTime = 0;

		// Stored lists must come back in non-decreasing time order. previousTime starts at 0 so
		// the first list is not compared.
		for (Entity entity : pcEntryLists) {
			EntryListEntity eli = (EntryListEntity) entity;

			long currentTime = eli.time().get().getTime();

			// Index 2 is valid because every list holds 11 entries.
			test1.add(eli.getEntries().get(2).getAttribute().getParent().name().get());

            test1b.add(currentTime);

			if (previousTime!= 0) {
				if (currentTime < previousTime) {
					fail("created entrylists should be ordered by time");
				}
			}

			previousTime = currentTime;
		}

		assertEquals(null, m2.contexts().findByStringAttribute("name","c"));

		EntryListEntity lastEntryList = (EntryListEntity) m2.entryLists().get(m2.entryLists().size() - 1);

		// The last stored list is the one with i=9, and its last entry has j=9, so the expected
		// name ends in "o99".
		assertEquals("par" + "123456" + "123456789" + "o" + (entryListAmount - 1) + (entriesAmount - 1), lastEntryList.getEntry(lastEntryList.size() - 1).getAttribute().getParent().name().get());



		// previousTime is reused here as the start of a wall-clock measurement in milliseconds.
		previousTime 	= Calendar.getInstance().getTimeInMillis();

		// Adds 10 more lists of blank entries to the deserialized model to time appending. The
		// model must then serialize to fewer than 73000 bytes.
		for (int i=0; i<10; i++) {

			EntryListEntity e = m2.getNewEntryListOrDraft(1.0f);
			for (int j = 0; j < entriesAmount; j++) {
				e.addEntry(null, null);
			}
			m2.submit(e, false);
		}

		long dt2=(Calendar.getInstance().getTimeInMillis() - previousTime);
		System.out.println("Adding entries took: "+Long.toString(dt2));

		t0 = Calendar.getInstance().getTimeInMillis() / 1000.0;

		b1 = new ByteArrayOutputStream();
		try {
			m2.Serialize(b1);
		} catch (IOException e) {
			e.printStackTrace();
			Assert.fail();
			return;
		}

		byteArray = b1.toByteArray();

		out = new FileOutputStream("out2.txt");
		out.write(byteArray);
		out.close();

		maxLength = 73000;
		assertTrue("Bytes should be less than " + maxLength + " instead of " + byteArray.length, byteArray.length < maxLength);


	}
	
	/**
	 * Checks the same round trip as testSerialize with tags turned off in the encoding. The
	 * context is named "c1" and is not renamed, so a lookup for "c" still finds nothing.
	 */
	@Test
	public void testSerializeWithTagAndWithout() {

		ModelEntity m = ModelEntity.create(29);
		m.setFakeTime(getFakeTime());

		EntryListEntity e1 = m.getNewEntryListOrDraft(1.0f);
		e1.getContext().name().setToOrCreateNewAutomatic("c1");

		EntryEntity e11 = e1.addEntry(null, null);
		e11.getAttribute().name().setToOrCreateNewAutomatic("att");
		e11.getAttribute().getParent().name().setToOrCreateNewAutomatic("par");
		e11.value().setAutomatic(43.0);

		// TEST WRITE AND READ

		ByteArrayOutputStream b1 = new ByteArrayOutputStream();
		// The static flag is changed before Serialize and is left false after the test.
		try { ModelEntity.mIsUseTags = false; m.Serialize(b1); }
		catch (IOException e) {

			e.printStackTrace();
			Assert.fail();
			return;
		}

		byte[] byteArray = b1.toByteArray();
		
		try {
			FileOutputStream out = new FileOutputStream("testSerializeWithTagAndWithout.bin");
			out.write(byteArray);
			out.close();
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		System.out.println("Trying to deserialize " + byteArray.length + " bytes");

		ModelEntity m2 = null;
		try {
			m2 = ModelEntity.deserialize(new ByteArrayInputStream(byteArray));
		} catch (IOException e1a) {
			e1a.printStackTrace();
			Assert.fail();
			return;
		}

		assertEquals(null, m2.contexts().findByStringAttribute("name","c"));
		e1 = m2.getNewEntryListOrDraft(1.0f);
		assertEquals("par", e1.getEntry(e1.size() - 1).getAttribute().getParent().name().get());
		assertEquals(43, e1.getEntry(e1.size() - 1).value().get(), 0.01);

	}

}
