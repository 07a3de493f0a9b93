package at.bs.geo.util;

import at.bs.geo.data.multiplayer.Round;

/**
 * One round in the status screen's round spinner; the ArrayAdapter shows toString as its label.
 */
public class RoundSpinnerItem {
    private Round mRound;
    private String mLabel;

    public RoundSpinnerItem(Round round, String label) {
        mRound = round;
        mLabel = label;
    }

    public Round getRound() {
        return mRound;
    }

    @Override
    public String toString() {
        // The label is fixed at construction. The round is not consulted for it.
        return mLabel;
    }
}
