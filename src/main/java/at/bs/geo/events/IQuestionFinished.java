package at.bs.geo.events;

/**
 * Callback run once a question is done, carrying its result, the seconds left and the answer ids.
 */
public interface IQuestionFinished {
	public void ProcessQuestionResult(int answerResult, int secondsLeft, int givenAnswerId, int correctAnswerId, int questionId);
}
