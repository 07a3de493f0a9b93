/*
 * Keeps the state of a turn-based match in a MultiplayerGameData object: real participants plus
 * automatch placeholders, rounds with their questions, each player's answers, and per-round
 * scores. A match starts with createNewGameData; addRound creates each round, addAnswer,
 * fillUpAnswersForRound and addScore fill it, checkRoundFinished closes it and credits the round
 * winner, and checkGameFinished ends the match once a player's round wins reach the finish score.
 * getParticipantResult turns the final state into Play Games results, and getPlayerAnswers grades
 * answers, rechecking far-off ones against the local question table.
 */
package at.bs.geo.services;

import at.bs.geo.activity.BaseActivity;
import at.bs.geo.data.multiplayer.Answer;
import at.bs.geo.data.multiplayer.MultiplayerGameData;
import at.bs.geo.data.multiplayer.Player;
import at.bs.geo.data.multiplayer.Question;
import at.bs.geo.data.multiplayer.QuestionPlayerAnswer;
import at.bs.geo.data.multiplayer.Round;
import at.bs.geo.data.multiplayer.Score;
import at.bs.geo.util.Constants;

import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MultiplayerGameDataService {
	public MultiplayerGameData createNewGameData(TurnBasedMatch match, String language)
	{
		MultiplayerGameData gameData = new MultiplayerGameData();
		gameData.language = language;
		addPlayers(match, gameData);
		return gameData;
	}
	
	/**
	 * Only fills in a missing or empty language; an existing value is never overwritten.
	 */
	public void ensureLanguageAdded(String language, MultiplayerGameData gameData)
	{
		if (gameData == null) return;
		
		if (gameData.language == null || gameData.language.equals(""))
		{
			gameData.language = language;
		}
	}
	
	public boolean isPlayerAdded(String playerId, MultiplayerGameData gameData)
	{
		for(Player player : gameData.players)
		{
			if (player.playerId.equals(playerId))
				return true;
		}
		
		return false;
	}
	
	/**
	 * An unknown id takes over the first automatch placeholder in list order, so the player count
	 * stays the same; a new player is appended only when no placeholder is left.
	 */
	public void ensurePlayerAdded(String playerId, MultiplayerGameData gameData)
	{
		if (isPlayerAdded(playerId, gameData) == false)
		{
			Player automatchPlayer = null;
			for(Player p: gameData.players)
			{
				if (p.isAutomatch)
				{
					automatchPlayer = p;
					break;
				}
			}
			
			if (automatchPlayer != null)
			{
				automatchPlayer.isAutomatch = false;
				automatchPlayer.playerId = playerId;
			}
			else
			{
				addPlayer(playerId, false, gameData); 
			}
		}
	}
	
	public void playerLeft(String participantId, MultiplayerGameData gameData, Round round, TurnBasedMatch match)
	{
		// in round 1 a leaving player is removed with all their answers and their score; later the
		// player is only flagged so earlier scores and wins stay attributable.
		Player player = getPlayer(participantId, gameData);
		
		if (round.roundNumber == 1)	
		{
			gameData.players.remove(player);
			
			// Only the first answer this player gave to each question is removed.
			for(Question question : round.questions)
			{
				Answer answer = null;
				for(Answer a : question.answers)
				{
					if (a.playerId.equals(participantId))
					{
						answer = a;
						break;
					}
				}
				if (answer != null)
				{
					question.answers.remove(answer);
				}
			}
			
			// The loop breaks right after the removal, so the for-each iterator never advances
			// over the changed list; only the first matching score goes.
			for(Score score : round.scores)
			{
				if (score.playerId.equals(participantId))
				{
					round.scores.remove(score);
					break;
				}
			}
		}
		else
		{
			player.hasLeft = true;
		}
	}
	
	public Player getPlayer(String playerId, MultiplayerGameData gameData)
	{
		for(Player player : gameData.players)
		{
			if (player.playerId.equals(playerId)) return player;
		}
		
		return null;
	}
	
	public Round getOngoingRound(MultiplayerGameData gameData)
	{
		Round round = getLatestRound(gameData);
		if (round == null || round.isFinished) return null;
		return round;
	}
	
	public Round getLatestRound(MultiplayerGameData gameData)
	{
		if (gameData.rounds.size() == 0) return null;
		return gameData.rounds.get(gameData.rounds.size() - 1);
	}
	
	/**
	 * counts round wins in the first roundNumber rounds, e.g. roundNumber 2 checks rounds 1 and 2;
	 * each round must have at least one score or getHighestScore returns null.
	 */
	public int getPlayerWinsToRound(MultiplayerGameData gameData, Player player, int roundNumber)
	{
		int wins = 0;
		
		for(int i=0; i<gameData.rounds.size(); i++)
		{
			if (i >= roundNumber) break;
			Round round = gameData.rounds.get(i);
			Score highestScore = getHighestScore(round);
			if (highestScore.playerId.equals(player.playerId)) wins++;
		}
		
		return wins;
	}
	
	/**
	 * Only a strictly greater score replaces the current maximum, so ties go to the earliest
	 * score; e.g. scores 5, 7, 7 return the first 7. An empty score list returns null.
	 */
	private Score getHighestScore(Round round)
	{
		Score max = null;
		for(Score score : round.scores)
		{
			if (max == null)
			{
				max = score;
			}
			else
			{
				if (max.score < score.score)
					max = score;
			}
		}
		return max;
	}
	
	/**
	 * A player without a score also yields 0, so playerHasScore is needed to tell that apart from
	 * a real score of 0.
	 */
	public int getPlayerScore(Round round, Player player)
	{
		for(Score score : round.scores)
		{
			if (score.playerId.equals(player.playerId))
				return score.score;
		}
		
		return 0;
	}
	
	public boolean playerHasScore(Round round, Player player)
	{
		for(Score score: round.scores)
		{
			if (score.playerId.equals(player.playerId)) return true;
		}
		return false;
	}
	
	/**
	 * One entry per answer the player gave, in question order; a question the player has not
	 * answered adds nothing, so the list can be shorter than the question list.
	 */
	public ArrayList<Boolean> getPlayerQuestionStatus(Round round, Player player)
	{
		ArrayList<Boolean> statuses = new ArrayList<Boolean>();
		
		for(Question question: round.questions)
		{
			for(Answer answer : question.answers)
			{
				if (answer.playerId.equals(player.playerId))
				{
					if (answer.answerId == question.correctAnswerId)
					{
						statuses.add(true);
					}
					else
					{
						statuses.add(false);
					}
				}
			}
		}
		
		return statuses;
	}
	
	public ArrayList<QuestionPlayerAnswer> getPlayerAnswers(Round round, Player player, BaseActivity context)
	{
		ArrayList<QuestionPlayerAnswer> questionAnswers = new ArrayList<QuestionPlayerAnswer>();
		MultiplayerDBOffsetService dbService = new MultiplayerDBOffsetService(context);
		
		// Counts every question, answered or not, so mQuestionNumber is the question's 1-based
		// position in the round.
		int qCounter = 1;
		for(Question question: round.questions)
		{
			for(Answer answer : question.answers)
			{
				if (answer.playerId.equals(player.playerId))
				{
					QuestionPlayerAnswer qp = new QuestionPlayerAnswer(question, answer);
					qp.mQuestionNumber = qCounter;
					if (answer.answerId == question.correctAnswerId)
					{
						qp.mAnswerCorrect = true;
					}
					else
					{
						// A miss within three ids, e.g. answer 12 against correct 10, stays wrong
						// without a database lookup.
						int answerDiff = answer.answerId - question.correctAnswerId;
						if (answerDiff < -3 || answerDiff > 3)
						{
							//answer is far off the stored correct answer, check against the current db answer id
							try
							{	
								// getQuestionById returns null for a question missing from this
								// database; its answer stays wrong.
								at.bs.geo.data.Question dbQuestion = dbService.getQuestionById(question.id);
								if (dbQuestion != null)
								{
									int dbQuestionAnswerId = dbQuestion.getCorrectAnswerId();
									// Offset is the current correct id minus the correct id stored
									// when the round was created.
									int dbQuestionOffset = dbService.getAnswerIdOffset(dbQuestionAnswerId, qp.mQuestion.correctAnswerId);
									if (dbService.isPlayersAnswer(dbQuestionAnswerId, qp.mPlayerAnswer.answerId, dbQuestionOffset))
									{
										qp.mAnswerCorrect = true;
									}
								}
							} catch (SQLException e1) {
								e1.printStackTrace();
							}
						}
					}
					questionAnswers.add(qp);
				}
			}
			qCounter++;
		}
		
		return questionAnswers;
	}
	
	/**
	 * Real participant ids come first, then one placeholder per open automatch slot, named
	 * Automatch_1, Automatch_2 and so on.
	 */
	private void addPlayers(TurnBasedMatch match, MultiplayerGameData gameData)
	{
		for(String participantId : match.getParticipantIds())
		{
			addPlayer(participantId, false, gameData);
		}
		
		addAutomatchPlayers(match, gameData);
	}
	
	/**
	 * Placeholders are collected first and removed afterwards, so the player list is not changed
	 * while it is being iterated.
	 */
	private void removeAutomatchPlayers(MultiplayerGameData gameData)
	{
		ArrayList<Player> autoPlayers = new ArrayList<Player>();
		for(Player player : gameData.players)
		{
			if (player.isAutomatch)
			{
				autoPlayers.add(player);
			}
		}
		for(Player player : autoPlayers)
		{
			gameData.players.remove(player);
		}
	}
	
	private void addAutomatchPlayers(TurnBasedMatch match, MultiplayerGameData gameData)
	{
		for(int i=0; i < match.getAvailableAutoMatchSlots(); i++)
		{
			addPlayer("Automatch_" + (i + 1), true, gameData);
		}
	}
	
	private void addPlayer(String playerId, boolean isAutomatch, MultiplayerGameData gameData)
	{
		Player player = new Player();
		player.playerId = playerId;
		player.isAutomatch = isAutomatch;
		gameData.players.add(player);
	}
	
	/**
	 * Players who left are never included; automatch placeholders only when includeAutomatch is
	 * true.
	 */
	private ArrayList<Player> getActivePlayers(MultiplayerGameData gameData, boolean includeAutomatch)
	{
		ArrayList<Player> players = new ArrayList<Player>();

		for (Player player : gameData.players)
		{ 
			if (player.hasLeft == false)
			{
				if (player.isAutomatch == false)
				{
					players.add(player);
				}
				else
				{
					if (includeAutomatch == true)
					{
						players.add(player);
					}
				}
			}
		}
		
		return players;
	}
	
	public int getActivePlayersCount(MultiplayerGameData gameData, boolean includeAutomatch)
	{
		ArrayList<Player> players = getActivePlayers(gameData, includeAutomatch);
		if (players != null)
		{
			return players.size();
		}
		return 0;
	}
	
	public void checkRoundFinished(Round round, MultiplayerGameData gameData)
	{
		Integer activePlayers = getActivePlayers(gameData, true).size();
		// Placeholders count as active, so with two real players and one open slot the round needs
		// three scores before it closes.
		if (activePlayers <= round.scores.size())
		{
			//round finished
			round.isFinished = true;
			
			Score winnerScore = getHighestScore(round);
			round.winner = winnerScore.playerId;
			
			// The winner's score counts rounds won, which checkGameFinished compares against the
			// finish score.
			Player player = getPlayer(winnerScore.playerId, gameData);
			player.score++;
		}
	}
	
	/**
	 * Each player gets one result: the match winner placement 1, others placement -1 as a
	 * disconnect if they left, otherwise as a loss.
	 */
	public List<ParticipantResult> getParticipantResult(MultiplayerGameData gameData)
	{
		ArrayList<ParticipantResult> result = new ArrayList<ParticipantResult>();

		for(Player player: gameData.players)
		{
			if (player.playerId.equals(gameData.winner))
				result.add(new ParticipantResult(player.playerId, ParticipantResult.MATCH_RESULT_WIN, 1));
			else
				if (player.hasLeft)
					result.add(new ParticipantResult(player.playerId, ParticipantResult.MATCH_RESULT_DISCONNECT, -1));
				else
					result.add(new ParticipantResult(player.playerId, ParticipantResult.MATCH_RESULT_LOSS, -1));
		}
		
		return result;
	}
	
	/**
	 * Expects at least one round. If several players reach the finish score, the first one in the
	 * player list becomes the winner.
	 */
	public boolean checkGameFinished(MultiplayerGameData gameData)
	{
		Round currentRound = getLatestRound(gameData);
		if (currentRound.isFinished == false) return false;
		
		for(Player player : gameData.players)
		{
			if (player.score >= Constants.MULTIPLAYER_FINISH_SCORE)
			{
				gameData.gameFinished = true;
				gameData.winner = player.playerId;
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isCurrentPlayerWinner(final String playerId, MultiplayerGameData gameData)
	{
		if (gameData == null || gameData.winner == null) return false;
		return gameData.winner.equals(playerId);
	}
	
	public Round addRound(ArrayList<at.bs.geo.data.Question> dbQuestions, MultiplayerGameData gameData)
	{
		// Round numbers are 1-based: with two existing rounds the new one is round 3.
		int roundNumber = gameData.rounds.size();
		
		Round round = new Round();
		
		round.roundNumber = roundNumber + 1;
		for(at.bs.geo.data.Question dbQuestion : dbQuestions)
		{
			Question question = new Question();
			question.id = dbQuestion.id;
			// The correct answer id is copied into the round, so later grading can compare it with
			// the current database value through the offset service.
			question.correctAnswerId = dbQuestion.getCorrectAnswerId();
			round.questions.add(question);
		}
		
		gameData.rounds.add(round);
		
		return round;
	}
	
	public void fillUpAnswersForRound(String playerId, Round round)
	{
		for(Question question: round.questions)
		{
			boolean playerAnswered = false;
			for(Answer answer: question.answers)
			{
				if (answer.playerId.equals(playerId))
				{
					playerAnswered = true;
					break;
				}
			}
			
			if (playerAnswered == false)
			{
				// Each unanswered question gets the no-answer marker with zero seconds left, so
				// every question ends up with an answer from this player.
				addAnswer(question.id, Constants.MULTIPLAYER_NOANSWER_GIVEN, playerId, 0, round);
			}
		}
	}
	
	/**
	 * An id not found in the round is silently ignored, and repeated calls add duplicate answers
	 * for the same player.
	 */
	public void addAnswer(int questionId, int answerId, String playerId, int secondsLeft, Round round)
	{
		Question addQuestion = null;
		for(Question question: round.questions)
		{
			if (question.id == questionId)
			{
				addQuestion = question;
				break;
			}
		}
		
		if (addQuestion != null)
		{
			Answer answer = new Answer();
			answer.answerId = answerId;
			answer.playerId = playerId;
			answer.secondsLeft = secondsLeft;
			addQuestion.answers.add(answer);
		}
	}
	
	/**
	 * Appends without checking for an existing score, so callers must use playerHasScore to avoid
	 * a second entry for one player.
	 */
	public void addScore(int score, String playerId, Round round)
	{
		Score scoreObj = new Score();
		scoreObj.score = score;
		scoreObj.playerId = playerId;
		round.scores.add(scoreObj);
	}
}
