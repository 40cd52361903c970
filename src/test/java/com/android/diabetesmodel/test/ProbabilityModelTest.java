/*
 * JUnit tests that drive ModelEntity through drafts and submissions and then check what
 * ProbabilityModel predicts: conditional probabilities between attributes, context choice and list
 * order by time of day, exponential weighting of history, hidden names, sub-attribute visibility,
 * and how drafts are prefilled after an edit. Each test starts from an empty model made by
 * ModelEntity.create or from a seeded one. It names the parent attribute, attribute and quantity
 * on drafts from getNewEntryListOrDraft and submits them with submit(list, false). It then asserts
 * on the next draft's prefilled values, on suggestions, or on direct probability queries. Tests
 * build their own models, but testExponential changes static weighting parameters and sets them
 * again at its end.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.EntityProbability;
import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.ProbabilityModel;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.updates.SeedModel;

import java.util.Date;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProbabilityModelTest {
    /**
     * Adds up probability() over the list; an empty list gives 0. Used to check that the
     * main-attribute probabilities offered for a new entry add up to about 1.
     */
    public static double sumProbability(List<EntityProbability> probability){
        double sum = 0;
        for (EntityProbability entityProbability: probability){
            sum += entityProbability.probability();
        }
        return sum;
    }


    /**
     * Same summation as sumProbability, but over string suggestions through getProbability(); an
     * empty list gives 0.
     */
    public static double sumProbability1(List<StringAttribute.StringSuggestion> probability){
        double sum = 0;
        for (StringAttribute.StringSuggestion entityProbability: probability){
            sum += entityProbability.getProbability();
        }
        return sum;
    }

    @Test
    public void testConditionalProbability(){
        // Starts from an empty model, so the only history the queries see is what this test
        // submits.
        ModelEntity model = ModelEntity.create();
        // Holds the last list built by the loop; the first assertion takes that list's two
        // attributes as the pair to query.
        EntryListEntity entryList = null;

        // a2 never occurs after a1

        for(int i = 0 ; i < 2 ; i++){
            // Each pass builds a two-entry list, a1 then a2, both under parent p, and submits it;
            // the second entry must be created with addEntry before getEntry(1) can be used.
            entryList = model.getNewEntryListOrDraft(1f);
            entryList.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("p");
            entryList.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("a1");
            entryList.addEntry(null, null);
            entryList.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic("p");
            entryList.getEntry(1).getAttribute().name().setToOrCreateNewAutomatic("a2");
            model.submit(entryList, false);
        }

        ProbabilityModel p = model.getProbabilityModel();
        // With only the two a1, a2 lists submitted, the test expects 0 here; per the comments
        // below, the second argument is the later attribute and the third the one before it.
        assertEquals(0, p.probabilityConditional(null, entryList.getEntry(1).getAttribute(), entryList.getEntry(0).getAttribute()), 0.001);

        // A third list adds b after a2. The ProbabilityModel p fetched earlier is reused, so the
        // assertions after this submit expect it to reflect a submission made after it was
        // obtained.
        EntryListEntity entryList1 = model.getNewEntryListOrDraft(1f);

        entryList1.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("p");
        entryList1.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("a1");
        entryList1.addEntry(null, null);
        entryList1.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic("p");
        entryList1.getEntry(1).getAttribute().name().setToOrCreateNewAutomatic("a2");
        entryList1.addEntry(null, null);
        entryList1.getEntry(2).getAttribute().getParent().name().setToOrCreateNewAutomatic("p");
        entryList1.getEntry(2).getAttribute().name().setToOrCreateNewAutomatic("b");

        // After this submit the test expects a2 following a1 to reach 1, while b following a2
        // stays at 0.
        model.submit(entryList1, false);

        // a2 after a1
        assertEquals(1, p.probabilityConditional(null, entryList1.getEntry(1).getAttribute(), entryList1.getEntry(0).getAttribute()), 0.001);
        // b not after a2
        assertEquals(0, p.probabilityConditional(null, entryList1.getEntry(2).getAttribute(), entryList1.getEntry(1).getAttribute()), 0.001);

    }

    @Test
    public void testConditionalProbabilitySeed(){
        ModelEntity model = ModelEntity.create();
        // Seeding fills the model with built-in non-value data first, then with a probability
        // model and quantities for the diabetes app type; the numeric arguments are passed as
        // given.
        SeedModel seedModel = new SeedModel(model, null);
        seedModel.seedNonValue(null, null);
        seedModel.seedProbabilityModelAndQuantities(-10, 100000, null, SeedModel.APP_TYPE.diabetes, 1);


        // With 5f the draft already holds five entries, since indexes 0 to 4 are used below
        // without addEntry. This draft is never submitted; it only supplies attribute objects to
        // query.
        EntryListEntity entryList1 = model.getNewEntryListOrDraft(5f);

        entryList1.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("Blood Pressure");
        entryList1.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("Systolic");
        entryList1.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic("Blood Pressure");
        entryList1.getEntry(1).getAttribute().name().setToOrCreateNewAutomatic("Diastolic");
        // Entry 2 gets only the parent name Pulse and no sub-attribute name.
        entryList1.getEntry(2).getAttribute().getParent().name().setToOrCreateNewAutomatic("Pulse");
        entryList1.getEntry(3).getAttribute().getParent().name().setToOrCreateNewAutomatic("Body Metrics");
        entryList1.getEntry(3).getAttribute().name().setToOrCreateNewAutomatic("Chest");
        entryList1.getEntry(4).getAttribute().getParent().name().setToOrCreateNewAutomatic("Body Metrics");
        entryList1.getEntry(4).getAttribute().name().setToOrCreateNewAutomatic("Waist");

        ProbabilityModel p = model.getProbabilityModel();

        // Order matters: Diastolic after Systolic and Pulse after Diastolic are expected above
        // 0.9, while the reversed pairs below are expected to be rare.
        assertTrue(p.probabilityConditional(null, entryList1.getEntry(1).getAttribute(), entryList1.getEntry(0).getAttribute()) > 0.9);
        assertTrue(p.probabilityConditional(null, entryList1.getEntry(2).getAttribute(), entryList1.getEntry(1).getAttribute()) > 0.9);

        assertTrue(p.probabilityConditional(null, entryList1.getEntry(1).getAttribute(), entryList1.getEntry(2).getAttribute()) < 0.01);

        assertTrue(p.probabilityConditional(null, entryList1.getEntry(0).getAttribute(), entryList1.getEntry(1).getAttribute()) < 0.01);
        // Chest following Waist is held to a looser bound of 0.1 than the reversed blood pressure
        // pairs.
        assertTrue(p.probabilityConditional(null, entryList1.getEntry(3).getAttribute(), entryList1.getEntry(4).getAttribute()) < 0.1);


        // Repeats the first query through a local flag, so the answer must be unchanged after the
        // other queries have run.
        boolean b = p.probabilityConditional(null, entryList1.getEntry(1).getAttribute(), entryList1.getEntry(0).getAttribute()) > 0.9;
        assertTrue(b);


    }

    @Test
    public void testContextAndEntryListOrder() {
        // Each list is named by the parent of its first entry, "0" to "3", so positions in
        // entryLists() can be read back. Dates use the deprecated Date(year minus 1900, month from
        // 0, day, hour, minute, second) constructor; within each group only the hour differs.
        ModelEntity model = ModelEntity.create();

        EntryListEntity add0 = model.getNewEntryListOrDraft(1f);
        add0.getContext().name().setToOrCreateNewAutomatic("1h");
        // add0 sits at 01:00 of its day under context 1h.
        add0.time().setAutomatic(new Date(1,1,1,1,0,0));
        ((EntryEntity) add0.getEntries().get(0)).getAttribute().getParent().name().setToOrCreateNewAutomatic("0");
        model.submit(add0, false);

        // 2 should be earlier than 3

        EntryListEntity add2 = model.getNewEntryListOrDraft(1f);
        add2.getContext().name().setToOrCreateNewAutomatic("1h");
        ((EntryEntity) add2.getEntries().get(0)).getAttribute().getParent().name().setToOrCreateNewAutomatic("2");
        // add2 is submitted before add1, yet both carry 03:00; the assertions below expect add1 at
        // index 1 and add2 at index 2, so the order in entryLists() is not the order of
        // submission.
        add2.time().setAutomatic(new Date(1, 1, 1, 3, 0, 0));
        model.submit(add2, false);

        EntryListEntity add1 = model.getNewEntryListOrDraft(1f);
        add1.getContext().name().setToOrCreateNewAutomatic("1h");
        add1.time().setAutomatic(new Date(1,1,1,3,0,0));
        ((EntryEntity) add1.getEntries().get(0)).getAttribute().getParent().name().setToOrCreateNewAutomatic("1");
        model.submit(add1, false);

        EntryListEntity add3 = model.getNewEntryListOrDraft(1f);
        add3.getContext().name().setToOrCreateNewAutomatic("1h");
        ((EntryEntity) add3.getEntries().get(0)).getAttribute().getParent().name().setToOrCreateNewAutomatic("3");
        add3.getContext().getFinalTarget();
        // add3 sits at 23:00 under the same 1h context.
        add3.time().setAutomatic(new Date(1,1,1, 23,0 ,0));
        model.submit(add3, false);

        // Only the first three positions are checked.
        assertEquals("0", ((EntryEntity) ((EntryListEntity)model.entryLists().get(0)).getEntries().get(0)).getAttribute().getParent().name().get());
        assertEquals("1", ((EntryEntity) ((EntryListEntity)model.entryLists().get(1)).getEntries().get(0)).getAttribute().getParent().name().get());
        assertEquals("2", ((EntryEntity) ((EntryListEntity)model.entryLists().get(2)).getEntries().get(0)).getAttribute().getParent().name().get());

        // test time

        EntryListEntity add4 = model.getNewEntryListOrDraft(1f);
        add4.getContext().name().setToOrCreateNewAutomatic("20h");
        add3.getContext().getFinalTarget();
        // A second day now gets four 20h lists at 05:00, 18:00, 16:00 and 01:00, then two 13h
        // lists at 10:00 and 16:00.
        add4.time().setAutomatic(new Date(2,5,6,5,0,0));
        model.submit(add4, false);

        EntryListEntity add5 = model.getNewEntryListOrDraft(1f);
        add5.getContext().name().setToOrCreateNewAutomatic("20h");
        add5.time().setAutomatic(new Date(2,5,6, 18, 0, 0));
        model.submit(add5, false);


        EntryListEntity add6 = model.getNewEntryListOrDraft(1f);
        add6.getContext().name().setToOrCreateNewAutomatic("20h");
        add6.time().setAutomatic(new Date(2,5,6, 16, 0, 0));
        model.submit(add6, false);

        EntryListEntity add7 = model.getNewEntryListOrDraft(1f);
        add7.getContext().name().setToOrCreateNewAutomatic("20h");
        add7.time().setAutomatic(new Date(2,5,6, 1, 0, 0));
        model.submit(add7, false);



        EntryListEntity add9 = model.getNewEntryListOrDraft(1f);
        add9.getContext().name().setToOrCreateNewAutomatic("13h");
        add9.getContext().getFinalTarget();
        add9.time().setAutomatic(new Date(2,5,6,10,0,0));
        model.submit(add9, false);

        EntryListEntity add8 = model.getNewEntryListOrDraft(1f);
        add8.getContext().name().setToOrCreateNewAutomatic("13h");
        add8.time().setAutomatic(new Date(2,5,6, 16, 0, 0));
        model.submit(add8, false);

        // Month 15 rolls over into the next year because Date normalises out-of-range fields; the
        // three checks vary only the hour. At 19:00 the draft's context is expected to be 20h.
        model.setFakeTime(new Date(222,15,26,19,0,0));

        EntryListEntity entryListDraft = model.getNewEntryListOrDraft(1f);
        // Prints the probability model for inspection only; nothing is asserted on the output.
        System.out.println(model.getProbabilityModel());
        assertEquals("20h", entryListDraft.getContext().name().get());


        // The draft is cleared between checks so that each context assertion concerns a draft made
        // at its own fake time.
        model.clearDraft();

        // At 11:00 the expected context is 13h, whose lists sit at 10:00 and 16:00.
        model.setFakeTime(new Date(222,15,26,11,0,0));
        entryListDraft = model.getNewEntryListOrDraft(1f);
        System.out.println(model.getProbabilityModel());
        assertEquals("13h", entryListDraft.getContext().name().get());

        model.clearDraft();
        // At midnight the expected context is 1h, whose lists sit at 01:00, 03:00 and 23:00.
        model.setFakeTime(new Date(222,15,26,0,0,0));

        entryListDraft = model.getNewEntryListOrDraft(1f);
        System.out.println(model.getProbabilityModel());
        assertEquals("1h", entryListDraft.getContext().name().get());

        model.clearDraft();

    }

    @Test
    public void testContextWithSeed() {
        // TestHelperFunctions supplies a seeded model with imperial reference quantities.
        ModelEntity model = TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.imperial, null);

        EntryListEntity entryList = model.getNewEntryListOrDraft(1f);
        entryList.time().setAutomatic(new Date(2,5,6,8,0,0));
        // resetContext follows each time change so that the context is worked out again for the
        // new time before suggestions are read.
        entryList.resetContext();

        // At 08:00 the seeded context suggestions are expected in the order Breakfast, then After
        // Breakfast.
        List<StringAttribute.StringSuggestion> suggestions = entryList.getContext().name().getSuggestions("", true, true);

        Assert.assertEquals("Breakfast", suggestions.get(0).suggestion.get());
        Assert.assertEquals("After Breakfast", suggestions.get(1).suggestion.get());

        // The same draft is moved to 10:00 and its context reset again before the suggestions are
        // read a second time.
        entryList.time().setAutomatic(new Date(2,5,6,10,0,0));
        entryList.resetContext();
        suggestions = entryList.getContext().name().getSuggestions("", true, true);
        suggestions.get(0).suggestion.get().equals("After_Breakfast");
    }


    @Test
    public void testExponential(){
        ModelEntity model = TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.imperial, null);


        // Before any submission, the seeded suggestions for the first entry's parent are expected
        // to start Glucose, Medication, Food, with Lab Test sixth.
        EntryListEntity draft = model.getNewEntryListOrDraft(1f);
        List<StringAttribute.StringSuggestion> suggestions = draft.getEntry(0).getAttribute().getParent().name().getSuggestions("",true,true);
        Assert.assertEquals("Glucose", suggestions.get(0).getSs().get());
        Assert.assertEquals("Medication", suggestions.get(1).getSs().get());
        Assert.assertEquals("Food", suggestions.get(2).getSs().get());
        Assert.assertEquals("Lab Test", suggestions.get(5).getSs().get());

        // These weighting parameters are static, so they apply to every ProbabilityModel. They are
        // set to (10,20) at the end of this test so later tests in the same run see those values
        // instead.
        ProbabilityModel.initExponentialWeightingParams(2,20);

        // Ten lists of Weight, Pulse, Pulse are submitted; 3f yields three entries without any
        // addEntry call.
        for( int i = 0 ; i < 10 ; i++){
            EntryListEntity e = model.getNewEntryListOrDraft(3f);

            e.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("Weight");
            e.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic("Pulse");
            e.getEntry(2).getAttribute().getParent().name().setToOrCreateNewAutomatic("Pulse");

            model.submit(e, false);

            // An empty virtual list is used to read the main-attribute probabilities for a new
            // entry; their sum is expected near 1 within 0.1.
            EntryListEntity emptyDraft = model.getNewVirtualOrDraftEntryList(0f);
            List<EntityProbability> probabilities = emptyDraft.getPossibleMainAttributesForNewEntry(null);
            Double prob = sumProbability(probabilities);

            // the sum is only checked after the last submission
            if (i == 9){
                assertTrue("sum was "+prob.toString(), prob < 1f + 0.1 && prob > 1f - 0.1);
            }
        }

        // After the ten lists, the two top parent suggestions are each expected near 0.5 within
        // 0.1.
        List<StringAttribute.StringSuggestion> probabilities1 = model.getNewEntryListOrDraft(1f).getEntry(0).getAttribute().getParent().name().getSuggestions("", true, true);
        assertEquals(0.5, probabilities1.get(1).getProbability(), 0.1);
        assertEquals(0.5, probabilities1.get(0).getProbability(), 0.1);

        // Two weighting steps of lists that start with Pulse follow; afterwards the top suggestion
        // is expected near 0.666 and the second near 0.333.
        for( int i = 0 ; i < ProbabilityModel.EXPONENTIAL_WEIGHT_STEP * 2 ; i++){
            EntryListEntity e = model.getNewEntryListOrDraft(3f);

            e.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("Pulse");
            e.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic("Weight");
            e.getEntry(2).getAttribute().getParent().name().setToOrCreateNewAutomatic("Pulse");

            model.submit(e, false);
        }

        probabilities1 = model.getNewEntryListOrDraft(1f).getEntry(0).getAttribute().getParent().name().getSuggestions("", true, true);
        assertEquals(0.333, probabilities1.get(1).getProbability(), 0.1);
        assertEquals(0.666, probabilities1.get(0).getProbability(), 0.1);

        // Fifty more steps of the same lists are expected to leave those two shares unchanged
        // within 0.1, rather than pushing them further toward 1 and 0.
        for( int i = 0 ; i < ProbabilityModel.EXPONENTIAL_WEIGHT_STEP * 50 ; i++){
            EntryListEntity e = model.getNewEntryListOrDraft(3f);

            e.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("Pulse");
            e.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic("Weight");
            e.getEntry(2).getAttribute().getParent().name().setToOrCreateNewAutomatic("Pulse");

            model.submit(e, false);
        }

        probabilities1 = model.getNewEntryListOrDraft(1f).getEntry(0).getAttribute().getParent().name().getSuggestions("", true, true);
        assertEquals(0.333, probabilities1.get(1).getProbability(), 0.1);
        assertEquals(0.666, probabilities1.get(0).getProbability(), 0.1);

        // Sets the static parameters back after the changes above.
        ProbabilityModel.initExponentialWeightingParams(10,20);

    }

    @Test
    public void testHiddenHit(){
        // The first list holds p/c/kg and p2/c2/kg2 as two entries.
        ModelEntity model = ModelEntity.create();
        EntryListEntity e = model.getNewEntryListOrDraft(1f);

        e.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("p");
        e.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("c");
        e.getEntry(0).getQuantity().name().setToOrCreateNewAutomatic("kg");
        e.addEntry(null, null);
        e.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic("p2");
        e.getEntry(1).getAttribute().name().setToOrCreateNewAutomatic("c2");
        e.getEntry(1).getQuantity().name().setToOrCreateNewAutomatic("kg2");

        model.submit(e, false);
        EntryListEntity e1 = model.getNewEntryListOrDraft(1f);

        e.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("p");
        e.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("c");
        e.getEntry(0).getQuantity().name().setToOrCreateNewAutomatic("kg");

        model.submit(e1, false);

        EntryListEntity e2 = model.getNewEntryListOrDraft(1f);
        // Before hiding, the first entry of e still reads p.
        assertEquals("p", e.getEntry(0).getAttribute().getParent().name().get());
        // Hiding the parent name p is expected to make the next draft propose p2 as its first
        // entry.
        e.getEntry(0).getAttribute().getParent().name().hide();

        model.submit(e2, false);
        e = model.getNewEntryListOrDraft(1f);

        assertEquals("p2", e.getEntry(0).getAttribute().getParent().name().get());


    }

    @Test
    public void testProbabilityModel() {
        ModelEntity model = ModelEntity.create();
        EntryListEntity newEntryListOrDraft;

        newEntryListOrDraft = model.getNewEntryListOrDraft(1f);
        newEntryListOrDraft.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("p");
        newEntryListOrDraft.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("a1");
        newEntryListOrDraft.addEntry(null, null);
        newEntryListOrDraft.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic("p");
        newEntryListOrDraft.getEntry(1).getAttribute().name().setToOrCreateNewAutomatic("a2");

        model.submit(newEntryListOrDraft, false);

        ProbabilityModel probabilityModel = model.getProbabilityModel();
        // addManual also hands the already submitted list straight to the probability model.
        probabilityModel.addManual(newEntryListOrDraft);

        // A second draft pairs a1 with the new name a3 and is never submitted.
        newEntryListOrDraft = model.getNewEntryListOrDraft(1f);

        newEntryListOrDraft.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("p");
        newEntryListOrDraft.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("a1");
        newEntryListOrDraft.addEntry(null, null);
        newEntryListOrDraft.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic("p");
        newEntryListOrDraft.getEntry(1).getAttribute().name().setToOrCreateNewAutomatic("a3");

        // a1, which appears in the recorded history, is expected to score higher than a3, which
        // does not, by more than 0.0001.
        assertTrue(probabilityModel.probability(null, newEntryListOrDraft.getContext(), newEntryListOrDraft.getEntry(0).getAttribute().getParent(), newEntryListOrDraft.getEntry(0).getAttribute(), null, null) >
                probabilityModel.probability(null, newEntryListOrDraft.getContext(), newEntryListOrDraft.getEntry(1).getAttribute().getParent(), newEntryListOrDraft.getEntry(1).getAttribute(), null, null) + 0.0001);

    }

    @Test
    public void testRecalculate() {
        ModelEntity model = ModelEntity.create();
        EntryListEntity entryList = model.getNewEntryListOrDraft(1f);

        entryList.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("p");
        entryList.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("c");
        entryList.getEntry(0).getQuantity().name().setToOrCreateNewAutomatic("kg");

        entryList.addEntry(null, null);

        entryList.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic("p2");
        entryList.getEntry(1).getAttribute().name().setToOrCreateNewAutomatic("c2");
        entryList.getEntry(1).getQuantity().name().setToOrCreateNewAutomatic("kg2");

        model.submit(entryList, false);

        // The next draft is expected to prefill its first entry as p/c/kg and, after addEntry, its
        // second as p2/c2/kg2, following the submitted list.
        EntryListEntity entryList2 = model.getNewEntryListOrDraft(1f);

        assertTrue(entryList2.getEntry(0).getAttribute().getParent().name().get().equals("p"));
        assertTrue(entryList2.getEntry(0).getAttribute().name().get().equals("c"));
        assertTrue(entryList2.getEntry(0).getQuantity().name().get().equals("kg"));

        entryList2.addEntry(null, null);

        assertTrue(entryList2.getEntry(1).getAttribute().getParent().name().get().equals("p2"));
        assertTrue(entryList2.getEntry(1).getAttribute().name().get().equals("c2"));
        assertTrue(entryList2.getEntry(1).getQuantity().name().get().equals("kg2"));

        model.submit(entryList2, false);

        // Index 0 of entryLists() is taken as the first submitted list; the list returned by edit
        // is the one changed from here on.
        EntryListEntity editEntry = (EntryListEntity) model.entryLists().get(0);

        editEntry = model.edit(editEntry);

        assertTrue(editEntry.getEntry(0).getAttribute().getParent().name().get().equals("p"));
        assertTrue(editEntry.getEntry(0).getAttribute().name().get().equals("c"));
        assertTrue(editEntry.getEntry(0).getQuantity().name().get().equals("kg"));

        assertTrue(editEntry.getEntry(1).getAttribute().getParent().name().get().equals("p2"));
        assertTrue(editEntry.getEntry(1).getAttribute().name().get().equals("c2"));
        assertTrue(editEntry.getEntry(1).getQuantity().name().get().equals("kg2"));

        // Removing p/c/kg leaves p2 as the only entry of the first list, while the second list
        // still starts with p.
        editEntry.removeEntry(editEntry.getEntry(0));

        model.submit(editEntry, false);

        // After the edited submit, the next draft is expected to start with p2/c2/kg2 and then
        // offer p/c/kg. Prefilling therefore follows the edited history rather than the order seen
        // before the edit.
        entryList2 = model.getNewEntryListOrDraft(1f);

        assertEquals("p2", entryList2.getEntry(0).getAttribute().getParent().name().get());
        assertEquals("c2", entryList2.getEntry(0).getAttribute().name().get());
        assertEquals("kg2", entryList2.getEntry(0).getQuantity().name().get());

        entryList2.addEntry(null, null);

        assertEquals("p", entryList2.getEntry(1).getAttribute().getParent().name().get());
        assertEquals("c", entryList2.getEntry(1).getAttribute().name().get());
        assertEquals("kg", entryList2.getEntry(1).getQuantity().name().get());

    }


    @Test
    public void testRecalculateWithSeed() {
        // The seeded model's first draft is expected to start with Glucose, an empty sub-name and
        // mmol/l, then offer Medication, Humalin and mg.
        ModelEntity model = TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.imperial, null);

        EntryListEntity entryList = model.getNewEntryListOrDraft(1f);

        assertEquals("Glucose", entryList.getEntry(0).getAttribute().getParent().name().get());
        assertEquals("", entryList.getEntry(0).getAttribute().name().get());
        assertEquals("mmol/l", entryList.getEntry(0).getQuantity().name().get());

        entryList.addEntry(null, null);

        assertEquals("Medication", entryList.getEntry(1).getAttribute().getParent().name().get());
        assertEquals("Humalin", entryList.getEntry(1).getAttribute().name().get());
        assertEquals("mg", entryList.getEntry(1).getQuantity().name().get());

        model.submit(entryList, false);

        // The value returned by edit is not kept; the list to change is read back from
        // entryLists() index 0.
        model.edit(entryList);
        EntryListEntity editEntry = (EntryListEntity) model.entryLists().get(0);


        assertEquals("Glucose", editEntry.getEntry(0).getAttribute().getParent().name().get());
        assertEquals("", editEntry.getEntry(0).getAttribute().name().get());
        assertEquals("mmol/l", editEntry.getEntry(0).getQuantity().name().get());


        // Removing Glucose and submitting again is expected to make Medication/Humalin/mg the
        // first prefilled entry.
        editEntry.removeEntry(editEntry.getEntry(0));

        model.submit(editEntry, false);

        entryList = model.getNewEntryListOrDraft(1f);

        Assert.assertEquals("Medication", entryList.getEntry(0).getAttribute().getParent().name().get());
        Assert.assertEquals("Humalin", entryList.getEntry(0).getAttribute().name().get());
        Assert.assertEquals("mg", entryList.getEntry(0).getQuantity().name().get());

        StringAttribute name = entryList.getEntry(0).getAttribute().getParent().name();
        // Renames the parent by hand to Body Metrics and reads its suggestions; nothing is
        // asserted on them.
        name.setToOrCreateNewManual("Body Metrics");
        List<StringAttribute.StringSuggestion> suggestions = name.getSuggestions("",true,true);
    }



    @Test
    public void testShowSubattribute() {

        // Two lists with sub-name c and one with an empty sub-name, all under parent p in kg, are
        // submitted below.
        ModelEntity model = ModelEntity.create();


        EntryListEntity e = model.getNewEntryListOrDraft(1f);


        e.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("p");
        e.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("c");
        e.getEntry(0).getQuantity().name().setToOrCreateNewAutomatic("kg");

        model.submit(e, false);

        e = model.getNewEntryListOrDraft(1f);

        e.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("p");
        e.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("c");
        e.getEntry(0).getQuantity().name().setToOrCreateNewAutomatic("kg");

        model.submit(e, false);

        e = model.getNewEntryListOrDraft(1f);

        e.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("p");
        e.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("");
        e.getEntry(0).getQuantity().name().setToOrCreateNewAutomatic("kg");

        model.submit(e, false);

        e = model.getNewEntryListOrDraft(1f);


        // With c used twice and the empty name once, the next draft is expected to prefill c.
        assertEquals("c", e.getEntry(0).getAttribute().name().get());

        // Turning off showSubCategories on parent p and submitting this draft is expected to leave
        // the next draft's sub-name empty.
        e.getEntry(0).getAttribute().getParent().showSubCategories().setAutomatic(false);


        model.submit(e, false);


        e = model.getNewEntryListOrDraft(1f);

        assertEquals("", e.getEntry(0).getAttribute().name().get());

    }

}
