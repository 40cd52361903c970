/*
 * Builds two submitted entry lists, the first with three entries under categories a and d and the
 * second with one entry under d. It then iterates an EntryRelation over the model and checks that
 * it yields one map per entry. Rows are expected in submission order and, within a list, in entry
 * order. Each map carries the owning list under "entryList" and the entry under "entry".
 */
package com.android.diabetesmodel.test;

import static org.junit.Assert.assertEquals;

import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.relation.EntryRelation;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;

public class EntryRelationTest {

	@Test
	public void testIterator() {
		ModelEntity model = ModelEntity.create();
		EntryListEntity entryList1 = model.getNewEntryListOrDraft(1F);
		entryList1.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("a");
		entryList1.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("b");
		entryList1.addEntry(null, null);
		entryList1.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic("a");
		entryList1.getEntry(1).getAttribute().name().setToOrCreateNewAutomatic("c");
		entryList1.addEntry(null, null);
		entryList1.getEntry(2).getAttribute().getParent().name().setToOrCreateNewAutomatic("d");
		entryList1.getEntry(2).getAttribute().name().setToOrCreateNewAutomatic("e");
		
		model.submit(entryList1, false);
		
		EntryListEntity entryList2 = model.getNewEntryListOrDraft(1f);
		entryList2.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("d");
		entryList2.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("f");
		
		model.submit(entryList2, false);
		
		// The relation is built over the model with three null arguments and read only through its
		// iterator.
		EntryRelation relation = new EntryRelation(model, null, null, null);
		ArrayList<Map<String, Object>> iteratedArray = new ArrayList<Map<String,Object>>();
		for (Map<String, Object> item: relation){
			iteratedArray.add(item);
		}
		// Three entries from the first list plus one from the second give four rows.
		assertEquals(4, iteratedArray.size());
		assertEquals(entryList1, iteratedArray.get(0).get("entryList"));
		assertEquals(entryList1, iteratedArray.get(1).get("entryList"));
		assertEquals(entryList1, iteratedArray.get(2).get("entryList"));
		assertEquals(entryList2, iteratedArray.get(3).get("entryList"));
		// let's check items
		assertEquals(entryList1.getEntry(0).getFinalTarget(), ((EntryEntity)iteratedArray.get(0).get("entry")).getFinalTarget());
		assertEquals(entryList1.getEntry(1).getFinalTarget(), ((EntryEntity)iteratedArray.get(1).get("entry")).getFinalTarget());
		assertEquals(entryList1.getEntry(2).getFinalTarget(), ((EntryEntity)iteratedArray.get(2).get("entry")).getFinalTarget());
		assertEquals(entryList2.getEntry(0).getFinalTarget(), ((EntryEntity)iteratedArray.get(3).get("entry")).getFinalTarget());	
	}

}
