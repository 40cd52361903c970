/*
 * Checks naming on entry lists: renaming a category, subcategory and context through the
 * StringAttribute returned by name(), submitting drafts, and reading the alternatives back. It
 * ends by adding a graph and an entry filter and walking the filter relations.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.Entity;
import com.android.diabetesmodel.EntryFilterEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.GraphEntity;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.attribute.StringAttribute;
import com.android.diabetesmodel.relation.FilterRelation;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class ZsoltTest {

    @Test
    public void zsoltTestAttributes(){
        EntryListEntity elstDraft = ModelEntity.create().getNewEntryListOrDraft(1f);
        elstDraft.addEntry(null, null);

        assertNotNull(elstDraft.getEntry(0));
        // setToOrCreateNewAutomatic is called twice on the same name, and each get() must return
        // the latest value.
        elstDraft.getEntry(0).getAttribute().getParent().name().setToOrCreateNewAutomatic("cat1");
        assertEquals("cat1", elstDraft.getEntry(0).getAttribute().getParent().name().get());
        StringAttribute g2 = elstDraft.getEntry(0).getAttribute().getParent().name();
        // Renaming through a held reference changes what getParent().name() returns, so cat1
        // becomes cat2.
        g2.setToOrCreateNewAutomatic("cat2");
        assertEquals("cat2", g2.get());
        
        elstDraft.getEntry(0).getAttribute().name().setToOrCreateNewAutomatic("sub1");
        assertEquals("sub1", elstDraft.getEntry(0).getAttribute().name().get());
        StringAttribute g = elstDraft.getEntry(0).getAttribute().name();
        g.setToOrCreateNewAutomatic("sub2");
        assertEquals("sub2", g.get());
        
      
    }
    
    @Test
    public void zsoltTestContextAndEntryList(){
        ModelEntity model = ModelEntity.create();
        EntryListEntity elstDraft = model.getNewEntryListOrDraft(1f);
        
        assertNotNull(elstDraft.getContext());
        // A new draft has a context whose name is the empty string.
        assertEquals("",elstDraft.getContext().name().get());
        
        // No context named "c" exists in a fresh model, so the lookup returns null.
        assertEquals(null,model.contexts().findByStringAttribute("name", "c"));
        
        assertNotNull(elstDraft.getContext().getModel());
        elstDraft.getContext().name().setToOrCreateNewAutomatic("test1");
        // The draft keeps its context and that context's name through the submit.
        model.submit(elstDraft, false);
        assertEquals("test1", elstDraft.getContext().name().get());
        
        StringAttribute g2 = elstDraft.getContext().name();
        g2.setToOrCreateNewAutomatic("test2");
        assertEquals("test2", g2.get());
        model.submit(elstDraft, false);
        assertEquals("test2",elstDraft.getContext().name().get());
        
        assertNotNull(elstDraft.getContext().getModel());
        // Both names given to the context, test1 and test2, are listed as alternatives.
        assertEquals(2,elstDraft.getContext().name().getAllAlpha("", true, true).size());

        GraphEntity graph = (GraphEntity) model.addGraph();
        graph.name().setAutomatic("graphname");
        // In this model the first graph is the one just added, as the name check confirms.
        GraphEntity graph2 =(GraphEntity) model.graphs().get(0);
        assertEquals("graphname", graph2.name().get());
        graph2.addEntryFilter().getContexts();

        // The filter was added through graph2 but is read back from graph, since both refer to the
        // same graph.
        for (Entity entity: graph.entryFilters()){
            EntryFilterEntity ef = (EntryFilterEntity) entity;
            FilterRelation rel = (FilterRelation) ef.getRelation();
            // Each relation is walked row by row as a Map of String to Object; nothing is
            // asserted.
            for (Map<String,Object> re : rel) {


            }
        }
        
      
    }

}
