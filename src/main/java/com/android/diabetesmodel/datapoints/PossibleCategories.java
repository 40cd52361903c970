/*
 * Offers the names of the main attributes that the entry list proposes for a new entry, as
 * suggestions or as an alphabetical list. Both methods fetch the candidates afresh on each call
 * and drop hidden or empty names unless the caller asks for them. Prefix matching is left to the
 * helpers inherited from SmartStringFilter. getSuggestions keeps each name's probability and uses
 * the natural order of EntityProbability, while getAllAlpha orders the names case-insensitively.
 */
package com.android.diabetesmodel.datapoints;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.EntityProbability;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.attribute.SmartStringFilter;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.interfaces.SmartStringLister;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main categories that no entry of an entry list uses yet, the most probable first.
 */

public class PossibleCategories extends SmartStringFilter implements SmartStringLister {

	private final EntryListEntity mEntryList;

	public PossibleCategories(EntryListEntity entryList) {
		mEntryList = entryList;
	}

	@Override
	public List<StringAttribute.StringSuggestion> getSuggestions(String prefix, boolean includeEmpty, boolean includeHidden) {
		List<EntityProbability> probabilities = mEntryList.getPossibleMainAttributesForNewEntry(null);
		// This sorts the list returned by the entry list in place.
		Collections.sort(probabilities);
		List<StringAttribute.StringSuggestion> suggestions = new ArrayList<StringAttribute.StringSuggestion>();
		for (EntityProbability probability : probabilities) {
			// Each candidate entity is cast to AttributeEntity, so any other entity type throws
			// ClassCastException.
			StringAttribute name = ((AttributeEntity) probability.entity()).name();
			if (isListed(name, includeEmpty, includeHidden)) {
				suggestions.add(new StringAttribute.StringSuggestion(name, probability.probability()));
			}
		}
		return filterSmartStringListWithProbability(prefix, suggestions);
	}

	@Override
	public List<StringAttribute> getAllAlpha(String prefix, boolean includeEmpty, boolean includeHidden) {
		List<StringAttribute> names = new ArrayList<StringAttribute>();
		for (EntityProbability probability : mEntryList.getPossibleMainAttributesForNewEntry(null)) {
			StringAttribute name = ((AttributeEntity) probability.entity()).name();
			if (isListed(name, includeEmpty, includeHidden)) {
				names.add(name);
			}
		}
		// AttributeComparator treats a missing value as empty text, so such names sort first.
		Collections.sort(names, new AttributeComparator());
		return filterSmartStringList(prefix, names);
	}

	private static boolean isListed(StringAttribute name, boolean includeEmpty, boolean includeHidden) {
		// Hidden entities pass only with includeHidden, and names with empty text pass only with
		// includeEmpty.
		return (includeHidden || !name.getEntity().hidden()) && (includeEmpty || !name.get().equals(""));
	}
}
