/*
 * Keeps weighted counts of how the entities in entry lists (attributes, their parents, quantities,
 * contexts, notifications) occur alone, in pairs and in triples, plus a circular average hour per
 * context, a running position rank per entity and recent value histograms, and turns these into
 * probability scores. Updates go from addManual/removeManual through changeEntryList, which runs
 * changeHeader once and changeEntry per entry; these call the change overloads, changeRank and
 * changeValue. All state lives in the byte-keyed attributes map, with separate user and seed maps
 * chosen by a boolean, and the readers sum both. Each user addition raises a shared exponent so
 * newer lists weigh more; when a returned counter passes MAX_ALLOWED, rebalanceAll scales the user
 * data down.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.interfaces.Probability;
import com.android.diabetesmodel.interfaces.ValueProbability;
import com.android.diabetesmodel.updates.SeedModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The maps must exist before any read or write, because the getters cast whatever is stored in
 * attributes. The constructor and initializeData create them.
 */
public class ProbabilityModel implements Probability {

    /**
     * Categories counted in the string-keyed counter maps; each is stored under a one-element list
     * holding the constant's name.
     */
    public enum OtherCounted {
        entryList,
        entry,
        entryNonRepeatingMain,
        graphsSelected,
        statisticsSelected
    };

    /**
     * Holds every map and scalar of the model, keyed by the byte ids in attributeIds; each getter
     * casts its value, so the type put here in initializeData must match the getter's cast.
     */
    Map<Byte,Object> attributes = new HashMap<Byte,Object>();

    /**
     * Static name-to-id table shared by all instances; ids 5 to 8 hold the seed copies of ids 1 to
     * 4.
     */
    private static Map<String,Byte> attributeIds = new HashMap<String,Byte>();

    /**
     * Number of getNextWeight(true) calls that raise the exponent by 1, which doubles the weight;
     * with 20 each addition adds 0.05.
     */
    public static int EXPONENTIAL_WEIGHT_STEP;
    /**
     * Base multiplier of every weight, and the floor that negative changes and rebalancing cannot
     * push an entity counter below.
     */
    public static int START_WEIGHT_USER;

    //ranking used for entities without a rank
    public static final float WORST_RANK = 1000;

    /**
     * changeValue evicts only when a histogram already holds more than this many values, so each
     * histogram settles at MAX_DIFFERENT_VALUES + 1 distinct values (6 by default).
     */
    public static int MAX_DIFFERENT_VALUES = 5;

    //2^28 by default
    public static int MAX_ALLOWED = (int) Math.pow(2, 28);

    static {
        // With step 20 and base 20, and the exponent starting at 1, the first weight is (int)(20 *
        // 2^1) = 40, and the first addManual gives (int)(20 * 2^1.05) = 41.
        initExponentialWeightingParams(20, 20);

        // The names only select slots in attributes; the getters and initializers must use the
        // same strings.
        attributeIds.put("avgTime",Byte.valueOf((byte)1));
        attributeIds.put("countListOfEntities",Byte.valueOf((byte)2));
        attributeIds.put("countListOthers",Byte.valueOf((byte)3));
        attributeIds.put("rankOfEntities",Byte.valueOf((byte)4));

        attributeIds.put("avgTimeSeed",Byte.valueOf((byte)5));
        attributeIds.put("countListOfEntitiesSeed",Byte.valueOf((byte)6));
        attributeIds.put("countListOthersSeed",Byte.valueOf((byte)7));
        attributeIds.put("rankOfEntitiesSeed", Byte.valueOf((byte) 8));

        attributeIds.put("userEntryListCount", Byte.valueOf((byte) 9));

        attributeIds.put("currentExponent", Byte.valueOf((byte) 10));

        attributeIds.put("valueDistribution", Byte.valueOf((byte) 11));
    }


    /**
     * Starts from empty maps, a zero user entry-list count and exponent 1.
     */
    public ProbabilityModel(){
        initializeData(true);
    }


    /**
     * The entities go into the list key in argument order, so (a, b) and (b, a) are separate
     * counters; null elements are kept and match other nulls, because ArrayList equality compares
     * element by element.
     */
    private int change(EntityData e1, EntityData e2, EntityData e3, Long time, int change, boolean seedChange) {
        List<EntityData> ids = new ArrayList<EntityData>();
        ids.add(e1);
        ids.add(e2);
        ids.add(e3);

        return change(ids, time, change, seedChange);
    }
    /**
     * Two-entity form of the same counter update; the key keeps this argument order.
     */
    private int change(EntityData e1, EntityData e2, Long time, int change, boolean seedChange) {

        List<EntityData> ids = new ArrayList<EntityData>();
        ids.add(e1);
        ids.add(e2);
        return change(ids, time, change, seedChange);
    }
    /**
     * One-entity form; the key is a list with just e1.
     */
    private int change(EntityData e1, Long time, int change, boolean seedChange) {

        List<EntityData> ids = new ArrayList<EntityData>();
        ids.add(e1);
        return change(ids, time, change, seedChange);
    }

    /**
     * Routes an OtherCounted category to the string-keyed maps under its constant name.
     */
    private int change(OtherCounted other, Long time, int change, boolean seedChange) {

        List<String> ids = new ArrayList<String>();
        ids.add(other.toString());
        return changeOtherCounted(ids, time, change, seedChange);
    }

    /**
     * Adds change to the counter keyed by this exact list of entities. Lookups work with freshly
     * built lists because ArrayList equals and hashCode depend on the elements, not on the list
     * object.
     */
    private int change(List<EntityData> entities, Long time, int change, boolean seedChange) {

        Map<List<EntityData>, Integer> counters;

        if(seedChange) {
            counters = getCountersSeed();
        } else {
            counters = getCounters();
        }

        // A key seen for the first time starts at 0, so a negative change on it stores
        // START_WEIGHT_USER.
        if(!counters.containsKey(entities)) {
            counters.put(entities, 0);
        }
        // Example with START_WEIGHT_USER 20: counter 25 and change -10 gives 15, which is clamped
        // and stored as 20. Positive changes are never clamped.
        int newChange = counters.get(entities) + change;

        //negative changes never take a counter below START_WEIGHT_USER
        if(newChange < START_WEIGHT_USER && change  < 0)
            counters.put(entities, START_WEIGHT_USER);
        else {
            counters.put(entities, newChange);
        }
        // Returns the sum before clamping (15 in the example above). Callers take the maximum of
        // these values to decide whether rebalanceAll must run.
        return newChange;
    }


    /**
     * Keeps a weighted mean hour (0 to 24) per context that wraps around midnight. changeHeader
     * calls it before that context's own counter is raised, so previous does not yet include this
     * addition.
     */
    private void changeAvgTime(EntityData e1, float hours24, int change) {

        // Removals and zero changes leave the average untouched.
        if(change < 0) {
            return;
        }

        //limit to latest 10 additions
        int previous = Math.min(get(e1, false) + get(e1, true), 10);

        //needs to be cyclic over 24 hours
        Float a = getAvgTime().get(e1);
        // The first recorded hour becomes the average as it is.
        if(a==null) {
            getAvgTime().put(e1,hours24);
        } else {
            float hours = a;

            // Shifts the new hour or the stored average by 24 so the two end up on the near side
            // of midnight. Example: stored 23, new 1: |1-23| = 22 is not below |25-23| = 2, so the
            // new hour becomes 25 and the stored 23 stays.
            if(Math.abs(hours24 - hours) < Math.abs((hours24 + 24) - hours)){

                if(Math.abs(hours24 - hours - 24) < Math.abs(hours24 - hours)) {
                    hours += 24;
                }
            } else {

                hours24 += 24;
                if(Math.abs(hours24 - hours - 24) < Math.abs(hours24 - hours)) {
                    hours += 24;
                }
            }

            // The new hour counts with weight change and the old average with weight previous (at
            // most 10). Example: previous 10, change 41, hours 23, hours24 25: (230 + 1025) / 52 =
            // 24.13, and the modulo below brings it to 0.13.
            float newEntry = change * hours24;
            float average = ((hours * previous) + (newEntry)) / (previous + change + 1);

            average %= 24;
            getAvgTime().put(e1, average);
        }
    }

    private int changeEntry(int i, Integer change, Date date, EntityData entityEntryParent, EntityData prevEntryParent, EntityData entityEntryAttribute, EntityData prevEntryAttribute, EntityData entityQuantity, EntityData context, Double value, boolean seedChange) {

        // All counters this entry touches get the same weight change; the returned maximum of
        // their pre-clamp sums feeds the overflow check in changeEntryList.
        Long time = date.getTime();
        int withoutRepeatingValueChange = 0;

        // && binds tighter than ||, so this holds when the parent is non-null and differs from the
        // previous entry's parent, including when there is none. Only the first entry in a run of
        // entries with the same parent counts here.
        Boolean repeatingValueChange = prevEntryParent == null && entityEntryParent != null || entityEntryParent != null && !entityEntryParent.equals(prevEntryParent);
        if(repeatingValueChange) {

            int maxOfChange = 0;

            // These counters, (parent, parent), (parent, parent, context), (context, context) and
            // entryNonRepeatingMain, feed the attribute-only branch of probability.
            maxOfChange = Math.max(maxOfChange, change(entityEntryParent, entityEntryParent, time, change, seedChange));
            maxOfChange = Math.max(maxOfChange, change(entityEntryParent, entityEntryParent, context, time, change, seedChange));
            maxOfChange = Math.max(maxOfChange, change(context, context, time, change, seedChange));
            maxOfChange = Math.max(maxOfChange, change(OtherCounted.entryNonRepeatingMain, time, change, seedChange));

            withoutRepeatingValueChange = Math.max(withoutRepeatingValueChange, maxOfChange);
        }

        //Parent Count
        withoutRepeatingValueChange = Math.max(withoutRepeatingValueChange, change(entityEntryParent, time, change, seedChange));

        //Parent + Context Count
        withoutRepeatingValueChange = Math.max(withoutRepeatingValueChange, change(entityEntryParent, context, time, change, seedChange));


        //Attribute + Context Count
        withoutRepeatingValueChange = Math.max(withoutRepeatingValueChange, change(entityEntryAttribute, context, time, change, seedChange));

        //Entry Count
        withoutRepeatingValueChange = Math.max(withoutRepeatingValueChange, change(OtherCounted.entry, time, change, seedChange));


        // Counts the pair (previous attribute, this attribute) only when a previous attribute was
        // passed. probabilityConditional reads it as "prevAttribute followed by downAttribute".
        withoutRepeatingValueChange = Math.max(withoutRepeatingValueChange, prevEntryAttribute != null ? Math.max(withoutRepeatingValueChange, change(prevEntryAttribute, entityEntryAttribute, time, change, seedChange)) : withoutRepeatingValueChange);

        // The (quantity, parent) pair.
        withoutRepeatingValueChange = Math.max(withoutRepeatingValueChange, change(entityQuantity, entityEntryParent, time, change, seedChange));

        withoutRepeatingValueChange = Math.max(withoutRepeatingValueChange, change(entityEntryAttribute, time, change, seedChange));

        // This counter always grows by exactly 1, whatever the weight. probabilityConditional
        // reads it as totalReal and requires at least 3.
        withoutRepeatingValueChange = Math.max(withoutRepeatingValueChange, change(entityEntryAttribute, entityEntryAttribute, time, 1, seedChange));

        // The (quantity, attribute) pair is the count that the quantity branch of probability and
        // getValueProbability read.
        withoutRepeatingValueChange = Math.max(withoutRepeatingValueChange, change(entityQuantity, entityEntryAttribute, time, change, seedChange));

        // Must run after the attribute's own counter was raised above, because changeRank
        // subtracts change from that counter to recover the weight from before this entry.
        changeRank(i, entityEntryAttribute, time, change, seedChange);
        changeValue(entityQuantity, entityEntryAttribute, time, change, value, seedChange);

        return withoutRepeatingValueChange;

    }

    /**
     * Same update and clamping as change(List, ...), but for OtherCounted categories keyed by
     * their names.
     */
    private int changeOtherCounted(List<String> entities, Long time, int change, boolean seedChange) {

        Map<List<String>, Integer> counters;

        if(seedChange) {
            counters = getCountersOtherSeed();
        } else {
            counters = getCountersOther();
        }

        // A missing category starts at 0.
        if(!counters.containsKey(entities)) {
            counters.put(entities, 0);
        }

        int newChange = counters.get(entities) + change;

        //negative changes never take a counter below START_WEIGHT_USER
        if(newChange < START_WEIGHT_USER && change < 0)
            counters.put(entities, START_WEIGHT_USER);
        else {
            counters.put(entities, newChange);
        }
        return newChange;
    }

    /**
     * Keeps a weighted average of the positions i at which an entity appears, so a lower rank
     * means it tends to come earlier in its list. The first sighting stores i itself; an absent
     * rank reads as WORST_RANK.
     */
    private int changeRank(int i, EntityData e1, Long time, int change, boolean seedChange) {

        List<EntityData> ids = new ArrayList<EntityData>();
        ids.add(e1);

        Map<List<EntityData>, Integer> counters;
        Map<EntityData, Float> ranks;

        if(seedChange) {
            counters = getCountersSeed();
            ranks = getRanksSeed();
        } else {
            counters = getCounters();
            ranks = getRanks();
        }

        // A missing counter counts as 0; Math.max(..., 1) below keeps the divisor at least 1.
        int total = 0;

        if(counters.get(ids)!= null) {
            total = counters.get(ids);
        }

        Float newRank = (float)i;

        if(ranks.get(e1) != null) {
            if(change > 0) {
                // total - change is the weight before this entry. Example: rank 2.0, old weight
                // 100, change 41, i 0: (2 * 100 + 0) / 141 = 1.418.
                newRank = (ranks.get(e1) * Math.max(total - change, 1) + (1.0f * i * change)) / (Math.max(total - change, 1) + change);
            } else {
                // Change 0 also lands here; with absChange 0 the rank keeps its value.
                int absChange = Math.abs(change);
                newRank = (ranks.get(e1) * Math.max(total, 1) + absChange - (i * absChange)) / (Math.max(total, 1) + absChange);
            }
        }

        ranks.put(e1, newRank);
        // Returns the change it was given, not the rank.
        return change;
    }

    /**
     * Entries without a value leave the histograms alone and return 0.
     */
    private int changeValue(EntityData quantity, EntityData attribute, Long time, int change, Double value, boolean seedChange) {

        if(value == null) {
            return 0;
        }

        // The key order (quantity, attribute) must match getValue(quantity, attribute) in
        // getValueProbability.
        List<EntityData> ids = new ArrayList<EntityData>();
        ids.add(quantity);
        ids.add(attribute);

        return changeValue(ids, time, change, value, seedChange);
    }

    /**
     * Adds change to the weight of one exact Double value in the histogram for this key, creating
     * the histogram through getValue if needed. Returns the value's new weight.
     */
    private int changeValue(List<EntityData> entities, Long time, int change, Double value, boolean seedChange) {

        LinkedHashMap<Double, Integer> counters = getValue(entities);

        Integer newChange = counters.get(value);

        if(newChange != null) {
            newChange += change;
        } else {
            newChange = change;

            //remove first if too much
            if(counters.keySet().size() > MAX_DIFFERENT_VALUES) {
                Double firstValue = counters.keySet().iterator().next();
                counters.remove(firstValue);
            }
        }

        //by moving to last, we implicitely store last modified
        counters.remove(value);
        // A put alone would keep an existing key at its old place in insertion order, so the
        // remove before it is needed.
        counters.put(value,newChange);

        return newChange;
    }

    /**
     * Only reads: an unseen category gives 0 and no entry is created.
     */
    private int get(OtherCounted other, boolean isSeed) {

        Map<List<String>, Integer> counters;
        counters = isSeed ? getCountersOtherSeed() : getCountersOther();
        List<String> entities = new ArrayList<String>();
        entities.add(other.toString());
        Integer c = counters.get(entities);

        if(c != null) {
            return c;
        } else {
            return 0;
        }
    }

    /**
     * Entities never ranked get WORST_RANK, which puts them behind any real position.
     */
    private float getRanking(EntityData e1, boolean isSeed) {

        Map<EntityData, Float> ranks;

        if(isSeed) {
            ranks = getRanksSeed();
        } else {
            ranks = getRanks();
        }

        Float c = WORST_RANK;
        if(ranks.get(e1)!=null) {
            c = ranks.get(e1);
        }

        return c;
    }


    /**
     * Static, so the new values apply to every instance and to weights computed afterwards. A
     * zeroLevel above 32 throws.
     */
    public static void initExponentialWeightingParams(int step, int zeroLevel) {

        EXPONENTIAL_WEIGHT_STEP = step;
        if(zeroLevel > 32) throw new RuntimeException("not allowed");
        START_WEIGHT_USER = zeroLevel;
    }

    /**
     * Brings the user data back under MAX_ALLOWED after a weighted addition. Dividing by 4096 =
     * 2^12 and lowering the exponent by 12 keeps new weights in the same ratio to the scaled
     * counts. Only the user counters and the value histograms change; seed maps, ranks and average
     * times stay as they are. prev and newValue are only printed.
     */
    private void rebalanceAll(int prev) {

        int newValue = MAX_ALLOWED / 4096;

        System.out.println("rebalancing probability model " + Integer.toString(prev) + " down to " + Integer.toString(newValue));

        setExponent(getExponent() - 12);

        for (Map.Entry<List<EntityData>, Integer> c : getCounters().entrySet()) {
            // Setting the value through the entry is allowed while iterating. Entity counters keep
            // the START_WEIGHT_USER floor; counts below 4096 otherwise become 0.
            c.setValue(Math.max(START_WEIGHT_USER, c.getValue()/ 4096));
        }

        // Category counters get no floor, so any count below 4096 becomes 0.
        for (Map.Entry<List<String>, Integer> c : getCountersOther().entrySet()) {
            c.setValue(c.getValue()/ 4096);
        }


        HashMap<List<EntityData>, LinkedHashMap<Double, Integer>> valuesAll = (HashMap<List<EntityData>, LinkedHashMap<Double, Integer>>) attributes.get(attributeIds.get("valueDistribution"));

        for(List<EntityData> list : valuesAll.keySet()) {
            LinkedHashMap<Double, Integer> values = valuesAll.get(list);
            for(Double key : values.keySet()) {
               // Replacing the value of an existing key during keySet iteration is not a
               // structural change, so no ConcurrentModificationException is thrown and the value
               // order is kept.
               values.put(key, values.get(key)/4096);
            }
        }
    }




    /**
     * Raises the exponent first, so each added list weighs a little more than the one before. With
     * the defaults the first call uses weight 41. Pair counters are kept because
     * increaseAttributesAmount is true.
     */
    public int addManual(EntryListEntity entryList) {
        return changeEntryList(entryList, getNextWeight(true), false, true);
    }



    public void addOtherCounted(EntityData context, boolean isSeed, OtherCounted counted, int change) {


        // Uses the current weight without raising the exponent. Seed calls use weight 1 instead.
        int contextWeight = getNextWeight(false);

        if(isSeed) {
            contextWeight = 1;
        }

        // The category counter always goes to the user map; only the context counter follows
        // isSeed. The time is null.
        change(counted, null, contextWeight * change, false);

        change(context, null, change * contextWeight, isSeed);

    }


    /**
     * Applies weight change to every counter that one entry list touches and returns the largest
     * pre-clamp sum reached. Contexts, notifications, attributes, parents and quantities are
     * resolved with getFinalTarget, so every wrapper of an entity updates the same keys.
     */
    public int changeEntryList(EntryListEntity entryList, int change, boolean seedChange, boolean increaseAttributesAmount) {

        EntityData context = null;
        if(entryList.getContext() != null) {
            context = entryList.getContext().getFinalTarget();
        }

        EntityData entityNotification = null;
        if(entryList.getNotification() != null) {
            entityNotification = entryList.getNotification().getFinalTarget();
        }

        // A null time skips only the average-hour update in changeHeader.
        Date time = entryList.time().get();

        int maxChange = 0;

        int headerChange = changeHeader(change, time, context, entityNotification, seedChange);
        maxChange = Math.max(maxChange, headerChange);

        AttributeEntity prevAttributeEntity = null;
        EntityData prevEntryParent = null;
        // Each entry's position i is passed on as its rank sample.
        for(int i = 0; i< entryList.size(); i++) {

            EntryEntity entryEntity = entryList.getEntry(i);
            AttributeEntity attributeEntity = entryEntity.getAttribute();
            EntityData entityEntryAttribute = attributeEntity.getFinalTarget();
            EntityData entityEntryParent = attributeEntity.getParent().getFinalTarget();
            Double value = entryEntity.value().getWithNull();
            EntityData entityQuantity = entryEntity.getQuantity().getFinalTarget();

            EntityData prevEntryParentX = null;

            // When increaseAttributesAmount is false, prevEntryParent stays null, so no (previous,
            // current) pair is counted and every entry with a parent counts as a new run in
            // changeEntry.
            if(i > 0 && increaseAttributesAmount) {
                prevAttributeEntity = entryList.getEntry(i-1).getAttribute();
                prevEntryParentX = prevAttributeEntity.getParent().getFinalTarget();
            }

            EntityData prevEntryAttributeX = null;
            if(prevEntryParentX != null) {

                prevEntryAttributeX = prevAttributeEntity.getFinalTarget();

                // prevEntryParent is updated only when the previous entry's parent resolves to
                // non-null; otherwise the older value is carried forward.
                prevEntryParent = prevEntryParentX;
            }

            int changeEntry = changeEntry(i, change, time, entityEntryParent, prevEntryParent, entityEntryAttribute, prevEntryAttributeX,
                                entityQuantity, context, value, seedChange);
            maxChange = Math.max(maxChange, changeEntry);
        }

        // Checked once after the whole list, so counters can pass MAX_ALLOWED while the list is
        // being processed. The largest sum decides whether everything is scaled down.
        if(maxChange > ProbabilityModel.MAX_ALLOWED) {
            rebalanceAll(maxChange);
        }

        return maxChange;
    }

    /**
     * Updates the list-level counters: the context's average hour, the user entry-list count, the
     * context's own counter, the entryList category, and the notification alone and paired with
     * the context. Nothing is counted without a context. Returns the largest pre-clamp sum.
     */
    public int changeHeader(int change, Date time, EntityData entityContext, EntityData entityNotification, boolean seedChange) {
        Long timeLong = null;
        int maxChange = 0;
        if(time != null && entityContext != null) {
            timeLong = time.getTime();
            // Date.getHours gives the hour, 0 to 23, in the default time zone as a whole number;
            // the minutes are dropped.
            changeAvgTime(entityContext, time.getHours(), change);
        }

        if(entityContext != null) {

            if(!seedChange) {
                // Only user additions raise the user entry-list count; seed updates and removals
                // do not.
                if(change > 0) {
                    int cap = getUserEntryListCount() + 1;
                    putUserEntryListCount(cap);
                }
            }

            //EntityData Seen count
            maxChange = Math.max(maxChange, change(entityContext, timeLong, change, seedChange));

            //OtherCounted entry list count
            maxChange = Math.max(maxChange, change(OtherCounted.entryList, timeLong, change, seedChange));

            if(entityNotification != null) {
                maxChange = Math.max(maxChange, change(entityNotification, timeLong, change, seedChange));
                maxChange = Math.max(maxChange, change(entityNotification, entityContext, timeLong, change, seedChange));
            }
        }
        return maxChange;
    }

    /**
     * Resolves each wrapper to its final target, or null when absent, before the lookup.
     */
    public int[] countAndTotal(Date time, ContextEntity context, AttributeEntity attribute, AttributeEntity prevAttribute, NotificationEntity notification, QuantityEntity quantity) {

        return countAndTotal(time,
                context != null ? context.getFinalTarget() : null,
                attribute != null ? attribute.getFinalTarget() : null,
                prevAttribute != null ? prevAttribute.getFinalTarget() :null,
                notification != null ? notification.getFinalTarget() :null,
                quantity != null ? quantity.getFinalTarget() :null);
    }

    /**
     * Without prevAttribute returns {0, 0}. Otherwise returns the user-only counts of
     * prevAttribute alone and of the pair (prevAttribute, prevAttribute).
     */
    public int[] countAndTotal(Date time, EntityData context, EntityData attribute, EntityData prevAttribute, EntityData notification, EntityData quantity) {
        if(prevAttribute != null) {
            return new int[] {get(prevAttribute, false), get(prevAttribute, prevAttribute, false)};
        }
        return new int[] {0,0};
    }

    /**
     * The read overloads resolve with getFinalTarget and build the key in argument order, in the
     * same way the writers do.
     */
    int get(Entity e1, Entity e2, Entity e3, boolean isSeed) {

        List<EntityData> ids = new ArrayList<EntityData>();
        ids.add(e1.getFinalTarget());
        ids.add(e2.getFinalTarget());
        ids.add(e3.getFinalTarget());

        return get(ids, isSeed);
    }

    public int get(Entity e1, Entity e2, boolean isSeed) {

        List<EntityData> ids = new ArrayList<EntityData>();
        ids.add(e1.getFinalTarget());
        ids.add(e2.getFinalTarget());
        return get(ids, isSeed);
    }

    int get(Entity e1, boolean isSeed) {
        List<EntityData> ids = new ArrayList<EntityData>();
        ids.add(e1.getFinalTarget());
        return get(ids, isSeed);
    }

    /**
     * Only reads the user or seed map; a missing key gives 0 and no entry is created.
     */
    int get(List<EntityData> ids, boolean isSeed) {

        Map<List<EntityData>, Integer> counters;

        if(isSeed) {
            counters = getCountersSeed();
        } else {
            counters = getCounters();
        }

        Integer c = counters.get(ids);
        if(c != null) {
            return c;
        } else {
            return 0;
        }
    }

    /**
     * Looks up the counter keyed by an empty list.
     */
    int get(boolean isSeed) {
        return get(new ArrayList<EntityData>(), isSeed);
    }

    /**
     * Returns the live map, so changes a caller makes to it change the model.
     */
    public Map<EntityData, Float> getAvgTime() {
        return (Map<EntityData, Float>) attributes.get(attributeIds.get("avgTime"));
    }

    /**
     * Live user map of counters keyed by lists of entities.
     */
    Map<List<EntityData>, Integer> getCounters() {
        return (Map<List<EntityData>, Integer>) attributes.get(attributeIds.get("countListOfEntities"));
    }

    Map<List<String>, Integer> getCountersOther() {
        return (Map<List<String>, Integer>) attributes.get(attributeIds.get("countListOthers"));
    }

    Map<List<String>, Integer> getCountersOtherSeed() {
        return (Map<List<String>, Integer>) attributes.get(attributeIds.get("countListOthersSeed"));
    }

    Map<List<EntityData>, Integer> getCountersSeed() {
        return (Map<List<EntityData>, Integer>) attributes.get(attributeIds.get("countListOfEntitiesSeed"));
    }

    /**
     * Sums the user and seed counters of the single entity.
     */
    public int getEntityDataTotal(Date date, EntityData entityData, OtherCounted entryList) {
        return get(entityData, false) + get(entityData, true);
    }


    Float getExponent() {
        return (Float) attributes.get(attributeIds.get("currentExponent"));
    }

    /**
     * Weight = (int)(START_WEIGHT_USER * 2^exponent). With the defaults it starts at 40 and
     * roughly doubles every 20 additions; after a rebalance the lower exponent gives a weight
     * about 4096 times smaller.
     */
    int getNextWeight(boolean increaseExponent) {

        if(increaseExponent) {
            setExponent(getExponent() + ((float)1 / EXPONENTIAL_WEIGHT_STEP));
        }

        return (int)((START_WEIGHT_USER) * Math.pow(2,getExponent()));
    }

    /**
     * The added 1 makes an unseen category give 1 rather than 0.
     */
    public int getOtherCounted(Date date, EntityData context, OtherCounted entryList) {

        return 1 + get(entryList, false) + get(entryList, true);
    }

    Map<EntityData, Float> getRanks() {
        return (Map<EntityData, Float>) attributes.get(attributeIds.get("rankOfEntities"));
    }

    Map<EntityData, Float> getRanksSeed() {
        return (Map<EntityData, Float>) attributes.get(attributeIds.get("rankOfEntitiesSeed"));
    }

    /**
     * Prints the sizes of the two user counter maps; it returns nothing.
     */
    public void getTotalObjectsCount() {

        Map<List<EntityData>, Integer> counter = getCounters();
        Map<List<String>, Integer> counterOthers = getCountersOther();

        System.out.println("Counters:" + Integer.toString(counter.keySet().size()) + "countersOther" + Integer.toString(counterOthers.keySet().size()));
    }

    Integer getUserEntryListCount() {
        return (Integer) attributes.get(attributeIds.get("userEntryListCount"));
    }

    /**
     * The key order (quantity, attribute) matches the one used by changeValue.
     */
    LinkedHashMap<Double, Integer> getValue(EntityData quantity, EntityData attribute) {

        List<EntityData> ids = new ArrayList<EntityData>();
        ids.add(quantity);
        ids.add(attribute);

        return getValue(ids);
    }

    /**
     * Unlike the counter reads, a miss here creates and stores an empty histogram, so plain
     * lookups add keys that rebalanceAll later walks through.
     */
    LinkedHashMap<Double, Integer> getValue(List<EntityData> ids) {

        HashMap<List<EntityData>,LinkedHashMap<Double, Integer>> valuesAll = (HashMap<List<EntityData>, LinkedHashMap<Double, Integer>>) attributes.get(attributeIds.get("valueDistribution"));
        LinkedHashMap<Double, Integer> returnValue = valuesAll.get(ids);

        //initialize value list
        if(returnValue == null) {
            returnValue = new LinkedHashMap<Double, Integer>();
            valuesAll.put(ids, returnValue);
        }
        return returnValue;
    }

    /**
     * Resolves the wrappers with getCurrentTarget before the lookup.
     */
    public ValueProbability getValueProbability(AttributeEntity attribute, QuantityEntity quantity) {
        return getValueProbability(attribute.getCurrentTarget(), quantity.getCurrentTarget());
    }

    public ValueProbability getValueProbability(EntityData attribute, EntityData quantity) {

        LinkedHashMap<Double, Integer> valueDistribution = getValue(quantity, attribute);
        // The number passed as time is the user plus seed weight of the (quantity, attribute)
        // pair, taken from the same key as the histogram.
        int time = get(quantity, attribute, false) + get(quantity, attribute, true);
        return new ValueProbability(valueDistribution, time, attribute, quantity);
    }

    /**
     * With clean true every slot is replaced with a fresh map or value; with false only missing
     * slots are filled, so state already stored is kept.
     */
    public void initializeData(boolean clean) {
        if(clean || attributes.get(attributeIds.get("avgTime")) == null)
            attributes.put(attributeIds.get("avgTime"), new HashMap<EntityData, Float>());

        if(clean || attributes.get(attributeIds.get("countListOfEntities")) == null)
            attributes.put(attributeIds.get("countListOfEntities"), new HashMap<List<EntityData>, Integer>());

        if(clean || attributes.get(attributeIds.get("countListOthers")) == null) {

            attributes.put(attributeIds.get("countListOthers"), new HashMap<List<String>, Integer>());
        }

        if(clean || attributes.get(attributeIds.get("rankOfEntities")) == null) {

            attributes.put(attributeIds.get("rankOfEntities"), new HashMap<EntityData, Float>());
        }

        if(clean || attributes.get(attributeIds.get("userEntryListCount")) == null) {

            attributes.put(attributeIds.get("userEntryListCount"), 0);
        }

        if(clean || attributes.get(attributeIds.get("currentExponent")) == null) {

            attributes.put(attributeIds.get("currentExponent"), 1f);
        }

        if(clean || attributes.get(attributeIds.get("valueDistribution")) == null) {

            attributes.put(attributeIds.get("valueDistribution"), new HashMap<List<EntityData>, LinkedHashMap<Double, Integer>>());
        }

        initializeSeedOnly(clean);
    }

    /**
     * Can reset the seed maps on their own, leaving the user data untouched.
     */
    public void initializeSeedOnly(boolean clean) {

        if(clean || attributes.get(attributeIds.get("avgTimeSeed")) == null)
            attributes.put(attributeIds.get("avgTimeSeed"), new HashMap<EntityData, Float>());

        if(clean || attributes.get(attributeIds.get("countListOfEntitiesSeed")) == null)
            attributes.put(attributeIds.get("countListOfEntitiesSeed"), new HashMap<List<EntityData>, Integer>());


        if(clean || attributes.get(attributeIds.get("countListOthersSeed")) == null)
            attributes.put(attributeIds.get("countListOthersSeed"), new HashMap<List<String>, Integer>());

        if(clean || attributes.get(attributeIds.get("rankOfEntitiesSeed")) == null) {

            attributes.put(attributeIds.get("rankOfEntitiesSeed"), new HashMap<EntityData, Float>());
        }
    }

    /**
     * Resolves each wrapper to its final target, or null, and delegates.
     */
    @Override
    public double probability(Date date, ContextEntity context, AttributeEntity attribute, AttributeEntity prevAttribute, NotificationEntity notification, QuantityEntity quantity) {
        return probability(date,
                context != null ? context.getFinalTarget() : null,
                attribute != null ? attribute.getFinalTarget() : null,
                prevAttribute != null ? prevAttribute.getFinalTarget() : null,
                notification != null ? notification.getFinalTarget() :null,
                quantity != null ? quantity.getFinalTarget() : null);
    }

    /**
     * Scores with the first non-null of quantity, prevAttribute, attribute, notification and
     * context, in that order; with all of them null it returns 1.0. The small constants added in
     * each branch keep the divisors above zero.
     */
    public double probability(Date date, EntityData context, EntityData attribute, EntityData prevAttribute, EntityData notification, EntityData quantity) {

        double probability = 1.0;

        int n1 = 0, n2 = 0, yes1 = 0, yes2 = 0;

        if(quantity != null) {

            if(prevAttribute != null) {
                int pairsNegative = get(quantity, prevAttribute, false);
                yes1 = get(quantity, prevAttribute, true) + pairsNegative;
                n1 = get(prevAttribute, false) + get(prevAttribute, true);
            }

            if(attribute != null) {
                int pairsNegative = get(quantity, attribute, false);
                yes2 = get(quantity, attribute, true) + pairsNegative;
                n2 = get(attribute, false) + get(attribute, true);
            }

            double negativeInfluence = quantity.getValue(String.class, "name", false).equals("") ? 0.025 : 0;
            // Only yes2 and n2 are divided by 20. Example: yes1 50, n1 100, yes2 40, n2 200 and a
            // non-empty name: (50 + 2) / (10 + 100 + 0.1) = 0.472.
            probability = (yes1 + yes2 /(double)20 + negativeInfluence) / (n2 /(double)20 + n1 + (double)0.1 + negativeInfluence);

        } else if (prevAttribute != null) {

            // Adds at most 0.00001, and less the worse the ranks are; with both ranks at
            // WORST_RANK it is 0.00001 / 1001.
            double rankWeight = 0.00001 / (1 + (getRanking(prevAttribute, false) * 10 + getRanking(prevAttribute, true)) / (float)11);
            int prevPairs = get(prevAttribute, context, false) + get(prevAttribute, context, true);
            int pairs = get(attribute, context, false) + get(attribute, context, true);

            int prevNeg = get(prevAttribute, false) + get(prevAttribute, true);
            int neg = get(attribute, false) + get(attribute, true);

            double negativeInfluence = prevAttribute.getValue(String.class, "name", false).equals("") ? 0.1 : 0;

            // Example: prevPairs 30, prevNeg 90, pairs 60, neg 150 and a non-empty name: (30 + 30)
            // / (60 + 50 + 0.20001) = 0.544.
            probability = (negativeInfluence + (prevPairs + prevNeg / 3.0) + rankWeight) / (pairs + neg / 3.0 + (double)0.1 + (double)0.1 + 0.00001);


        } else if (attribute != null) {

            // An attribute whose name is "" gets a fixed very low score.
            if(attribute.getValue(String.class, "name", false).equals(""))
                probability = 0.000001;
            else {
                int count1 = get(attribute, attribute, context, false);
                int count2 = get(attribute, attribute, context, true);
                int count3 = get(context, context, false);
                int count4 = get(context, context, true);

                int auto1 = get(attribute, attribute, false);
                int auto2 = get(attribute, attribute, true);
                int auto3 = get(OtherCounted.entryNonRepeatingMain, false);
                int auto4 = get(OtherCounted.entryNonRepeatingMain, true);

                // With every count at 0 the result is 0.1 / 0.1 = 1.0.
                probability = (count1 + count2 + (auto1 + auto2) / (double)3 + 0.1) / (count3 + count4+ ((auto3 + auto4) / (double)3) + (double)0.1);
            }
        } else if (notification != null) {

            int pairs = 0;

            int notAll = 0;

            // Without a context only the notification's own share is used: (nx + 0.1) / (neg +
            // 0.1).
            if(context != null) {
                pairs = get(notification, context, false) + get(notification, context, true);
                notAll = get(OtherCounted.entryList, false) + get(OtherCounted.entryList, true);
            }

            double nx = (get(notification, false) + get(notification, true)) / 5.0;

            double neg = (get(OtherCounted.entryList, false) + get(OtherCounted.entryList, true)) / 5.0;

            // Example: pair count 40, notification count 50, entryList count 500: (40 + 10 + 0.1)
            // / (500 + 100 + 0.1) = 0.0835.
            probability = (pairs + nx + 0.1) / (notAll + neg + 0.1);

        } else if (context != null) {

            int pairs = get(context, false) + get(context, true);
            int total = get(OtherCounted.entryList, false) + get(OtherCounted.entryList, true);

            // A context never seen gets a fixed score of 0.08.
            if(pairs == 0) {
                probability = 0.08;
            } else {
                Double timeModality = context.getValue(Double.class, ContextEntity.FieldNames.time_modality.toString(), false);
                Float myTime = getAvgTime().get(context.getFinalTarget());

                float timeDist = 0;
                // Each test accepts any value below the target plus 0.0001, so the first test
                // takes every modality up to 1 and the later ones take modality 2 and 3. A
                // modality of 1 without a stored hour falls through to the second test and gets 6;
                // null without a stored hour gets 8.
                if((timeModality == null || timeModality - 1 < 0.0001) && myTime != null) {
                    float dist1 = Math.abs(myTime - date.getHours() + 24);
                    float dist2 = Math.abs(myTime - date.getHours());
                    float dist3 = Math.abs(myTime - date.getHours() - 24);
                    // Circular distance in hours. Example: stored 23.5, hour 1: the candidates are
                    // 46.5, 22.5 and 1.5, so the distance is 1.5.
                    timeDist = Math.min(dist1, dist2);
                    timeDist = Math.min(timeDist, dist3);
                } else if(timeModality != null && timeModality - 2 < 0.0001) {
                    timeDist = 6;
                } else if(timeModality != null && timeModality - 3 < 0.0001) {
                    timeDist = 7;
                } else {
                    timeDist = 8;
                }
                // The added 1 keeps the divisor at least 1, so the time part is at most 0.8; in
                // the example it is 0.8 / 2.5 = 0.32.
                timeDist += 1;
                probability = (0.8);
                probability /= timeDist;

                // Adds the context's share of all entry lists, divided by 5; with 100 of 400 this
                // is 0.05, so the example above ends at 0.37.
                probability += (pairs / ((double) 5)) / total;
            }
        }

        return probability;
    }

    public double probability(Date date, EntityData entityData, OtherCounted entryList) {

        // The added 1 keeps the denominator positive for a category never counted.
        int denominator = 1 + get(entryList, false) + get(entryList, true);

        return (1.0 * (get(entityData, false) + get(entityData, true))) / denominator;
    }

    public double probabilityConditional(Date date, AttributeEntity downAttribute, AttributeEntity prevAttribute) {
        return probabilityConditional(date, 
                downAttribute != null ? downAttribute.getFinalTarget():null,
                prevAttribute!= null? prevAttribute.getFinalTarget():null);
    }

    //probability that downAttribute follows prevAttribute
    public double probabilityConditional(Date date, EntityData downAttribute, EntityData prevAttribute) {

        double probabilityConditional = 0;

        // Compares references; the same object passed for both arguments returns 0 at once.
        if(downAttribute != prevAttribute) {

            int n1 = 0;

            // Counts how often prevAttribute was directly followed by downAttribute. Without any
            // such count the result is 0 and nothing is printed.
            int prevcounts = get(prevAttribute,downAttribute,false) + get(prevAttribute,downAttribute,true);

            if(prevcounts > 0) {
                n1 = get(prevAttribute, false) + get(prevAttribute, true);

                int totalReal = get(downAttribute, downAttribute, false) + get(downAttribute, downAttribute, true);

                int n1x = get(prevAttribute,false);

                int n2_next1 = get(downAttribute, prevAttribute, false);
                int n2_next2 = get(downAttribute, prevAttribute, true);

                // Requires at least 3 occurrences of downAttribute and a positive remainder.
                // Example: n1 500, reverse order 100, prevcounts 200: 200 / 400 = 0.5.
                if(totalReal >= 3 && n1 - n2_next1 - n2_next2 > 0) {
                    probabilityConditional = (1.0 * prevcounts) / (n1 - n2_next1 - n2_next2);
                }
                System.out.println("probabilityConditional associated, " + downAttribute.toString() + ": " + Double.toString(n1) + " _ " + prevAttribute.toString() + ": " + Double.toString(n1x) + " 1->2 " + Double.toString(prevcounts) + " 2->1 " + Double.toString(n2_next1 + n2_next2) + "totalReal: " + Integer.toString(totalReal) + " Probability: " + Double.toString(probabilityConditional));
            }
        }

        return probabilityConditional;
    }

    void putUserEntryListCount(Integer cap) {
        attributes.put(attributeIds.get("userEntryListCount"), cap);
    }

    /**
     * Rebuilds from scratch: clears the user and seed data, lets seedModel seed the model again,
     * then replays each entry list of model through addManual on model's probability model. The
     * replay raises the exponent once per list, so later lists in the iteration order weigh more.
     */
    public void recalculateWithSeed(ModelEntity model, SeedModel seedModel, SeedModel.RefQuantities refs, SeedModel.APP_TYPE appType) {

        long timeBefore = System.currentTimeMillis();

        initializeData(true);

        // The numeric arguments and the null are passed to seedModel as they stand.
        seedModel.seedProbabilityModelAndQuantities(-1, 999, refs, appType, null);

        for(Entity e : model.entryLists()) {

            EntryListEntity entryListX = (EntryListEntity) e;
            model.getProbabilityModel().addManual(entryListX);
        }


        long timeAfter = System.currentTimeMillis();
        System.out.println("probability model recalculated in " + Long.toString(timeAfter-timeBefore));
    }

    /**
     * Also raises the exponent, then applies half of the new weight (integer division, so 41 gives
     * 20) through the same path with a positive change, keeping pair counters.
     */
    public int removeManual(EntryListEntity entryList) {
        return changeEntryList(entryList, getNextWeight(true) / 2, false, true);
    }

    void setExponent(Float exp) {
        attributes.put(attributeIds.get("currentExponent"), exp);
    }

    @Override
    public String toString() {
        // One line per user counter: the names of the key's non-null entities, then ":" and the
        // count; a "times:" section follows with each context's average hour.
        StringBuilder pw = new StringBuilder();

        for(Map.Entry<List<EntityData>, Integer> c : getCounters().entrySet()) {

            List<EntityData> key = c.getKey();

            for(Entity e : key) {
                if(e != null)
                    pw.append((String) e.getValue(String.class, "name", false) + " ");
            }


            pw.append(":" + c.getValue().toString() + "\n");
        }

        pw.append("times:\n");
        for(Map.Entry<EntityData, Float> c : getAvgTime().entrySet()) {
            pw.append((String) c.getKey().getValue(String.class, "name", false) + " ");
            pw.append(":" + c.getValue() + "\n");
        }

        return pw.toString();
    }


}
