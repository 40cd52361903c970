/*
 * Rebuilds the seeded statistics of a model: each statistic is deleted by its seed-derived id and
 * created afresh with numbered entry filters, then given a result map provider, the main menu
 * group and the attributes its filter selects. recreateStatWithFilters does the delete-and-create
 * step, and seedStats calls it once per statistic name, using the model and id set taken from the
 * SeedModel passed to the constructor. Because existing statistics with the same id are removed
 * first, rerunning seedStats replaces statistics rather than adding copies.
 */
package com.android.diabetesmodel.updates;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.EntryFilterEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.attribute.SmartEntityList;

import java.util.ArrayList;

public class SeedStatistics {
    private SeedModel seedModel;
    private final ModelEntity mModel;
    private final ArrayList<String> mAllNoTranslationFound;

    public SeedStatistics(SeedModel seedModel) {
        this.seedModel = seedModel;
        mAllNoTranslationFound = seedModel.mAllNoTranslationFound;
        mModel = seedModel.mModel;
    }

    /**
     * Returns a new statistic whose id is the hash of statisticsName alone. Its entry filters are
     * named 0 to numFilters-1 and take ids hashed from the statistic name paired with the i-th
     * NamedEntryFilters constant, so numFilters must not exceed the count of those constants or
     * the array lookup throws.
     */
    StatisticsEntity recreateStatWithFilters(Enum statisticsName, int numFilters){
        Long id = SeedModel.getHashWithSeedCheck(new Enum[]{statisticsName}, seedModel.generatedIds);
        StatisticsEntity stat = (StatisticsEntity) mModel.statistics().findById(id);
        // Removal repeats until the lookup finds nothing, so every statistic already holding this
        // id is deleted, not just the first; when none exists the loop is skipped.
        while(stat != null){
            mModel.statistics().remove(stat.getCurrentTarget());
            stat = (StatisticsEntity) mModel.statistics().findById(id);
        }
        // The id is set after creation, so the new statistic takes the same id the removed ones
        // had.
        stat = mModel.addStatistics();
        stat.name().setAutomatic(statisticsName.toString());
        stat.setId(id);
        for(int i=0; i<numFilters; i++){
            EntryFilterEntity entryFilter = stat.addEntryFilter();
            entryFilter.name().setAutomatic(Integer.toString(i));
            id = seedModel.getHashWithSeedCheck(new Enum[]{statisticsName, SeedModel.NamedEntryFilters.values()[i]});
            entryFilter.setId(id);
        }
        return stat;
    }

    public void seedStats(){
        final SeedModel.SeedStatisticsNames
                glucose_stat = SeedModel.SeedStatisticsNames.Glucose,
                weight_stat = SeedModel.SeedStatisticsNames.Weight,
                bloodPressure_stat = SeedModel.SeedStatisticsNames.Blood_Pressure,
                labTest_stat = SeedModel.SeedStatisticsNames.Labs,
                mwdCounts_stat = SeedModel.SeedStatisticsNames.Entries,
                activeTimers = SeedModel.SeedStatisticsNames.ActiveTimers;
        final SeedModel.SeedCategories
                Glucose_c = SeedModel.SeedCategories.Glucose,
                Weight_c = SeedModel.SeedCategories.Weight,
                BloodPressure_c = SeedModel.SeedCategories.Blood_Pressure,
                Pulse_c = SeedModel.SeedCategories.Pulse,
                labTest_c = SeedModel.SeedCategories.Lab_Test;
        // blood_pulse_c and weight_wtf both refer to the __ constant, so the pulse and weight
        // sub-attributes are looked up by their category paired with __.
        final SeedModel.SeedSubCategories
                lab_totalCholesterol_c = SeedModel.SeedSubCategories.TOT_Cholesterol,
                lab_ldlCholesterol_c = SeedModel.SeedSubCategories.LDL_Cholesterol,
                lab_hdlCholesterol_c = SeedModel.SeedSubCategories.HDL_Cholesterol,
                lab_triglicerides_c = SeedModel.SeedSubCategories.Triglicerides,
                blood_systolic_c = SeedModel.SeedSubCategories.Systolic,
                blood_diastolic_c = SeedModel.SeedSubCategories.Diastolic,
                blood_pulse_c = SeedModel.SeedSubCategories.__,
                weight_wtf = SeedModel.SeedSubCategories.__;

        // Each statistic below gets exactly one filter, so its attributes go on
        // entryFilters().get(0); the glucose filter selects only the Glucose main attribute and no
        // sub-attribute.
        StatisticsEntity stat = recreateStatWithFilters(glucose_stat, 1);
        ArrayList<String> glucoseMap = new ArrayList<String>();
        glucoseMap.add(StatisticsEntity.MapProviderNames.glucoseStats.toString());
        // resultMapProviders is stored as a one-element list holding the name of this statistic's
        // map provider.
        stat.setValue(ArrayList.class, StatisticsEntity.FieldNames.resultMapProviders.toString(), glucoseMap);
        stat.addGroup(StatisticsEntity.Groups.mainMenu);
        stat.entryFilters().get(0).getMainAttributes().addIfNew(
                mModel.getEntityProxyBySeedEnumsOrNull(ModelEntity.FieldNames.mainAttributes, new Enum[]{Glucose_c}, null));

        stat = recreateStatWithFilters(weight_stat, 1);
        ArrayList<String> weightMap = new ArrayList<>();
        weightMap.add(StatisticsEntity.MapProviderNames.weightStats.toString());
        stat.setValue(ArrayList.class, StatisticsEntity.FieldNames.resultMapProviders.toString(), weightMap);
        stat.addGroup(StatisticsEntity.Groups.mainMenu);
        // These list handles belong to the weight statistic's filter, so they must be fetched
        // again after each later recreateStatWithFilters call before being reused.
        SmartEntityList<AttributeEntity> mainAttributes = stat.entryFilters().get(0).getMainAttributes();
        SmartEntityList<AttributeEntity> subAttributes = stat.entryFilters().get(0).getSubAttributes();
        mainAttributes.addIfNew(mModel.getEntityProxyBySeedEnumsOrNull(ModelEntity.FieldNames.mainAttributes, new Enum[]{Weight_c}, null));
        subAttributes.addIfNew(mModel.getEntityProxyBySeedEnumsOrNull(ModelEntity.FieldNames.subAttributes, new Enum[]{Weight_c, weight_wtf}, null));

        stat = recreateStatWithFilters(bloodPressure_stat, 1);
        ArrayList<String> bpMap = new ArrayList<>();
        bpMap.add(StatisticsEntity.MapProviderNames.bloodPressureStats.toString());
        stat.setValue(ArrayList.class, StatisticsEntity.FieldNames.resultMapProviders.toString(), bpMap);
        stat.addGroup(StatisticsEntity.Groups.mainMenu);
        mainAttributes = stat.entryFilters().get(0).getMainAttributes();
        subAttributes = stat.entryFilters().get(0).getSubAttributes();
        // The blood pressure filter ends up with main attributes BloodPressure and Pulse and
        // sub-attributes Systolic, Diastolic and Pulse/__, all on the same single filter.
        mainAttributes.addIfNew(mModel.getEntityProxyBySeedEnumsOrNull(ModelEntity.FieldNames.mainAttributes, new Enum[]{BloodPressure_c}, null));
        subAttributes.addIfNew(mModel.getEntityProxyBySeedEnumsOrNull(ModelEntity.FieldNames.subAttributes, new Enum[]{BloodPressure_c, blood_systolic_c}, null));

        // BloodPressure is passed to addIfNew a second time here; the Diastolic sub-attribute is
        // what this pair contributes.
        mainAttributes.addIfNew(mModel.getEntityProxyBySeedEnumsOrNull(ModelEntity.FieldNames.mainAttributes, new Enum[]{BloodPressure_c}, null));
        subAttributes.addIfNew(mModel.getEntityProxyBySeedEnumsOrNull(ModelEntity.FieldNames.subAttributes, new Enum[]{BloodPressure_c, blood_diastolic_c}, null));

        // Pulse is its own category, so its main attribute joins the blood pressure filter
        // alongside BloodPressure.
        mainAttributes.addIfNew(mModel.getEntityProxyBySeedEnumsOrNull(ModelEntity.FieldNames.mainAttributes, new Enum[]{Pulse_c}, null));
        subAttributes.addIfNew(mModel.getEntityProxyBySeedEnumsOrNull(ModelEntity.FieldNames.subAttributes, new Enum[]{Pulse_c, blood_pulse_c}, null));

        stat = recreateStatWithFilters(labTest_stat, 1);
        ArrayList<String> labsMap = new ArrayList<String>();
        labsMap.add(StatisticsEntity.MapProviderNames.labStats.toString());
        stat.setValue(ArrayList.class, StatisticsEntity.FieldNames.resultMapProviders.toString(), labsMap);
        stat.addGroup(StatisticsEntity.Groups.mainMenu);
        mainAttributes = stat.entryFilters().get(0).getMainAttributes();
        subAttributes = stat.entryFilters().get(0).getSubAttributes();
        // The labs filter selects the Lab_Test category with four sub-attributes: total, LDL and
        // HDL cholesterol and triglycerides.
        mainAttributes.addIfNew(mModel.getEntityProxyBySeedEnumsOrNull(ModelEntity.FieldNames.mainAttributes, new Enum[]{labTest_c}, null));
        subAttributes.addIfNew(mModel.getEntityProxyBySeedEnumsOrNull(ModelEntity.FieldNames.subAttributes, new Enum[]{labTest_c, lab_totalCholesterol_c}, null));
        subAttributes.addIfNew(mModel.getEntityProxyBySeedEnumsOrNull(ModelEntity.FieldNames.subAttributes, new Enum[]{labTest_c, lab_ldlCholesterol_c}, null));
        subAttributes.addIfNew(mModel.getEntityProxyBySeedEnumsOrNull(ModelEntity.FieldNames.subAttributes, new Enum[]{labTest_c, lab_hdlCholesterol_c}, null));
        subAttributes.addIfNew(mModel.getEntityProxyBySeedEnumsOrNull(ModelEntity.FieldNames.subAttributes, new Enum[]{labTest_c, lab_triglicerides_c}, null));

        // The Entries and ActiveTimers statistics get a provider and the main menu group, but no
        // attributes on their single filter.
        stat = recreateStatWithFilters(mwdCounts_stat, 1);
        ArrayList<String> mwdCountsMap = new ArrayList<String>();
        mwdCountsMap.add(StatisticsEntity.MapProviderNames.mwdCounts.toString());
        stat.setValue(ArrayList.class, StatisticsEntity.FieldNames.resultMapProviders.toString(), mwdCountsMap);
        stat.addGroup(StatisticsEntity.Groups.mainMenu);

        stat = recreateStatWithFilters(activeTimers, 1);
        ArrayList<String> activeTimersMap = new ArrayList<String>();
        activeTimersMap.add(StatisticsEntity.MapProviderNames.activeTimers.toString());
        stat.setValue(ArrayList.class, StatisticsEntity.FieldNames.resultMapProviders.toString(), activeTimersMap);
        stat.addGroup(StatisticsEntity.Groups.mainMenu);


    }

}
