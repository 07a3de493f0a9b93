package at.bs.geo.events;

/**
 * Callback run once a question is done, carrying its round and answer details.
 */
public interface IQuestionFinished {
	public void ProcessQuestionResult(int answerResult, int secondsLeft, int givenAnswerId, int correctAnswerId, int questionId);
}
