/*
 * Moves diary entries between the model and external files. Exports go through a projection
 * relation to CSV, and imports read the first bytes of a stream to choose an OnTrack XML backup or
 * one of two CSV layouts. Each importer first buffers rows as ImportData through
 * ImportEntryReverse on a fresh instance, and only finalizeImportDataReverse writes them, with one
 * ImportEntry call per row. ImportEntry groups entries into entry lists keyed by time and first
 * context, reuses the list returned for the previous row, and skips entries already present. The
 * static maps, date formats, empty-translation set and notification manager are shared by all
 * calls.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.datapoints.DateUtils;
import com.android.diabetesmodel.datapoints.TargetConverter;
import com.android.diabetesmodel.interfaces.NotificationHolder;
import com.android.diabetesmodel.interfaces.NotificationLocalMangerInterface;
import com.android.diabetesmodel.interfaces.ProgressUpdateListener;
import com.android.diabetesmodel.relation.EntryRelation;
import com.android.diabetesmodel.relation.ProjectRelation;
import com.android.diabetesmodel.updates.SeedModel;
import com.android.diabetesmodel.updates.SeedModel.SeedCategories;
import com.android.diabetesmodel.updates.SeedModel.SeedQuantities;
import com.android.diabetesmodel.updates.SeedModel.SeedSubCategories;
import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import static com.android.diabetesmodel.updates.SeedModel.getFirstEntityData;
import static com.android.diabetesmodel.updates.SeedModel.SeedCategories.Blood_Pressure;
import static com.android.diabetesmodel.updates.SeedModel.SeedCategories.Body_Fat;
import static com.android.diabetesmodel.updates.SeedModel.SeedCategories.Exercise;
import static com.android.diabetesmodel.updates.SeedModel.SeedCategories.Food;
import static com.android.diabetesmodel.updates.SeedModel.SeedCategories.Glucose;
import static com.android.diabetesmodel.updates.SeedModel.SeedCategories.HbA1c;
import static com.android.diabetesmodel.updates.SeedModel.SeedCategories.Medication;
import static com.android.diabetesmodel.updates.SeedModel.SeedCategories.Pulse;
import static com.android.diabetesmodel.updates.SeedModel.SeedCategories.Weight;
import static com.android.diabetesmodel.updates.SeedModel.SeedQuantities.bpm;
import static com.android.diabetesmodel.updates.SeedModel.SeedQuantities.carbs;
import static com.android.diabetesmodel.updates.SeedModel.SeedQuantities.dl;
import static com.android.diabetesmodel.updates.SeedModel.SeedQuantities.kg;
import static com.android.diabetesmodel.updates.SeedModel.SeedQuantities.l;
import static com.android.diabetesmodel.updates.SeedModel.SeedQuantities.lbs;
import static com.android.diabetesmodel.updates.SeedModel.SeedQuantities.mg;
import static com.android.diabetesmodel.updates.SeedModel.SeedQuantities.mmHg;
import static com.android.diabetesmodel.updates.SeedModel.SeedQuantities.mmol;
import static com.android.diabetesmodel.updates.SeedModel.SeedQuantities.mol;
import static com.android.diabetesmodel.updates.SeedModel.SeedQuantities.percent;
import static com.android.diabetesmodel.updates.SeedModel.SeedQuantities.qty;

/**
 * Holds the static entry points Export and Import and the per-format readers and writers; an
 * instance exists only to hold the buffered rows of one import.
 */
public class ImporterExporter {
    /**
     * Thrown by ImportEntry when a new entry list is needed while the model already has a draft;
     * rows written before it are not undone here.
     */
    public static class DraftExistsException extends Exception {
    }
    /**
     * Thrown from finalizeImportDataReverse when the progress listener reports cancellation, which
     * is checked on every tenth row.
     */
    public static class CancelledException extends Exception {
    }

    /**
     * One buffered import row. Name fields drive lookup or creation, and non-null id fields let
     * ImportEntry find existing attributes, contexts and quantities by id first. contextNames and
     * contextId are lists, but ImportEntry and findEntryList read only their first element.
     */
    static class ImportData {
        Date datetime;
        String attributeParentName, attributeName;
        List<String> contextNames;
        Double value;
        Date timeValue;
        String note;
        String quantityName;
        NotificationHolder notification;
        /**
         * Source row id: the CSV counter or the OnTrack _id, and null for simple CSV rows.
         */
        Integer id;
        Long attributeParentId = null, attributeId = null;
        List<Long> contextId = null;
        Long quantityId = null;
    }

    /**
     * Rows collected by ImportEntryReverse in file order; finalizeImportDataReverse may reverse
     * this list in place before writing.
     */
    List<ImportData> mImportStringData = new ArrayList<ImportData>();

    /**
     * Export accepts only the three CSV types and throws for any other constant; Import only
     * returns ON_TRACK_BACKUP_ONT, OUR_CSV or OUR_SIMPLE_CSV.
     */
    public enum FileType {
        OUR_SIMPLE_CSV,
        OUR_CSV,
        ON_TRACK_CSV,
        ON_TRACK_XML,
        ON_TRACK_BACKUP_ONT,
        DIABETES_BACKUP_BIN,
        DIABETES_XML,
        DIABETES_HTML,
        FOUR_HOUR_BODY_BACKUP_BIN,
    }

    /**
     * Maps an OnTrack unit preference value such as "mgdl" to its seed units; a two-element array
     * names a compound unit, as in {mg, dl}.
     */
    static Map<String, SeedQuantities[]> QuantitiesToQuantitiesOntrack = new HashMap<String, SeedQuantities[]>();
    /**
     * Maps a category seed hash to its default quantity seed hash. It is used when an OnTrack row
     * has no unit name and is filled once in the static block below.
     */
    static Map<Long, Long> MainCatQuantitiesOntrack = new HashMap<Long, Long>();
    static {
        // Each call yields a one-entry map, so each putAll adds one category; Glucose gets the
        // compound mmol/l hash and the others a single-unit hash.
        MainCatQuantitiesOntrack.putAll(getCategoryIdtoQuantityIdEntry(Glucose,mmol,l));
        MainCatQuantitiesOntrack.putAll(getCategoryIdtoQuantityIdEntry(Blood_Pressure,mmHg,null));
        MainCatQuantitiesOntrack.putAll(getCategoryIdtoQuantityIdEntry(Pulse,bpm,null));
        MainCatQuantitiesOntrack.putAll(getCategoryIdtoQuantityIdEntry(Body_Fat,percent,null));
        MainCatQuantitiesOntrack.putAll(getCategoryIdtoQuantityIdEntry(Food,carbs,null));
        MainCatQuantitiesOntrack.putAll(getCategoryIdtoQuantityIdEntry(Medication,qty,null));
        MainCatQuantitiesOntrack.putAll(getCategoryIdtoQuantityIdEntry(Exercise,qty,null));
        MainCatQuantitiesOntrack.putAll(getCategoryIdtoQuantityIdEntry(Weight,lbs,null));
        MainCatQuantitiesOntrack.putAll(getCategoryIdtoQuantityIdEntry(HbA1c,percent,null));

        // Several keys share a unit: "percent", "%" and "dcct" all map to percent.
        QuantitiesToQuantitiesOntrack.put("percent",new SeedQuantities[]{percent});
        QuantitiesToQuantitiesOntrack.put("%",new SeedQuantities[]{percent});
        QuantitiesToQuantitiesOntrack.put("dcct",new SeedQuantities[]{percent});
        QuantitiesToQuantitiesOntrack.put("ifcc",new SeedQuantities[]{mmol,mol});
        QuantitiesToQuantitiesOntrack.put("mmol",new SeedQuantities[]{mmol,l});
        QuantitiesToQuantitiesOntrack.put("mgdl",new SeedQuantities[]{mg,dl});
        QuantitiesToQuantitiesOntrack.put("lbs",new SeedQuantities[]{lbs});
        QuantitiesToQuantitiesOntrack.put("kg",new SeedQuantities[]{kg});
    }

    public static final SimpleDateFormat ONTRACK_DATE_FORMAT, MY_DATE_FORMAT;
    public static Map<String, SimpleDateFormat> OTHER_DATE_FORMATS;
    public static final SimpleDateFormat USA_DATE_FORMAT_SEC;

    static {
        // Uses the default locale and time zone, so the month names and AM/PM marker follow the
        // device locale when parsing and formatting.
        ONTRACK_DATE_FORMAT = new SimpleDateFormat("MMM dd',' yyyy h':'mm':'ss a"); //Jan 2, 2015 1:41:50 AM
        // Written to the Date&Time column by exportOurCSV and tried second when parsing simple CSV
        // dates.
        MY_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd HH':'mm':'ss");  //20150104 12:10:10

        // A LinkedHashMap keeps the order of the array below, so simple CSV import tries patterns
        // from most to least detailed. The pattern string itself is the key exportOurCSVSimple
        // looks up.
        OTHER_DATE_FORMATS = new LinkedHashMap<String, SimpleDateFormat>();
        String[] list = new String[]{
                "yyyy-MM-dd HH:mm:ss.SSSZ", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"
                , "dd/MM/yyyy HH:mm:ss.SSSZ", "dd/MM/yyyy HH:mm:ss.SSS", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy"
                , "dd/MM/yy HH:mm:ss", "dd/MM/yy HH:mm"
                , "dd/MM/yy"
        };
        for (String formatString : list) {
            SimpleDateFormat format = new SimpleDateFormat(formatString);
            OTHER_DATE_FORMATS.put(formatString, format);
        }

        USA_DATE_FORMAT_SEC = new SimpleDateFormat("yyyy-MM-dd HH':'mm':'ss"); //2016-01-04 13:51:01
    }

    private Double timeValue;
    /**
     * Sub-category and context names that the OnTrack import replaces with an empty string, in
     * addition to the literal "Unfiled"; while null, only "Unfiled" is replaced.
     */
    private static Set<String> mEmptyTranslations = null;
    /**
     * Receives entry lists that got a notification in ImportEntry; while null, that registration
     * is skipped.
     */
    private static NotificationLocalMangerInterface mNotificationLocalManager = null;
    /**
     * Both values are static and apply to every later import in the process.
     */
    public static void setEmptyTranslations(Set<String> emptyTranslations, NotificationLocalMangerInterface notificationLocalManager) {
        mEmptyTranslations=emptyTranslations;
        mNotificationLocalManager=notificationLocalManager;
    }

    /**
     * Builds a one-entry map from the category's seed hash to the quantity's seed hash; when
     * quantity2 is given, both units are hashed together as one compound quantity.
     */
    static Map<Long, Long> getCategoryIdtoQuantityIdEntry(SeedCategories cat, SeedQuantities quantity1, SeedQuantities quantity2) {
        Long categoryId = SeedModel.getHash(cat);
        Long quantityId = (quantity2 != null) ? SeedModel.getHash(quantity1, quantity2) : SeedModel.getHash(quantity1);
        Map<Long, Long> ret = new HashMap<Long, Long>();
        ret.put(categoryId, quantityId);
        return ret;
    }

    /**
     * Column order matters. ImportOurCSV reads fields by position (3 category, 4 subcategory, 5
     * contexts, 6 value, 7 measure, 8 notes, 14 to 17 ids), and Import detects the format from the
     * first three names.
     */
    public static final String[] OUR_CSV_HEADER = new String[]{"Counter", "Timestamp", "Date&Time", "Category", "SubCategory", "Context(s)", "Value", "Measure", "Notes", "TimeValue", "Reserved2", "Reserved3", "Reserved4", "Reserved5", "IdCategory", "IdSubCategory", "IdContext(s)", "IdMeasure"};
    /**
     * Import recognizes this layout by the first seven names, and ImportOurCSVSimple reads
     * positions 0 to 7 in this order.
     */
    public static final String[] OUR_CSV_SIMPLE_HEADER = new String[]{"Date","Category", "SubCategory", "Contexts", "Value","Measure", "Note", "TimeValue"};

    /**
     * Dispatches on type. IOException from the writers is rethrown unchanged through sneakyThrow,
     * so callers can receive it even though this method declares no checked exceptions.
     */
    public static void Export(OutputStream stream, ModelEntity entity, FileType type, Date from, Date to, String delimiter, String dateFormat) {
        try {
            switch (type) {
                case ON_TRACK_CSV: exportOnTrackCSV(stream, entity, from, to, delimiter); break;
                case OUR_CSV: exportOurCSV(stream, entity, from, to, delimiter); break;
                case OUR_SIMPLE_CSV: exportOurCSVSimple(stream, entity, from, to, delimiter, dateFormat); break;
                default: throw new RuntimeException("Can't export to file type " + type.name());
            }
        }
        catch (IOException e) { throw sneakyThrow(e); }
    }

    /**
     * Peeks at the start of the stream to choose a format, then imports through the same buffered
     * stream after rewinding, so the chosen reader starts at byte zero.
     */
    public static FileType Import(InputStream stream, ModelEntity entity, ProgressUpdateListener listener) throws DraftExistsException, CancelledException, IOException, ParseException {
        try {
            // mark(200) lets reset rewind after the peek, and the peeked bytes stay in the buffer
            // until then.
            BufferedInputStream buffer = new BufferedInputStream(stream, 300);
            buffer.mark(200);
            byte[] bytes = new byte[200];
            // A single read may return fewer than 200 bytes; the rest of the array stays zero, and
            // the head is decoded with the platform default charset.
            buffer.read(bytes);
            buffer.reset();
            String head = new String(bytes);

            // The OnTrack backup test comes first. A CSV file is checked against the full layout
            // before the simple one, and anything else fails with the head text in the message.
            if (head.contains("<ontrack") && head.contains("<settings>")) {
                ImportOnTrackBackup(buffer, entity, listener);
                return FileType.ON_TRACK_BACKUP_ONT;
            } else if (contains(head, OUR_CSV_HEADER, new int[]{0,1,2})) {
                if(head.contains(",")) ImportOurCSV(buffer, entity, ',', listener);
                else if(head.contains(";")) ImportOurCSV(buffer, entity, ';', listener);
                return FileType.OUR_CSV;
            } else if (contains(head, OUR_CSV_SIMPLE_HEADER, new int[]{0,1,2,3,4,5,6})) {
                if(head.contains(",")) ImportOurCSVSimple(buffer, entity, ',', listener);
                else if(head.contains(";")) ImportOurCSVSimple(buffer, entity, ';', listener);
                return FileType.OUR_SIMPLE_CSV;
            } else
                throw new RuntimeException("Can't parse data with head " + head);

        }
        catch (Throwable t) { throw sneakyThrow(t); }
    }

    /**Search for the given elements in string (as is, lower case or upper case)**/
    public static boolean contains(String str, String[] elements, int[] index) {
        // Returns true only if each selected element appears in str exactly as written, all lower
        // case or all upper case. Mixed forms such as "CoUnTeR" do not match, and an empty index
        // array returns true.
        boolean ret = true;
        for (int i=0; i<index.length; i++) {
            String element = elements[index[i]];
            if (!str.contains(element) && !str.contains(element.toLowerCase()) && !str.contains(element.toUpperCase())) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * Writes OnTrack-style rows with no header line: counter, ONTRACK_DATE_FORMAT time, category,
     * subcategory, context, value and note.
     */
    private static void exportOnTrackCSV(OutputStream stream, ModelEntity entity, Date from, Date to, String delimiter) throws IOException {
        ProjectRelation relation = getExportRelation(entity, from, to);

        ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : relation)  result.add(row);

        // Only the first character of delimiter is used, so an empty string throws
        // StringIndexOutOfBoundsException.
        CsvWriter writer = new CsvWriter(stream, delimiter.charAt(0), Charset.defaultCharset());

        // Rows are written last to first, so the file lists the relation's rows in reverse.
        for (int i=result.size()-1; i>=0; i--) {
            String entryValue="";
            // A null or non-Double value makes the cast or toString throw, leaving the cell empty.
            try { entryValue=((Double)result.get(i).get("entryValue")).toString(); } catch(Exception e) {}
            writer.writeRecord(new String[]{
                    ((Integer)result.get(i).get("counter")).toString(),
                    ONTRACK_DATE_FORMAT.format((Date) result.get(i).get("time")),
                    ((String)result.get(i).get("parentAttributeName")),//Category
                    ((String)result.get(i).get("attributeName")),//SubCategory
                    ((String)result.get(i).get("contextName")), //Context(s)
                    entryValue,
                    ((String)result.get(i).get("note")),
            });
        }
        writer.endRecord();
        writer.close();
    }

    private static void exportOurCSV(OutputStream stream, ModelEntity entity, Date from, Date to, String delimiter) throws IOException {
        ProjectRelation relation = getExportRelation(entity, from, to);

        ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : relation)  result.add(row);

        CsvWriter writer = new CsvWriter(stream, delimiter.charAt(0), Charset.defaultCharset());
        // The header line comes first so Import can detect this format from the opening bytes.
        writer.writeRecord(OUR_CSV_HEADER);

        for (int i=result.size()-1; i>=0; i--) {
            String entryValue="";
            try { entryValue=((Double)result.get(i).get("entryValue")).toString(); } catch(Exception e) {}
            // The Timestamp cell is the epoch-millisecond string without its first character, and
            // ImportOurCSV prepends "1": 1420370410000 becomes "420370410000" and comes back as
            // 1420370410000. The round trip only holds for 13-digit values starting with 1. The id
            // columns unbox Longs, so a row with a null projected id throws here.
            writer.writeRecord(new String[]{
                    ((Integer)result.get(i).get("counter")).toString(),
                    Long.toString(((Date) result.get(i).get("time")).getTime()).substring(1),  //leading digit is restored as "1" on import
                    MY_DATE_FORMAT.format((Date) result.get(i).get("time")),
                    ((String)result.get(i).get("parentAttributeName")),//Category
                    ((String)result.get(i).get("attributeName")),//SubCategory
                    ((String)result.get(i).get("contextName")), //Context(s)
                    entryValue,
                    ((String)result.get(i).get("quantityName")), //Measure
                    ((String)result.get(i).get("note")),
                    "", //TimeValue
                    "", //Reserved2
                    "", //Reserved3
                    "", //Reserved4
                    "", //Reserved5
                    Long.toString(((Long)result.get(i).get("parentAttributeId"))),
                    Long.toString(((Long)result.get(i).get("attributeId"))),
                    Long.toString(((Long)result.get(i).get("contextId"))),
                    Long.toString(((Long)result.get(i).get("quantityId")))
            });
        }
        writer.endRecord();
        writer.close();
    }

    private static void exportOurCSVSimple(OutputStream stream, ModelEntity entity, Date from, Date to, String delimiter, String dateFormat) throws IOException {
        ProjectRelation relation = getExportRelation(entity, from, to);

        ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : relation)  result.add(row);

        CsvWriter writer = new CsvWriter(stream, delimiter.charAt(0), Charset.defaultCharset());
        // dateFormat must be one of the pattern strings in OTHER_DATE_FORMATS; any other key gives
        // null, and the first row then throws NullPointerException.
        SimpleDateFormat dateFormatter = OTHER_DATE_FORMATS.get(dateFormat);
        writer.writeRecord(OUR_CSV_SIMPLE_HEADER);

        for (int i=result.size()-1; i>=0; i--) {
            String entryValue="";
            // Uses toString rather than a Double cast, so any numeric value type is written; a
            // null value leaves the cell empty.
            try { entryValue=result.get(i).get("entryValue").toString(); } catch(Exception e) {}
            writer.writeRecord(new String[]{
                    dateFormatter.format((Date) result.get(i).get("time")),
                    ((String)result.get(i).get("parentAttributeName")),
                    ((String)result.get(i).get("attributeName")),
                    ((String)result.get(i).get("contextName")),
                    entryValue,
                    ((String)result.get(i).get("quantityName")),
                    ((String)result.get(i).get("note")),
            });
        }
        writer.endRecord();
        writer.close();
    }

    static EntryListEntity findEntryList(ModelEntity entity, EntryListEntity diaryFeedSortedList, Date datetime, List<String> contextNames) {
        EntryListEntity resultEntryList = null;

        // Only the first context name is compared, case-insensitively, so contextNames must hold
        // at least one element.
        String contextName = contextNames.get(0).toLowerCase();

        // Fast path: consecutive rows with the same time and context reuse the entry list returned
        // for the previous row without scanning the model.
        if (diaryFeedSortedList != null) {
            if ((diaryFeedSortedList.time().get().equals(datetime)
                    && diaryFeedSortedList.getContext().name().get().toLowerCase().equals(contextName))) {
                resultEntryList = diaryFeedSortedList;
            }
        }

        if (resultEntryList == null) {
            SmartEntityList<EntryListEntity> entryLists = entity.entryLists();
            // Sets newest-first iteration, which the early break below depends on.
            entryLists.descending = true;
            for (Entity entityEntryList : entryLists) {
                EntryListEntity entryList = (EntryListEntity) entityEntryList;
                // The scan stops at the first match, or at the first list older than datetime,
                // since nothing older can match; a row at 10:00 stops once a 09:59 list is
                // reached.
                if (entryList.time().get().equals(datetime)
                        && entryList.getContext().name().get().toLowerCase().equals(contextName)) {
                    resultEntryList = entryList;
                    break;
                } else if (entryList.time().get().before(datetime))  //entryLists are descending ordered
                    break;
            }
        }

        // A null result tells ImportEntry to create a new entry list.
        return resultEntryList;
    }

    /**
     * One <setting> element: its name and type attributes plus the text of its first child, or
     * null when the element is empty.
     */
    static class OnTrackSetting {
        public String name;
        public String type;
        public String value;
    }

    /**
     * Rows of one backup table, held twice: by _id for lookups from other tables, and in document
     * order for the import loop.
     */
    static class OnTrackTable {
        String name;
        Map<Integer,Map<String, ImporterExporter.OnTrackColumn>> rows = new HashMap<Integer, Map<String, OnTrackColumn>>();  //id => row
        List<Map<String, ImporterExporter.OnTrackColumn>> rowList = new ArrayList<Map<String, OnTrackColumn>>();  //rows in insertion order
        /**
         * Every row needs an _id column with an integer value, otherwise parseInt throws. A
         * repeated _id replaces the earlier row in rows, but both stay in rowList.
         */
        void addRow(Map<String, ImporterExporter.OnTrackColumn> row) {
            Integer id = Integer.parseInt(row.get("_id").value);
            rows.put(id, row);
            rowList.add(row);
        }
    }

    /**
     * One named cell; value stays null when the column element has no child nodes.
     */
    static class OnTrackColumn {
        String name;
        String value;
    }

    public static void ImportOnTrackBackup(InputStream stream, ModelEntity entity, ProgressUpdateListener listener) throws CancelledException, DraftExistsException, ParseException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            // Turning off external general and parameter entities keeps the parser from loading
            // entity content named in the backup; parsers without these features are used as they
            // are.
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // the parser does not support these features
        }
        DocumentBuilder dBuilder = null;
        try {
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        Document doc;
        try {
            doc = dBuilder.parse(stream);
        } catch (SAXException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // normalize merges adjacent text nodes, so the first-child reads below see a cell's whole
        // text.
        doc.getDocumentElement().normalize();

        Map<String, OnTrackSetting> settings = new HashMap<String, OnTrackSetting>();

        // Rejects any document whose root element is not <ontrack>, even though Import already
        // found "<ontrack" in the head.
        if(!doc.getDocumentElement().getNodeName().equals("ontrack")){
            //back up head check
            throw new RuntimeException("Bad root node name: " + doc.getDocumentElement().getNodeName());
        }

        // Only the first <settings> element is read, and the asserts have no effect unless
        // assertions are enabled.
        NodeList settingsList = doc.getElementsByTagName("settings");
        assert (settingsList.getLength() == 1);
        Node settingsNode = settingsList.item(0);
        NodeList someSettings = settingsNode.getChildNodes();
        for (int i = 0; i < someSettings.getLength(); i++) {
            Node settingNode = someSettings.item(i);
            assert (settingNode.getNodeName() == "setting");

            // The element check skips whitespace text nodes between settings; a repeated setting
            // name keeps the last value.
            if (settingNode.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) settingNode;
                OnTrackSetting smallSettings = new OnTrackSetting();
                smallSettings.name = element.getAttribute("name");
                smallSettings.type = element.getAttribute("type");
                smallSettings.value = (element.getFirstChild() != null) ? element.getFirstChild().getNodeValue() : null;
                settings.put(smallSettings.name, smallSettings);
            }
        }

        Map<String, OnTrackTable> tables = new HashMap<String, OnTrackTable>(); //Table name => entries

        // getElementsByTagName finds tables at any depth in document order; a later table with the
        // same name replaces the earlier one in the map.
        NodeList tablesNodes = doc.getElementsByTagName("table");

        for (int i=0; i < tablesNodes.getLength(); i++){
            Node tableNode = tablesNodes.item(i);
            assert (tableNode.getNodeName() == "table");
            OnTrackTable table = new OnTrackTable();
            table.name = ((Element) tableNode).getAttribute("name");
            tables.put(table.name, table);

            NodeList rowsNodes = tableNode.getChildNodes();

            for (int j=0; j<rowsNodes.getLength(); j++){
                Node rowNode = rowsNodes.item(j);
                assert (rowNode.getNodeName() == "row");
                Map<String, OnTrackColumn> row = new HashMap<String, OnTrackColumn>();

                // Non-element children such as whitespace are skipped, so only element rows are
                // added to the table.
                if (rowNode.getNodeType() == Node.ELEMENT_NODE) {
                    OnTrackSetting smallSettings = new OnTrackSetting();
                    NodeList columns = rowNode.getChildNodes();
                    for (int k=0; k<columns.getLength(); k++) {
                        if (columns.item(k).getNodeType() != Node.ELEMENT_NODE) continue;
                        Element columnElement = (Element) columns.item(k);
                        OnTrackColumn column = new OnTrackColumn();
                        column.name = columnElement.getAttribute("name");
                        // The first child's value is the cell text; an empty column leaves value
                        // null.
                        if (columnElement.getChildNodes().getLength()>0)
                            column.value = columnElement.getChildNodes().item(0).getNodeValue();
                        row.put(column.name, column);
                    }
                    table.addRow(row);
                }
            }
        }

        // The whole document is parsed into settings and tables before any row is converted.
        ImportOntrackBackupData(entity, settings, tables, listener);
    }

    /**
     * Turns parsed tables into buffered rows. The entries table drives the loop, sub_types
     * supplies sub-category names, categories supplies context names, and settings supply unit
     * preferences. A missing table, column or referenced row throws NullPointerException.
     */
    static void ImportOntrackBackupData(ModelEntity entity, Map<String, OnTrackSetting> settings, Map<String, OnTrackTable> tables, ProgressUpdateListener listener) throws CancelledException, DraftExistsException, ParseException {
        ImporterExporter importer = new ImporterExporter();

        System.out.println(tables.keySet());

        TargetConverter converter = entity.quantityManager();

        // Rows are processed in document order and, because finalize is called with reverseOrder
        // false, written in that order too.
        for (Map<String, OnTrackColumn> row : tables.get("entries").rowList) {
            String res = row.get("_id").value;
            String entry_time = row.get("entry_time").value;

            Integer type = Integer.parseInt(row.get("type_id").value);
            Integer sub_type = Integer.parseInt(row.get("type_id").value);

            SeedCategories category_seed;
            SeedQuantities[] quantity_seed;
            String category_name, quantity_name;
            // type_id selects the category seed, the unit the stored value is in (quantity_seed)
            // and a default unit name; any other id aborts the whole import with ParseException
            // before anything is written.
            switch (type) {
                case 0: category_seed = SeedCategories.Glucose; category_name = "Glucose"; quantity_seed = new SeedQuantities[]{mmol, l}; quantity_name = null; break;
                case 1: category_seed = SeedCategories.Food; category_name = "Food"; quantity_seed = null; quantity_name = null; break;
                case 2: category_seed = SeedCategories.Exercise; category_name = "Exercise"; quantity_seed = null; quantity_name = null; break;
                case 3: category_seed = SeedCategories.Medication; category_name = "Medication"; quantity_seed = null; quantity_name = null; break;
                case 4: category_seed = SeedCategories.Weight; category_name = "Weight"; quantity_seed = new SeedQuantities[]{kg}; quantity_name = "kg"; break;
                case 5: category_seed = SeedCategories.Blood_Pressure; category_name = "Blood Pressure"; quantity_seed = null; quantity_name = null; break;
                case 6: category_seed = SeedCategories.Pulse; category_name = "Pulse"; quantity_seed = null; quantity_name = null; break;
                case 7: category_seed = SeedCategories.HbA1c; category_name = "HbA1c"; quantity_seed = new SeedQuantities[]{percent}; quantity_name = null; break;
                case 8: category_seed = SeedCategories.Body_Metrics; category_name = "Body Metrics"; quantity_seed = null; quantity_name = "percent"; break;
                default: throw new ParseException("Bad type_id: " + type, type);
            }

            // Looks up the row's sub_type_id in sub_types; "Unfiled" and names in
            // mEmptyTranslations become an empty sub-category.
            String subCategory_name = tables.get("sub_types").rows.get(Integer.parseInt(row.get("sub_type_id").value)).get("sub_type").value;
            if (subCategory_name.equals("Unfiled") || (mEmptyTranslations != null && mEmptyTranslations.contains(subCategory_name)))
                subCategory_name = "";
            // Body Metrics rows are always filed under sub-category "Body Fat", whatever sub_types
            // said.
            switch (category_seed) {
                case Body_Metrics: subCategory_name = "Body Fat"; break;  //Body Fat is in %
                default: break;
            }

            int id = Integer.parseInt(res);
            Long categoryId = SeedModel.getHash(category_seed);
            // A setting such as "glucose_unit_preference" or "weight_unit_preference" overrides
            // the default unit name; its value is then the key into QuantitiesToQuantitiesOntrack.
            String unitPref = category_name.toLowerCase() + "_unit_preference";
            if (settings.get(unitPref) != null) quantity_name = settings.get(unitPref).value;
            Long measureId = null;

            // measureId is the model quantity named by the first seed of the unit name. An unknown
            // unit name leaves measureId null, and with no unit name the category default from
            // MainCatQuantitiesOntrack is used.
            if (quantity_name != null) {
                if (QuantitiesToQuantitiesOntrack.get(quantity_name) != null) {
                    String quantity_nameNormalized = SeedModel.tFirst(QuantitiesToQuantitiesOntrack.get(quantity_name));
                    measureId =  EntityProxy.getUIDorNull(entity.quantities().findByStringAttribute("name", quantity_nameNormalized));
                }
            } else if (categoryId != null && MainCatQuantitiesOntrack.get(categoryId) != null) {
                measureId = MainCatQuantitiesOntrack.get(categoryId);
            }

            String unitName = tables.get("sub_types").rows.get(Integer.parseInt(row.get("sub_type_id").value)).get("unit").value;
            // The context name comes from the categories table through the row's category_id, with
            // the same "Unfiled" and empty-translation blanking.
            String context_name = tables.get("categories").rows.get(Integer.parseInt(row.get("category_id").value)).get("category").value;
            if (context_name.equals("Unfiled") || (mEmptyTranslations != null && mEmptyTranslations.contains(context_name)))
                context_name = "";
            List<String> contextNames = new ArrayList<String>();
            contextNames.add(context_name);
            // contextId may be null, in which case ImportEntry matches the context by name.
            Long contextId = EntityProxy.getUIDorNull(entity.contexts().findByStringAttribute("name", context_name));
            List<Long> contextIds = new ArrayList<Long>();
            contextIds.add(contextId);

            String value = row.get("value").value;
            String note = row.get("note").value;

            Date datetime = null;
            // entry_time holds epoch milliseconds; a null time leaves datetime null.
            if (entry_time != null) {
                //entry_time is a number like "1402936586917"
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.parseLong(entry_time));
                datetime = calendar.getTime();
            }

            // Blood pressure packs both readings in one number, with the high 16 bits systolic and
            // the low 16 bits diastolic: 7864400 = 120*65536 + 80 gives 120 and 80. Each half
            // becomes its own row with the same id and the Systolic or Diastolic sub-category
            // hash.
            if (category_name.equals("Blood Pressure")) {
                long lvalue = Long.parseLong(value);
                long v1 = lvalue / 65536L; //65536 = 2^16
                long v2 = lvalue - (v1 * 65536L);

                Long subCategoryId =  SeedModel.getHash(SeedCategories.Blood_Pressure, SeedSubCategories.Systolic);
                importer.ImportEntryReverse(id, datetime, category_name, categoryId, SeedSubCategories.Systolic.toString(), contextNames, (double) v1, null, note, quantity_name, null, subCategoryId, measureId, contextIds);
                subCategoryId =  SeedModel.getHash(SeedCategories.Blood_Pressure, SeedSubCategories.Diastolic);
                importer.ImportEntryReverse(id, datetime, category_name, categoryId, SeedSubCategories.Diastolic.toString(), contextNames, (double) v2, null, note, quantity_name, null, subCategoryId, measureId, contextIds);
            } else {
                Double dvalue = null;
                if (value != null) {
                    dvalue = Double.parseDouble(value);
                }

                // Stored values are scaled numbers. Negative glucose has its sign flipped and is
                // divided by 10^12, so -5600000000000 becomes 5.6; everything else is divided by
                // 1000, so 72500 becomes 72.5.
                if (dvalue == null) {
                    //no value to scale
                } else if (dvalue<0 && category_name.equals("Glucose")) {
                    dvalue = -1*dvalue / Math.pow(10, 12);
                } else if(category_name.equals("HbA1c")) {
                    dvalue = dvalue / 1000L;
                } else {
                    dvalue = dvalue / 1000L;
                }

                // Converts from the stored unit to the preferred unit only for categories with a
                // quantity_seed (Glucose, Weight, HbA1c) and a known unit name. Glucose and HbA1c
                // keep one decimal, so 6.27 becomes 6.3; the others keep two.
                if (dvalue != null && quantity_seed != null && QuantitiesToQuantitiesOntrack.get(quantity_name) != null) {
                    dvalue = converter.convertQuantity(dvalue, getFirstEntityData(quantity_seed), getFirstEntityData(QuantitiesToQuantitiesOntrack.get(quantity_name)));
                    if (category_name.equals("Glucose") || category_name.equals("HbA1c"))
                        dvalue = Math.round(dvalue * 10.0) / 10.0; //Keep only 1 digit after the decimal point
                    else {
                        dvalue = Math.round(dvalue * 100.0) / 100.0; //Keep only 2 digits after the decimal point
                    }
                }

                // No sub-category id is passed, so ImportEntry matches the sub-category by name
                // under the category.
                importer.ImportEntryReverse(id, datetime, category_name, categoryId, subCategory_name, contextNames, dvalue, null, note, quantity_name, null, null, measureId, contextIds);
            }
        }

        // All entries are written in one pass only after every row has been converted.
        importer.finalizeImportDataReverse(entity, false, listener);
    }

    public static void ImportOurCSV(InputStream stream, ModelEntity entity, char separatorChar, ProgressUpdateListener listener) throws CancelledException, DraftExistsException, IOException {
        ImporterExporter importer = new ImporterExporter();

        // Reads with the platform default charset, as the exporters write.
        CsvReader reader = new CsvReader(stream, separatorChar, Charset.defaultCharset());
        while (reader.readRecord()) {
            String stringCounter=reader.get(0);
            Integer counter=null;
            try{ counter=Integer.parseInt(stringCounter); } catch (NumberFormatException nfe) { nfe.printStackTrace(); System.out.println("no need to worry prolly"); }
            // The header row and any row whose first cell is not a number leave counter null and
            // are skipped, as are rows with negative counters.
            if (counter==null || counter<0) continue;
            // Restores the leading digit the exporter dropped: "420370410000" becomes
            // 1420370410000 ms.
            Date datetime = new Date(Long.parseLong("1"+reader.get(1)));
            // Id columns are read at the positions given in OUR_CSV_HEADER. A missing or
            // non-numeric id throws NumberFormatException, and since nothing is written before
            // finalize, the model stays unchanged.
            Long subCategoryId = Long.parseLong(reader.get(15));
            Long categoryId = Long.parseLong(reader.get(14));
            // Several context ids are separated by "|", in the same way the names in column 5 are
            // split.
            List<String> contextId_ = Arrays.asList(reader.get(16).split("\\|"));
            List<Long> contextId = new ArrayList<Long>();
            for (String id_ : contextId_) {
                contextId.add(Long.parseLong(id_));
            }
            Long quantityId = Long.parseLong(reader.get(17));

            String subCategory = reader.get(4).trim();
            String category = reader.get(3).trim();
            // Arrays.asList gives a fixed-size list, but set is allowed, so trimming in place
            // works.
            List<String> contexts = Arrays.asList(reader.get(5).split("\\|"));
            for (int i=0; i<contexts.size(); i++) {
                contexts.set(i, contexts.get(i).trim());
            }
            String quantity = reader.get(7).trim();
            String value = reader.get(6).trim();
            String note = reader.get(8).trim();

            Double dvalue = null;
            // An empty value cell becomes a null value rather than zero.
            if (value!=null && !value.equals("")) {
                dvalue = Double.parseDouble(value);
            }

            // The counter string is parsed again to serve as the row id.
            importer.ImportEntryReverse(Integer.parseInt(stringCounter), datetime, category, categoryId, subCategory, contexts, dvalue, null, note, quantity, null, subCategoryId, quantityId, contextId);
        }
        reader.close();

        // reverseOrder true undoes the last-to-first order the exporters write, so entries are
        // created in relation order.
        importer.finalizeImportDataReverse(entity, true, listener);
    }

    public static void ImportOurCSVSimple(InputStream stream, ModelEntity entity, char separatorChar, ProgressUpdateListener listener) throws CancelledException, DraftExistsException, IOException {
        ImporterExporter importer = new ImporterExporter();

        CsvReader reader = new CsvReader(stream, separatorChar, Charset.defaultCharset());
        while (reader.readRecord()) {
            Date datetime=null;

            String stringDate = reader.get(0);
            // Tries ONTRACK_DATE_FORMAT, then MY_DATE_FORMAT, then each OTHER_DATE_FORMATS pattern
            // in order until DateUtils.isDateNormal accepts the result. A pattern that throws
            // leaves datetime at the previous attempt's value.
            try { datetime = ONTRACK_DATE_FORMAT.parse(stringDate); } catch (ParseException pe) { try { datetime = MY_DATE_FORMAT.parse(stringDate); } catch (ParseException pe2) { } }
            if (datetime==null) {
                for (String formatString : OTHER_DATE_FORMATS.keySet()) {
                    try {
                        datetime = OTHER_DATE_FORMATS.get(formatString).parse(stringDate);
                    } catch (ParseException pe2) {
                    }
                    if (DateUtils.isDateNormal(datetime)) break;
                }
            }

            // Column 7 goes through the same chain, judged by DateUtils.isTimeNormal, and is
            // dropped to null unless that check accepts the final result.
            String stringTime = reader.get(7);
            Date timeValue=null;
            try { timeValue = ONTRACK_DATE_FORMAT.parse(stringTime); } catch (ParseException pe) { try { timeValue = MY_DATE_FORMAT.parse(stringTime); } catch (ParseException pe2) { } }
            if (timeValue==null) {
                for (String formatString : OTHER_DATE_FORMATS.keySet()) {
                    try {
                        timeValue = OTHER_DATE_FORMATS.get(formatString).parse(stringTime);
                    } catch (ParseException pe2) {
                    }
                    if (DateUtils.isTimeNormal(timeValue)) break;
                }
            }
            if(!DateUtils.isTimeNormal(timeValue)) timeValue=null;

            // Rows whose date never passed isDateNormal are skipped.
            if (!DateUtils.isDateNormal(datetime)) continue;

            String subCategory = reader.get(2).trim();
            String category = reader.get(1).trim();
            List<String> contexts = Arrays.asList(reader.get(3).split("\\|"));
            for (int i=0; i<contexts.size(); i++) {
                contexts.set(i, contexts.get(i).trim());
            }

            // Simple CSV carries no ids, so the id list stays empty and every lookup in
            // ImportEntry goes by name.
            List<Long> contextIds = new ArrayList<Long>();
            String quantity = reader.get(5).trim();
            String value = reader.get(4).trim();
            String note = reader.get(6).trim();

            Double dvalue = null;
            if (value!=null && !value.equals("")) {
                dvalue = Double.parseDouble(value);
            }
            // A row is kept if it has a note, or both a category and a value. A row with no note,
            // no category and no value is skipped, while "Glucose" with value 5.6 and no note is
            // kept.
            if (note.equals("") &&(category.equals("") || dvalue==null) ) //note or both category and dvalue must exist
                continue;

            importer.ImportEntryReverse(null, datetime, category, null, subCategory, contexts, dvalue, timeValue, note, quantity, null, null, null, contextIds);
        }
        reader.close();

        importer.finalizeImportDataReverse(entity, true, listener);
    }

    /**
     * Only records the row; no model change happens until finalizeImportDataReverse.
     */
    void ImportEntryReverse(Integer id, Date datetime, String attributeParentName, Long attributeParentId, String attributeName, List<String> contextNames, Double value, Date timeValue, String note, String quantityName, NotificationHolder notification, Long attributeId, Long quantityId, List<Long> contextId) {
        ImportData entry = new ImportData();
        entry.timeValue=timeValue;
        entry.id = id;
        entry.datetime = datetime;
        entry.attributeParentName = attributeParentName;
        entry.attributeParentId = attributeParentId;
        entry.attributeName = attributeName;
        entry.contextNames = contextNames;
        entry.value = value;
        entry.note = note;
        entry.quantityName = quantityName;
        entry.notification = notification;

        entry.attributeId = attributeId;
        entry.quantityId = quantityId;
        entry.contextId = contextId;

        mImportStringData.add(entry);
    }

    /**
     * Writes the buffered rows in order, passing each call's returned entry list to the next, so
     * rows with the same time and context reuse it.
     */
    void finalizeImportDataReverse(ModelEntity entity, boolean reverseOrder, ProgressUpdateListener listener) throws CancelledException, DraftExistsException {
        if (reverseOrder) {
            Collections.reverse(mImportStringData);
        }

        Integer counter=0;
        EntryListEntity entryList=null;
        for (ImportData entry : mImportStringData) {
            counter++;
            if (listener!=null) {
                // Cancellation and progress are checked on every tenth row, so with 25 rows the
                // listener sees 10 and 20 of 25. A cancel throws after earlier rows were written,
                // and they are not undone here.
                if (counter%10==0 && listener.isCancelledAlready()) throw new CancelledException();
                if (counter%10==0) listener.onProgressUpdated(counter, mImportStringData.size());
            }

            if (counter==11) System.out.print("debug");

            entryList = ImportEntry(entity, entry, entryList);
        }
    }

    /**Import single entry*/
    static EntryListEntity ImportEntry(ModelEntity entity, ImportData entryData, EntryListEntity entryList) throws DraftExistsException {
        Boolean entryListIsNew = false;

        // Reuses the previous entry list when its time and first context match, otherwise searches
        // the model.
        entryList = findEntryList(entity, entryList, entryData.datetime, entryData.contextNames);
        if (entryList==null) {
            entryListIsNew =true;

            // Any existing draft blocks creating a new list with DraftExistsException, while rows
            // that fit an existing list still import.
            if (entity.getDraft() != null) throw new DraftExistsException();
            entryList = entity.getNewEntryListOrDraftNoInit();
            entryList.time().setManual(entryData.datetime);

            Long contextId=null;
            // With an empty id list, the context is found by the first name alone.
            if (!entryData.contextId.isEmpty()) contextId=entryData.contextId.get(0);
            EntityProxy contextEntity = entity.contexts().findByIdOrStringAttribute("name", entryData.contextNames.get(0), contextId);
            // A found context is linked directly; otherwise the list's context is reset and named
            // after the first context name through setToOrCreateNewAutomatic.
            if (contextEntity != null) {
                entryList.setEntityAttribute(EntryListEntity.FieldNames.context.toString(), contextEntity.getCurrentTarget());
            } else {
                entryList.resetContext();
                entryList.getContext().name().setToOrCreateNewAutomatic(entryData.contextNames.get(0));
            }

            // The new list is submitted before any entry is added to it.
            entity.submit(entryList, true);
        }

        // An entry with the same parent name, the same sub-category name and a value within 0.0001
        // means the row already exists, so the list is returned unchanged. A null value makes
        // unboxing throw; the catch prints it and the row goes on to be added.
        try {
            for (Entity oldEntryEntity : entryList.getEntries()) {
                EntryEntity oldEntry = (EntryEntity) oldEntryEntity;
                if (oldEntry.getAttribute().getParent().name().get().equals(entryData.attributeParentName)
                        && oldEntry.getAttribute().name().get().equals(entryData.attributeName)
                        && Math.abs(oldEntry.value().get() - entryData.value) < 0.0001) { //Duplicate entries will NOT be imported
                    return entryList;
                }
            }
        }catch (Exception e){System.out.print("gotcha");e.printStackTrace();}
        EntryEntity entry;
        // The parent attribute is matched among the main attributes by id first, then by name.
        AttributeEntity parent=(AttributeEntity) entity.mainAttributes().findByIdOrStringAttribute("name",entryData.attributeParentName, entryData.attributeParentId);
        AttributeEntity attribute = null;

        // The sub-category is searched only among the parent's children.
        if (parent!=null){
            SmartEntityList attribs = ((AttributeEntity)parent).getSmartEntityList(AttributeEntity.FieldNames.children.toString());
            attribute=(AttributeEntity) attribs.findByIdOrStringAttribute("name", entryData.attributeName, entryData.attributeId);
        } else {
            if (entryData.attributeId!=null) {
                attribute=(AttributeEntity)entity.mainAttributes().findByIdOrStringAttribute("name", "pkafkpkfsapkfakfskpaopkljqlasjdlsjadkofsapkkfspaokfsa", entryData.attributeId);
            } else if (entryData.attributeName != null && entryData.attributeName != "" && entryData.attributeName.length() > 3) {
                attribute=(AttributeEntity)entity.mainAttributes().findByIdOrStringAttribute("name", entryData.attributeName, entryData.attributeId);
            }
        }

        // Three cases: if both are found, the entry uses the existing sub-category; if only the
        // parent is found, a child named attributeName is set under it; if neither is found, both
        // names are set on a fresh entry.
        if (attribute !=null && parent!=null) {
            entry = (EntryEntity)entryList.newEntry(attribute);
            entryList.getEntries().add(null, entry);
        } else if (parent!=null) {
            entry = (EntryEntity) entryList.addEntry(null, parent);
            entry.getAttribute().name().setToOrCreateNewAutomatic(entryData.attributeName);
        } else {
            entry= (EntryEntity) entryList.addEntry(null, null);
            entry.getAttribute().getParent().name().setToOrCreateNewAutomatic(entryData.attributeParentName);
            entry.getAttribute().name().setToOrCreateNewAutomatic(entryData.attributeName);
        }

        // A quantity id selects the hashed quantity, with the name used if it must be created;
        // otherwise a non-empty name is used, and with neither the entry's quantity is left as
        // created.
        if (entryData.quantityId!=null) {
            entry.getQuantity().name().setToHashEntityOrCreateNewAutomatic(entryData.quantityId, entryData.quantityName);
        } else if (entryData.quantityName!=null && !entryData.quantityName.equals("")) {
            entry.getQuantity().name().setToOrCreateNewAutomatic(entryData.quantityName);
        }
        entry.value().setManual(entryData.value);
        // A time of day only comes from simple CSV; otherwise the entry's time is left as created.
        if (entryData.timeValue!=null) entry.time().setManual(entryData.timeValue);

        try {
            // The list note is only filled when empty, so when several rows share a list the first
            // non-empty note wins; a DuplicateValueException is ignored.
            if (entryData.note != null && !entryData.note.equals("") && (entryList.note().get() == null || entryList.note().get().equals(""))) {
                entryList.note().rename(entryData.note, true);
            }
        } catch (StringAttribute.DuplicateValueException e) {}

        // Notifications are only attached to lists created by this call, and any failure while
        // setting them up is ignored.
        if (entryData.notification != null && entryData.notification.mName != null && entryData.notification.mName != "" && entryListIsNew) {
            try {
                EntityProxy template = entity.notificationsTemplates().findByStringAttribute("name", entryData.notification.mName);

                // The description, trigger time and persistency are copied only when
                // setToEntityOrCreateNew returns true.
                if (entryList.getNotification().name().setToEntityOrCreateNew(template.getCurrentTarget(), entryData.notification.mName, true)) {
                    entryList.getNotification().description().setManual(entryData.notification.mDescription);
                    entryList.getNotification().triggerTimeMillis().setManual(entryData.notification.mTriggerTimeMillis);
                    entryList.getNotification().persistency().setManual(entryData.notification.mPersistency);
                }

                // The list is registered with the local manager whether or not the fields above
                // were copied.
                if (mNotificationLocalManager != null) mNotificationLocalManager.addNotification(entryList);
            } catch (Exception e) {
            }
        }

        return entryList;
    }

    /**
     * Builds the row source for every exporter: entries between startDate and endDate, each
     * projected to the keys the writers read. These key names must match the get calls in the
     * export methods.
     */
    public static ProjectRelation getExportRelation (ModelEntity model, Date startDate, Date endDate) {
    	EntryRelation entryRelation = new EntryRelation(model, startDate, endDate, null);

    	ProjectRelation relation = new ProjectRelation(entryRelation, false);
    	relation.addProjection("entry","parentAttributeName",false,new ProjectRelation.StringAttributeProjection(EntryEntity.FieldNames.attribute.toString(), AttributeEntity.FieldNames.parent.toString(), "name"));
    	relation.addProjection("entry","attributeName",false,new ProjectRelation.StringAttributeProjection(EntryEntity.FieldNames.attribute.toString(), "name"));
    	relation.addProjection("entry","quantityName",false,new ProjectRelation.StringAttributeProjection(EntryEntity.FieldNames.quantity.toString(), "name"));

    	// contextId and contextName are projected from the entry list, so all entries of one list
    	// share them.
    	relation.addProjection("entryList","contextId",false,new ProjectRelation.StringAttributeIdProjection(EntryListEntity.FieldNames.context.toString(), "name"));
    	relation.addProjection("entry","quantityId",false,new ProjectRelation.StringAttributeIdProjection(EntryEntity.FieldNames.quantity.toString(), "name"));
    	relation.addProjection("entry","attributeId",false,new ProjectRelation.StringAttributeIdProjection(EntryEntity.FieldNames.attribute.toString(), "name"));
    	relation.addProjection("entry","parentAttributeId",false,new ProjectRelation.StringAttributeIdProjection(EntryEntity.FieldNames.attribute.toString(), AttributeEntity.FieldNames.parent.toString(), "name"));
    	relation.addProjection("entryList","contextName",false,new ProjectRelation.StringAttributeProjection(EntryListEntity.FieldNames.context.toString(), "name"));

    	relation.addProjection("entry","entryValue",false,new ProjectRelation.NumberAttributeProjection(EntryEntity.FieldNames.value.toString()));
    	relation.addProjection("entryList","note",false, new ProjectRelation.StringAttributeProjection(EntryListEntity.FieldNames.note.toString()));
    	relation.addProjection("entryList","time",false, new ProjectRelation.DateAttributeProjection(EntryListEntity.FieldNames.time.toString()));
    	relation.addProjection("entryList","counter", false, new ProjectRelation.CounterProjection(1));

    	return relation;
    }

    /**
     * Maps a lowercase category label to its seed, with "glucosestats" for Glucose and "body fat"
     * for Body_Metrics; any other label gives null.
     */
    private static SeedCategories getSeededCategories(String category) {
    	category = category.toLowerCase();
    	SeedModel.SeedCategories seedCategory = null ;

    	if(category.equals("glucosestats")) seedCategory = SeedModel.SeedCategories.Glucose  ;
    	else if(category.equals("food")) seedCategory = SeedModel.SeedCategories.Food  ;
    	else if(category.equals("exercise")) seedCategory = SeedModel.SeedCategories.Exercise  ;
    	else if(category.equals("medication")) seedCategory = SeedModel.SeedCategories.Medication  ;
    	else if(category.equals("weight")) seedCategory = SeedModel.SeedCategories.Weight  ;
    	else if(category.equals("blood pressure")) seedCategory = SeedModel.SeedCategories.Blood_Pressure  ;
    	else if(category.equals("pulse")) seedCategory = SeedModel.SeedCategories.Pulse  ;
    	else if(category.equals("hba1c")) seedCategory = SeedModel.SeedCategories.HbA1c  ;
    	else if(category.equals("body fat")) seedCategory = SeedModel.SeedCategories.Body_Metrics  ;

    	return seedCategory;
    }

	/**
	 * Tries the OnTrack format, then the compact one; if both fail, the second ParseException
	 * reaches the caller.
	 */
	private static Date parseStringDate(String dateString) throws ParseException{
    	Date  mDate;
    	try{
    		mDate = ONTRACK_DATE_FORMAT.parse(dateString);

    	}
    	catch(ParseException e)
    	{
    		mDate = MY_DATE_FORMAT.parse(dateString);
    	}

    	return mDate;

    }


    /**
     * Rethrows any Throwable without wrapping, because the cast to T is erased and checked
     * exceptions pass through methods that do not declare them. Callers write throw sneakyThrow(e)
     * so the compiler sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T)t; }
}
