/*
 * Pairs an entity with a probability so that lists of candidates can be sorted highest first. An
 * optional remaining probability divides the raw value to give a scaled one, and a count/total
 * array can be attached alongside.
 */
package com.android.diabetesmodel;

import java.util.Collections;
import java.util.List;

public class EntityProbability implements Comparable<EntityProbability>{
	private Entity mEntity;
	private double mProbability;
	
    public  Double mRemainingProbability = 1.0; 
 
	int[] mCountAndTotal = null;

	/**
	 * Negating both sides reverses the natural order: 0.7 and 0.2 become -0.7 and -0.2, so 0.7
	 * sorts first.
	 */
	@Override
	public int compareTo( EntityProbability another) {
		return Double.valueOf(-mProbability).compareTo(
				-another.mProbability);
	}

	public Entity entity(){
		return mEntity;
	}
	
	public EntityProbability(double probability, Entity entity) {
		mProbability = probability;
		mEntity = entity;
	}

	public int[] getCountAndTotal() {
		return mCountAndTotal;
	}

	public double probability(){
		return mProbability;
	}
	
    //1.0 when no remaining probability is set
    public double remainingProbability(){ 
        return mRemainingProbability != null ? mRemainingProbability : 1.0;
    }
    
    /**
     * With a remaining probability of 0.5, a probability of 0.2 scales to 0.4; a remaining value
     * of 0 gives Infinity or NaN by double division.
     */
    public double scaledProbability(){
        return probability()/remainingProbability();
    }
    
	public void setCountAndTotal(int[] countAndTotal){
	    mCountAndTotal=countAndTotal;
	}
	
	@Override
	public String toString(){
		return (String)mEntity.getValue(String.class, "name", false) + " : "+mProbability;
	}
	
	//sorts the list in place, highest probability first
	public static List<EntityProbability> getSuggestionsFromEntityProbabilityList(List<EntityProbability> list){
	    Collections.sort(list);
	    return list;
	}
}
