package at.bs.geo.services;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import at.bs.geo.util.Constants;

import java.util.Locale;

/**
 * service class for saving the previously selected question language 
 */
public class LanguageService {
	private Activity mActivity;
	
	/**
	 * initiates the service 
	 * @param activity which uses the service
	 */
	public LanguageService(Activity activity) {
		this.mActivity = activity;
	}
	
	/**
	 * reads the previously selected question language; if none is set, it is derived from the gui language and saved in the preferences  
	 * @return previously selected question language
	 */
	public String getQuestionLanguage()
	{
		String language = readUserSettingsString(Constants.SETTINGS_QUESTION_LANGUAGE);
		
		// an empty string means no language has been saved yet; the derived value is stored so
		// later calls return the same language.
		if (language.equals(""))
		{
			language = getQuestionLanguageFromGuiLanguage();
			saveQuestionLanguage(language);
		}
		
		return language;
	}
	
	/**
	 * retrieves the previously selected question language variant (1 = en, 2 = de)
	 * @return question language variant number
	 */
	public int getQuestionLanguageVariantNumber()
	{
		// anything other than "en" or "de" falls back to variant 1.
		switch (getQuestionLanguage()) {
		case "en":
			return 1;
		case "de":
			return 2;
		default:
			return 1;
		}
	}

	/**
	 * saves the previously selected question language in the preferences
	 * @param language question language
	 */
	public void saveQuestionLanguage(String language)
	{
		writeUserSettingsString(Constants.SETTINGS_QUESTION_LANGUAGE, language);
	}
	
	private String readUserSettingsString(String key)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// missing preferences read as empty, which triggers derivation from the GUI language.
		if (sp == null) return "";
		return sp.getString(key, "");
	}
	
	protected void writeUserSettingsString(String key, String value)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
		if (sp == null) return;
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, value);
		// commit writes synchronously, so the value is persisted before this returns.
		ed.commit();
	}
	
	private String getQuestionLanguageFromGuiLanguage()
	{
		String lang = Locale.getDefault().getLanguage().toLowerCase();
		// any device language code containing "de" maps to German; everything else maps to
		// English.
		if (lang.contains("de")) return "de";
		else return "en";
	}
}
