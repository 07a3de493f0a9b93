/*
 * One round: its number, finish flag, winner, questions asked and per-player scores, lists
 * starting empty.
 */
package at.bs.geo.data.multiplayer;

import java.util.ArrayList;

public class Round {
	public int roundNumber;
	public boolean isFinished;
	public String winner;
	public ArrayList<Question> questions;
	public ArrayList<Score> scores;
	
	public Round() {
		questions = new ArrayList<Question>();
		scores = new ArrayList<Score>();
	}
}
