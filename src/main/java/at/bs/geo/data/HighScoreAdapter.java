/*
 * Fills high score list rows. Each row reuses the recycled view or inflates highscore_item, then
 * shows the rank taken from the row position, the name, score and formatted date, and a timer and
 * a joker icon chosen by the entry's score mode.
 */
package at.bs.geo.data;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.bs.geo.R;
import at.bs.geo.util.Constants;

import java.util.List;

public class HighScoreAdapter extends ArrayAdapter<ScoreEntry> {

	/**
	 * The same list given to the superclass, kept here so rows can be read by position.
	 */
	private List<ScoreEntry> items;

	public HighScoreAdapter(Context context, int textViewResourceId, List<ScoreEntry> objects) {
		super(context, textViewResourceId, objects);
		
		items = objects;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		View v = view;
		// A recycled row keeps its old values, so every field below is set again, and both
		// visibility branches are written out.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.highscore_item, null);
		}
		
		ScoreEntry entry = items.get(position);
		if (entry != null) {
			TextView textviewName = (TextView) v.findViewById(R.id.textViewHighScoreName);
			// Each view lookup is checked for null, so a layout missing one of these ids still
			// fills the others.
			if (textviewName != null) {
				textviewName.setText(entry.name);
			}
			
			TextView textviewRank = (TextView) v.findViewById(R.id.textViewHighScoreRank);
			if (textviewRank != null) {
				// Rank comes from list order alone: position 0 shows "1.".
				textviewRank.setText(String.valueOf(position + 1) + ".");
			}
			
			TextView textviewScore = (TextView) v.findViewById(R.id.textViewHighScoreScore);
			if (textviewScore != null) {
				textviewScore.setText(String.valueOf(entry.score));
			}
			
			TextView textviewDate = (TextView) v.findViewById(R.id.textViewHighScoreDate);
			if (textviewDate != null) {
				// Shows the day, the full month name, the year and a 24-hour time.
				textviewDate.setText(DateFormat.format("dd. MMMM yyyy, kk:mm", entry.date));
			}
			
			// score modes 1 and 4 were played with the timer
			ImageView imageviewTimer = (ImageView)v.findViewById(R.id.imageViewHighScoreTimer);
			if (imageviewTimer != null) {
				if (entry.scoremode == Constants.ScoreOptionTimer || entry.scoremode == Constants.ScoreOptionBoth) {
					imageviewTimer.setVisibility(View.VISIBLE);
				} else {
					imageviewTimer.setVisibility(View.INVISIBLE);
				}
			}
			
			// score modes 2 and 4 were played with jokers
			ImageView imageviewJoker = (ImageView)v.findViewById(R.id.imageViewHighScoreJoker);
			if (imageviewJoker != null) {
				if (entry.scoremode == Constants.ScoreOptionJoker || entry.scoremode == Constants.ScoreOptionBoth) {
					imageviewJoker.setVisibility(View.VISIBLE);
				} else {
					imageviewJoker.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		return v;
	}

}
