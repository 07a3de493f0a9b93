/*
 * Sets up the shared question binding with one difficulty level per button, so button index i asks
 * for exactly level i+1; for example, the fifteenth button gets level 15.
 */
package at.bs.geo.util;

import android.widget.ImageButton;
import android.widget.TextView;

import at.bs.geo.data.Category;
import at.bs.geo.data.DatabaseHelper;
import at.bs.geo.services.EncryptionService;

import java.util.ArrayList;

/**
 * Single-player ladder: 15 buttons, one difficulty level each (1..15).
 */
public class QuestionContext extends QuestionContextBase {

	public QuestionContext(Category category, ArrayList<ImageButton> buttons, ArrayList<TextView> textViews, DatabaseHelper helper, EncryptionService encService)
	{
		super(category, buttons, textViews, helper, 1);
	}
}
