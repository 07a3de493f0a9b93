/*
 * Checks the PRO purchase through the start screen. Without a bound store service, the PRO button
 * shows an unavailable message and games show ads. With the Store stub bound, a click sends a buy
 * intent and a purchase listed before the result arrives hides the button and removes the game's
 * ad banner.
 */
package at.bs.geo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import at.bs.geo.activity.MainActivity;
import at.bs.geo.activity.StartActivity;
import at.bs.geo.services.BillingService;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BillingTest extends AppTestBase {

	/** The store's billing service as a test serves it: billing supported, purchases as listed. */
	static class Store extends IInAppBillingService.Stub {
		/**
		 * getPurchases returns this list as is, so adding a product id here makes later purchase
		 * queries report that product as owned.
		 */
		final ArrayList<String> purchases = new ArrayList<>();

		public int isBillingSupported(int version, String packageName, String type) {
			// 0 is the billing API's OK response, so the app treats billing as supported.
			return 0;
		}

		public Bundle getBuyIntent(int version, String packageName, String sku, String type, String payload) {
			Bundle result = new Bundle();
			// The sku is put into the intent, so the test can read which product the app asked to
			// buy from the next started activity.
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent("buy").putExtra("sku", sku), 0));
			return result;
		}

		public Bundle getPurchases(int version, String packageName, String type, String token) {
			Bundle result = new Bundle();
			result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", purchases);
			return result;
		}
	}

	/** Clicks "start game" and returns whether the game shows an ad banner (and no title in its place). */
	private static boolean gameHasAds(StartActivity start) {
		start.findViewById(R.id.buttonStartGame).performClick();
		MainActivity game = startNext(start, MainActivity.class);
		boolean ads = ((ViewGroup) game.findViewById(R.id.adLayout)).getChildCount() > 0;
		// The ad banner and the title are expected to exclude each other: the title is hidden
		// exactly when the ad layout has children.
		assertEquals(ads, game.findViewById(R.id.titleTextView).getVisibility() != View.VISIBLE);
		return ads;
	}

	@Test
	public void withoutStoreBillingIsUnavailableAndTheGameShowsAds() {
		StartActivity start = startApp();
		View pro = start.findViewById(R.id.buttonGetPRO);
		pro.performClick();
		assertEquals(start.getString(R.string.billingUnavailable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(start).getNextStartedActivity());
		assertEquals(View.VISIBLE, pro.getVisibility());
		assertEquals(true, gameHasAds(start));
	}

	@Test
	public void proBoughtThroughTheStoreHidesTheButtonAndTheAds() {
		Store store = new Store();
		// Binding the vending component to the stub lets the app's billing connection succeed; the
		// first test binds nothing and gets the unavailable message.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		StartActivity start = startApp();
		View pro = start.findViewById(R.id.buttonGetPRO);
		assertEquals(View.VISIBLE, pro.getVisibility());

		pro.performClick();
		// The buy flow is sent as an intent sender with request code 1001, and the same code is
		// fed back as the activity result below.
		assertEquals(1001, shadowOf(start).getLastIntentSenderRequest().requestCode);
		assertEquals(BillingService.PRO_PRODUCT_ID, shadowOf(start).getNextStartedActivity().getStringExtra("sku"));
		// The purchase is added before the result is delivered, so the app's refresh after
		// RESULT_OK finds PRO owned.
		store.purchases.add(BillingService.PRO_PRODUCT_ID);
		shadowOf(start).callOnActivityResult(1001, Activity.RESULT_OK, new Intent());
		assertEquals(View.INVISIBLE, pro.getVisibility());

		pro.performClick();
		// Once PRO is owned, a second click starts nothing.
		assertNull(shadowOf(start).getNextStartedActivity());
		assertEquals(false, gameHasAds(start));
	}
}
