package com.android.diabetesmodel.serialization;

import io.protostuff.Tag;

public class EntityDataTagged {

    @Tag(10)
    public Long mUIDhighOrig = null;

    @Tag(11)
    public Long mUIDhighOverride = null;

    public EntityDataTagged() {
        mUIDhighOrig = 100L;
    }

    public Long getUID() {
        return mUIDhighOverride != null ? mUIDhighOverride : mUIDhighOrig;
    }

    public Long getUIDorig() {
        return mUIDhighOrig;
    }

    public Long getUIDoverride() {
        return mUIDhighOverride;
    }

    public void setUID(Long high) {
        // if we already have a uid, keep it and store the new one as override
        if (mUIDhighOrig != null) {
            mUIDhighOverride = high;
        } else {
            mUIDhighOrig = high;
        }
    }
}
