/*
 * Builds a ModelEntity filled with fixed sample data: a fake time pinned by a calendar, one entry
 * list, and two entries with values 3 and 4 whose quantity and attribute names are renamed to
 * preset strings.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.attribute.StringAttribute;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class FakeModel {
  public static ModelEntity create(){
    ModelEntity model = ModelEntity.create();
    Calendar calendar = GregorianCalendar.getInstance();
    // Calendar months are zero-based, so 11 means December; seconds and milliseconds keep the
    // current clock's values because this set call leaves them untouched.
    calendar.set(2012, 11, 10, 9, 00);
    model.setFakeTime(calendar.getTime());
    EntryListEntity entryList = model.getNewEntryListOrDraft(null);
    EntryEntity entry = entryList.addEntry(null, null);
    entry.value().setAutomatic(Double.valueOf(3));
    QuantityEntity quantity = entry.getQuantity();
    try {
      quantity.name().rename("kg", false);
    } catch (StringAttribute.DuplicateValueException e) {
      // A duplicate name is rethrown as an unchecked exception, so create needs no throws clause.
      throw new RuntimeException("should not be duplicate"); 
    }
    entry.setQuantity(quantity);
    AttributeEntity attribute = entry.getAttribute();
    try {
      attribute.name().rename("sugar", false);
    } catch (StringAttribute.DuplicateValueException e) {
      throw new RuntimeException("should not be duplicate"); 
    }
    entry.setAttribute(attribute);
    // A second entry is added to the same list obtained above.
    EntryEntity entry2 = entryList.addEntry(null, null);
    entry2.value().setAutomatic(Double.valueOf(4));
    QuantityEntity quantity2 = entry2.getQuantity();
    try {
      quantity2.name().rename("l", false);
    } catch (StringAttribute.DuplicateValueException e) {
      throw new RuntimeException("should not be duplicate"); 
    }
    AttributeEntity attribute2 = entry2.getAttribute();
    try {
      attribute2.name().rename("water", false);
    } catch (StringAttribute.DuplicateValueException e) {
      throw new RuntimeException("should not be duplicate"); 
    }
    
    return model;
  }
}
