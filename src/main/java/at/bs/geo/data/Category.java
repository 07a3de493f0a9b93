/*
 * A stored question category with a generated id, a name and a language. Questions point to it
 * through their category field.
 */
package at.bs.geo.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Category implements Serializable {
	
	private static final long serialVersionUID = 4840718961670349954L;
	
	@DatabaseField(generatedId = true)
	public int id;
	
	@DatabaseField
	public String name;

	@DatabaseField
	public String language;
}
