package com.GalviTix.model;

/**
 * A player's best single-player result for one (level, stage, difficulty) and the player's online
 * identity. A new SinglePlayer() means "nothing stored": idUser 0, name EMPTY_USER, time and
 * score -1.
 */
public class SinglePlayer {

	/**
	 * The name before the user has chosen one. A valid name holds only letters and digits, so it
	 * can never equal this marker.
	 */
	public static final String EMPTY_USER = "#EMPTY_USER#";

	private int idUser = 0;
	private String name = EMPTY_USER;
	private int level = 0;
	private int stage = 0;
	private int difficulty = 0;
	private int time = -1;
	private int score = -1;
	private int synchro = 0;

	public SinglePlayer() {
	}

	/**
	 * The arguments follow the column order of ScoreSpSQLiteHelper.getScoresNotSynchro.
	 */
	public SinglePlayer(int idUser, String name, int level, int stage, int difficulty, int time, int score, int synchro) {
		this.idUser = idUser;
		this.name = name;
		this.level = level;
		this.stage = stage;
		this.difficulty = difficulty;
		this.time = time;
		this.score = score;
		this.synchro = synchro;
	}

	public int getIdUser() {
		return idUser;
	}

	public void setIdUser(int idUser) {
		this.idUser = idUser;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public int getStage() {
		return stage;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
