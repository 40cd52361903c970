/*
 * Exercises the entry-list model through JUnit. Each test builds a ModelEntity, either empty or
 * seeded, takes a draft list from getNewEntryListOrDraft, then adds, removes, renames and groups
 * entries and asserts sizes, order, default category names, manual flags and timestamps. The tests
 * expect a fresh draft to hold one entry before any addEntry call, so sizes start at 1. An entry's
 * category is reached through getAttribute().getParent() and its sub-category through
 * getAttribute(), and names are set either automatically or manually. The timestamp test also runs
 * the submit and edit cycle, where edit yields a new draft and submit returns the stored list.
 */
package com.android.diabetesmodel.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.ContextEntity;
import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.MainAttributeWithEntries;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.datapoints.DateUtils;
import com.android.diabetesmodel.updates.SeedModel;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class EntryListTest {

	@Test
	public void testAddEntry() {
		ModelEntity model = ModelEntity.create();
		// With a null first argument the new entry goes to the end of the list, and it must come
		// with an attribute that already has a parent category.
		EntryEntity entry = model.getNewEntryListOrDraft(1f).addEntry(null, null);
		AttributeEntity attribute = entry.getAttribute();
		assertNotNull(attribute);
		assertNotNull(attribute.getParent());
	}
	
	@Test
	public void testAddSubCategory(){
		ModelEntity model = ModelEntity.create();
		EntryListEntity entryList = model.getNewEntryListOrDraft(1f);
		// The one entry counted here is the one the draft is created with, before any addEntry
		// call.
		assertEquals(1, entryList.getEntries().size());
		EntryEntity entry = entryList
				.addEntry(null, null);
		AttributeEntity attribute = entry.getAttribute();
		assertNotNull(attribute);
		assertNotNull(attribute.getParent());
		assertEquals(2, entryList.getEntries().size());
		// Passing an existing entry as the first argument inserts the new entry directly after it,
		// as testRemoveEntry checks by index.
		entryList.addEntry(entry, null);
		assertEquals(3, entryList.getEntries().size());
		
	}
	
	@Test
	public void testEntryListProbability(){
		// The seeded model supplies the history that picks default category names; the
		// expectations below depend on that seeding.
		ModelEntity model = TestHelperFunctions.getSeededModel(0, null, null);
		EntryListEntity entryList = model.getNewEntryListOrDraft(1f);
		assertEquals("Glucose", entryList.getEntry(0).getAttribute().getParent().name().get());
		// Renaming automatically, even to a name that may not exist, is expected to leave the next
		// default unchanged, so the following entry still gets Glucose.
		entryList.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("Excercise");
		entryList.addEntry(null, null);
		assertEquals("Glucose", entryList.getEntry(1).getAttribute().getParent().name().get());
		entryList.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic("NotExisting");
		entryList.addEntry(null, null);
		assertEquals("Glucose", entryList.getEntry(2).getAttribute().getParent().name().get());
		// Removing index 0 three times empties the list, so the next addEntry lands at index 0.
		entryList.removeEntry(entryList.getEntry(0));
		entryList.removeEntry(entryList.getEntry(0));
		entryList.removeEntry(entryList.getEntry(0));
		entryList.addEntry(null, null);
		assertEquals("Glucose", entryList.getEntry(0).getAttribute().getParent().name().get());
		// Unlike the automatic renames above, this manual choice is expected to move the next
		// defaults on, to Medication, Food and then HbA1c.
		entryList.getEntry(0).getAttribute().getParent().name().setToOrCreateNewManual("Exercise");
		entryList.addEntry(null, null);
		assertEquals("Medication", entryList.getEntry(1).getAttribute().getParent().name().get());
		entryList.getEntry(1).getAttribute().getParent().name().setToOrCreateNewManual("NotExisting2");
		entryList.addEntry(null, null);
		assertEquals("Food", entryList.getEntry(2).getAttribute().getParent().name().get());
		entryList.addEntry(null, null);
		assertEquals("HbA1c", entryList.getEntry(3).getAttribute().getParent().name().get());
		
		// Entry 0's sub-category is expected to follow the manually chosen Exercise category,
		// giving Running.
		assertEquals("Running", entryList.getEntry(0).getAttribute().name().get());
		entryList.addEntry(null, null);
		// Setting another entry to Exercise is expected to yield a different sub-category,
		// Walking, rather than repeating Running.
		entryList.getEntry(4).getAttribute().getParent().name().setToOrCreateNewAutomatic("Exercise");
		assertEquals("Walking", entryList.getEntry(4).getAttribute().name().get());
		// let's remove the last one
		entryList.removeEntry(entryList.getEntry(4));
		// After the removal the new entry takes index 4 again, and its sub-category is then set
		// manually to a new name before a sixth entry is added.
		entryList.addEntry(null, null);
		
		entryList.getEntry(4).getAttribute().getParent().name().setToOrCreateNewAutomatic("Exercise");
		entryList.getEntry(4).getAttribute().name().setToOrCreateNewManual("NotExisting3");
		entryList.addEntry(null, null);
		
		entryList.getEntry(5).getAttribute().getParent().name().setToOrCreateNewAutomatic("Exercise");
	}
	
	/**
	 * Builds cat1, cat2 and cat1 again through entries, then adds cat2 and cat3 as standalone main
	 * attributes, and expects three groups ordered cat2, cat3, cat1.
	 */
	public void testGetEntriesByMainAttribute() {
		ModelEntity model = ModelEntity.create();
		EntryListEntity entryList = model.getNewEntryListOrDraft(1f);
		entryList.addEntry(null, null).getAttribute().getParent().name().setToOrCreateNewAutomatic("cat1");
		entryList.addEntry(null, null).getAttribute().getParent().name().setToOrCreateNewAutomatic("cat2");
		EntryEntity cat1 = entryList.addEntry(null, null);
		cat1.getAttribute().getParent().name().setToOrCreateNewAutomatic("cat1");
		// addMainAttribute and createMainAttributeAfter create categories without entries; the
		// assertions expect these to lead the grouped list.
		AttributeEntity mainAtt = entryList.addMainAttribute();
		mainAtt.name().setToOrCreateNewAutomatic("cat2");
		entryList.createMainAttributeAfter(mainAtt).name().setToOrCreateNewAutomatic("cat3");
	
		List<MainAttributeWithEntries> list = entryList.getEntriesByMainAttribute();
		assertEquals(3, list.size());
		assertEquals("cat2", list.get(0).mainAttribute().name().get());
		assertEquals("cat3", list.get(1).mainAttribute().name().get());
		assertEquals("cat1", list.get(2).mainAttribute().name().get());
		
		// Once the second cat1 entry is removed, the test expects exactly one suggestion for an
		// empty prefix, cat1.
		entryList.removeEntry(cat1);
		
		List<StringAttribute.StringSuggestion> suggestions = entryList.getPossibleCategories().getSuggestions("", true, true);
		assertEquals(1, suggestions.size());
		assertEquals("cat1", suggestions.get(0).suggestion.get());
		
	}
	
	@Test
	public void testEntriesAreGroupedUnderTheirMainAttribute() {
		ModelEntity model = ModelEntity.create();
		EntryListEntity entryList = model.getNewEntryListOrDraft(1f);
		entryList.addEntry(null, null).getAttribute().getParent().name().setToOrCreateNewAutomatic("cat1");
		entryList.addEntry(null, null).getAttribute().getParent().name().setToOrCreateNewAutomatic("cat2");
		entryList.addEntry(null, null).getAttribute().getParent().name().setToOrCreateNewAutomatic("cat1");

		List<MainAttributeWithEntries> list = entryList.getEntriesByMainAttribute();
		// the new list's own first entry, with no category yet, comes first
		assertEquals(3, list.size());
		assertEquals(Arrays.asList(entryList.getEntry(0)), list.get(0).entries());
		assertEquals("cat1", list.get(1).mainAttribute().name().get());
		// Both cat1 entries, at indices 1 and 3, fall into one group in list order, even though a
		// cat2 entry sits between them.
		assertEquals(Arrays.asList(entryList.getEntry(1), entryList.getEntry(3)), list.get(1).entries());
		assertEquals(Arrays.asList(entryList.getEntry(2)), list.get(2).entries());
	}

	@Test
	public void testManualAttributes(){
		ModelEntity model = ModelEntity.create();
		HashMap<String, String> keyWords = new HashMap<String, String>();
		SeedModel seeder = new SeedModel(model, keyWords);
		// Seeds with an empty keyword map so that the new draft's names come from seeding, which
		// the checks below expect not to be flagged manual.
		seeder.seedNonValue(null, null);
		EntryListEntity entryList = model.getNewEntryListOrDraft(1f);
		assertTrue(!entryList.getEntry(0).getAttribute().getParent().name().isManual());
		assertTrue(!entryList.getEntry(0).getAttribute().name().isManual());
		assertTrue(!entryList.getContext().name().isManual());
		assertTrue(!entryList.getEntry(0).getQuantity().name().isManual());
		entryList.getEntry(0).getAttribute().getParent().name().setToOrCreateNewManual("c");
		assertTrue(entryList.getEntry(0).getAttribute().getParent().name().isManual());
		entryList.getEntry(0).getAttribute().name().setToOrCreateNewManual("s");
		assertTrue(entryList.getEntry(0).getAttribute().name().isManual());
		// An automatic set after a manual one is expected to clear the manual flag again.
		entryList.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("s2");
		assertTrue(!entryList.getEntry(0).getAttribute().name().isManual());
		
	}
	
	@Test
	public void testName(){
		System.out.println("c");
		ModelEntity model = ModelEntity.create();
		EntryListEntity entryList = model.getNewEntryListOrDraft(1f);
		ContextEntity context = entryList.getContext();
		assertEquals("", context.name().get());
		// Reading the name through getStringAttribute("name") is expected to give the same value
		// as name().
		assertEquals("", context.getStringAttribute("name").get());
		assertEquals("", context.name().get());
		// rename is declared to throw the checked DuplicateValueException; it is turned into a
		// RuntimeException so that a duplicate fails the test.
		try {
			context.name().rename("s", false);
			
		} catch (StringAttribute.DuplicateValueException e) {
			throw new RuntimeException("should not be duplicate");
		}
		assertEquals("s", context.name().get());
	}
	
	@Test
	public void testNotes(){
		EntryListEntity entryList = ModelEntity.create().getNewEntryListOrDraft(1f);
		try {
			entryList.note().rename("note vagyok", true);
		} catch (StringAttribute.DuplicateValueException e) {
			throw new RuntimeException("should not be duplicate");
		}
		assertEquals(entryList.note().get(), "note vagyok");
	}
	
	@Test
	public void testRemoveEntry(){
		EntryListEntity entryList = ModelEntity.create().getNewEntryListOrDraft(1f);
		assertEquals(1, entryList.size());
		EntryEntity entry = entryList.addEntry(null, null);
		assertEquals(2, entryList.size());
		// secondEntry is inserted right after entry, so their indices differ by exactly one.
		EntryEntity secondEntry = entryList.addEntry(entry, null);
		assertEquals(entryList.indexOfEntry(entry)+1, entryList.indexOfEntry(secondEntry));
		assertEquals(3, entryList.size());
		entryList.removeEntry(entry);
		assertEquals(2, entryList.size());
		entryList.removeEntry(secondEntry);
		assertEquals(1, entryList.size());
	}
	
	@Test
	public void testSize(){
		EntryListEntity entryList = ModelEntity.create().getNewEntryListOrDraft(1f);
		int originalSize = entryList.size();
		entryList.addEntry(null, null);
		assertEquals(originalSize+1, entryList.size());
	}
	
	@Test
	public void testTimeStampsAndContext(){
		ModelEntity model = ModelEntity.create();
		Date referenceGMT = DateUtils.getCurrentGMTDate();
		EntryListEntity list = model.getNewEntryListOrDraft(1f);
		assertNotNull(list.getContext());
		assertEquals("", list.getContext().name().get());
		// No context named c exists yet, so the lookup by string attribute is expected to return
		// null.
		assertEquals(null, model.contexts().findByStringAttribute("name", "c"));
		assertNotNull(list.getContext().getModel());
		ContextEntity context = list.getContext();
		// Setting a new value returns true; the edit section later expects false when the same
		// value is set again.
		assertEquals(true, context.name().setToOrCreateNewAutomatic("test1"));
		// Naming the context of a draft list is expected to leave the model holding a draft.
		assertTrue(model.hasDraft());
		assertTrue(list.getContext().name().getSuggestions("", true, true).size()>0);
		
		if (list.createdTimeGMT().get()!= null){
			System.out.println("created:"+list.createdTimeGMT().get().toString());
			System.out.println("reference:"+referenceGMT.toString());
			// The reference time is taken before the list is created, so creation must fall within
			// 400 ms of it.
			assertTrue(referenceGMT.getTime()-list.createdTimeGMT().get().getTime()<400);
		}else{
			System.out.println("created: null");
			Assert.fail();
		}
		// A list that has not been submitted yet must have no modified time; any value fails the
		// test.
		if (list.modifiedTimeGMT().get() != null){
			System.out.println("modified:"+list.modifiedTimeGMT().get().toString());
			Assert.fail();
		}else{
			System.out.println("modified: null");
		}
		
		try {
			// Waits one second so that the modified time set by submit is at least 1000 ms after
			// the reference time.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		model.submit(list, false);
		
		if (list.createdTimeGMT().get()!= null){
			System.out.println("created:"+list.createdTimeGMT().get().toString());
		}else{
			System.out.println("created: null");
			Assert.fail();
		}
		if (list.modifiedTimeGMT().get() != null){
			System.out.println("modified:"+list.modifiedTimeGMT().get().toString());
			assertTrue(list.modifiedTimeGMT().get().getTime()-referenceGMT.getTime()>=1000 );
		}else{
			System.out.println("modified: null");
			Assert.fail();
		}
		// edit
		
		EntryListEntity draft = model.edit(list);
		assertEquals("test1", draft.getContext().name().get());
		StringAttribute att = draft.getContext().name();
		// Setting the value the attribute already holds returns false.
		assertEquals(false, att.setToOrCreateNewAutomatic("test1"));
		att.setToOrCreateNewAutomatic("test2");
		assertEquals("test2",att.get());
		// After the rename from test1 to test2, two names are expected among the alphabetical
		// values, so the earlier name is not dropped.
		assertEquals(2, draft.getContext().name().getAllAlpha("", true, true).size());
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		EntryListEntity edited = model.submit(draft, false);
		if (list.createdTimeGMT().get()!= null){
			System.out.println("created:"+edited.createdTimeGMT().get().toString());
		}else{
			System.out.println("created: null");
			Assert.fail();
		}
		if (list.modifiedTimeGMT().get() != null){
			System.out.println("modified:"+edited.modifiedTimeGMT().get().toString());
			// Two one-second sleeps lie between the reference time and this submit, giving at
			// least 2000 ms, so the 1500 ms bound holds with margin.
			assertTrue(edited.modifiedTimeGMT().get().getTime()-referenceGMT.getTime()>=1500);
		}else{
			System.out.println("modified: null");
			Assert.fail();
		}
		assertEquals("test2", edited.getContext().name().get());
		assertNotNull(edited.getContext().getModel());
		// The same two names must still be listed after submitting, and the stored context must
		// still be linked to its model.
		assertEquals(2, edited.getContext().name().getAllAlpha("", true, true).size());
	}
	
}
