/*
 * Matches strings against a typed prefix word by word. Each candidate has parentheses and slashes
 * turned into spaces, is lowercased and split on spaces, and is kept when any part starts with the
 * lowercased prefix. An empty prefix returns the input list object itself, unfiltered. Matches
 * keep input order and each candidate appears at most once.
 */
package com.android.diabetesmodel.attribute;

import java.util.ArrayList;
import java.util.List;

public class SmartStringFilter {

	   
	   public static List<StringAttribute> filterSmartStringList( String startWith, List<StringAttribute> strings)
	   {
		   return filterSmartStringListCore(startWith, strings, false);
		   
	   }
	   
	   /**
	    * With findFirstOnly the result holds at most the first matching string.
	    */
	   public static List<StringAttribute> filterSmartStringListCore( String startWith, List<StringAttribute> strings, boolean findFirstOnly)
			   {
				   if (startWith.equals(""))
				   {
					   return strings; 
				   }
				   List<StringAttribute> sSuggestions = new ArrayList<StringAttribute> ();
				   // Example: "Rice (white)" becomes the parts "rice", "", "white", and the prefix
				   // "Wh" matches "white". Empty parts could only match an empty prefix, which has
				   // already returned.
				   for (int i = 0; i < strings.size(); i++ ) //iterates all atributes		   
				   {
					   // words are separated by spaces, parentheses and slashes
					   String[] parts = (strings.get(i).get().replaceAll("[()/]", " ").toLowerCase().split(" "));
					   //allow start with and also compare to all divisions

					   for (int j = 0; j < parts.length; j++)
					   {
						   if (parts[j].startsWith(startWith.toLowerCase()))
						   {
							   sSuggestions.add(strings.get(i));
							   if (findFirstOnly)
								   i = Integer.MAX_VALUE - 1;
							   // Stops at the first matching part so a string is added only once.
							   break;
						   }
					   }
				   } 	   
				   return sSuggestions;
			   }

	   
	   /**
	    * Same matching applied to each suggestion's getSs() string, without the first-only option.
	    */
	   protected static List<StringAttribute.StringSuggestion> filterSmartStringListWithProbability( String startWith, List<StringAttribute.StringSuggestion> stringSuggestions)
	   {
		   if (startWith.equals(""))
		   {
			   return stringSuggestions; 
		   }
		   List<StringAttribute.StringSuggestion> sSuggestions = new ArrayList<StringAttribute.StringSuggestion> ();
		   for (int i = 0; i < stringSuggestions.size(); i++ ) //iterates all atributes		   
		   {
			   // words are separated by spaces, parentheses and slashes
			   String[] parts = (stringSuggestions.get(i).getSs().get().replaceAll("[()/]", " ").toLowerCase().split(" "));
			   //allow start with and also compare to all divisions

			   for (int j = 0; j < parts.length; j++)
			   {
				   if (parts[j].startsWith(startWith.toLowerCase()))
				   {
					   sSuggestions.add(stringSuggestions.get(i));
					   break;
				   }
			   }
		   } 	   
		   return sSuggestions;
	   }


}
