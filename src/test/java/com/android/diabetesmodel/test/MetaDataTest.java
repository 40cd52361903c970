/*
 * Checks a new model's metadata. The backup import date starts null and returns the Date set on
 * it. addNewStartAndTimeZone keeps a count per zone name and a list of distinct zones.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.MetaDataEntity;
import com.android.diabetesmodel.ModelEntity;

import java.util.Date;

import org.junit.Assert;
import org.junit.Test;

public class MetaDataTest {

    @Test
    public void testMetaData() {
        ModelEntity model = ModelEntity.create();
        MetaDataEntity metaData = model.getMetaData();

        Assert.assertTrue(metaData.lastOntrackBackupImportDate().get() == null);
        // The deprecated Date constructor takes the year minus 1900 and a zero-based month, so
        // this is 1 February 2000.
        metaData.lastOntrackBackupImportDate().setAutomatic(new Date(2000-1900, 1, 1));
        Assert.assertEquals(new Date(2000-1900,1,1), metaData.lastOntrackBackupImportDate().get());

        metaData.addNewStartAndTimeZone("GMT");
        metaData.addNewStartAndTimeZone("GMT");
        metaData.addNewStartAndTimeZone("PAC");

        // GMT was added twice and PAC once, giving counts 2 and 1, while the zone list holds just
        // the 2 distinct names.
        Assert.assertEquals((Integer) 2, metaData.timezoneStarts().get("GMT"));
        Assert.assertEquals((Integer) 1, metaData.timezoneStarts().get("PAC"));
        Assert.assertEquals(2, metaData.timezoneList().size());
    }
}
