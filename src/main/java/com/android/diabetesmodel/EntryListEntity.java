/*
 * Keeps one stored list of entries, each pairing a sub attribute (whose parent is a main
 * attribute) with a quantity, alongside a context, notification, time, note and timestamps, all
 * registered as typed fields in the static block. New entries get their main attribute, sub
 * attribute and quantity from the smallest-ordered EntityProbability built from the list's
 * probability model; when no candidate exists, new model data is created instead. Several readers
 * also write: getEntry and getEntryForAttribute attach the stored entry listener, getNotification
 * assigns a default notification, and getEntriesByMainAttribute adds missing main attributes.
 * setCallbacks must run before entries are added or read for their proxies to carry the listener,
 * and beforeSubmit stamps times, drops the list's own probability model and removes entries whose
 * main attribute has an empty name.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.attribute.DateValue;
import com.android.diabetesmodel.attribute.SmartEntityList;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.datapoints.ActiveTimerChecker;
import com.android.diabetesmodel.datapoints.PossibleCategories;
import com.android.diabetesmodel.interfaces.EntryListListener;
import com.android.diabetesmodel.interfaces.EntryListUiInterface;
import com.android.diabetesmodel.interfaces.EntryListener;
import com.android.diabetesmodel.interfaces.ValueProbability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EntryListEntity extends EntityProxy{
	/**
	 * Strict lower bound used by addConditionalEntry: a sub attribute with conditional probability
	 * 0.7 is offered, one with exactly 0.63 is not.
	 */
	public static final double MIN_PROBABILITY_FOR_CONDITION = 0.63;
	public enum FieldNames{context, notification, time, entries, mainAttributes,  note};
	/**
	 * Per-entry scores filled by the private newEntry overload and attached to the entry proxy and
	 * listener callbacks; any field may stay unset.
	 */
	public static class EntryMeta{
		public Double mMainChance = null;
		public Double mSubChance = null;
		public int[] mCountAndTotal;
		public ValueProbability mValueProbability;
		public boolean isUncertain(){
			// For example, mSubChance 0.3 counts as uncertain, while 0.5 or an unset chance does
			// not.
			return (mSubChance != null && mSubChance < .35);
		}
		public boolean isUnfiledUncertain(){
			// True when the chance is below 0.6 or the second element of mCountAndTotal is below
			// 3, so a chance of 0.9 with counts {1, 2} still counts as unfiled uncertain.
			return (mSubChance != null && mSubChance < .6) || 
					(mCountAndTotal != null && mCountAndTotal[1] < 3);
		}
	}
	/**
	 * Listener callbacks are null-checked before use, so a list without callbacks still works,
	 * just without notifications.
	 */
	EntryListListener mCallback = null;
	EntryListener mEntryListener = null;
	EntryListUiInterface mUiInterface = null;
	static {
		// Each field is registered with its own byte code and value type; entity fields also name
		// the proxy class that wraps their target.
		registerClass(EntryListEntity.class, Byte.valueOf((byte) 6));
		registerField(EntryListEntity.class, FieldNames.context.toString(), Byte.valueOf((byte)1), Entity.class).setTargetEntityDescriptorProxyClass(ContextEntity.class);
		registerField(EntryListEntity.class, FieldNames.notification.toString(), Byte.valueOf((byte)3), Entity.class).setTargetEntityDescriptorProxyClass(NotificationEntity.class);
		registerField(EntryListEntity.class, FieldNames.time.toString(), Byte.valueOf((byte)4), Date.class);
		registerField(EntryListEntity.class, FieldNames.entries.toString(), Byte.valueOf((byte)5), ManyEntities.class).setTargetEntityDescriptorProxyClass(EntryEntity.class);
		registerField(EntryListEntity.class, FieldNames.mainAttributes.toString(), Byte.valueOf((byte)6), ManyEntities.class).setTargetEntityDescriptorProxyClass(AttributeEntity.class);
		registerField(EntryListEntity.class, FieldNames.note.toString(), Byte.valueOf((byte)7), String.class);
		registerField(EntryListEntity.class, "notificationID", Byte.valueOf((byte)8), Double.class);
		registerField(EntryListEntity.class, "createdTimeGMT", Byte.valueOf((byte)9), Date.class);
		registerField(EntryListEntity.class, "modifiedTimeGMT", Byte.valueOf((byte)10), Date.class);
		registerField(EntryListEntity.class, "entryListProbabilityModel", Byte.valueOf((byte)11), 
				ProbabilityModelEntryList.class);
	}

	/**
	 * Removes every entry whose sub attribute's parent has an empty name; it runs last in
	 * beforeSubmit.
	 */
	private void clearEmptyCategories() {
		SmartEntityList<EntryEntity> entries = getEntries();
		// Matches are collected first and removed afterwards so the entries list is not changed
		// while it is being iterated.
		List<EntryEntity> toRemove = new ArrayList<EntryEntity>();
		for (Entity entry : entries){
			EntryEntity entryEnt = ((EntryEntity)entry);
			if (entryEnt.getAttribute().getParent().name().get().equals("")){
				toRemove.add(entryEnt);
			}				
		}
		for (EntryEntity entry : toRemove){
			removeEntry(entry);
		}
	}

	private AttributeEntity newMainAttribute() {
		return (AttributeEntity)createDataAndProxyFor(EntryListEntity.FieldNames.mainAttributes.toString());
	}

	/**
	 * Uses find, so a match anywhere counts, and returns the whole input string rather than only
	 * the matched part.
	 */
	private String wordWithPrefixdMatch(String data, Pattern p) {
		Matcher m = p.matcher(data);
		if (!m.find()){
			return null; // no match found.
		}
		else{
			return data;
		}
	}

	/**
	 * Adds at most one suggested sub attribute right after the given entry, chosen by its
	 * conditional probability given the list time and the entry's attribute. Returns null when the
	 * entry or its attribute is null or no candidate clears the threshold.
	 */
	public EntryEntity addConditionalEntry(EntryEntity entry){
		EntryMeta entryMeta = new EntryMeta();
		EntryEntity entryProxy = null;
		if (entry != null && entry.getAttribute() != null){
			AttributeEntity attributeEntity = entry.getAttribute();
			List<EntityProbability> probabilities = new ArrayList<EntityProbability>();
			// Candidates come from all sub attributes in the model, not only the children of the
			// entry's main attribute.
			List<Entity> subAttributes = 
					getModel().getManyEntities(ModelEntity.FieldNames.subAttributes.toString());
			EntityData parent = attributeEntity.getFinalTarget();
			Set<Entity> currentEntries = new HashSet<Entity>();
			SmartEntityList<EntryEntity> entries = getEntries();
			// Attributes already used by this list's entries are gathered so they are not
			// suggested a second time.
			for (Entity e : entries){
				currentEntries.add(((EntryEntity)e).getAttribute().getFinalTarget());
			}
			for (Entity sub : subAttributes){
				double probability = getProbabilityModel().probabilityConditional(
						time().get(), sub.getFinalTarget(), parent);
				if (probability > MIN_PROBABILITY_FOR_CONDITION && !currentEntries.contains(sub)){
					EntityProbability entProb = new EntityProbability(
							probability, getModel().createProxyFor(sub, ModelEntity.FieldNames.subAttributes.toString(), true));
					probabilities.add(entProb);
				}				
			}
			if (probabilities.isEmpty()){
				return null;
			}
			// Takes the first element of the suggestion list built from the candidates.
			AttributeEntity newAttribute = (AttributeEntity)((EntityProbability)EntityProbability.getSuggestionsFromEntityProbabilityList(
					probabilities).get(0)).entity();
			EntryEntity dataEntry = newEntry(newAttribute);
			
			// Inserts directly after the entry's underlying data; if indexOf reports -1 for a
			// missing entry, the new entry goes to position 0.
			int index = entries.indexOf(entry.getFinalTarget())+1;
			entries.add(index, dataEntry);
			entryProxy = (EntryEntity)dataEntry.createNewProxy(
					EntityDescriptor.get(EntryEntity.class), this, FieldNames.entries.toString());
			entryProxy.setEntryListener(mEntryListener);
			// The EntryMeta passed here is the fresh one created at the top, with none of its
			// scores filled in.
			if (mCallback != null){
				mCallback.onConditionalEntryAdded(entryProxy, entryMeta);
			}
		}
		return entryProxy;
	}

	/**
	 * Builds the entry with the private newEntry overload, which also fills entryMeta. With a
	 * nearEntry it is inserted just after it; otherwise it is appended. The returned proxy carries
	 * the meta and the entry listener.
	 */
	public EntryEntity addEntry(EntryEntity nearEntry, AttributeEntity attribute) {
		EntryMeta entryMeta = new EntryMeta();
		AttributeEntity newAttribute = attribute;
		EntryEntity dataEntry = newEntry(newAttribute, entryMeta);
		SmartEntityList entries = getEntries();
		if (nearEntry != null){
			int index = entries.indexOf(nearEntry.getFinalTarget())+1;
			entries.add(index, dataEntry);
		}	
		else {
			addNewToManyEntities(EntryListEntity.FieldNames.entries.toString(), dataEntry);
		}
		EntryEntity entry = (EntryEntity) dataEntry.createNewProxy(EntityDescriptor.get(EntryEntity.class), this, EntryListEntity.FieldNames.entries.toString());
		entry.entryMeta = entryMeta;
		entry.setEntryListener(mEntryListener);
		if (mCallback != null){
			mCallback.onEntryAdded(entry, entryMeta);
		}
		return entry;
	}

	public AttributeEntity addMainAttribute(){
		AttributeEntity mainAttribute = newMainAttribute();
		// addIfNew leaves the list unchanged when the attribute is already present, but the new
		// attribute is still returned.
		getMainAttributes().addIfNew(mainAttribute);
		return mainAttribute;
	}

	public void beforeSubmit(){
		// Timestamps are set first, then the list's own probability model is cleared, then entries
		// under unnamed main attributes are removed.
		setTimeStamps();
		clearLocalProbabilityModel();
		clearEmptyCategories();
	}

	public void clearLocalProbabilityModel(){
		setValue(ProbabilityModelEntryList.class, 
				"entryListProbabilityModel", null);
	}

	public AttributeEntity createMainAttributeAfter(EntityProxy existing) {
		AttributeEntity newMainAttr = newMainAttribute();
		// Inserts after the given main attribute; as in addConditionalEntry, an index of -1 from a
		// missing attribute would place it first.
		int index = getMainAttributes().indexOf(existing) + 1;
		getMainAttributes().add(index, newMainAttr);
		return newMainAttr;
	}

	public DateValue createdTimeGMT(){
		return getDateAttribute("createdTimeGMT");
	}

	/**
	 * Chooses the sub attribute for a new entry under mainAttribute and records its scaled
	 * probability and counts in emptyMeta. When no unused child exists, it falls back to an
	 * unnamed child with a sub chance of 1.0, creating that child if needed.
	 */
	AttributeEntity getAttributeWithMainAttributeForNewEntry(
			AttributeEntity mainAttribute, EntryListEntity.EntryMeta emptyMeta) {
		AttributeEntity newAttribute = null;		
		List<EntityProbability> entityProbabilities = 
				getAttributesWithMainAttributeForNewEntry(mainAttribute, null);  //get probabilities of each sub attribute of main attribute, based on what is not currently in entrylist
		if (entityProbabilities.size() > 0){
			// Collections.min uses EntityProbability's own ordering to pick the candidate.
			EntityProbability entityProbability = 
					Collections.min(entityProbabilities);
			newAttribute = 
					(AttributeEntity)entityProbability.entity();
			emptyMeta.mSubChance = entityProbability.scaledProbability();
			emptyMeta.mCountAndTotal = entityProbability.getCountAndTotal();
		}
		if (newAttribute == null){
			emptyMeta.mSubChance = 1.0;
			newAttribute = (AttributeEntity)getModel().subAttributes().findByNameWithParentName("", mainAttribute.name().get());
			if (newAttribute == null){
				// no unnamed sub attribute yet: create one under the main attribute
				newAttribute = (AttributeEntity)getModel().createDataAndProxyFor(ModelEntity.FieldNames.subAttributes.toString());
				newAttribute.setParent(mainAttribute);
        mainAttribute.addToManyEntitiesIfNew("children", newAttribute.getFinalTarget());
				newAttribute.setValue(String.class, "name", "");
				getModel().addToManyEntitiesIfNew("subAttributes", newAttribute);
			}
		}		
		// Marks the name as not set by hand, for the chosen attribute as well as the fallback.
		newAttribute.setManual("name", false);
		return newAttribute;
	}

	/**
	 * Scores each child of mainAttribute that no entry uses yet; the excluded child is scored even
	 * when an entry uses it. Each result also gets the sum of all scored probabilities, so
	 * children scoring 0.2 and 0.5 both get a remaining probability of 0.7.
	 */
	List<EntityProbability> getAttributesWithMainAttributeForNewEntry(
			AttributeEntity mainAttribute, Entity excluded) {
		List<EntityProxy> subAttributesList = mainAttribute.getSmartManyEntityAttribute("children");
		List<EntityProbability> entityProbabilities = new ArrayList<EntityProbability>();
		Double remainingProbability = 0.;
		for (int i=0; i < subAttributesList.size(); i++){
			AttributeEntity subAttribute = (AttributeEntity)subAttributesList.get(i);
			if (!subAttribute.equals(excluded)){
				for (int j=0; j < size(); j++){
					// getEntry also attaches the entry listener to each entry it returns while
					// this check runs.
					if (getEntry(j).getAttribute().equals(subAttribute)){
						subAttribute = null;
						break;
					}
				}
			}
			if (subAttribute != null){
				double probability = getProbabilityModel().probability(time().get(), getContext(),
						mainAttribute, subAttribute, getNotification(), null);
				int[] countAndTotal = getProbabilityModel().countAndTotal(time().get(), getContext(),
						mainAttribute, subAttribute, getNotification(), null);
				remainingProbability += probability;
				EntityProbability entityProbability = 
						new EntityProbability(probability, subAttribute);
				entityProbability.setCountAndTotal(countAndTotal);
				entityProbabilities.add(entityProbability);
			}
		}
		// The total is only known after the loop, so it is written onto every result in a second
		// pass.
		for (int i=0; i < entityProbabilities.size(); i++){
			entityProbabilities.get(i).mRemainingProbability = remainingProbability;
		}
		return entityProbabilities;
	}

	public EntryListListener getCallback() {
		return mCallback;
	}

	public ContextEntity getContext() {
		return (ContextEntity)getEntityProxy(FieldNames.context.toString());
	}

	public List<EntryEntity> getEmptyEntries(){
		List<EntryEntity> emptyEntries = new ArrayList<EntryEntity>();
		for (Entity entryEntity : getEntries()){
			EntryEntity entry = (EntryEntity)entryEntity;
			// An entry counts as empty only when its value is null.
			if (entry.value().get() == null){
				emptyEntries.add(entry);
			}
		}
		return emptyEntries;
	}

	public SmartEntityList<EntryEntity> getEntries(){
		return getSmartEntityList(EntryListEntity.FieldNames.entries.toString()); 
	}

	/**
	 * Groups entries by their sub attribute's parent. Results keep the main attributes' order
	 * first, including those without entries, followed by parents found only through entries.
	 */
	public List<MainAttributeWithEntries> getEntriesByMainAttribute(){
		List<MainAttributeWithEntries> result = new ArrayList<MainAttributeWithEntries>();
		Map<EntityData, MainAttributeWithEntries> map = new HashMap<EntityData, MainAttributeWithEntries>();
		SmartEntityList mainAttributes = getMainAttributes(); 
		for (int i = 0; i < mainAttributes.size(); i++){
			MainAttributeWithEntries list = new MainAttributeWithEntries((AttributeEntity)mainAttributes.get(i));
			result.add(list);
			// Keys use the final target, so different proxies of the same main attribute fall into
			// one group.
			map.put(((AttributeEntity)mainAttributes.get(i)).getFinalTarget(), list);
		}
		SmartEntityList entries = getEntries();
		for (int i = 0; i < entries.size(); i++){
			EntryEntity entry = (EntryEntity)entries.get(i);
			AttributeEntity parent = entry.getAttribute().getParent();
			EntityData parentFinal = parent.getFinalTarget();
			if (!map.containsKey(parentFinal)){
				MainAttributeWithEntries list = new MainAttributeWithEntries(parent);				
				map.put(parentFinal, list);
				// Side effect: a parent met only through an entry is also added to this list's
				// stored main attributes.
				mainAttributes.addIfNew(parent);
				result.add(list);
			}
			map.get(parentFinal).addEntry(entry);
		}
		return result;
	}

	public EntryEntity getEntry(int position){		
		EntryEntity entryProxy = (EntryEntity)getEntries().get(position);
		// The current entry listener is attached on every read, so entries fetched here report
		// changes even if listeners were set after they were created.
		entryProxy.setEntryListener(mEntryListener);
		return entryProxy;
	}

	public EntryEntity getEntryForAttribute(AttributeEntity attribute) {
		for (Entity entryEntity : getEntries()){
			EntryEntity entry = (EntryEntity)entryEntity;
			// Compares by id rather than by proxy identity and returns the first match, or null
			// when no entry uses the attribute.
			if (entry.getAttribute().getId().equals(attribute.getId())){
				entry.setEntryListener(mEntryListener);
				return entry;
			}
		}
		return null;
	}

	AttributeEntity getMainAttributeForNewEntry() {
		// get the most likely main attribute not yet used in this list
		AttributeEntity mainAttribute = null;
		List<EntityProbability> probabilities = getPossibleMainAttributesForNewEntry(null);
		if (probabilities.size() > 0){
			// The smallest element under EntityProbability's ordering is taken; if there are no
			// candidates, a new main attribute is created in the model.
			mainAttribute = (AttributeEntity)Collections.min(probabilities).entity();
		}
		if (mainAttribute == null){
			mainAttribute = (AttributeEntity)getModel().createDataAndProxyFor("mainAttributes"); 
		}
		mainAttribute.setManual("name", false);
		return mainAttribute;
	}

	SmartEntityList getMainAttributes() {
		return getSmartEntityList(EntryListEntity.FieldNames.mainAttributes.toString());
	}

	public NotificationEntity getNotification(){
		NotificationEntity notification = (NotificationEntity)getEntityProxy(EntryListEntity.FieldNames.notification.toString());
		if (notification == null){
			// Reading the notification when none is set stores the model's shared default
			// notification on this list.
			notification = getModel().getOrCreateNoneNotification();
			setNotification(notification);
		}
		return notification;
	}

	public long getNotificationID(){
		// Math.round turns the stored double into a long, so 3.6 becomes 4.
		return Math.round(getValue(Double.class, 
				"notificationID", false));
	}

	public PossibleCategories getPossibleCategories(){
		return new PossibleCategories(this);
	}

	/**
	 * Gets the main attributes not yet used by an entry of this list, with their probability to be added now
	 * @param mainAttributeExcluded main attribute listed even if already used, may be null
	 * @return main attributes with their probabilities
	 */
	public List<EntityProbability> getPossibleMainAttributesForNewEntry(Entity mainAttributeExcluded) {
		List<EntityProxy> mainAttributes = 
				getModel().getSmartManyEntityAttribute("mainAttributes");
		List<EntityProbability> entityProbabilities = new ArrayList<EntityProbability>();		
		
		for (int i=0; i < mainAttributes.size(); i++){
			AttributeEntity mainAttribute = (AttributeEntity)mainAttributes.get(i);			
			// The excluded main attribute is kept as a candidate even when an entry already uses
			// it.
			if (mainAttributeExcluded != null && mainAttribute.equals(mainAttributeExcluded)){
				// do nothing
			}
			else{
				// skip main attributes already used by an entry
				for (int j=0; j < size(); j++){
					if (getEntry(j).getAttribute().getParent().equals(mainAttribute)){
						mainAttribute = null;
						break;				// break out of loop
					}
				}
			}
			if (mainAttribute != null){				
				// Scores the main attribute with no sub attribute or quantity, using the list
				// time, context and notification.
				double probability = getProbabilityModel().probability(time().get(), getContext(), mainAttribute, null, getNotification(), null);
				EntityProbability entityProbability = new EntityProbability(probability, mainAttribute);
				entityProbabilities.add(entityProbability);
			}
		}		
		return entityProbabilities;
	}

	/**
	 * Scores every quantity in the model for the attribute, given its parent and the list time,
	 * with context and notification left out.
	 */
	public List<EntityProbability> getPossibleQuantities(AttributeEntity attribute){		 
		List<EntityProbability> entityProbabilities = new ArrayList<EntityProbability>();
		for (EntityProxy q : getModel().getSmartManyEntityAttribute("quantities")){
			QuantityEntity quantity = (QuantityEntity)q;
			double probability = getProbabilityModel().probability(time().get(), null, attribute.getParent(), attribute, null, quantity);
			entityProbabilities.add(new EntityProbability(probability, quantity));
		}
		return entityProbabilities;
	}

	public ProbabilityModelEntryList getProbabilityModel(){
		ProbabilityModelEntryList probModel = getValue(ProbabilityModelEntryList.class, "entryListProbabilityModel", false);
		// Each call rebinds the list's model to the model-wide probability model before returning
		// it.
		probModel.setProbabilityModel(getModel().getProbabilityModel());
		return probModel;		
	}

	QuantityEntity getQuantityForAttribute(AttributeEntity attribute) {
		List<EntityProbability> probabilities = getPossibleQuantities(attribute);
		if (probabilities.size() > 0){
			return (QuantityEntity)Collections.min(probabilities).entity();
		}
		else{
			// Null when the model has no quantities; newEntry then stores that null as the entry's
			// quantity.
			return null;
		}
	}

	/**
	 * @param pattern pattern searched for
	 * @return first text matching the pattern among the context name, notification name and description,
	 * note, or the entries' attribute, main attribute and quantity names; null if none matches
	 */
	public String getTextWithPrefix(Pattern pattern) { 
		String name;
		String description = NotificationEntity.FieldNames.description.toString();
		// Checks the context name first, then the notification name, then the notification
		// description, then the note, and only then the entries; the first source that matches is
		// returned.
		if ((name = wordWithPrefixdMatch(getContext().getValue(String.class, "name", false), pattern)) == null){
			if ((name = wordWithPrefixdMatch(getNotification().getValue(String.class, "name", false), pattern)) == null){
				name = wordWithPrefixdMatch(getNotification().getValue(String.class, description, false), pattern);
			}
			if (name == null){
				name = wordWithPrefixdMatch(getValue(String.class, FieldNames.note.toString(), false), pattern);
			}
			if (name == null){
				// For each entry, in order, it tries the attribute name, then the main attribute
				// name, then a quantity label; the first entry with any match ends the search.
				for (Entity e : getEntries()){
					EntryEntity entry = (EntryEntity)e;
					AttributeEntity attribute = entry.getAttribute();
					name = wordWithPrefixdMatch(attribute.getValue(String.class, "name", false), pattern);
					if (name != null){
						break;
					}
					name = wordWithPrefixdMatch(attribute.getParent().getValue(String.class, "name", false), pattern);
					if (name != null){
						break;
					}
					EntryEntity entryEntity = (EntryEntity)e;
					// Time quantities are matched against a fixed label, "timer" while the entry's
					// timer is active and "time" otherwise, instead of the quantity's name.
					if (ActiveTimerChecker.isTimeQuantity(entryEntity.getQuantity())){
						ActiveTimerChecker activeTimerChecker = new ActiveTimerChecker(entryEntity);
						name = activeTimerChecker.isActive() ? "timer" : "time";
					}
					else{
						name = ((EntryEntity)e).getQuantity().getValue(String.class, "name", false);
					}
					name = wordWithPrefixdMatch(name, pattern);
					if (name != null){
						break;
					}
				}
			}
		}
		return name;
	}

	public int indexOfEntry(EntryEntity entry) {
		return getEntries().indexOf(entry);
	}

	public DateValue modifiedTimeGMT(){
		return getDateAttribute("modifiedTimeGMT");
	}

	/**
	 * Uses the given attribute as is and adds the quantity that getQuantityForAttribute picks for
	 * it.
	 */
	public EntryEntity newEntry(AttributeEntity attribute){
		EntryEntity entry = (EntryEntity)createDataAndProxyFor(EntryListEntity.FieldNames.entries.toString());
		entry.setAttribute(attribute);
		entry.setQuantity(getQuantityForAttribute(attribute));
		return entry;
	}

	/**
	 * Treats the attribute as a main attribute (choosing one when null) and picks a sub attribute
	 * under it, filling emptyMeta along the way. The quantity is then chosen for the sub
	 * attribute, not the main one.
	 */
	EntryEntity newEntry(AttributeEntity attribute, EntryListEntity.EntryMeta emptyMeta) {
		EntryEntity entry = (EntryEntity)createDataAndProxyFor(EntryListEntity.FieldNames.entries.toString());
		if (attribute == null){
			attribute = getMainAttributeForNewEntry();
		}
		AttributeEntity subAttribute = getAttributeWithMainAttributeForNewEntry(attribute, emptyMeta);
		entry.setAttribute(subAttribute);
		// When the main attribute's name is empty, the parent's name is set through
		// setToOrCreateNewAutomatic with an empty string.
		if (attribute.name().get().equals("")){
			entry.getAttribute().getParent().name().setToOrCreateNewAutomatic("");
		}
		QuantityEntity quantity = getQuantityForAttribute(subAttribute); 
		entry.setQuantity(quantity);
		return entry;
	}

	public EntryEntity newEntry(AttributeEntity attribute, QuantityEntity quantity) {
		EntryEntity entry = (EntryEntity)createDataAndProxyFor(EntryListEntity.FieldNames.entries.toString());
		entry.setAttribute(attribute);
		// A null quantity leaves the entry's quantity unset rather than clearing it.
		if (quantity != null){
			entry.setQuantity(quantity);
		}
		return entry;
	}

	public StringAttribute note(){
		return getStringAttribute(EntryListEntity.FieldNames.note.toString());
	}

	public void removeEntry(EntryEntity entry) {
		// Removes by the underlying data, so any proxy of the same entry removes it.
		getEntries().remove(entry.getFinalTarget());
	}

	public ArrayList<Long> removeMainOrSubAttribute(AttributeEntity mainAttribute, AttributeEntity subAttribute){
		ArrayList<Long> entryIds = new ArrayList<Long>();
		ArrayList<EntryEntity> entriesToRemove = new ArrayList<EntryEntity>();
		for (EntryEntity entryEntity : (Iterable<EntryEntity>)(Iterable)getEntries()){
			// && binds tighter than ||: an entry matches when a main attribute is given and equals
			// its parent by id, or when a sub attribute is given and equals its attribute by id.
			// With both null, nothing is removed.
			if (mainAttribute != null &&
					entryEntity.getAttribute().getParent().getId().equals(mainAttribute.getId()) ||
					subAttribute != null &&
					entryEntity.getAttribute().getId().equals(subAttribute.getId())){
				entryIds.add(entryEntity.getId());
				entriesToRemove.add(entryEntity);
			}
		}
		// Removal happens after the scan so the entries list is not changed while iterating; the
		// collected ids are returned.
		for (EntryEntity entryEntity: entriesToRemove){
			removeEntry(entryEntity);
		}
		return entryIds;
	}

	public void resetContext() {
		ModelEntity model = getModel();
		List<EntityProbability> contextProbabilities = model.getContextsWithProbabilites(this);
		ContextEntity context = null;
		if (contextProbabilities.size() > 0){
			// Uses the smallest-ordered context from the model; with none, a new context is
			// created for this list.
			context = (ContextEntity)Collections.min(contextProbabilities).entity();
		}
		if (context==null){
			context = (ContextEntity)createDataAndProxyFor(EntryListEntity.FieldNames.context.toString());
		}		
		setContext(context);
		// Flags the context as chosen automatically rather than set by hand.
		setManual(EntryListEntity.FieldNames.context.toString(), false);
	}

	public void setCallbacks(EntryListListener callback, EntryListener entryCallback){
		// Only stored here; the entry listener reaches entries when their proxies are created or
		// read through getEntry and getEntryForAttribute.
		mEntryListener = entryCallback;
		mCallback = callback;
	}

	void setContext(ContextEntity context) {
		setEntityAttribute(EntryListEntity.FieldNames.context.toString(), context);
	}

	void setNotification(Entity entity) {
		setEntityAttribute(EntryListEntity.FieldNames.notification.toString(), entity);
	}

	void setTime(Date time){
		setValue(Date.class, EntryListEntity.FieldNames.time.toString(), time);
	}

	/**
	 * On the first call it sets only the created time and returns false; later calls update the
	 * modified time and return true.
	 */
	public boolean setTimeStamps() { // returns whether previously saved
		DateValue created = getDateAttribute("createdTimeGMT");
		Date now = new Date(System.currentTimeMillis());
		if (created.get() == null){
			created.setAutomatic(now);
			return false;
		}
		else{
			DateValue modified = getDateAttribute("modifiedTimeGMT");
			modified.setAutomatic(now);
		}
		return true;
	}

	public int size() {
		// Counts the stored entries directly, without building proxies or attaching listeners.
		return getManyEntities(EntryListEntity.FieldNames.entries.toString()).size();
	}

	public DateValue time(){
		return getDateAttribute(EntryListEntity.FieldNames.time.toString());
	}

	public EntryListUiInterface uiInterface(){
		// Created on first use and the same instance is returned afterwards.
		if (mUiInterface == null){
			mUiInterface = new EntryListUiInterface(this);
		}
		return mUiInterface;
	}

	public void updateEntryListProbabilityModel(
			EntityData lastSavedEntryListData) {
		// Passes the last saved data of this list to the probability model, rebinding it to the
		// model-wide one as every getProbabilityModel call does.
		getProbabilityModel().addChangedFrom(lastSavedEntryListData);
	}
}
