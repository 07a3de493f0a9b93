/*
 * Plays turn-based multiplayer matches through the real screens with players signed in by
 * PlayGamesStandIn, whose shared match state carries each turn from one player's screens to the
 * next. Helpers chain into a turn: signIn and menu reach the multiplayer menu, pick or inbox opens
 * a match, game or play answers questions, end waits for the turn to be handed on and status opens
 * the screen it started. The tests then read the stored match through match and data and check the
 * status rows, answer records, turn status, refused stale turns, leaving, early finishing, quick
 * match and the open-match counter.
 */
package at.bs.geo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import at.bs.geo.activity.MultiplayerGameStatusActivity;
import at.bs.geo.activity.MultiplayerMainActivity;
import at.bs.geo.activity.MultiplayerStartActivity;
import at.bs.geo.activity.StartActivity;
import at.bs.geo.data.Answer;
import at.bs.geo.data.multiplayer.MultiplayerGameData;
import at.bs.geo.data.multiplayer.Question;
import at.bs.geo.data.multiplayer.QuestionPlayerAnswer;
import at.bs.geo.data.multiplayer.Round;
import at.bs.geo.playservices.GoogleAPIConstants;
import at.bs.geo.util.Constants;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayGamesStandIn;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MultiplayerMatchTest extends AppTestBase {

	/**
	 * SOME answers the second question wrong; the rows below show ALL scoring 1950 points and SOME
	 * 1660, so ALL beats SOME in a round.
	 */
	static final boolean T = true, F = false;
	static final boolean[] ALL = {T, T, T, T, T}, SOME = {T, F, T, T, T};
	/**
	 * These are the question buttons in order; answer clicks the first right.length of them.
	 */
	static final int[] QUESTIONS = {R.id.btn100, R.id.btn200, R.id.btn300, R.id.btn400, R.id.btn500};

	/** Picks who the next screen's connect signs in. */
	static void as(String player) {
		// The display name is the id in upper case, which is why status rows show signed-in
		// players as A, B or C.
		PlayGamesStandIn.signIn(player, player.toUpperCase(), null, null);
	}

	/** Signs the player in on the start screen (or finds them signed in). */
	static StartActivity signIn(AppTestBase test, String player) {
		as(player);
		StartActivity start = test.startApp();
		idle();
		// startApp may find the player already signed in, so the button is clicked only while it
		// is still shown.
		if (start.findViewById(R.id.sign_in_button).getVisibility() == View.VISIBLE) {
			start.findViewById(R.id.sign_in_button).performClick();
			idle();
		}
		return start;
	}

	static MultiplayerStartActivity menu(StartActivity start) {
		start.findViewById(R.id.buttonMultiplayer).performClick();
		MultiplayerStartActivity menu = startNext(start, MultiplayerStartActivity.class);
		idle();
		return menu;
	}

	/** Picks opponents; the selection screen answers as the real one does. */
	static void pick(MultiplayerStartActivity menu, String... players) {
		menu.findViewById(R.id.buttonStartMultiplayerGame).performClick();
		// Returns what the player picker would: the picked ids and zero auto-match slots, so the
		// match holds exactly the picked players.
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList(players)))
				.putExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0).putExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0));
		idle();
	}

	static void close(ActivityController<?> c) {
		// Takes the screen through pause, stop and destroy, as when the user leaves it.
		c.pause().stop().destroy();
	}

	/** Opens the game screen that `from` started and answers its first questions right or wrong. */
	static ActivityController<MultiplayerMainActivity> game(Activity from, boolean... right) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(MultiplayerMainActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<MultiplayerMainActivity> c = Robolectric.buildActivity(MultiplayerMainActivity.class, intent).setup();
		MultiplayerMainActivity main = c.get();
		// The player rows mark that the match has loaded; questions are answered only after that,
		// with waitFor letting background threads run.
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.layoutMultiplayerPlayers)).getChildCount() > 0);
		answer(main, right);
		return c;
	}

	/** Answers the game screen's first questions right or wrong. */
	static void answer(MultiplayerMainActivity main, boolean... right) {
		for (int q = 0; q < right.length; q++) {
			main.findViewById(QUESTIONS[q]).performClick();
			for (int id : new int[] {R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4}) {
				View answer = main.findViewById(id);
				// This finds an answer whose correctness matches the wanted result. A null
				// isCorrect counts as wrong, so with right[q] false the first answer that is not
				// correct gets clicked.
				if (Boolean.TRUE.equals(((Answer) answer.getTag()).isCorrect) == right[q]) {
					answer.performClick();
					break;
				}
			}
			// Advancing the main looper's clock twice by a second lets the delayed steps after an
			// answer run before the next question is clicked.
			idleFor(1000);
			idleFor(1000);
		}
	}

	/** The warning that a screen shows when the server refused its turn; it started nothing. */
	static void refused(Activity screen, int message) {
		// The dialog can follow a background reply, so the test waits for it instead of checking
		// at once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(screen.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** Waits until the game screen has handed on the turn, closes it; the screen it started. */
	static Intent end(ActivityController<MultiplayerMainActivity> c) throws Exception {
		// peek leaves the started intent in place, so it can still be taken with
		// getNextStartedActivity after close.
		waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		close(c);
		return shadowOf(c.get()).getNextStartedActivity();
	}

	static ActivityController<MultiplayerGameStatusActivity> status(Intent intent) throws Exception {
		assertEquals(MultiplayerGameStatusActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<MultiplayerGameStatusActivity> c = Robolectric.buildActivity(MultiplayerGameStatusActivity.class, intent).setup();
		// The status layout becomes visible only once the match is shown, so callers get a loaded
		// screen.
		waitFor(() -> c.get().findViewById(R.id.layoutStatusMain).getVisibility() == View.VISIBLE);
		return c;
	}

	/** "My matches" as the player: the inbox returns match_1, which leads to its status screen. */
	static ActivityController<MultiplayerGameStatusActivity> inbox(MultiplayerStartActivity menu, String player) throws Exception {
		as(player);
		menu.findViewById(R.id.buttonMyMultiplayerGames).performClick();
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK, PlayGamesStandIn.inboxResult("match_1"));
		idle();
		return status(shadowOf(menu).getNextStartedActivity());
	}

	/** The player's turn: my matches, Play on the status screen, questions answered. */
	static ActivityController<MultiplayerMainActivity> play(MultiplayerStartActivity menu, String player, boolean... right) throws Exception {
		ActivityController<MultiplayerGameStatusActivity> s = inbox(menu, player);
		View play = s.get().findViewById(R.id.buttonStatusPlay);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		// Play has already started the game screen, so the status screen is closed before that
		// game is opened from its intent.
		close(s);
		return game(s.get(), right);
	}

	static ActivityController<MultiplayerGameStatusActivity> turn(MultiplayerStartActivity menu, String player, boolean... right) throws Exception {
		// A whole turn: play, wait for the handoff, then open the status screen the game started.
		return status(end(play(menu, player, right)));
	}

	/** match_1 as the picked player sees it. */
	static TurnBasedMatch match() {
		// The result depends on the last as call, so tests call as before reading the turn status.
		return PlayGamesStandIn.inboxResult("match_1").getParcelableExtra(Multiplayer.EXTRA_TURN_BASED_MATCH);
	}

	static MultiplayerGameData data() {
		return MultiplayerGameData.fromJson(match().getData());
	}

	/** Each player row of the status screen as "name wins score|". */
	static String rows(Activity status) {
		ViewGroup players = (ViewGroup) status.findViewById(R.id.layoutStatusPlayers);
		String rows = "";
		for (int i = 0; i < players.getChildCount(); i++)
			for (int id : new int[] {R.id.textViewPlayerName, R.id.textViewPlayerWins, R.id.textViewPlayerScore})
				rows += ((TextView) players.getChildAt(i).findViewById(id)).getText() + (id == R.id.textViewPlayerScore ? "|" : " ");
		return rows;
	}

	/** Answer ids of the player in a round. */
	static String answers(Round round, String playerId) {
		String ids = "";
		for (Question q : round.questions)
			for (at.bs.geo.data.multiplayer.Answer a : q.answers)
				if (a.playerId.equals(playerId))
					ids += (a.answerId == q.correctAnswerId ? "R" : a.answerId == 0 ? "0" : "W") + a.secondsLeft + " ";
		return ids;
	}

	static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String count(Activity screen) {
		idle();
		return ((TextView) screen.findViewById(R.id.buttonMultiplayerOpenGames)).getText().toString();
	}

	@Test
	public void twoPlayersPlayRoundsUntilFiveWinsThenTheMatchFinishesAndOffersARematch() throws Exception {
		// b signs in first and a last, so the actions that follow run as a until as is called
		// again.
		MultiplayerStartActivity b = menu(signIn(this, "b")), a = menu(signIn(this, "a"));
		pick(a, "b");
		// In a's first round, T,T,F,T,F earns 970 points; b has not played yet.
		ActivityController<MultiplayerGameStatusActivity> s = status(end(game(a, T, T, F, T, F)));
		assertEquals("You 0 won 970 points|B 0 won not played|", rows(s.get()));
		close(s);
		// b wins round 1 and a wins rounds 2 to 6, reaching five wins and ending the match.
		for (int r = 1; r <= 6; r++) {
			if (r > 1)
				close(turn(a, "a", ALL));
			// the last round is opened on a second phone of b too, and played there after the first
			ActivityController<MultiplayerMainActivity> other = r == 6 ? play(menu(signIn(this, "b")), "b") : null;
			s = turn(b, "b", r == 1 ? ALL : SOME);
			if (other != null) {
				// Earlier dialogs are cleared so refused sees only the one from the stale second
				// screen of b.
				ShadowAlertDialog.reset();
				answer(other.get(), SOME);
				refused(other.get(), R.string.match_error_inactive_match);
			}
			// In round 1, b's 1950 beats a's 970. After b's turn in round r, a has r-1 wins, for
			// example 1 after round 2.
			assertEquals(r == 1 ? "A 0 won 970 points|You 1 won 1950 points|"
					: "A " + (r - 1) + " won 1950 points|You 1 won 1660 points|", rows(s.get()));
			// Rematch appears only once the match has finished, after round 6.
			assertEquals(r == 6 ? View.VISIBLE : View.GONE, s.get().findViewById(R.id.buttonStatusRematch).getVisibility());
			close(s);
		}
		MultiplayerGameData data = data();
		assertTrue(data.gameFinished);
		// p_1 is a, who started the match.
		assertEquals("p_1", data.winner);
		assertEquals(6, data.rounds.size());
		// Every question of every round holds exactly one answer per player, so the refused late
		// turn added nothing.
		for (Round round : data.rounds)
			for (Question q : round.questions)
				assertEquals(2, q.answers.size());

		// the winner's finished match waits for them until their status screen finishes it too
		as("a");
		// The finished match is still waiting on a at this point.
		assertEquals(TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN, match().getTurnStatus());
		s = inbox(a, "a");
		assertEquals("You 5 won 1950 points|B 1 won 1660 points|", rows(s.get()));
		assertEquals(View.GONE, s.get().findViewById(R.id.buttonStatusPlay).getVisibility());
		// Opening a's status screen is what completes the match.
		assertEquals(TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE, match().getTurnStatus());
		// another round picked in the spinner is only shown: the finish is not reported again
		assertEquals(Long.valueOf(1), PlayGamesStandIn.value(GoogleAPIConstants.Achievement2PlayerMulti));
		((Spinner) s.get().findViewById(R.id.spinnerRound)).setSelection(0);
		idle();
		// This waits for the dialog shown while the picked round loads to close.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Long.valueOf(1), PlayGamesStandIn.value(GoogleAPIConstants.Achievement2PlayerMulti));
		s.get().findViewById(R.id.buttonStatusRematch).performClick();
		idle();
		Intent rematch = shadowOf(s.get()).getNextStartedActivity();
		assertEquals(MultiplayerMainActivity.class.getName(), rematch.getComponent().getClassName());
		// Rematch opens the game screen on a new match id.
		assertEquals("match_2", rematch.getStringExtra(Constants.EXTRA_MATCH_ID));
	}

	@Test
	public void aTurnPlayedOnTwoPhonesCountsOnceAndTheSecondIsRefused() throws Exception {
		// Two menus of the same player a act as two phones.
		MultiplayerStartActivity a2 = menu(signIn(this, "a")), a = menu(signIn(this, "a"));
		pick(a, "b");
		// The first phone opens round 1 but answers nothing yet.
		ActivityController<MultiplayerMainActivity> first = game(a);
		a2.findViewById(R.id.buttonMyMultiplayerGames).performClick();
		shadowOf(a2).receiveResult(shadowOf(a2).getNextStartedActivity(), Activity.RESULT_OK, PlayGamesStandIn.inboxResult("match_1"));
		idle();
		// The second phone plays round 1 with SOME and hands the turn on.
		close(status(end(game(a2, SOME))));
		ShadowAlertDialog.reset();
		answer(first.get(), ALL);
		refused(first.get(), R.string.unexpected_status);
		// The stored answers stay those of the second phone, so the refused turn left nothing
		// behind.
		assertEquals("R30 W30 R30 R30 R30 ", answers(data().rounds.get(0), "p_1"));
	}

	@Test
	public void aMatchThatCannotBeLoadedClosesTheGameAndTheStatusScreenWithAMessage() {
		StartActivity start = signIn(this, "a");
		// match_9 is never created, so loading it fails on both screens.
		Intent unknown = new Intent().putExtra(Constants.EXTRA_MATCH_ID, "match_9");
		Activity game = Robolectric.buildActivity(MultiplayerMainActivity.class, unknown).setup().get();
		waitFor(game::isFinishing);
		assertEquals(start.getString(R.string.match_error_not_loaded), ShadowToast.getTextOfLatestToast());
		// The toast is cleared between the screens, so the second check sees only the status
		// screen's own toast.
		ShadowToast.reset();
		Activity status = Robolectric.buildActivity(MultiplayerGameStatusActivity.class, unknown).setup().get();
		waitFor(status::isFinishing);
		assertEquals(start.getString(R.string.match_error_not_loaded), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuHelpAndQuickMatchBringingTwoPlayersIntoOneMatch() throws Exception {
		MultiplayerStartActivity b = menu(signIn(this, "b")), a = menu(signIn(this, "a"));
		a.findViewById(R.id.buttonHelp).performClick();
		// Help opens a dialog titled with the multiplayer help header.
		assertEquals(a.getString(R.string.helpMultiplayerHeader), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		a.findViewById(R.id.buttonQuickStartMultiplayerGame).performClick();
		idle();
		ActivityController<MultiplayerGameStatusActivity> s = status(end(game(a, ALL)));
		// a's quick match has no opponent yet, so the second row is an open slot.
		assertEquals("You 0 won 1950 points|Open slot 0 won not played|", rows(s.get()));
		close(s);

		as("b");
		b.findViewById(R.id.buttonQuickStartMultiplayerGame).performClick();
		idle();
		s = status(end(game(b, SOME)));
		// b's quick match joined a's match as the second player; a's 1950 beats b's 1660 in round
		// 1.
		assertEquals("A 1 won 1950 points|You 0 won 1660 points|", rows(s.get()));
		as("a");
		MultiplayerGameData data = data();
		assertEquals(2, data.players.size());
		// b joins as p_2.
		assertEquals("p_2", data.players.get(1).playerId);
		assertEquals("R30 W30 R30 R30 R30 ", answers(data.rounds.get(0), "p_2"));
		// Once b's turn is done, the turn goes back to a.
		assertEquals(TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN, match().getTurnStatus());
	}

	@Test
	public void leavingInRoundOneDropsThePlayerAndLaterMarksThemLeft() throws Exception {
		MultiplayerStartActivity c = menu(signIn(this, "c")), b = menu(signIn(this, "b")), a = menu(signIn(this, "a"));
		// This is a three-player match of a, b and c.
		pick(a, "b", "c");
		close(status(end(game(a, ALL))));

		// b leaves after answering two questions of round 1.
		ActivityController<MultiplayerMainActivity> g = play(b, "b", T, F);
		g.get().OnLeaveGameClick(null);
		yes();
		assertEquals(MultiplayerStartActivity.class.getName(), end(g).getComponent().getClassName());
		MultiplayerGameData data = data();
		assertEquals(2, data.players.size());
		assertEquals("", answers(data.rounds.get(0), "p_2"));
		// Leaving in round one removes b and b's answers, so two players remain and the round
		// stays open until c plays.
		assertFalse(data.rounds.get(0).isFinished);

		close(turn(c, "c", SOME));
		// a leaves in round 2 after two right answers.
		g = play(a, "a", T, T);
		g.get().OnLeaveGameClick(null);
		yes();
		assertEquals(MultiplayerStartActivity.class.getName(), end(g).getComponent().getClassName());
		data = data();
		// Leaving after round one keeps the player in the list, marked as left, along with the
		// answers already given.
		assertTrue(data.players.get(0).hasLeft);
		assertEquals("R30 R30 ", answers(data.rounds.get(1), "p_1"));
		// a won round 1 against c, ALL against SOME.
		assertEquals("p_1", data.rounds.get(0).winner);

		ActivityController<MultiplayerGameStatusActivity> s = inbox(c, "c");
		assertEquals("A (left) 1 won not played|You 0 won not played|", rows(s.get()));
		// For c, a shows as left with one win, and c can still play round 2.
		assertEquals(View.VISIBLE, s.get().findViewById(R.id.buttonStatusPlay).getVisibility());
	}

	@Test
	public void finishingARoundEarlyCountsTheRestAsNotAnswered() throws Exception {
		MultiplayerStartActivity a = menu(signIn(this, "a"));
		pick(a, "b");
		ActivityController<MultiplayerMainActivity> g = game(a, T);
		MultiplayerMainActivity main = g.get();
		// back during a question gives it up, back in the overview finishes the round
		main.findViewById(R.id.btn200).performClick();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		yes();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		yes();
		ActivityController<MultiplayerGameStatusActivity> s = status(end(g));
		// Only the first question was answered, worth 190 points.
		assertEquals("You 0 won 190 points|b 0 won not played|", rows(s.get()));
		ViewGroup icons = (ViewGroup) s.get().findViewById(R.id.layoutPlayerQuestions);
		assertTrue(((QuestionPlayerAnswer) icons.getChildAt(0).getTag()).mAnswerCorrect);
		assertFalse(((QuestionPlayerAnswer) icons.getChildAt(4).getTag()).mAnswerCorrect);
		// Each question given up or left unanswered is stored as answer 0 with 0 seconds left.
		assertEquals("R30 00 00 00 00 ", answers(data().rounds.get(0), "p_1"));
		as("b");
		// Finishing the round early still hands the turn to b.
		assertEquals(TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN, match().getTurnStatus());
	}

	@Test
	public void openMatchCountCountsInvitationsAndTurnsAndVibratesWhenItRises() throws Exception {
		StartActivity startB = signIn(this, "b");
		MultiplayerStartActivity b = menu(startB);
		StartActivity startA = signIn(this, "a");
		MultiplayerStartActivity a = menu(startA);
		// Before any match, b's start screen counts no open matches.
		assertEquals("0", count(startB));
		pick(a, "b");
		close(status(end(game(a, ALL))));
		// a's finished turn gives b one open match, shown on both of b's screens, while a has
		// none.
		assertEquals("1", count(startB));
		assertEquals("1", count(b));
		assertEquals("0", count(a));
		Vibrator vibrator = (Vibrator) a.getSystemService(Activity.VIBRATOR_SERVICE);
		// A rising count vibrates for 200 ms.
		assertEquals(200, shadowOf(vibrator).getMilliseconds());

		// With match update notifications turned off, a's count still rises after b's turn but no
		// vibration follows.
		PreferenceManager.getDefaultSharedPreferences(a).edit()
				.putBoolean(Constants.SETTINGS_NOTIFY_ON_MP_MATCH_UPDATE, false).commit();
		ShadowVibrator.reset();
		close(turn(b, "b", ALL));
		assertEquals("1", count(a));
		assertEquals("1", count(startA));
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
	}
}
