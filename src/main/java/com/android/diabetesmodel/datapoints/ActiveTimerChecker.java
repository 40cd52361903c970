package com.android.diabetesmodel.datapoints;

import com.android.diabetesmodel.EntryEntity;
import com.android.diabetesmodel.QuantityEntity;
import com.android.diabetesmodel.updates.SeedModel;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The stop watch of an entry whose quantity is a time unit: while the timer runs,
 * the entry's "time" holds the moment from which its value counts.
 */

public class ActiveTimerChecker {

	public enum TimeQuantityKind {DAYS, HOURS, MINUTES, SECONDS, DECISECONDS, time}

	private static final Map<Long, Long> MS_PER_UNIT = new HashMap<Long, Long>();
	static {
		MS_PER_UNIT.put(SeedModel.timeQuantityIds.get(SeedModel.SeedQuantities.ms), 1L);
		MS_PER_UNIT.put(SeedModel.timeQuantityIds.get(SeedModel.SeedQuantities.sec), 1000L);
		MS_PER_UNIT.put(SeedModel.timeQuantityIds.get(SeedModel.SeedQuantities.min), DateUtils.MINUTE_MS);
		MS_PER_UNIT.put(SeedModel.timeQuantityIds.get(SeedModel.SeedQuantities.hour), DateUtils.HOUR_MS);
		MS_PER_UNIT.put(SeedModel.timeQuantityIds.get(SeedModel.SeedQuantities.day), DateUtils.DAY_MS);
	}

	private final EntryEntity mEntry;

	public ActiveTimerChecker(EntryEntity entry) {
		mEntry = entry;
	}

	public static boolean isTimeQuantity(QuantityEntity quantity) {
		return quantity != null && MS_PER_UNIT.containsKey(quantity.getId());
	}

	public boolean isTimeQuantity() {
		return isTimeQuantity(mEntry.getQuantity());
	}

	public boolean isActive() {
		return mEntry.time().get() != null;
	}

	/**
	 * Starts counting on from the entry's current value.
	 */
	public void startTimer() {
		mEntry.time().setManual(new Date(System.currentTimeMillis() - (long) getValueMs()));
	}

	public void stopTimer() {
		updateTime();
		mEntry.time().setManual(null);
	}

	/**
	 * Sets the value to the time passed since the start, in the entry's unit.
	 */
	public void updateTime() {
		Date start = mEntry.time().get();
		if (start != null && isTimeQuantity()) {
			mEntry.value().setManual((System.currentTimeMillis() - start.getTime()) / (double) msPerUnit());
		}
	}

	public EntryEntity getEntryEntity() {
		return mEntry;
	}

	/**
	 * @return the value as days, hours, minutes and seconds, labelled by the given names
	 */
	public String getDhms(HashMap<Enum, String> names) {
		long ms = (long) getValueMs();
		long[] parts = {ms / DateUtils.DAY_MS, ms % DateUtils.DAY_MS / DateUtils.HOUR_MS,
				ms % DateUtils.HOUR_MS / DateUtils.MINUTE_MS, ms % DateUtils.MINUTE_MS / 1000};
		TimeQuantityKind[] kinds = {TimeQuantityKind.DAYS, TimeQuantityKind.HOURS, TimeQuantityKind.MINUTES, TimeQuantityKind.SECONDS};
		String[] defaults = {"d", "h", "m", "s"};
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			// leading zero parts are left out, the seconds always show
			if (text.length() > 0 || parts[i] > 0 || i == parts.length - 1) {
				String label = names == null || names.get(kinds[i]) == null ? defaults[i] : names.get(kinds[i]);
				text.append(text.length() > 0 ? " " : "").append(parts[i]).append(label);
			}
		}
		return text.toString();
	}

	private long msPerUnit() {
		return MS_PER_UNIT.get(mEntry.getQuantity().getId());
	}

	private double getValueMs() {
		Double value = mEntry.value().get();
		return value == null || !isTimeQuantity() ? 0 : value * msPerUnit();
	}
}
