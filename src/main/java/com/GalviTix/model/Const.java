/*
 * Holds constants shared by the program: debug switches, language and text-to-speech option codes,
 * result codes for server calls, game state codes, preference keys and ad unit identifiers. Result
 * and state codes are strings, so they must be compared by content with equals, not by reference.
 */
package com.GalviTix.model;

public class Const {
	
	/**
	 * Debug
	 */
	public static final boolean DEBUG=false;
	
	/**
	 * Debug level
	 */
	public static final int LOGLEVEL=0;
	
	/**
	 * Languages / locates
	 */
	public static final int LANG_ENGLISH=0;
	public static final int LANG_SPANISH=0;
	public static final int LANG_TTS=1;
	public static final int LANG_TTS_AUTO_ON=0;
	public static final int LANG_TTS_AUTO_OFF=1;
	public static final int TTS_RATES=3;
	
	/**
	 * Connection / errors
	 */
	public static final String SUCCESSFUL="0";
	public static final String ERROR_MISSING_DATA="-1";
	public static final String ERROR_CONNECT_DB="-2";
	public static final String ERROR_NO_RECORDS="-3";
	public static final String ERROR_SELECT="-4";
	public static final String ERROR_INSERT_UPDATE="-5";
	public static final String ERROR_USER_EXISTS="-6";
	public static final String ERROR_GAME_NOT_AVAILABLE="-7";
	public static final String ERROR_BINGO_NOT_MATCH="-8";
	public static final String ERROR_LINE_NOT_MATCH="-9";
	public static final String ERROR_GAME_EXISTS="-10";
	public static final String ERROR_GAME_USER_MAX="-11";
	public static final String ERROR_GAME_WRONG_PASSWD="-12";
	public static final String ERROR_ALPHANUMERIC_NAME="-13";
	public static final String ERROR_SERVER_MSG="-14";
	public static final String ERROR_UPDATE_HOST="-15";	
	
	/**
	 * Game state
	 */
	public static final String GAME_STATE_UNKNOWN="-1";
	public static final String GAME_STATE_CREATED="0";
	public static final String GAME_STATE_PLAY="1";
	public static final String GAME_STATE_PAUSE="2";
	public static final String GAME_STATE_FINISHED="3";
	public static final String GAME_STATE_READY="4";
	public static final String GAME_STATE_FREE="5";
	
	/**
	 * Others
	 */
	public static final String PREF_BINGO="pref_bingoline";
	public static final String PREF_HOST="host";
	
	public static final String DEV_EMAIL="developer@mail.example";

	public static final int RQS_GooglePlayServices = 1;
	
	public static final String AD_UNIT_ID_INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	
	
}
