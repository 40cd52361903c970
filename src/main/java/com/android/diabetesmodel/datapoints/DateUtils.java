package com.android.diabetesmodel.datapoints;

import java.util.AbstractMap;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time helpers of the model and the app.
 */

public class DateUtils {

	public static final long MINUTE_MS = 60 * 1000L;
	public static final long HOUR_MS = 60 * MINUTE_MS;
	public static final long DAY_MS = 24 * HOUR_MS;

	// dates outside these years are taken for parsing slips or sentinels
	private static final int FIRST_NORMAL_YEAR = 1970;
	private static final int LAST_NORMAL_YEAR = 2100;

	/**
	 * @return now moved by the given number of days (negative: into the past)
	 */
	public static Date changeByDays(int days) {
		Calendar calendar = Calendar.getInstance();
		// Adding to DAY_OF_YEAR rolls over into other years and keeps the local time of day.
		calendar.add(Calendar.DAY_OF_YEAR, days);
		return calendar.getTime();
	}

	/**
	 * @return the local midnight that starts the day of the given time (of now when null), in ms
	 */
	public static Long startOfDay(Long msOrNullForNow) {
		Calendar calendar = Calendar.getInstance();
		if (msOrNullForNow != null) {
			calendar.setTimeInMillis(msOrNullForNow);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * @return the range between now and now moved by the given days, the earlier date first
	 */
	public static AbstractMap.SimpleImmutableEntry<Date, Date> getDateRangeDays(int days) {
		Date now = changeByDays(0);
		Date other = changeByDays(days);
		return days < 0 ? new AbstractMap.SimpleImmutableEntry<Date, Date>(other, now)
				: new AbstractMap.SimpleImmutableEntry<Date, Date>(now, other);
	}

	public static boolean isDateNormal(Date date) {
		if (date == null) {
			return false;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		// The upper bound is exclusive: 1970 counts as normal, 2100 does not. The year is read in
		// the default time zone, so a time close to New Year can fall on either side of a bound.
		return year >= FIRST_NORMAL_YEAR && year < LAST_NORMAL_YEAR;
	}

	/**
	 * A time value (the start of a running timer) is a date too.
	 */
	public static boolean isTimeNormal(Date time) {
		return isDateNormal(time);
	}

	/**
	 * @return {days, hours, minutes} of a duration
	 */
	public static int[] getDaysHoursMinutes(double ms) {
		// Fractions of a millisecond are cut off, and so are seconds. Example: 93,780,000 ms gives
		// {1, 2, 3}, which is 86,400,000 + 7,200,000 + 180,000.
		long total = (long) ms;
		int days = (int) (total / DAY_MS);
		int hours = (int) (total % DAY_MS / HOUR_MS);
		int minutes = (int) (total % HOUR_MS / MINUTE_MS);
		return new int[]{days, hours, minutes};
	}

	public static Date getCurrentGMTDate() {
		return new Date(System.currentTimeMillis());
	}

	/**
	 * @return the duration typed as days, hours and minutes in ms, 0 when all are empty, -1 when one is not a number
	 */
	public static double getMillis(String days, String hours, String minutes) {
		try {
			// Each field may be null or blank and then counts as 0. Fractions and negative numbers
			// pass, for example "1.5" hours gives 5,400,000 ms.
			return parseOrZero(days) * DAY_MS + parseOrZero(hours) * HOUR_MS + parseOrZero(minutes) * MINUTE_MS;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static double parseOrZero(String number) {
		return number == null || number.trim().isEmpty() ? 0 : Double.parseDouble(number.trim());
	}

	/**
	 * @return the duration as " 1d 2h 5m" with the given unit labels, leaving out leading zero units
	 */
	public static String getShortTimeIntervall(long ms, String dShort, String hShort, String mShort) {
		int[] dhm = getDaysHoursMinutes(ms);
		StringBuilder result = new StringBuilder();
		if (dhm[0] > 0) {
			result.append(' ').append(dhm[0]).append(dShort);
		}
		if (dhm[0] > 0 || dhm[1] > 0) {
			result.append(' ').append(dhm[1]).append(hShort);
		}
		// Minutes are always shown, so 0 ms gives " 0m". A zero hour after a day is kept, as in "
		// 1d 0h 5m".
		result.append(' ').append(dhm[2]).append(mShort);
		return result.toString();
	}

	public static int safeLongToInt(long value) {
		if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
			// Throws rather than letting the cast silently wrap to another value.
			throw new IllegalArgumentException(value + " does not fit into an int");
		}
		return (int) value;
	}
}
