/*
 * Checks that DateUtils.getDaysHoursMinutes splits a millisecond span into whole days, hours and
 * minutes, returned at indices 0, 1 and 2.
 */
package com.android.diabetesmodel.test;

import com.android.diabetesmodel.datapoints.DateUtils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Test for converting milliseconds into days, hours and minutes
 */
public class TestConversions {

	@Test
	public void testStatisticsGlucose() {

		// 360 × 86,400,000 ms is exactly 31,104,000,000, so hours and minutes are zero.
		int[] dhmin = DateUtils.getDaysHoursMinutes(31104000000L);
		assertEquals(360, dhmin[0]);
		assertEquals(0, dhmin[1]);
		assertEquals(0, dhmin[2]);
		int[] dhmin2 = DateUtils.getDaysHoursMinutes(65664000000L);
		assertEquals(760, dhmin2[0]);
		assertEquals(0, dhmin2[1]);
		assertEquals(0, dhmin2[2]);
		int[] dhmin3 = DateUtils.getDaysHoursMinutes(65754720000L);
		assertEquals(761, dhmin3[0]);
		assertEquals(1, dhmin3[1]);
		assertEquals(12, dhmin3[2]);
		// 93,900,000 = 86,400,000 (1 day) + 7,200,000 (2 h) + 300,000 (5 min).
		int[] dhmin4 = DateUtils.getDaysHoursMinutes(93900000L);
		assertEquals(1, dhmin4[0]);
		assertEquals(2, dhmin4[1]);
		assertEquals(5, dhmin4[2]);
	}



}
