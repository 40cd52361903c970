/*
 * Exercises graphs and their entry filters on seeded models. An entry filter's selection of
 * contexts, main attributes and sub-attributes is changed through the StringAttribute candidates
 * of its SmartEntityList, using add and remove. The effects are observed on candidate lists, on
 * the filter's relation rows and on converted series. Selection order matters: sub-attribute
 * candidates only appear once a main attribute is selected. Values are converted to a common
 * quantity by EntryFilterConverter. A final timing test compares building a converted series with
 * creating a ConvertRelation iterator.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.ContextEntity;
import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntityDescriptor;
import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryFilterConverter;
import com.android.diabetesmodel.EntryFilterEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.GraphEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.QuantityEntity;
import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.relation.ConvertRelation;
import com.android.diabetesmodel.relation.FilterRelation;
import com.android.diabetesmodel.relation.Relation;
import com.android.diabetesmodel.updates.SeedModel;
import com.android.diabetesmodel.updates.SeedModelHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class GraphTest {

    @Test
    public void test() {
        ModelEntity model = ModelEntity.create();
        GraphEntity graph = model.addGraph();
        graph.name().setAutomatic("g1");

        Assert.assertEquals("g1",graph.name().get());
        Assert.assertEquals("g1",model.graphs().get(0).name().get());
        EntryFilterEntity entryFilter = graph.addEntryFilter();

        // A fresh filter has no selected contexts, and no context candidates exist while the model
        // has none.
        Assert.assertEquals(0,entryFilter.getContexts().size());
        Assert.assertEquals(0, entryFilter.getContexts().getAllAlpha("",true,true).size());

        EntryListEntity eL =  model.getNewEntryListOrDraft(1f);
        Assert.assertNotNull(eL.getContext());
        try {
            // rename throws DuplicateValueException if the name is already taken; "c" is unused
            // here, so the exception is turned into a test failure.
            eL.getContext().name().rename("c",false);
        } catch (StringAttribute.DuplicateValueException e) {
            throw new RuntimeException("should not be duplicate");
        }

        // The renamed context is only found in the model's context list after the entry list is
        // submitted.
        Assert.assertEquals(null, model.contexts().findByStringAttribute("name", "c"));
        model.submit(eL,false);
        Assert.assertEquals(1,model.contexts().size());
        Assert.assertEquals("c",model.contexts().get(0).name().get());
        Assert.assertNotNull(model.contexts().findByStringAttribute("name","c"));

        eL.addEntry(null,null).getAttribute().name().setToOrCreateNewAutomatic("a");

        // The submitted context now shows up as one candidate but is not selected, which is why
        // its contains() is false below.
        Assert.assertEquals(0,entryFilter.getContexts().size());
        Assert.assertEquals(1,entryFilter.getContexts().getAllAlpha("",true,true).size());

        GraphEntity g2 = model.addGraph();
        g2.name().setAutomatic("g2");

        // Both graphs are offered as candidates, "g1" first, and each reports contains() as true
        // because both are already in the model's graph list.
        List<StringAttribute> libs = model.graphs().getSmartAllPossible();

        Assert.assertEquals(2,libs.size());
        Assert.assertEquals("g1",        libs.get(0).get());
        Assert.assertEquals(true,   libs.get(0).contains());
        Assert.assertEquals(true,   libs.get(1).contains());

        Assert.assertEquals(false,   entryFilter.getContexts().getAllAlpha("",true,true).get(0).contains());

    }

    @Test
    public void testConversions() {

        ModelEntity model = TestHelperFunctions.getSeededModel(0,null,null);

        EntryListEntity eL = model.getNewEntryListOrDraft(null);

        // Seven entries share parent "length" and attribute "ls1" but use different quantities:
        // three length units (yd, m, km), m again, "qty", and two mass units (lbs, kg).
        eL.addEntry(null, null);
        eL.getEntry(0).getAttribute().getParent().name().setToOrCreateNewManual("length");
        eL.getEntry(0).getAttribute().name().setToOrCreateNewManual("ls1");
        eL.getEntry(0).getQuantity().name().setToOrCreateNewManual("yd");
        eL.getEntry(0).value().setManual(10.);


        eL.addEntry(null, null);
        eL.getEntry(1).getAttribute().getParent().name().setToOrCreateNewManual("length");
        eL.getEntry(1).getAttribute().name().setToOrCreateNewManual("ls1");
        eL.getEntry(1).getQuantity().name().setToOrCreateNewManual("m");
        eL.getEntry(1).value().setManual(20.);

        eL.addEntry(null,null);
        eL.getEntry(2).getAttribute().getParent().name().setToOrCreateNewManual("length");
        eL.getEntry(2).getAttribute().name().setToOrCreateNewManual("ls1");
        eL.getEntry(2).getQuantity().name().setToOrCreateNewManual("km");
        eL.getEntry(2).value().setManual(0.1);

        eL.addEntry(null,null);
        eL.getEntry(3).getAttribute().getParent().name().setToOrCreateNewManual("length");
        eL.getEntry(3).getAttribute().name().setToOrCreateNewManual("ls1");
        eL.getEntry(3).getQuantity().name().setToOrCreateNewManual("m");
        eL.getEntry(3).value().setManual(30.);

        eL.addEntry(null,null);
        eL.getEntry(4).getAttribute().getParent().name().setToOrCreateNewManual("length");
        eL.getEntry(4).getAttribute().name().setToOrCreateNewManual("ls1");
        eL.getEntry(4).getQuantity().name().setToOrCreateNewManual("qty");
        eL.getEntry(4).value().setManual(40.);

        eL.addEntry(null,null);
        eL.getEntry(5).getAttribute().getParent().name().setToOrCreateNewManual("length");
        eL.getEntry(5).getAttribute().name().setToOrCreateNewManual("ls1");
        eL.getEntry(5).getQuantity().name().setToOrCreateNewManual("lbs");
        eL.getEntry(5).value().setManual(50.);

        eL.addEntry(null,null);
        eL.getEntry(6).getAttribute().getParent().name().setToOrCreateNewManual("length");
        eL.getEntry(6).getAttribute().name().setToOrCreateNewManual("ls1");
        eL.getEntry(6).getQuantity().name().setToOrCreateNewManual("kg");
        eL.getEntry(6).value().setManual(60.);

        model.submit(eL,false);


        GraphEntity g = model.addGraph();
        g.name().setAutomatic("g1");
        g.type().setAutomatic("normal");
        g.isContinousDomain().setAutomatic(false);

        int t = model.contexts().size();
        g = model.graphs().get(0);
        EntryFilterEntity xx = g.addEntryFilter();
        xx.name().setAutomatic("red");
        xx.isChanged().setAutomatic(true);
        // Selects every context candidate so no entry is excluded by context.
        for (StringAttribute s: xx.getContexts().getSmartAllPossible()) s.add();
        SmartEntityList<AttributeEntity> lq = xx.getMainAttributes();
        SmartEntityList<AttributeEntity> ld = xx.getFilteredSubAttributes();
        // Selecting the main attribute "length" first is what fills the sub-attribute candidates;
        // the next loop asserts that all of them belong to "length" and then selects "ls1".
        for (StringAttribute z: lq.getAllAlpha("",true,true)) {
            if (z.get().equals("length")) {
                z.add();
            }
        }

        for (StringAttribute z: ld.getAllAlpha("",true,true)) {
            Assert.assertEquals("length",((AttributeEntity) z.getEntity()).getParent().name().get());
            if (((String)z.get()).equals("ls1")) z.add();
        }


        // now the graphs filter stuff is set up
        // test values are converted

        SeedModel sM = new SeedModel(model,null);

        for (int i = 0; i < 10; i++) {
            // repeat with alternating metric / imperial reseeding
            if (i > 0) {
                if (i%2 == 1) {
                    sM.seedProbabilityModelAndQuantities(0, 999, SeedModel.RefQuantities.metric, SeedModel.APP_TYPE.diabetes, 1);
                } else {
                    sM.seedProbabilityModelAndQuantities(0, 999, SeedModel.RefQuantities.imperial, SeedModel.APP_TYPE.diabetes, 1);
                }
            }


            // The window runs from the epoch to 100 seconds after now, so every entry just
            // submitted falls inside it.
            Collection<EntryFilterConverter.DataPointContainer> vs = new EntryFilterConverter(g,model.quantityManager()).getConvertedModifiedSeries(xx,new Date(0),new Date(System.currentTimeMillis()+100000));
            List<Double> val = new ArrayList<>();
            List<String> quantities = new ArrayList<>();
            for (EntryFilterConverter.DataPointContainer d: vs) {
                val.add(d.value);
                quantities.add(d.quantity.name().get());
            }

            if (Math.abs(val.get(0) -  10.936132983377078) > 1e-3) {
            }

            // Values come back in entry order and converted to metres: 10 yd × 0.9144 = 9.144, 20
            // m and 30 m stay unchanged, and 0.1 km × 1000 = 100. The "qty", lbs and kg entries
            // yield NaN. JUnit's assertEquals counts NaN as equal to NaN. The same values are
            // expected after every metric or imperial reseed.
            Assert.assertEquals(9.144,val.get(0),1e-3);
            Assert.assertEquals(20.,val.get(1),1e-3);
            Assert.assertEquals(30.,val.get(3),1e-3);
            Assert.assertEquals(100.,val.get(2),1e-3);
            Assert.assertEquals(Double.NaN,val.get(4),1e-3);
            Assert.assertEquals(Double.NaN,val.get(5),1e-3);
            Assert.assertEquals(Double.NaN,val.get(6),1e-3);
        }
    }

    @Test
    public void testGraphEntryFilter() {

        ModelEntity model = TestHelperFunctions.getSeededModel(5,null,null);

        GraphEntity g = model.addGraph();
        g.name().setAutomatic("g1");
        g.type().setAutomatic("something");
        g.isContinousDomain().setAutomatic(false);

        int t = model.contexts().size();
        g = model.graphs().get(0);
        // Any row produced by an entry filter already on the new graph fails the test with a
        // RuntimeException, so these filters must yield nothing.
        for (Entity e: g.entryFilters())  {
            FilterRelation r = (FilterRelation) ((EntryFilterEntity) e).getRelation();
            for (Map<String,Object> m: r) {
                Double val = (Double) m.get("entryValue");
                QuantityEntity quantity = ((EntryEntity) m.get("entry")).getQuantity();
                Date d = ((EntryListEntity) m.get("entryList")).time().get();
                throw new RuntimeException();
            }
        }


        EntryFilterEntity xx = g.addEntryFilter();
        xx.name().setAutomatic("");
        xx.isChanged().setAutomatic(true);
        for (StringAttribute s: xx.getContexts().getSmartAllPossible()) s.add();
        SmartEntityList<AttributeEntity> lq = xx.getMainAttributes();
        SmartEntityList<AttributeEntity> ld = xx.getFilteredSubAttributes();
        List<StringAttribute> vv = ld.getAllAlpha("",true,true);
        // With no main attribute selected there are no sub-attribute candidates.
        Assert.assertEquals(true,vv.isEmpty());
        List<StringAttribute> zz = lq.getAllAlpha("",true,true);
        for (StringAttribute z: zz) {
            if (z.get().equals("Exercise") || z.get().equals("Food")) z.add();
        }
        // Both "Exercise" and "Food" are now selected, and "Exercise" is expected first.
        Assert.assertEquals(2,lq.entities.size());
        String name = lq.entities.get(0).getValue(String.class, "name", true);
        Assert.assertEquals(new String("Exercise"), name);

        List<StringAttribute> y = ld.getAllAlpha("",true,true);
        Entity x = null;
        // The two selected main attributes offer four sub-attribute candidates. Picking those
        // named "" or "Running" leaves three selected, as the count after removing "Exercise"
        // shows.
        Assert.assertEquals(4,y.size());
        for (StringAttribute z: y) {
            if (z.get().equals("") || z.get().equals("Running")) {
                z.add();
            }
            if (z.get().equals("Running")) {
                // Keeps the "Running" entity so its membership can be checked before and after
                // enforceFilter.
                x = z.getEntity();
            }
        }

        Assert.assertEquals(true,ld.contains(x));

        for (StringAttribute z: zz) {
            // Deselecting "Exercise" cuts the candidates to one but keeps all three
            // already-selected sub-attributes, including "Running", until enforceFilter is called.
            if (z.get().equals("Exercise")) z.remove();
        }
        Assert.assertEquals(1,lq.entities.size());
        Assert.assertEquals(1,ld.getAllAlpha("",true,true).size());
        Assert.assertEquals(3,ld.entities.size());

        name = ld.entities.get(0).getValue(String.class, "name", true);
        String other = ld.entities.get(1).getValue(String.class, "name", true);

        Assert.assertEquals(true,ld.contains(x));
        // Reads the parent of "Running" through a proxy built from the AttributeEntity descriptor,
        // confirming it hangs under "Exercise".
        Assert.assertEquals("Exercise",((AttributeEntity) x.createNewProxy(EntityDescriptor.get(AttributeEntity.class),null,null)).getParent().name().get());
        // enforceFilter drops selected sub-attributes whose parent is no longer a selected main
        // attribute, so only the one entry named "" is left.
        ld.enforceFilter();
        Assert.assertEquals(false,ld.contains(x));

        Assert.assertEquals(1,ld.entities.size());
        String zv = ld.entities.get(0).getStringAttribute("name").get();
        // Reading through entities.get(0) and through get(0) should both give the remaining name
        // "".
        zv = ld.get(0).getStringAttribute("name").get();
        String zu = new String("");
        Assert.assertEquals(zu,zv);

    }

    @Test
    public void testGraphEntryFilterGetRelation() {

        ModelEntity model = TestHelperFunctions.getSeededModel(5,null,null);

        GraphEntity g = model.addGraph();
        g.name().setAutomatic("g1");
        g.type().setAutomatic("normal");
        g.isContinousDomain().setAutomatic(false);

        int t = model.contexts().size();
        GraphEntity d = model.graphs().get(0);
        EntryFilterEntity xx = d.addEntryFilter();
        xx.name().setAutomatic("red");
        xx.isChanged().setAutomatic(true);
        SmartEntityList<ContextEntity> x = xx.getContexts();
        // All contexts are selected, yet the series is still empty because no main attribute has
        // been chosen.
        for (StringAttribute s: x.getSmartAllPossible()) s.add();

        Collection<EntryFilterConverter.DataPointContainer> datax = d.getConvertedModifiedGraphViewSeries(xx,null,null);
        Assert.assertEquals(0,datax.size());

        SmartEntityList<AttributeEntity> lq = xx.getMainAttributes();
        SmartEntityList<AttributeEntity> ld = xx.getFilteredSubAttributes();

        List<StringAttribute> zz = lq.getAllAlpha("",true,true);
        for (StringAttribute z: zz) {
            if (z.get().equals("Glucose")) z.add();
        }
        for (StringAttribute as: ld.getAllAlpha("",true,true)) {
            Assert.assertEquals("Glucose",((AttributeEntity) as.getEntity()).getParent().name().get());
            if (as.get().equals("")) as.add();
        }


        List<String> quantityNames = new ArrayList<>();
        // This relation object is iterated again later without being fetched anew. Those loops see
        // selection changes made after it was obtained: ten rows once more sub-attributes are
        // added, and zero once the contexts are removed.
        FilterRelation fR = (FilterRelation) xx.getRelation();

        // The filter's quantity is cleared; building the graph view series sets it again, to
        // "mmol/l".
        xx.setQuantity(null);

        Assert.assertEquals(null,xx.getQuantity());

        for (Map<String,Object> m: fR) {
            EntryEntity e = (EntryEntity) m.get("entry");
            String name = e.getQuantity().name().get();
            quantityNames.add(name);
        }

        // Five Glucose entries pass with "Glucose" and its "" sub-attribute selected.
        Assert.assertEquals(5,quantityNames.size());

        d.getConvertedModifiedGraphViewSeries(xx,null,null);

        Assert.assertEquals(xx.getQuantity().name().get(),"mmol/l");


        // Adding "HbA1c" as a main attribute alone does not change the row count. Ten rows appear
        // only after its "" sub-attribute is also selected.
        for (StringAttribute z: zz) {
            if (z.get().equals("HbA1c")) z.add();
        }

        quantityNames = new ArrayList<>();
        fR = (FilterRelation) xx.getRelation();

        xx.setQuantity(null);

        Assert.assertEquals(null,xx.getQuantity());

        for (Map<String,Object> m: fR) {
            EntryEntity e = (EntryEntity) m.get("entry");
            String name = e.getQuantity().name().get();
            quantityNames.add(name);
        }

        Assert.assertEquals(5,quantityNames.size());

        for (StringAttribute as: ld.getAllAlpha("",true,true)) {
            if (as.get().equals("")) as.add();
        }

        List<Double> allvals = new ArrayList<>();

        quantityNames = new ArrayList<>();
        for (Map<String,Object> m: fR) {
            EntryEntity e = (EntryEntity) m.get("entry");
            QuantityEntity q = e.getQuantity();
            Double val = (Double) m.get("entryValue");
            allvals.add(val);
            String name = q.name().get();
            quantityNames.add(name);
        }

        Assert.assertEquals(10,quantityNames.size());

        // Removing every context from the selection makes the same relation yield no rows.
        for (StringAttribute xs: x.getSmartAllPossible()) xs.remove();

        quantityNames = new ArrayList<>();
        for (Map<String,Object> m: fR) {
            EntryEntity e = (EntryEntity) m.get("entry");
            QuantityEntity q = e.getQuantity();
            Double val = (Double) m.get("entryValue");
            allvals.add(val);
            String name = q.name().get();
            quantityNames.add(name);
        }

        Assert.assertEquals(0,quantityNames.size());

        // The series is built with no contexts selected, and its points are gathered without any
        // assertion.
        Collection<EntryFilterConverter.DataPointContainer> vv = d.getConvertedModifiedGraphViewSeries(xx,null,null);
        List<EntryFilterConverter.DataPointContainer> dataPoints = new ArrayList<>();
        for (EntryFilterConverter.DataPointContainer dC: vv) {
            dataPoints.add(dC);
        }

    }

    @Test
    public void testSpeed() {
        double fst = Calendar.getInstance().getTimeInMillis();
        ModelEntity model = TestHelperFunctions.getSeededModel(1000,null,null);
        double metrics = Calendar.getInstance().getTimeInMillis() - fst;
        // Takes the first entry filter of the Glucose statistics, which is looked up in the model
        // by the UID that SeedModelHelper.getFstEd returns.
        EntryFilterEntity ent = (EntryFilterEntity)
                ((StatisticsEntity) model.statistics().findById(SeedModelHelper.getFstEd(SeedModel.SeedStatisticsNames.Glucose).getUID()))
                        .entryFilters().get(0);
        Relation r = ent.getRelation();
        // Wraps the filter's relation so that values can be converted through the model's quantity
        // manager, passing "entryValueConverted" as the key.
        ConvertRelation cR = new ConvertRelation(r, model.quantityManager(), "entryValueConverted");
        double snd = Calendar.getInstance().getTimeInMillis();
        new EntryFilterConverter(model.quantityManager()).getConvertedModifiedSeries(ent, null, null);
        double t1 = Calendar.getInstance().getTimeInMillis() - snd;
        double trd = Calendar.getInstance().getTimeInMillis();
        // Only the creation of the iterator is timed here, not a full pass over its rows.
        cR.iterator();
        double t2 = Calendar.getInstance().getTimeInMillis() - trd;
        // Prints both durations in milliseconds; the test makes no assertions.
        System.out.println(t1);
        System.out.println(t2);
    }

}
