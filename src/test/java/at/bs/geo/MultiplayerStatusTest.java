/*
 * Drives two signed-in players through a multiplayer match with the static helpers from
 * MultiplayerMatchTest and checks the game status screen that results. The first test reads the
 * per-question answer icons, opens the review dialog for a wrong answer and the not-played dialog
 * for the opponent, then switches rounds in the spinner and compares the score rows. It ends by
 * building game data from JSON for a question the local database lacks, and checks that the answer
 * service marks that answer wrong. The second test checks only the fixed layout of the screenshot
 * status activity.
 */
package at.bs.geo;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import at.bs.geo.activity.MultiplayerGameStatusActivity;
import at.bs.geo.activity.MultiplayerStartActivity;
import at.bs.geo.activity.screenshot.ScreenshotMultiplayerGameStatusActivity;
import at.bs.geo.data.Answer;
import at.bs.geo.data.Question;
import at.bs.geo.data.multiplayer.MultiplayerGameData;
import at.bs.geo.data.multiplayer.QuestionPlayerAnswer;
import at.bs.geo.services.MultiplayerGameDataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static at.bs.geo.MultiplayerMatchTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MultiplayerStatusTest extends AppTestBase {

	@Test
	public void statusShowsAnswerIconsRoundsInTheSpinnerAndReviewsAnAnswer() throws Exception {
		MultiplayerStartActivity b = menu(signIn(this, "b")), a = menu(signIn(this, "a"));
		pick(a, "b");
		// Player a opens the match against b and ends its first round after answering SOME, so b's
		// turn with ALL follows and a's second round comes after it.
		close(status(end(game(a, SOME))));
		close(turn(b, "b", ALL));
		// In round 2, a answers only the second of five questions right, which is why index 1
		// alone expects the right-answer icon below.
		MultiplayerGameStatusActivity s = turn(a, "a", F, T, F, F, F).get();
		assertEquals("You 0 won 290 points|B 1 won not played|", rows(s));
		ViewGroup players = (ViewGroup) s.findViewById(R.id.layoutStatusPlayers);
		ViewGroup mine = (ViewGroup) players.getChildAt(0).findViewById(R.id.layoutPlayerQuestions);
		for (int q = 0; q < 5; q++) {
			ImageView icon = (ImageView) mine.getChildAt(q);
			int drawable = q == 1 ? R.drawable.answer_right : R.drawable.answer_wrong;
			// The icon's bitmap is identified by the drawable resource it was created from.
			assertEquals(drawable, shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
		}

		// review of a wrong answer: the question with the right answer and the player's answer marked
		QuestionPlayerAnswer answer = (QuestionPlayerAnswer) mine.getChildAt(0).getTag();
		mine.getChildAt(0).performClick();
		AlertDialog review = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(review.isShowing());
		assertEquals("Question 1", shadowOf(review).getTitle());
		// The question is reloaded by the id in the icon's tag, so its text and answer order are
		// compared against the database.
		Question question = s.getHelper().getQuestionDao().queryForId(answer.mQuestion.id);
		assertEquals(question.value, ((TextView) review.findViewById(R.id.textViewReviewQuestion)).getText().toString());
		ViewGroup answers = (ViewGroup) review.findViewById(R.id.layoutReviewAnswers);
		int i = 0, right = 0, given = 0;
		for (Answer option : question.answers) {
			TextView tv = (TextView) answers.getChildAt(i++);
			assertEquals(option.value, tv.getText().toString());
			// Answers that are neither right nor chosen must keep a background colour of 0, while
			// the right one and the chosen one get distinct non-zero colours.
			int color = ((ColorDrawable) tv.getBackground()).getColor();
			if (option.isCorrect)
				right = color;
			else if (option.id == answer.mPlayerAnswer.answerId)
				given = color;
			else
				assertEquals(0, color);
		}
		assertTrue(right != 0 && given != 0 && right != given);
		review.dismiss();

		// a question the other player has not played yet
		((ViewGroup) players.getChildAt(1).findViewById(R.id.layoutPlayerQuestions)).getChildAt(0).performClick();
		assertEquals(s.getString(R.string.roundNotPlayedDialogHeader), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

		Spinner spinner = (Spinner) s.findViewById(R.id.spinnerRound);
		// Two rounds exist and the latest is preselected; choosing index 0 reloads round 1 behind
		// a dialog that must close before the rows are read.
		assertEquals(2, spinner.getCount());
		assertEquals("Round 2", spinner.getSelectedItem().toString());
		spinner.setSelection(0);
		idle();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("You 0 won 1660 points|B 1 won 1950 points|", rows(s));

		// an answer far off the stored right one, to a question missing from this database, stays wrong
		MultiplayerGameData other = MultiplayerGameData.fromJson(("{\"players\":[{\"playerId\":\"p_1\"}],\"rounds\":[{\"questions\":"
				+ "[{\"id\":999999,\"correctAnswerId\":10,\"answers\":[{\"playerId\":\"p_1\",\"answerId\":50}]}]}]}").getBytes());
		assertFalse(new MultiplayerGameDataService().getPlayerAnswers(other.rounds.get(0), other.players.get(0), s).get(0).mAnswerCorrect);
	}

	@Test
	public void screenshotStatusShowsItsFixedLayout() {
		ScreenshotMultiplayerGameStatusActivity s = Robolectric.buildActivity(ScreenshotMultiplayerGameStatusActivity.class).setup().get();
		ViewGroup content = (ViewGroup) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Round 3", ((TextView) content.getChildAt(0)).getText().toString());
		assertTrue(content.getChildAt(0).isShown());
	}
}
