/*
 * One saved high score: a generated id, the time, the player name, the score and a score mode that
 * defaults to 0.
 */
package at.bs.geo.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class ScoreEntry {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public Date date;

	@DatabaseField
	public String name;

	@DatabaseField
	public int score;

	@DatabaseField(canBeNull = true, defaultValue = "0")
	public int scoremode;
}
