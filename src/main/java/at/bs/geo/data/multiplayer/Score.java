/*
 * Score one player earned, keyed by player id, within a round.
 */
package at.bs.geo.data.multiplayer;

public class Score {
	public String playerId;
	public int score;
}
