/*
 * Tag attached to form views that names the block a view belongs to and, optionally, either its
 * sub-category row or its value row together with which combobox of that row it is. The
 * constructor used decides the kind that the is… checks report.
 */
package com.android.mydroid.form;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.EntryEntity;

import java.util.ArrayList;

public class FormViewTag {
    
    
	public static enum ValueRowComboboxType {value,measure};
	public  FormEntity mFormEntity = null;
	public FormEntity.SubcategoryRow mSubCategoryRow = null;
	public FormEntity.ValueRow mValueRow = null;
	public ValueRowComboboxType mValueRowComboboxType = null;

	public FormViewTag (FormEntity pFormEntity) {
		 mFormEntity=pFormEntity;
	}

	public FormViewTag(FormEntity pFormEntity, FormEntity.SubcategoryRow pSubCategoryRow) {
		 mFormEntity=pFormEntity;
		 mSubCategoryRow = pSubCategoryRow;
	}

	public FormViewTag(FormEntity pFormEntity, FormEntity.ValueRow pValueRow, ValueRowComboboxType pValueRowComboboxType) {
		mFormEntity=pFormEntity;
		 mValueRow = pValueRow;
		 mValueRowComboboxType = pValueRowComboboxType;
	}

	/**
	 * Returns the attribute of the first entry the block maps to this tag; throws if no entry
	 * matches.
	 */
	public AttributeEntity getAttribute() {
		return mFormEntity.findEntriesForComboboxView(this).get(0).getAttribute();
	}

	/**
	 * Returns the position of the tag's value row in the given list, or -1 when the row is not in
	 * it.
	 */
	public Integer getiChild(ArrayList<FormEntity.ValueRow> valueRows) {
		return valueRows.indexOf(mValueRow);
	}
	
	public boolean isQuantity() {
		return (mSubCategoryRow==null && mValueRow!=null && mValueRowComboboxType==ValueRowComboboxType.measure); 
	}
	
	public boolean isValueCombobox() {
		return (mValueRowComboboxType!=null && mValueRowComboboxType.equals(ValueRowComboboxType.value));
	}
	
	public boolean isSubCategory() {
		return  (mSubCategoryRow!=null && mValueRow==null && mValueRowComboboxType==null);
	}
	
	/**
	 * True only when the block alone is set, as with the one-argument constructor.
	 */
	public boolean isMainCategory() {
		return  (mSubCategoryRow==null && mValueRow==null && mValueRowComboboxType==null);
	}

	/**
	 * Returns the position of the tag's sub-category row in the list, or -1 when the row is not in
	 * it.
	 */
	public Integer getiChildSubCategory(
			ArrayList<FormEntity.SubcategoryRow> subCategoryRows) {
		return subCategoryRows.indexOf(mSubCategoryRow);
	}
	

}
