/*
 * Seeds a probability model with blood-pressure-oriented sample data for one seeding run, with the
 * amount of data scaled by a month count. A call with no reference quantities does the main
 * seeding: it registers chosen statistics and graphs as counted targets, hides glucose-related
 * graphs and categories, sets timed context headers, and commits virtual entry lists of
 * medications, food, exercise, labs and repeated blood pressure and pulse readings. A call with
 * metric or imperial reference quantities instead commits one extra entry list whose units follow
 * that system, built by one of two private helpers. Every step works on the probability model
 * taken from the inherited model field.
 */
package com.android.diabetesmodel.updates;

import com.android.diabetesmodel.EntityProxy;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.GraphEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.ProbabilityModel;
import com.android.diabetesmodel.ProbabilityModel.OtherCounted;
import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.interfaces.SeedProbability;
import com.android.diabetesmodel.updates.SeedModel.RefQuantities;
import com.android.diabetesmodel.updates.SeedModel.SeedCategories;
import com.android.diabetesmodel.updates.SeedModel.SeedContexts;
import com.android.diabetesmodel.updates.SeedModel.SeedGraphNames;
import com.android.diabetesmodel.updates.SeedModel.SeedQuantities;
import com.android.diabetesmodel.updates.SeedModel.SeedStatisticsNames;
import com.android.diabetesmodel.updates.SeedModel.SeedSubCategories;

import java.util.Date;

public class SeedBloodPressureProbability extends SeedProbability {
	/**
	 * Hands every argument to the base class unchanged and stores nothing itself, so the model
	 * field used below is whatever the base class keeps.
	 */
	public SeedBloodPressureProbability(ModelEntity diabetesModel,SeedModel plm, int year, int seedCount) {
		super(diabetesModel,plm, year, seedCount);
	}
	
	 /**
	  * Does exactly one of two jobs per call: the full blood pressure seeding when refQuantities
	  * is null, or only the unit-specific entries otherwise. A caller wanting both must call
	  * twice. The month argument multiplies most entry counts, so month 0 produces empty counts
	  * and the reading loop runs no times.
	  */
	 @Override
		public void seedProbabilityModel(RefQuantities refQuantities, int month) 
	{
		// Fetched once and shared by every step below and by the two unit helpers, so all changes
		// land on the same probability model.
		ProbabilityModel pm = model.getProbabilityModel();

		// Holds the same value as month and is used only by the exercise lines, so month*11 and
		// monthmult*11 are equal.
		int monthmult=month;
		
		if ( refQuantities == null )
		{
			// Statistics are found by the UID of the first element for each statistics name, and
			// their final target is registered with its own number as the last argument. If a
			// lookup yields null, calling getFinalTarget throws, and the catch skips the remaining
			// statistics in this block.
			try {
				pm.addOtherCounted(((StatisticsEntity)model.statistics().findById(SeedModelHelper.getFstEd(SeedStatisticsNames.Glucose).getUID())).getFinalTarget(), true, OtherCounted.statisticsSelected, 20);
				pm.addOtherCounted(((StatisticsEntity)model.statistics().findById(SeedModelHelper.getFstEd(SeedStatisticsNames.Weight).getUID())).getFinalTarget(), true, OtherCounted.statisticsSelected, 45);
				pm.addOtherCounted(((StatisticsEntity)model.statistics().findById(SeedModelHelper.getFstEd(SeedStatisticsNames.Blood_Pressure).getUID())).getFinalTarget(), true, OtherCounted.statisticsSelected, 50);
				pm.addOtherCounted(((StatisticsEntity)model.statistics().findById(SeedModelHelper.getFstEd(SeedStatisticsNames.Entries).getUID())).getFinalTarget(), true, OtherCounted.statisticsSelected, 30);
				pm.addOtherCounted(((StatisticsEntity)model.statistics().findById(SeedModelHelper.getFstEd(SeedStatisticsNames.Labs).getUID())).getFinalTarget(), true, OtherCounted.statisticsSelected, 25);
	        } catch (Exception e) {
				// The exception is discarded so that graph, category and header seeding still run
				// when a statistic is absent.
				;
			}

			
			// Graphs are looked up by a hash built from the graph name together with its data
			// type, so the same name under another data type is a separate key.
			try {
				GraphEntity graph;
				
				// The first five lookups only hide graphs, and a missing graph is silently passed
				// over by the null checks.
				graph = (GraphEntity)model.graphs().findById(SeedModel.getHash(SeedGraphNames.Blood_Sugar_Hour_by_Hour, GraphEntity.GraphDataTypes.HOUR_BY_HOUR));
				if ( graph != null ) {  graph.hide(); }
				graph = (GraphEntity)model.graphs().findById(SeedModel.getHash(SeedGraphNames.Blood_Sugar, GraphEntity.GraphDataTypes.AS_IS));
				if ( graph != null ) {  graph.hide(); }
				graph = (GraphEntity)model.graphs().findById(SeedModel.getHash(SeedGraphNames.Blood_Sugar_Daily_Average, GraphEntity.GraphDataTypes.DAILY_AVERAGE));
				if ( graph != null ) {  graph.hide(); }
				graph = (GraphEntity)model.graphs().findById(SeedModel.getHash(SeedGraphNames.HbA1c_Hour_by_Hour, GraphEntity.GraphDataTypes.HOUR_BY_HOUR));
				if ( graph != null ) {  graph.hide(); }
				graph = (GraphEntity)model.graphs().findById(SeedModel.getHash(SeedGraphNames.Medications_Glucose, GraphEntity.GraphDataTypes.AS_IS));
				if ( graph != null ) {  graph.hide(); }
				// From here each found graph's current target, not a final target as used for
				// statistics, is registered as graph-selected with its own number.
				graph = (GraphEntity)model.graphs().findById(SeedModel.getHash(SeedGraphNames.Blood_Pressure_Curve, GraphEntity.GraphDataTypes.AS_IS));
				if ( graph != null ) {  pm.addOtherCounted(graph.getCurrentTarget(), true, OtherCounted.graphsSelected, 50); }
				graph = (GraphEntity)model.graphs().findById(SeedModel.getHash(SeedGraphNames.Blood_Pressure_Medications, GraphEntity.GraphDataTypes.AS_IS));
				if ( graph != null ) {  pm.addOtherCounted(graph.getCurrentTarget(), true, OtherCounted.graphsSelected, 45); }
				graph = (GraphEntity)model.graphs().findById(SeedModel.getHash(SeedGraphNames.Weight_Curve, GraphEntity.GraphDataTypes.AS_IS));
				if ( graph != null ) {  pm.addOtherCounted(graph.getCurrentTarget(), true, OtherCounted.graphsSelected, 40); }
				graph = (GraphEntity)model.graphs().findById(SeedModel.getHash(SeedGraphNames.Pulse_Curve, GraphEntity.GraphDataTypes.AS_IS));
				if ( graph != null ) {  pm.addOtherCounted(graph.getCurrentTarget(), true, OtherCounted.graphsSelected, 35); }
				graph = (GraphEntity)model.graphs().findById(SeedModel.getHash(SeedGraphNames.Carbonhydrate_Daily_Sum, GraphEntity.GraphDataTypes.DAILY_SUM));
				if ( graph != null ) {  pm.addOtherCounted(graph.getCurrentTarget(), true, OtherCounted.graphsSelected, 38); }
				graph = (GraphEntity)model.graphs().findById(SeedModel.getHash(SeedGraphNames.Exercises, GraphEntity.GraphDataTypes.AS_IS));
				if ( graph != null ) {  pm.addOtherCounted(graph.getCurrentTarget(), true, OtherCounted.graphsSelected, 30); }
				graph = (GraphEntity)model.graphs().findById(SeedModel.getHash(SeedGraphNames.Expense_vs_Income, GraphEntity.GraphDataTypes.DAILY_SUM));
				if ( graph != null ) {  pm.addOtherCounted(graph.getCurrentTarget(), true, OtherCounted.graphsSelected, 20); }
			} catch (Exception e) {
				;
			}
			
			try {
				EntityProxy pcr;
				
				// Glucose and HbA1c categories are hidden from the main attributes; the unit
				// helpers below still add entries for these same categories.
				pcr = (EntityProxy)model.mainAttributes().findById(SeedModel.getHash(SeedCategories.Glucose));
				if ( pcr != null ) {  pcr.hide(); }
				pcr = (EntityProxy)model.mainAttributes().findById(SeedModel.getHash(SeedCategories.HbA1c));
				if ( pcr != null ) {  pcr.hide(); }
			} catch (Exception e) {
				;
			}
			
			
			// Headers of kind 3 tie a meal context to a time. Every Date here shares the same date
			// arguments and differs only in the hour, for example 8 for Breakfast and 12 for
			// Lunch. Call order is not by hour, since Snack at 17 follows Dinner at 18.
			pm.changeHeader(3, new Date(222, 12, 26, 8, 0, 0), SeedModel.getFstEd(SeedContexts.Breakfast), null, true);
			pm.changeHeader(3, new Date(222, 12, 26, 10, 0, 0), SeedModel.getFstEd(SeedContexts.After_Breakfast), null, true);
			pm.changeHeader(3, new Date(222, 12, 26, 12, 0, 0), SeedModel.getFstEd(SeedContexts.Lunch), null, true);
			pm.changeHeader(3, new Date(222, 12, 26, 15, 0, 0), SeedModel.getFstEd(SeedContexts.After_Lunch), null, true);
			pm.changeHeader(3, new Date(222, 12, 26, 18, 0, 0), SeedModel.getFstEd(SeedContexts.Dinner), null, true);
			pm.changeHeader(3, new Date(222, 12, 26, 21, 0, 0), SeedModel.getFstEd(SeedContexts.After_Dinner), null, true);
			pm.changeHeader(3, new Date(222, 12, 26, 17, 0, 0), SeedModel.getFstEd(SeedContexts.Snack), null, true);
			pm.changeHeader(3, new Date(222, 12, 26, 5, 0, 0), SeedModel.getFstEd(SeedContexts.Sick), null, true);


			
			// Headers of kind 1 set night and activity contexts in before, during and after groups
			// at hours 7 to 9, 17 to 19 and 19 to 21. Hour 19 therefore receives two contexts,
			// After_Activity and then Before_Activity.
			pm.changeHeader(1, new Date(222, 12, 26, 3, 0, 0), SeedModel.getFstEd(SeedContexts.During_Night), null, true);
			pm.changeHeader(1, new Date(222, 12, 26, 7, 0, 0), SeedModel.getFstEd(SeedContexts.Before_Activity), null, true);
			pm.changeHeader(1, new Date(222, 12, 26, 8, 0, 0), SeedModel.getFstEd(SeedContexts.Activity), null, true);
			pm.changeHeader(1, new Date(222, 12, 26, 9, 0, 0), SeedModel.getFstEd(SeedContexts.After_Activity), null, true);
			pm.changeHeader(1, new Date(222, 12, 26, 17, 0, 0), SeedModel.getFstEd(SeedContexts.Before_Activity), null, true);
			pm.changeHeader(1, new Date(222, 12, 26, 18, 0, 0), SeedModel.getFstEd(SeedContexts.Activity), null, true);
			pm.changeHeader(1, new Date(222, 12, 26, 19, 0, 0), SeedModel.getFstEd(SeedContexts.After_Activity), null, true);
			pm.changeHeader(1, new Date(222, 12, 26, 19, 0, 0), SeedModel.getFstEd(SeedContexts.Before_Activity), null, true);
			pm.changeHeader(1, new Date(222, 12, 26, 20, 0, 0), SeedModel.getFstEd(SeedContexts.Activity), null, true);
			pm.changeHeader(1, new Date(222, 12, 26, 21, 0, 0), SeedModel.getFstEd(SeedContexts.After_Activity), null, true);
			
			{
				// One virtual list collects medications, food, exercise, labs and body fat in this
				// block and is committed once at the end. The braces keep this el apart from the
				// per-reading lists in the loop below.
				EntryListEntity el = model.createVirtualEntryList();
			
				// The first argument scales with month. With month 3, each of the four blood
				// pressure medications is passed 36.
				addEntryTimes(month * 12,SeedCategories.Medication ,SeedSubCategories.Lisinopril            , SeedQuantities.mg,null,el);
				addEntryTimes(month * 12,SeedCategories.Medication ,SeedSubCategories.Atenolol             , SeedQuantities.mg,null,el);
				addEntryTimes(month * 12,SeedCategories.Medication ,SeedSubCategories.Bystolic                        ,SeedQuantities.mg,null,el);
				addEntryTimes(month * 12,SeedCategories.Medication ,SeedSubCategories.Diovan              , SeedQuantities.mg,null,el);

				// The same food entry is seeded twice, once in carbs and once in grams, each
				// passed month*23, which is 69 for month 3.
				addEntryTimes(month * 23, SeedCategories.Food, SeedSubCategories.__, SeedQuantities.carbs,null,el);
				addEntryTimes(month * 23, SeedCategories.Food, SeedSubCategories.__, SeedQuantities.gram,null,el);
				

				addEntryTimes(monthmult*11,SeedCategories.Exercise ,SeedSubCategories.Running   , SeedQuantities.min,null,el);
				addEntryTimes(monthmult*11,SeedCategories.Exercise ,SeedSubCategories.Walking , SeedQuantities.min,null,el);
				// Pace lines use a smaller multiplier than the minute lines, so with month 3
				// walking and running get 6 pace entries against 33 minute entries.
				addEntryTimes(monthmult*2,SeedCategories.Exercise ,SeedSubCategories.Walking         , SeedQuantities.pace,null,el);
				addEntryTimes(monthmult*2,SeedCategories.Exercise ,SeedSubCategories.Running         , SeedQuantities.pace,null,el);

				// Lab tests are passed a fixed 1 whatever the month. Where a unit has two parts,
				// such as mU per l, the second quantity is given; otherwise null is passed.
				addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.TSH         , SeedQuantities.mU,SeedQuantities.l,el);
				addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.ALT_GPT         , SeedQuantities.IU,SeedQuantities.l,el);
				addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.HCT_Haematocrit         , SeedQuantities.percent,null,el);
				addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.AST_GOT         , SeedQuantities.IU,SeedQuantities.l,el);
				addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.Gamma_GT_GGT         , SeedQuantities.IU,SeedQuantities.l,el);
				addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.fT3         , SeedQuantities.pmol,SeedQuantities.l,el);
				addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.fT4         , SeedQuantities.pmol,SeedQuantities.l,el);
				
				addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.RBC_red_blood_cell         , SeedQuantities.cells,SeedQuantities.mcl,el);
				addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.WBC_white_blood_cell         , SeedQuantities.cells,SeedQuantities.mcl,el);
				
				// Body fat is passed month*1, so it grows with the month count, unlike the labs
				// above it.
				addEntryTimes(month*1,SeedCategories.Body_Metrics ,SeedSubCategories.Body_Fat         , SeedQuantities.percent,null,el);
				
				
				
				// The accumulated list is committed with the last flag false, which sets it apart
				// from the per-reading lists committed in the loop.
				pm.changeEntryList(el, 1, true,false);
			}
			
		    // Runs month*60 times, so month 3 builds 180 separate lists; a zero or negative month
		    // runs none.
		    for (int h = 0; h < month*60; h++) {
				// A fresh virtual list per pass keeps each systolic, diastolic and pulse trio as
				// its own committed list instead of merging them all.
				EntryListEntity el = model.createVirtualEntryList();
		
				
				addEntryTimes(1,SeedCategories.Blood_Pressure ,SeedSubCategories.Systolic            , SeedQuantities.mmHg, null,el);
				addEntryTimes(1,SeedCategories.Blood_Pressure ,SeedSubCategories.Diastolic            , SeedQuantities.mmHg, null,el);
				addEntryTimes(1,SeedCategories.Pulse ,SeedSubCategories.__        , SeedQuantities.bpm, null,el);
				
				// The last flag is true here, unlike the single commit of the block above.
				pm.changeEntryList(el, 1, true,true);
			}
			
		} 
		else
		{
		
		// Reached only when refQuantities is non-null. Metric and imperial pick a helper, and any
		// other value adds nothing.
		switch ( refQuantities )
		{
		case metric:
			seedMetric(pm, month);
			break;
		case imperial:
			seedImperial(pm, month);
		default:
			break;
		}
		}
	}
	 
	 /**
	  * Builds and commits one virtual list of metric-unit entries. Counts follow the same pattern
	  * as the main seeding: body measures and exercise scale with month, and labs and temperature
	  * are passed 1.
	  */
	 private void seedMetric(ProbabilityModel pm, int month)
		{
			EntryListEntity el = model.createVirtualEntryList();
			
			// HbA1c in percent and glucose in mg per dl are passed month*8 and month*10, which is
			// 24 and 30 for month 3.
			addEntryTimes(month * 8,SeedCategories.HbA1c, SeedSubCategories.__, SeedQuantities.percent,null,el);
			addEntryTimes(month * 10,SeedCategories.Glucose ,SeedSubCategories.__, SeedQuantities.mg,SeedQuantities.dl,el);
			addEntryTimes(month * 1,SeedCategories.Exercise ,SeedSubCategories.Running              , SeedQuantities.km,null,el);
			addEntryTimes(month * 1,SeedCategories.Exercise ,SeedSubCategories.Walking          , SeedQuantities.km,null,el);
			// Running and walking are each seeded three times, in km, m and kj, all at month*1.
			addEntryTimes(month * 1,SeedCategories.Exercise ,SeedSubCategories.Running            , SeedQuantities.m,null,el);
			addEntryTimes(month * 1,SeedCategories.Exercise ,SeedSubCategories.Walking        , SeedQuantities.m,null,el);
			addEntryTimes(month * 1,SeedCategories.Exercise ,SeedSubCategories.Walking        , SeedQuantities.kj,null,el);
			addEntryTimes(month * 1,SeedCategories.Exercise ,SeedSubCategories.Running          , SeedQuantities.kj,null,el);
			// Weight in kg gets the largest multiplier in this method, giving 36 for month 3.
			addEntryTimes(month * 12,SeedCategories.Weight ,SeedSubCategories.__, SeedQuantities.kg,null,el);
			addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Height, SeedQuantities.cm,null,el);
			addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Waist, SeedQuantities.cm,null,el);
			// Metric dress size uses only the eu scale, so this method makes one call fewer than
			// the imperial one.
			addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Dress_Size, SeedQuantities.eu,null,el);
			addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Neck, SeedQuantities.cm,null,el);
			addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Thigh, SeedQuantities.cm,null,el);
			addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Abdomen, SeedQuantities.cm,null,el);
			addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Calf, SeedQuantities.cm,null,el);
			addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Chest, SeedQuantities.cm,null,el);
			addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Hip, SeedQuantities.cm,null,el);
			addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Arms, SeedQuantities.cm,null,el);
			
			
			// Blood lipids, CRP, GFR and the other labs are each passed 1, mostly as mass per
			// volume, with mg per dl or mg per l.
			addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.LDL_Cholesterol         , SeedQuantities.mg,SeedQuantities.dl,el);
			addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.HDL_Cholesterol         , SeedQuantities.mg,SeedQuantities.dl,el);
			addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.Triglicerides         , SeedQuantities.mg,SeedQuantities.dl,el);
			addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.CRP         , SeedQuantities.mg,SeedQuantities.l,el);
			addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.GFR         , SeedQuantities.mg,SeedQuantities.l,el);
			addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.Urine_microalbumin         , SeedQuantities.mg,SeedQuantities.l,el);
			addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.Urine_glucose         , SeedQuantities.mg,SeedQuantities.dl,el);
			addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.Calcium_level_SeCa         , SeedQuantities.mg,SeedQuantities.dl,el);
			addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.Natrium_level_SeNa         , SeedQuantities.mg,SeedQuantities.dl,el);
			addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.HGB_haemoglobin         , SeedQuantities.gram,SeedQuantities.dl,el);
			
			// Temperature is seeded once in C, and the list is then committed with the last flag
			// false, as in the main seeding block.
			addEntryTimes(1,SeedCategories.Temperature ,SeedSubCategories.__         , SeedQuantities.C,null,el);
			pm.changeEntryList(el, 1, true,false);
			
		}
	
	/**
	 * Mirrors seedMetric entry for entry with imperial or molar units, except that dress size is
	 * seeded on both the us and uk scales, giving one more call.
	 */
	private void seedImperial(ProbabilityModel pm, int month)
	{ 
		EntryListEntity el = model.createVirtualEntryList();
		
		// HbA1c here uses mmol per mol and glucose uses mmol per l, at the same month*8 and
		// month*10 counts as the metric path.
		addEntryTimes(month * 8,SeedCategories.HbA1c, SeedSubCategories.__, SeedQuantities.mmol,SeedQuantities.mol,el);
		addEntryTimes(month * 10,SeedCategories.Glucose ,SeedSubCategories.__, SeedQuantities.mmol,SeedQuantities.l,el);
		// Distances use mile and yd and energy uses kcal in place of km, m and kj, with the same
		// month*1 counts.
		addEntryTimes(month * 1,SeedCategories.Exercise ,SeedSubCategories.Running              , SeedQuantities.mile,null,el);
		addEntryTimes(month * 1,SeedCategories.Exercise ,SeedSubCategories.Walking          , SeedQuantities.mile,null,el);
		addEntryTimes(month * 1,SeedCategories.Exercise ,SeedSubCategories.Running            , SeedQuantities.yd,null,el);
		addEntryTimes(month * 1,SeedCategories.Exercise ,SeedSubCategories.Walking        , SeedQuantities.yd,null,el);
		addEntryTimes(month * 1,SeedCategories.Exercise ,SeedSubCategories.Walking        , SeedQuantities.kcal,null,el);
		addEntryTimes(month * 1,SeedCategories.Exercise ,SeedSubCategories.Running          , SeedQuantities.kcal,null,el);
		// Weight in lbs keeps the month*12 multiplier of the metric kg line, and lengths use in
		// where the metric method uses cm.
		addEntryTimes(month * 12,SeedCategories.Weight ,SeedSubCategories.__, SeedQuantities.lbs,null,el);
		addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Height, SeedQuantities.in,null,el);
		addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Waist, SeedQuantities.in,null,el);
		addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Dress_Size, SeedQuantities.us,null,el);
		addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Dress_Size, SeedQuantities.uk,null,el);
		addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Neck, SeedQuantities.in,null,el);
		addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Thigh, SeedQuantities.in,null,el);
		addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Abdomen, SeedQuantities.in,null,el);
		addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Calf, SeedQuantities.in,null,el);
		addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Chest, SeedQuantities.in,null,el);
		addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Hip, SeedQuantities.in,null,el);
		addEntryTimes(month * 1,SeedCategories.Body_Metrics ,SeedSubCategories.Arms, SeedQuantities.in,null,el);
		
		
		// Most labs switch to mmol per l. CRP and GFR pass mg with mmol as the second quantity.
		addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.LDL_Cholesterol         , SeedQuantities.mmol,SeedQuantities.l,el);
		addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.HDL_Cholesterol         , SeedQuantities.mmol,SeedQuantities.l,el);
		addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.Triglicerides         , SeedQuantities.mmol,SeedQuantities.l,el);
		addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.CRP         , SeedQuantities.mg,SeedQuantities.mmol,el);
		addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.GFR         , SeedQuantities.mg,SeedQuantities.mmol,el);
		addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.Urine_microalbumin         , SeedQuantities.mmol,SeedQuantities.l,el);
		addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.Urine_glucose         , SeedQuantities.mmol,SeedQuantities.l,el);
		addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.Calcium_level_SeCa         , SeedQuantities.mmol,SeedQuantities.l,el);
		addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.Natrium_level_SeNa         , SeedQuantities.mmol,SeedQuantities.l,el);
		addEntryTimes(1,SeedCategories.Lab_Test ,SeedSubCategories.HGB_haemoglobin         , SeedQuantities.mmol,SeedQuantities.l,el);
		
		// Temperature is seeded once in F before the single commit with the last flag false.
		addEntryTimes(1,SeedCategories.Temperature ,SeedSubCategories.__         , SeedQuantities.F,null,el);
		pm.changeEntryList(el, 1, true,false);
		
	}
	
	
}
