package com.android.diabetesmodel.relation;

import com.android.diabetesmodel.StatisticsEntity;
import com.android.diabetesmodel.datapoints.DateUtils;

import java.util.Date;
import java.util.Map;

public class LastDaysGroupExpression extends IterativeGroupRelation.Expression< Integer > {
     
     private String mColumn;
	Integer mDays;
	private Date mCutoffDate;

     /**
      * 
      * @param aColumn	the column to find the date value
      * @param aDays		'0' means from the start of today
      * 				otherwise number of days to substract from today
      */
     public LastDaysGroupExpression(String aColumn, Integer aDays) {              	          
            super(StatisticsEntity.Groupings.pastDays.toString(), aDays);
            
            mDays = aDays;
            this.mColumn = aColumn;
            if (aDays == 0) {
			      mCutoffDate = new Date(DateUtils.startOfDay(null).longValue());
            } else {
			      mCutoffDate = DateUtils.changeByDays(mDays*-1);
            }
            
     }
     
     @Override
    public Integer get(Map<String, Object> fromRelation) {
          Date columnAsDate = (Date) fromRelation.get(mColumn);
          return (columnAsDate.after(mCutoffDate)) ? mDays : null; 
    }
}
