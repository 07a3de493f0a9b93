/*
 * One question with its correct answer id and each player's answers.
 */
package at.bs.geo.data.multiplayer;

import java.util.ArrayList;

public class Question {
	public int id;
	public int correctAnswerId;
	public ArrayList<Answer> answers;
	
	public Question() {
		answers = new ArrayList<Answer>();
	}
}
