/*
 * Shows the multiplayer game status screenshot layout and does nothing else.
 */
package at.bs.geo.activity.screenshot;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import at.bs.geo.R;

public class ScreenshotMultiplayerGameStatusActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screenshot_multiplayer_game_status);
	}
}
