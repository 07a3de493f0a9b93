/*
 * Covers the Play Games side of the start and game screens: sign-in and logout toggling the four
 * signed-in icons, the achievement steps tied to counts of correct answers, loading the player
 * picture, and handling connection failures and the sign-in result. PlayGamesStandIn both sets the
 * player that signs in and records the values that submissions and achievements leave. Each
 * startApp() call opens a new start screen, so a sign-in state that holds on the next screen has
 * outlasted a restart.
 */
package at.bs.geo.playservices;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import at.bs.geo.AppTestBase;
import at.bs.geo.R;
import at.bs.geo.activity.MainActivity;
import at.bs.geo.activity.StartActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.PlayGamesStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlayGamesTest extends AppTestBase {

	/**
	 * Icons shown only while signed in; assertSignedIn expects the sign-in button in the opposite
	 * state.
	 */
	private static final int[] SIGNED_IN = {R.id.playerImage, R.id.highscoreImage, R.id.awardImage, R.id.logoutImage};

	@Test
	public void signInShowsPlayButtonsLogoutHidesThemAndBothLastAcrossRestarts() {
		StartActivity start = startApp();
		assertSignedIn(start, false);
		click(start, R.id.sign_in_button);
		assertSignedIn(start, true);
		click(start, R.id.highscoreImage);
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(start).getNextStartedActivity().getAction());
		click(start, R.id.awardImage);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(start).getNextStartedActivity().getAction());

		// A new start screen keeps the earlier sign-in, and later the logout as well.
		start = startApp();
		assertSignedIn(start, true);
		click(start, R.id.logoutImage);
		assertSignedIn(start, false);

		start = startApp();
		assertSignedIn(start, false);
		// Dialogs are cleared first, so any dialog found afterwards would have come from the calls
		// below.
		ShadowDialog.reset();
		// While signed out, submitScore and onCorrectAnswer return false and record nothing.
		assertFalse(start.googleApiService.submitScore(500, GoogleAPIConstants.ScoreOptionBoth));
		assertFalse(start.googleApiService.onCorrectAnswer(5));
		assertNull(PlayGamesStandIn.value(GoogleAPIConstants.ScoreOptionBoth));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void correctAnswersFiveEightElevenThirteenFourteenFifteenAndTheBonusQuestionStepAchievements() {
		StartActivity start = startApp();
		click(start, R.id.sign_in_button);
		click(start, R.id.buttonStartGame);
		MainActivity game = startNext(start, MainActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		String stepped = "";
		// Collects each count of correct answers for which onCorrectAnswer reports an achievement
		// step: 5, 8, 11, 13, 14 and 15, but none for 1 to 4, 6, 7, 9, 10, 12 or 16.
		for (int n = 1; n <= 16; n++)
			if (game.googleApiService.onCorrectAnswer(n))
				stepped += n + " ";
		assertEquals("5 8 11 13 14 15 ", stepped);
		assertTrue(game.googleApiService.onCorrectBonusquestionAnswer());
		// Each of the six ladder achievements and the bonus one holds the value 1 afterwards.
		for (String id : new String[] {GoogleAPIConstants.AchievementPrimarySchool, GoogleAPIConstants.AchievementJuniorHigh,
				GoogleAPIConstants.AchievementSeniorHigh, GoogleAPIConstants.AchievementCollege,
				GoogleAPIConstants.AchievementBachelor, GoogleAPIConstants.AchievementMaster,
				GoogleAPIConstants.AchievementBonusQuestion})
			assertEquals(id, Long.valueOf(1), PlayGamesStandIn.value(id));
	}

	@Test
	public void playerPictureLoadsThroughIonOrHidesAndPlayerImageOpensPlayGames() throws Exception {
		// The first player's picture URL points at port 1 of the local machine, and the test
		// expects the image to end up hidden.
		PlayGamesStandIn.signIn("p1", "P1", null, "http://127.0.0.1:1/p1.png");
		StartActivity start = startApp();
		click(start, R.id.sign_in_button);
		assertEquals(View.GONE, start.findViewById(R.id.sign_in_button).getVisibility());
		ImageView image = start.findViewById(R.id.playerImage);
		waitFor(() -> image.getVisibility() == View.GONE);

		File png = File.createTempFile("player", ".png");
		png.deleteOnExit();
		// A 3 × 2 PNG in a temp file; after the second sign-in with its file URI, an image width
		// of 3 proves the picture was loaded and set.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		click(start, R.id.logoutImage);
		PlayGamesStandIn.signIn("p2", "P2", png.toURI().toString(), null);
		click(start, R.id.sign_in_button);
		waitFor(() -> width(image) == 3);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(3, width(image));

		// without the Games app its store page opens
		click(start, R.id.playerImage);
		assertEquals("market://details?id=com.google.android.play.games", shadowOf(start).getNextStartedActivity().getDataString());
		ComponentName games = new ComponentName("com.google.android.play.games", "com.google.android.play.games.Main");
		ShadowPackageManager pm = shadowOf(start.getPackageManager());
		pm.addActivityIfNotPresent(games);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering a launcher activity for the Games package makes the same click start that
		// activity directly.
		pm.addIntentFilterForActivity(games, filter);
		click(start, R.id.playerImage);
		assertEquals(games, shadowOf(start).getNextStartedActivity().getComponent());
	}

	@Test
	public void connectionFailureIsResolvedForResultOrShownAndTheSignInResultIsHandled() {
		StartActivity start = startApp();
		GoogleAPIService service = start.googleApiService;
		PendingIntent resolution = PendingIntent.getActivity(start, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
		// A failure that carries a resolution intent starts it for a result with request code
		// 9001.
		service.onConnectionFailed(new ConnectionResult(4, resolution));
		assertEquals(9001, shadowOf(start).getLastIntentSenderRequest().requestCode);

		((BaseGoogleAPIActivity) start).onActivityResult(9001, Activity.RESULT_CANCELED, null);
		// A cancelled result with that code shows the sign_in_failed message and leaves the user
		// signed out.
		assertEquals(start.getString(R.string.sign_in_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		idle();
		assertSignedIn(start, false);
		((BaseGoogleAPIActivity) start).onActivityResult(9001, Activity.RESULT_OK, null);
		idle();
		assertSignedIn(start, true);

		click(start, R.id.logoutImage);
		click(start, R.id.sign_in_button);
		// A failure without a resolution only shows an error dialog with the message "Other
		// Error".
		service.onConnectionFailed(new ConnectionResult(4, null));
		assertEquals("Other Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static int width(ImageView image) {
		Drawable drawable = image.getDrawable();
		// Gives -1 while no bitmap is set, so the wait keeps polling until the loaded picture
		// arrives.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static void assertSignedIn(Activity activity, boolean signedIn) {
		assertEquals(signedIn ? View.GONE : View.VISIBLE, activity.findViewById(R.id.sign_in_button).getVisibility());
		for (int id : SIGNED_IN)
			assertEquals(signedIn ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
	}
}
