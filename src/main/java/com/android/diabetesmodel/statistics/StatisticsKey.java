/*
 * Identifies a statistic as an ordered pipeline of steps; each step is an aggregator, grouping or
 * descriptor enum with a list of string parameters. Keys grow by copying and adding a step, or are
 * parsed from text of the form step$param_step, which toString writes back. Equality and hashing
 * both use the pipeline's text, so step order and parameters both matter when keys index the
 * aggregators' result maps.
 */
package com.android.diabetesmodel.statistics;

import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.StatisticsEntity.Aggregators;
import com.android.diabetesmodel.StatisticsEntity.Descriptor;
import com.android.diabetesmodel.StatisticsEntity.Groupings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatisticsKey {

	public StatisticsKey(Enum desc) {
		this();
		pipeLine.put(desc, new ArrayList());
	}

	public StatisticsKey() {
		name = null;
		pipeLine = new LinkedHashMap<Enum, ArrayList<String>>();
	}

    public static Map<StatisticsKey, Double> convertAll(Map<String, Object> data) {
        Map<StatisticsKey, Double> map = new HashMap<StatisticsKey, Double>();

        // The row must hold the key text under "__key" and a number under "value". An Integer
        // value is converted to a double when the Double cast fails, and the result is a one-entry
        // map.
        String key = (String)data.get("__key");
        StatisticsKey key1 = new StatisticsKey(key);
        try {
            map.put(key1, (Double) data.get("value"));
        } catch (ClassCastException e) {
            map.put(key1, (Integer)data.get("value") * 1.0);
        }

        return map;
    }


	public static Enum findEnum(String sym) {
		Enum ret = null;
        int count = 0;

        Enum enum1 = null;
        // Each enum type is probed by name, and a name that matches no type or more than one is
        // rejected, so each text step maps back to exactly one enum.
        try {
            enum1 = StatisticsEntity.Aggregators.valueOf(sym);
            if(enum1 != null) {
                ret = enum1;
                count++;
            }
        }catch(IllegalArgumentException e) {
        }

        Enum enum2 = null;
        try {
            enum2 = StatisticsEntity.Groupings.valueOf(sym);
            if(enum2 != null) {
                ret = enum2;
                count++;
            }
        }catch(IllegalArgumentException e) {
        }

        Enum enum3 = null;
        try {
            enum3 = StatisticsEntity.Descriptor.valueOf(sym);
            if(enum3 != null) {
                ret = enum3;
                count++;
            }
        }catch(IllegalArgumentException e) {
        }

        if(count == 0) {
            throw new RuntimeException("string key not found: " + sym);
        } else if (count > 1) {
            throw new RuntimeException("string key ambigous: " + sym);
        }


		return ret;
	}

	public StatisticsKey(String key) {
		this();

		// "avg_day$7" becomes an avg step with no parameters followed by a day step with parameter
		// "7", so parameters cannot contain '_' or '$'. A repeated step name keeps its first
		// position but takes its last parameters.
		String[] lines = key.split("_");
		Enum desc;
		String[] words;
        ArrayList<String> list;

        for (int i = 0; i < lines.length; i++) {
			words = lines[i].split("[$]"); // split on $ is forbidden as $ is a
											// reserved char in regex
			desc = findEnum(words[0]);
			list = new ArrayList<String>();
			for (int j = 1; j < words.length; j++) {
				list.add(words[j]);
			}
			pipeLine.put(desc, list);
		}
	}

	StatisticsKey add(Enum desc, String... strings) {
		StatisticsKey nKey = new StatisticsKey();
		// The receiver's map is left unchanged, but the parameter lists are shared references, so
		// editing a list obtained from getParameters affects both keys. Adding a step that already
		// exists replaces its parameters at its original position.
		nKey.pipeLine.putAll(this.pipeLine);
		ArrayList<String> list = new ArrayList<String>();
		for (String string : strings) {
			list.add(string);
		}

		nKey.pipeLine.put(desc, list);

		return nKey;
	}

	public StatisticsKey addAggregator(Aggregators agg) {
		return this.add( agg);
	}

	public StatisticsKey addAggregator(Aggregators agg, String time) {
		return this.add(agg, time);
	}
	public StatisticsKey addFilter(Groupings filter) {
		return this.add(filter);
	}

	public StatisticsKey addFilter(Groupings filter, String param) {
		return this.add(filter, param);
	}

	public StatisticsKey addDescriptor(Descriptor desc) {
		return this.add(desc);
	}

	String name;
    LinkedHashMap<Enum, ArrayList<String>> pipeLine;

	public boolean contains(Enum desc) {
		return pipeLine.keySet().contains(desc);
	}

	public ArrayList<String> getParameters(Enum desc) {
		// Returns null when the step is absent.
		return pipeLine.get(desc);
	}

	public Aggregators getAggregator() {

		// Returns the first aggregator in pipeline order, or null if there is none.
		for (Enum step : pipeLine.keySet()) {
			if (step instanceof Aggregators) {
				return (Aggregators) step;
			}
		}
		return null;
	}

	public List<Descriptor> getDescriptors() {
		List<Descriptor> list = new ArrayList<Descriptor>();
		for (Enum step : pipeLine.keySet()) {
			if (step instanceof Descriptor) {
				list.add((Descriptor) step);
			}
		}

		return list;
	}

	public int getSeriesNum() {
		// s1 is checked first, so a key carrying both descriptors counts as series 1; a key with
		// neither gives 0.
		if (getDescriptors().contains(Descriptor.s1))
			return 1;
		if (getDescriptors().contains(Descriptor.s2))
			return 2;
		return 0;
	}

	@Override
	public String toString(){
		String name = "";
		for(Enum step : pipeLine.keySet()){
			name += step.toString();

			for(String param : pipeLine.get(step)){
                name += "$" + param;
			}
			name+="_";
		}
		// Drops the trailing underscore; an empty pipeline yields the empty string.
		if(name.length()-2>=0){
			name = name.substring(0, name.length()-1);
		}
		return name;
	}

	@Override
	 public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StatisticsKey other = (StatisticsKey) obj;
		// Comparing the maps' text covers step order and parameter values; the name field plays no
		// part, and hashCode uses the same text so the two stay consistent.
		if (!pipeLine.toString().equals(other.pipeLine.toString()))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return pipeLine.toString().hashCode();
	}



}
