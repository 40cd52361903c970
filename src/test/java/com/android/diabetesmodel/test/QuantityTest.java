/*
 * Checks how an entry's quantity is created on first access and how quantity names become
 * suggestions. quantityTest sets one name and multiplier and checks that the suggestions carry
 * them. test follows the quantity entity from first access through a name change, and checks that
 * the known names grow from 0 to 3. The names are shared between entries of one list and between
 * lists of the same model.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.QuantityEntity;
import com.android.diabetesmodel.attribute.EntityValue;
import com.android.diabetesmodel.attribute.StringAttribute;

import java.util.ArrayList;

import org.junit.Assert;
import org.junit.Test;

public class QuantityTest {
    @Test
    public void quantityTest() {
        EntryListEntity entryList = ModelEntity.create().getNewEntryListOrDraft(1.0F);
        Assert.assertNotNull(entryList.getEntry(0).getQuantity());

        final StringAttribute et = entryList.getEntry(0).getQuantity().name();
        et.setToOrCreateNewAutomatic("first_name");
        // The name attribute returns the quantity entity it belongs to.
        QuantityEntity quantity = (QuantityEntity)et.getEntity();
        quantity.multiplier().setAutomatic(2.0);
        // The first entry in the name list is the "first_name" attribute, so its entity shows the
        // multiplier just set, within 0.01.
        Assert.assertEquals(2.0, ((QuantityEntity)((StringAttribute)et.getAllAlpha("", true, true).get(0)).getEntity()).multiplier().get().doubleValue(), 0.01);
        // The reference's name was never set, so it reads as empty.
        Assert.assertEquals("", quantity.ref().name().get());

        // Every suggestion carries the entered name and the quantity's settings
        for (StringAttribute.StringSuggestion suggestion : (ArrayList<StringAttribute.StringSuggestion>) (ArrayList) et.getSuggestions("", true, true)) {
            EntityValue value = suggestion.getSs();
            // assertSame compares object identity, so the stored value must be the very string
            // object that was set, not just an equal one.
            Assert.assertSame("first_name", value.get());
            QuantityEntity suggested = (QuantityEntity)value.getEntity();
            Assert.assertEquals(2.0, suggested.multiplier().get().doubleValue(), 0.001);
            Assert.assertEquals("", suggested.ref().name().get());
        }
    }

    @Test
    public void test() {
        final ModelEntity model = ModelEntity.create();
        EntryListEntity entryList = model.getNewEntryListOrDraft(1.0F);

        // Before getQuantity is called, the entry has no quantity attribute.
        Assert.assertNull(entryList.getEntry(0).getEntityAttribute("quantity"));  // Not created yet
        Assert.assertNotNull(entryList.getEntry(0).getQuantity());          // Automatic creation
        Assert.assertNotNull(entryList.getEntry(0).getEntityAttribute("quantity"));

        final StringAttribute et = entryList.getEntry(0).getQuantity().name();

        Assert.assertEquals("", et.get());
        Assert.assertNotNull(entryList.getEntry(0).getQuantity().ref());  // EntityReference create its own entity if not yet set
        // No quantity names exist yet in the new model.
        Assert.assertEquals(0, et.getAllAlpha("", true, true).size());

        QuantityEntity quantity = (QuantityEntity)et.getEntity();
        // An unset multiplier reads 1.0.
        Assert.assertEquals(1.0, quantity.multiplier().get().doubleValue(), 0.01);
        quantity = (QuantityEntity)et.getEntity();
        Assert.assertNotNull(quantity.ref());
        Assert.assertNotNull(entryList.getEntry(0).getEntityDescriptorFor("quantity"));
        Assert.assertNotNull(entryList.getEntry(0).getEntityAttribute("quantity"));
        Assert.assertNotNull(entryList.getEntry(0).getEntityProxy("quantity"));

        // Setting a name returns true here.
        Assert.assertTrue(et.setToOrCreateNewAutomatic("kg"));
        Assert.assertNotNull(entryList.getEntry(0).getQuantity().getEntityReference().getWithoutFallback());
        Assert.assertNotNull(entryList.getEntry(0).getQuantity().getEntityReference().get());

        // Both before and after enforce, getWithoutFallback must still return a value.
        entryList.getEntry(0).getQuantity().getEntityReference().enforce();
        Assert.assertNotNull(entryList.getEntry(0).getQuantity().getEntityReference().getWithoutFallback());
        Assert.assertNotNull(entryList.getEntry(0).getEntityProxy("quantity"));

        Assert.assertEquals("kg", et.get());
        quantity = (QuantityEntity)et.getEntity();
        Assert.assertNotNull(quantity.ref());
        // "kg" is now the only known name.
        Assert.assertEquals(1, et.getAllAlpha("", true, true).size());

        et.setToOrCreateNewAutomatic("t");
        quantity = (QuantityEntity)et.getEntity();
        quantity.multiplier().setAutomatic(1000.0);
        quantity.ref().name().setToOrCreateNewAutomatic("kg");
        // "t", with multiplier 1000 referring to "kg", is a second known name.
        Assert.assertEquals(2, et.getAllAlpha("", true, true).size());
        // The element at index 1 is the "t" quantity, placed after "kg", so its multiplier is
        // 1000.
        Assert.assertEquals(1000.0, ((QuantityEntity)((StringAttribute)et.getAllAlpha("", true, true).get(1)).getEntity()).multiplier().get().doubleValue(), 0.1);

        entryList.addEntry(null, null);
        StringAttribute et2 = entryList.getEntry(1).getQuantity().name();
        // A new entry in the same list sees both names, both as a list and as suggestions.
        Assert.assertEquals(2, et2.getAllAlpha("", true, true).size());
        Assert.assertEquals(2, et2.getSuggestions("", true, true).size());

        model.submit(entryList, false);

        entryList = model.getNewEntryListOrDraft(1.0F);
        final StringAttribute et3 = entryList.getEntry(0).getQuantity().name();
        // "kg2" is a new name, so the set returns true.
        Assert.assertTrue(et3.setToOrCreateNewAutomatic("kg2"));
        final QuantityEntity quantity2 = (QuantityEntity)et3.getEntity();
        // kg, t and kg2 make 3 known names.
        Assert.assertEquals(3, quantity2.name().getAllAlpha("", true, true).size());
        quantity2.ref().name().setToOrCreateNewAutomatic("kg");
        // Pointing the reference at the existing "kg" adds no name.
        Assert.assertEquals(3, quantity2.name().getAllAlpha("", true, true).size());
        model.submit(entryList, false);

        entryList = model.getNewEntryListOrDraft(1.0F);
        // After the second submit, a fresh draft offers the same 3 names.
        Assert.assertEquals(3, entryList.getEntry(0).getQuantity().name().getSuggestions("", true, true).size());
        Assert.assertEquals(3, entryList.getEntry(0).getQuantity().name().getAllAlpha("", true, true).size());
    }
}
