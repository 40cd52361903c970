/*
 * Applies one-off model changes keyed to version thresholds, using the stored unupgraded version
 * and the app version given to the constructor. upgradeBeforeSeed runs before seeding and
 * seedAfterSeed after it; crossing version 17 resets the probability model in the first and
 * recalculates it from the seed in the second.
 */
package com.android.diabetesmodel.updates;

import com.android.diabetesmodel.ModelEntity;

import java.util.Collections;

public class SpecificUpgrades {
    private ModelEntity me;
    private SeedModel sm;
    private SeedModel.RefQuantities quantityPreference;
    private SeedModel.APP_TYPE appType;
    private Integer unupgradedVersion;
    private Integer appVersion;

    public SpecificUpgrades(ModelEntity me, SeedModel sm, SeedModel.RefQuantities quantityPreference, SeedModel.APP_TYPE appType, Integer unupgradedVersion, Integer appVersion) {
        this.me = me;
        this.sm = sm;
        this.quantityPreference = quantityPreference;
        this.appType = appType;
        this.unupgradedVersion = unupgradedVersion;
        this.appVersion = appVersion;
    }

    // this will only get executed when upgrading from previous version
    public void seedAfterSeed(){
        if (unupgradedVersion < 17 && appVersion >= 17) {
            me.getProbabilityModel().recalculateWithSeed(me, sm, quantityPreference, appType);
        }
    }

    /**
     * Each block runs only when the stored version is below its threshold and the app version
     * reaches it. Upgrading from 11 to 17 runs all three, in the order 12, 17, 14. A null version
     * throws on unboxing.
     */
    public void upgradeBeforeSeed(){
        if (unupgradedVersion < 12 && appVersion >= 12) {
            me.statistics().removeAll();
            UIDconverter.convertUIDfromOldProguard();
        }

        if (unupgradedVersion < 17 && appVersion >= 17) {
            me.getProbabilityModel().initializeData(true);
        }

        if (unupgradedVersion < 14 && appVersion >= 14) {
            Collections.sort(me.entryLists().entityList(), new EntryListTimeComparator());
        }
    }
}
