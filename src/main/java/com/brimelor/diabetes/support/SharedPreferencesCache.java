/*
 * Caches maps of statistics in two named SharedPreferences stores, a primary and a fallback, each
 * tagged with a model id. A write clears the primary, stores each group as JSON with a write
 * timestamp, commits, then writes the same data to the fallback. In-progress flags let
 * isCacheValid reject a store while it is being written. getStatistics reads the primary if valid,
 * else the fallback, else returns null, and invalidate marks both stale by resetting their id.
 */
package com.brimelor.diabetes.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.diabetesmodel.StatisticsEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brimelor.diabetes.MyApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesCache<T> {
    /**
     * Keys: the model id, plus for each group a "date_" timestamp and a "stat_" JSON string.
     */
    String idKey = "mId";
    String datePrefix = "date_";
    String statPrefix = "stat_";

    private final String primaryName;
    private final String fallbackName;
    /**
     * Set while the matching store is being written; isCacheValid treats a set flag as invalid.
     */
    private boolean writingPrimary = false;
    private boolean reading = false;
    private boolean writingFallback = false;
    private final Gson gson;
    private MyApplication application;

    /**
     * SharedPreferences handles opened so far, keyed by store name and filled lazily by
     * getPreferences.
     */
    protected Map<String, SharedPreferences> preferencesByName =
            new HashMap<String, SharedPreferences>();

    public SharedPreferencesCache(MyApplication application, String name1, String name2) {
        this.application = application;
        primaryName = name1;
        fallbackName = name2;
        gson = new Gson();
    }

    private SharedPreferences getPreferences(String mStatisticsCacherPrefs) {
        if (preferencesByName.get(mStatisticsCacherPrefs) == null) {
            preferencesByName.put(mStatisticsCacherPrefs,
                    application.getApplicationContext()
                            .getSharedPreferences(
                                    mStatisticsCacherPrefs,
                                    Context.MODE_PRIVATE));
        }
        return preferencesByName.get(mStatisticsCacherPrefs);
    }

    /**
     * Replaces the whole store: clear() drops groups not in data, then the id and each group's
     * JSON and timestamp are put and committed synchronously. A primary write ends by writing the
     * same maps to the fallback store, so both hold the same content.
     */
    private void write(Map<String, Map<String, T>> data, Long mId, boolean isFallback) {
        StatisticsEntity.Groups toCompute = StatisticsEntity.Groups.mainMenu;
        HashMap<String, Map<String, T>> tempCacheDict = new HashMap<String, Map<String, T>>();
        String cacheName = null;
        if (!isFallback) {
            cacheName = primaryName;
            writingPrimary = true;
        }
        else {
            cacheName = fallbackName;
            writingFallback = true;
        }
        Log.d("cahce", "start writing" + Boolean.toString(writingPrimary));
        SharedPreferences.Editor prefs = getPreferences(cacheName).edit();
        prefs.clear();
        prefs.putLong(idKey, mId);
        for (String group_name : data.keySet()) {
            Map<String, T> dict = data.get(group_name);
            // keep for the fallback write
            tempCacheDict.put(group_name, dict);
            // JSON-ize it
            String stats = gson.toJson(dict);
            prefs.putString(statPrefix + group_name, stats);
            prefs.putLong(datePrefix + group_name, new Date(System.currentTimeMillis()).getTime());
        }
        prefs.commit();
        Log.d("cahce", "end writing" + Boolean.toString(writingPrimary));
        if (!isFallback) {
            writingPrimary = false;
            if (!writingPrimary) {
                write(tempCacheDict,mId,true);
            }
        }
        else {
            writingFallback = false;
        }
    }

    /**
     * Parses each requested group's JSON into a string-keyed map. A missing key reads as the empty
     * string, so reads follow isCacheValid, which requires every key to exist.
     */
    HashMap<String, Map<String, T>> read(ArrayList<String> stats, String prefName) {
        Log.d("cahce","start reading" + prefName);
        reading = true;
        HashMap<String, Map<String, T>> statsDict = new HashMap<String, Map<String, T>>();
        for (String stat : stats) {
            String strs = getPreferences(prefName).getString(statPrefix + stat, "");
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Map<String, T> v = gson.fromJson(strs, type);
            statsDict.put(stat, v);
        }
        reading = false;
        Log.d("cahce","ended reading" + prefName);
        return statsDict;

    }

    /**
     * Returns the map for stat, first putting a new empty one when the entry is absent or null.
     */
    Map<String, T> getOrCreateEntries(HashMap<String, Map<String, T>> statsDict, String stat) {
        if (statsDict.get(stat) == null) {
            statsDict.put(stat, new HashMap<String, T>());
        }
        return statsDict.get(stat);
    }

    /**
     * Valid only when the stored id equals currentId, every statistic has both a timestamp and a
     * JSON entry, and the store is not flagged as being written. Example: ids match, but for
     * statistics [a, b] "stat_b" is missing, so the result is false. A missing id reads as -1, so
     * a never-written store fails for any currentId other than -1.
     */
    boolean isCacheValid(ArrayList<String> statistics, String cacheName, Long currentId) {
        if (currentId.equals(getPreferences(cacheName).getLong(idKey, -1))) {
            // Check all stats are in cache, otherwise cache is incomplete, or doesn't exist
            for (String stat : statistics) {
                Long updatedTime = getPreferences(cacheName).getLong(datePrefix + stat, -1);
                if (updatedTime.equals(-1L)
                        || !getPreferences(cacheName).contains(statPrefix + stat)) {
                    // cache hasn't been updated yet, or is nonexistant. Abort.
                    return false;
                }
            }
            // Check cache currently isn't in the process of being written by another thread.
            boolean isLocked = false;
            if(cacheName.equals(primaryName)) {
                isLocked = writingPrimary;
            }
            else {
                isLocked = writingFallback;
            }
            if(!isLocked) {
                return true;
            }
        }
        return false;
    }

    // API
    public Map<String, Map<String, T>> getStatistics(ArrayList<String> statistics, Long currentId) {
        // The primary wins when both stores are valid; null means neither is usable and the caller
        // has to compute the values.
        Map<String, Map<String, T>> value = null;
        boolean primaryValid = isCacheValid(statistics, primaryName, currentId);
        boolean fallbackValid = isCacheValid(statistics, fallbackName, currentId);
        if (primaryValid) {
            value = read(statistics, primaryName);
        }
        else if(fallbackValid) {
            value = read(statistics, fallbackName);
        }
        return value;
    }

    /**
     * Sets both stored ids to -1 without clearing the data, so isCacheValid fails until the next
     * write stores a real id.
     */
    public void invalidate() {
        SharedPreferences.Editor prefs = getPreferences(primaryName).edit();
        prefs.putLong(idKey, -1L);
        prefs.commit();
        prefs = getPreferences(fallbackName).edit();
        prefs.putLong(idKey, -1L);
        prefs.commit();
    }

    /**
     * Runs on the calling thread and returns once both stores are committed.
     */
    public void writeToCacheSync(Map<String, Map<String,T>> data, Long mId) {
        write(data,mId,false);
    }
}
