/*
 * Plays whole single-player games through the UI: the start screen's Play button, the 15 ladder
 * buttons, the answer buttons, the jokers, the dialogs and the saved score. The helpers all act on
 * the shared game field, which play() sets to the newly started game screen, so each one works on
 * the game opened last. flip() reports which ViewFlipper child is showing: the asserts treat 0 as
 * the ladder and 1 as the open question. Scores seen in the asserts are a ladder button's tag
 * score plus the seconds left on the 30 s question timer, for example 10 + 29 = 39 when btn10 is
 * answered after 1 s.
 */
package at.bs.geo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import at.bs.geo.activity.MainActivity;
import at.bs.geo.activity.StartActivity;
import at.bs.geo.data.Answer;
import at.bs.geo.data.Question;
import at.bs.geo.data.ScoreEntry;
import at.bs.geo.playservices.GoogleAPIConstants;
import at.bs.geo.util.ButtonTag;
import at.bs.geo.util.Constants;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.PlayGamesStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SinglePlayerGameTest extends AppTestBase {

	/**
	 * Ordered from the lowest button to the highest, because the first test checks that only the
	 * next button up is still locked while the current one is open.
	 */
	private static final int[] LADDER = {R.id.btn10, R.id.btn20, R.id.btn30, R.id.btn40, R.id.btn50, R.id.btn60,
			R.id.btn70, R.id.btn80, R.id.btn90, R.id.btn100, R.id.btn150, R.id.btn200, R.id.btn250, R.id.btn300, R.id.btn500};
	/**
	 * The four answer buttons, in the order answer() scans them.
	 */
	private static final int[] ANSWERS = {R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4};
	/**
	 * Replaced on every play() call, and by startNext when a finished game opens a new one.
	 */
	private MainActivity game;

	@Test
	public void wholeGameScoresLadderAndBonusQuestionThenSavesAndSubmitsTheScore() throws Exception {
		StartActivity start = startApp();
		// Signing in first lets the finished game's score reach the leaderboard, which the assert
		// on the ScoreOptionBoth value checks.
		start.findViewById(R.id.sign_in_button).performClick();
		idle();
		play(start);
		// Without a pro purchase an AdView fills the ad layout and the title is hidden;
		// proShowsTheTitleAndMakesNoAds checks the reverse.
		assertTrue(((ViewGroup) game.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
		assertEquals(View.GONE, game.findViewById(R.id.titleTextView).getVisibility());
		int score = 0;
		for (int i = 0; i < LADDER.length; i++) {
			assertTrue(game.findViewById(LADDER[i]).isEnabled());
			if (i + 1 < LADDER.length)
				assertFalse(game.findViewById(LADDER[i + 1]).isEnabled());
			Question question = open(LADDER[i]);
			assertEquals(1, flip());
			assertEquals(question.value, text(R.id.textQuestion));
			answer(true);
			assertEquals(0, flip());
			// Each answer comes right after the question opens, so all 30 timer seconds are still
			// left and are added to the button's tag score.
			score += ((ButtonTag) game.findViewById(LADDER[i]).getTag()).score + 30;
			assertEquals(String.valueOf(score), text(R.id.tbScore));
			assertFalse(game.findViewById(LADDER[i]).isEnabled());
		}
		// 2400 is the sum of the tag scores asserted over the loop plus 15 × 30 seconds; if the
		// tags hold the button values, that is 550 for 10 to 100, 1400 for 150 to 500, and 450 for
		// the timer.
		assertEquals(2400, score);
		// Once the whole ladder is cleared, the dialog's positive button takes the bonus question,
		// which opens as flipper child 1.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, flip());
		answer(true);
		// A right bonus answer doubles 2400 to 4800.
		assertEquals("4800", text(R.id.tbScore));
		Dialog finished = ShadowDialog.getLatestDialog();
		assertEquals("4800", ((TextView) finished.findViewById(R.id.textViewFinishedScore)).getText().toString());
		((EditText) finished.findViewById(R.id.tbxUsername)).setText("Ann");
		// The positive button of the finished dialog saves the score under the typed name and
		// starts a new game.
		clickDialog(AlertDialog.BUTTON_POSITIVE);

		ScoreEntry saved = lastScore();
		assertEquals("Ann", saved.name);
		assertEquals(4800, saved.score);
		assertEquals(Constants.ScoreOptionBoth, saved.scoremode);
		// Because the player is signed in, the same 4800 is also recorded under ScoreOptionBoth in
		// PlayGamesStandIn.
		assertEquals(Long.valueOf(4800), PlayGamesStandIn.value(GoogleAPIConstants.ScoreOptionBoth));
		assertTrue(game.isFinishing());
		// The new game screen must load its ladder again, then it starts from 0 with only btn10
		// open.
		game = startNext(game, MainActivity.class);
		waitLoaded();
		assertEquals("0", text(R.id.tbScore));
		assertTrue(game.findViewById(R.id.btn10).isEnabled());
	}

	@Test
	public void jokersFollowTheSettingsAndEachIsUsedOncePerGame() throws Exception {
		StartActivity start = startApp();
		play(start);
		// With the default settings (timer and jokers on) all three jokers are available.
		assertEquals("3x", text(R.id.tbJokerCount));
		Question first = open(R.id.btn10);
		// The 50:50 joker hides two of the four answers.
		game.findViewById(R.id.imageJoker50).performClick();
		int shown = 0;
		for (int id : ANSWERS)
			shown += game.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		assertEquals(2, shown);
		// After 3.05 s the 30 s timer shows 27.
		idleFor(3050);
		assertEquals("27", text(R.id.textTimer));
		game.findViewById(R.id.imageJokerTime).performClick();
		// The time joker adds 30 s: 27 + 30 = 57.
		assertEquals("57", text(R.id.textTimer));
		// The next-question joker puts a different question of the same difficulty into btn10's
		// tag and shows it on the open question screen.
		game.findViewById(R.id.imageJokerNextQuestion).performClick();
		Question swapped = ((ButtonTag) game.findViewById(R.id.btn10).getTag()).question;
		assertNotEquals(first.id, swapped.id);
		assertEquals(first.difficulty, swapped.difficulty);
		assertEquals(swapped.value, text(R.id.textQuestion));
		// Every joker is disabled after its single use in a game.
		for (int id : new int[] {R.id.imageJoker50, R.id.imageJokerTime, R.id.imageJokerNextQuestion})
			assertFalse(game.findViewById(id).isEnabled());
		answer(true);
		// 10 for btn10 plus the 57 seconds still left gives 67.
		assertEquals("67", text(R.id.tbScore));
		assertEquals("0x", text(R.id.tbJokerCount));

		// without the timer: no countdown, no time joker
		PreferenceManager.getDefaultSharedPreferences(game).edit()
				.putBoolean(Constants.SETTINGS_USE_QUESTIONTIMER, false).commit();
		// Each play() opens a new game screen, which reads the changed preference; without the
		// timer only two jokers remain.
		play(start);
		assertEquals("2x", text(R.id.tbJokerCount));
		assertFalse(game.findViewById(R.id.imageJokerTime).isEnabled());
		assertTrue(game.findViewById(R.id.imageJoker50).isEnabled());
		open(R.id.btn10);
		assertEquals(View.GONE, game.findViewById(R.id.textTimer).getVisibility());
		// Without the timer even 60 s ends nothing: the question stays open, and the right answer
		// gives only the 10 of btn10.
		idleFor(60000);
		assertEquals(1, flip());
		answer(true);
		assertEquals("10", text(R.id.tbScore));

		PreferenceManager.getDefaultSharedPreferences(game).edit()
				.putBoolean(Constants.SETTINGS_USE_JOKERS, false).commit();
		play(start);
		assertEquals("0x", text(R.id.tbJokerCount));
		assertFalse(game.findViewById(R.id.imageJoker50).isEnabled());
		assertFalse(game.findViewById(R.id.imageJokerNextQuestion).isEnabled());
	}

	@Test
	public void wrongAnswerOffersOneRetryWithAFreshQuestionThenTheBonusQuestionHalves() throws Exception {
		StartActivity start = startApp();
		play(start);
		open(R.id.btn10);
		idleFor(1000);
		// Answered after 1 s, btn10 gives 10 + 29 = 39.
		answer(true);
		Question failed = open(R.id.btn20);
		answer(false);
		// A wrong answer returns to the ladder with btn20 locked and opens the retry dialog.
		assertEquals(0, flip());
		assertFalse(game.findViewById(R.id.btn20).isEnabled());
		// back leaves the retry offer open: only yes or no goes on
		ShadowDialog.getLatestDialog().onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Accepting the retry unlocks btn20 and gives it a question other than the one just
		// failed.
		assertTrue(game.findViewById(R.id.btn20).isEnabled());
		Question retry = ((ButtonTag) game.findViewById(R.id.btn20).getTag()).question;
		assertNotEquals(failed.id, retry.id);
		assertEquals(retry, open(R.id.btn20));
		// Letting the 30 s timer run out counts as a wrong answer: the view goes back to the
		// ladder and the score stays at 39.
		idleFor(31100);
		assertEquals(0, flip());
		assertEquals("39", text(R.id.tbScore));
		// the retry is used: straight to the bonus question offer
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, flip());
		answer(false);
		// A wrong bonus answer halves the score; the assert expects 20 from 39.
		assertEquals("20", text(R.id.tbScore));
		// The negative button of the dialog that follows still saves the score of 20, but it
		// finishes without starting another game.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(game.isFinishing());
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(20, lastScore().score);

		// leaving the question counts as wrong; retry and bonus question declined: game over as it stands
		play(start);
		open(R.id.btn10);
		// Back during a question asks to leave; confirming counts as a wrong answer. The two
		// negative clicks then decline the retry and the bonus question, so the finished dialog
		// shows 0.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, flip());
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewFinishedScore)).getText().toString());
	}

	@Test
	public void proShowsTheTitleAndMakesNoAds() {
		// An in-process billing binder whose purchase list contains "pro"; it is registered for
		// the store's bind intent, so the app's service binding reaches this object.
		IInAppBillingService.Stub store = new IInAppBillingService.Stub() {
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return 0;
			}

			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
				return null;
			}

			public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
				Bundle purchases = new Bundle();
				purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("pro")));
				return purchases;
			}
		};
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), store);
		play(startApp());
		// With pro the title shows and no AdView is added.
		assertEquals(View.VISIBLE, game.findViewById(R.id.titleTextView).getVisibility());
		assertEquals(0, ((ViewGroup) game.findViewById(R.id.adLayout)).getChildCount());
	}

	/** Clicks "Play" on the start screen and waits until the ladder has its questions. */
	private void play(StartActivity start) {
		start.findViewById(R.id.buttonStartGame).performClick();
		game = startNext(start, MainActivity.class);
		waitLoaded();
	}

	private void waitLoaded() {
		// Waits until the latest dialog, which shows while the ladder is loading, has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Clicks a ladder button; returns the question it opened. */
	private Question open(int buttonId) {
		game.findViewById(buttonId).performClick();
		// The tag is read after the click, so the returned question is the one the click opened.
		return ((ButtonTag) game.findViewById(buttonId).getTag()).question;
	}

	/** Clicks a right or wrong visible answer and waits for the evaluation. */
	private void answer(boolean correct) {
		for (int id : ANSWERS) {
			View button = game.findViewById(id);
			// Only visible buttons count, so after a 50:50 joker a hidden answer is never chosen.
			// Boolean.valueOf(correct).equals compares the tag's flag without unboxing it, so a
			// null isCorrect simply does not match.
			if (button.getVisibility() == View.VISIBLE && Boolean.valueOf(correct).equals(((Answer) button.getTag()).isCorrect)) {
				button.performClick();
				// Waits 2.1 s so the evaluation's delayed work runs; the first matching button is
				// the only one clicked.
				idleFor(2100);
				return;
			}
		}
		fail("no such answer");
	}

	/** The score saved last (the database helper may outlive a test). */
	private ScoreEntry lastScore() throws Exception {
		// Ordering by id descending puts the newest row first; an empty table would make get(0)
		// throw.
		List<ScoreEntry> scores = game.getHelper().getHighscoreDao().queryBuilder().orderBy("id", false).query();
		return scores.get(0);
	}

	private static void clickDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	private int flip() {
		return ((android.widget.ViewFlipper) game.findViewById(R.id.flip)).getDisplayedChild();
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}
}
