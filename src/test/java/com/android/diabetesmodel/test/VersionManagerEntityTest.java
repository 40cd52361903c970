/*
 * Tests model versioning: upgrading a serialized model from version 1 to 2, and the version that a
 * newly created model reports.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.ModelEntity;
import com.android.diabetesmodel.updates.SeedModel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionManagerEntityTest{

	@Test
	public void from1to2Upgrade(){

		FileInputStream fio = null;
		try {
			fio = new FileInputStream("res/rel1gerMarket_20130122_045004.bin");
		} catch (FileNotFoundException e) {
			// A missing data file ends the test early without failing it.
			return;
		}
	    try {
			ModelEntity model = ModelEntity.deserialize(fio);
			
			// Non-seed and seed upgrades are checked and applied separately, with the non-seed
			// upgrade first.
			if (model.versionManager().isUpgradeNonSeedNeeded(2)) {
				model.versionManager().upgradeModel(2, SeedModel.RefQuantities.imperial, SeedModel.APP_TYPE.diabetes);
			}
			
			if (model.versionManager().isUpgradeSeedNeeded(2)) {
				model.versionManager().upgradeSeed(2, SeedModel.RefQuantities.imperial, SeedModel.APP_TYPE.diabetes, null);
			}
			
		} catch (IOException e) {
			
			// An IOException from deserializing or upgrading is only printed, so the test still
			// passes.
			e.printStackTrace();
		}finally{
			if (fio != null){
				try {
					// Errors raised on close are ignored.
					fio.close();
				} catch (IOException e) {
					
				}
			}
		} 
		
		


	}


	@Test
	public void testVersion(){
		ModelEntity m = ModelEntity.create();
		// create() without a version reports -10, while create(2) reports the version it was
		// given.
		assertEquals(-10, m.versionManager().versionCurr()); 
		
		m = ModelEntity.create(2);
		assertEquals(2, m.versionManager().versionCurr());
		
	}

	

}
