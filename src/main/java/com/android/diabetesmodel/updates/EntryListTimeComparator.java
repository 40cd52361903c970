/*
 * Orders entities by the Date in each one's time field, comparing millisecond values, so sorting
 * with it puts earlier entries first.
 */
package com.android.diabetesmodel.updates;

import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntryListEntity;

import java.util.Comparator;
import java.util.Date;

/**
 * Compare Entry lists by their time
 */
public class EntryListTimeComparator
    implements Comparator<Entity>
{
    @Override
    public int compare(Entity entry, Entity entry2)
    {
        Date o1t = (Date)entry.getValue( Date.class, EntryListEntity.FieldNames.time.toString(), true );

        Date o2t = (Date)entry2.getValue( Date.class, EntryListEntity.FieldNames.time.toString(), true );

        // Long.compare returns -1, 0 or 1 without subtracting, so timestamps far apart cannot
        // overflow an int result.
        return Long.compare(o1t.getTime(), o2t.getTime());
    }
    
    @Override
    public boolean equals(Object o)
    {
        return false;
    }
}
