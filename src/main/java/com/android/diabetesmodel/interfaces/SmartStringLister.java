/*
 * Supplies string suggestions for a current name and full lists of string attributes, with flags
 * governing duplicates, removal and the first item.
 */
package com.android.diabetesmodel.interfaces;

import com.android.diabetesmodel.attribute.StringAttribute;

import java.util.List;

public interface SmartStringLister {
    List<StringAttribute.StringSuggestion> getSuggestions(final String curName, final boolean removeItem, final boolean allowDuplicates);

    List<StringAttribute> getAllAlpha(final String curName, final boolean dontAllowDuplicates, final boolean firstItem);
}
