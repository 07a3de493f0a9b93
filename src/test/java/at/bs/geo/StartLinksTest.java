/*
 * Calls the start screen's link and share handlers directly with a null view and reads back each
 * intent that Robolectric recorded. getNextStartedActivity takes one recorded start per call, so
 * each handler call is followed by exactly one read, in order. Web and store links are VIEW
 * intents; share and contact are plain-text SEND intents wrapped in a chooser. The help icon opens
 * a dialog, and once a package named as the Facebook app is installed, the Facebook link switches
 * to the fb: scheme.
 */
package at.bs.geo;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import at.bs.geo.activity.StartActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartLinksTest extends AppTestBase {

	/**
	 * Consumes the next recorded start and requires a VIEW action; the returned data string is the
	 * link that was opened.
	 */
	private static String viewed(ShadowActivity start) {
		Intent intent = start.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/** The intent offered in the chooser that the start screen opened. */
	private static Intent chosen(ShadowActivity start) {
		// The SEND intent travels inside the chooser as its EXTRA_INTENT.
		Intent chooser = start.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		return send;
	}

	@Test
	public void linksAndHelpStartWhatTheStartScreenOffers() {
		StartActivity start = startApp();
		ShadowActivity shadow = shadowOf(start);
		start.OnFacebookClick(null);
		assertEquals("https://www.facebook.com/examplequizpage", viewed(shadow));
		start.OnMarketClick(null);
		assertEquals("market://search?q=pub:example_publisher", viewed(shadow));
		start.OnCategoryQuizClick(null);
		assertEquals("market://details?id=hmas.category.quiz", viewed(shadow));
		start.OnEuro2016QuizClick(null);
		assertEquals("market://details?id=at.bs.euro2016", viewed(shadow));
		start.onUsaGeoQuizClick(null);
		assertEquals("market://details?id=at.bs.usa.geo", viewed(shadow));

		start.OnShareClick(null);
		Intent share = chosen(shadow);
		// Sharing sends the app's market URL as text.
		assertEquals(start.getString(R.string.app_market_url), share.getStringExtra(Intent.EXTRA_TEXT));
		start.OnContactClick(null);
		// Contact sends a single address taken from the mailAddress string resource.
		assertArrayEquals(new String[]{start.getString(R.string.mailAddress)},
				chosen(shadow).getStringArrayExtra(Intent.EXTRA_EMAIL));

		start.findViewById(R.id.questionImage).performClick();
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals(start.getString(R.string.helpHeader), shadowOf(help).getTitle().toString());

		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.applicationInfo = new ApplicationInfo();
		facebook.applicationInfo.packageName = facebook.packageName;
		// Installing a package with the Facebook app's name makes the same click open the page
		// through the app's own link form.
		shadowOf(start.getPackageManager()).installPackage(facebook);
		start.OnFacebookClick(null);
		assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/examplequizpage", viewed(shadow));
	}
}
