/*
 * Computes health statistics such as glucose, weight and BMI, blood pressure, lab values, entry
 * counts and active timers, and returns them as maps from StatisticsKey to Double. getStats reads
 * the stored provider-method name, calls that method by reflection over a 30-day range and turns
 * NaN into null. Series-based providers split a data-point series into day windows with
 * getDayFiltered and then run each aggregator over every window through getAggregated.
 * Relation-based providers chain an entry relation, a unit conversion, a per-date grouping and a
 * last-days grouping before reading the aggregate rows. Entities in a group are ranked by how
 * often they were selected, and hide and unHide write new selection counts from that ranking.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.datapoints.ConvertedSeries;
import com.android.diabetesmodel.datapoints.DateUtils;
import com.android.diabetesmodel.interfaces.TimeSeriesDataPoint;
import com.android.diabetesmodel.relation.Aggregators.AverageAggregator;
import com.android.diabetesmodel.relation.Aggregators.CountAggregator;
import com.android.diabetesmodel.relation.Aggregators.MaxAggregator;
import com.android.diabetesmodel.relation.Aggregators.MinAggregator;
import com.android.diabetesmodel.relation.ConvertRelation;
import com.android.diabetesmodel.relation.EntryRelation;
import com.android.diabetesmodel.relation.IterativeGroupRelation;
import com.android.diabetesmodel.relation.LastDaysGroupExpression;
import com.android.diabetesmodel.relation.NamedAttributeAggregator;
import com.android.diabetesmodel.relation.ProjectRelation;
import com.android.diabetesmodel.relation.Relation;
import com.android.diabetesmodel.relation.expressions.ColumnDouble;
import com.android.diabetesmodel.relation.expressions.ColumnsMatcher;
import com.android.diabetesmodel.relation.expressions.HaveColumnsMatcher;
import com.android.diabetesmodel.relation.expressions.HaveColumnsOrMatcher;
import com.android.diabetesmodel.statistics.Average;
import com.android.diabetesmodel.statistics.CountDayAvgAggregator;
import com.android.diabetesmodel.statistics.CountPercentAggregator;
import com.android.diabetesmodel.statistics.Max;
import com.android.diabetesmodel.statistics.MetaStatistics;
import com.android.diabetesmodel.statistics.Min;
import com.android.diabetesmodel.statistics.StatisticsKey;
import com.android.diabetesmodel.statistics.TimeSeriesDataPointAggregator;
import com.android.diabetesmodel.updates.SeedModel;
import com.android.diabetesmodel.updates.SeedModelHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Persistent statistic entity whose fields are declared to the proxy layer in the static block;
 * the converter field is built lazily and kept per instance.
 */
public class StatisticsEntity extends EntityProxy {
    private EntryFilterConverter mEntryFilterConverter;

    static {
        // The byte ids name the class and each field in the entity registry, so two registered
        // fields of this class must not share an id.
        registerClass(StatisticsEntity.class, (byte) 10);
        registerField(StatisticsEntity.class, "entryFilters", (byte) 1, ManyEntities.class)
                .setTargetEntityDescriptorProxyClass(EntryFilterEntity.class);
        registerField(StatisticsEntity.class, "name", (byte) 2, String.class);
        registerField(StatisticsEntity.class, FieldNames.resultMapProviders, (byte) 3, ArrayList.class);
        registerField(StatisticsEntity.class, FieldNames.groups, (byte) 4, ArrayList.class);
    }

    /**
     * Returns the group's statistics in the TreeMap's descending key order, so the most often
     * selected statistic comes first.
     */
    public static List<StatisticsEntity> getStatisticsInGroupOrdered(final ModelEntity model, Enum group) {
        final TreeMap<Integer, StatisticsEntity> statisticsProbabilityInGroup = getStatisticsProbabilityInGroup(model, group);
        List<StatisticsEntity> values = new ArrayList<>(statisticsProbabilityInGroup.values());

        return values;
    }

    /**
     * Builds a map from selection rank to statistic for one group; the reversed comparator makes
     * iteration and firstKey() start at the highest key.
     */
    public static TreeMap<Integer, StatisticsEntity> getStatisticsProbabilityInGroup(final ModelEntity model, Enum group) {
        ProbabilityModel probabilityModel = model.getProbabilityModel();

        SmartEntityList<StatisticsEntity> statistics = model.statistics();
        TreeMap<Integer, StatisticsEntity> statisticsProbability = new TreeMap<Integer, StatisticsEntity>(new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs.compareTo(rhs) * -1;
            }
        });

        // i counts only the matching statistics, so each key gets a growing offset; for example,
        // two statistics with total 5 get keys 6 and 7.
        int i = 0;
        for (Entity entity : statistics) {
            if (((StatisticsEntity) entity).getGroups().contains(group.toString())) {
                i++;
                // Each key is the statistic's selection total plus its running position in the
                // group.
                int key = probabilityModel.getEntityDataTotal(null, entity.getFinalTarget(), ProbabilityModel.OtherCounted.statisticsSelected) + i;
                // Keys must be unique in the map, so a clash is moved up by one: a total of 4 at
                // position 3 gives 7, which becomes 8 if 7 is already taken.
                while (statisticsProbability.containsKey(key)) {
                    key++;
                }
                statisticsProbability.put(key, (StatisticsEntity) entity);
            }
        }

        return statisticsProbability;
    }

    /**
     * Widens an Integer to a Double and lets null through as null.
     */
    public static Double cID(Integer x) {
        if (x != null) {
            return new Double((double) x);
        }
        return null;
    }

    /**
     * Rebuilds each string key as a StatisticsKey; values are carried over unchanged.
     */
    public static <T> Map<StatisticsKey, T> convertRawToKeyedMap(Map<String, T> rawMap) {
        Map<StatisticsKey, T> mwdMapKeyed = new HashMap<>();
        for (String key : rawMap.keySet()) {
            StatisticsKey statisticsKey = new StatisticsKey(key);
            mwdMapKeyed.put(statisticsKey, rawMap.get(key));
        }
        return mwdMapKeyed;
    }

    /**
     * Runs the aggregator once per key's point list and merges everything it returns; one list can
     * yield several keys, and a key seen again overwrites the earlier value.
     */
    public static Map<StatisticsKey, Double> getAggregated(HashMap<StatisticsKey, ArrayList<TimeSeriesDataPoint>> dListMap, TimeSeriesDataPointAggregator dAgg) {
        Map<StatisticsKey, Double> resultMap = new HashMap<>();
        for (StatisticsKey key : dListMap.keySet()) {
            ArrayList<TimeSeriesDataPoint> dList = dListMap.get(key);
            HashMap<StatisticsKey, Double> agged = dAgg.aggregate(dList, key);
            // An aggregator may return null, for example for a window it cannot compute, and that
            // window then adds nothing.
            if (agged != null)
                resultMap.putAll(agged);
        }
        return resultMap;
    }

    /**
     * Counts the rows from the first entry filter's contexts in the date range whose active-timer
     * projection is true, and stores the total under the plain count key.
     */
    public Map<StatisticsKey, Double> activeTimers(Date startTime, Date endTime) {
        int i = 0;
        Map<StatisticsKey, Double> resultMap = new HashMap<>();
        EntryFilterEntity entryFilter = (EntryFilterEntity) entryFilters().get(0);
        // Only the first entry filter is read, so this statistic expects at least one filter to
        // exist.
        EntryRelation entryRelation = new EntryRelation(getModel(), startTime, endTime, entryFilter.getManyEntities("contexts"));
        ProjectRelation proj = new ProjectRelation(entryRelation, false);
        proj.addProjection("entry", "isActiveTimer", true, new ProjectRelation.ActiveTimerProjection("entry"));
        Iterator<Map<String, Object>> iterator = proj.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> next = iterator.next();
            boolean isActive = (boolean) next.get("isActiveTimer");
            if (isActive) {
                i++;
            }
        }
        resultMap.put(new StatisticsKey(Aggregators.count.toString()), (double) i);

        return resultMap;
    }

    /**
     * Derives BMI from each averaged weight and the last entered height, and records the height
     * under s1 in its entered unit.
     */
    HashMap<StatisticsKey, Double> addBmiDescriptor(Map<StatisticsKey, Double> agged, MetaStatistics met) {
        Enum currentGrouping = Groupings.day;
        HashMap<StatisticsKey, Double> resultMap = new HashMap<>();

        // Height stays NaN when no height was ever entered, and each BMI then comes out NaN, which
        // deNaNify later turns into null.
        Double heightM = Double.NaN;
        EntityData heightEd = SeedModel.getFirstEntityData(new Enum[]{SeedModel.SeedCategories.Body_Metrics, SeedModel.SeedSubCategories.Height});
        EntityData inEd = SeedModel.getFirstEntityData(new Enum[]{SeedModel.SeedQuantities.in});
        EntityData cmEd = SeedModel.getFirstEntityData(new Enum[]{SeedModel.SeedQuantities.cm});
        EntityData mEd = SeedModel.getFirstEntityData(new Enum[]{SeedModel.SeedQuantities.m});
        EntityData kgEd = SeedModel.getFirstEntityData(new Enum[]{SeedModel.SeedQuantities.kg});

        Double heightIn = getModel().getProbabilityModel().getValueProbability(heightEd, inEd).getLastEnteredValue();
        Double heightCm = getModel().getProbabilityModel().getValueProbability(heightEd, cmEd).getLastEnteredValue();
        if (heightCm != null) {
            resultMap.put(new StatisticsKey(Descriptor.s1.toString()), heightCm);
            heightM = getModel().quantityManager().convertQuantity(heightCm, cmEd, mEd);
        }

        // This block runs after the centimetre one, so when both units have a last value the inch
        // height replaces the centimetre height.
        if (heightIn != null) {
            resultMap.put(new StatisticsKey(Descriptor.s1.toString()), heightIn);
            heightM = getModel().quantityManager().convertQuantity(heightIn, inEd, mEd);
        }

        for (StatisticsKey key : agged.keySet()) {
            Double avg = agged.get(key);
            // The average is in the series' most frequent unit, so it is converted to kilograms
            // before the division.
            EntityData quat = met.dataPointCollections.get(key.getSeriesNum()).getMostFrequentQuantity().getCurrentTarget();
            Double weightKg = getModel().quantityManager().convertQuantity(avg, quat, kgEd);
            // BMI is kilograms over metres squared; for example, 70 kg at 1.75 m gives 70 / 3.0625
            // ≈ 22.86.
            Double bmi = weightKg / (heightM * heightM);
            StatisticsKey bmiKey = key.addDescriptor(Descriptor.bmi);
            resultMap.put(bmiKey, bmi);
            // The high/low value is what the quantity manager returns for the BMI against the
            // thresholds 14, 18, 25 and 30.
            resultMap.put(bmiKey.addDescriptor(Descriptor.highLow), (double) getModel().quantityManager().getTargetHighLow(bmi, new Double[]{14d, 18d, 25d, 30d}));
        }
        return resultMap;
    }

    /**
     * Creates a new entry filter entity, adds it to entryFilters and returns its proxy.
     */
    public EntryFilterEntity addEntryFilter() {
        return (EntryFilterEntity) createAndAddDataAndProxyFor("entryFilters");
    }

    /**
     * Adds a group name once; returns false when the name is already present.
     */
    public boolean addGroup(Enum group) {
        boolean result = false;
        ArrayList<String> previousGroups = getValue(ArrayList.class, FieldNames.groups.toString(), false);
        // When the list is empty it is written back with setValue, and the add below then changes
        // that same list object.
        if (previousGroups.size() == 0) {
            setValue(ArrayList.class, FieldNames.groups.toString(), previousGroups);
        }
        if (!previousGroups.contains(group.toString())) {
            previousGroups.add(group.toString());
            result = true;
        }
        return result;
    }

    /**
     * Replaces each window's point list with the list that MetaStatistics builds for its high/low
     * check, under the same key plus the highLow descriptor.
     */
    HashMap<StatisticsKey, ArrayList<TimeSeriesDataPoint>> addHighLowDescriptor(Map<StatisticsKey, ArrayList<TimeSeriesDataPoint>> agged, MetaStatistics met) {
        Enum currentGrouping = Groupings.day;
        HashMap<StatisticsKey, ArrayList<TimeSeriesDataPoint>> resultMap = new HashMap<>();

        for (StatisticsKey key : agged.keySet()) {
            ArrayList<TimeSeriesDataPoint> dList = met.isTargetHighLow(key, agged.get(key));
            resultMap.put(key.addDescriptor(Descriptor.highLow), dList);
        }
        return resultMap;
    }

    /**
     * Adds a highLow entry for every key in the map that has none yet, computed from that key's
     * value.
     */
    Map<StatisticsKey, Double> addHomogenHighLowDescriptors(Map<StatisticsKey, Double> agged, MetaStatistics met) {
        // New keys are gathered in a separate map and merged after the loop, because putting them
        // into agged while iterating its key set would break the iteration.
        Map<StatisticsKey, Double> sup = new HashMap<>();
        for (StatisticsKey key : agged.keySet()) {
            StatisticsKey keyHighLow = key.addDescriptor(Descriptor.highLow);
            if (agged.get(keyHighLow) == null) {
                sup.put(keyHighLow, (double) met.isTargetHighLow(key, agged.get(key)));
            }
        }
        // The argument map is changed in place as well as returned, so callers may ignore the
        // return value.
        agged.putAll(sup);
        return agged;
    }

    /**
     * Builds blood pressure and pulse statistics for the windows today, 7, 14 and 30 days through
     * a chain of relations, then reads each aggregate row into the result.
     */
    public Map<StatisticsKey, Double> bloodPressureStats(Date startTime, Date endTime) {
        Map<StatisticsKey, Double> resultMap = new HashMap<>();

        final EntryFilterEntity entryFilter = (EntryFilterEntity) entryFilters().get(0);
        final Relation r1 = entryFilter.getRelationWithHighLow(startTime, endTime);
        // Converts entry values to common units into the entryValueConverted column before any
        // averaging.
        final ConvertRelation r2 = new ConvertRelation(r1, getModel().quantityManager(), "entryValueConverted", true);
        Set<IterativeGroupRelation.Expression> expr1s = new HashSet<>();
        Set<IterativeGroupRelation.Expression> exprs = new HashSet<>();
        exprs.add(new IterativeGroupRelation.ColumnExpression("entryDate"));
        // Grouping by entryDate merges rows that share a date, so systolic, diastolic and pulse
        // values entered together end up in one row.
        IterativeGroupRelation r3 = new IterativeGroupRelation(r2, exprs);
        r3.addAggregation(new NamedAttributeAggregator(Arrays.asList(new String[]{"entryDate"})));

        Set<IterativeGroupRelation.Expression> exprs1 = new HashSet<>();
        exprs1.add(new LastDaysGroupExpression("entryDate", 0));
        exprs1.add(new LastDaysGroupExpression("entryDate", 7));
        exprs1.add(new LastDaysGroupExpression("entryDate", 14));
        exprs1.add(new LastDaysGroupExpression("entryDate", 30));

        // Each LastDaysGroupExpression defines one window over entryDate, and each produces its
        // own set of aggregates.
        IterativeGroupRelation groupRelation = new IterativeGroupRelation(r3, exprs1);
        Long s1Id = SeedModelHelper.getFstEd(SeedModel.SeedCategories.Blood_Pressure, SeedModel.SeedSubCategories.Systolic).getUID();
        Long s2Id = SeedModelHelper.getFstEd(SeedModel.SeedCategories.Blood_Pressure, SeedModel.SeedSubCategories.Diastolic).getUID();
        Long s3Id = SeedModelHelper.getFstEd(SeedModel.SeedCategories.Pulse, SeedModel.SeedSubCategories.__).getUID();
        // Maps each attribute id to its series descriptor. These mappings are registered on r2
        // before groupRelation.iterator() is called.
        r2.addAttributeIdStatisticsDescriptorMap(Arrays.asList(new Enum[]{Descriptor.s1}), s1Id);
        r2.addAttributeIdStatisticsDescriptorMap(Arrays.asList(new Enum[]{Descriptor.s2}), s2Id);
        r2.addAttributeIdStatisticsDescriptorMap(Arrays.asList(new Enum[]{Descriptor.s3}), s3Id);
        // Per-attribute columns in the grouped rows are named by the attribute's UID followed by
        // "$highLow" or "$entryValue".
        String s1HighLowColumn = s1Id.toString() + "$highLow";
        String s2HighLowColumn = s2Id.toString() + "$highLow";

        String s1EntryValueColumn = s1Id.toString() + "$entryValue";
        String s2EntryValueColumn = s2Id.toString() + "$entryValue";
        String s3EntryValueColumn = s3Id.toString() + "$entryValue";

        // Aggregator names are joined with "_" from an aggregator and descriptors, and
        // StatisticsKey.convertAll later reads them back into keys.
        groupRelation.addAggregation(new CountAggregator(Aggregators.countPercent.toString() + "_" + Descriptor.HighTop.toString() + "_" + Descriptor.any.toString(), true, new ColumnsMatcher(Arrays.asList(new String[]{s1HighLowColumn, s2HighLowColumn}), Arrays.asList(new Integer[]{70, 70}), 2)));
        groupRelation.addAggregation(new CountAggregator(Aggregators.countPercent.toString() + "_" + Descriptor.AboveNormal.toString() + "_" + Descriptor.s1, true, new ColumnsMatcher(Arrays.asList(new String[]{s1HighLowColumn}), Arrays.asList(new Integer[]{60}), 2)));
        groupRelation.addAggregation(new CountAggregator(Aggregators.countPercent.toString() + "_" + Descriptor.AboveNormal.toString() + "_" + Descriptor.s2, true, new ColumnsMatcher(Arrays.asList(new String[]{s2HighLowColumn}), Arrays.asList(new Integer[]{60}), 2)));
        groupRelation.addAggregation(new CountAggregator(Aggregators.countPercent.toString() + "_" + Descriptor.Normal.toString() + "_" + Descriptor.all.toString(), true, new ColumnsMatcher(Arrays.asList(new String[]{s1HighLowColumn, s2HighLowColumn}), Arrays.asList(new Integer[]{50, 50}), 3)));

        // count and countDayAvg count only rows that have both the systolic and the diastolic
        // high/low column.
        groupRelation.addAggregation(new CountAggregator(Aggregators.count.toString(), false, new HaveColumnsMatcher(Arrays.asList(new String[]{s1HighLowColumn, s2HighLowColumn}))));
        groupRelation.addAggregation(new CountAggregator(Aggregators.countDayAvg.toString(), false, new HaveColumnsMatcher(Arrays.asList(new String[]{s1HighLowColumn, s2HighLowColumn}))));
        groupRelation.addAggregation(new AverageAggregator(Aggregators.avg.toString() + "_" + Descriptor.s1.toString(), new ColumnDouble(s1EntryValueColumn)));

        groupRelation.addAggregation(new AverageAggregator(Aggregators.avg.toString() + "_" + Descriptor.s3.toString(), new ColumnDouble(s3EntryValueColumn)));

        groupRelation.addAggregation(new AverageAggregator(Aggregators.avg.toString() + "_" + Descriptor.s2.toString(), new ColumnDouble(s2EntryValueColumn)));

        groupRelation.addAggregation(new MinAggregator(Aggregators.min.toString() + "_" + Descriptor.s1.toString(), new ColumnDouble(s1EntryValueColumn)));
        groupRelation.addAggregation(new MinAggregator(Aggregators.min.toString() + "_" + Descriptor.s2.toString(), new ColumnDouble(s2EntryValueColumn)));

        groupRelation.addAggregation(new MaxAggregator(Aggregators.max.toString() + "_" + Descriptor.s1.toString(), new ColumnDouble(s1EntryValueColumn)));
        groupRelation.addAggregation(new MaxAggregator(Aggregators.max.toString() + "_" + Descriptor.s2.toString(), new ColumnDouble(s2EntryValueColumn)));

        Iterator<Map<String, Object>> stuff = groupRelation.iterator();
        while (stuff.hasNext()) {
            Map<String, Object> next = stuff.next();
            // Each row holds the aggregates of one window, so merging all rows gives every
            // window's values.
            resultMap.putAll(StatisticsKey.convertAll(next));
        }
        // The high/low descriptors are added by the conversion relation, which holds the
        // attribute-to-descriptor mappings.
        resultMap = r2.addHighLowDescriptor(resultMap);
        return resultMap;
    }

    /**
     * Turns NaN results such as an average over an empty window into null; replacing a value for a
     * key that already exists is allowed while iterating the key set.
     */
    Map<StatisticsKey, Double> deNaNify(Map<StatisticsKey, Double> stats) {
        for (StatisticsKey key : stats.keySet()) {
            if (stats.get(key).isNaN()) {
                stats.put(key, null);
            }
        }
        return stats;
    }

    /**
     * The list is tied to the filters' name attribute.
     */
    public SmartEntityList<EntryFilterEntity> entryFilters() {
        return getSmartEntityList("entryFilters").setAttribute("name");
    }

    /**
     * Delegates to the lazily built converter, so every call shares one converter per entity.
     */
    public ConvertedSeries getConvertedModifiedSeries(EntryFilterEntity entryFilter, Date startTime, Date endTime) {
        return getEntryFilterConverter().getConvertedModifiedSeries(entryFilter, startTime, endTime);
    }

    /**
     * Builds one point per entry date with a null value, for statistics that only count entries.
     */
    protected List<TimeSeriesDataPoint> getDatesOnly(Date startTime, Date endTime) {
        List<TimeSeriesDataPoint> result = new ArrayList<>();
        EntryFilterEntity entryFilter = (EntryFilterEntity) entryFilters().get(0);
        // With no entry filter the result is an empty list and every count is zero.
        if (entryFilter != null) {
            Iterator<Map<String, Object>> iterator = entryFilter.getDateNoFilter(startTime, endTime).iterator();
            while (iterator.hasNext()) {
                Map<String, Object> next = iterator.next();
                Date date = (Date) next.get("entryDate");
                result.add(new TimeSeriesDataPoint(date, null));
            }
        }
        return result;
    }

    /**
     * Splits each key's points into windows named by dayFilters, adding a day filter to each key;
     * dayFilters must be in ascending order so that each window is wider than the one before.
     */
    HashMap<StatisticsKey, ArrayList<TimeSeriesDataPoint>> getDayFiltered(Map<StatisticsKey, List<TimeSeriesDataPoint>> mwdMap, int[] dayFilters) {
        Groupings currentGrouping = Groupings.day;
        HashMap<StatisticsKey, ArrayList<TimeSeriesDataPoint>> resultMap = new HashMap<>();

        for (StatisticsKey key : mwdMap.keySet()) {
            List<TimeSeriesDataPoint> mwdList = mwdMap.get(key);

            long[] timestamps = new long[dayFilters.length];
            StatisticsKey[] keys = new StatisticsKey[dayFilters.length];
            for (int i = 0; i < timestamps.length; i++) {
                keys[i] = key.addFilter(currentGrouping, Integer.toString(dayFilters[i]));
                resultMap.put(keys[i], new ArrayList<TimeSeriesDataPoint>());


                // A filter of 0 means since the start of today; any other n means the moment n
                // days before now.
                if (dayFilters[i] == 0) {
                    timestamps[i] = DateUtils.startOfDay(null);
                } else {
                    timestamps[i] = DateUtils.changeByDays(dayFilters[i] * -1).getTime();
                }
            }

            // a point newer than a cut-off also belongs to every later (wider) range
            for (TimeSeriesDataPoint mwd : mwdList) {
                BREAK:
                {
                    for (int i = 0; i < timestamps.length; i++) {
                        // The comparison is strict, so a point exactly at a cut-off belongs only
                        // to wider windows. For {0, 7, 14, 30}, a point from 3 days ago falls into
                        // the 7, 14 and 30 windows, and a point older than 30 days into none.
                        if (mwd.time > timestamps[i]) {
                            for (int ii = i; ii < timestamps.length; ii++) {
                                resultMap.get(keys[ii]).add(mwd);
                            }
                            // The labelled break skips the remaining cut-offs, because the point
                            // has already been added to every window it belongs to.
                            break BREAK;
                        }
                    }
                }
            }
        }

        return resultMap;
    }

    /**
     * Matches names case-insensitively and returns the first match, or null when none matches.
     */
    public EntryFilterEntity getEntryFilterByName(String name) {
        EntryFilterEntity entityFilter = null;
        for (Entity entity : entryFilters()) {
            if (((EntryFilterEntity) entity).name().get().toLowerCase().equals(name.toLowerCase())) {
                entityFilter = (EntryFilterEntity) entity;
                break;
            }
        }
        return entityFilter;
    }

    /**
     * Created on first use with the model's quantity manager and reused afterwards.
     */
    public EntryFilterConverter getEntryFilterConverter() {
        if (mEntryFilterConverter == null) {
            mEntryFilterConverter = new EntryFilterConverter(getModel().quantityManager());
        }
        return mEntryFilterConverter;
    }

    public ArrayList<String> getGroups() {
        return getValue(ArrayList.class, FieldNames.groups.toString(), false);
    }

    /**
     * A new filter's name is set with setAutomatic.
     */
    public EntryFilterEntity getOrCreateEntryFilterByName(String name) {
        EntryFilterEntity entryFilterByName = getEntryFilterByName(name);
        if (entryFilterByName == null) {
            entryFilterByName = addEntryFilter();
            entryFilterByName.name().setAutomatic(name);
        }
        return entryFilterByName;
    }

    /**
     * Only the first entry of resultMapProviders is used. It must name a public method of this
     * class that takes a start Date and an end Date, as listed in MapProviderNames.
     */
    public Map<StatisticsKey, Double> getStats() {
        HashMap<StatisticsKey, Double> resultMap = new HashMap<>();
        ArrayList methodNames = getValue(ArrayList.class, FieldNames.resultMapProviders.toString(), false);
        // Every provider gets the same range covering the last 30 days, which the 30-day windows
        // rely on.
        AbstractMap.SimpleImmutableEntry<Date, Date> dateRange = DateUtils.getDateRangeDays(-30);
        Method method = null;
        try {
            method = getClass().getMethod(methodNames.get(0).toString(), Date.class, Date.class);
            Map<StatisticsKey, Double> result = (Map<StatisticsKey, Double>) method.invoke(this, dateRange.getKey(), dateRange.getValue());
            // Only a successful call is de-NaNified; on any reflection failure the trace is
            // printed and an empty map is returned.
            return deNaNify(result);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            if (method != null) {
                System.err.println("erroreous method: " + method.getName());
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return resultMap;
    }

    /**
     * Same as getStats, with each key turned into its string form.
     */
    public Map<String, Double> getStatsRaw() {
        Map<String, Double> result = new HashMap<>();
        Map<StatisticsKey, Double> stats = getStats();
        for (StatisticsKey key : stats.keySet()) {
            result.put(key.toString(), stats.get(key));
        }
        return result;
    }

    /**
     * Computes glucose averages, maxima, minima, high/low flags, counts, daily counts and
     * threshold percentages for the windows today, 7, 14 and 30 days.
     */
    public Map<StatisticsKey, Double> glucoseStats(Date startTime, Date endTime) {
        final EntryFilterEntity entryFilter = (EntryFilterEntity) entryFilters().get(0);
        Map<StatisticsKey, Double> resultMap = new HashMap<>();
        ConvertedSeries converted = getConvertedModifiedSeries(entryFilter, startTime, endTime);
        MetaStatistics metaStatistics = new MetaStatistics(getModel(), converted);
        HashMap<StatisticsKey, List<TimeSeriesDataPoint>> mwdMap = new HashMap<>();
        // The series is wrapped as read-only because one list feeds every window and every
        // aggregator.
        List<TimeSeriesDataPoint> mwdList = Collections.<TimeSeriesDataPoint>unmodifiableList(converted);
        mwdMap.put(new StatisticsKey(), mwdList);
        HashMap<StatisticsKey, ArrayList<TimeSeriesDataPoint>> dayFiltered = getDayFiltered(mwdMap, new int[]{0, 7, 14, 30});

        Map<StatisticsKey, Double> agged = getAggregated(dayFiltered, new Average());
        resultMap.putAll(agged);
        resultMap.putAll(getAggregated(dayFiltered, new Max()));
        resultMap.putAll(getAggregated(dayFiltered, new Min()));
        // High/low flags are added before the counts are merged, so only the average, max and min
        // entries get a highLow entry.
        addHomogenHighLowDescriptors(resultMap, metaStatistics);
        resultMap.putAll(getAggregated(dayFiltered, new com.android.diabetesmodel.statistics.CountAggregator()));
        resultMap.putAll(getAggregated(dayFiltered, new CountDayAvgAggregator()));
        // Percentages are counted over the high/low lists from addHighLowDescriptor, with the
        // thresholds 70, 60, 50, 40 and 30.
        resultMap.putAll(getAggregated(addHighLowDescriptor(dayFiltered, metaStatistics), new CountPercentAggregator(new int[]{70, 60, 50, 40, 30})));
        return resultMap;
    }

    @Override
    public void hide() {
        super.hide();
        // Only the first group name is used, and it must be a Groups constant or valueOf throws.
        String result = String.class.cast(getGroups().get(0));
        TreeMap<Integer, StatisticsEntity> statisticsProbabilityInGroup = getStatisticsProbabilityInGroup(getModel(), Groups.valueOf(result));
        for (Map.Entry<Integer, StatisticsEntity> entry : statisticsProbabilityInGroup.entrySet()) {
            if (entry.getValue().getId() == getId()) {
                getModel().getProbabilityModel().addOtherCounted(getFinalTarget(), true, ProbabilityModel.OtherCounted.statisticsSelected, entry.getKey() * -1 + 20);
                break;
            }
        }


    }

    /**
     * Computes lipid lab statistics like bloodPressureStats, but over 7, 14, 30 and 60 days, and
     * counts rows that have any one of the four values.
     */
    public Map<StatisticsKey, Double> labStats(Date startTime, Date endTime) {
        Map<StatisticsKey, Double> resultMap = new HashMap<>();

        final EntryFilterEntity entryFilter = (EntryFilterEntity) entryFilters().get(0);
        final Relation r1 = entryFilter.getRelationWithHighLow(startTime, endTime);
        final ConvertRelation r2 = new ConvertRelation(r1, getModel().quantityManager(), "entryValueConverted", true);
        Set<IterativeGroupRelation.Expression> expr1s = new HashSet<>();
        Set<IterativeGroupRelation.Expression> exprs = new HashSet<>();
        exprs.add(new IterativeGroupRelation.ColumnExpression("entryDate"));
        IterativeGroupRelation r3 = new IterativeGroupRelation(r2, exprs);
        r3.addAggregation(new NamedAttributeAggregator(Arrays.asList(new String[]{"entryDate"})));

        Set<IterativeGroupRelation.Expression> exprs1 = new HashSet<>();
        exprs1.add(new LastDaysGroupExpression("entryDate", 7));
        exprs1.add(new LastDaysGroupExpression("entryDate", 14));
        exprs1.add(new LastDaysGroupExpression("entryDate", 30));
        exprs1.add(new LastDaysGroupExpression("entryDate", 60));

        IterativeGroupRelation groupRelation = new IterativeGroupRelation(r3, exprs1);
        Long s1Id = SeedModelHelper.getFstEd(SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.Triglicerides).getUID();
        Long s2Id = SeedModelHelper.getFstEd(SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.LDL_Cholesterol).getUID();
        Long s3Id = SeedModelHelper.getFstEd(SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.HDL_Cholesterol).getUID();
        Long s4Id = SeedModelHelper.getFstEd(SeedModel.SeedCategories.Lab_Test, SeedModel.SeedSubCategories.TOT_Cholesterol).getUID();
        // The descriptors run in reverse: triglycerides map to s4, LDL to s3, HDL to s2 and total
        // cholesterol to s1. The aggregate names below follow that same mapping.
        r2.addAttributeIdStatisticsDescriptorMap(Arrays.asList(new Enum[]{Descriptor.s4}), s1Id);
        r2.addAttributeIdStatisticsDescriptorMap(Arrays.asList(new Enum[]{Descriptor.s3}), s2Id);
        r2.addAttributeIdStatisticsDescriptorMap(Arrays.asList(new Enum[]{Descriptor.s2}), s3Id);
        r2.addAttributeIdStatisticsDescriptorMap(Arrays.asList(new Enum[]{Descriptor.s1}), s4Id);

        String s1EntryValueColumn = s1Id.toString() + "$entryValue";
        String s2EntryValueColumn = s2Id.toString() + "$entryValue";
        String s3EntryValueColumn = s3Id.toString() + "$entryValue";
        String s4EntryValueColumn = s4Id.toString() + "$entryValue";

        // HaveColumnsOrMatcher counts a row when at least one of the four lab values is present.
        groupRelation.addAggregation(new CountAggregator(Aggregators.count.toString(), false, new HaveColumnsOrMatcher(Arrays.asList(new String[]{s4EntryValueColumn, s3EntryValueColumn, s2EntryValueColumn, s1EntryValueColumn}))));
        groupRelation.addAggregation(new CountAggregator(Aggregators.countDayAvg.toString(), false, new HaveColumnsOrMatcher(Arrays.asList(new String[]{s4EntryValueColumn, s3EntryValueColumn, s2EntryValueColumn, s1EntryValueColumn}))));
        groupRelation.addAggregation(new AverageAggregator(Aggregators.avg.toString() + "_" + Descriptor.s1.toString(), new ColumnDouble(s4EntryValueColumn)));

        groupRelation.addAggregation(new AverageAggregator(Aggregators.avg.toString() + "_" + Descriptor.s2.toString(), new ColumnDouble(s3EntryValueColumn)));

        groupRelation.addAggregation(new AverageAggregator(Aggregators.avg.toString() + "_" + Descriptor.s4.toString(), new ColumnDouble(s1EntryValueColumn)));

        groupRelation.addAggregation(new AverageAggregator(Aggregators.avg.toString() + "_" + Descriptor.s3.toString(), new ColumnDouble(s2EntryValueColumn)));

        // A minimum is computed only for s4, the triglyceride column.
        groupRelation.addAggregation(new MinAggregator(Aggregators.min.toString() + "_" + Descriptor.s4.toString(), new ColumnDouble(s1EntryValueColumn)));

        groupRelation.addAggregation(new MaxAggregator(Aggregators.max.toString() + "_" + Descriptor.s1.toString(), new ColumnDouble(s4EntryValueColumn)));
        groupRelation.addAggregation(new MaxAggregator(Aggregators.max.toString() + "_" + Descriptor.s2.toString(), new ColumnDouble(s3EntryValueColumn)));
        groupRelation.addAggregation(new MaxAggregator(Aggregators.max.toString() + "_" + Descriptor.s3.toString(), new ColumnDouble(s2EntryValueColumn)));
        groupRelation.addAggregation(new MaxAggregator(Aggregators.max.toString() + "_" + Descriptor.s4.toString(), new ColumnDouble(s1EntryValueColumn)));

        Iterator<Map<String, Object>> stuff = groupRelation.iterator();
        while (stuff.hasNext()) {
            Map<String, Object> next = stuff.next();
            resultMap.putAll(StatisticsKey.convertAll(next));
        }
        resultMap = r2.addHighLowDescriptor(resultMap);
        return resultMap;
    }

    /**
     * Counts entry dates per window (today, 7, 14 and 30 days) and the matching daily averages,
     * with no values involved.
     */
    public Map<StatisticsKey, Double> mwdCounts(Date startTime, Date endTime) {
        final EntryFilterEntity entryFilter = (EntryFilterEntity) entryFilters().get(0);
        Map<StatisticsKey, Double> resultMap = new HashMap<>();

        List<TimeSeriesDataPoint> mwdList = getDatesOnly(startTime, endTime);
        Map<StatisticsKey, List<TimeSeriesDataPoint>> mwdMap = new HashMap<>();
        // The cast holds because getDatesOnly always returns an ArrayList.
        mwdMap.put(new StatisticsKey(), (ArrayList<TimeSeriesDataPoint>) mwdList);
        HashMap<StatisticsKey, ArrayList<TimeSeriesDataPoint>> dayFiltered = getDayFiltered(mwdMap, new int[]{0, 7, 14, 30});

        resultMap.putAll(getAggregated(dayFiltered, new com.android.diabetesmodel.statistics.CountAggregator()));
        resultMap.putAll(getAggregated(dayFiltered, new CountDayAvgAggregator()));
        return resultMap;
    }

    @Override
    public StringAttribute name() {
        return getStringAttribute("name");
    }

    @Override
    public void unHide() {
        super.unHide();
        String result = String.class.cast(getGroups().get(0));
        TreeMap<Integer, StatisticsEntity> statisticsProbabilityInGroup = getStatisticsProbabilityInGroup(getModel(), Groups.valueOf(result));
        for (Map.Entry<Integer, StatisticsEntity> entry : statisticsProbabilityInGroup.entrySet()) {
            if (entry.getValue().getId() == getId()) {
                // firstKey() is the largest key because the map's comparator is reversed.
                getModel().getProbabilityModel().addOtherCounted(getFinalTarget(), true, ProbabilityModel.OtherCounted.statisticsSelected, statisticsProbabilityInGroup.firstKey() + 20);
                break;
            }
        }
    }

    /**
     * Same windows and aggregates as glucoseStats, plus BMI from the averages, without daily
     * counts or percentages.
     */
    public Map<StatisticsKey, Double> weightStats(Date startTime, Date endTime) {
        final EntryFilterEntity entryFilter = (EntryFilterEntity) entryFilters().get(0);
        Map<StatisticsKey, Double> resultMap = new HashMap<>();
        ConvertedSeries converted = getConvertedModifiedSeries(entryFilter, startTime, endTime);
        MetaStatistics metaAgg = new MetaStatistics(getModel(), converted);
        HashMap<StatisticsKey, List<TimeSeriesDataPoint>> mwdMap = new HashMap<>();
        List<TimeSeriesDataPoint> mwdList = Collections.<TimeSeriesDataPoint>unmodifiableList(converted);
        mwdMap.put(new StatisticsKey(), mwdList);
        HashMap<StatisticsKey, ArrayList<TimeSeriesDataPoint>> dayFiltered = getDayFiltered(mwdMap, new int[]{0, 7, 14, 30});

        Map<StatisticsKey, Double> agged = getAggregated(dayFiltered, new Average());
        resultMap.putAll(agged);
        // BMI uses only the averages, so minimum and maximum weights get no BMI.
        resultMap.putAll(addBmiDescriptor(agged, metaAgg));
        resultMap.putAll(getAggregated(dayFiltered, new Max()));
        resultMap.putAll(getAggregated(dayFiltered, new Min()));
        addHomogenHighLowDescriptors(resultMap, metaAgg);
        resultMap.putAll(getAggregated(dayFiltered, new com.android.diabetesmodel.statistics.CountAggregator()));
        return resultMap;
    }

    /**
     * Field keys used with getValue and setValue; startTime and endTime are not registered in the
     * static block.
     */
    public enum FieldNames {
        resultMapProviders, startTime, endTime, groups
    }

    /**
     * Method names that resultMapProviders may hold; getStats resolves them by reflection, so each
     * must match a public method name exactly.
     */
    public enum MapProviderNames {
        glucoseStats, mwdCounts, weightStats, bloodPressureStats, labStats, activeTimers,
    }

    /**
     * Group names stored by addGroup and parsed back with valueOf in hide and unHide.
     */
    public enum Groups {
        mainMenu,
    }

    /**
     * day is the grouping that getDayFiltered adds to keys.
     */
    public enum Groupings {
        day, pastDays
    }

    /**
     * Aggregator names that begin the joined keys, such as avg_s1.
     */
    public enum Aggregators {
        avg, count, countDayAvg, countPercent, max, min
    }

    // s1..s4 label the individual series within one statistic
    public enum Descriptor {
        highLow, bmi, s1, s2, s3, s4, all, any, Normal, HighTop, AboveNormal,
    }


}
