/*
 * Summarizes how often each value has been entered for one attribute and quantity pair, held as a
 * map from value to occurrence count, and derives a mode with its share of totalEntries.
 * getSolidMode and calculateModeIfNeeded store the mode and its probability in fields, and
 * getModeValue and getText only read those fields, so one of the first two must run before them.
 * The other methods read the map directly: the last key, a reduced ranking of values, a usefulness
 * check, and whether an entry matches the attribute and quantity.
 */
package com.android.diabetesmodel.interfaces;

import com.android.diabetesmodel.EntityData;
import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.statistics.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class ValueProbability{
    private final EntityData subAttribute;
    private final EntityData quantity;
    /**
     * Iteration order of this map is what getLastEnteredValue and the trimming in
     * getOrderedValuesWithProbability treat as entry order.
     */
    private LinkedHashMap<Double, Integer> dist;
    private int totalEntries;
    private Double modeValue = null;
    private Double modeProbability = null;
    /**
     * The mode must be strictly above this share of totalEntries to count as significant.
     */
    public static double MIN_MODE_PROBABILITY = 0.6;

    public ValueProbability(LinkedHashMap<Double, Integer> dist, int totalEntries, EntityData subAttribute, EntityData quantity){
        this.dist = dist;
        this.totalEntries = totalEntries;
        this.subAttribute = subAttribute;
        this.quantity = quantity;
    }

    void calculateModeIfNeeded(){
        Double mode = null;
        Double modeProb = null;
        int highestFoundCount = Integer.MIN_VALUE;

        for (Map.Entry<Double, Integer> entry : dist.entrySet()) {
            // The comparison is strict, so on a tie the key met first in iteration keeps the mode;
            // an empty map leaves mode null.
            if(entry.getValue() > highestFoundCount){
                mode = entry.getKey();
                highestFoundCount = entry.getValue();
            }
        }

        if(mode != null) {
            // For example a count of 6 out of 10 total entries gives 0.6, which is not above
            // MIN_MODE_PROBABILITY.
            modeProb = (highestFoundCount * 1.0) / (totalEntries * 1.0);
            System.out.println("Value probabilility mode: " + Double.toString(mode) + " with probability " + Double.toString(modeProb));
        } else{
            System.out.println("Value probabilility mode: was NULL");
        }

        this.modeValue = mode;
        this.modeProbability = modeProb;
    }

    public Double getLastEnteredValue(){
        Double last = null;

        // Walks the whole map and keeps the final key in iteration order; null when the map is
        // empty.
        for (Map.Entry<Double, Integer> entry : dist.entrySet()) {
            last = entry.getKey();
        }

        return last;
    }

    public Double getModeValue() {
        return this.modeValue;
    }

    public TreeMap<Double, Integer> getOrderedValuesWithProbability(){
        LinkedHashMap<Double, Integer> temp = new LinkedHashMap<>();
        temp.putAll(dist);

        //lets reduce the result to max 5 values...

        for(int i = 5; i < dist.entrySet().size(); i++){
            // Each pass drops the first key of the copy, so only the last five keys in iteration
            // order remain.
            temp.remove(temp.keySet().iterator().next());
        }

        TreeMap<Double, Integer> result = new TreeMap<>();

        //now order result by value
        ArrayList<Integer> vals = new ArrayList<>(temp.values());
        Collections.sort(vals, new Comparator<Integer>() {
            @Override
            public int compare(Integer integer, Integer t1) {
                return integer.compareTo(t1);
            }
        });

        for(Map.Entry<Double, Integer> ent: temp.entrySet()){
            // Maps each key to the position of its count in the ascending list, taking the first
            // position on ties: counts 2, 5, 2 sort to 2, 2, 5 and give ranks 0, 2, 0.
            result.put(ent.getKey(), vals.indexOf(ent.getValue()));
        }

        return result;
    }

    public Double getSolidMode(){
        //only return a mode if it is significant
        calculateModeIfNeeded();
        if(modeValue != null && modeProbability > MIN_MODE_PROBABILITY){
            return modeValue;
        }

        return null;
    }

    public String getText(){
        String result = "";

        // Both fields are null until a mode has been calculated, so before that call the method
        // returns null.
        if(modeProbability != null && modeValue != null) {
            String val = "";
            String last = "";
            try{
                val = NumberUtils.roundToDigits(modeValue, 2);
            } catch(NumberFormatException|NullPointerException e){
            }
            try{
                last = NumberUtils.roundToDigits(getLastEnteredValue(), 2);
            } catch(NumberFormatException|NullPointerException e){
            }

            if (modeProbability > MIN_MODE_PROBABILITY) {
                result = "filled " + val + " (probability: " + NumberUtils.roundToDigits((modeProbability * 100), 0) + "%)" + " last: " + last;
            } else {
                result = "most likely: " + val + "(insignificant)" + " last: " + last;
            }
        } else{
            return null;
        }

        return result;
    }

    public boolean isUseful() {
        //if unique enty size is 4 or less accept value either way.
        //more than 4 values and we need at least 7 occurances total before going green
        int totalAmount=0;
        for(Map.Entry<Double, Integer> ent: dist.entrySet()){
            totalAmount+= ent.getValue();
        }

        // For example six distinct values with five occurrences in total are not useful, while
        // four distinct values always are.
        if (dist.entrySet().size() <=4 || totalAmount >= 7){
            return true;
        }

        return false;
    }

    //check if this VP is valid for the current entryEntity. checks with attribute and quantity
    public boolean isValidForEntry(final EntryEntity entry){
        // The match uses reference identity with the current targets, not equals.
        return (subAttribute != null && quantity != null &&
                entry.getAttribute() != null && entry.getQuantity() != null &&
                subAttribute == entry.getAttribute().getCurrentTarget() &&
                quantity == entry.getQuantity().getCurrentTarget());
    }
}
