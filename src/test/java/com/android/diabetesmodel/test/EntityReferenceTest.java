/*
 * Checks that a StringAttribute built over an EntityReference to a new context keeps its attribute
 * name. It also checks that an unset value reads as an empty string.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.ContextEntity;
import com.android.diabetesmodel.EntityReference;
import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.attribute.StringAttribute;

import org.junit.Assert;
import org.junit.Test;

public class EntityReferenceTest {

	@Test
	public void test() {
		ModelEntity model = ModelEntity.create();
		ContextEntity e = (ContextEntity)model.contexts().createAndAdd();
		Assert.assertEquals("name", (new StringAttribute(new EntityReference(e, null, null), "name")).attributeName);
		Assert.assertEquals("", (new StringAttribute(new EntityReference(e, null, null), "name")).get());
	}

}
