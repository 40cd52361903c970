/*
 * Holds string keys shared across the app for extras and stored fields, plus one integer, all as
 * static members.
 */
package com.brimelor.diabetes;

public class DatabaseFields
{
	static public final String Key_Multiplier = "multiplier";	
	static public final String Key_Prob = "probability";
	
	/**
	 * Key_ID and Key_IDs differ by one letter and map to different strings, so they are separate
	 * keys.
	 */
	static public final String Key_ID = "id";
	static public final String Key_IDs = "ids";
	
	static public final String Key_SmartString = "smart_string";
	
	static public final String Key_EntityProxy = "entity_proxy";
	static public final String Key_EntityProxyClone = "entity_proxy_clone";
	
	static public final String Key_ToString = "tostring";
	static public final String Key_Description = "description_string";
	
	static public final String Key_TriggerMillis = "triggermillis_double";
	static public final String Key_Insistent = "insistent";
	
	static public final String Key_Reference = "reference";
	
	/**
	 * Declared with java.lang.String spelled out, which is the same type as the other keys.
	 */
	static public final java.lang.String Key_Adapter = "adapter_comboboxadapter";
	static public final String Key_IsChecked = "ischecked_boolean";
	
	/**
	 * Key_RequestCode and Key_Request_Code below have different values, so a value stored under
	 * one is not found under the other.
	 */
	static public final String Key_RequestCode = "request_code";
	static public final String Key_CallerCode = "caller_code";
	static public final String Key_Parent_Name = "parent_field";
	static public final String Key_Name = "field";
	static public final String Key_Type = "type";
	/**
	 * Many values end with a type word such as _long or _boolean.
	 */
	static public final String Key_Time = "key_intent_formactivity_time_long";
	static public final String Key_Request_Code = "key_intent_formactivity_request_code";
	static public final String Key_Entrylist_OrigId = "key_intent_entrylist_origid_long";
	static public final String Key_Entry_OrigId = "key_intent_entry_origid_long";
	static public final String Key_Category_OrigId = "key_intent_category_origid_long";
	static public final String Key_Start_With_Notes = "key_intent_formactivity_start_notes_boolean";
	static public final String Key_SearchText = "key_intent_search_text_string";
	static public final String Key_Entry_Position_In_EntryList = "position_entry_int";
	
	static public final String Key_Time_Modality = "time_modality_double";
	
	static public final String Key_ItemDropBox = "item_dropbox_long";
	
	static public final String Key_All_Selected = "key_all_is_selected";
	
	/**
	 * Shared integer starting at -999; unlike the keys, it is not final.
	 */
	static public int error = -999;
	
	/**
	 * Private, so no instance can be created; all members are used through the class.
	 */
	private DatabaseFields()
	{
		
	}
}
