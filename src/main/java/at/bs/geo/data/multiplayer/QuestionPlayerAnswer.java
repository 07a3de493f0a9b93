/*
 * Pairs a question with one player's answer; number and correctness are set later.
 */
package at.bs.geo.data.multiplayer;

public class QuestionPlayerAnswer {
	public Question mQuestion;
	public Answer mPlayerAnswer;
	public int mQuestionNumber;
	public boolean mAnswerCorrect;
	
	public QuestionPlayerAnswer(Question q, Answer a) {
		mQuestion = q;
		mPlayerAnswer = a;
	}
}
