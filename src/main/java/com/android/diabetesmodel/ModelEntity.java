/*
 * Acts as the root model entity: it registers its persisted fields, creates models, and reads and
 * writes the whole entity graph through protostuff using a schema built on demand from a
 * numbered-id strategy. It also keeps a single draft entry list, which can be new or a clone of an
 * existing root entry list under edit, and submit() moves the draft into entryLists and the
 * probability model. The probability helpers rank contexts, quantities and notifications by asking
 * the shared ProbabilityModel. The static mIsUseTags flag is global state: deserialize and
 * Serialize set it before building a schema, and the tag lookups read it.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.datapoints.EntityVisibilityNotifier;
import com.android.diabetesmodel.datapoints.TargetConverter;
import com.android.diabetesmodel.datapoints.UidManager;
import com.android.diabetesmodel.serialization.EntityDataTagged;
import com.android.diabetesmodel.serialization.EntityDataUntagged;

import io.protostuff.CollectionSchema;
import io.protostuff.GraphIOUtil;
import io.protostuff.LinkedBuffer;
import io.protostuff.MapSchema;
import io.protostuff.Schema;
import io.protostuff.Tag;
import io.protostuff.runtime.ExplicitIdStrategy;
import io.protostuff.runtime.IdStrategy;
import io.protostuff.runtime.RuntimeSchema;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Persisted values live in the backing EntityData that this proxy reaches through the EntityProxy
 * accessors, while mUidManager and mTriggerManager are per-instance caches outside the registered
 * fields.
 */
public class ModelEntity extends EntityProxy {
    public static final boolean VERBOSE_DEBUG = false;
    static final public String NONE = "None";
    /**
     * Rebuilt by createStrategy() on every getSchema() call, so it holds whichever strategy was
     * built last.
     */
    public static IdStrategy mSerialStrategy;

    public static final int MIN_VERSION = -10;
    public static final int MAX_VERSION = 100000;

    /**
     * 255 - 192 is 63, so this evaluates (-2)^63 as a double, which converts to Long.MIN_VALUE
     * when cast to long.
     */
    public static final long ID_SEED_MIN = (long)Math.pow(-2, 255 - 192);
    /**
     * Evaluates to -2^60, that is -1152921504606846976.
     */
    public static final long ID_SEED_MAX =   (long) -Math.pow(2, 60);
    public static final long ID_SEED_AUTO_MIN =  0L;
    public static final long ID_RESERVED_NULL =  -1L;
    /**
     * One above ID_SEED_MAX, so -2^60 + 1.
     */
    static public final long ID_MODEL_UID = ID_SEED_MAX+1;
    /**
     * When false, getTagAnnotation returns null and isTagAnnotationPresent returns false, so every
     * field reads as untagged.
     */
    public static boolean mIsUseTags = true;



    static {
        // Each registered field pairs a name with a distinct byte number from 1 to 18 and a value
        // type; entity-typed fields also name the proxy class used for their targets.
        registerClass(ModelEntity.class, (byte) 1);
        registerField(ModelEntity.class, "draft", (byte) 1, Entity.class)
            .setTargetEntityDescriptorProxyClass(EntryListEntity.class);
        registerField(ModelEntity.class, "editedEntryList", (byte) 2, Entity.class)
            .setTargetEntityDescriptorProxyClass(EntryListEntity.class);
        registerField(ModelEntity.class, FieldNames.contexts, (byte) 3, ManyEntities.class)
            .setTargetEntityDescriptorProxyClass(ContextEntity.class);
        registerField(ModelEntity.class, FieldNames.mainAttributes, (byte) 4, ManyEntities.class)
            .setTargetEntityDescriptorProxyClass(AttributeEntity.class);
        registerField(ModelEntity.class, "entryLists", (byte) 5, ManyEntities.class)
            .setTargetEntityDescriptorProxyClass(EntryListEntity.class);
        registerField(ModelEntity.class, FieldNames.subAttributes, (byte) 6, ManyEntities.class)
            .setTargetEntityDescriptorProxyClass(AttributeEntity.class);
        registerField(ModelEntity.class, FieldNames.quantities, (byte) 7, ManyEntities.class)
            .setTargetEntityDescriptorProxyClass(QuantityEntity.class);
        registerField(ModelEntity.class, FieldNames.notifications, (byte) 8, ManyEntities.class)
            .setTargetEntityDescriptorProxyClass(NotificationEntity.class);
        registerField(ModelEntity.class, "notificationIDCounter", (byte) 9, Double.class);
        registerField(ModelEntity.class, FieldNames.graphs, (byte) 10, ManyEntities.class)
            .setTargetEntityDescriptorProxyClass(GraphEntity.class);
        registerField(ModelEntity.class, "cloneGraph", (byte) 11, Entity.class)
            .setTargetEntityDescriptorProxyClass(GraphEntity.class);
        registerField(ModelEntity.class, "fakeTime", (byte) 12, Date.class);
        registerField(ModelEntity.class, "probabilityModel", (byte) 13, ProbabilityModel.class);
        registerField(ModelEntity.class, "statistics", (byte) 14, ManyEntities.class)
            .setTargetEntityDescriptorProxyClass(StatisticsEntity.class);
        // Still registered under number 15, so this slot stays in the field layout.
        registerField(ModelEntity.class, "versionNumberDEPRECIATED", (byte) 15, Double.class);
        registerField(ModelEntity.class, "metaData", (byte) 16, Entity.class)
            .setTargetEntityDescriptorProxyClass(MetaDataEntity.class);
        registerField(ModelEntity.class, "versionManager", (byte) 17, Entity.class)
            .setTargetEntityDescriptorProxyClass(VersionManagerEntity.class);
        registerField(ModelEntity.class, "imageManager", (byte) 18, Entity.class)
                .setTargetEntityDescriptorProxyClass(ImageManagerEntity.class);
    }

    /**
     * Returns null instead of the field's Tag whenever tags are globally switched off.
     */
    static public Tag getTagAnnotation(Field field) {
        return mIsUseTags ? field.getAnnotation(Tag.class) : null;
    }
    static public boolean isTagAnnotationPresent(Field field) {
        return mIsUseTags ? field.isAnnotationPresent(Tag.class) : false;
    }

    /**
     * Lazily created by uidManager(); create and deserialize both call that method before
     * assigning an id.
     */
    private UidManager mUidManager;

    /**
     * Round-trip check: the same bytes are written with an untagged schema and merged into a
     * tagged object. Both registries give their class pojo id 1, and the global flag is flipped
     * between the two steps.
     */
    static public void testSerialize() {
        // write untagged, then read the bytes back as tagged
        ModelEntity.mIsUseTags = false;
        // A fresh registry, separate from mSerialStrategy, so this check leaves the model's
        // strategy untouched.
        ExplicitIdStrategy.Registry registry = new ExplicitIdStrategy.Registry();
        registry.registerPojo(EntityDataUntagged.class, (byte) 1);
        final Schema<EntityDataUntagged> schemaUntagged = RuntimeSchema.getSchema(EntityDataUntagged.class
                , registry.strategy);
        EntityDataUntagged entityDataUntagged = new EntityDataUntagged();
        entityDataUntagged.mUIDhighOrig = 1001L;
        entityDataUntagged.mUIDhighOverride = 102L;
        byte[] userDataBin;
        userDataBin = GraphIOUtil.toByteArray(entityDataUntagged, schemaUntagged, LinkedBuffer.allocate(10000));
        System.out.println("Written " + userDataBin.length + " bytes while testSerialize");

        // Switched back to true before the tagged schema is built, which also leaves the global
        // flag in its usual state afterwards.
        ModelEntity.mIsUseTags = true;
        ExplicitIdStrategy.Registry registryTagged = new ExplicitIdStrategy.Registry();
        registryTagged.registerPojo(EntityDataTagged.class, (byte) 1);
        final Schema<EntityDataTagged> schemaTagged
                = RuntimeSchema.getSchema(EntityDataTagged.class, registryTagged.strategy);

        EntityDataTagged entityDataTagged = new EntityDataTagged();
        // The merge result is only inspected, never returned; the trailing print marks the point
        // where it can be examined.
        GraphIOUtil.mergeFrom(userDataBin, entityDataTagged, schemaTagged);
        System.out.println("stophere");
    }

    /**
     * Builds a model without touching the version manager.
     */
    static public ModelEntity create() {
        return create(null);
    }
    /**
     * Creates an empty EntityData for this class and wraps it in a new proxy. When version is
     * null, the version manager is neither created nor set here.
     */
    static public ModelEntity create(Integer version) {
        EntityData entityData = EntityData.create(ModelEntity.class, null);
        ModelEntity model = (ModelEntity) entityData.createNewProxy(EntityDescriptor.get(ModelEntity.class), null, null);

        if (version != null) {
            model.versionManager().setVersion(version);
        }
        // Called only for its side effect of creating and caching the UidManager before any id
        // work.
        model.uidManager();
        // Seeds the notification id counter with the current epoch millis, so ids handed out by
        // the draft methods start just above the creation time, e.g. 1700000000000 then
        // 1700000000001.
        model.setValue(Double.class, "notificationIDCounter", (double) System.currentTimeMillis());
        // An id is assigned only if the new data does not already carry one.
        if (model.getId() == null) {
            final Long uidNextHigh = UidManager.getNextId();
            model.setId(uidNextHigh);
        }
        return model;
    }

    /**
     * Maps each message, collection, map and enum type to a fixed byte id from 1 to 8, with
     * EntityData as id 1, then stores the resulting strategy statically.
     */
    static void createStrategy(){
        ExplicitIdStrategy.Registry registry = new ExplicitIdStrategy.Registry();
        // REGISTER ROOT MESSAGE
        registry.registerPojo(EntityData.class, (byte)1);

        // ProbabilityModel is registered as its own pojo because it is stored as a plain value
        // (field 13), not as an entity reference.
        registry.registerPojo(ProbabilityModel.class, (byte)2);
        registry.registerPojo(ProbabilityModelEntryList.class,  (byte)3);

        // REGISTER THE HELPER MESSAGES

        registry.registerCollection(CollectionSchema.MessageFactories.ArrayList, (byte)4);

        registry.registerMap(MapSchema.MessageFactories.HashMap, (byte)5);

        registry.registerEnum(ProbabilityModel.OtherCounted.class, (byte)6);

        registry.registerCollection(CollectionSchema.MessageFactories.HashSet, (byte)7);

        registry.registerMap(MapSchema.MessageFactories.LinkedHashMap, (byte)8);

        // LAST STEP - CREATE THE STRATEGY

        mSerialStrategy = registry.strategy;
    }

    /**
     * Reads tagged data by default.
     */
    static public ModelEntity deserialize(InputStream inputStream) throws IOException {
        return deserialize(inputStream, true);
    }
    /**
     * isTag sets the global flag for this and every later schema build until something changes it
     * again.
     */
    static public ModelEntity deserialize(InputStream inputStream, boolean isTag) throws IOException {
        ModelEntity.mIsUseTags = isTag;
        final Schema<EntityData> schema = getSchema();
        EntityData entityData = EntityData.create(ModelEntity.class, null);

        // Fills the fresh EntityData from the stream; the proxy is created only after the data is
        // complete.
        GraphIOUtil.mergeFrom(inputStream, entityData, schema);
        // Looks up the stored entryLists by the numeric id registered for that field name; a
        // stream without entry lists yields null here.
        List<Entity> readEntryLists = entityData.manyEntityAttributes.get(EntityDescriptor.get(ModelEntity.class).fieldsByName.get("entryLists").id());
        ModelEntity model = (ModelEntity) entityData.createNewProxy(EntityDescriptor.get(ModelEntity.class), null, null);

        // The check runs after the proxy exists, so a stream missing entryLists still fails with
        // an exception instead of returning a model.
        if (readEntryLists == null) {
            throw new RuntimeException("model.entryLists is null");
        }
        // As in create(), the UidManager is built first, and a new id is assigned only when the
        // stream carried none.
        model.uidManager();
        if (model.getId() == null) {
            final Long uidNextHigh = UidManager.getNextId();
            model.setId(uidNextHigh);
        }
        return model;
    }

    /**
     * Refuses to write a model without entryLists, mirroring the check in deserialize, and always
     * writes in tagged form.
     */
    public void Serialize(OutputStream stream)
            throws IOException {
        if (entryLists() == null) {
            throw new RuntimeException("entryLists is null");
        }
        // Forced to true so output is tagged even if an earlier deserialize call turned tags off.
        ModelEntity.mIsUseTags= true;
        final Schema<EntityData> schema = getSchema();

        LinkedBuffer buffer = LinkedBuffer.allocate(10000);

        // Writes from the final target of this proxy, so the serialized graph starts at the
        // underlying EntityData.
        final int len = GraphIOUtil.writeTo(stream, getFinalTarget(), schema, buffer);
        System.out.println("Written " + len + " bytes while serializing Model");
    }

    /**
     * Rebuilds the id strategy on each call, then derives the EntityData schema from it.
     */
    static private Schema<EntityData> getSchema() {
        ModelEntity.createStrategy();
        return RuntimeSchema.getSchema(EntityData.class, mSerialStrategy);
    }

    ////////////DRAFT////////////////////
    public EntryListEntity edit(Entity entryListEntity) {
        // Only one draft at a time: editing while a draft exists is refused before any state
        // changes.
        if (getDraft() != null) {
            throw new RuntimeException("A draft already exists");
            //TODO?: add warning modal
        }

        // The entry list must already belong to entryLists; if not, the draft and edited
        // references are cleared before throwing.
        int index = entryLists().indexOf(entryListEntity);
        if (index < 0) {
            clearDraft();
            throw new RuntimeException("Can't find edited entry list");
        }
        // Only root entry lists, or ones with no parent, can be edited.
        if (entryListEntity.isRootOrNoParent() == false) {
            throw new RuntimeException("Entry list to edit must be root");
        }

        // The edited list is recorded first; the draft is then a clone of its final target, so
        // changes to the draft leave the stored list alone until submit().
        setEditedEntryList(entryListEntity);
        //TODO: Extract root entrylist and check parenthood
        setDraft(createProxyFor((EntityData)getEditedEntryList().getFinalTarget().clone(), "draft", true));
        return getDraft();
    }

    /**
     * Builds an entry list through the "draft" field descriptor, stamped with the model time and
     * marked as root. It is not stored as the model's draft here.
     */
    public EntryListEntity createVirtualEntryList() {
        final EntryListEntity virtualEntryList = (EntryListEntity) createDataAndProxyFor("draft");
        virtualEntryList.setTime(getTime());
        virtualEntryList.setTimeStamps();
        virtualEntryList.setRoot(true);
        return virtualEntryList;
    }

    /**
     * Reuses the existing draft untouched; only a newly built virtual list gets a reset context,
     * the None notification, blank entries and a fresh notification id.
     */
    public EntryListEntity getNewVirtualOrDraftEntryList(Float amount) {
        EntryListEntity entryList;
        if (getDraft() != null) {
            entryList = (EntryListEntity) getDraft();
        } else {
            entryList = createVirtualEntryList();
            entryList.resetContext();
            entryList.setNotification(getOrCreateNoneNotification());
            if (amount != null) {
                // The float bound counts up from 0, so amount 2.5 adds entries at i = 0, 1 and 2,
                // three in all, and amount 0 adds none.
                for (int i = 0; i < amount; i++) {
                    entryList.addEntry(null, null);
                }
            }
            // Increments the model counter and gives the new value to the entry list, so
            // consecutive new lists get consecutive ids, e.g. counter 41 gives the list 42 and
            // stores 42.
            double notificationIDCounter = getNumberValueOr0("notificationIDCounter") + 1;
            entryList.setValue(Double.class, "notificationID", notificationIDCounter);
            setValue(Double.class, "notificationIDCounter", notificationIDCounter);
        }
        return entryList;
    }

    /**
     * Like getNewEntryListOrDraft but with no time, context, notification or entries set on a new
     * list; only root status and a notification id.
     */
    public EntryListEntity getNewEntryListOrDraftNoInit( ) {
        EntryListEntity entryList;
        if (getDraft() == null) {
            entryList = (EntryListEntity) createAndSetDataAndProxyFor("draft");
            entryList.setRoot(true);
            double notificationIDCounter = getNumberValueOr0("notificationIDCounter") + 1;
            entryList.setValue(Double.class, "notificationID", notificationIDCounter);
            setValue(Double.class, "notificationIDCounter", notificationIDCounter);
        } else {
            entryList = (EntryListEntity) getDraft();
        }
        return entryList;
    }

    /**
     * Creates and stores a new draft if there is none, then tops up entries to the requested
     * amount; the None notification is set on both the new and the existing draft.
     */
    public EntryListEntity getNewEntryListOrDraft(Float amount ) {
        EntryListEntity entryList;
        if (getDraft() == null) {
            entryList = (EntryListEntity) createAndSetDataAndProxyFor("draft");
            entryList.setTime(getTime());
            entryList.setTimeStamps();
            entryList.setRoot(true);
            entryList.resetContext();
            double notificationIDCounter = getNumberValueOr0("notificationIDCounter") + 1;
            entryList.setValue(Double.class, "notificationID", notificationIDCounter);
            setValue(Double.class, "notificationIDCounter", notificationIDCounter);
        } else {
            entryList = (EntryListEntity) getDraft();
        }
        // Applied even to an existing draft, overwriting whatever notification it had.
        entryList.setNotification(getOrCreateNoneNotification());

        if (amount != null) {
            final int existingEntryCount = entryList.size();
            // Adds round(amount - existing) blank entries: amount 5 with 2 existing entries adds
            // 3, while amount 1 with 2 existing gives -1 and adds none.
            for (int i = 0; i < Math.round(amount - existingEntryCount); i++) {
                entryList.addEntry(null, null);
            }
        }
        return entryList;
    }

    ///////////Attributes//////////////
    public SmartEntityList<AttributeEntity> mainAttributes(){//TODO: call every time?
        // Each call builds a new SmartEntityList view over the stored field, set to use "name" as
        // its attribute.
        return getSmartEntityList(ModelEntity.FieldNames.mainAttributes.toString()).setAttribute("name");
    }
    /**
     * Wraps the quantities list and this model in a new TargetConverter on every call.
     */
    public TargetConverter quantityManager() {
        return new TargetConverter(getSmartEntityList(ModelEntity.FieldNames.quantities.toString()), this);
    }

    public SmartEntityList<NotificationEntity> notificationsTemplates() {
        return getSmartEntityList(ModelEntity.FieldNames.notifications.toString()).setAttribute("name");
    }

    public SmartEntityList<AttributeEntity> subAttributes(){
        return getSmartEntityList(ModelEntity.FieldNames.subAttributes.toString()).setAttribute("name");
    }
    public SmartEntityList<QuantityEntity> quantities(){
        return getSmartEntityList(ModelEntity.FieldNames.quantities.toString()).setAttribute("name");
    }

    public SmartEntityList<ContextEntity> contexts(){
        return getSmartEntityList(FieldNames.contexts.toString()).setAttribute("name");
    }

    public boolean hasDraft(){
        return (getDraft() != null);
    }

    public SmartEntityList<StatisticsEntity> statistics() {
        return getSmartEntityList("statistics").setAttribute("name");
    }

    public SmartEntityList<GraphEntity> graphs() {
        return getSmartEntityList(ModelEntity.FieldNames.graphs.toString()).setAttribute("name");
    }

    /**
     * Uses the entry list "time" field as the date attribute for ordering instead of "name".
     */
    public SmartEntityList<EntryListEntity> entryLists(){
        SmartEntityList x = getSmartEntityList("entryLists");
        x.setOrderByDateAttribute(EntryListEntity.FieldNames.time.toString());
        return x;
    }

    /**
     * Returns the times of the first and the last entry list, or two nulls when there are none.
     */
    public Date[] getFirstEntryListDate() {
        // Relies on the order of entryLists(): index 0 gives the first date and size - 1 the last;
        // a single list returns its time twice.
        if (entryLists().size() > 0) {
            return new Date[]{((EntryListEntity) entryLists().get(0)).time().get(),
                    ((EntryListEntity) entryLists().get(entryLists().size() - 1)).time().get()};
        }
        return new Date[]{null, null};
    }

    /**
     * Re-marks the draft as root each time it is read, so callers always receive a root list.
     */
    public EntryListEntity getDraft() {
        EntryListEntity proxyEntity = (EntryListEntity) getEntityProxy("draft");
        if (proxyEntity != null) {
            proxyEntity.setRoot(true);
        }

        return proxyEntity;

    }
    
    /**
     * Returns the underlying EntityData of the edited list rather than its proxy, which is the
     * form indexOf and isChangedFrom receive elsewhere in this class.
     */
    public EntityData getEditedEntryList() {
        return getEntityAttribute("editedEntryList") != null ? getEntityAttribute("editedEntryList").getFinalTarget() : null;
    }

    void setDraft(Entity draft) {
        setEntityAttribute("draft", draft);
    }

    void setEditedEntryList(Entity entry) {
        setEntityAttribute("editedEntryList", entry);
    }

    public int indexOfEntryList(Entity entry) {
        return entryLists().indexOf(entry.getFinalTarget());
    }

    /**
     * A stored fakeTime takes priority over the clock; clearing it with null returns to the real
     * current time.
     */
    public Date getTime() {

        return ((getFakeTime() != null) ? getFakeTime()
                : new Date(System.currentTimeMillis()));
    }

    public void setFakeTime(Date fakeTime) {
        setValue(Date.class, "fakeTime", fakeTime);
    }

    Date getFakeTime() {
        return getValue(Date.class, "fakeTime", false);
    }

    /**
     * With addAlways false, the draft's context is added to contexts if new and the list is added
     * only if not already present; with addAlways true it is always appended and contexts are left
     * alone.
     */
    public EntryListEntity submit(EntryListEntity entryList, boolean addAlways) {
        if(!addAlways)addToManyEntitiesIfNew("contexts", entryList.getContext());
        if (getEditedEntryList() == null) {
            if(!addAlways){
                entryLists().addIfNew(entryList);
            }else{
                entryLists().add(null, entryList);
            }

        } else {
            // When an edit is in progress, the stored draft replaces the passed argument, and that
            // draft is what goes into the list and is returned.
            entryList = (EntryListEntity) getDraft();//TODO: maybe reset before
            int index = entryLists().indexOf(getEditedEntryList());
            if (index < 0) {
                clearDraft();
                throw new RuntimeException("Can't find edited entry list");
            }
            // The old list is removed from the probability model before it is overwritten at the
            // same index, so its counts do not stay behind.
            getProbabilityModel().removeManual((EntryListEntity) entryLists().get(index));
            entryLists().set(index, entryList);
        }
        // The draft is cleared before beforeSubmit and addManual run, so those steps see the model
        // with no draft.
        clearDraft();
        entryList.beforeSubmit();
        getProbabilityModel().addManual(entryList);
        return entryList;
    }

    public void clearDraft() {
        setDraft(null);
        setEditedEntryList(null);
    }

    public boolean isEditing() {
        return getEditedEntryList() != null;
    }

    /**
     * A draft with no edit in progress is a new list and counts as changed; an edit draft is
     * compared against the original data.
     */
    public boolean isDraftChanged() {
        if (!hasDraft()){
            return false;
        }
        else if (!isEditing()){
            return true;
        }
        else {
            return ((EntryListEntity) getDraft()).getFinalTarget().isChangedFrom((EntityData) getEditedEntryList());
        }
    }

    /**
     * Created lazily on first access and stored as the "imageManager" attribute; later calls
     * return the stored entity.
     */
    public ImageManagerEntity ImageManager(){
        ImageManagerEntity imm;
        if (getEntityAttribute("imageManager") != null) {
            imm = (ImageManagerEntity) getEntityAttribute("imageManager");
        }
        else {
            imm = (ImageManagerEntity) createDataAndProxyFor("imageManager");
            setEntityAttribute("imageManager", imm);
        }
        return imm;
    }
    ////////////////PROBABILITY ////////////////////////////////////
    public List<EntityProbability> getContextsWithProbabilites(EntryListEntity entryListEntityOrNull){
        // Returns an empty list when no entry list time can be read, including when no entry list
        // is passed and there is no draft.
        List<EntityProbability> contextsProbabilities = new ArrayList<EntityProbability>();
        Double sumProbability = 0d;
        EntryListEntity entryListEntity = entryListEntityOrNull;
        if (entryListEntity == null) {
            entryListEntity = getDraft();
        }
        // without an entry list time there is nothing to rank
        try{
            // The value is discarded; this read only serves to reach the catch when the time is
            // missing.
            Date date = entryListEntity.time().get();
        }catch(Exception e){
            return contextsProbabilities;
        }
        for(int i=0; i<getManyEntities("contexts").size(); i++) {
            ContextEntity contextEntity = (ContextEntity) getSmartManyEntityAttribute("contexts").get(
                    i);
            double probability =
                    getProbabilityModel().probability(entryListEntity.time().get(), contextEntity,
                            null, null, null, null);
            // Hidden contexts stay in the result with probability 0, so they add nothing to the
            // sum.
            if(contextEntity.hidden() == true)probability = 0d;
            sumProbability+=probability;
            contextsProbabilities.add(new EntityProbability(probability, contextEntity));
        }
        // Every entry gets the same total: probabilities 0.2 and 0.5 with the second hidden become
        // 0.2 and 0, and both get 0.2 as remaining probability.
        for(int i=0; i<contextsProbabilities.size(); i++)
            contextsProbabilities.get(i).mRemainingProbability= sumProbability;
        return contextsProbabilities;
    }

    /**
     * Scores each quantity against the given qualitative and quantitative attributes only, with no
     * time, context or notification passed.
     */
    public List<EntityProbability> getQuantitiesWithProbabilities(AttributeEntity qualAttribute,
                                                                 AttributeEntity quantAttribute){
        List<EntityProbability> quantitiesProbabilities = new ArrayList<EntityProbability>();
        for(int i=0; i<getSmartEntityList(ModelEntity.FieldNames.quantities.toString()).size(); i++) {
            QuantityEntity quantityEntity = (QuantityEntity) getSmartEntityList(ModelEntity.FieldNames.quantities.toString()).get(
                    i);
            double probability = getProbabilityModel().
                    probability(null, null, qualAttribute, quantAttribute, null,
                            quantityEntity);
            quantitiesProbabilities.add(new EntityProbability(probability, quantityEntity));
        }
        // Sorted by EntityProbability's natural order; contexts and notifications are returned
        // unsorted.
        Collections.sort(quantitiesProbabilities);
        return quantitiesProbabilities;
    }


    /**
     * Scores each notification template against the draft's time and context, so it reads the
     * draft on every iteration.
     */
    public List<EntityProbability> getNotificationsWithProbabilites(){
        List<EntityProbability> notificationProbabilities = new ArrayList<EntityProbability>();
        for(int i=0; i<getSmartEntityList(ModelEntity.FieldNames.notifications.toString()).size(); i++) {
            NotificationEntity notificationEntity = (NotificationEntity) getSmartEntityList(ModelEntity.FieldNames.notifications.toString()).get(
                    i);
            double probability = getProbabilityModel().
                    probability(getDraft().time().get(), getDraft().getContext(),
                            null, null, notificationEntity,
                            null);
            notificationProbabilities.add(new EntityProbability(probability, notificationEntity));
        }
        return notificationProbabilities;
    }
    
    /**
     * Finds the first template whose none() is true; otherwise creates one with triggerTimeMillis
     * -1, which none() treats as the marker, and adds it to notifications.
     */
    public NotificationEntity getOrCreateNoneNotification() {
        NotificationEntity entity = null;
        for (Entity e : notificationsTemplates()) {
            if(((NotificationEntity)e).none()) {
                entity = (NotificationEntity) e;
                break;
            }
        }
        if (entity == null) {
            entity = (NotificationEntity) createDataAndProxyFor(ModelEntity.FieldNames.notifications.toString());
            // -1 is below none()'s -0.5 threshold, so this template is found by the loop on later
            // calls.
            entity.setValue(Double.class, NotificationEntity.FieldNames.triggerTimeMillis.toString(), -1d);
            entity.setValue(String.class, "name", "None");
            entity.setValue(String.class, NotificationEntity.FieldNames.description.toString(), "No notification");
            getSmartEntityList(ModelEntity.FieldNames.notifications.toString()).addIfNew(entity);
        }
        return entity;
    }

    /**
     * Calls initializeData(false) on every access before returning the stored model.
     */
    public ProbabilityModel getProbabilityModel(){
        ProbabilityModel p = getValue(ProbabilityModel.class, "probabilityModel", false);
        p.initializeData(false);
        return p;
    }


    //////////////////METADATA //////////////////////////////////
    public VersionManagerEntity versionManager(){
        // Created lazily and stored as the "versionManager" attribute, the same pattern as
        // getMetaData and ImageManager.
        VersionManagerEntity vMan;
        if(getEntityAttribute("versionManager") != null) {
            vMan = (VersionManagerEntity) getEntityAttribute("versionManager");
        }
        else {
            vMan = (VersionManagerEntity) createDataAndProxyFor("versionManager");
            setEntityAttribute("versionManager", vMan);
                }

        return vMan;
    }


    ////////////////CREATION//////////////////////

    @Override
    public ModelEntity getModel() {
        // The root model answers getModel() with itself, so lookups made from any entity end here.
        return this;
    }

    /**
     * Created lazily on first access and stored, so later calls return the same stored entity.
     */
    public MetaDataEntity getMetaData(){
        MetaDataEntity metaDataEntity;
        if(getEntityAttribute("metaData") != null) {
            metaDataEntity = (MetaDataEntity) getEntityAttribute("metaData");
        }
        else {
            metaDataEntity = (MetaDataEntity) createDataAndProxyFor("metaData");
            setEntityAttribute("metaData", metaDataEntity);
        }
        return metaDataEntity;
    }

    public StatisticsEntity addStatistics(){
        return (StatisticsEntity) this
                .createAndAddDataAndProxyFor("statistics");
    }

    /**
     * Created by triggerManager() on first use and kept for the life of this proxy instance; it is
     * not a registered field.
     */
    EntityVisibilityNotifier mTriggerManager = null;
    public EntityVisibilityNotifier triggerManager(){
        if(mTriggerManager != null) return mTriggerManager;
        else{
            mTriggerManager = new EntityVisibilityNotifier(this);
            return mTriggerManager;
        }
    }

    /**
     * Same lazy caching as triggerManager(); the manager is built with this model.
     */
    public UidManager uidManager(){
        if(mUidManager != null) return mUidManager;
        else{
            mUidManager = new UidManager(this);
            return mUidManager;
        }
    }


    public GraphEntity addGraph(){
        return (GraphEntity) this
                .createAndAddDataAndProxyFor(
                        ModelEntity.FieldNames.graphs.toString());
    }

    /**
     * Declares only contexts; the registered field names come from FieldNames and literals.
     */
    public enum Fields {
        contexts,
    }

    /**
     * Constant names are used through toString() as stored field names, so renaming a constant
     * changes which field is read.
     */
    public enum FieldNames {
        quantities,
        subAttributes,
        mainAttributes,
        contexts,
        graphs,
        notifications,
        statistics
    }
}
