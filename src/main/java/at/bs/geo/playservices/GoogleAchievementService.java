package at.bs.geo.playservices;

/**
 * Service class to manage all Google Achievement Logic
 */
public class GoogleAchievementService {	
	private int mLastScore = 0;
	
	/**
	 * 
	 * Returns the AchivmentID related to the current number of correct clicks. 
	 * This function is called whenever the user clicks the right button.
	 * @param answerNumber number of correct answers
	 */
	
	public String GetAchievmentIDOnCorrectAnswer(int answerNumber){
		
		// Only these exact counts return an ID, so each achievement is incremented once per run of
		// answers reaching it; 6, 7 or 16 return "".
		if(answerNumber == 5){
			return GoogleAPIConstants.AchievementPrimarySchool;
		}
		else if(answerNumber == 8){
			return GoogleAPIConstants.AchievementJuniorHigh;
		}
		else if(answerNumber == 11){
			return GoogleAPIConstants.AchievementSeniorHigh;
		}
		else if(answerNumber == 13){
			return GoogleAPIConstants.AchievementCollege;
		}
		else if(answerNumber == 14){
			return GoogleAPIConstants.AchievementBachelor;
		}
		else if(answerNumber == 15){
			return GoogleAPIConstants.AchievementMaster;
		}
		
		return "";
	}
	
	/**
	 * 
	 * Returns the AchivmentID if a Multiplayer Game got finished. 
	 *  
	 * @param playersCount number of players in the game
	 */
	public String GetAchievmentIDOnMultiplayerFinished(int playersCount){
		
		String achievment = "";
		
		// Counts other than 2, 3 or 4 return "", so no multiplayer achievement is incremented.
		if(playersCount == 2){ 			
			achievment = GoogleAPIConstants.Achievement2PlayerMulti;
		}
		if(playersCount == 3){
			achievment = GoogleAPIConstants.Achievement3PlayerMulti;
		}
		if(playersCount == 4){
			achievment = GoogleAPIConstants.Achievement4PlayerMulti;
		}
		
		return achievment;
	}
}
