/*
 * Serves grouped statistics for the current model, reading them from a two-store
 * SharedPreferencesCache when it holds entries for the model's id and computing them live
 * otherwise. A live computation also starts a background StatisticsCacherAsync unless one is
 * running. writeToCacheSync recomputes the main-menu group and writes it under the current id.
 * Results come back as an insertion-ordered map from statistic name to its entity and keyed
 * values, following the group's order.
 */
package com.brimelor.diabetes.support;

import android.os.AsyncTask;
import android.util.Log;

import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.statistics.StatisticsKey;
import com.brimelor.diabetes.MyApplication;
import com.brimelor.diabetes.background.StatisticsCacherAsync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatisticsCacheManager {

    // Data
    private ModelManager statisticsSource;
    /**
     * Holds Double values; its store names are the same strings as cacheName and
     * fallbackCacheName.
     */
    SharedPreferencesCache<Double> cache;
    public final String cacheName = "statistics_cache";
    public final String fallbackCacheName = "statistics_cache_fallback";

    // Async
    StatisticsCacheFinishedListener listener;
    StatisticsCacherAsync cacher;

    /**
     * One statistic's entity together with its values keyed by StatisticsKey.
     */
    public static class StatisticsCacheResult {
        public StatisticsEntity entity;
        public Map<StatisticsKey, Double> values = new HashMap<StatisticsKey, Double>();
        /**
         * Wraps each string key in a StatisticsKey and copies its value, adding to or overwriting
         * what values already holds.
         */
        public void addStringDoubleMap(Map<String,Double> input) {
            for (String v : input.keySet()) {
                values.put(new StatisticsKey(v), input.get(v));
            }
        }
    }

    public interface StatisticsCacheFinishedListener {
        public void onStatisticsCacheFinished();
    }

    public StatisticsCacheManager(ModelManager data, MyApplication application) {
        statisticsSource = data;
        cache = new SharedPreferencesCache<Double>(application, "statistics_cache", "statistics_cache_fallback");
    }

    /**
     * Collects getStatsRaw() of each statistic in the group by name, then starts a background
     * write unless the current cacher reports RUNNING.
     */
    Map<String, Map<String, Double>>computeStatistics(StatisticsEntity.Groups toCompute) {
        Map<String, Map<String, Double>> resultStatDict = new HashMap<String, Map<String, Double>>();
        for (StatisticsEntity entity : StatisticsEntity.getStatisticsInGroupOrdered(statisticsSource.getModel(), toCompute)) {
            Map<String,Double> stats = entity.getStatsRaw();
            //raw dictionary storage
            resultStatDict.put(entity.name().get(), stats);
        }
        if(cacher == null || cacher.getStatus() != AsyncTask.Status.RUNNING) {
            writeAsync();
        }
        return resultStatDict;
    }

    /**
     * The model id acts as the cache version, so stores written under another id are ignored and
     * the values are computed live. The returned LinkedHashMap keeps the group's ordering.
     */
    public HashMap<String, StatisticsCacheResult> getChacheOrStatistics(StatisticsEntity.Groups toCompute) {
        List<StatisticsEntity> statistics = StatisticsEntity.getStatisticsInGroupOrdered(
                statisticsSource.getModel(),
                toCompute
        );
        Log.d("total stats", Integer.toString(statistics.size()));
        HashMap<String, StatisticsEntity> statisticsDict = new HashMap<String, StatisticsEntity>();
        for (StatisticsEntity entity : statistics) {
            statisticsDict.put(entity.name().get(),entity);
        }
        // First approach: Use the disk cache
        Long currentId = statisticsSource.getModel().getId();
        ArrayList<String> statStrings = new ArrayList<String>();
        for (StatisticsEntity entity : statistics) {
            statStrings.add(entity.name().get());
        }
        // null here means neither store is valid for this id and list of names.
        Map<String, Map<String, Double>> calculatedStats = cache.getStatistics(statStrings, currentId);
        if (calculatedStats == null) {
            Log.d("live calc", "getChacheOrStatistics");
            calculatedStats = computeStatistics(toCompute);
        }
        // format
        LinkedHashMap<String, StatisticsCacheResult> cacheResults = new LinkedHashMap<String,StatisticsCacheResult>();
        for (String stat :statStrings) {
            Map<String, Double> v = calculatedStats.get(stat);
            StatisticsCacheResult statValues = new StatisticsCacheResult();
            statValues.values = StatisticsEntity.convertRawToKeyedMap(v);
            statValues.entity = statisticsDict.get(stat);
            cacheResults.put(stat, statValues);
        }
        Log.d("finish", "getChacheOrStatistics");
        return cacheResults;
    }

    /**
     * Synchronized with writeToCacheSync, so on this manager an invalidation and a synchronous
     * write never interleave.
     */
    public synchronized void invalidateCache() {
        cache.invalidate();
    }

    public void setStatisticsCacheFinishedListener(StatisticsCacheFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels any earlier task, with interruption, before starting a new one built with the
     * current listener; a listener set later does not reach a task already started.
     */
    public void writeAsync() {
        if(cacher != null) {
            cacher.cancel(true);
        }
        cacher = new StatisticsCacherAsync(this, listener);
        cacher.execute();
    }

    /**
     * Computes the main-menu group and stores it under the current model id, blocking until both
     * stores are committed.
     */
    public synchronized void writeToCacheSync() {
        // sync writer call for async thread
        Map<String, Map<String, Double>> data = computeStatistics(StatisticsEntity.Groups.mainMenu);
        cache.writeToCacheSync(data, statisticsSource.getModel().getId());
    }
}
