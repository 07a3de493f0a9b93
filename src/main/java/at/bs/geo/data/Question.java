/*
 * A stored question: its required category, its text, an optional image name, a difficulty, how
 * often it has been displayed, and its answers, which are loaded eagerly together with it.
 * hasImage treats both null and an empty string as no image.
 */
package at.bs.geo.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class Question implements Serializable {
	
	private static final long serialVersionUID = 2065523077046117082L;

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(canBeNull = false, foreign = true)
	public Category category;

	@DatabaseField
	public String value;

	@DatabaseField
	public String image;

	@DatabaseField
	public int difficulty;

	@DatabaseField
	public int displayCount;

	@ForeignCollectionField(eager = true)
	public Collection<Answer> answers = new ArrayList<Answer>();

	public boolean hasImage() {
		return image != null && !image.isEmpty();
	}

	/**
	 * Returns the id of the first answer marked correct, or -1 when none is.
	 */
	public int getCorrectAnswerId() {
		int id = -1;
		for (Answer answer : answers) {
			if (answer.isCorrect) {
				id = answer.id;
				break;
			}
		}
		return id;
	}

}
