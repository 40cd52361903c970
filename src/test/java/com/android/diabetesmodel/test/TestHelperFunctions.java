/*
 * Builds test models and entry lists for the other tests. getSeededModel creates a model and seeds
 * its non-value data, statistics and quantities, plus sample values on request.
 * getEntryListWithEntries fills a draft entry list with named entries, and the caller then submits
 * it to the model. getModelForBloodPressureValues combines the two to submit five timed lists of
 * blood-pressure and pulse entries.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.updates.SeedModel;

import java.util.Date;
import java.util.Map;

public class TestHelperFunctions {


    /**
     * The four arrays are read in parallel by index, so attribNames, quantityNames and values must
     * be at least as long as parentNames. A null attribute or quantity name leaves that part
     * unset, while an empty string is still set.
     */
    public static EntryListEntity getEntryListWithEntries(ModelEntity model, String[] parentNames,String[] attribNames, String[] quantityNames, Double[] values, Date date){
        // Takes the model's new or draft entry list; this method does not submit it.
        EntryListEntity elstCreated = model.getNewEntryListOrDraft(null);

        if (date != null) {
            // Without a date, the list keeps whatever time getNewEntryListOrDraft gave it.
            elstCreated.time().setAutomatic(date);
        }

        for (int i=0; i<parentNames.length; i++){
            // The getEntry(i) calls below assume that this call created the entry at index i.
            elstCreated.addEntry(null, null);
            elstCreated.getEntry(i).getAttribute().getParent().name().setToOrCreateNewManual(parentNames[i]);
            if (attribNames[i] != null) {
                elstCreated.getEntry(i).getAttribute().name().setToOrCreateNewManual(attribNames[i]);
            }
            if (quantityNames[i] != null) {
                elstCreated.getEntry(i).getQuantity().name().setToOrCreateNewManual(quantityNames[i]);
            }
            elstCreated.getEntry(i).value().setManual(values[i]);

        }

        return elstCreated;
    }


    public static ModelEntity getModelForBloodPressureValues() {
        ModelEntity model = TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.imperial, null);

        EntryListEntity elst1 = TestHelperFunctions.getEntryListWithEntries(model, new String[]{"Blood Pressure", "Blood Pressure", "Pulse"},
                new String[]{"Systolic", "Diastolic", ""}, new String[]{"mmHg", "mmHg", "bpm"}, new Double[]{180.0, 100.0, 100.0}, null);
        // The time is set manually after the list is built: 2,150,000,000 ms is about 24.9 days
        // back, inside 30 days but outside 14.
        elst1.time().setManual(new Date(System.currentTimeMillis() - 2150000000l));
        model.submit(elst1, false);
        EntryListEntity elst2 = TestHelperFunctions.getEntryListWithEntries(model, new String[]{"Blood Pressure", "Blood Pressure"},
                new String[]{"Systolic", "Diastolic"}, new String[]{"mmHg", "mmHg"}, new Double[]{110.0, 50.0}, null);
        // 516,000,000 ms is about 6 days back, and the 430,000,000 ms in the next list is about 5
        // days back; both fall inside the seven-day window.
        elst2.time().setManual(new Date(System.currentTimeMillis() - 516000000l));
        model.submit(elst2, false);
        EntryListEntity elst3 = TestHelperFunctions.getEntryListWithEntries(model, new String[]{"Blood Pressure", "Blood Pressure", "Pulse"},
                new String[]{"Systolic", "Diastolic", ""}, new String[]{"mmHg", "mmHg", "bpm"}, new Double[]{115.0, 80.0, 55.0}, null);
        elst3.time().setManual(new Date(System.currentTimeMillis() - 430000000l));
        model.submit(elst3, false);
        EntryListEntity elst4 = TestHelperFunctions.getEntryListWithEntries(model, new String[]{"Pulse"},
                new String[]{""}, new String[]{"bpm"}, new Double[]{200.0}, null);
        // This pulse-only list is 86 seconds old, so it adds no blood-pressure value to day 0.
        elst4.time().setManual(new Date(System.currentTimeMillis() - 86000l));
        model.submit(elst4, false);
        EntryListEntity elst5 = TestHelperFunctions.getEntryListWithEntries(model, new String[]{"Blood Pressure"},
                new String[]{"Systolic"}, new String[]{"mmHg"}, new Double[]{115.0}, null);
        elst5.time().setManual(new Date(System.currentTimeMillis()));
        model.submit(elst5, false);

        return model;
    }

    /**
     * A null rq falls back to imperial. When dataModel is not null, its value is replaced with the
     * SeedModel so the caller can reach the seeder after this returns.
     */
    public static ModelEntity getSeededModel(int valuesToSeed, SeedModel.RefQuantities rq, Map.Entry<String,Object> dataModel) {
        if (rq == null) {
            rq = SeedModel.RefQuantities.imperial;
        }

        ModelEntity model = ModelEntity.create();
        SeedModel seedModel = new SeedModel(model, null);

        seedModel.seedNonValue(null, null);
        seedModel.seedStats();
        seedModel.seedProbabilityModelAndQuantities(-10, 100000, rq, SeedModel.APP_TYPE.diabetes, 1);
        if (valuesToSeed > 0) {
            // Value seeding runs only for a positive count; zero skips it.
            seedModel.seedValue(valuesToSeed);
        }

        if (dataModel != null) {
            dataModel.setValue(seedModel);
        }

        return model;
    }

}
