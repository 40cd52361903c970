/*
 * Base for seeding probability data into a model across a version range. Subclasses implement
 * seedProbabilityModel. addEntryTimes lets them create a sub-attribute through the seed model and
 * then pad an entry list by repeating its last entry.
 */
package com.android.diabetesmodel.interfaces;

import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.updates.SeedModel;

public abstract class SeedProbability {
    protected final int fromVersion;
    protected final int toVersion;
    protected final SeedModel sm;
    protected final ModelEntity model;

    public SeedProbability(ModelEntity model, SeedModel sm, int fromVersion, int toVersion){
        this.model = model;
        this.sm = sm;
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
    }

    public abstract void seedProbabilityModel(SeedModel.RefQuantities q, int version);

    /**
     * Calls createSubAttribute once even for entryAmount 0 or 1; only values above 1 add repeats.
     */
    protected void addEntryTimes(int entryAmount, SeedModel.SeedCategories category,
                                 SeedModel.SeedSubCategories subCategory,
                                 SeedModel.SeedQuantities refQuantity,
                                 SeedModel.SeedQuantities defaultQuantity, EntryListEntity elInTest) {
        //add the first one
        sm.createSubAttribute(category, subCategory, refQuantity, defaultQuantity, null, elInTest);

        //add the rest easiest to copy the first one's entryEntity
        if(entryAmount > 1){
            SmartEntityList entries = elInTest.getEntries();
            EntryEntity ee = (EntryEntity)elInTest.getEntries().get(entries.size() - 1);

            for(int i = 0; i < (entryAmount - 1); i++){
                // Appends the same ee object on each pass. size() is read anew each time, so for
                // entryAmount 3 two extra references land at the end.
                elInTest.getEntries().add(entries.size(), ee);
            }
        }
    }
}
