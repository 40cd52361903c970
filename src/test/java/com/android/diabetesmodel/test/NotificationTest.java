/*
 * Walks several entry-list drafts through the model's notification handling. Each new draft starts
 * on the model's shared "none" notification. setToHashEntityOrCreateNewManual gives a draft its
 * own notification with an empty name, and the name alternatives listed by getAllAlpha grow by one
 * each time. Setting an existing name entity on a later draft makes it share the earlier draft's
 * notification. After each step the test asserts that getOrCreateNoneNotification still equals the
 * first none notification.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.NotificationEntity;
import com.android.diabetesmodel.attribute.EntityValue;
import com.android.diabetesmodel.attribute.StringAttribute;

import org.junit.Assert;
import org.junit.Test;

public class NotificationTest {
    @Test
    public void test() {
        ModelEntity model = ModelEntity.create();
        EntryListEntity eddOriginal = model.getNewEntryListOrDraft(1.0f);

        Assert.assertTrue(eddOriginal.getNotification().none());

        NotificationEntity noneNoti1 = eddOriginal.getNotification();
        // noneNoti1 is captured here and compared against getOrCreateNoneNotification after most
        // later steps.
        Assert.assertEquals(model.getOrCreateNoneNotification(), noneNoti1);

        Assert.assertNotSame("", eddOriginal.getNotification().name().get());
        // Before any manual notification exists, getAllAlpha lists exactly one name value.
        Assert.assertEquals(1, eddOriginal.getNotification().name().getAllAlpha("",true,true).size());

        model.submit(eddOriginal,false);
        EntryListEntity eddOriginalDraft = model.getNewEntryListOrDraft(1.0f);

        Assert.assertTrue(eddOriginalDraft.getNotification().none());
        Assert.assertEquals(1, eddOriginalDraft.getNotification().name().getAllAlpha("",true,true).size());
        // assertNotSame compares references: after submitting, the model hands out a new draft
        // object.
        Assert.assertNotSame(eddOriginal, eddOriginalDraft);

        System.out.println("nid: "+eddOriginal.getNotificationID());
        Assert.assertNotSame(eddOriginal.getNotificationID(), eddOriginalDraft.getNotificationID());
        Assert.assertEquals(model.getOrCreateNoneNotification(), noneNoti1);

        // Returns true and swaps the draft's none notification for a new one, whose name is "" and
        // whose none() is false.
        Assert.assertTrue(eddOriginalDraft.getNotification().name().setToHashEntityOrCreateNewManual(null,null));
        Assert.assertTrue(!eddOriginalDraft.getNotification().equals(noneNoti1));
        Assert.assertEquals(model.getOrCreateNoneNotification(), noneNoti1);
        Assert.assertEquals("", eddOriginalDraft.getNotification().name().get());
        Assert.assertFalse(eddOriginalDraft.getNotification().none());


        eddOriginalDraft.getNotification().triggerTimeMillis().setAutomatic(3.5D);
        // The trigger time is a double, so 3.5 is compared with a tolerance of 0.001.
        Assert.assertEquals(3.5D,eddOriginalDraft.getNotification().triggerTimeMillis().get(),0.001);

        model.submit(eddOriginalDraft, false);

        EntryListEntity eddOriginalDraft2 = model.getNewEntryListOrDraft(1.0f);

        Assert.assertTrue(eddOriginalDraft2.getNotification().none());

        // The submitted draft's notification now sees 2 name values, the none name and the new
        // empty name.
        Assert.assertEquals(2, eddOriginalDraft.getNotification().name().getAllAlpha("",true,true).size());
        EntityValue<String> nameWithEmpty = (EntityValue<String>) eddOriginalDraft.getNotification().name().getAllAlpha("", true, true).get(0);
        // getAllAlpha order isn't relied on; whichever of the first two entries is not "" is
        // replaced by the second.
        if (!nameWithEmpty.get().equals("")) {
            nameWithEmpty = (EntityValue<String>) eddOriginalDraft.getNotification().name().getAllAlpha("",true,true).get(1);
        }

        Assert.assertEquals(model.getOrCreateNoneNotification(), noneNoti1);
        Assert.assertFalse(eddOriginalDraft.getNotification().equals(noneNoti1));

        Assert.assertEquals("", nameWithEmpty.get());
        Assert.assertEquals(model.getOrCreateNoneNotification(), noneNoti1);

        Assert.assertEquals(model.getOrCreateNoneNotification(), noneNoti1);
        // Points draft2's notification name at the entity behind the empty name, with null and
        // false as the other arguments.
        eddOriginalDraft2.getNotification().name().setToEntityOrCreateNew(nameWithEmpty.getEntity(), null, false);


        Assert.assertEquals(model.getOrCreateNoneNotification(), noneNoti1);

        Assert.assertEquals("", eddOriginalDraft2.getNotification().name().get());
        Assert.assertEquals(2, eddOriginalDraft2.getNotification().name().getAllAlpha("",true,true).size());

        try {
            eddOriginalDraft2.getNotification().description().rename("description test", true);
        } catch (StringAttribute.DuplicateValueException e) {
            throw new RuntimeException("should not be duplicate");

        }

        eddOriginalDraft2.getNotification().triggerTimeMillis().setAutomatic(3_000D);
        // Reads from eddOriginalDraft after writing through eddOriginalDraft2, so this passes only
        // if both drafts now share one notification.
        Assert.assertEquals(3_000D,eddOriginalDraft.getNotification().triggerTimeMillis().get(),0.001);


        Assert.assertEquals(model.getOrCreateNoneNotification(), noneNoti1);



        Assert.assertNotNull(eddOriginalDraft2.getNotification().persistency().get());
        // A new notification's persistency is a non-null false until set.
        Assert.assertFalse(eddOriginalDraft2.getNotification().persistency().get());
        eddOriginalDraft2.getNotification().persistency().setAutomatic(true);
        Assert.assertTrue(eddOriginalDraft2.getNotification().persistency().get());



        Assert.assertEquals("", eddOriginalDraft2.getNotification().name().get());
        Assert.assertEquals("description test", eddOriginalDraft2.getNotification().description().get());
        Assert.assertEquals(3_000, Math.round(eddOriginalDraft2.getNotification().triggerTimeMillis().get()));

        Assert.assertEquals(2, eddOriginalDraft2.getNotification().name().getAllAlpha("",true,true).size());
        Assert.assertTrue(model.hasDraft());

        // Called only for its side effects; the next assertion checks that it leaves the none
        // notification unchanged.
        model.getNotificationsWithProbabilites();
        Assert.assertEquals(model.getOrCreateNoneNotification(), noneNoti1);

        model.submit(eddOriginalDraft2, false);

        Assert.assertEquals(model.getOrCreateNoneNotification(), noneNoti1);

        EntryListEntity eddOriginal3 = model.getNewEntryListOrDraft(1.0f);
        Assert.assertEquals(model.getOrCreateNoneNotification(), model.getOrCreateNoneNotification());

        // After draft2 is submitted, the next draft's notification resolves through getFinalTarget
        // to the none notification.
        Assert.assertEquals(model.getOrCreateNoneNotification(), eddOriginal3.getNotification().getFinalTarget());
        Assert.assertEquals(noneNoti1.getFinalTarget(), eddOriginal3.getNotification().getFinalTarget());
        Assert.assertEquals(model.getFinalTarget(), eddOriginal3.getModel().getFinalTarget());
        Assert.assertTrue(eddOriginal3.getNotification().none());

        for (StringAttribute string : eddOriginalDraft2.getNotification().name().getAllAlpha("", true,true)) {
            System.out.println(string.get());
        }
        Assert.assertEquals(2, eddOriginalDraft2.getNotification().name().getAllAlpha("",true,true).size());
        Assert.assertEquals(2, eddOriginal3.getNotification().name().getAllAlpha("",true,true).size());

        // Creating another manual notification via draft2 raises the count seen from eddOriginal3
        // to 3, so the name list is shared across the model.
        Assert.assertTrue(eddOriginalDraft2.getNotification().name().setToHashEntityOrCreateNewManual(null,null));
        Assert.assertEquals(3, eddOriginal3.getNotification().name().getAllAlpha("",true,true).size());

        model.getNotificationsWithProbabilites();

        Assert.assertTrue(model.hasDraft());
        Assert.assertTrue(eddOriginal3.getModel().hasDraft());

        // The empty prefix yields at least one suggestion once named notifications exist.
        Assert.assertTrue(eddOriginal3.getNotification().name().getSuggestions("", true, true).size() > 0);
        Assert.assertTrue(eddOriginal3.getNotification().name().setToHashEntityOrCreateNewManual(null,null));
        eddOriginal3.getNotification().triggerTimeMillis().setAutomatic(6.5D);
        Assert.assertEquals("", eddOriginal3.getNotification().name().get());

        try {
            eddOriginal3.getNotification().name().rename("hello", true);
            eddOriginal3.getNotification().description().rename("hello world", true);
        } catch (StringAttribute.DuplicateValueException e) {
            throw new RuntimeException("should not be duplicate");
        }
        Assert.assertEquals("hello", eddOriginal3.getNotification().name().get());
        // The earlier notification keeps its empty name and 3000 trigger time, so the rename and
        // the 6.5 set on eddOriginal3's new notification don't reach it.
        Assert.assertEquals("", eddOriginalDraft.getNotification().name().get());
        Assert.assertEquals(3000,eddOriginalDraft.getNotification().triggerTimeMillis().get(), 0.001);
        Assert.assertEquals(6.5D,eddOriginal3.getNotification().triggerTimeMillis().get(), 0.001);
    }
}
