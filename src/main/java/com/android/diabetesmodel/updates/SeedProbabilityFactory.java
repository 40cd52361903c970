/*
 * Chooses the SeedProbability implementation for an app type: blood_pressure gets
 * SeedBloodPressureProbability, and diabetes and every other type get SeedDiabetesProbability,
 * each built from the same model, seed model and batch limits.
 */
package com.android.diabetesmodel.updates;

import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.interfaces.SeedProbability;

public class SeedProbabilityFactory {
    SeedProbability create(ModelEntity modelEntity,
                           SeedModel seedModel, int registersPerBatch, int maxNumRegisters, SeedModel.APP_TYPE appType){
        SeedProbability sm = null;
        switch(appType){
            case blood_pressure:
                sm = new SeedBloodPressureProbability(modelEntity, seedModel, registersPerBatch, maxNumRegisters);
                break;
            case diabetes:
                sm = new SeedDiabetesProbability(modelEntity, seedModel, registersPerBatch, maxNumRegisters);
                break;
            // Any app type other than blood_pressure and diabetes falls back to the diabetes
            // probability, so the result is never null.
            default:
                sm = new SeedDiabetesProbability(modelEntity, seedModel, registersPerBatch, maxNumRegisters);
        }
        return sm;
    }
}
