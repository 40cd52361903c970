/*
 * Builds a model with one submitted context named c and an entry whose sub attribute is set, then
 * adds an entry filter to a new graph. The filter's relation is asserted empty after the context
 * and sub attributes are added. It is expected to yield exactly one row for the entry once the
 * main attribute is added too. The test also checks that a context item fetched from the smart
 * list reflects later additions to the filter.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.ContextEntity;
import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntryFilterEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.attribute.StringAttribute;

import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class EntryFilterTest {
	@Test
	public void test() {
		
		ModelEntity model = ModelEntity.create();
		EntryListEntity list = model.getNewEntryListOrDraft(1.0f);
		
		Assert.assertNotNull(list.getContext());
		
		// rename declares a checked DuplicateValueException. It is rethrown unchecked, since a
		// fresh model should hold no other context named c.
		try {
			list.getContext().name().rename("c", false);
		} catch (StringAttribute.DuplicateValueException e) {
			throw new RuntimeException("should not be duplicate");
		}
		// Before submit, the renamed context cannot be found in the model's contexts.
		Assert.assertEquals(null, model.contexts().findByStringAttribute("name", "c"));
		
		model.submit(list, false);
		
		Assert.assertEquals(1, model.contexts().size());
		Assert.assertEquals("c", ((ContextEntity) model.contexts().get(0)).name().get());
		Assert.assertNotNull(model.contexts().findByStringAttribute("name", "c"));
		list.addEntry(null,null).getAttribute().name().setToOrCreateNewAutomatic("a");
		
		EntryFilterEntity e = model.addGraph().addEntryFilter();
		
		e.name().setAutomatic("testname");
		
		Assert.assertEquals(0, e.getRelation().getAll().size());
		
		List<StringAttribute> list2;
		// list2 is fetched before the context is added. The same item later reports contains() as
		// true, so it reflects the filter's current state rather than a copy.
		list2= e.getContexts().getSmartAllPossible();
		Assert.assertEquals(1, list2.size());
		Assert.assertEquals(false, list2.get(0).contains());
		
		e.getContexts().addIfNew(model.contexts().get(0));
		
		Assert.assertEquals(true, list2.get(0).contains());
		
		// Adding a blank sub attribute alone produces no relation rows.
		e.getSubAttributes().createAndAdd();
		Assert.assertEquals(0, e.getRelation().getAll().size());
		
		e.getSubAttributes().addIfNew(list.getEntry(0).getAttribute());
		Assert.assertEquals(0, e.getRelation().getAll().size());
		
		String main = list.getEntry(0).getAttribute().getParent().name().get();
		e.getMainAttributes().addIfNew(list.getEntry(0).getAttribute().getParent());
		// The relation has one row only after the main attribute is added as well.
		Assert.assertEquals(1, e.getRelation().getAll().size());
		Assert.assertEquals("testname", e.name().get());
		// Each relation row is a map whose "entry" key holds the matching entry. The plain Java
		// assert is checked only when assertions are enabled, unlike the Assert calls.
		for(Map<String, Object> o : e.getRelation()){
			Entity ent = ((Entity)o.get("entry"));
			assert(ent.equals(list.getEntry(0)));
		}
		Assert.assertEquals(1, list2.size());
		Assert.assertEquals(true, list2.get(0).contains());
		
		Assert.assertEquals(1, e.getContexts().getAllPossible().size());
		Assert.assertEquals(true, ((SmartEntityList.ListItem) e.getContexts().getAllPossible().get(0)).included());

		// getAllAlpha with an empty prefix is expected to return the single context.
		Assert.assertEquals(1, e.getContexts().getAllAlpha("", true, true).size());
	}

}
