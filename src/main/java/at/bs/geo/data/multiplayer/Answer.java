/*
 * One player's chosen answer id and the seconds left when answering.
 */
package at.bs.geo.data.multiplayer;

public class Answer {
	public String playerId;
	public int answerId;
	public int secondsLeft;
}
