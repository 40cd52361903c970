/*
 * JUnit tests for how SeedModel fills a ModelEntity: default categories and quantities for new
 * entries, probability counts, glucose target ranges, seeded icons, fixed statistic ids, and
 * repeated switching between metric and imperial reference quantities. A model is either built
 * here with ModelEntity.create, then seedNonValue, then seedProbabilityModelAndQuantities, or
 * taken from TestHelperFunctions.getSeededModel. The tests then open a draft entry list and read
 * what each added entry gets by default. Expected labels go through sm.tFirst, so they follow the
 * SeedModel's label lookup rather than fixed English strings.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntityProxy;
import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ImageEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.ProbabilityModel;
import com.android.diabetesmodel.QuantityEntity;
import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.updates.SeedModel;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SeedModelTest {
	/**
	 * Console helper that asserts nothing. It prints every main and sub attribute name with the id
	 * of the entity proxy behind that name.
	 */
	private void debugPrintAttributes(ModelEntity me) {
		// debug
		for (Entity e : me.mainAttributes()) {
			AttributeEntity a = (AttributeEntity) e;
			String aLevel = Long.toString(((EntityProxy) a.name()
					.getEntity()).getId());
			String up = Long.toString(((EntityProxy) a.name().getEntity())
					.getFinalTarget().getUID());
			System.out.println("Main:" + a.name().get() + "|" + aLevel);
		}

		for (Entity e : me.subAttributes()) {
			AttributeEntity a = (AttributeEntity) e;
			String aLevel = Long.toString(((EntityProxy) a.name()
					.getEntity()).getId());
			System.out.println("Sub:" + a.name().get() + "|" + aLevel);
		}

	}

	/**
	 * Expects the default entry order of a model seeded with RefQuantities.imperial: Glucose in
	 * mmol/l, then Medication, Food, Exercise, HbA1c, Blood_Pressure and Pulse, each with its own
	 * unit.
	 */
	private void testImperial(ModelEntity me, SeedModel sm) {
		// With 1.0 the draft already holds entry 0, so it is read without calling addEntry first.
		EntryListEntity el = me.getNewEntryListOrDraft((float) 1.0);
		EntryEntity e = null;

		// check underlying manager works
		e = el.getEntry(0);
		// The suggestion list is discarded. The call only has to run without throwing before the
		// assertions.
		el.getEntry(0).getAttribute().getParent().name()
				.getSuggestions("", true, true);

		assertEquals(sm.tFirst(SeedModel.SeedCategories.Glucose), e
				.getAttribute().getParent().name().get());
		// The glucose unit is two labels joined by a slash, for example "mmol" + "/" + "l" gives
		// "mmol/l".
		assertEquals(
				sm.tFirst(SeedModel.SeedQuantities.mmol) + "/"
						+ sm.tFirst(SeedModel.SeedQuantities.l), e
						.getQuantity().name().get());

		// Each addEntry(null, null) appends one entry at the next index, and that entry takes the
		// next seeded category in the order checked below.
		el.addEntry(null, null);
		e = el.getEntry(1);
		assertEquals(sm.tFirst(SeedModel.SeedCategories.Medication), e
				.getAttribute().getParent().name().get());
		assertEquals(sm.tFirst(SeedModel.SeedQuantities.mg), e.getQuantity()
				.name().get());

		el.addEntry(null, null);
		e = el.getEntry(2);
		assertEquals(sm.tFirst(SeedModel.SeedCategories.Food), e.getAttribute()
				.getParent().name().get());
		assertEquals(sm.tFirst(SeedModel.SeedQuantities.carbs), e.getQuantity()
				.name().get());

		el.addEntry(null, null);
		e = el.getEntry(3);
		assertEquals(sm.tFirst(SeedModel.SeedCategories.Exercise), e
				.getAttribute().getParent().name().get());
		assertEquals(sm.tFirst(SeedModel.SeedQuantities.min), e.getQuantity()
				.name().get());

		el.addEntry(null, null);
		e = el.getEntry(4);
		// For HbA1c only the category is checked, not its quantity.
		assertEquals(sm.tFirst(SeedModel.SeedCategories.HbA1c), e
				.getAttribute().getParent().name().get());

		el.addEntry(null, null);
		e = el.getEntry(5);
		assertEquals(sm.tFirst(SeedModel.SeedCategories.Blood_Pressure), e
				.getAttribute().getParent().name().get());
		assertEquals(sm.tFirst(SeedModel.SeedQuantities.mmHg), e.getQuantity()
				.name().get());

		el.addEntry(null, null);
		e = el.getEntry(6);
		assertEquals(sm.tFirst(SeedModel.SeedCategories.Pulse), e.getAttribute()
				.getParent().name().get());
		assertEquals(sm.tFirst(SeedModel.SeedQuantities.bpm),
				e.getQuantity().name().get());
	}

	/**
	 * Metric counterpart of testImperial. Here glucose defaults to mg/dl, and the checks stop at
	 * Blood_Pressure without a Pulse entry.
	 */
	private void testMetric(ModelEntity me, SeedModel sm) {
		EntryListEntity el = me.getNewEntryListOrDraft((float) 1.0);
		EntryEntity e0;
		el.getEntry(0).getAttribute().getParent().name()
				.getSuggestions("", true, true);
		e0 = el.getEntry(0);
		assertEquals(sm.tFirst(SeedModel.SeedCategories.Glucose), e0
				.getAttribute().getParent().name().get());
		assertEquals(
				sm.tFirst(SeedModel.SeedQuantities.mg) + "/"
						+ sm.tFirst(SeedModel.SeedQuantities.dl), e0
						.getQuantity().name().get());
		el.addEntry(null, null);
		e0 = el.getEntry(1);
		assertEquals(sm.tFirst(SeedModel.SeedCategories.Medication), e0
				.getAttribute().getParent().name().get());
		assertEquals(sm.tFirst(SeedModel.SeedQuantities.mg), e0.getQuantity()
				.name().get());
		el.addEntry(null, null);
		e0 = el.getEntry(2);
		assertEquals(sm.tFirst(SeedModel.SeedCategories.Food), e0.getAttribute()
				.getParent().name().get());
		assertEquals(sm.tFirst(SeedModel.SeedQuantities.carbs), e0.getQuantity()
				.name().get());
		el.addEntry(null, null);
		e0 = el.getEntry(3);
		assertEquals(sm.tFirst(SeedModel.SeedCategories.Exercise), e0
				.getAttribute().getParent().name().get());
		assertEquals(sm.tFirst(SeedModel.SeedQuantities.min), e0.getQuantity()
				.name().get());
		el.addEntry(null, null);
		e0 = el.getEntry(4);
		assertEquals(sm.tFirst(SeedModel.SeedCategories.HbA1c), e0
				.getAttribute().getParent().name().get());
		el.addEntry(null, null);
		e0 = el.getEntry(5);
		assertEquals(sm.tFirst(SeedModel.SeedCategories.Blood_Pressure), e0
				.getAttribute().getParent().name().get());
		assertEquals(sm.tFirst(SeedModel.SeedQuantities.mmHg), e0.getQuantity()
				.name().get());
	}

	/**
	 * Seeds an empty model step by step with null reference quantities, then calls seedValue. It
	 * expects a quantity with an empty name to exist afterwards.
	 */
	@Test
	public void test() {
		ModelEntity me = ModelEntity.create();
		HashMap<String, String> hmTfirst = new HashMap<String, String>();
		SeedModel sm = new SeedModel(me, hmTfirst);

		SeedModel.APP_TYPE app_type = SeedModel.APP_TYPE.diabetes;
		// Every test here calls seedNonValue before seedProbabilityModelAndQuantities.
		sm.seedNonValue(null, null);
		sm.seedProbabilityModelAndQuantities(-10, 100000, null, app_type,
				1);

		// Prints the sub attribute count for inspection only; nothing is asserted on it.
		System.out.println(Integer.toString(me.subAttributes().size()));
		debugPrintAttributes(me);

		sm.seedValue(5);

		assertNotNull(me.quantities().findByStringAttribute("name", ""));
	}

	/**
	 * Checks the probability counts for the pair (mmHg, Diastolic). Before any submit, the true
	 * side alone and the sum of both sides are each 40. After one Diastolic entry is submitted,
	 * the sum is 81.
	 */
	@Test
	public void testDiastoleQuantity() {
		// test if the diastole values have been set to mmHG as last unit

		ModelEntity me = TestHelperFunctions.getSeededModel(0,
				null, null);

		ProbabilityModel pm = me.getProbabilityModel();
		assertEquals(
				40,
				pm.get(me.quantities().findByStringAttribute(
						"name", "mmHg"), me.subAttributes()
						.findByStringAttribute("name",
								"Diastolic"), true), 0.0001);
		assertEquals(
				40,
				(pm.get(me.quantities()
						.findByStringAttribute("name", "mmHg"),
						me.subAttributes().findByStringAttribute(
								"name", "Diastolic"), false) + pm
						.get(me.quantities().findByStringAttribute(
								"name", "mmHg"),
								me.subAttributes().findByStringAttribute(
										"name", "Diastolic"),
										true)), 0.0001);

		// Entry 0 of the draft is switched to Blood Pressure / Diastolic through the automatic
		// create-or-set path.
		EntryListEntity el = me.getNewEntryListOrDraft((float) 1.0);

		el.getEntry(0).getAttribute().getParent().name()
				.setToOrCreateNewAutomatic("Blood Pressure");
		el.getEntry(0)
				.getAttribute()
				.name()
				.setToOrCreateNewAutomatic(
						"Diastolic");

		AttributeEntity a = el.getEntry(0).getAttribute();
		System.out.println(el.getPossibleQuantities(a));
		// Submitting the draft feeds entry 0 into the same ProbabilityModel pm, so pm's counts are
		// reread after this line.
		me.submit(el, false);
		assertEquals(
				81,
				(pm.get(me.quantities().findByStringAttribute(
						"name", "mmHg"), me.subAttributes()
						.findByStringAttribute("name",
								"Diastolic"), true) + pm.get(me.quantities()
						.findByStringAttribute("name", "mmHg"),
						me.subAttributes().findByStringAttribute(
								"name", "Diastolic"), false)),
				0.0001);
		// Repeats the sum of 81 using the entry's own attribute a, which shows that a is the same
		// sub attribute found by name above.
		assertEquals(
				81,
				(pm.get(me.quantities().findByStringAttribute(
						"name", "mmHg"), a, true) + pm.get(
						me.quantities().findByStringAttribute(
								"name", "mmHg"), a, false)),
				0.0001);

		// With category and sub attribute fixed to Blood Pressure / Diastolic, mmHg must score a
		// higher probability than kcal.
		assertTrue((pm.probability(null, null, a.getParent(), a, null,
				(QuantityEntity) me.quantities().findByStringAttribute(
						"name", "mmHg"))) > (pm.probability(
								null, null, a.getParent(), a, null,
								(QuantityEntity) me.quantities()
								.findByStringAttribute("name",
										"kcal"))));

		assertEquals("mmHg", el.getEntry(0).getQuantity().name().get());

		// A second Blood Pressure entry with a different sub attribute is also expected to default
		// to mmHg.
		el.addEntry(null, null);
		el.getEntry(1).getAttribute().getParent().name()
				.setToOrCreateNewAutomatic("Blood Pressure");
		el.getEntry(1)
				.getAttribute()
				.name()
				.setToOrCreateNewAutomatic(
						"Sistolic");

		assertEquals("mmHg", el.getEntry(1).getQuantity().name().get());

		// check new category
		while (!el.getEntry(el.getEntries().size() - 1).getAttribute().getParent().name().get().equals("")){
			el.addEntry(null, null);
		}
		assertNotNull(me.quantities().findByStringAttribute("name", ""));

		// That blank-category entry must also carry the empty-named quantity.
		assertEquals("", el.getEntry(el.getEntries().size() - 1).getAttribute().getParent().name().get());
		assertEquals("", el.getEntry(el.getEntries().size() - 1).getQuantity().name().get());
	}

	/**
	 * On a model seeded with 5, four new entries are each set to Exercise. Whenever the chosen sub
	 * attribute name contains "Distance", its quantity must be the mile label.
	 */
	@Test
	public void testQuantitySuggestionAfterRename() {
		ModelEntity me = TestHelperFunctions.getSeededModel(5, null, null);
		
		// Built with a null map; it is used here only for label lookups through tFirst.
		SeedModel sm = new SeedModel(me, null);
		
		
		EntryEntity e;

		EntryListEntity el = me.getNewEntryListOrDraft((float) 1.0);

		e = el.addEntry(null, null);

		e.getAttribute().getParent().name().setToOrCreateNewAutomatic("Exercise");

		if (e.getAttribute().name().get().contains("Distance")) {
			assertEquals(sm.tFirst(SeedModel.SeedQuantities.mile), e.getQuantity().name()
					.get());
		} else {
			sm.tFirst(SeedModel.SeedQuantities.kcal);
		}

		e = el.addEntry(null, null);

		e.getAttribute().getParent().name().setToOrCreateNewAutomatic("Exercise");

		if (e.getAttribute().name().get().contains("Distance")) {
			assertEquals(sm.tFirst(SeedModel.SeedQuantities.mile), e.getQuantity().name()
					.get());
		} else {
			sm.tFirst(SeedModel.SeedQuantities.kcal);
		}
		
		e = el.addEntry(null, null);

		e.getAttribute().getParent().name().setToOrCreateNewAutomatic("Exercise");

		if (e.getAttribute().name().get().contains("Distance")) {
			assertEquals(sm.tFirst(SeedModel.SeedQuantities.mile), e.getQuantity().name()
					.get());
		} else {
			sm.tFirst(SeedModel.SeedQuantities.kcal);
		}
		
		e = el.addEntry(null, null);

		e.getAttribute().getParent().name().setToOrCreateNewAutomatic("Exercise");

		if (e.getAttribute().name().get().contains("Distance")) {
			assertEquals(sm.tFirst(SeedModel.SeedQuantities.mile), e.getQuantity().name()
					.get());
		} else {
			sm.tFirst(SeedModel.SeedQuantities.kcal);
		}
	}
	
	/**
	 * Reseeds one model as imperial, then metric, then imperial again. Glucose target ranges and
	 * units must follow each time: about 4.7–7.8 mmol/l, then 85–140 mg/dl. Finally it checks the
	 * seeded food icon.
	 */
	@Test
	public void testSeedTargetRangeAndImages() {

		ModelEntity me = ModelEntity.create();
		HashMap<String, String> hmTfirst = new HashMap<String, String>();
		SeedModel sm = new SeedModel(me, hmTfirst);

		SeedModel.APP_TYPE app_type = SeedModel.APP_TYPE.diabetes;
		sm.seedNonValue(null, null);
		sm.seedProbabilityModelAndQuantities(-10, 100000, SeedModel.RefQuantities.imperial, app_type, 1);

		// check SI for target ranges

		AttributeEntity g = ((AttributeEntity) me.subAttributes()
				.findByNameWithParentName("", "Glucose"));

		// The delta of 1.0 lets any maximum from 6.8 to 8.8 pass.
		assertEquals(7.8, g.targetGeneralMax().get(), 1.0);
		
		assertEquals(4.7, g.targetGeneralMin().get(), 1.0);

		assertEquals("mmol/l", g.targetQuantity().name().get());

		// check imperial for target ranges
		sm.seedNonValue(null, null);
		sm.seedProbabilityModelAndQuantities(-10, 100000, SeedModel.RefQuantities.metric, app_type, 1);

		g = ((AttributeEntity) me.subAttributes().findByNameWithParentName("",
				"Glucose"));

		assertEquals(140.0, g.targetGeneralMax().get(), 1.0);
		assertEquals(85.0, g.targetGeneralMin().get(), 1.0);
		assertEquals("mg/dl", g.targetQuantity().name().get());
		
		// check the target ranges update
		sm.seedNonValue(null, null);
		// The third seeding shows that reseeding overwrites an earlier range, and not only the
		// first one.
		sm.seedProbabilityModelAndQuantities(-10, 100000, SeedModel.RefQuantities.imperial, app_type, 1);

		g = ((AttributeEntity) me.subAttributes().findByNameWithParentName("",
				"Glucose"));

		assertEquals("mmol/l", g.targetQuantity().name().get());
		assertEquals(7.8, g.targetGeneralMax().get(), 1.0);
		assertEquals(4.7, g.targetGeneralMin().get(), 1.0);
		
		g = ((AttributeEntity) me.mainAttributes()
				.findByStringAttribute("name", "food"));

		// The icon must be a seeded icon of type icon, with category Food and name apple.
		assertEquals("Food", g.getIcon().category().get());
		assertEquals("apple", g.getIcon().name().get());
		assertEquals(g.getIcon().type(), ImageEntity.Types.icon);
		assertEquals(g.getIcon().Sources(), ImageEntity.Sources.Seeded);
		assertEquals("i__s__food__apple", g.getIcon().sourceFile().get());
		assertTrue( (g.getIcon().createdTimeGMT().get().getTime() - System.currentTimeMillis()) < 100 );
		
		
	}

	/**
	 * Maps each statistic's name to its final target UID for printing, and asserts fixed ids for
	 * the Glucose and Entries statistics.
	 */
	@Test
	public void testUids() {

		StatisticsEntity s;
		HashMap<String, Long> uids = new HashMap<>();

		ModelEntity me = TestHelperFunctions.getSeededModel(0, null, null);
		SmartEntityList<StatisticsEntity> sl = me.statistics();

		for (Entity eS : sl) {
			s = (StatisticsEntity) eS;
			uids.put(s.name().get(), s.getFinalTarget().getUID());
		}

		s = (StatisticsEntity) sl.findByStringAttribute(
				"name",
				SeedModel.SeedStatisticsNames.Glucose.toString());
		// Pinning exact ids means seeding must produce the same statistic ids on every run. Any
		// change to how those ids are derived breaks this test.
		assertEquals(s.getId().longValue(), -6283535993508672454L);
		s = (StatisticsEntity) sl.findByStringAttribute(
				"name",
				SeedModel.SeedStatisticsNames.Entries.toString());
		assertEquals(s.getId().longValue(), -6283535995226904356L);

		System.out.println(uids);
	}

	@Test
	public void unitChange() {
		// Switch between the imperial and metric setups for diabetes a couple
		// of times and test that things are fine.
		int times = 10;
		int ofteneness = 2;
		SeedModel.APP_TYPE app_type = SeedModel.APP_TYPE.diabetes;
		// getSeededModel stores the SeedModel it used as the entry's value
		Map.Entry eSeedModel = new AbstractMap.SimpleEntry<String, Object>(
				"SeedModel", null);
		ModelEntity me = TestHelperFunctions.getSeededModel(0, null, eSeedModel);

		// Pulls out the SeedModel that getSeededModel used, so the loop reseeds the model through
		// that same seeder.
		SeedModel sm = (SeedModel) (eSeedModel.getValue());
		
		for (int i = 0; i < times; i++) {
			// Even i seeds metric and odd i seeds imperial. With times = 10 that is five of each,
			// ending on imperial.
			if (i % 2 == 0) {
				sm.seedProbabilityModelAndQuantities(-10, 100000, SeedModel.RefQuantities.metric, app_type, ofteneness);
				// Each check opens a draft through getNewEntryListOrDraft right after reseeding.
				testMetric(me, sm);
			} else {
				sm.seedProbabilityModelAndQuantities(-10, 100000, SeedModel.RefQuantities.imperial, app_type, ofteneness);
				testImperial(me, sm);
			}
		}
	}
}
