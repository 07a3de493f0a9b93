/*
 * One stored answer choice: a generated id, the question it belongs to (required), its text and
 * whether it is the correct one.
 */
package at.bs.geo.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Answer implements Serializable {

	private static final long serialVersionUID = -850777037927714794L;
	
	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(canBeNull = false, foreign = true)
	public Question question;

	@DatabaseField
	public String value;

	@DatabaseField
	public Boolean isCorrect;
	
}
