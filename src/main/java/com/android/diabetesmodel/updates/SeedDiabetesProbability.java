/*
 * Seeds a probability model with sample diabetes-tracking data built from entry templates and
 * context headers. The public seedProbabilityModel is the entry point. With no reference quantity
 * it weights five statistics, registers timed context headers, pushes one large entry list of
 * medications, food, supplements, exercise and labs, and then pushes many small blood-pressure
 * lists. With a quantity it delegates to seedMetric or seedImperial, which each push one list of
 * measurements in that unit system. Each list is created from the inherited model field, filled
 * with inherited addEntryTimes calls, and then handed to changeEntryList, while rand multiplies
 * most repetition counts.
 */
package com.android.diabetesmodel.updates;

import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.ProbabilityModel;
import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.interfaces.SeedProbability;

import java.util.Date;

/**
 * Supplies the diabetes-specific templates for the inherited seeding machinery; the model field
 * and addEntryTimes used throughout come from the superclass.
 */
public class SeedDiabetesProbability extends SeedProbability {

    /**
     * All four arguments are forwarded unchanged to the superclass, and this class declares no
     * fields of its own.
     */
    public SeedDiabetesProbability(ModelEntity systemBean, SeedModel sm, int deviation, int biasImperialToMetric) {
        super(systemBean, sm, deviation, biasImperialToMetric);
    }

    /**
     * Builds one virtual entry list in US-style units (miles, yards, pounds, inches, kcal,
     * Fahrenheit) and applies it to the given probability model. The ProbabilityModel parameter
     * shadows the inherited model field, so this.model is what creates the list and the parameter
     * is what receives it.
     */
    private void seedImperial(ProbabilityModel model, int rand) {
        // The list is filled by the calls below and is passed to changeEntryList only after every
        // template has been added.
        EntryListEntity elb = this.model.createVirtualEntryList();
        // The first argument is a repetition count scaled by rand: with rand 2 this asks for 28
        // HbA1c templates. The fifth argument pairs with the fourth to form a compound unit, here
        // mmol per mol, and is null where a unit stands alone.
        addEntryTimes(14 * rand, SeedModel.SeedCategories.HbA1c, SeedModel.SeedSubCategories.__,
                SeedModel.SeedQuantities.mmol,
                SeedModel.SeedQuantities.mol,
                elb
        );

        // Glucose gets the largest multiplier in this list, 20 per unit of rand, so rand 3 asks
        // for 60 templates in mmol per l.
        addEntryTimes(20 * rand, SeedModel.SeedCategories.Glucose, SeedModel.SeedSubCategories.__,
                SeedModel.SeedQuantities.mmol,
                SeedModel.SeedQuantities.l,
                elb
        );

        // Exercise distance and energy are requested once per unit of rand for each of running and
        // walking, in miles, yards and kcal, which makes six Exercise calls here.
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Exercise, SeedModel.SeedSubCategories.Running,
                SeedModel.SeedQuantities.mile,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Exercise, SeedModel.SeedSubCategories.Walking,
                SeedModel.SeedQuantities.mile,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Exercise, SeedModel.SeedSubCategories.Running,
                SeedModel.SeedQuantities.yd,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Exercise, SeedModel.SeedSubCategories.Walking,
                SeedModel.SeedQuantities.yd,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Exercise, SeedModel.SeedSubCategories.Walking,
                SeedModel.SeedQuantities.kcal,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Exercise, SeedModel.SeedSubCategories.Running,
                SeedModel.SeedQuantities.kcal,
                null,
                elb
        );

        // Weight scales at 12 per unit of rand, so rand 2 asks for 24 entries in pounds.
        addEntryTimes(12 * rand, SeedModel.SeedCategories.Weight, SeedModel.SeedSubCategories.__,
                SeedModel.SeedQuantities.lbs,
                null,
                elb
        );

        // Each body measurement is requested once per unit of rand, in inches apart from the dress
        // sizes.
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Height,
                SeedModel.SeedQuantities.in,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Waist,
                SeedModel.SeedQuantities.in,
                null,
                elb
        );
        // Dress size is requested twice, once in us and once in uk sizing, whereas the metric list
        // uses eu alone.
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Dress_Size,
                SeedModel.SeedQuantities.us,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Dress_Size,
                SeedModel.SeedQuantities.uk,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Neck,
                SeedModel.SeedQuantities.in,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Thigh,
                SeedModel.SeedQuantities.in,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Abdomen,
                SeedModel.SeedQuantities.in,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Calf,
                SeedModel.SeedQuantities.in,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Chest,
                SeedModel.SeedQuantities.in,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Hip,
                SeedModel.SeedQuantities.in,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Arms,
                SeedModel.SeedQuantities.in,
                null,
                elb
        );

        // Lab tests take a fixed count of 1 that ignores rand, so even with rand 0 each listed lab
        // is still requested once.
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.LDL_Cholesterol,
                SeedModel.SeedQuantities.mmol,
                SeedModel.SeedQuantities.l,
                elb
        );
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.HDL_Cholesterol,
                SeedModel.SeedQuantities.mmol,
                SeedModel.SeedQuantities.l,
                elb
        );
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.TOT_Cholesterol,
                SeedModel.SeedQuantities.mmol,
                SeedModel.SeedQuantities.l,
                elb
        );
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.Triglicerides,
                SeedModel.SeedQuantities.mmol,
                SeedModel.SeedQuantities.l,
                elb
        );
        // CRP and GFR pair mg with mmol here, unlike the neighbouring labs in this list, which use
        // mmol per l.
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.CRP,
                SeedModel.SeedQuantities.mg,
                SeedModel.SeedQuantities.mmol,
                elb
        );
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.GFR,
                SeedModel.SeedQuantities.mg,
                SeedModel.SeedQuantities.mmol,
                elb
        );
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.Urine_microalbumin,
                SeedModel.SeedQuantities.mmol,
                SeedModel.SeedQuantities.l,
                elb
        );
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.Urine_glucose,
                SeedModel.SeedQuantities.mmol,
                SeedModel.SeedQuantities.l,
                elb
        );
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.Calcium_level_SeCa,
                SeedModel.SeedQuantities.mmol,
                SeedModel.SeedQuantities.l,
                elb
        );
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.Natrium_level_SeNa,
                SeedModel.SeedQuantities.mmol,
                SeedModel.SeedQuantities.l,
                elb
        );

        // Haemoglobin here shares the mmol per l unit of the other labs; the metric list gives it
        // grams per dl instead.
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.HGB_haemoglobin,
                SeedModel.SeedQuantities.mmol,
                SeedModel.SeedQuantities.l,
                elb
        );

        // Temperature in Fahrenheit is requested once regardless of rand.
        addEntryTimes(1, SeedModel.SeedCategories.Temperature, SeedModel.SeedSubCategories.__,
                SeedModel.SeedQuantities.F,
                null,
                elb
        );


        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Arms,
                SeedModel.SeedQuantities.in,
                null,
                elb
        );

        // Hands the filled list to the parameter model with 1, true, false, the same arguments the
        // main list in seedProbabilityModel uses, whereas the blood-pressure lists there pass true
        // as the last flag.
        model.changeEntryList(elb, 1, true, false);
    }

    /**
     * Metric counterpart of seedImperial with the same rand multipliers, switching to km, m, kj,
     * kg, cm, eu sizing, mg per dl and Celsius. As there, this.model creates the list and the
     * shadowing parameter receives it.
     */
    private void seedMetric(ProbabilityModel model, int rand) {
        EntryListEntity elb;

        elb = this.model.createVirtualEntryList();
        // HbA1c is requested as a percent with no second unit, and glucose below in mg per dl,
        // where the imperial list uses mmol ratios for both.
        addEntryTimes(14 * rand, SeedModel.SeedCategories.HbA1c, SeedModel.SeedSubCategories.__,
                SeedModel.SeedQuantities.percent,
                null,
                elb
        );

        addEntryTimes(20 * rand, SeedModel.SeedCategories.Glucose, SeedModel.SeedSubCategories.__,
                SeedModel.SeedQuantities.mg,
                SeedModel.SeedQuantities.dl,
                elb
        );

        // Distances are in km and m, and energy further down in kj, mirroring the miles, yards and
        // kcal requests of the imperial list.
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Exercise, SeedModel.SeedSubCategories.Running,
                SeedModel.SeedQuantities.km,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Exercise, SeedModel.SeedSubCategories.Walking,
                SeedModel.SeedQuantities.km,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Exercise, SeedModel.SeedSubCategories.Running,
                SeedModel.SeedQuantities.m,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Exercise, SeedModel.SeedSubCategories.Walking,
                SeedModel.SeedQuantities.m,
                null,
                elb
        );

        addEntryTimes(1 * rand, SeedModel.SeedCategories.Exercise, SeedModel.SeedSubCategories.Walking,
                SeedModel.SeedQuantities.kj,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Exercise, SeedModel.SeedSubCategories.Running,
                SeedModel.SeedQuantities.kj,
                null,
                elb
        );

        // Weight in kg at 12 per unit of rand, the same multiplier as the pounds request.
        addEntryTimes(12 * rand, SeedModel.SeedCategories.Weight, SeedModel.SeedSubCategories.__,
                SeedModel.SeedQuantities.kg,
                null,
                elb
        );

        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Height,
                SeedModel.SeedQuantities.cm,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Waist,
                SeedModel.SeedQuantities.cm,
                null,
                elb
        );
        // A single eu dress-size request replaces the us and uk pair of the imperial list.
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Dress_Size,
                SeedModel.SeedQuantities.eu,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Neck,
                SeedModel.SeedQuantities.cm,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Thigh,
                SeedModel.SeedQuantities.cm,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Abdomen,
                SeedModel.SeedQuantities.cm,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Calf,
                SeedModel.SeedQuantities.cm,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Chest,
                SeedModel.SeedQuantities.cm,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Hip,
                SeedModel.SeedQuantities.cm,
                null,
                elb
        );
        addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Arms,
                SeedModel.SeedQuantities.cm,
                null,
                elb
        );

        // Lab tests stay at a count of 1 independent of rand. Most use mg per dl, while CRP, GFR
        // and urine microalbumin use mg per l.
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.LDL_Cholesterol,
                SeedModel.SeedQuantities.mg,
                SeedModel.SeedQuantities.dl,
                elb
        );
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.HDL_Cholesterol,
                SeedModel.SeedQuantities.mg,
                SeedModel.SeedQuantities.dl,
                elb
        );
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.TOT_Cholesterol,
                SeedModel.SeedQuantities.mg,
                SeedModel.SeedQuantities.dl,
                elb
        );
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.Triglicerides,
                SeedModel.SeedQuantities.mg,
                SeedModel.SeedQuantities.dl,
                elb
        );
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.CRP,
                SeedModel.SeedQuantities.mg,
                SeedModel.SeedQuantities.l,
                elb
        );
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.GFR,
                SeedModel.SeedQuantities.mg,
                SeedModel.SeedQuantities.l,
                elb
        );
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.Urine_microalbumin,
                SeedModel.SeedQuantities.mg,
                SeedModel.SeedQuantities.l,
                elb
        );
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.Urine_glucose,
                SeedModel.SeedQuantities.mg,
                SeedModel.SeedQuantities.dl,
                elb
        );
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.Calcium_level_SeCa,
                SeedModel.SeedQuantities.mg,
                SeedModel.SeedQuantities.dl,
                elb
        );
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.Natrium_level_SeNa,
                SeedModel.SeedQuantities.mg,
                SeedModel.SeedQuantities.dl,
                elb
        );

        // Haemoglobin is the only lab in this list measured in grams per dl.
        addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.HGB_haemoglobin,
                SeedModel.SeedQuantities.gram,
                SeedModel.SeedQuantities.dl,
                elb
        );

        // Temperature in Celsius, requested once regardless of rand.
        addEntryTimes(1, SeedModel.SeedCategories.Temperature, SeedModel.SeedSubCategories.__,
                SeedModel.SeedQuantities.C,
                null,
                elb
        );

        // Applied with the same arguments as the imperial list, so within these two methods the
        // unit systems differ only in the templates they add.
        model.changeEntryList(elb, 1, true, false);
    }

    /**
     * A null quantity runs the general seeding below, while metric or imperial runs only the
     * matching unit-specific list. The general branch and the unit branch never run in the same
     * call, so getting both takes one call with null and one with a quantity.
     */
    @Override
    public void seedProbabilityModel(SeedModel.RefQuantities q, int rand) {
        // The probability model is fetched once from the inherited model field and used for every
        // change in both branches, including inside the helper it is passed to.
        ProbabilityModel model = this.model.getProbabilityModel();


        // Testing for null first also keeps the switch below from receiving null, which in Java
        // would throw a NullPointerException.
        if (q == null) {
            // Any exception in this block, such as a failed cast or a null lookup result, ends it
            // at that point. Statistics after the failing one are not registered, yet the header
            // and entry seeding that follows still runs.
            try {
                // Each statistic is found by the UID of the object SeedModelHelper.getFstEd
                // returns for its name, cast to StatisticsEntity, and its final target is
                // registered as statisticsSelected. The weights fall from 50 for glucose to 45
                // weight, 35 blood pressure, 30 entries and 25 labs.
                StatisticsEntity ts = (StatisticsEntity) this.model.statistics().findById(SeedModelHelper.getFstEd(SeedModel.SeedStatisticsNames.Glucose).getUID());
                model.addOtherCounted(ts.getFinalTarget(), true, ProbabilityModel.OtherCounted.statisticsSelected, 50);

                StatisticsEntity tsW = (StatisticsEntity) this.model.statistics().findById(SeedModelHelper.getFstEd(SeedModel.SeedStatisticsNames.Weight).getUID());
                model.addOtherCounted(tsW.getFinalTarget(), true, ProbabilityModel.OtherCounted.statisticsSelected, 45);

                StatisticsEntity tsBP = (StatisticsEntity) this.model.statistics().findById(SeedModelHelper.getFstEd(SeedModel.SeedStatisticsNames.Blood_Pressure).getUID());
                model.addOtherCounted(tsBP.getFinalTarget(), true, ProbabilityModel.OtherCounted.statisticsSelected, 35);

                StatisticsEntity tsPH = (StatisticsEntity) this.model.statistics().findById(SeedModelHelper.getFstEd(SeedModel.SeedStatisticsNames.Entries).getUID());
                model.addOtherCounted(tsPH.getFinalTarget(), true, ProbabilityModel.OtherCounted.statisticsSelected, 30);

                StatisticsEntity tsL = (StatisticsEntity) this.model.statistics().findById(SeedModelHelper.getFstEd(SeedModel.SeedStatisticsNames.Labs).getUID());
                model.addOtherCounted(tsL.getFinalTarget(), true, ProbabilityModel.OtherCounted.statisticsSelected, 25);
            } catch (Exception e) {

            }

            // Context headers use a first argument of 3 for the meals, after-meal times, snack and
            // sick, and 1 for the night and activity contexts. Every Date passes the same calendar
            // fields to the deprecated constructor, so only the hour differs between calls, e.g. 8
            // for Breakfast and 10 for After_Breakfast.
            model.changeHeader(3, new Date(222, 12, 26, 8, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.Breakfast), null, true);
            model.changeHeader(3, new Date(222, 12, 26, 10, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.After_Breakfast), null, true);

            model.changeHeader(3, new Date(222, 12, 26, 12, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.Lunch), null, true);
            model.changeHeader(3, new Date(222, 12, 26, 15, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.After_Lunch), null, true);

            model.changeHeader(3, new Date(222, 12, 26, 18, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.Dinner), null, true);
            model.changeHeader(3, new Date(222, 12, 26, 21, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.After_Dinner), null, true);

            // Snack sits at hour 17, between After_Lunch at 15 and Dinner at 18, though it is
            // registered after both; the calls are not in time order.
            model.changeHeader(3, new Date(222, 12, 26, 17, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.Snack), null, true);

            model.changeHeader(3, new Date(222, 12, 26, 5, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.Sick), null, true);
            // During_Night at hour 3 is the first header here whose first argument is 1.
            model.changeHeader(1, new Date(222, 12, 26, 3, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.During_Night), null, true);

            // The Before_Activity, Activity and After_Activity triple is registered three times,
            // at hours 7 to 9, 17 to 19 and 19 to 21. As a result, hour 19 carries both an
            // After_Activity and a Before_Activity header, and hour 8 carries both Breakfast and
            // Activity.
            model.changeHeader(1, new Date(222, 12, 26, 7, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.Before_Activity), null, true);
            model.changeHeader(1, new Date(222, 12, 26, 8, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.Activity), null, true);
            model.changeHeader(1, new Date(222, 12, 26, 9, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.After_Activity), null, true);


            model.changeHeader(1, new Date(222, 12, 26, 17, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.Before_Activity), null, true);
            model.changeHeader(1, new Date(222, 12, 26, 18, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.Activity), null, true);
            model.changeHeader(1, new Date(222, 12, 26, 19, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.After_Activity), null, true);


            model.changeHeader(1, new Date(222, 12, 26, 19, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.Before_Activity), null, true);
            model.changeHeader(1, new Date(222, 12, 26, 20, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.Activity), null, true);
            model.changeHeader(1, new Date(222, 12, 26, 21, 0, 0), SeedModel.getFstEd(SeedModel.SeedContexts.After_Activity), null, true);

            // A fresh list for the general templates. It is separate from the unit-specific lists,
            // which are only built when a quantity is given.
            EntryListEntity elb = this.model.createVirtualEntryList();

            // Each medication is requested 6 times per unit of rand, Humalin and Humalog first as
            // qty and then in mg; with rand 2 each call asks for 12.
            addEntryTimes(6 * rand, SeedModel.SeedCategories.Medication, SeedModel.SeedSubCategories.Humalin,
                    SeedModel.SeedQuantities.qty,
                    null,
                    elb
            );
            addEntryTimes(6 * rand, SeedModel.SeedCategories.Medication, SeedModel.SeedSubCategories.Humalog,
                    SeedModel.SeedQuantities.qty,
                    null,
                    elb
            );

            addEntryTimes(6 * rand, SeedModel.SeedCategories.Medication, SeedModel.SeedSubCategories.Humalin,
                    SeedModel.SeedQuantities.mg,
                    null,
                    elb
            );
            addEntryTimes(6 * rand, SeedModel.SeedCategories.Medication, SeedModel.SeedSubCategories.Humalog,
                    SeedModel.SeedQuantities.mg,
                    null,
                    elb
            );

            addEntryTimes(6 * rand, SeedModel.SeedCategories.Medication, SeedModel.SeedSubCategories.Metformin,
                    SeedModel.SeedQuantities.mg,
                    null,
                    elb
            );

            addEntryTimes(6 * rand, SeedModel.SeedCategories.Medication, SeedModel.SeedSubCategories.Januvia,
                    SeedModel.SeedQuantities.mg,
                    null,
                    elb
            );
            // Levemir is the only medication here given in ml.
            addEntryTimes(6 * rand, SeedModel.SeedCategories.Medication, SeedModel.SeedSubCategories.Levemir,
                    SeedModel.SeedQuantities.ml,
                    null,
                    elb
            );

            addEntryTimes(6 * rand, SeedModel.SeedCategories.Medication, SeedModel.SeedSubCategories.Januvia,
                    SeedModel.SeedQuantities.mg,
                    null,
                    elb
            );

            // Food gets the largest multiplier in this method, 23, once counted in carbs and once
            // in grams; rand 2 gives 46 requests for each.
            addEntryTimes(23 * rand, SeedModel.SeedCategories.Food, SeedModel.SeedSubCategories.__,
                    SeedModel.SeedQuantities.carbs,
                    null,
                    elb
            );
            addEntryTimes(23 * rand, SeedModel.SeedCategories.Food, SeedModel.SeedSubCategories.__,
                    SeedModel.SeedQuantities.gram,
                    null,
                    elb
            );

            // Supplements use small multipliers, 2 for fish oil, 3 for vitamin D and 1 for the
            // rest, each counted either as qty or in grams.
            addEntryTimes(2 * rand, SeedModel.SeedCategories.Supplement, SeedModel.SeedSubCategories.Fish_Oil,
                    SeedModel.SeedQuantities.qty,
                    null,
                    elb
            );
            addEntryTimes(3 * rand, SeedModel.SeedCategories.Supplement, SeedModel.SeedSubCategories.Vitamin_D,
                    SeedModel.SeedQuantities.gram,
                    null,
                    elb
            );

            addEntryTimes(1 * rand, SeedModel.SeedCategories.Supplement, SeedModel.SeedSubCategories.Whey_Protein,
                    SeedModel.SeedQuantities.qty,
                    null,
                    elb
            );
            addEntryTimes(1 * rand, SeedModel.SeedCategories.Supplement, SeedModel.SeedSubCategories.Green_Products,
                    SeedModel.SeedQuantities.gram,
                    null,
                    elb
            );
            addEntryTimes(1 * rand, SeedModel.SeedCategories.Supplement, SeedModel.SeedSubCategories.Probiotics,
                    SeedModel.SeedQuantities.qty,
                    null,
                    elb
            );

            addEntryTimes(1 * rand, SeedModel.SeedCategories.Supplement, SeedModel.SeedSubCategories.Turmeric,
                    SeedModel.SeedQuantities.gram,
                    null,
                    elb
            );
            addEntryTimes(1 * rand, SeedModel.SeedCategories.Supplement, SeedModel.SeedSubCategories.Cinnamon,
                    SeedModel.SeedQuantities.qty,
                    null,
                    elb
            );
            // Exercise duration in minutes scales at 11 per unit of rand for running and walking,
            // and pace at 2. These add to the distance and energy requests that the unit-specific
            // methods make.
            addEntryTimes(11 * rand, SeedModel.SeedCategories.Exercise, SeedModel.SeedSubCategories.Running,
                    SeedModel.SeedQuantities.min,
                    null,
                    elb
            );
            addEntryTimes(11 * rand, SeedModel.SeedCategories.Exercise, SeedModel.SeedSubCategories.Walking,
                    SeedModel.SeedQuantities.min,
                    null,
                    elb
            );
            addEntryTimes(2 * rand, SeedModel.SeedCategories.Exercise, SeedModel.SeedSubCategories.Walking,
                    SeedModel.SeedQuantities.pace,
                    null,
                    elb
            );
            addEntryTimes(2 * rand, SeedModel.SeedCategories.Exercise, SeedModel.SeedSubCategories.Running,
                    SeedModel.SeedQuantities.pace,
                    null,
                    elb
            );

            // Labs here again take a fixed count of 1 and have no metric or imperial variant. They
            // use mU, IU or pmol per l, cells per mcl, or percent.
            addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.TSH,
                    SeedModel.SeedQuantities.mU,
                    SeedModel.SeedQuantities.l,
                    elb
            );
            addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.ALT_GPT,
                    SeedModel.SeedQuantities.IU,
                    SeedModel.SeedQuantities.l,
                    elb
            );
            addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.HCT_Haematocrit,
                    SeedModel.SeedQuantities.percent,
                    null,
                    elb
            );
            addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.AST_GOT,
                    SeedModel.SeedQuantities.IU,
                    SeedModel.SeedQuantities.l,
                    elb
            );
            addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.Gamma_GT_GGT,
                    SeedModel.SeedQuantities.IU,
                    SeedModel.SeedQuantities.l,
                    elb
            );
            addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.fT3,
                    SeedModel.SeedQuantities.pmol,
                    SeedModel.SeedQuantities.l,
                    elb
            );

            addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.fT4,
                    SeedModel.SeedQuantities.pmol,
                    SeedModel.SeedQuantities.l,
                    elb
            );
            addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.RBC_red_blood_cell,
                    SeedModel.SeedQuantities.cells,
                    SeedModel.SeedQuantities.mcl,
                    elb
            );
            addEntryTimes(1, SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.WBC_white_blood_cell,
                    SeedModel.SeedQuantities.cells,
                    SeedModel.SeedQuantities.mcl,
                    elb
            );

            // Body fat is a percentage, so it needs no unit-system variant and is requested here
            // once per unit of rand.
            addEntryTimes(1 * rand, SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Body_Fat,
                    SeedModel.SeedQuantities.percent,
                    null,
                    elb
            );

            // Applies the general list in one call before any blood-pressure list is built, with
            // the same arguments as the unit-specific lists.
            model.changeEntryList(elb, 1, true, false);

            // Runs 40 times per unit of rand, e.g. 80 iterations for rand 2. A rand of 0 or below
            // skips the loop entirely.
            for (int i = 0; i < 40 * rand; i++
                    ) {
                // Each iteration makes a fresh list holding one systolic, one diastolic and one
                // pulse template, so each reading set is applied as its own list instead of being
                // merged into one.
                elb = this.model.createVirtualEntryList();
                addEntryTimes(1, SeedModel.SeedCategories.Blood_Pressure, SeedModel.SeedSubCategories.Systolic,
                        SeedModel.SeedQuantities.mmHg,
                        null,
                        elb
                );
                addEntryTimes(1, SeedModel.SeedCategories.Blood_Pressure, SeedModel.SeedSubCategories.Diastolic,
                        SeedModel.SeedQuantities.mmHg,
                        null,
                        elb
                );
                addEntryTimes(1, SeedModel.SeedCategories.Pulse, SeedModel.SeedSubCategories.__,
                        SeedModel.SeedQuantities.bpm,
                        null,
                        elb
                );
                // Unlike every other changeEntryList call in this class, the last flag here is
                // true, and it is applied to each small reading list in turn.
                model.changeEntryList(elb, 1, true, true);
            }
        } else {

            // Dispatches on the unit system, and each case delegates to one helper with the same
            // model and rand. Any other constant matches no case and seeds nothing.
            switch (q) {
                case metric: {
                    seedMetric(model, rand);
                    break;
                }
                // Imperial mirrors the metric case: the same model and rand go to seedImperial.
                case imperial: {
                    seedImperial(model, rand);
                    break;
                }
            }
        }
    }
}
