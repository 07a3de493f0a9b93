/*
 * Base activity that creates a GoogleAPIService on startup and hands activity results to it before
 * normal handling.
 */
package at.bs.geo.playservices;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import at.bs.geo.activity.BaseActivity;

public class BaseGoogleAPIActivity extends BaseActivity {

	protected GoogleAPIService googleApiService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A failure here is only logged, leaving googleApiService null.
		try {
			googleApiService = new GoogleAPIService();
		} catch(Exception exception) {
			Log.e("GeoQuiz","Error connection to Google API: " + exception.toString());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Runs before the superclass so the service sees results first.
		googleApiService.handleOnActivityResult(requestCode, resultCode, intent);
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	
}
