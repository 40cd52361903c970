/*
 * Checks that FakeModel.create gives a model whose draft holds more than one entry, the first with
 * a non-empty quantity name.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.EntryListEntity;
import com.android.diabetesmodel.FakeModel;
import com.android.diabetesmodel.ModelEntity;

import org.junit.Test;

public class FakeModelTest {

	@Test
	public void testCreate() {
		new FakeModel();
		ModelEntity m = FakeModel.create();
		EntryListEntity entries = m.getNewEntryListOrDraft(1f);
		
		// These Java assert statements check only when assertions are enabled.
		assert(1<entries.size());
		
		EntryEntity entry = entries.getEntry(0);
		assert(entry.getQuantity().name().get().length()>0);
	}
}
