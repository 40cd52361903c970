/*
 * Model-wide metadata: the last backup import date, a list of time-zone IDs seen, and a count of
 * starts per zone. The list and map are created and stored lazily on first access.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.attribute.DateValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MetaDataEntity extends EntityProxy {

    /**
     * Adds the ID to the list only once and increments its start count; calling twice with "UTC"
     * leaves one list entry and a count of 2.
     */
    public void addNewStartAndTimeZone(String timeZoneId){
        if(!timezoneList().contains(timeZoneId))
        {
            timezoneList().add(timeZoneId);
        }
        if(timezoneStarts().get(timeZoneId) == null) {
            timezoneStarts().put(timeZoneId,1);
        }
        else {
            timezoneStarts().put(timeZoneId,timezoneStarts().get(timeZoneId) + 1);
        }
    }
    public DateValue lastOntrackBackupImportDate(){
        return getDateAttribute("lastOntrackBackupImportDate");
    }

    public ArrayList<String> timezoneList(){
        // When nothing is stored, an empty list is created and stored, so callers never receive
        // null; timezoneStarts() does the same with a map.
        ArrayList<String> list = getValue(ArrayList.class,"timezoneList",true);
        if(list == null){
            list = new ArrayList<String>();
            setValue(ArrayList.class, "timezoneList",list);
        }
        return list;
    }
    public HashMap<String,Integer> timezoneStarts(){
        HashMap<String,Integer> map = getValue(HashMap.class,"timezoneStarts",true);
        if(map == null){
            map = new HashMap<>();
            setValue(HashMap.class, "timezoneStarts",map);
        }
        return map;
    }
    static {
        registerClass(MetaDataEntity.class, (byte) 11);
        registerField(MetaDataEntity.class,"lastOntrackBackupImportDate", (byte) 1, Date.class);
        registerField(MetaDataEntity.class,"timezoneStarts", (byte) 2, HashMap.class);
        registerField(MetaDataEntity.class,"timezoneList", (byte) 3, ArrayList.class);
    }
}
