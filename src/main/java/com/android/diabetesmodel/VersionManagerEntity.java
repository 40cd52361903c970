/*
 * Tracks two separate version pairs, one for the model and one for the seed data, each with a
 * current and previous value stored as registered Integer fields, and drives upgrades between
 * them. The getters store -10 when a field is missing. upgradeModel runs the pre-seed upgrades and
 * then records the new model version. upgradeSeed runs the seeding steps in a fixed order, then
 * the post-seed upgrades, then records the new seed version. Each upgrade runs only when the
 * stored current version is below the target.
 */
package com.android.diabetesmodel;

import com.android.diabetesmodel.updates.SeedModel;
import com.android.diabetesmodel.updates.SpecificUpgrades;

import java.util.HashMap;

public class VersionManagerEntity extends EntityProxy{
	
	
	static
    {
        // Field names registered here must match the strings passed to getValue and setValue
        // below.
        registerClass(VersionManagerEntity.class, (byte) 12);
        registerField(VersionManagerEntity.class,"versionNumberCurr", (byte) 1, Integer.class);
        registerField(VersionManagerEntity.class,"versionNumberPrev", (byte) 2, Integer.class);
        registerField(VersionManagerEntity.class,"versionNumberSeedCurr", (byte) 3, Integer.class);
        registerField(VersionManagerEntity.class,"versionNumberSeedPrev", (byte) 4, Integer.class);


	}

	public int versionCurr()
	{
		Integer version = getValue(Integer.class, "versionNumberCurr",false);

		if (version== null)
		{
			// Persisting -10 makes a fresh entity need any upgrade to a larger target, e.g.
			// isUpgradeNonSeedNeeded(3) gives -10 < 3, true.
			version = -10;
			setValue(Integer.class, "versionNumberCurr", version);
		}
		return version;
	}
	
	public int versionSeedCurr()
	{
		Integer version = getValue(Integer.class, "versionNumberSeedCurr",false);

		if (version== null)
		{
			version = -10;
			setValue(Integer.class, "versionNumberSeedCurr", version);
		}
		return version;
	}

	public int versionSeedPrev()
	{
		Integer version = getValue(Integer.class, "versionNumberSeedPrev",false);

		if (version== null)
		{
			version = -10;
			setValue(Integer.class, "versionNumberSeedPrev", version);
		}
		return version;
	}
	public int versionPrev()
	{
		Integer version = getValue(Integer.class, "versionNumberPrev",false);

		if (version== null)
		{
			version = -10;
			setValue(Integer.class, "versionNumberPrev", version);
		}
		return version;
	}

	public boolean isUpgradeNonSeedNeeded(Integer ver )
	{
		if (versionCurr() < ver)
			return true;
		return false;

	}

	public boolean isUpgradeSeedNeeded(Integer ver )
	{
		if (versionSeedCurr() < ver)
			return true;
		return false;

	}

	public void setSeedVersion(Integer ver)
	{
		Integer current = versionSeedCurr();
		// Equal versions return early, so the previous value keeps the last distinct version; e.g.
		// current 2 and ver 5 store previous 2, current 5.
		if (ver.equals(current)) return;
		setValue(Integer.class, "versionNumberSeedPrev", current);
		setValue(Integer.class, "versionNumberSeedCurr", ver);

	}
	
	public void setVersion(Integer ver)
	{
		Integer current = versionCurr();
		// initializes the previous version if it is not stored yet
		versionPrev();
		
		// As with the seed pair, an unchanged version leaves the previous value untouched.
		if (ver.equals(current)) return;
		setValue(Integer.class, "versionNumberPrev", current);
		setValue(Integer.class, "versionNumberCurr", ver);

	}
	
	public  boolean upgradeModel(Integer upgradeTo, SeedModel.RefQuantities refQuantitiesOnOff, SeedModel.APP_TYPE appType)
	{
		boolean result = false;
		// The comparison is strict, so a target equal to or below the stored version does nothing
		// and returns false.
		if (isUpgradeNonSeedNeeded(upgradeTo))
		{
			Integer currVersion = versionCurr();
			ModelEntity model = getModel();
			SeedModel seedModel =  new SeedModel(model, null);
			SpecificUpgrades su = new SpecificUpgrades(model, seedModel, refQuantitiesOnOff, appType, currVersion, upgradeTo);
			su.upgradeBeforeSeed();

			// The version is written only after upgradeBeforeSeed returns, so an exception there
			// leaves the old version stored.
			setVersion(upgradeTo);
			System.out.println("upgraded from " + Integer.toString(currVersion) +" to " + Integer.toString(upgradeTo));
			result = true;
		}
		
		return result;
	}

	public  boolean upgradeSeed(Integer upgradeTo, SeedModel.RefQuantities refQuantitiesOnOff, SeedModel.APP_TYPE appType, HashMap<String, String> propSystem)
	{
		boolean result = false;
		if (isUpgradeSeedNeeded(upgradeTo))
		{
            Integer currVersion = versionSeedCurr();

            ModelEntity model = getModel();
			SeedModel seedModel =  new SeedModel(model, propSystem);

			SpecificUpgrades su = new SpecificUpgrades(model, seedModel, refQuantitiesOnOff, appType, currVersion, upgradeTo);

			// Seeding order is non-value data, graphs, stats, then probability model and
			// quantities.
			seedModel.seedNonValue(currVersion, upgradeTo);

			try {
				seedModel.seedGraphs();
			} catch (SeedModel.GraphSeedIncomplete graphSeedIncomplete) {
				// A graph seeding failure is only printed, so the remaining steps still run and
				// the seed version is still advanced.
				graphSeedIncomplete.printStackTrace();
			}
			seedModel.seedStats();
			seedModel.seedProbabilityModelAndQuantities(currVersion, upgradeTo,refQuantitiesOnOff, appType, 1);//here probability model and quantities gets seeded

			su.seedAfterSeed();
			setSeedVersion(upgradeTo);
			System.out.println("Seeded from " + Integer.toString(currVersion) +" to " + Integer.toString(upgradeTo));
			result = true;
		}

		return result;
	}
	

}
