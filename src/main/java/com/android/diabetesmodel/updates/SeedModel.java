/*
 * Seeds a model with its reference data and, on request, with generated sample entries. The
 * non-value path (seedNonValue, then Fill) creates contexts, attributes with icons, units and
 * reminder notifications, and adds some of them only when the old/new version range crosses a
 * gate. seedProbabilityModelAndQuantities then seeds the probability model through a factory-built
 * seeder, links units with conversion factors and sets measure targets for the chosen unit system.
 * seedGraphs adds preset graphs, seedValue writes random-walk sample entry lists, and seedStats
 * hands off to SeedStatistics. The seeding methods act on the inherited mModel, and the ones that
 * return a list all return the inherited mAllNoTranslationFound.
 */
package com.android.diabetesmodel.updates;

import com.android.diabetesmodel.EntityData;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.GraphEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.attribute.BaseAttribute;
import com.android.diabetesmodel.datapoints.MeasureTarget;
import com.android.diabetesmodel.interfaces.SeedProbability;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Builds on SeedModelHelper. From it this class uses the mModel, mTranslation and
 * mAllNoTranslationFound fields and the create, seed, tFirst, getHash and getFstEd helpers, all
 * called without qualification.
 */
public class SeedModel extends SeedModelHelper {

    /**
     * Maps integer version codes to display strings. Some codes share a string: 19 and 20 both
     * give 1.9, and 23 to 25 all give 2.0. The map therefore cannot be inverted, and get returns
     * null for a code outside 10 to 28.
     */
    public static HashMap<Integer,String> versionNumToText = new HashMap<Integer, String>();
    static{
        versionNumToText.put(10, "1.2");
        versionNumToText.put(11, "1.3");
        versionNumToText.put(12, "1.4");
        versionNumToText.put(13, "1.5");
        versionNumToText.put(14, "1.6");
        versionNumToText.put(15, "1.65");
        versionNumToText.put(16, "1.66");
        versionNumToText.put(17, "1.8");
        versionNumToText.put(18, "1.85");
        versionNumToText.put(19, "1.9");
        versionNumToText.put(20, "1.9");
        versionNumToText.put(21, "1.95");
        versionNumToText.put(22, "1.96");
        versionNumToText.put(23, "2.0");
        versionNumToText.put(24, "2.0");
        versionNumToText.put(25, "2.0");
        versionNumToText.put(26, "2.05");
        versionNumToText.put(27, "2.08");
        versionNumToText.put(28, "2.09");
    }

    /**
     * Holds the getHash id of each time unit from ms to day. It is filled once, when the class is
     * initialised, so a caller can look up an id without computing it again.
     */
    public static HashMap<SeedQuantities, Long> timeQuantityIds = new HashMap<SeedQuantities, Long>();
    static {
        timeQuantityIds.put(SeedQuantities.ms, getHash(SeedQuantities.ms));
        timeQuantityIds.put(SeedQuantities.sec, getHash(SeedQuantities.sec));
        timeQuantityIds.put(SeedQuantities.min, getHash(SeedQuantities.min));
        timeQuantityIds.put(SeedQuantities.hour, getHash(SeedQuantities.hour));
        timeQuantityIds.put(SeedQuantities.day, getHash(SeedQuantities.day));
    }

    /**
     * The unit system passed to createQuantityHierarchy and to the probability seeder. It decides
     * which unit is the base of each conversion chain and in which unit the glucose and HbA1c
     * targets are given.
     */
    public enum RefQuantities {metric,imperial}
    /**
     * Sub category names. __ is the sub category given to attributes without a named variant, such
     * as Glucose or Weight, and it is also created next to the named variants of most categories.
     */
    public enum SeedSubCategories {Humalin,Humalog,Running,Walking,Systolic,Diastolic,__,testsub,NoVoRapid,Actrapid,Levemir,
        Apidra,Lantus,Januvia,Metformin, Sodium, Saturated_Fat, Trans_Fat, Poly_Fat, Mono_Fat, Dietary_Fiber, Sugars,
        Sugar_Alcohol, Potassium, Omega_3, Omega_6, Calcium, Magnesium, Iron, Iodine, A, B1, B2, B12, C, D, E, K,
        Neck, Chest, Waist, Hip, Calf, Dress_Size, Thigh, Abdomen, Arms, Height, Body_Fat,
        Lisinopril,Atenolol,Bystolic,Diovan,LDL_Cholesterol,TSH, INR_therapy,
        CRP, HCT_Haematocrit, GFR, Urine_microalbumin, Urine_glucose, ALT_GPT, AST_GOT, Gamma_GT_GGT, Calcium_level_SeCa,
        Natrium_level_SeNa, HDL_Cholesterol, Triglicerides, fT4, fT3, RBC_red_blood_cell, HGB_haemoglobin, WBC_white_blood_cell,
        THR_PLT_thrombocyte, ALP_alcalic_phosphatase, PSA, PTH_parathyroid_hormone, Fish_Oil, Vitamin_D, Whey_Protein, Green_Products,
        Probiotics, Turmeric, Cinnamon, Psyillium, Creatine, Beta_Alanine, TOT_Cholesterol}
    /**
     * Category names. Body_Fat appears both here and as a sub category, and __ is the placeholder
     * category that is paired with the __ sub category.
     */
    public enum SeedCategories {Glucose,Food,Medication,Exercise,Weight,Blood_Pressure,Pulse,HbA1c,Body_Fat,__,testmain,
        CarbonHydrate, Fat, Mineral, Protein, Vitamin, Calories, Cholesterol, Body_Metrics, Lab_Test, Supplement, Temperature}
    /**
     * Unit names. A compound unit is built from two of them, numerator first and denominator
     * second, as in mmol with l or mg with dl. That is why dl and mol are listed here although
     * neither is created on its own.
     */
    public enum SeedQuantities {uk,us,eu,cm,in, carbs,mg,kcal,mmHg,l,ml,bpm,mmol,kj,lbs,cal,dl,kg,m,km,yd,mile,percent,mol,
        qty,gram,test,mcg,IU,__,USD, EUR, JPY, GBP, ms,sec,min,hour, day,pace, mU, pmol, C, F, cells, mcl}
    /**
     * Context names attached to entry lists. createContexts registers every one of them except
     * test.
     */
    public enum SeedContexts {After_Breakfast,Breakfast,After_Dinner,After_Lunch,Dinner,Lunch,Sick,Snack,__,test,
        Before_Activity, Activity, After_Activity, During_Night, Expenditure, Time_Expense, Income}
    /**
     * The twelve graph names. seedGraphs creates one graph for each of them.
     */
    public enum SeedGraphNames {Blood_Pressure_Curve, Blood_Sugar, Blood_Sugar_Daily_Average
                                        , Blood_Sugar_Hour_by_Hour, HbA1c_Hour_by_Hour, Exercises
                                        , Medications_Glucose, Carbonhydrate_Daily_Sum, Pulse_Curve, Weight_Curve
                                        , Expense_vs_Income, Blood_Pressure_Medications}
    /**
     * Reminder names. createNotifications gives each one an interval in milliseconds.
     */
    public enum SeedNotificationNames {Reminder_15m, Reminder_30m, Reminder_1h, Reminder_2h, Reminder_3h, Reminder_24h}

    /**
     * Icon keys. Each is tied to a category or a context through seedIconForAttribute.
     */
    public enum SeedIcons {i__s__food__apple,i__s__medical__blood_pressure_meter, i__s__medical__blood_vials
        , i__s__medical__medical_bag, i__s__medical__glucose, i__s__medical__stethoscope, i__s__tool__weight_meter
        , i__s__other__body_metrics, i__s__food__beef, i__s__exercise__hurdles, i__s__context__activity
        , i__s__context__after_activity, i__s__context__before_activity, i__s__context__breakfast, i__s__context__after_breakfast
        , i__s__context__before_breakfast, i__s__context__lunch, i__s__context__after_lunch, i__s__context__before_lunch
        , i__s__context__dinner, i__s__context__after_dinner, i__s__context__before_dinner, i__s__context__sick
        , i__s__context__snack, i__s__context__night_moon, i__s__data__nopic_add_color, i__s__money__purchase
        , i__s__money__coins, i__s__tool__clock_mechanic, i__s__medical__thermometer, i__s__tool__balance, i__s__medical__laboratory}

    /**
     * Seeds the statistics for this model. It is built in the constructor and used only through
     * seedStats.
     */
    private final SeedStatistics mSeedStatistics;

    /**
     * The checked exception declared by seedGraphs. It is an inner, non-static class, so creating
     * one needs an enclosing SeedModel instance.
     */
    public class GraphSeedIncomplete extends Exception{

    }

    /**
     * App type passed on to SeedProbabilityFactory.create together with the version range.
     */
    public enum APP_TYPE {diabetes,blood_pressure, universal}

    public enum SeedStatisticsNames{ defaultName, Glucose, Entries, Weight, Blood_Pressure,
        Labs, ActiveTimers }

    public enum NamedEntryFilters {first, second, third}

    // HbA1c conversion factor between mmol/mol and percent
    public static Double getSpecialConversionRate(EntityData from, EntityData to, Double value){
        // Returns a factor to multiply the given value by, not the converted value, because this
        // conversion has an offset and so has no fixed rate. From mmol/mol to percent: 53 / 10.929
        // = 4.85, plus 2.15 gives 7.00, so the factor is 7.00 / 53 = 0.132 and 53 × 0.132 = 7.0.
        // From percent to mmol/mol: 7 - 2.15 = 4.85, times 10.929 gives 53.0, so the factor is
        // 53.0 / 7 = 7.57. Any other pair of units returns null, and a value of zero gives an
        // infinite factor.
        Double val = value;
        // The UIDs of from and to are compared with ids that getHash builds from the enum
        // constants. Only quantity entities seeded under those same names, the compound mmol per
        // mol and plain percent, can match.
        Long hashMolMmol = getHash(SeedQuantities.mmol, SeedQuantities.mol);
        Long hashPercent = getHash(SeedQuantities.percent);
        if (from.getUID().equals(hashMolMmol) && to.getUID().equals(hashPercent)) {
            double molToMmolFactor = val / 10.929;
            double percentFactor = molToMmolFactor + 2.15;
            return (percentFactor / val);
        } else if (to.getUID().equals(hashMolMmol) && from.getUID().equals(hashPercent)) {
            double percentFactor =  val - 2.15;
            double molToMmolFactor =  percentFactor * 10.929;
            return molToMmolFactor / val;
        } else {
            return null;
        }
    }

    /**
     * Takes the model to seed and an optional translation map. A null map keeps the translation
     * table the helper already holds.
     */
    public SeedModel(ModelEntity entity, HashMap<String, String> translations) {
        super(entity);
        if (translations != null) {
            mTranslation = translations;
        }
        // Built last, after the translation table is settled, and given this seeder.
        mSeedStatistics = new SeedStatistics(this);
    }

    /**
     * Number of entry lists seedValue writes when it is called with a null count.
     */
    final Integer MAX_ITERATION= 150;

    /**
     * Writes count sample entry lists, 150 when count is null. They start on day 1 of the current
     * month and each is 1 to 32 hours after the one before, so 150 lists cover about 150 × 16.5 ≈
     * 2,475 hours, roughly 103 days. The map of latest values passes from one list to the next, so
     * each walked measurement continues from its previous value.
     */
    public ArrayList<String> seedValue(Integer count){
        // Created here if needed, so that the list returned at the end is never null.
        if (mAllNoTranslationFound == null) {
            mAllNoTranslationFound = new ArrayList<String>();
        }
        // A null count falls back to MAX_ITERATION. A count of zero or less writes no lists.
        Integer iterations = (count!=null)?count:MAX_ITERATION;
        Random r = new Random();

        Integer PROTOTYPE = Calendar.getInstance().get(Calendar.MONTH);
        Calendar date=Calendar.getInstance();
        date.set(Calendar.MONTH,PROTOTYPE);
        // Day 1, hour 0, second 0 and millisecond 1 of the current month is the timestamp of the
        // first list.
        date.set(Calendar.DAY_OF_MONTH,1);
        date.set(Calendar.HOUR_OF_DAY,0);
        date.set(Calendar.SECOND,0);
        date.set(Calendar.MILLISECOND,1);

        // Null for the first list. After that it holds the gap in hours that led to the current
        // date.
        Integer timeFrame=null;
        HashMap<String,Double> mapOfAllLatestValues = new HashMap<String, Double>();
        for (int i=0; i<iterations; i++) {
            // createEntryList fills and returns the same map object, so this reassignment keeps
            // the chain of last values unbroken.
            mapOfAllLatestValues = createEntryList(date,timeFrame,mapOfAllLatestValues, i);
            // nextInt(32) gives 0 to 31, so each gap is 1 to 32 hours and the timestamps strictly
            // increase.
            timeFrame = r.nextInt(32) + 1;
            // Calendar.add carries overflow into day, month and year, so a gap that crosses
            // midnight or a month end lands on the right date.
            date.add(Calendar.HOUR, timeFrame);
        }
        return mAllNoTranslationFound;
    }

    /**
     * Builds one entry list dated at date, fills it with randomly chosen measurements and submits
     * it to the model. Each measurement is included with its own probability p, tested as
     * r.nextInt(10) < p × 10. That test passes for p × 10 of the ten possible outcomes, so 0.2
     * passes 2 times in 10 and 1.0 always passes. Walked values are read from lastMapOfValues and
     * written back to it, keyed by the translated category name or by category name plus sub
     * category name.
     */
    private HashMap<String, Double> createEntryList(Calendar date, Integer timeFrame, final HashMap<String, Double> lastMapOfValues,
            int index)
    {

        //set probability glucose
        Double probGlucose = 1.0;
        // Each glucose step is 1.5 times a standard normal draw. lastReference, 7, is the level
        // above which steps are biased downward, and twice it is the upper cap.
        Double spreadGlucose = 1.5;
        Double lastReference = 7d;

        //set probability BP
        Double probBp = 0.2;
        // Each blood pressure step is 15 times one normal draw, shared by systolic and diastolic.
        // lastRefBp, 160, is the bias level for both, and twice it, 320, is their cap.
        Double spreadBp = 15d;
        Double lastRefBp = 160d;
        Double lastRefSys = 140d;

        //set probability HbA1c
        Double probHbA = 1.0;
        // HbA1c steps have a spread of 1 percentage point, with no bias and no cap.
        Double spreadHbA = 1d;

        //set various exercises activities
        Double probRunning = 0.1;
        // The *Average values multiply the normal draw, so they act as the spread of each amount.
        // The centre of each amount is the constant added below: 400 kcal for running, 200 kcal
        // for walking, and 10 mg and 20 mg for the two insulins.
        Double runningAverage = 150d;

        Double probWalking = 0.2;
        Double walkingAverage = 100d;

        Double probHumalin = 0.3;
        Double humalinAverage = 5d;

        Double probHumalog = 0.5;
        Double humalogAverage = 5d;


        //set contexts
        String[] names = {tFirst(SeedContexts.Breakfast), tFirst(SeedContexts.After_Dinner), tFirst(SeedContexts.After_Lunch)};
        Random r = new Random();
        ModelEntity model = mModel;
        EntryListEntity entryList = model.getNewEntryListOrDraft(null);
        // getTime hands over the moment as of this call, so the Calendar that seedValue keeps
        // advancing does not change this list's time afterwards.
        entryList.time().setManual(date.getTime());

        // 1 + nextInt(2) is 1 or 2, so the context picked is After_Dinner or After_Lunch.
        Integer random = 1 + r.nextInt(2);
        createContext(names[random], entryList);

        //calculation of values
        HashMap<String, Double> calcMap = lastMapOfValues;
        // calcMap is the caller's map, not a copy, so the puts below change the map that seedValue
        // passes into the next call. Glucose uses p = 1.0 and appears in every list.
        if (r.nextInt(10) < probGlucose * 10d) {
            Double glucoseValue = spreadGlucose * r.nextGaussian();
            if (calcMap.get(tFirst(SeedCategories.Glucose)) != null) {
                Double lastValue = calcMap.get(tFirst(SeedCategories.Glucose));
                // relativeDiff is negative when the last value is above 7. Then a falling step
                // counts double and a rising step counts half, which pulls the walk back toward 7.
                // For example, a last value of 9 gives (7 - 9) / 7 = -0.29; a step of -0.6 then
                // gives 9 - 1.2 = 7.8, and a step of +0.6 gives 9 + 0.3 = 9.3.
                Double relativeDiff = (lastReference - lastValue) / lastReference;
                if (relativeDiff < 0) {
                    if (glucoseValue < 0) {
                        glucoseValue = Math.abs(lastValue + 2 * glucoseValue);
                    } else {
                        glucoseValue = Math.abs(lastValue + glucoseValue / 2);
                    }
                } else {
                    // At or below 7 the step is added unchanged, and abs keeps the result from
                    // going below zero.
                    glucoseValue = Math.abs(lastValue + glucoseValue);
                }
                // After_Lunch adds 3 and After_Dinner subtracts 1, and the result is capped at 2 ×
                // 7 = 14. For example, 12.5 after lunch becomes min(15.5, 14) = 14.
                if (names[random].equals(tFirst(SeedContexts.After_Lunch))) {
                    glucoseValue = Math.min(glucoseValue + 3, 2 * lastReference);
                }
                if (names[random].equals(tFirst(SeedContexts.After_Dinner))) {
                    glucoseValue = Math.min(glucoseValue - 1, 2 * lastReference);
                }
                if (names[random].equals(tFirst(SeedContexts.Breakfast))) {
                    glucoseValue = Math.min(glucoseValue, 2 * lastReference);
                }
            } else {
                // The first glucose value of a run is a fixed 4, with no context adjustment.
                glucoseValue = 4d;
            }
            // Recorded in mmol per l, the compound unit created in createQuantities from mmol over
            // l.
            createSubAttribute(SeedCategories.Glucose, SeedSubCategories.__, SeedQuantities.mmol, SeedQuantities.l, glucoseValue, entryList);
            calcMap.put(tFirst(SeedCategories.Glucose),glucoseValue);
        }

        // HbA1c also uses p = 1.0, since nextInt(10) is always below 10. It walks freely from its
        // last value and starts at 5 percent.
        if (r.nextInt(10) < probHbA * 10d){
            Double hbaValue = spreadHbA * r.nextGaussian();
            if (calcMap.get(tFirst(SeedCategories.HbA1c)) != null) {
                Double lastValueHba1c = calcMap.get(tFirst(SeedCategories.HbA1c));
                hbaValue = Math.abs(hbaValue + lastValueHba1c);
            } else {
                hbaValue = 5d;
            }
            createSubAttribute(SeedCategories.HbA1c, SeedSubCategories.__, SeedQuantities.percent, hbaValue, entryList);
            // Stored under the translated HbA1c name, which is the key the next call reads.
            calcMap.put(tFirst(SeedCategories.HbA1c),hbaValue);
        }

        if (r.nextInt(10) < probWalking * 10d){
            // Walking kcal is |100 × g + 200| with g a standard normal draw, so it centres on 200
            // and is never negative. Running below works the same way around 400 with a spread of
            // 150.
            Double walkingValue = Math.abs(walkingAverage * r.nextGaussian() + 200d);
            createSubAttribute(SeedCategories.Exercise, SeedSubCategories.Walking, SeedQuantities.kcal, walkingValue, entryList);
            calcMap.put(tFirst(SeedCategories.Exercise) + tFirst(SeedSubCategories.Walking),walkingValue);
        }

        if (r.nextInt(10) < probRunning * 10d){
            Double runningValue = Math.abs(runningAverage * r.nextGaussian() + 400d);
            createSubAttribute(SeedCategories.Exercise, SeedSubCategories.Running, SeedQuantities.kcal, runningValue, entryList);
            calcMap.put(tFirst(SeedCategories.Exercise) + tFirst(SeedSubCategories.Running),runningValue);
        }

        // Insulin doses in mg. Humalin is |5g + 10| and appears in 3 of 10 lists; Humalog is |5g +
        // 20| and appears in 5 of 10.
        if (r.nextInt(10) < probHumalin * 10d){
            Double humalinValue = Math.abs(humalinAverage * r.nextGaussian() + 10d);
            createSubAttribute(SeedCategories.Medication, SeedSubCategories.Humalin, SeedQuantities.mg, humalinValue, entryList);
            calcMap.put(tFirst(SeedCategories.Medication) + tFirst(SeedSubCategories.Humalin),humalinValue);
        }

        if (r.nextInt(10) < probHumalog * 10d){
            Double humalogValue = Math.abs(humalogAverage * r.nextGaussian() + 20d);
            createSubAttribute(SeedCategories.Medication, SeedSubCategories.Humalog, SeedQuantities.mg, humalogValue, entryList);
            calcMap.put(tFirst(SeedCategories.Medication) + tFirst(SeedSubCategories.Humalog),humalogValue);
        }

        // Blood pressure appears in 2 of 10 lists. A single draw, bpValue, moves systolic and
        // diastolic in the same direction.
        if (r.nextInt(10) < probBp * 10d) {
            Double bpValue = spreadBp * r.nextGaussian();
            Double sysValue;

            Double diaValue;
            if (calcMap.get(tFirst(SeedCategories.Blood_Pressure) + tFirst(SeedSubCategories.Systolic)) != null) {
                Double lastValueSystolic = calcMap.get(tFirst(SeedCategories.Blood_Pressure) + tFirst(SeedSubCategories.Systolic));
                // The same bias rule as glucose, around 160. A last value of 170 gives (160 - 170)
                // / 160 = -0.0625; a step of -10 then gives 170 - 20 = 150, and a step of +10
                // gives 170 + 5 = 175.
                Double relativeDiffSys = (lastRefBp - lastValueSystolic) / lastRefBp;
                if (relativeDiffSys < 0) {
                    if (bpValue < 0) {
                        sysValue = Math.abs(lastValueSystolic + 2 * bpValue);
                    } else {
                        sysValue = Math.abs(lastValueSystolic + bpValue / 2);
                    }
                } else {
                    sysValue = Math.abs(lastValueSystolic + bpValue);
                }
                // Systolic is capped at 2 × 160 = 320 mmHg.
                sysValue = Math.min(sysValue, 2 * lastRefBp);
            } else {
                // The first reading of a run is 120 systolic, and diastolic starts from 80 before
                // the adjustment below.
                sysValue = 120d;
            }
            createSubAttribute(SeedCategories.Blood_Pressure, SeedSubCategories.Systolic, SeedQuantities.mmHg, sysValue, entryList);
            calcMap.put(tFirst(SeedCategories.Blood_Pressure) + tFirst(SeedSubCategories.Systolic),sysValue);

            if (calcMap.get(tFirst(SeedCategories.Blood_Pressure) + tFirst(SeedSubCategories.Diastolic)) != null) {
                Double lastValueDiastolic = calcMap.get(tFirst(SeedCategories.Blood_Pressure) + tFirst(SeedSubCategories.Diastolic));
                // Diastolic is compared with lastRefBp, the same 160 used for systolic, so its
                // steps are biased only when it is above 160.
                Double relativeDiffSys = (lastRefBp - lastValueDiastolic) / lastRefBp;
                if (relativeDiffSys < 0) {
                    if (bpValue < 0) {
                        diaValue = Math.abs(lastValueDiastolic + 2 * bpValue);
                    } else {
                        diaValue = Math.abs(lastValueDiastolic + bpValue / 2);
                    }
                } else {
                    diaValue = Math.abs(lastValueDiastolic + bpValue);
                }
                // Diastolic gets the same 320 cap before the adjustment below.
                diaValue = Math.min(diaValue, 2 * lastRefBp);
            } else {
                diaValue = 80d;
            }
            // Raises diastolic by 20 times the gap between systolic and diastolic as a share of
            // systolic. The first reading, 120/80, gives 80 + 40 / 120 × 20 = 86.7. The raised
            // value is the one stored, so the next walk starts from it.
            diaValue = diaValue + (sysValue - diaValue) / sysValue * 20d;

            createSubAttribute(SeedCategories.Blood_Pressure, SeedSubCategories.Diastolic, SeedQuantities.mmHg, diaValue, entryList);
            calcMap.put(tFirst(SeedCategories.Blood_Pressure) + tFirst(SeedSubCategories.Diastolic),diaValue);

        }

        // Every tenth list (index 0, 10, 20, and so on) gets a fixed note. rename can throw
        // DuplicateValueException; it is printed and does not stop the list from being submitted.
        if (index % 10 == 0)
        {
            try {
                entryList.note().rename("a long sentence where I can test finding prefixes  even   " +
                        "with .weird speration _words_used", true);
            } catch (BaseAttribute.DuplicateValueException e) {
                e.printStackTrace();
            }
        }

        // Submitted once, after all chosen measurements and any note are set.
        model.submit(entryList, false);
        return calcMap;
    }

    /**
     * Points the seeder at model and gives it only the placeholder __ category and sub category
     * with the no-picture icon. Later helper calls act on this model because they go through
     * mModel.
     */
    public void seedEmptyModel(ModelEntity model) {
        mModel = model;
        createSubAttributeOnly(SeedCategories.__, SeedSubCategories.__, null, null);
        seedIconForAttribute(SeedCategories.__, SeedIcons.i__s__data__nopic_add_color);
    }

    /**
     * Runs the non-value seeding steps in a fixed order. Contexts come first; they take no version
     * range and so are added on every call. Attributes, quantities and notifications follow, each
     * given the old and new version, and the attribute and notification steps add their gated
     * entries only when the range crosses a gate.
     */
    void Fill(int oldVersion, int _newVersion)
    {
        createContexts();
        createActivitities(oldVersion, _newVersion);
        createQuantities(oldVersion, _newVersion);
        createNotifications(oldVersion, _newVersion);
    }

    /**
     * Adds the six reminders only on an upgrade that crosses version 12, that is, old below 12 and
     * new 12 or more; a later upgrade from 12 upward adds none. Each interval is minutes × 60,000,
     * so 15 minutes is 900,000 and 24 hours is 24 × 3,600,000 = 86,400,000.
     */
    private void createNotifications(int oldVersion, int newVersion) {
        // reminder intervals in milliseconds
        if (oldVersion < 12 && newVersion >= 12) {
            createNotification(SeedNotificationNames.Reminder_15m, 900000d);
            createNotification(SeedNotificationNames.Reminder_30m, 1800000d);
            createNotification(SeedNotificationNames.Reminder_1h, 3600000d);
            createNotification(SeedNotificationNames.Reminder_2h, 7200000d);
            createNotification(SeedNotificationNames.Reminder_3h, 10800000d);
            createNotification(SeedNotificationNames.Reminder_24h, 86400000d);
        }
    }

    /**
     * Links units in pairs with a factor giving how many target units one base unit makes, for
     * example 1 sec = 1000 ms and 1 l = 1,000,000 mcl, then sets measure targets. The currency,
     * time, volume and mole links are the same in both systems. The metric branch makes mg per dl
     * the glucose base and gram and m the mass and length bases; the imperial branch swaps the
     * direction of the glucose and energy links and uses yd for length.
     */
    private void createQuantityHierarchy(RefQuantities refQuantities) {
        // Fixed exchange rates from USD. These three calls pass false as their last argument,
        // while every other link passes true.
        setupSubQuantities(mModel, SeedQuantities.USD, null, SeedQuantities.EUR, null, 0.9d, false);
        setupSubQuantities(mModel, SeedQuantities.USD, null, SeedQuantities.JPY, null, 121.39d, false);
        setupSubQuantities(mModel, SeedQuantities.USD, null, SeedQuantities.GBP, null, 0.68d, false);


        setupSubQuantities(mModel, SeedQuantities.sec,null,SeedQuantities.min,null, 1d/60d, true);
        // The decimals are 1 / 3600 and 1 / 86400, since 3600 seconds make an hour and 86400 make
        // a day.
        setupSubQuantities(mModel, SeedQuantities.sec,null,SeedQuantities.hour,null, 0.0002777777777777778, true);
        setupSubQuantities(mModel, SeedQuantities.sec,null, SeedQuantities.day, null, 1.1574074074074073e-05, true);
        setupSubQuantities(mModel, SeedQuantities.sec,null, SeedQuantities.ms, null, 1000d, true);

        setupSubQuantities(mModel, SeedQuantities.l,null, SeedQuantities.ml, null, 1000d, true);
        setupSubQuantities(mModel, SeedQuantities.l,null, SeedQuantities.mcl, null, 1e06, true);

        // 10^9 pmol per mmol, since 1 mmol is 1,000,000,000 pmol.
        setupSubQuantities(mModel, SeedQuantities.mmol,null, SeedQuantities.pmol, null, Math.pow(10.,9.), true);

        // refQuantities must not be null here, because a switch on a null enum throws
        // NullPointerException; seedProbabilityModelAndQuantities replaces null with imperial
        // before calling. No current constant reaches the default branch.
        switch (refQuantities) {
            case metric:
                // 1 mg/dl is 1/18 mmol/l, so 180 mg/dl maps to 10 mmol/l. The imperial branch uses
                // the inverse, 18.
                setupSubQuantities(mModel, SeedQuantities.mg, SeedQuantities.dl, SeedQuantities.mmol, SeedQuantities.l, 1d / 18d, true);

                // kJ to kcal divides by 4.184, so 418.4 kJ is 100 kcal.
                setupSubQuantities(mModel, SeedQuantities.kj, null, SeedQuantities.kcal, null, 1. / 4.184, true);

                // gram is the mass base: per gram, 1/1000 kg, about 0.0022 lbs (1 / 453.59), 1000
                // mg and 1,000,000 mcg. The imperial branch repeats these four links.
                setupSubQuantities(mModel, SeedQuantities.gram, null, SeedQuantities.kg, null, 1. / 1000., true);
                setupSubQuantities(mModel, SeedQuantities.gram, null, SeedQuantities.lbs, null, 0.002204622621848776, true);
                setupSubQuantities(mModel, SeedQuantities.gram, null, SeedQuantities.mg, null, 1000., true);
                setupSubQuantities(mModel, SeedQuantities.gram, null, SeedQuantities.mcg, null, 1000000., true);

                setupSubQuantities(mModel, SeedQuantities.m, null, SeedQuantities.km, null, 1. / 1000., true);
                // 1 / 0.9144 ≈ 1.094 yd per m, since 1 yd is 0.9144 m. The mile factor is 1 /
                // 1609.344, and 39.37 in per m follows from 1 in = 2.54 cm.
                setupSubQuantities(mModel, SeedQuantities.m, null, SeedQuantities.yd, null, 1. / .9144, true);
                setupSubQuantities(mModel, SeedQuantities.m, null, SeedQuantities.mile, null, 0.0006213711922373339, true);
                setupSubQuantities(mModel, SeedQuantities.m, null, SeedQuantities.in, null, 39.37007874015748,true);
                setupSubQuantities(mModel, SeedQuantities.m, null, SeedQuantities.cm, null, 100.,true);

                // Glucose targets in mg/dl. Dividing them by 18 gives the imperial bounds: 85 →
                // 4.7, 140 → 7.8, 70 → 3.9, 198 → 11. The HbA1c target of 53 mmol/mol matches 7
                // percent through getSpecialConversionRate.
                setAttributesParams(MeasureTarget.createMeasureDependent(getFstEd(SeedCategories.Glucose, SeedSubCategories.__), 85., 140., 70., 198., getFstEd(SeedQuantities.mg, SeedQuantities.dl)));
                setAttributesParams(MeasureTarget.createMeasureDependent(getFstEd(SeedCategories.HbA1c, SeedSubCategories.__), null, 53., null, null, getFstEd(SeedQuantities.mmol, SeedQuantities.mol)));
                break;
            case imperial:
                setupSubQuantities(mModel, SeedQuantities.mmol, SeedQuantities.l, SeedQuantities.mg, SeedQuantities.dl, 18., true);

                setupSubQuantities(mModel, SeedQuantities.kcal, null, SeedQuantities.kj, null, 4.184,true);

                setupSubQuantities(mModel, SeedQuantities.gram, null, SeedQuantities.kg, null, 1. / 1000., true);
                setupSubQuantities(mModel, SeedQuantities.gram, null, SeedQuantities.lbs, null, 0.002204622621848776, true);
                setupSubQuantities(mModel, SeedQuantities.gram, null, SeedQuantities.mg, null, 1000., true);
                setupSubQuantities(mModel, SeedQuantities.gram, null, SeedQuantities.mcg, null, 1000000., true);

                // yd is the length base here: per yd, 0.9144 m, 0.0009144 km, 36 in, 91.44 cm and
                // 1/1760 ≈ 0.000568 mile.
                setupSubQuantities(mModel, SeedQuantities.yd, null, SeedQuantities.km, null, 0.0009144, true);
                setupSubQuantities(mModel, SeedQuantities.yd, null, SeedQuantities.m, null, .9144, true);
                setupSubQuantities(mModel, SeedQuantities.yd, null, SeedQuantities.mile, null, 0.0005681818181818182, true);
                setupSubQuantities(mModel, SeedQuantities.yd, null, SeedQuantities.in, null, 36.,true);
                setupSubQuantities(mModel, SeedQuantities.yd, null, SeedQuantities.cm, null, 91.44,true);
                // Imperial glucose targets in mmol per l, equal to the metric mg/dl bounds divided
                // by 18 and rounded.
                setAttributesParams(MeasureTarget.createMeasureDependent(getFstEd(SeedCategories.Glucose, SeedSubCategories.__), 4.7, 7.8, 3.9, 11., getFstEd(SeedQuantities.mmol, SeedQuantities.l)));
                // HbA1c target of 7 percent, the same level as 53 mmol/mol in the metric branch.
                setAttributesParams(MeasureTarget.createMeasureDependent(getFstEd(SeedCategories.HbA1c, SeedSubCategories.__), null, 7., null, null, getFstEd(SeedQuantities.percent)));
                break;
            default:
                break;
        }
        // Blood pressure targets in mmHg are set after the switch, so both systems get them.
        setAttributesParams(MeasureTarget.createMeasureDependent(getFstEd(SeedCategories.Blood_Pressure,SeedSubCategories.Systolic), 85., 130., null, null, getFstEd(SeedQuantities.mmHg)));
        setAttributesParams(MeasureTarget.createMeasureDependent(getFstEd(SeedCategories.Blood_Pressure,SeedSubCategories.Diastolic), 55., 85., null, null, getFstEd(SeedQuantities.mmHg)));
        mModel.clearDraft();
    }


    /**
     * Registers every unit the seeding refers to. Single units take one argument; compound units
     * such as mmol per l and mg per dl name the numerator and then the denominator. Every call
     * runs all of these, whatever the version range.
     */
    private void createQuantities(int oldVersion, int newVersion) {
        createQuantity(SeedQuantities.__, null);
        createQuantity(SeedQuantities.mg, null);
        createQuantity(SeedQuantities.qty, null);
        createQuantity(SeedQuantities.carbs, null);
        createQuantity(SeedQuantities.gram, null);
        createQuantity(SeedQuantities.mcg, null);


        createQuantity(SeedQuantities.kcal, null);
        createQuantity(SeedQuantities.kj, null);


        createQuantity(SeedQuantities.yd, null);
        createQuantity(SeedQuantities.km, null);
        createQuantity(SeedQuantities.m, null);
        createQuantity(SeedQuantities.mile, null);

        createQuantity(SeedQuantities.lbs, null);
        createQuantity(SeedQuantities.kg, null);

        createQuantity(SeedQuantities.mmHg, null);
        createQuantity(SeedQuantities.bpm, null);
        createQuantity(SeedQuantities.percent, null);

        createQuantity(SeedQuantities.us, null);
        createQuantity(SeedQuantities.eu, null);
        createQuantity(SeedQuantities.uk, null);

        createQuantity(SeedQuantities.cm, null);
        createQuantity(SeedQuantities.in, null);

        createQuantity(SeedQuantities.USD, null);

        createQuantity(SeedQuantities.mmol,null);
        createQuantity(SeedQuantities.mmol, SeedQuantities.mol, null);

        createQuantity(SeedQuantities.EUR,null);
        createQuantity(SeedQuantities.JPY,null);
        createQuantity(SeedQuantities.GBP,null);

        createQuantity(SeedQuantities.l, null);
        createQuantity(SeedQuantities.ml, null);
        createQuantity(SeedQuantities.mcl, null);

        createQuantity(SeedQuantities.cells, null);
        createQuantity(SeedQuantities.pmol, null);
        createQuantity(SeedQuantities.mU, null);

        // The compound form matches getHash(mmol, mol) in getSpecialConversionRate, which builds
        // the id from the same two constants in the same order.
        createQuantity(SeedQuantities.mmol, SeedQuantities.l, null);
        createQuantity(SeedQuantities.mmol, SeedQuantities.dl, null);
        createQuantity(SeedQuantities.mmol, SeedQuantities.mol, null);
        createQuantity(SeedQuantities.mg, SeedQuantities.dl, null);
        createQuantity(SeedQuantities.ms,null);

        createQuantity(SeedQuantities.sec,null);
        createQuantity(SeedQuantities.min,null);
        createQuantity(SeedQuantities.hour,null);
        createQuantity(SeedQuantities.day,null);

        createQuantity(SeedQuantities.C,null);
        createQuantity(SeedQuantities.F, null);
    }

    /**
     * Creates attributes as category and sub category pairs and gives each category one icon
     * through seedIconForAttribute. The first group runs on every call. Later groups run only when
     * the range crosses a version: 3 adds measure-independent targets for four categories, 20 adds
     * lab tests, temperature and supplements, and 33 adds __ entries for Supplement and Lab_Test
     * plus total cholesterol. An upgrade from 20 to 34 runs the last two groups, while
     * seedNonValue's defaults of -10 and 100000 run all three.
     */
    private void createActivitities(int oldVersion, int newVersion) {
        // The __/__ placeholder with the no-picture icon, the same pair that seedEmptyModel
        // creates.
        createSubAttributeOnly(SeedCategories.__,SeedSubCategories.__,null,null);
        seedIconForAttribute(SeedCategories.__,SeedIcons.i__s__data__nopic_add_color);


        createSubAttributeOnly(SeedCategories.Medication,SeedSubCategories.Humalin,null, null);
        createSubAttributeOnly(SeedCategories.Medication,SeedSubCategories.Humalog,null, null);
        createSubAttributeOnly(SeedCategories.Medication,SeedSubCategories.NoVoRapid,null, null);
        createSubAttributeOnly(SeedCategories.Medication,SeedSubCategories.Actrapid,null, null);
        createSubAttributeOnly(SeedCategories.Medication,SeedSubCategories.Levemir,null, null);
        createSubAttributeOnly(SeedCategories.Medication,SeedSubCategories.Apidra,null, null);
        createSubAttributeOnly(SeedCategories.Medication,SeedSubCategories.Lantus,null, null);
        createSubAttributeOnly(SeedCategories.Medication,SeedSubCategories.Januvia,null, null);
        createSubAttributeOnly(SeedCategories.Medication,SeedSubCategories.Metformin,null, null);
        createSubAttributeOnly(SeedCategories.Medication, SeedSubCategories.Lisinopril, null, null);
        createSubAttributeOnly(SeedCategories.Medication, SeedSubCategories.Atenolol, null, null);
        createSubAttributeOnly(SeedCategories.Medication, SeedSubCategories.Bystolic, null, null);
        createSubAttributeOnly(SeedCategories.Medication, SeedSubCategories.Diovan, null, null);
        // Each category in this first group gets a __ sub category next to its named ones.
        createSubAttributeOnly(SeedCategories.Medication, SeedSubCategories.__, null, null);
        seedIconForAttribute(SeedCategories.Medication,SeedIcons.i__s__medical__medical_bag);


        createSubAttributeOnly(SeedCategories.Glucose,SeedSubCategories.__, null, null);
        seedIconForAttribute(SeedCategories.Glucose,SeedIcons.i__s__medical__glucose);

        createSubAttributeOnly(SeedCategories.Food,SeedSubCategories.__, null, null);
        seedIconForAttribute(SeedCategories.Food,SeedIcons.i__s__food__apple);

        createSubAttributeOnly(SeedCategories.Exercise,SeedSubCategories.Running, null, null);
        createSubAttributeOnly(SeedCategories.Exercise,SeedSubCategories.Walking, null, null);
        createSubAttributeOnly(SeedCategories.Exercise,SeedSubCategories.__, null, null);
        seedIconForAttribute(SeedCategories.Exercise,SeedIcons.i__s__exercise__hurdles);

        createSubAttributeOnly(SeedCategories.Weight,SeedSubCategories.__, null, null);
        seedIconForAttribute(SeedCategories.Weight,SeedIcons.i__s__tool__weight_meter);

        createSubAttributeOnly(SeedCategories.Blood_Pressure,SeedSubCategories.Systolic,null,null);
        createSubAttributeOnly(SeedCategories.Blood_Pressure,SeedSubCategories.Diastolic,null,null);
        createSubAttributeOnly(SeedCategories.Blood_Pressure,SeedSubCategories.__, null, null);
        seedIconForAttribute(SeedCategories.Blood_Pressure,SeedIcons.i__s__medical__blood_pressure_meter);

        createSubAttributeOnly(SeedCategories.Pulse,SeedSubCategories.__, null, null);
        seedIconForAttribute(SeedCategories.Pulse,SeedIcons.i__s__medical__stethoscope);

        createSubAttributeOnly(SeedCategories.HbA1c,SeedSubCategories.__, null, null);
        createSubAttributeOnly(SeedCategories.HbA1c,SeedSubCategories.__, null, null);
        seedIconForAttribute(SeedCategories.HbA1c,SeedIcons.i__s__medical__blood_vials);

        createSubAttributeOnly(SeedCategories.Body_Metrics, SeedSubCategories.Body_Fat, null, null);
        createSubAttributeOnly(SeedCategories.Body_Metrics, SeedSubCategories.Dress_Size, null, null);
        createSubAttributeOnly(SeedCategories.Body_Metrics, SeedSubCategories.Neck, null, null);
        createSubAttributeOnly(SeedCategories.Body_Metrics, SeedSubCategories.Chest, null, null);
        createSubAttributeOnly(SeedCategories.Body_Metrics, SeedSubCategories.Arms, null, null);
        createSubAttributeOnly(SeedCategories.Body_Metrics, SeedSubCategories.Abdomen, null, null);
        createSubAttributeOnly(SeedCategories.Body_Metrics, SeedSubCategories.Waist, null, null);
        createSubAttributeOnly(SeedCategories.Body_Metrics, SeedSubCategories.Hip, null, null);
        createSubAttributeOnly(SeedCategories.Body_Metrics, SeedSubCategories.Thigh, null, null);
        createSubAttributeOnly(SeedCategories.Body_Metrics, SeedSubCategories.Calf, null, null);
        createSubAttributeOnly(SeedCategories.Body_Metrics, SeedSubCategories.__, null, null);
        createSubAttributeOnly(SeedCategories.Body_Metrics, SeedSubCategories.Height, null, null);
        seedIconForAttribute(SeedCategories.Body_Metrics, SeedIcons.i__s__other__body_metrics);


        // old ≤ 3 and new > 3, so this passes only for an upgrade that crosses from 3 or below to
        // above 3.
        if (oldVersion <= 3 && newVersion > 3) {
            // Targets set for whole categories, looked up by category alone through the
            // one-argument getFstEd.
            setAttributesParams(MeasureTarget.createMeasureIndependent(getFstEd(SeedCategories.Glucose),false));
            setAttributesParams(MeasureTarget.createMeasureIndependent(getFstEd(SeedCategories.Weight), false));
            setAttributesParams(MeasureTarget.createMeasureIndependent(getFstEd(SeedCategories.HbA1c), false));
            setAttributesParams(MeasureTarget.createMeasureIndependent(getFstEd(SeedCategories.Pulse), false));
        }
        if (oldVersion <= 20 && newVersion > 20) {
            // Lab test sub categories added on an upgrade past 20. The laboratory icon is set for
            // the category after all of them are created.
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.LDL_Cholesterol, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.HDL_Cholesterol, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.Triglicerides, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.TSH, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.INR_therapy, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.CRP, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.HCT_Haematocrit, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.GFR, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.Urine_microalbumin, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.Urine_glucose, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.ALT_GPT, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.AST_GOT, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.Gamma_GT_GGT, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.Calcium_level_SeCa, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.Natrium_level_SeNa, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.fT3, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.fT4, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.RBC_red_blood_cell, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.HGB_haemoglobin, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.WBC_white_blood_cell, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.THR_PLT_thrombocyte, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.ALP_alcalic_phosphatase, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.PSA, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.PTH_parathyroid_hormone, null, null);
            seedIconForAttribute(SeedCategories.Lab_Test, SeedIcons.i__s__medical__laboratory);

            createSubAttributeOnly(SeedCategories.Temperature, SeedSubCategories.__, null, null);
            seedIconForAttribute(SeedCategories.Temperature, SeedIcons.i__s__medical__thermometer);

            createSubAttributeOnly(SeedCategories.Supplement, SeedSubCategories.Fish_Oil, null, null);
            createSubAttributeOnly(SeedCategories.Supplement, SeedSubCategories.Vitamin_D, null, null);
            createSubAttributeOnly(SeedCategories.Supplement, SeedSubCategories.Whey_Protein, null, null);
            createSubAttributeOnly(SeedCategories.Supplement, SeedSubCategories.Green_Products, null, null);
            createSubAttributeOnly(SeedCategories.Supplement, SeedSubCategories.Probiotics, null, null);
            createSubAttributeOnly(SeedCategories.Supplement, SeedSubCategories.Turmeric, null, null);
            createSubAttributeOnly(SeedCategories.Supplement, SeedSubCategories.Cinnamon, null, null);
            createSubAttributeOnly(SeedCategories.Supplement, SeedSubCategories.Psyillium, null, null);
            createSubAttributeOnly(SeedCategories.Supplement, SeedSubCategories.Creatine, null, null);
            createSubAttributeOnly(SeedCategories.Supplement, SeedSubCategories.Beta_Alanine, null, null);
            seedIconForAttribute(SeedCategories.Supplement, SeedIcons.i__s__tool__balance);
        }
        if (oldVersion <= 33 && newVersion > 33) {
            createSubAttributeOnly(SeedCategories.Supplement, SeedSubCategories.__, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.__, null, null);
            createSubAttributeOnly(SeedCategories.Lab_Test, SeedSubCategories.TOT_Cholesterol, null, null);
        }
    }

    /**
     * Registers each context with a number and an icon; __ gets a number but no icon. Fill calls
     * this with no version gate.
     */
    private void createContexts() {
        createContext(SeedContexts.After_Breakfast, 1.);
        seedIconForAttribute(SeedContexts.After_Breakfast,SeedIcons.i__s__context__after_breakfast);

        createContext(SeedContexts.Breakfast, 1.);
        seedIconForAttribute(SeedContexts.Breakfast,SeedIcons.i__s__context__breakfast);

        createContext(SeedContexts.After_Dinner, 1.);
        seedIconForAttribute(SeedContexts.After_Dinner,SeedIcons.i__s__context__after_dinner);

        createContext(SeedContexts.After_Lunch, 1.);
        seedIconForAttribute(SeedContexts.After_Lunch,SeedIcons.i__s__context__after_lunch);

        createContext(SeedContexts.Dinner, 1.);
        seedIconForAttribute(SeedContexts.Dinner,SeedIcons.i__s__context__dinner);

        createContext(SeedContexts.Lunch, 1.);
        seedIconForAttribute(SeedContexts.Lunch,SeedIcons.i__s__context__lunch);

        // Sick, the three activity contexts, __ and the three money contexts get 3; Snack gets 2;
        // the meal contexts and During_Night get 1.
        createContext(SeedContexts.Sick, 3.);
        seedIconForAttribute(SeedContexts.Sick,SeedIcons.i__s__context__sick);

        createContext(SeedContexts.Snack, 2.);
        seedIconForAttribute(SeedContexts.Snack,SeedIcons.i__s__context__snack);

        createContext(SeedContexts.During_Night, 1.);
        seedIconForAttribute(SeedContexts.During_Night,SeedIcons.i__s__context__night_moon);

        createContext(SeedContexts.Before_Activity, 3.);
        seedIconForAttribute(SeedContexts.Before_Activity,SeedIcons.i__s__context__before_activity);

        createContext(SeedContexts.Activity, 3.);
        seedIconForAttribute(SeedContexts.Activity,SeedIcons.i__s__context__activity);

        createContext(SeedContexts.After_Activity, 3.);
        seedIconForAttribute(SeedContexts.After_Activity,SeedIcons.i__s__context__after_activity);

        createContext(SeedContexts.__, 3.);

        createContext(SeedContexts.Expenditure, 3.);
        seedIconForAttribute(SeedContexts.Expenditure,SeedIcons.i__s__money__purchase);
        createContext(SeedContexts.Income, 3.);
        seedIconForAttribute(SeedContexts.Income,SeedIcons.i__s__money__coins);

        createContext(SeedContexts.Time_Expense, 3.);
        seedIconForAttribute(SeedContexts.Time_Expense,SeedIcons.i__s__tool__clock_mechanic);

    }

    /**
     * Creates the twelve preset graphs, each in its own try block, so an exception in one still
     * leaves the later ones to be tried; the catch removes graphRef from the model's graphs. Each
     * graph gets entry filters by category and sub category, labelled with the translated name.
     * The graphs differ in data type (as is, hour by hour, daily average or daily sum) and in
     * points only versus points and lines.
     */
    public ArrayList<String> seedGraphs() throws GraphSeedIncomplete {
        GraphEntity graphRef = null;
        try {
            // Hour-by-hour glucose, shown as points only with the PRETTY style set automatically.
            // The HbA1c hour-by-hour graph further down is set up the same way.
            graphRef = createGraphIfNotExist(SeedGraphNames.Blood_Sugar_Hour_by_Hour, GraphEntity.GraphDataTypes.HOUR_BY_HOUR, GraphEntity.PointAndLines.POINTS_ONLY.toString(),true);
            graphRef.style().setAutomatic(GraphEntity.Style.PRETTY.toString());
            if (graphRef != null) {
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedCategories.Glucose), SeedCategories.Glucose, SeedSubCategories.__, false);
            }
        } catch (Exception ex) {
            if (graphRef != null) {
                mModel.graphs().remove(graphRef);
            }
        }

        try {
            // Systolic, diastolic and pulse in one graph. These filters, like the blood pressure
            // medication filters below, pass true as their last argument, while the other graphs
            // pass false.
            graphRef = createGraphIfNotExist(SeedGraphNames.Blood_Pressure_Curve, GraphEntity.GraphDataTypes.AS_IS, GraphEntity.PointAndLines.POINTS_AND_LINES.toString(), true);
            if (graphRef != null) {
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedSubCategories.Systolic), SeedCategories.Blood_Pressure, SeedSubCategories.Systolic, true);
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedSubCategories.Diastolic), SeedCategories.Blood_Pressure, SeedSubCategories.Diastolic, true);
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedCategories.Pulse), SeedCategories.Pulse, SeedSubCategories.__, true);
            }
        } catch (Exception ex) {
            if (graphRef != null) {
                mModel.graphs().remove(graphRef);
            }
        }

        try {
            graphRef = createGraphIfNotExist(SeedGraphNames.Blood_Pressure_Medications, GraphEntity.GraphDataTypes.AS_IS, GraphEntity.PointAndLines.POINTS_AND_LINES.toString(), true);
            if (graphRef != null) {
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedSubCategories.Systolic), SeedCategories.Blood_Pressure, SeedSubCategories.Systolic, true);
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedSubCategories.Diastolic), SeedCategories.Blood_Pressure, SeedSubCategories.Diastolic, true);
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedSubCategories.Lisinopril), SeedCategories.Medication, SeedSubCategories.Lisinopril, true);
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedSubCategories.Atenolol), SeedCategories.Medication, SeedSubCategories.Atenolol, true);
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedSubCategories.Bystolic), SeedCategories.Medication, SeedSubCategories.Bystolic, true);
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedSubCategories.Diovan), SeedCategories.Medication, SeedSubCategories.Diovan, true);
            }
        } catch (Exception ex) {
            if (graphRef != null) {
                mModel.graphs().remove(graphRef);
            }
        }

        try {
            graphRef = createGraphIfNotExist(SeedGraphNames.Blood_Sugar, GraphEntity.GraphDataTypes.AS_IS, GraphEntity.PointAndLines.POINTS_AND_LINES.toString(),true);
            graphRef.style().setAutomatic(GraphEntity.Style.PRETTY.toString());
            if (graphRef != null) {
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedCategories.Glucose), SeedCategories.Glucose, SeedSubCategories.__, false);
            }
        } catch (Exception ex) {
            if (graphRef != null) {
                mModel.graphs().remove(graphRef);
            }
        }

        try {
            graphRef = createGraphIfNotExist(SeedGraphNames.Blood_Sugar_Daily_Average, GraphEntity.GraphDataTypes.DAILY_AVERAGE, GraphEntity.PointAndLines.POINTS_AND_LINES.toString(),true);
            if (graphRef != null) {
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedCategories.Glucose), SeedCategories.Glucose, SeedSubCategories.__, false);
            }
        } catch (Exception ex) {
            if (graphRef != null) {
                mModel.graphs().remove(graphRef);
            }
        }

        try {
            // Food entries summed per day.
            graphRef = createGraphIfNotExist(SeedGraphNames.Carbonhydrate_Daily_Sum, GraphEntity.GraphDataTypes.DAILY_SUM, GraphEntity.PointAndLines.POINTS_AND_LINES.toString(),true);
            if (graphRef != null) {
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedCategories.Food), SeedCategories.Food, SeedSubCategories.__, false);
            }
        } catch (Exception ex) {
            if (graphRef != null) {
                mModel.graphs().remove(graphRef);
            }
        }

        try {
            graphRef = createGraphIfNotExist(SeedGraphNames.Exercises, GraphEntity.GraphDataTypes.AS_IS, GraphEntity.PointAndLines.POINTS_AND_LINES.toString(),true);
            if (graphRef != null) {
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedSubCategories.Walking), SeedCategories.Exercise, SeedSubCategories.Walking, false);
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedSubCategories.Running), SeedCategories.Exercise, SeedSubCategories.Running, false);
            }
        } catch (Exception ex) {
            if (graphRef != null) {
                mModel.graphs().remove(graphRef);
            }
        }

        try {
            graphRef = createGraphIfNotExist(SeedGraphNames.HbA1c_Hour_by_Hour, GraphEntity.GraphDataTypes.HOUR_BY_HOUR, GraphEntity.PointAndLines.POINTS_ONLY.toString(),true);
            graphRef.style().setAutomatic(GraphEntity.Style.PRETTY.toString());
            if (graphRef != null) {
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedCategories.HbA1c), SeedCategories.HbA1c, SeedSubCategories.__, false);
            }
        } catch (Exception ex) {
            if (graphRef != null) {
                mModel.graphs().remove(graphRef);
            }
        }

        try {
            // The two insulins and glucose together in one graph.
            graphRef = createGraphIfNotExist(SeedGraphNames.Medications_Glucose, GraphEntity.GraphDataTypes.AS_IS, GraphEntity.PointAndLines.POINTS_AND_LINES.toString(),true);
            if (graphRef != null) {
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedSubCategories.Humalin), SeedCategories.Medication, SeedSubCategories.Humalin, false);
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedSubCategories.Humalog), SeedCategories.Medication, SeedSubCategories.Humalog, false);
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedCategories.Glucose), SeedCategories.Glucose, SeedSubCategories.__, false);
            }
        } catch (Exception ex) {
            if (graphRef != null) {
                mModel.graphs().remove(graphRef);
            }
        }

        try {
            graphRef = createGraphIfNotExist(SeedGraphNames.Pulse_Curve, GraphEntity.GraphDataTypes.AS_IS, GraphEntity.PointAndLines.POINTS_AND_LINES.toString(),true);
            if (graphRef != null) {
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedCategories.Pulse), SeedCategories.Pulse, SeedSubCategories.__, false);
            }
        } catch (Exception ex) {
            if (graphRef != null) {
                mModel.graphs().remove(graphRef);
            }
        }

        try {
            graphRef = createGraphIfNotExist(SeedGraphNames.Weight_Curve, GraphEntity.GraphDataTypes.AS_IS, GraphEntity.PointAndLines.POINTS_AND_LINES.toString(),true);
            if (graphRef != null) {
                addMainAndSubCategoryForEntryFilterInGraph(graphRef, tFirst(SeedCategories.Weight), SeedCategories.Weight, SeedSubCategories.__, false);
            }
        } catch (Exception ex) {
            if (graphRef != null) {
                mModel.graphs().remove(graphRef);
            }
        }
        try {
            // Expense against income, summed per day and filtered by context. Each of the two
            // filters gets all of the model's main attributes added, so the Expenditure or Income
            // context is what separates the two series.
            graphRef = createGraphIfNotExist(SeedGraphNames.Expense_vs_Income, GraphEntity.GraphDataTypes.DAILY_SUM, GraphEntity.PointAndLines.POINTS_AND_LINES.toString(), true);
            if (graphRef != null) {
                List<SeedContexts> actContList = new ArrayList<SeedContexts>();
                actContList.add(SeedContexts.Expenditure);
                addContexts(graphRef, tFirst(SeedContexts.Expenditure), actContList).getMainAttributes().entities.addAll(mModel.getManyEntities(ModelEntity.FieldNames.mainAttributes.toString()));
                actContList = new ArrayList<SeedContexts>();
                actContList.add(SeedContexts.Income);
                addContexts(graphRef, tFirst(SeedContexts.Income), actContList).getMainAttributes().entities.addAll(mModel.getManyEntities(ModelEntity.FieldNames.mainAttributes.toString()));
            }
        } catch (Exception ex) {
            if (graphRef != null) {
                mModel.graphs().remove(graphRef);
            }
        }

        return mAllNoTranslationFound;
    }

    /**
     * Null bounds become -10 and 100000, which lie below and above every version gate in Fill (3,
     * 12, 20 and 33). A call with both bounds null therefore runs every gated step.
     */
    public ArrayList<String> seedNonValue(Integer oldVersion, Integer _newVersion) {
        oldVersion = (oldVersion==null)? -10:oldVersion;
        _newVersion = (_newVersion==null)?100000:_newVersion;
        Fill(oldVersion,_newVersion);
        return mAllNoTranslationFound;
    }

    /**
     * Seeds the probability model and then the unit hierarchy for one unit system, imperial when
     * null. The seeder from SeedProbabilityFactory gets the model, this seeder, the version range
     * and the app type. It runs four times: with null, metric, imperial and then the chosen
     * system, so the chosen system is seeded twice (with the default, imperial runs in both the
     * third and fourth calls). createQuantityHierarchy comes last and uses the chosen system.
     */
    public void seedProbabilityModelAndQuantities(int oldVersion, int _newVersion, RefQuantities refQuantities, APP_TYPE app, Integer howMany) {
        if (refQuantities == null) {
            refQuantities = RefQuantities.imperial;
        }
        mModel.getProbabilityModel().initializeSeedOnly(true);

        Calendar calendarStart = Calendar.getInstance();
        calendarStart.set(Calendar.YEAR, 2010);
        calendarStart.getTime();

        // Each seeding call uses two iterations unless howMany gives another count.
        Integer maxIter = (howMany != null) ? howMany : 2;

        SeedProbability theSeeder = new SeedProbabilityFactory().create(mModel, this, oldVersion, _newVersion, app);

        theSeeder.seedProbabilityModel(null, maxIter);
        theSeeder.seedProbabilityModel(RefQuantities.metric, maxIter);
        theSeeder.seedProbabilityModel(RefQuantities.imperial, maxIter);
        theSeeder.seedProbabilityModel(refQuantities, maxIter);

        //units setup including measure model
        createQuantityHierarchy(refQuantities);

    }

    /**
     * Hands off to the SeedStatistics built in the constructor.
     */
    public void seedStats() {
        mSeedStatistics.seedStats();

    }

}
