/*
 * Holder that pairs a start date with an end date for use within the package.
 */
package com.android.diabetesmodel.statistics;

import java.util.Date;

public class StartEndDates {
	Date start, end;

	public StartEndDates(Date startDate, Date endDate) {
		start = startDate;
		end = endDate;
	}
}
