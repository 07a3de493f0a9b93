/*
 * One participant's id, automatch and left flags, and running total score.
 */
package at.bs.geo.data.multiplayer;

public class Player {
	public String playerId;
	public boolean isAutomatch;
	public boolean hasLeft;
	public int score;
}
