/*
 * Sets up the shared question binding with three levels per button, so button index i draws from
 * levels 3i+1 to 3i+3; for example, the fifth button (i=4) draws from 13 to 15.
 */
package at.bs.geo.util;

import android.widget.ImageButton;
import android.widget.TextView;

import at.bs.geo.data.Category;
import at.bs.geo.data.DatabaseHelper;
import at.bs.geo.services.EncryptionService;

import java.util.ArrayList;

/**
 * Multiplayer round: 5 buttons, three difficulty levels each (1-3 .. 13-15).
 */
public class QuestionContextMultiplayer extends QuestionContextBase {

	public QuestionContextMultiplayer(Category category, ArrayList<ImageButton> buttons, ArrayList<TextView> textViews, DatabaseHelper helper, EncryptionService encService)
	{
		super(category, buttons, textViews, helper, 3);
	}
}
