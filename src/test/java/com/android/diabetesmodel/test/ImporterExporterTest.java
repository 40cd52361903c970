package com.android.diabetesmodel.test;

import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntityData;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ImageManagerEntity;
import com.android.diabetesmodel.ImporterExporter;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.updates.SeedModel;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests importing CSV files and OnTrack backup XML into a ModelEntity, and exporting CSV back out.
 * Fixtures are opened by relative path, so the tests must run with the project folder as working
 * directory.
 */
public class ImporterExporterTest {

    /**
     * Relative to the working directory; tests that open "res/..." directly reach the same folder.
     */
    public static String RES_PATH = "./res";

    public ImporterExporterTest() {
    }

    @SneakyThrows
    public void testImport() {

        ModelEntity m = ModelEntity.create();
        FileInputStream inStream = new FileInputStream(RES_PATH + "/ontrack_export_sample.csv");

        // DraftExistsException and CancelledException are only printed, so the test goes on and
        // fails at the assertions rather than at the import call.
        try {
            ImporterExporter.Import(inStream, m, null);
        } catch (ImporterExporter.DraftExistsException e) {
            e.printStackTrace();
        } catch (ImporterExporter.CancelledException e){
            e.printStackTrace();
        }

        // check that the import function created the correct number of entrylists (number of contexts in the model)
        Assert.assertEquals(21, m.entryLists().size());

        // check that the import is at the correct date
        Assert.assertEquals(11, m.entryLists().get(0).time().get().getDate());

        // check that the entry list is labeled correctly
        Assert.assertEquals("After Breakfast", m.entryLists().get(0).getContext().name().get());

        // Check that the first item in the first list has the right entries
        Assert.assertEquals(320, m.entryLists().get(0).getEntry(0).value().get(), 0.01);

        // Check that the first item in the first list has the correct attribute name
        Assert.assertEquals("Glucose", m.entryLists().get(0).getEntry(0).getAttribute().getParent().name().get());

        // check that the second list is labeled correctly
        Assert.assertEquals("Food", m.entryLists().get(1).getEntry(0).getAttribute().getParent().name().get());

    }

    /**
     * Imports the sample, exports it as CSV, re-imports that export into a second model and
     * compares, then imports the original into the first model again.
     */
    @SneakyThrows
    public void testExportCSV(){

        //TODO reaplce this test with the new non-OnTrack
        ModelEntity m = ModelEntity.create();
        FileInputStream inStream = new FileInputStream(RES_PATH + "/ontrack_export_sample.csv");
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inStream, 100000);

        try {
            ImporterExporter.Import(inStream, m, null);
        } catch (ImporterExporter.DraftExistsException e) {
            e.printStackTrace();
        } catch (ImporterExporter.CancelledException e){
            e.printStackTrace();
        }

        // check that the import function created the correct number of entrylists (number of contexts in the model)
        Assert.assertEquals(21, m.entryLists().size());

        // check that the entry list is labeled correctly
        Assert.assertEquals("After Breakfast", m.entryLists().get(0).getContext().name().get());

        // Check that the first item in the first list has the right entries
        Assert.assertEquals(320, m.entryLists().get(0).getEntry(0).value().get(), 0.01);

        // Check that the first item in the first list has the correct attribute name
        Assert.assertEquals("Glucose", m.entryLists().get(0).getEntry(0).getAttribute().getParent().name().get());

        // check that the second list is labeled correctly
        Assert.assertEquals("Food", m.entryLists().get(1).getEntry(0).getAttribute().getParent().name().get());

        // So that it starts importing entries with notes
        Assert.assertEquals("Heeeeee", m.entryLists().get(0).note().get());

        // test export

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        // Exported with ON_TRACK_CSV and a comma separator so that Import can read these bytes
        // back below.
        ImporterExporter.Export(outStream, m, ImporterExporter.FileType.ON_TRACK_CSV, null, null, ",", null);

        // Debug string of the generated file
        String s = new String(outStream.toByteArray(), Charset.defaultCharset());

        // Make a copy of the generated file and attempt to re-import it

        ByteArrayInputStream inStream2 = new ByteArrayInputStream(outStream.toByteArray());

        // A fresh model, so the counts compared below come from the exported bytes alone.
        ModelEntity m2 = ModelEntity.create();

        try {
            ImporterExporter.Import(inStream2, m2, null);
        } catch (ImporterExporter.DraftExistsException e) {
            e.printStackTrace();
        } catch (ImporterExporter.CancelledException e){
            e.printStackTrace();
        }

        // check that we have the same number of entrylists in model one as model 2
        Assert.assertEquals(m.entryLists().size(), m2.entryLists().size());

        // check that the entry list is labeled correctly
        Assert.assertEquals(m.entryLists().get(0).getContext().name().get(), m2.entryLists().get(0).getContext().name().get());

        // The first stream was consumed by the first import, so the file is reopened. Importing it
        // again into m must still leave 21 lists, so rows already present are not added twice.
        inStream = new FileInputStream(RES_PATH + "/ontrack_export_sample.csv");

        // re-import the original file on top of the model and verify that we have the same number of entries.
        try {
            ImporterExporter.Import(inStream, m, null);
        } catch (ImporterExporter.DraftExistsException e) {
            e.printStackTrace();
        } catch (ImporterExporter.CancelledException e){
            e.printStackTrace();
        }

        // check that the import function created the correct number of entrylists (number of contexts in the model)
        Assert.assertEquals(21, m.entryLists().size());
    }

    @Test
    public void testExportSeedToCSV() {


        // Export runs on seeded content rather than imported data; the only check is that some
        // bytes were written.
        ModelEntity model = TestHelperFunctions.getSeededModel(5, SeedModel.RefQuantities.metric, null);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        ImporterExporter.Export(outStream, model, ImporterExporter.FileType.ON_TRACK_CSV, null, null, ",", null);

        Assert.assertNotSame(0, outStream.toByteArray().length);

    }

    /**
     * Four blocks import two backups into imperial and metric seeded models, then a larger backup
     * into an unseeded model, which is imported twice.
     */
    @Test
    @SneakyThrows
    public void testImportBackup() {
        {
            // The same backup goes into an imperial model here and a metric model in the next
            // block. Both expect mg/dl, lbs and percent, so the stored unit follows the file, not
            // the model's reference quantities.
            ModelEntity model = TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.imperial, null);
            FileInputStream fileInputStream = new FileInputStream("res/ontrack_mgdl_lbs_backup2.xml");

            try {
                //TODO make a new entry and use that object?
                ImporterExporter.ImportOnTrackBackup(fileInputStream, model, null);
            } catch (ImporterExporter.DraftExistsException e) {
                e.printStackTrace();
            } catch (ImporterExporter.CancelledException e) {
                e.printStackTrace();
            }

            Assert.assertEquals(2, model.entryLists().size());
            // Three entries in the first list, each checked by index below.
            Assert.assertEquals(3, model.entryLists().get(0).size());


            // check that the first list is labeled correctly
            Assert.assertEquals("Breakfast", model.entryLists().get(0).getContext().name().get());
            // Check that the entry had the right value
            Assert.assertEquals(100, model.entryLists().get(0).getEntry(0).value().get(), 0.01);
            // Check that the first item in the first list has the correct attribute name
            Assert.assertEquals("Glucose", model.entryLists().get(0).getEntry(0).getAttribute().getParent().name().get());
            // Check that the entry had the right quantity
            Assert.assertEquals("mg/dl", model.entryLists().get(0).getEntry(0).getQuantity().name().get());


            Assert.assertEquals(150, model.entryLists().get(0).getEntry(1).value().get(), 0.01);
            Assert.assertEquals("lbs", model.entryLists().get(0).getEntry(1).getQuantity().name().get());

            Assert.assertEquals(15, model.entryLists().get(0).getEntry(2).value().get(), 0.01);
            Assert.assertEquals("percent", model.entryLists().get(0).getEntry(2).getQuantity().name().get());
            Assert.assertEquals("HbA1c", model.entryLists().get(0).getEntry(2).getAttribute().getParent().name().get());
        }

        {
            ModelEntity model = TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.metric, null);

            FileInputStream fileInputStream = new FileInputStream("res/ontrack_mgdl_lbs_backup2.xml");

            try {
                //TODO make a new entry and use that object?
                ImporterExporter.ImportOnTrackBackup(fileInputStream, model, null);
            } catch (ImporterExporter.DraftExistsException e) {
                e.printStackTrace();
            } catch (ImporterExporter.CancelledException e) {
                e.printStackTrace();
            }

            Assert.assertEquals(2, model.entryLists().size());

            // check that the first list is labeled correctly
            Assert.assertEquals("Breakfast", model.entryLists().get(0).getContext().name().get());
            // Check that the entry had the right value
            Assert.assertEquals(100, model.entryLists().get(0).getEntry(0).value().get(), 0.01);
            // Check that the entry had the right quantity
            Assert.assertEquals("mg/dl", model.entryLists().get(0).getEntry(0).getQuantity().name().get());

            Assert.assertEquals(150, model.entryLists().get(0).getEntry(1).value().get(), 0.01);
            Assert.assertEquals("lbs", model.entryLists().get(0).getEntry(1).getQuantity().name().get());

            Assert.assertEquals(15, model.entryLists().get(0).getEntry(2).value().get(), 0.01);
            Assert.assertEquals("percent", model.entryLists().get(0).getEntry(2).getQuantity().name().get());
        }

        {
            // A second backup with the other unit set; the metric and imperial blocks expect the
            // same values and unit names.
            ModelEntity model = TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.metric, null);

            FileInputStream fileInputStream = new FileInputStream("res/ontrack_mol_kg_mmol.xml");

            try {
                //TODO make a new entry and use that object?
                ImporterExporter.ImportOnTrackBackup(fileInputStream, model, null);
            } catch (ImporterExporter.DraftExistsException e) {
                e.printStackTrace();
            } catch (ImporterExporter.CancelledException e) {
                e.printStackTrace();
            }

            Assert.assertEquals(1, model.entryLists().size());
            // check that the first list is labeled correctly
            Assert.assertEquals("Breakfast", model.entryLists().get(0).getContext().name().get());

            Assert.assertEquals(7, model.entryLists().get(0).getEntry(0).value().get(), 0.01);
            Assert.assertEquals("mmol/l", model.entryLists().get(0).getEntry(0).getQuantity().name().get());

            Assert.assertEquals(5, model.entryLists().get(0).getEntry(1).value().get(), 0.01);
            Assert.assertEquals("carbs", model.entryLists().get(0).getEntry(1).getQuantity().name().get());

            Assert.assertEquals(70, model.entryLists().get(0).getEntry(2).value().get(), 0.01);
            Assert.assertEquals("kg", model.entryLists().get(0).getEntry(2).getQuantity().name().get());

            // Index 4 is checked before index 3: entry 3 holds the mmol/mol value and entry 4 the
            // percent value.
            Assert.assertEquals(6, model.entryLists().get(0).getEntry(4).value().get(), 0.01);
            Assert.assertEquals("percent", model.entryLists().get(0).getEntry(4).getQuantity().name().get());

            Assert.assertEquals(10, model.entryLists().get(0).getEntry(3).value().get(), 0.01);
            Assert.assertEquals("mmol/mol", model.entryLists().get(0).getEntry(3).getQuantity().name().get());
        }

        {
            ModelEntity model = TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.imperial, null);

            FileInputStream fileInputStream = new FileInputStream("res/ontrack_mol_kg_mmol.xml");

            try {
                //TODO make a new entry and use that object?
                ImporterExporter.ImportOnTrackBackup(fileInputStream, model, null);
            } catch (ImporterExporter.DraftExistsException e) {
                e.printStackTrace();
            } catch (ImporterExporter.CancelledException e) {
                e.printStackTrace();
            }

            Assert.assertEquals(1, model.entryLists().size());
            // check that the first list is labeled correctly
            Assert.assertEquals("Breakfast", model.entryLists().get(0).getContext().name().get());

            Assert.assertEquals(7, model.entryLists().get(0).getEntry(0).value().get(), 0.01);
            Assert.assertEquals("mmol/l", model.entryLists().get(0).getEntry(0).getQuantity().name().get());

            Assert.assertEquals(5, model.entryLists().get(0).getEntry(1).value().get(), 0.01);
            Assert.assertEquals("carbs", model.entryLists().get(0).getEntry(1).getQuantity().name().get());

            Assert.assertEquals(70, model.entryLists().get(0).getEntry(2).value().get(), 0.01);
            Assert.assertEquals("kg", model.entryLists().get(0).getEntry(2).getQuantity().name().get());

            Assert.assertEquals(6, model.entryLists().get(0).getEntry(4).value().get(), 0.01);
            Assert.assertEquals("percent", model.entryLists().get(0).getEntry(4).getQuantity().name().get());

            Assert.assertEquals(10, model.entryLists().get(0).getEntry(3).value().get(), 0.01);
            Assert.assertEquals("mmol/mol", model.entryLists().get(0).getEntry(3).getQuantity().name().get());
        }



        // An unseeded model, so every context and attribute here comes from the backup itself.
        ModelEntity model = ModelEntity.create();
        // Printed to help find where res/ is looked for when a fixture cannot be opened.
        System.out.println("Working Directory = " +
                System.getProperty("user.dir"));

        FileInputStream fileInputStream = new FileInputStream(RES_PATH + "/ontrack_backup_sample.xml");

        try {
            //TODO make a new entry and use that object?
            ImporterExporter.ImportOnTrackBackup(fileInputStream, model, null);
        } catch (ImporterExporter.DraftExistsException e) {
            e.printStackTrace();
        } catch (ImporterExporter.CancelledException e) {
            e.printStackTrace();
        }

        Assert.assertEquals(9, model.entryLists().size());

        // check that the last list is labeled correctly
        Assert.assertEquals("Lunch", model.entryLists().get(8).getContext().name().get());

        // Check that the entry had the right value
        Assert.assertEquals(300, model.entryLists().get(8).getEntry(0).value().get(), 0.01);
        // Check that the first item in the last list has the correct attribute name
        Assert.assertEquals("Food", model.entryLists().get(8).getEntry(0).getAttribute().getParent().name().get());
        // A Food entry with no sub-attribute gets an empty name, not null.
        Assert.assertEquals("", model.entryLists().get(8).getEntry(0).getAttribute().name().get());

        Assert.assertEquals("HbA1c", model.entryLists().get(8).getEntry(1).getAttribute().getParent().name().get());

        // Check that the entry list had the right number of entries
        Assert.assertEquals(2, model.entryLists().get(8).getEntries().size());


        // One blood pressure reading becomes two entries under the same main attribute, Systolic
        // first and Diastolic second.
        Assert.assertEquals("Blood Pressure", model.entryLists().get(3).getEntry(0).getAttribute().getParent().name().get());
        Assert.assertEquals("Systolic", model.entryLists().get(3).getEntry(0).getAttribute().name().get());
        Assert.assertEquals(111, model.entryLists().get(3).getEntry(0).value().get(), 0.01);
        Assert.assertEquals("Diastolic", model.entryLists().get(3).getEntry(1).getAttribute().name().get());
        Assert.assertEquals(33, model.entryLists().get(3).getEntry(1).value().get(), 0.01);
        Assert.assertEquals(2, model.entryLists().get(3).getEntries().size());

        // re-import the same backup on top of the model and verify that nothing is duplicated
        fileInputStream = new FileInputStream("res/ontrack_backup_sample.xml");

        try {
            // Importing the same backup again must leave 9 lists and 2 entries in the last one, so
            // entries already in the model are matched rather than duplicated.
            ImporterExporter.ImportOnTrackBackup(fileInputStream, model, null);
        } catch (ImporterExporter.DraftExistsException e) {
            e.printStackTrace();
        } catch (ImporterExporter.CancelledException e) {
            e.printStackTrace();
        }

        Assert.assertEquals(9, model.entryLists().size());
        Assert.assertEquals("Lunch", model.entryLists().get(8).getContext().name().get());
        Assert.assertEquals(2, model.entryLists().get(8).getEntries().size());

    }

    @Test
    @SneakyThrows
    public void testImportOurCsv() {

        FileInputStream fileInputStream = new FileInputStream("res/our.csv");

        ModelEntity model = TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.imperial, null);

        // Wall-clock seconds from milliseconds, e.g. 1500 ms gives 1.5; the import must finish in
        // under 2.0 seconds, as asserted below.
        double sTime = Calendar.getInstance().getTimeInMillis() / 1000.0;
        try {
            ImporterExporter.Import(fileInputStream, model, null);
        } catch (ImporterExporter.DraftExistsException e) {
            e.printStackTrace();
        } catch (ImporterExporter.CancelledException e){
            e.printStackTrace();
        }

        double eTime = Calendar.getInstance().getTimeInMillis() / 1000.0;
        double diff = eTime - sTime;
        System.out.println(Double.toString(diff));
        Assert.assertEquals(211, model.entryLists().get(1).getEntry(1).value().get(), 0.01);
        // The last list is reached with size() - 1, so its context and value depend on the order
        // of the imported lists.
        Assert.assertEquals(122, model.entryLists().get(model.entryLists().size() -1).getEntry(0).value().get(), 0.01);
        Assert.assertEquals("Fasting", model.entryLists().get(model.entryLists().size() -1).getContext().name().get() );

        Assert.assertTrue(diff < 2.0);



        // 247 lists from our.csv; the first is a medication list, checked below.
        Assert.assertEquals(247, model.entryLists().size());

        //check that column for entry list as a whole overrides contents of entry within entry list
        Assert.assertEquals("MEDS Entry", model.entryLists().get(0).getContext().name().get());
        Assert.assertEquals("Medication", model.entryLists().get(0).getEntries().get(0).getAttribute().getParent().name().get());
        Assert.assertEquals("Glimeperide 4mg am/bed", model.entryLists().get(0).getEntries().get(0).getAttribute().name().get());
        Assert.assertEquals(8d, model.entryLists().get(0).getEntries().get(0).value().get(), 0.001);
        Assert.assertEquals("mg", model.entryLists().get(0).getEntries().get(0).getQuantity().name().get());

        //test to ensure exact match of search text returns same number of contexts as in import as in search
        //TODO test with setContextTypeViewAll set to true
        Set<Map.Entry<EntityData, List<EntityData>>> sample = model.contexts().
                findAllByStringAttributes("name", Arrays.asList(new String[]{"fasting"}), false).entrySet();

        // iterator().next() throws NoSuchElementException if the search found nothing; the first
        // result must hold exactly one context.
        Assert.assertEquals(1, sample.iterator().next().getValue().size());

        //debug to see how long test takes
        System.out.print(Double.toString(diff));

        // import a csv with notes and a night entry
        TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.imperial, null);
        fileInputStream = new FileInputStream("res/ourDumb.csv");

        // A separate seeded model so the lists from our.csv do not mix into these counts.
        ModelEntity dumbModel = TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.imperial, null);

        try {
            ImporterExporter.Import(fileInputStream, dumbModel, null);
        } catch (ImporterExporter.DraftExistsException e) {
            e.printStackTrace();
        } catch (ImporterExporter.CancelledException e){
            e.printStackTrace();
        }

        Assert.assertEquals(6, dumbModel.entryLists().size());
        Assert.assertEquals("During Night", dumbModel.entryLists().get(0).getContext().name().get());
        Assert.assertEquals("Weight", dumbModel.entryLists().get(0).getEntries().get(0).getAttribute().getParent().name().get());
        // As with Food in the backup, a Weight entry without a sub-attribute has an empty name.
        Assert.assertEquals("", dumbModel.entryLists().get(0).getEntries().get(0).getAttribute().name().get());
        Assert.assertEquals(150d, dumbModel.entryLists().get(0).getEntries().get(0).value().get(), 0.001);
        Assert.assertEquals("lbs", dumbModel.entryLists().get(0).getEntries().get(0).getQuantity().name().get());
        Assert.assertEquals("It works nice!", dumbModel.entryLists().get(0).note().get());
        // The last list carries only a note, so a row with no values still produces a list.
        Assert.assertEquals("This is only notes", dumbModel.entryLists().get(dumbModel.entryLists().size() -1).note().get());

        // same data with the rows out of order
        TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.imperial, null);
        fileInputStream = new FileInputStream("res/ourDumbOutOfOrder.csv");

        // Same rows as ourDumb.csv in another order. Every assertion below matches the ordered
        // run, so list order and contents do not depend on row order in the file.
        ModelEntity outOfOrderModel = TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.imperial, null);

        try {
            ImporterExporter.Import(fileInputStream, outOfOrderModel, null);
        } catch (ImporterExporter.DraftExistsException e) {
            e.printStackTrace();
        } catch (ImporterExporter.CancelledException e){
            e.printStackTrace();
        }

        Assert.assertEquals(6, outOfOrderModel.entryLists().size());
        Assert.assertEquals("During Night", outOfOrderModel.entryLists().get(0).getContext().name().get());
        Assert.assertEquals("Weight", outOfOrderModel.entryLists().get(0).getEntries().get(0).getAttribute().getParent().name().get());
        Assert.assertEquals("", outOfOrderModel.entryLists().get(0).getEntries().get(0).getAttribute().name().get());
        Assert.assertEquals(150d, outOfOrderModel.entryLists().get(0).getEntries().get(0).value().get(), 0.001);
        Assert.assertEquals("lbs", outOfOrderModel.entryLists().get(0).getEntries().get(0).getQuantity().name().get());
        Assert.assertEquals("It works nice!", outOfOrderModel.entryLists().get(0).note().get());
        Assert.assertEquals("This is only notes", outOfOrderModel.entryLists().get(outOfOrderModel.entryLists().size() -1).note().get());

        //TODO test results of re-importing exported data

    }

    @SneakyThrows
    public void testImportSampleCSVExport(){

        //TODO reaplce this test with the new non-OnTrack
        ModelEntity m = ModelEntity.create();
        FileInputStream inStream = new FileInputStream(RES_PATH + "/ontrack_export_sample.csv");

        try {
            ImporterExporter.Import(inStream, m, null);
        } catch (ImporterExporter.DraftExistsException e) {
            e.printStackTrace();
        } catch (ImporterExporter.CancelledException e){
            e.printStackTrace();
        }

        // check that the import function created the correct number of entrylists (number of contexts in the model)
        Assert.assertEquals(21, m.entryLists().size());

        // check that the entry list is labeled correctly
        Assert.assertEquals("After Breakfast", m.entryLists().get(0).getContext().name().get());

        // Check that the first item in the first list has the right entries
        Assert.assertEquals(320, m.entryLists().get(0).getEntry(0).value().get(), 0.01);

        // Check that the first item in the first list has the correct attribute name
        Assert.assertEquals("Glucose", m.entryLists().get(0).getEntry(0).getAttribute().getParent().name().get());

        // check that the second list is labeled correctly
        Assert.assertEquals("Food", m.entryLists().get(1).getEntry(0).getAttribute().getParent().name().get());

        // So that it starts importing entries with notes
        Assert.assertEquals("Heeeeee", m.entryLists().get(0).note().get());
    }

    /**
     * No assertions: the test passes if Import reads a German-language backup without throwing.
     */
    @Test
    public void testLoadGermanBackupXML() throws Exception {

        ModelEntity m = TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.metric, null);
        FileInputStream inStream = new FileInputStream( RES_PATH + "/german_ontrack_backup.xml");

        try {
            ImporterExporter.Import(inStream, m, null);
        } catch (ImporterExporter.DraftExistsException e) {
            e.printStackTrace();
        } catch (ImporterExporter.CancelledException e){
            e.printStackTrace();
        }
    }

    @Test
    public void testLoadGermanXML() throws Exception {

        // Same input as the test above, also read through Import rather than ImportOnTrackBackup.
        ModelEntity m = TestHelperFunctions.getSeededModel(0, SeedModel.RefQuantities.metric, null);
        FileInputStream inStream = new FileInputStream( RES_PATH + "/german_ontrack_backup.xml");

        try {
            ImporterExporter.Import(inStream, m, null);
        } catch (ImporterExporter.DraftExistsException e) {
            e.printStackTrace();
        } catch (ImporterExporter.CancelledException e){
            e.printStackTrace();
        }

    }

    /**
     * Walks the contexts, main attributes, sub-attributes, quantities and images of seededModel.
     */
    public void testUIDconversion() throws Exception {


        ModelEntity seededModel = ModelEntity.create();


        //TODO fill out the verification parts of the tes
        InputStream is = new FileInputStream("res/v9official.bin");
        ModelEntity.deserialize(is);


        for (Entity temp: seededModel.getManyEntityAttribute(ModelEntity.FieldNames.contexts.toString())){
            // Each item is cast to EntityData; any other Entity here would throw
            // ClassCastException.
            EntityData context = (EntityData) temp;
            if (context.getUIDoverride() != null){

            }
        }

        for (Entity temp : seededModel.getManyEntityAttribute(ModelEntity.FieldNames.mainAttributes.toString())) {


            EntityData mainAttribute = (EntityData) temp;


        }

        for (Entity temp : seededModel.getManyEntityAttribute(ModelEntity.FieldNames.subAttributes.toString())) {


            EntityData subAttribute = (EntityData) temp;


        }


        for (Entity temp : seededModel.getManyEntityAttribute(ModelEntity.FieldNames.quantities.toString())) {


            EntityData subAttribute = (EntityData) temp;


        }

        for (Entity temp : seededModel.ImageManager().getManyEntities(ImageManagerEntity.FieldNames.images.toString())){
            EntityData image = (EntityData) temp;

        }

        // TODO Compare all the entries of seededModel with that found in the file


    }

}
