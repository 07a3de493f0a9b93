/*
 * Builds every row and its answer icons off-screen first, then swaps them into the layout inside
 * one UI-thread runnable. Answer icons load through one BitmapWorkerTask each, and the tasks share
 * a countdown so the listener fires once. The spinner helpers track mShownRoundPosition, so
 * picking the round already on screen does not reload it.
 */
package at.bs.geo.services;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import at.bs.geo.R;
import at.bs.geo.activity.BaseActivity;
import at.bs.geo.data.multiplayer.MultiplayerGameData;
import at.bs.geo.data.multiplayer.Player;
import at.bs.geo.data.multiplayer.QuestionPlayerAnswer;
import at.bs.geo.data.multiplayer.Round;
import at.bs.geo.util.BitmapWorkerTask;
import at.bs.geo.util.RoundSpinnerItem;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fills the match status screen: players with wins and round score, an icon per answered question, the round
 * spinner and the play/rematch buttons.
 */
public class MultiplayerStatusGuiService {

    public interface OnGuiInitialized {
        void onGuiInit();
    }

    private BaseActivity mActivity;
    /**
     * Supplies the round lookup, wins, scores, per-question statuses and answers for each player.
     */
    private MultiplayerGameDataService mGameDataService = new MultiplayerGameDataService();
    private OnGuiInitialized mOnGuiInitialized;
    /**
     * Spinner position of the round on screen; set by initSpinner and updated by the user's picks.
     */
    private int mShownRoundPosition;

    public MultiplayerStatusGuiService(BaseActivity activity) {
        mActivity = activity;
    }

    public void setOnGuiInitializedListener(OnGuiInitialized onGuiInitialized) {
        mOnGuiInitialized = onGuiInitialized;
    }

    /**
     * Reads the game data (and the database) on the calling thread, then posts the view changes; onGuiInit comes
     * when the last answer icon is set, or right away when there is none. round null = latest round.
     */
    public void init(MultiplayerGameData gameData, Round round, TurnBasedMatch match, String myParticipantId) {
        // For example, if round 3 is the latest and still running, wins are counted through round
        // 2; once it is finished, they are counted through round 3.
        if (round == null) round = mGameDataService.getLatestRound(gameData);
        // only finished rounds have a winner
        int winsToRound = round.isFinished ? round.roundNumber : round.roundNumber - 1;

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // icons and iconIds are parallel lists: iconIds entry i is the drawable for icons entry i,
        // across all players' rows.
        final ArrayList<View> rows = new ArrayList<View>();
        final ArrayList<ImageView> icons = new ArrayList<ImageView>();
        final ArrayList<Integer> iconIds = new ArrayList<Integer>();
        for (int i = 0; i < gameData.players.size(); i++) {
            Player player = gameData.players.get(i);
            View row = inflater.inflate(R.layout.multiplayer_status_player_row, null);
            ((TextView) row.findViewById(R.id.textViewPlayerName)).setText(MultiplayerGuiService.getPlayerName(mActivity, player, i, myParticipantId, match));
            ((TextView) row.findViewById(R.id.textViewPlayerWins)).setText(mActivity.getString(R.string.mp_wins,
                    mGameDataService.getPlayerWinsToRound(gameData, player, winsToRound)));
            ((TextView) row.findViewById(R.id.textViewPlayerScore)).setText(mGameDataService.playerHasScore(round, player)
                    ? mActivity.getString(R.string.mp_points, mGameDataService.getPlayerScore(round, player))
                    : mActivity.getString(R.string.mp_no_score));

            // true marks a question the player answered right.
            ArrayList<Boolean> statuses = mGameDataService.getPlayerQuestionStatus(round, player);
            ArrayList<QuestionPlayerAnswer> answers = mGameDataService.getPlayerAnswers(round, player, mActivity);
            ViewGroup questions = (ViewGroup) row.findViewById(R.id.layoutPlayerQuestions);
            // Bounded by the row's icon slots and the number of statuses; for example, 5 slots and
            // 3 statuses fill the first three icons and leave the rest as the layout defines them.
            for (int q = 0; q < questions.getChildCount() && q < statuses.size(); q++) {
                ImageView icon = (ImageView) questions.getChildAt(q);
                // The tag carries the player's answer for that question, for any code that later
                // reads it from the icon.
                icon.setTag(answers.get(q));
                icons.add(icon);
                iconIds.add(statuses.get(q) ? R.drawable.answer_right : R.drawable.answer_wrong);
            }
            rows.add(row);
        }

        // The match status is read before posting, so the runnable only touches views.
        final boolean complete = match.getStatus() == TurnBasedMatch.MATCH_STATUS_COMPLETE;
        // Play shows only on this participant's turn in an active match, and rematch only for a
        // completed match; otherwise both stay hidden.
        final boolean myTurn = match.getStatus() == TurnBasedMatch.MATCH_STATUS_ACTIVE
                && match.getTurnStatus() == TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN;

        // The final lists are handed to this runnable, and all view changes happen inside it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup layout = (ViewGroup) mActivity.findViewById(R.id.layoutStatusPlayers);
                // Cleared first so that initialising again for another round replaces the rows
                // instead of appending to them.
                layout.removeAllViews();
                for (View row : rows) layout.addView(row);

                mActivity.findViewById(R.id.buttonStatusPlay).setVisibility(myTurn ? View.VISIBLE : View.GONE);
                mActivity.findViewById(R.id.buttonStatusRematch).setVisibility(complete ? View.VISIBLE : View.GONE);

                if (icons.isEmpty()) {
                    if (mOnGuiInitialized != null) mOnGuiInitialized.onGuiInit();
                    return;
                }
                // Starts at the icon count; every task receives the same counter and listener.
                AtomicInteger counter = new AtomicInteger(icons.size());
                for (int i = 0; i < icons.size(); i++)
                    new BitmapWorkerTask(mActivity, icons.get(i), counter, mOnGuiInitialized).execute(iconIds.get(i));
            }
        });
    }

    /**
     * One entry per round; selects the given round, or the latest for null. Must run on the UI thread.
     */
    public void initSpinner(MultiplayerGameData gameData, Round round) {
        ArrayAdapter<RoundSpinnerItem> adapter = new ArrayAdapter<RoundSpinnerItem>(mActivity, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (Round r : gameData.rounds)
            adapter.add(new RoundSpinnerItem(r, mActivity.getString(R.string.mp_round, r.roundNumber)));

        // A null round selects the last entry; for example, 4 rounds give position 3.
        mShownRoundPosition = round == null ? gameData.rounds.size() - 1 : gameData.rounds.indexOf(round);
        Spinner spinner = (Spinner) mActivity.findViewById(R.id.spinnerRound);
        spinner.setAdapter(adapter);
        // The position is stored before setSelection, so the resulting selection callback matches
        // mShownRoundPosition and is ignored.
        spinner.setSelection(mShownRoundPosition);
    }

    /**
     * The listener hears only picks of another round than the one shown, so the spinner's own first selection
     * does not reload the screen.
     */
    public void setOnRoundSelectionChangedListener(final AdapterView.OnItemSelectedListener listener) {
        ((Spinner) mActivity.findViewById(R.id.spinnerRound)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, with position 2 shown, picking 2 again is ignored, while picking 0
                // stores 0 and is then forwarded.
                if (position == mShownRoundPosition) return;
                mShownRoundPosition = position;
                listener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Forwarded without filtering.
                listener.onNothingSelected(parent);
            }
        });
    }

    public void setMainLayoutVisibility(int visibility) {
        // Accepts View.VISIBLE, INVISIBLE or GONE and applies it to the whole status layout.
        mActivity.findViewById(R.id.layoutStatusMain).setVisibility(visibility);
    }
}
