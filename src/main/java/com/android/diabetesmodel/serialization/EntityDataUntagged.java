package com.android.diabetesmodel.serialization;

public class EntityDataUntagged {

    public Long mUIDhighOrig = null;

    public Long mUIDhighOverride = null;

    public EntityDataUntagged() {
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
