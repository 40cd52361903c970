/*
 * JUnit tests of StringAttribute name handling on a freshly created model: suggestion and
 * alphabetical lists with and without the empty name, manual and automatic creation of names, and
 * rename rules. A draft opened with null has no entry until addEntry is called. A draft opened
 * with 1.0 already has entry 0. Renames that would duplicate an existing name, or set a name to
 * empty, are expected to throw DuplicateValueException.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.AttributeEntity;
import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.attribute.StringAttribute.DuplicateValueException;
import com.android.diabetesmodel.attribute.StringAttribute.StringSuggestion;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SmartStringTest {
	
	
	// An empty string should not be in the getSuggestions list.
	@Test
	public void testEmptyGetSuggestions() {
		ModelEntity ig = ModelEntity.create();
		EntryListEntity el = ig.getNewEntryListOrDraft(null);
		
		// A new model's context name offers no suggestions at all, so the blank name is not
		// suggested.
		assertEquals( 0, el.getContext().name().getSuggestions("", true, true).size() );
	}
	
	@Test
	public void testEmptyNotIncludedInAlpha() {
		ModelEntity ig = ModelEntity.create();
		EntryListEntity el = ig.getNewEntryListOrDraft((float)1.0);
		
		// The second flag decides whether the blank name is counted. The only category is blank,
		// giving 1 with true and 0 with false.
		assertEquals( 1, el.getEntry(0).getAttribute().getParent().name().getAllAlpha("", true, true).size() );
		assertEquals( 0, el.getEntry(0).getAttribute().getParent().name().getAllAlpha("", false, true).size() );
		
	}
	
	@Test
	public void testEmptySubCreatedWhenAddingMain() {
		ModelEntity ig = ModelEntity.create();
		EntryListEntity el = ig.getNewEntryListOrDraft((float)1.0);
		
		assertEquals( 1, el.getEntry(0).getAttribute().getParent().name().getAllAlpha("", true, true).size() );
		assertEquals( 0, el.getEntry(0).getAttribute().getParent().name().getAllAlpha("", false, true).size() );
		
		el.addEntry( null, null );
		
		el.getEntry(1).getAttribute().getParent().name().setToOrCreateNewManual("c1");
		
		// Reads the name of the first child of the category just created manually as c1, which
		// requires that creating c1 also created a child sub attribute.
		String sub = (String)((Entity)((AttributeEntity)el.getEntry(1).getAttribute().getParent().name().getEntity()).getManyEntities( "children" ).get(0)).getValue(String.class, "name", true);
		
		assertEquals("", el.getEntry(1).getAttribute().name().getWithNull() );
		//For some reason it's still there, it isn't set to a none existing name but is filled with ""
		assertNotNull(el.getEntry(1).getAttribute().name().getWithNull());
		
		// Counts 1 because only the blank sub attribute exists under c1.
		assertEquals( 1, el.getEntry(1).getAttribute().name().getAllAlpha("", true, true).size()); //the default empty because the category isn't named yet then
		
		// Setting the sub attribute to "" by hand must not add a second blank entry, so the count
		// stays 1.
		el.getEntry(1).getAttribute().name().setToOrCreateNewManual("");
		
		assertEquals( 1, el.getEntry(1).getAttribute().name().getAllAlpha("", true, true).size());
		
	}
	
	@Test
	public void testRenameNoDuplicates() {
		boolean threw = false;
		
		ModelEntity ig = ModelEntity.create();
		EntryListEntity el = ig.getNewEntryListOrDraft( null );
		
		assertEquals( 0, el.getContext().name().getSuggestions("", true, true).size() );
		el.addEntry( null, null );
		
		assertNotNull( el.getEntry( 0 ) );
		
		el.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic( "cat1" );
		
		assertEquals( "cat1", el.getEntry(0).getAttribute().getParent().name().get() );
		
		el.addEntry( null, null );
		
		el.getEntry(1).getAttribute().getParent().name().setToOrCreateNewAutomatic( "cat2" );
		
		StringAttribute n = el.getEntry(1).getAttribute().getParent().name();
		
		// n2 is the first alphabetical item, which the assertion below shows is the blank name.
		StringAttribute n2 = (StringAttribute) n.getAllAlpha("", true, true).get(0); 
		// Three items: cat1, cat2 and the blank name.
		assertEquals( 3,  n2.getAllAlpha("", true, true).size() ) ; // 3! empty included
		
		//test duplicate block
		try{
			// Renaming the blank name to the existing "cat2" must throw.
			n2.rename("cat2", false);
		} catch (DuplicateValueException e) {
			threw = true;
		}
		assertTrue(threw); threw = false;
		
		//test if still missing attr
		assertEquals( "", n2.get() );
		
		// The first suggestion is expected to be cat2, the category of the entry n belongs to.
		List<StringSuggestion> lss = n.getSuggestions("", true, true); 
		List<StringAttribute> ss = new ArrayList();
		for(StringSuggestion s : lss ) ss.add(s.getSs());
		StringAttribute n3 = ss.get(0);
		
		assertEquals( 3,  n2.getAllAlpha("", true, true).size() );
		
		assertEquals( "cat2",  n3.get() );
		
		//test duplicate allowed after remove
		try{
			// Renaming cat2 to its own current name must not throw.
			n3.rename( "cat2", false );
		} catch (DuplicateValueException e) {
			threw = true;
		}
		assertFalse(threw); threw = false;
		
		//test can't set empty to not empty
		try{
			// Renaming a non-empty name to "" must also throw DuplicateValueException.
			n3.rename( "", false ); //should fail
		} catch (DuplicateValueException e) {
			threw = true;
		}
		assertTrue(threw); threw = false;
		
	}
	
	@Test
	public void testSuggestionHasNoEmptyCat() {
		ModelEntity ig = ModelEntity.create();
		EntryListEntity el = ig.getNewEntryListOrDraft( (float)1.0 );
		
		// Entry 0's category and sub attribute are created manually twice, first as aCat/aSubCat
		// and then as bCat/bSubCat, before a second entry is added.
		el.getEntry(0).getAttribute().getParent().name().setToOrCreateNewManual( "aCat" );
		el.getEntry(0).getAttribute().name().setToOrCreateNewManual( "aSubCat" );
		el.getEntry(0).getAttribute().getParent().name().setToOrCreateNewManual( "bCat" );
		el.getEntry(0).getAttribute().name().setToOrCreateNewManual( "bSubCat" );
		el.addEntry( null, null );
		
		//test that the empty isn't there
		assertEquals( 1, el.getEntry(1).getAttribute().getParent().name().getSuggestions("", false, true).size() );
		// With the blank name included, the first suggestion for the new entry must be aCat.
		assertTrue( ( (String)el.getEntry(1).getAttribute().getParent().name().getSuggestions("", true, true).get(0).getSs().get()) .equals("aCat"));
		
	}

}
