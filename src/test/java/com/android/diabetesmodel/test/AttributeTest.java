/*
 * Tests for attribute behaviour in the diabetes model. Each test builds its own model with
 * ModelEntity.create(), so no state carries over between tests. The tests then work through the
 * draft entry list returned by getNewEntryListOrDraft. They check four things: how a sub attribute
 * name follows changes to its parent (main) name, how many sub attributes the model holds, how
 * target min and max values are stored and deep-copied, and that renaming works through a held
 * StringAttribute.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.QuantityEntity;
import com.android.diabetesmodel.attribute.StringAttribute;

import org.junit.Assert;
import org.junit.Test;

public class AttributeTest {
	@Test
	public void testAutomaticSubattributeChange(){
		ModelEntity model = ModelEntity.create();
		EntryListEntity list = model.getNewEntryListOrDraft(1.0f);
		list.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("a");
		list.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("b");
		// The a/b pairing is submitted to the model before the parent is renamed. The last
		// assertion of this test expects sub name b to come back when the parent name returns to
		// a.
		model.submit(list, false);
		list.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("a2");
        // Switching the parent to a main name not used before leaves the sub name empty rather
        // than keeping b.
        Assert.assertTrue(list.getEntry(0).getAttribute().name().get().equals(""));
        list.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("a");
        Assert.assertTrue(list.getEntry(0).getAttribute().name().get().equals("b"));
	}	
	
	@Test
	public void testEmptySubCreatedForNewMain(){
		ModelEntity model = ModelEntity.create();
		// The printed sizes are only for inspection; the single size assertion is at the end of
		// the test.
		System.out.println(Integer.toString(model.subAttributes().size()));

		EntryListEntity list = model.getNewEntryListOrDraft(1.0f);
		System.out.println(Integer.toString(model.subAttributes().size()));
		Assert.assertNotNull(list.getEntry(0));
		
		list.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("testMain");
		Assert.assertTrue(list.getEntry(0).getAttribute().name().get().equals(""));
		// The empty sub name is still backed by an entity that is registered in the model's
		// subAttributes list.
		Assert.assertTrue(model.subAttributes().contains(list.getEntry(0).getAttribute().name().getEntity()));
		System.out.println(Integer.toString(model.subAttributes().size()));
		list.getEntry(0).getAttribute().name().getSuggestions("",true,true);
		list.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("testMain");
		
		System.out.println(Integer.toString(model.subAttributes().size()));
		list.addEntry(null, null);
		System.out.println(Integer.toString(model.subAttributes().size()));
		list.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic("testMain");		
		System.out.println(Integer.toString(model.subAttributes().size()));
		// Two entries now both name testMain, and the model is expected to hold exactly 2 sub
		// attributes in total.
		Assert.assertEquals(2, model.subAttributes().size());
	}
	
	@Test
	public void testTargets(){
		// The field names come from the enum's toString(), because setEntityAttribute and setValue
		// address fields by string key.
		String gMax = AttributeEntity.FieldNames.targetGeneralMax.toString();
		String gMin = AttributeEntity.FieldNames.targetGeneralMin.toString();
		String gMeasure = AttributeEntity.FieldNames.targetMeasure.toString();
		
		ModelEntity model = ModelEntity.create();
		EntryListEntity list = model.getNewEntryListOrDraft(1.0f);
		
		list.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("c1");
		list.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("s1");
		list.getEntry(0).getQuantity().name().setToOrCreateNewAutomatic("q1");
		
		QuantityEntity q = list.getEntry(0).getQuantity();
		AttributeEntity e = list.getEntry(0).getAttribute();
		
		// The target measure points at this entry's own quantity entity.
		e.setEntityAttribute(gMeasure, q);
		
		// Values written through the generic string-keyed setValue are read back through the typed
		// accessors targetGeneralMin and targetGeneralMax. Doubles are compared with a 0.0001
		// tolerance.
		e.setValue(Double.class, gMin, 1.0);
		e.setValue(Double.class, gMax, 2.0);
		
		Double min = e.targetGeneralMin().get();
		Double max = e.targetGeneralMax().get();
		Assert.assertEquals(1.0, min, 0.0001);
		Assert.assertEquals(2.0, max, 0.0001);
		
		
		
		AttributeEntity at2 = list.addEntry(null, null).getAttribute();
		// DeepCopyFrom copies e's final target onto the second entry's attribute, so at2 reads 1.0
		// and 2.0 without setting them itself.
		at2.getFinalTarget().DeepCopyFrom(e.getFinalTarget());

		min = at2.targetGeneralMin().get();
		max = at2.targetGeneralMax().get();

		
		Assert.assertEquals(1.0, min, 0.0001);
		Assert.assertEquals(2.0, max, 0.0001);
		
		// setAutomatic and setManual set the isManual flag to false and true respectively, as the
		// next two assertions check.
		e.targetGeneralMin().setAutomatic(3.0);
		e.targetGeneralMax().setManual(4.0);
		Assert.assertTrue(!e.targetGeneralMin().isManual().booleanValue());
		Assert.assertTrue( e.targetGeneralMax().isManual().booleanValue());

		// Writing null in the same mode clears the value. The manual flags are still asserted
		// unchanged at the end of the test.
		e.targetGeneralMin().setAutomatic(null);
		e.targetGeneralMax().setManual(null);
		
		Assert.assertNull(e.targetGeneralMin().get());
		Assert.assertNull(e.targetGeneralMax().get());
		
		// The second copy carries the nulls across, replacing the 1.0 and 2.0 that at2 held
		// before.
		at2.getFinalTarget().DeepCopyFrom(e.getFinalTarget());
		min = at2.targetGeneralMin().get();
		max = at2.targetGeneralMax().get();

		
		Assert.assertNull(min);
		Assert.assertNull(max);
		
		Assert.assertTrue(!e.targetGeneralMin().isManual().booleanValue());
		Assert.assertTrue( e.targetGeneralMax().isManual().booleanValue());
	}	
	
	@Test
	public void zsoltTestAttributes()
	{
		ModelEntity model=ModelEntity.create();
		EntryListEntity item= model.getNewEntryListOrDraft(1.0f);
		item.addEntry(null, null);
		Assert.assertNotNull(item.getEntry(0));
		item.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("cat1");
		Assert.assertEquals("cat1", item.getEntry(0).getAttribute().getParent().name().get());

		// t1 is a held StringAttribute, so a rename made through it is seen by a later get() on
		// the same object.
		StringAttribute t1= item.getEntry(0).getAttribute().getParent().name();
		// setToOrCreateNewAutomatic returns true here. The cast to Boolean lets assertEquals
		// compare the two values as objects.
		Assert.assertEquals(true, (Boolean)t1.setToOrCreateNewAutomatic("cat2"));
		Assert.assertEquals("cat2", t1.get());
		
		
		
		item.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("sub1");
		Assert.assertEquals("sub1", item.getEntry(0).getAttribute().name().get());
		StringAttribute t2= item.getEntry(0).getAttribute().name();
		t2.setToOrCreateNewAutomatic("sub2");

		Assert.assertEquals("sub2", t2.get());
	}


}
