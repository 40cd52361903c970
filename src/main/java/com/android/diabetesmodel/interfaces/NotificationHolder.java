/*
 * Builds one notification's fields from strings; an empty trig, date or persist string keeps the
 * default of 0.0, null or false.
 */
package com.android.diabetesmodel.interfaces;

import com.android.diabetesmodel.ImporterExporter;

import java.text.ParseException;
import java.util.Date;

public class NotificationHolder {
    public String mName = null;
    public String mDescription = "";
    public Double mTriggerTimeMillis = 0.0;
    public Date mTriggerDate = null;
    public Boolean mPersistency = false;

    /**
     * trig, date and persist must be non-null; a malformed trig throws NumberFormatException and a
     * malformed date throws ParseException.
     */
    public NotificationHolder(String name, String des, String trig, String date, String persist) throws ParseException{
        this.mName = name;
        this.mDescription = des;
        if(!trig.equals("")){
            this.mTriggerTimeMillis = Double.parseDouble(trig);
        }
        if(!date.equals("")){
            this.mTriggerDate = ImporterExporter.MY_DATE_FORMAT.parse(date);
        }
        if(!persist.equals("")){
            this.mPersistency = Boolean.parseBoolean(persist);
        }
    }
}
