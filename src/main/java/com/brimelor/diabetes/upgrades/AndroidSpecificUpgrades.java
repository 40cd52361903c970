/*
 * Applies one-time data changes when the app moves from version from to version to. Crossing 12
 * remaps graph entry-filter colors from a fixed set of old values to chart palette resources.
 * Crossing 26 resets the value-suggestion-help-shown preference to false. Each step checks its own
 * threshold, so a jump over several versions runs every step in between.
 */
package com.brimelor.diabetes.upgrades;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntryFilterEntity;
import com.android.diabetesmodel.GraphEntity;
import com.android.diabetesmodel.ModelEntity;
import com.brimelor.diabetes.MyApplication;
import com.brimelor.diabetes.R;

import java.util.HashMap;

public class AndroidSpecificUpgrades {
    /**
     * Replaces a filter's color only when it matches a map key; every other color is left
     * unchanged.
     */
    public static void changeGraphColorPalettes(ModelEntity model, MyApplication mApplication) {
        final HashMap<Integer,Integer> colorMap = new HashMap<Integer,Integer>() {
            {
                put(Color.RED, mApplication.getResources().getColor(R.color.chart_palette1));
                put(Color.BLUE, mApplication.getResources().getColor(R.color.chart_palette2));
                put(Color.GREEN, mApplication.getResources().getColor(R.color.chart_palette3));
                put(-1147861, mApplication.getResources().getColor(R.color.chart_palette4));
                put(Color.YELLOW, mApplication.getResources().getColor(R.color.chart_palette5));
                put(Color.MAGENTA, mApplication.getResources().getColor(R.color.chart_palette6));
                put(-7200884, mApplication.getResources().getColor(R.color.chart_palette7));
            }
        };

        for (Entity entity : model.graphs()) {
            GraphEntity graph = (GraphEntity) entity;
            // The cast through raw Iterable lets the returned filter collection be iterated as
            // EntryFilterEntity.
            for (EntryFilterEntity filter : (Iterable<EntryFilterEntity>) (Iterable) graph.entryFilters()) {
                // map color
                Integer newColor = colorMap.get(filter.color().get());
                if (newColor != null) {
                    filter.color().setAutomatic(newColor.doubleValue());
                }
            }
        }
    }

    /**
     * to is unboxed for the comparisons, so it must not be null. From 10 to 30 runs both steps;
     * from 12 to 30 runs only the second.
     */
    public static void upgradeIfNeeded(ModelEntity model, MyApplication mApplication, int from, Integer to) {
        //upgrade colors
        if (from < 12 && to >= 12) {
            changeGraphColorPalettes(model, mApplication);
        }
        if (from < 26 && to >= 26) {
            SharedPreferences.Editor edit = mApplication.getSharedPreferences().edit();
            edit.putBoolean(mApplication.getResources().getString(R.string.key_preferences_is_value_suggestion_help_shown), false);
            // commit() writes synchronously, unlike the apply() calls used for the other
            // preferences.
            edit.commit();
        }
    }
}
