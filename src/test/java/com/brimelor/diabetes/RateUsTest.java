/*
 * Rates the app from the menu's rating screen at two levels and checks what follows: a high rating
 * opens the store after a confirming dialog, and a middling one just closes the screen. Both store
 * the choice not to be asked again.
 */
package com.brimelor.diabetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brimelor.diabetes.support.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rating the app from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

	@Test
	public void aGoodRatingOffersTheStore() {
		RateUsActivity rateUs = AppDriver.click(AppDriver.startMenu(), R.id.menu_rate_us_btn);
		assertEquals(View.GONE, rateUs.findViewById(R.id.button_negative).getVisibility());
		// Before a rating is set, only the positive button is present and it is disabled.
		assertFalse(rateUs.findViewById(R.id.button_positive).isEnabled());

		((RatingBar) rateUs.findViewById(R.id.rating_bar)).setRating(5);
		// Five stars shows the good-rating text.
		assertEquals(rateUs.getString(R.string.rate_us_good_rating), ((TextView) rateUs.findViewById(R.id.rating_result_tv)).getText());
		rateUs.findViewById(R.id.button_positive).performClick();
		// The positive button on the rating screen opens a confirming dialog; only that dialog's
		// positive button starts the store.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();

		Intent store = shadowOf(rateUs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.brimelor.diabetes", store.getData().toString());
		UserProfile profile = rateUs.getMyApp().getEmailLocalManager();
		assertEquals(5, (int) profile.getRating());
		assertTrue(profile.getNoRatingPopup());
		assertTrue(rateUs.isFinishing());
	}

	@Test
	public void threeStarsOrLessStopTheAsking() {
		RateUsActivity rateUs = AppDriver.click(AppDriver.startMenu(), R.id.menu_rate_us_btn);
		((RatingBar) rateUs.findViewById(R.id.rating_bar)).setRating(3);
		assertEquals(rateUs.getString(R.string.rate_us_neutral_rating), ((TextView) rateUs.findViewById(R.id.rating_result_tv)).getText());
		rateUs.findViewById(R.id.button_positive).performClick();

		assertTrue(rateUs.isFinishing());
		// Three stars starts nothing, yet still turns off later rating requests and closes the
		// screen.
		assertEquals(null, shadowOf(rateUs).getNextStartedActivity());
		assertTrue(rateUs.getMyApp().getEmailLocalManager().getNoRatingPopup());
	}
}
