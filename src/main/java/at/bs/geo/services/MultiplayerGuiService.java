package at.bs.geo.services;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.bs.geo.R;
import at.bs.geo.data.multiplayer.Player;
import at.bs.geo.data.multiplayer.Round;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.util.ArrayList;

/**
 * Shows the round number and one row per player with the round wins on the multiplayer game screen.
 */
public class MultiplayerGuiService {
    private Activity mActivity;
    private TextView mCurrentPlayerView;
    private String mCurrentPlayerText;

    public MultiplayerGuiService(Activity activity) {
        mActivity = activity;
    }

    /**
     * Must run on the UI thread; Player.score holds the rounds the player has won.
     */
    public void init(Round round, ArrayList<Player> players, String currentPlayerId, TurnBasedMatch match) {
        ((TextView) mActivity.findViewById(R.id.textViewMultiplayerRound)).setText(mActivity.getString(R.string.mp_round, round.roundNumber));

        // Cleared first so that a repeated init replaces the rows instead of adding to them.
        LinearLayout layout = (LinearLayout) mActivity.findViewById(R.id.layoutMultiplayerPlayers);
        layout.removeAllViews();
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            TextView tv = new TextView(mActivity);
            String text = mActivity.getString(R.string.mp_player_wins, getPlayerName(mActivity, player, i, currentPlayerId, match), player.score);
            tv.setText(text);
            // The own row and its base text are kept so setCurrentPlayerScore can append the score
            // without rebuilding the list.
            if (player.playerId.equals(currentPlayerId)) {
                mCurrentPlayerView = tv;
                mCurrentPlayerText = text;
            }
            layout.addView(tv);
        }
    }

    public void setCurrentPlayerScore(int score) {
        // Does nothing before init, or when the current player is not in the list.
        if (mCurrentPlayerView != null)
            mCurrentPlayerView.setText(mActivity.getString(R.string.mp_player_score, mCurrentPlayerText, score));
    }

    /**
     * "You" for the own participant, an open slot for automatch placeholders, else the participant's name
     * ("Player n" by list position without one); marked when the player left the game or the match.
     */
    static String getPlayerName(Context context, Player player, int index, String myParticipantId, TurnBasedMatch match) {
        Participant participant = null;
        // Stays null for ids not among the match participants; if several ids match, the last one
        // wins.
        for (Participant p : match.getParticipants()) {
            if (p.getParticipantId().equals(player.playerId)) participant = p;
        }

        String name;
        // Order matters: the own id beats automatch, and automatch beats a participant's display
        // name.
        if (player.playerId.equals(myParticipantId))
            name = context.getString(R.string.mp_player_you);
        else if (player.isAutomatch)
            name = context.getString(R.string.mp_player_open);
        else if (participant != null && participant.getPlayer() != null)
            name = participant.getPlayer().getDisplayName();
        else
            name = context.getString(R.string.mp_player, index + 1);

        // The left marker wraps whichever name was chosen above, "You" included; a declined
        // participant counts as left.
        if (player.hasLeft || (participant != null
                && (participant.getStatus() == Participant.STATUS_LEFT || participant.getStatus() == Participant.STATUS_DECLINED)))
            name = context.getString(R.string.mp_player_left, name);
        return name;
    }
}
