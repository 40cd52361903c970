/*
 * Keeps process-wide static indexes from entity uid to entity data and hands out random ids not
 * present in them. Constructing an instance clears both indexes and refills them from the model's
 * contexts, main attributes, sub attributes, quantities, images and notifications, so every static
 * lookup reflects the model constructed last. Lookups prefer entities registered under an override
 * uid over the entity with that original uid. A separate insertion-ordered map of class strings to
 * hashes can be written out as CSV.
 */
package com.android.diabetesmodel.datapoints;

import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntityData;
import com.android.diabetesmodel.ImageManagerEntity;
import com.android.diabetesmodel.ModelEntity;
import com.csvreader.CsvWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class UidManager {
    /**
     * Maps an override uid to every entity registered under it.
     */
    static Map<Long, List<EntityData>> overrideIndex = new HashMap<>();
    /**
     * Maps an original uid to its entity; a later entity with the same uid replaces the earlier
     * one.
     */
    static Map<Long, EntityData> uidIndex = new HashMap<>();
    static Random random = new Random();
    /**
     * getNextId increments this counter, but it plays no part in the returned id.
     */
    static Long idCounter = (long) 0;

    static public LinkedHashMap<String, String> totalStringHashes = new LinkedHashMap<>();
    ModelEntity model;

    public UidManager(ModelEntity model) {
        System.out.println("UIDManager createIndices started");
        this.model = model;
        overrideIndex = new HashMap<>();
        uidIndex = new HashMap<>();

        for (Entity e : model.getManyEntityAttribute(ModelEntity.FieldNames.contexts.toString())){
            addToIndex((EntityData) e);
        }
        for (Entity e : model.getManyEntityAttribute(ModelEntity.FieldNames.mainAttributes.toString())){
            addToIndex((EntityData) e);
        }
        for (Entity e : model.getManyEntityAttribute(ModelEntity.FieldNames.subAttributes.toString())){
            addToIndex((EntityData) e);
        }
        for (Entity e : model.getManyEntityAttribute(ModelEntity.FieldNames.quantities.toString())){
            addToIndex((EntityData) e);
        }
        for (Entity e : model.ImageManager().getManyEntities(ImageManagerEntity.FieldNames.images.toString())){
            addToIndex((EntityData) e);
        }
        for (Entity e : model.getManyEntityAttribute(ModelEntity.FieldNames.notifications.toString())){
            addToIndex((EntityData) e);
        }
        System.out.println("UIDManager createIndices ended");
    }

    // draws 500 ids and keeps the last one that is valid and not in use
    private static Long generateUnusedId() {
        Long id = null;
        int attempts = 0;

        // All 500 draws run even after a good id is found. A draw that is invalid or already in
        // use keeps the previous candidate, so the result is the last acceptable draw.
        while (attempts < 500) {
            Long idGen = random.nextLong();
            if (!isValidId(idGen)) {
                idGen = id;
            } else if (isIdInUse(idGen)) {
                idGen = id;
            }
            id = idGen;
            attempts++;

        }

        // Reached only when none of the 500 draws was both positive and unused.
        if (id == null) {
            throw new RuntimeException("sorry a meteor struck your house");
        }
        return id;
    }

    private static boolean isIdInUse(Long id) {
        boolean uidIsOverridden = overrideIndex.keySet().contains(id);
        boolean uidIsOrig = uidIndex.keySet().contains(id);
        if (uidIsOverridden || uidIsOrig) {
            return true;
        } else {
            return false;
        }
    }

    public static void addToIndex(EntityData e) {
        uidIndex.put(e.getUIDorig(), e);

        if (e.getUIDoverride() != null) {
            // The lookup uses the override uid, but a new list is stored under getUID(); the same
            // entity is never added to a list twice.
            List<EntityData> aEntityDatas = overrideIndex.get(e.getUIDoverride());
            if (aEntityDatas == null) {//key does not exist
                aEntityDatas = new ArrayList<>();
                overrideIndex.put(e.getUID(), aEntityDatas);
            }
            if (!aEntityDatas.contains(e)) {
                aEntityDatas.add(e);
            }
        }
    }


    public static void addTotalStringHash(String classString, Long hash) {
        totalStringHashes.put(classString, Long.toString(hash));
    }

    private static boolean isValidId(Long id) {
        // Only strictly positive ids pass; zero and every negative value are rejected.
        if (0 < id && -1 != id) {
            return true;
        } else {
            return false;
        }
    }

    public void createIndices(ModelEntity m) {
    }

    public static EntityData getFirstFromIndex(Long uid) {
        List<EntityData> aEntityDatas = getFromIndex(uid);
        EntityData o = null;
        // Returns null when neither index knows the uid.
        if (!aEntityDatas.isEmpty()) {
            o = aEntityDatas.get(0);
        }
        return o;
    }

    public static List<EntityData> getFromIndex(Long uid) {
        // The override list is returned as the index's own list, so callers that change it also
        // change the index. The entity under the original uid is used only when that list is
        // absent or empty.
        List<EntityData> aEntityDatas = overrideIndex.get(uid);
        if (aEntityDatas == null) {
            aEntityDatas = new ArrayList<>();
        }

        if (aEntityDatas.isEmpty()) {
            EntityData e = uidIndex.get(uid);
            if (e != null) {
                aEntityDatas.add(e);
            }
        }
        return aEntityDatas;
    }

    public static Long getNextId() {
        Long id = generateUnusedId();
        Long i = idCounter;
        idCounter += 1;
        return id;
    }


    public static void writeTotalStringHashToFile(FileOutputStream stream) {
        // Writes one comma-separated record per entry, key then hash, in insertion order and in
        // the platform default charset. A row that fails to write is logged, and the remaining
        // rows are still written.
        CsvWriter csvOutput = new CsvWriter(stream, ',', Charset.defaultCharset());


        for (Map.Entry<String, String> entry : totalStringHashes.entrySet()) {
            try {

                csvOutput.writeRecord(new String[]{entry.getKey(), entry.getValue()});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // must close the object
        csvOutput.close();
    }


}
