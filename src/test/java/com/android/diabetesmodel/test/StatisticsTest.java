/*
 * Checks the figures that a statistics entity computes from submitted entry lists. Each test
 * builds a seeded model through TestHelperFunctions, picks a statistics entity, submits entries
 * and only then calls a stats method, so the returned map reflects those entries. Results are maps
 * keyed by StatisticsKey strings that name a period and a measure, and they are compared with a
 * 0.001 tolerance.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.datapoints.DateUtils;
import com.android.diabetesmodel.statistics.StatisticsKey;
import com.android.diabetesmodel.updates.SeedModel;
import com.android.diabetesmodel.updates.SeedModelHelper;

import java.util.Map;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatisticsTest{


    @Test
    public void testStatisticsBloodPressure(){

        ModelEntity model = TestHelperFunctions.getModelForBloodPressureValues();

        // Looks up the seeded blood-pressure statistics entity by the UID of its seed definition
        // rather than by its position in the list.
        StatisticsEntity stats = (StatisticsEntity) model.statistics().findById(SeedModelHelper.getFstEd(SeedModel.SeedStatisticsNames.Blood_Pressure).getUID());
        Map<StatisticsKey, Double> bpStats = stats.bloodPressureStats(null, null);

        // The helper places systolic 110 about six days back, 115 about five days back and 115
        // now, so the seven-day average is 340/3 = 113.33; the 180 reading about 25 days back
        // falls outside the window.
        assertEquals(113.33333333, bpStats.get(new StatisticsKey("pastDays$7_avg_s1")), 0.001);
        // Only the reading at the current time counts for day 0, giving 115; the list from 86
        // seconds ago holds a pulse value only.
        assertEquals(115, bpStats.get(new StatisticsKey("pastDays$0_min_s1")), 0.001);
        // The diastolic values within 14 days are 50 and 80, so the minimum is 50.
        assertEquals(50, bpStats.get(new StatisticsKey("pastDays$14_min_s2")), 0.001);
        // Over 30 days there are four systolic readings (180, 110, 115, 115), and the expected 25
        // percent matches one of the four.
        assertEquals(25, bpStats.get(new StatisticsKey("pastDays$30_countPercent_AboveNormal_s1")), 0.001);

    }


    @Test
    public void testStatisticsGlucose(){

        ModelEntity model = TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.imperial, null);

        StatisticsEntity.getStatisticsInGroupOrdered(model, StatisticsEntity.Groups.mainMenu);
        StatisticsEntity stats = (StatisticsEntity) model.statistics().get(0);
        // Four glucose values in two units plus one value in kg. The null attribute names leave
        // each entry's attribute unset, and the null date keeps the list's default time.
        EntryListEntity elst1 = TestHelperFunctions.getEntryListWithEntries(model, new String[]{"Glucose", "Glucose", "Glucose", "Glucose", "Glucose"},
                new String[5], new String[]{"mmol/l", "mmol/l", "mmol/l", "mg/dl", "kg"}, new Double[]{4.0, 6.0, 8.0, 30.0, 1000.0},null);
        model.submit(elst1, false);

        Map<StatisticsKey, Double> glucStats = stats.glucoseStats(null, null);
        // Counts come from mwdCounts, which is a separate call from glucoseStats.
        Map<StatisticsKey, Double> counts = stats.mwdCounts(null, null);

        StatisticsKey dayKey = new StatisticsKey("day$14_count");
        StatisticsKey dayKey2 = new StatisticsKey("day$30_count");
        StatisticsKey dayKey3 = new StatisticsKey("day$7_countDayAvg");


        // All five entries count within both 14 and 30 days, including the kg one.
        assertEquals(5.0, counts.get(dayKey), 0.001);
        assertEquals(5.0, counts.get(dayKey2), 0.001);
        // Five entries averaged over seven days gives 5/7 = 0.714.
        assertEquals(0.7142, counts.get(dayKey3), 0.001);

        // 30 mg/dl is 30/18 = 1.667 mmol/l, and (4 + 6 + 8 + 1.667)/4 = 4.917, so the expected
        // value fits the mg/dl entry being converted and the kg entry being left out of the
        // average.
        assertEquals(4.91666, glucStats.get(new StatisticsKey("day$7_avg")), 0.001);
        // The minimum is the converted 30 mg/dl value, 1.667.
        assertEquals(1.66666, glucStats.get(new StatisticsKey("day$7_min")), 0.001);
        assertEquals(8, glucStats.get(new StatisticsKey("day$7_max")), 0.001);

        // The highLow figures are compared as whole numbers through intValue, so any fraction is
        // dropped before the comparison.
        assertEquals(50, glucStats.get(new StatisticsKey("day$7_avg_highLow")).intValue());
        assertEquals(30, glucStats.get(new StatisticsKey("day$7_min_highLow")).intValue());
        assertEquals(60, glucStats.get(new StatisticsKey("day$7_max_highLow")).intValue());
    }

    @Test
    public void testStatisticsTime(){

        ModelEntity model = TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.imperial, null);

        StatisticsEntity.getStatisticsInGroupOrdered(model, StatisticsEntity.Groups.mainMenu);
        StatisticsEntity stats = (StatisticsEntity) model.statistics().get(0);

        // Six single glucose readings are placed today and 2, 8, 15, 29 and 35 days back, each
        // submitted in its own entry list.
        EntryListEntity elst1 = TestHelperFunctions.getEntryListWithEntries(model, new String[]{"Glucose"},
                new String[1],new String[]{"mmol/l"}, new Double[]{4.0}, null);
        model.submit(elst1, false);
        EntryListEntity elst2 = TestHelperFunctions.getEntryListWithEntries(model, new String[]{"Glucose"},
                new String[1],new String[]{"mmol/l"}, new Double[]{4.0},DateUtils.changeByDays(-2));
        model.submit(elst2, false);
        EntryListEntity elst3 = TestHelperFunctions.getEntryListWithEntries(model, new String[]{"Glucose"},
                new String[1],new String[]{"mmol/l"}, new Double[]{4.0},DateUtils.changeByDays(-8));
        model.submit(elst3, false);
        EntryListEntity elst4 = TestHelperFunctions.getEntryListWithEntries(model, new String[]{"Glucose"},
                new String[1],new String[]{"mmol/l"}, new Double[]{4.0},DateUtils.changeByDays(-15));
        model.submit(elst4, false);
        EntryListEntity elst5 = TestHelperFunctions.getEntryListWithEntries(model, new String[]{"Glucose"},
                new String[1],new String[]{"mmol/l"}, new Double[]{4.0},DateUtils.changeByDays(-29));
        model.submit(elst5, false);
        EntryListEntity elst6 = TestHelperFunctions.getEntryListWithEntries(model, new String[]{"Glucose"},
                new String[1],new String[]{"mmol/l"}, new Double[]{4.0},DateUtils.changeByDays(-35));
        model.submit(elst6, false);

        Map<StatisticsKey, Double> counts = stats.mwdCounts(null, null);

        // Only the readings from today, 2 days back and 8 days back lie within 14 days.
        assertEquals(3.0, counts.get(new StatisticsKey("day$14_count")), 0.001);
        // The reading from 35 days back falls outside 30 days, which leaves five.
        assertEquals(5.0, counts.get(new StatisticsKey("day$30_count")), 0.001);
    }


    @Test
    public void testStatisticsWeight(){

        ModelEntity model = TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.imperial, null);

        // Selects the weight statistics entity by its seed UID.
        StatisticsEntity stats = (StatisticsEntity) model.statistics().findById(SeedModelHelper.getFstEd(SeedModel.SeedStatisticsNames.Weight).getUID());

        // Unlike null, the empty attribute names are still set on each entry.
        EntryListEntity elst1 = TestHelperFunctions.getEntryListWithEntries(model, new String[]{"Weight", "Weight", "Weight"},
                new String[]{"","",""}, new String[]{"kg", "kg", "kg"}, new Double[]{180.0, 100.0, 100.0}, null);
        model.submit(elst1, false);
        // A height of 80 inches is submitted under Body Metrics, in a separate list after the
        // weights.
        EntryListEntity elst2 = TestHelperFunctions.getEntryListWithEntries(model, new String[]{"Body Metrics"},
                new String[]{"Height"}, new String[]{"in"}, new Double[]{80.0},null);
        model.submit(elst2, false);


        Map<StatisticsKey, Double> weightStats = stats.weightStats(null, null);

        assertEquals(3.0, weightStats.get(new StatisticsKey("day$7_count")), 0.001);

        assertEquals(70.0, weightStats.get(new StatisticsKey("day$7_avg_bmi_highLow")), 0.001);
        // (180 + 100 + 100)/3 = 380/3, which is written here as 760/6.
        assertEquals(760.0/6.0, weightStats.get(new StatisticsKey("day$7_avg")), 0.001);
        assertEquals(100.0, weightStats.get(new StatisticsKey("day$7_min")), 0.001);
        assertEquals(0.0, weightStats.get(new StatisticsKey("day$7_min_highLow")), 0.001);
    }

}
