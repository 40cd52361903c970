/*
 * Tests of single entries in a draft: inserting after an entry, reading its attribute, and how
 * naming a category and attribute decides isNewCategory and the defaults a later draft offers.
 */
package com.android.diabetesmodel.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;

import org.junit.Test;

public class EntryTest {

	@Test
	public void testAddEntryAfter() {
		ModelEntity model = ModelEntity.create();
		EntryListEntity list =  model.getNewEntryListOrDraft(1f);
		EntryEntity entry = list.addEntry(null, null);
		list.addEntry(entry, null);
	}
	
	@Test
	public void testSetGetAttribute(){
		ModelEntity model = ModelEntity.create();
		EntryListEntity list =  model.getNewEntryListOrDraft(1f);
		EntryEntity entry = list.getEntry(0);
		assertNotNull(entry.getAttribute());
	}
	
	@Test
	public void testnewAttributeWithParent(){
		ModelEntity model = ModelEntity.create();
		// Each getNewEntryListOrDraft call before submit is expected to return the same draft,
		// since entry 1 is read after being added through an earlier call.
		assertTrue(model.getNewEntryListOrDraft(1f).getEntry(0).isNewCategory());
		model.getNewEntryListOrDraft(1f).getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("a");
		model.getNewEntryListOrDraft(1f).getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("b");
		assertFalse(model.getNewEntryListOrDraft(1f).getEntry(0).isNewCategory());
		model.getNewEntryListOrDraft(1f).addEntry(null, null);
		model.getNewEntryListOrDraft(1f).getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic("c");
		model.getNewEntryListOrDraft(1f).getEntry(1).getAttribute().name().setToOrCreateNewAutomatic("d");
		model.submit(model.getNewEntryListOrDraft(1f), false);
		// After submit a new draft is expected, and its first entry is prefilled with the a and b
		// pair submitted before.
		assertEquals("a", model.getNewEntryListOrDraft(1f).getEntry(0).getAttribute().getParent().name().get());
		assertEquals("b", model.getNewEntryListOrDraft(1f).getEntry(0).getAttribute().name().get());
		model.getNewEntryListOrDraft(1f).getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("a");
		assertEquals("b", model.getNewEntryListOrDraft(1f).getEntry(0).getAttribute().name().get());
		// Switching the category to c brings along d, the attribute submitted together with c.
		model.getNewEntryListOrDraft(1f).getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("c");
		assertEquals("d", model.getNewEntryListOrDraft(1f).getEntry(0).getAttribute().name().get());
	}
}
