/*
 * Groups a source relation's records into runs of consecutive records for which a group-by
 * expression gives the same non-null value, and feeds each run to that expression's aggregators.
 * IgrIterator reads the source once. When an expression's value changes, or the source ends, it
 * takes each aggregator's result for the run just closed and clears the aggregator. All runs
 * closed by the same step come out together in one map keyed by expression and then by aggregator.
 * iGRFlattener turns those maps into single records tagged with KEY_FIELD. Aggregators live on the
 * relation in mAggregatorFunctions, so iterators over one relation share them, and addAggregation
 * must be called before iterating or the first non-null group value finds no aggregator list.
 */
package com.android.diabetesmodel.relation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class IterativeGroupRelation extends Relation {

	/**
	 * Field put into every flattened record, holding the expression and aggregator names joined by
	 * an underscore, so results of different groupings can be told apart.
	 */
	public static String KEY_FIELD = "__key";
	
	private Relation mOriginalRelation;
	/**
	 * Each expression is grouped on its own, so one record may feed runs of several expressions at
	 * once.
	 */
	Set<Expression> mGroupBy;
	
	/**
	 * One list of aggregator instances per group-by expression, filled by addAggregation; the
	 * instances hold the running state of that expression's current run.
	 */
	HashMap<Expression, List<AggregatorFunction>> mAggregatorFunctions = new HashMap<>();
	
	/**
	 * IgrIterator calls aggregate once per record of a run, then get once when the run closes,
	 * then clear. The result of get is kept after clear, so it must not be a map that clear later
	 * changes.
	 */
	abstract static public class AggregatorFunction extends WithNameAndParams {
		
		public AggregatorFunction(String aName, List aParams) {
			super(aName, aParams);
		}

		public AggregatorFunction(String aName) {
			super(aName);
		}

		/**
		 * Adds a record to the internal state of the aggregation.
		 */
		public abstract void aggregate( Map<String,Object> atRecord );
		/**
		 * Must return a new aggregator with the same settings and empty state, since
		 * addAggregation gives each expression its own copy.
		 */
		public abstract AggregatorFunction newInstance();
		public abstract Map<String, Object> get();
		public abstract void clear();
		
	}
	
	/**
	 * Counts the records of a run and prints each record's running count and expression value to
	 * standard output; get reports the count under "value", so a run of three records gives
	 * {value=3}.
	 */
	public static class LoggerAggregator extends AggregatorFunction {
		private int mCount = 0;
		private Expression mExpression;
		public LoggerAggregator( Expression anExpression ) {
			super("logger");
			mExpression = anExpression;
		}
		public void aggregate( Map<String,Object> atRecord ) {
			mCount++;
			System.out.println(Integer.toString(mCount) + " " + mExpression.get(atRecord));
		}
		@Override
		public AggregatorFunction newInstance() {
			// The copy shares the same expression object but starts from a zero count.
			return new LoggerAggregator(mExpression);
		}
		@Override
		public HashMap<String, Object> get() {
			 HashMap<String, Object> ret = new HashMap<String, Object>();
		      ret.put("value",mCount);
		      return ret;
		}
		@Override
		public void clear() {
			mCount = 0;
		}
		
	}
	
	/**
	 * A small class to represent a name with optional parameters.
	 * 
	 */
	public static class WithNameAndParams {
		/**
		 * Cache for nameWithParams, built on the first call, so parameters changed afterwards are
		 * not reflected in it.
		 */
		String mNameWithParams = null;
		public String mName;
		List<Object> mParams = new ArrayList<Object>();
		
		public WithNameAndParams( String aName ) {
			mName = aName;
		}
		public WithNameAndParams( String aName, List aParams ) {
			mName = aName;
			mParams = aParams;
		}
		public  WithNameAndParams( String aName, Object aParam ) {
			mName = aName;
			// Arrays.asList gives a fixed-size list holding just this one parameter.
			mParams = Arrays.asList(aParam);
		}
		public String name() {
			return mName;
		}
		public List<Object> params() {
			return mParams;
		}
		/**
		 * Appends each parameter's toString after a "$": name "avg" with params [2, "x"] gives
		 * "avg$2$x", and no params gives just the name.
		 */
		public String nameWithParams() {
			if (mNameWithParams == null) {
				mNameWithParams = name();
				for (Object el : mParams) {
					mNameWithParams = mNameWithParams + "$" + el.toString();
				}
			}
			return mNameWithParams;
		}
		
	}
     
	/**
	 * A class to be overridden, it represents a key. Used to get
	 * a group value in IterativeGroupRelation. The get method should return null when it doesnt match.
	 * 
	 *
	 */
     public static abstract class Expression<T> extends WithNameAndParams {
          /**
           * A null result means the record takes no part in this expression's grouping.
           */
          public abstract T get(Map<String, Object> atRecord);
		public Expression(String aName) {
			super(aName);
		}
		public Expression(String aName, Object aParam) {
			super(aName, aParam);
		}
		public Expression(String aName, List aParams) {
			super(aName, aParams);
		}        
     }
     
     public static class ColumnExpression extends Expression<Object> {
          private String mColumn;
          public ColumnExpression( String aColumn) {
               super(aColumn);
               this.mColumn = aColumn;
          }
          /**
           * Records without the column give null and are left out of this grouping.
           */
          public Object get(Map<String, Object> atRecord) {
               return atRecord.get(mColumn);
          }
     }
     public class iGRFlattener implements Iterator<Map<String,Object>> {
          /**
           * Each flattener opens its own grouping iterator and so makes its own pass over the
           * source relation.
           */
          IgrIterator unFlattenedIterator = mapIterator();
          /**
           * Records from one group map waiting to be handed out; the queue is refilled only once
           * it is empty.
           */
          Queue<Map<String,Object>> nextRel = new LinkedList<>();
          
          private void prepareNext() {
        	  if (nextRel.isEmpty()) {
        		    boolean unFlattenedHasNext = true;
        		    
	        		// Pulls group maps until some record is queued or the grouping iterator runs
	        		// out.
	        		while (unFlattenedIterator != null && nextRel.isEmpty() && unFlattenedHasNext) {
	        			unFlattenedHasNext = unFlattenedIterator.hasNext();
	        			
	        			if (unFlattenedHasNext) {
	        				
	        				Map<Expression, Map<AggregatorFunction, Map<String, Object>>> aMap = unFlattenedIterator.next();
	        				
		                    for(Expression anExpression : aMap.keySet()) {
		                    	Map<AggregatorFunction, Map<String, Object>> anAggregationMap = aMap.get(anExpression);
		                    	
		                    	for(AggregatorFunction anAggregatorFunction : anAggregationMap.keySet()) {
		                    		Map<String, Object> aResultRecord = anAggregationMap.get(anAggregatorFunction);
		                    		// The aggregator's own result map is tagged and queued;
		                    		// ColumnExpression "day" with LoggerAggregator gives __key
		                    		// "day_logger".
		                    		aResultRecord.put(KEY_FIELD, anExpression.nameWithParams() + "_" + anAggregatorFunction.nameWithParams());
		                    		nextRel.add(aResultRecord);
		                    	}
		                    }
	        			}
	        		}
          		}
          }
          
          @Override
          public boolean hasNext() {
               prepareNext();

               return nextRel.size() > 0;
          }

          @Override
          public Map<String, Object> next() {
        	  prepareNext();
        	  // Queue.remove throws NoSuchElementException when nothing is left.
        	  return nextRel.remove();
          }

          @Override
          public void remove()  {
          }
          
     }
     
     public IgrIterator mapIterator() {
          return new IgrIterator();
     }
     
     public abstract class IterativeGroupRelationIterator implements  Iterator<Map<Expression, Map<AggregatorFunction, Map<String, Object>>>> {
          public abstract boolean hasNext();
          public abstract Map<Expression, Map<AggregatorFunction, Map<String, Object>>> next();
          @Override
          public void remove()  {
             
          }          
     }
     
     public class IgrIterator extends IterativeGroupRelationIterator {
          /**
           * Opened when this iterator is built, so it reads the source from the start.
           */
          Iterator<Map<String, Object>> originalIterator = mOriginalRelation.iterator();

          /**
           * Last non-null value seen per expression; a different value closes the current run.
           */
          Map<Expression, Object> mLastGroupByValue = new HashMap<>();
          
          /**
           * Last record aggregated per expression, null before the first one and after the final
           * flush, so dispatchToNextGroupMap emits nothing for an expression with nothing
           * aggregated.
           */
          Map<Expression, Map<String,Object>> mLastRelationPerGroup = new HashMap<>();
          
          /**
           * Pending output; non-null exactly while some flushed run has not yet been returned by
           * next.
           */
          Map<Expression, Map<AggregatorFunction, Map<String, Object>>> mNextGroupMap = null;
          
          /**
           * Moves each aggregator's result for this expression into the pending map and clears the
           * aggregator for the next run.
           */
          private void dispatchToNextGroupMap(Expression anExpression) {
    			if (mLastRelationPerGroup.get(anExpression) != null) {
    				if (mNextGroupMap == null) {
    		    		  mNextGroupMap = new HashMap<Expression, Map<AggregatorFunction, Map<String,Object>>>();
    		    	}
	    	    	if (mNextGroupMap.get(anExpression) == null) {
	    	    		mNextGroupMap.put(anExpression, new HashMap<AggregatorFunction, Map<String, Object>>());
	    	    	}
	                    for (int i = 0 ; i < mAggregatorFunctions.get(anExpression).size(); i++) {
	                      mNextGroupMap.get(anExpression).put(mAggregatorFunctions.get(anExpression).get(i), mAggregatorFunctions.get(anExpression).get(i).get());
	                      mAggregatorFunctions.get(anExpression).get(i).clear();
	                    }
    				
    			}
          }
          private void prepareNext() {
	          if (mNextGroupMap == null) {
	          	
	            boolean originalHasNext = true;
	              
	            // Ends after the first step that closes a run, so one emitted map holds only the
	            // runs closed by that step.
	            while ( originalIterator != null && mNextGroupMap == null && originalHasNext) {
	            	
		            // originalHasNext starts true, so one more pass runs after the source ends,
		            // and that pass flushes the final runs.
		            originalHasNext = originalIterator.hasNext();
		            Map<String, Object> originalNext =	(originalHasNext) ? originalIterator.next() : null;
		                    
		            // For all expressions to group by
		            for(Expression anExpression : mGroupBy) {
		               if (originalHasNext) {
			            	if (originalNext != null) {
			            		
			            		// Evaluate the expression
			            		Object aValue = anExpression.get(originalNext);

				            	// A null value skips the record for this expression without
				            	// closing the run, so values 1, null, 1 still form one run of two
				            	// records.
				            	if (aValue != null) {
				            		// value passed check !!!
				            		if ((mLastGroupByValue.get(anExpression) == null) || 
				       				     (!mLastGroupByValue.get(anExpression).equals(aValue))) {
				       				
				            			// Flushing before aggregating puts the changing record in
				            			// the new run: for values 1, 1, 2 the third record closes
				            			// a run of two and opens a run of one. The very first
				            			// value also reaches here, but nothing has been aggregated
				            			// yet, so nothing is flushed.
				            			dispatchToNextGroupMap(anExpression);
				                     	mLastGroupByValue.put(anExpression, aValue);       				    			
		    			            }    
				            		
				            		// Aggregators modify theirs internal state by aggregation 
				            		for (AggregatorFunction anAggregatorFunction : mAggregatorFunctions.get(anExpression)) {
						                  anAggregatorFunction.aggregate(originalNext);
				            		}
				            		
				            		mLastRelationPerGroup.put(anExpression, originalNext);
				            	}
	                   
			            	}
			            } else { 
			            	// if it has no next, dispatch all the records
			            	dispatchToNextGroupMap(anExpression);			            	
			            	// Clearing the last record makes any later end-of-source pass flush
			            	// nothing, so the loop ends with no pending map and hasNext turns
			            	// false.
			            	mLastRelationPerGroup.put(anExpression, null);
			            }
	               }
	            }            
	          } 
          }
          
          @Override
          public boolean hasNext() {
               prepareNext();
               
               return mNextGroupMap != null;
          }

          @Override
          public Map<Expression, Map<AggregatorFunction, Map<String, Object>>> next() {
               prepareNext();
               Map<Expression, Map<AggregatorFunction, Map<String, Object>>> ret = new HashMap<Expression, Map<AggregatorFunction, Map<String,Object>>>();
               // Returning a copy lets mNextGroupMap be reset so prepareNext can build the next
               // one.
               ret.putAll(mNextGroupMap);
               mNextGroupMap = null;
               return ret;
          }

     }
     
     public IterativeGroupRelation( Relation aOriginalRelation, Set<Expression> aGroupBy ) {
    	 super();
    	 
    	 mGroupBy = aGroupBy;
    	 mOriginalRelation = aOriginalRelation;
    	 
    }
     /**
      * If you rescan, it will return the same!
      */
     @Override
     public IterativeGroupRelation.iGRFlattener iterator() {
          return new iGRFlattener();
     }

     public void addAggregation(AggregatorFunction aAggregatorFunction) {
    	 
    	 // Each expression gets its own newInstance copy, so runs of different expressions never
    	 // share state, and the passed instance itself never aggregates.
    	 for(Expression anExpression : mGroupBy) {
				if (mAggregatorFunctions.get(anExpression) == null) {
					mAggregatorFunctions.put(anExpression, new ArrayList<IterativeGroupRelation.AggregatorFunction>());
				}
				// every aggregatorFunction will have a different instance per groupExpression
				mAggregatorFunctions.get(anExpression).add(aAggregatorFunction.newInstance());			 
		  }
     }

}
