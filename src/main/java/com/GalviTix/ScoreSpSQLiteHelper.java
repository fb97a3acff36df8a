/*
 * Keeps single-player best results in SQLite, one row per level/stage/difficulty. Each row also
 * holds the user's id and name and a synchro flag, which is 0 until the row is reported as
 * uploaded. setTimeScore decides between updating an existing row and inserting a new one.
 * getScoresNotSynchro lists rows with synchro 0, and updateSynchro sets the flag to 1. Every
 * public method opens and closes its own database handle.
 */
package com.GalviTix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.GalviTix.model.SinglePlayer;

import java.util.ArrayList;
import java.util.List;

public class ScoreSpSQLiteHelper extends SQLiteOpenHelper 
{
	private static final String DB_NAME = "DBScoreSp"; 
	/**
	 * Raising this to 2 makes onUpgrade add the idUser and synchro columns to version-1 databases.
	 */
	private static final int DATABASE_VERSION = 2; 
	private static final String TABLE_NAME = "ScoreSp"; 
	private static final String FIELD_LEVEL = "level"; 
	private static final String FIELD_STAGE = "stage"; 
	private static final String FIELD_DIFFICULTY = "difficulty"; 
	private static final String FIELD_TIME = "time"; 
	private static final String FIELD_SCORE = "score"; 
	private static final String FIELD_USER = "user"; 
	private static final String FIELD_IDUSER = "idUser";
	private static final String FIELD_SYNCHRO = "synchro";    

	public ScoreSpSQLiteHelper(Context context) 
	{ 
	super(context, DB_NAME, null, DATABASE_VERSION); 
	} 

	@Override 
	public void onCreate(SQLiteDatabase db) 
	{ 
		// The table has no key; one row per level/stage/difficulty is kept only by setTimeScore
		// checking for a row before inserting.
		String sqlCreate = "CREATE TABLE " + TABLE_NAME + 
				" (" + FIELD_LEVEL + " INTEGER" + 
				", " + FIELD_STAGE + " INTEGER" + 
				", " + FIELD_DIFFICULTY + " INTEGER" + 
				", " + FIELD_TIME + " INTEGER" +
				", " + FIELD_SCORE + " INTEGER" +
				", " + FIELD_USER + " TEXT" +
				", " + FIELD_IDUSER + " INTEGER" +
				", " + FIELD_SYNCHRO + " INTEGER" +
				")"; 
	 
		db.execSQL(sqlCreate); 
	} 

	@Override 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{ 
		if (oldVersion == 1)
		{
			// DEFAULT 0 NOT NULL gives every existing row idUser 0 and synchro 0.
			String sqlCreateIdUser = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + FIELD_IDUSER + " INTEGER DEFAULT 0 NOT NULL";
			db.execSQL(sqlCreateIdUser);
			
			String sqlCreateSynchro = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + FIELD_SYNCHRO + " INTEGER DEFAULT 0 NOT NULL";
			db.execSQL(sqlCreateSynchro);
			
			// Runs on the db handle passed in, because calling getWritableDatabase during an
			// upgrade throws a recursive-open error.
			updateBugDifficulty(db);
		}
		
	} 
	
	public int getBestDifficulty(int level, int stage)
	{
		// MAX over no rows still yields one row holding NULL, which the isNull check turns into
		// this default of 1.
		int bestDifficulty = 1;
		
		String[] args = new String[] {level+"",stage+""};         
		SQLiteDatabase db = this.getWritableDatabase(); 
		 
		Cursor c = db.rawQuery("SELECT MAX("+FIELD_DIFFICULTY+") FROM " +TABLE_NAME+ " WHERE " +FIELD_LEVEL+"=? AND " +FIELD_STAGE+"=?", args); 
		 
		if(c.moveToFirst()) 
		{
			if (!c.isNull(0))
				bestDifficulty = c.getInt(0);
		}
		
		c.close();
		db.close(); 
		
		return bestDifficulty;
	}
	
	public SinglePlayer getBestTimeScore(int level, int stage, int difficulty)
	{
		SinglePlayer sp = new SinglePlayer();
		
		String[] args = new String[] {level+"",stage+"",difficulty+""};           
		SQLiteDatabase db = this.getWritableDatabase(); 
		         
		// LIMIT 1 with no ORDER BY returns any matching row. With no match, the caller gets a
		// SinglePlayer fresh from its constructor.
		Cursor c = db.rawQuery("SELECT "+FIELD_IDUSER+", "+FIELD_USER+", "+FIELD_TIME+", "+FIELD_SCORE+" FROM " +TABLE_NAME+ " WHERE " +FIELD_LEVEL+"=? AND " +FIELD_STAGE+"=? AND "+FIELD_DIFFICULTY+"=? LIMIT 1", args); 
		 
		if(c.moveToFirst()) 
		{
			sp.setIdUser(c.getInt(0));
			sp.setName(c.getString(1));
			sp.setTime(c.getInt(2));
			sp.setScore(c.getInt(3));
		}
		
		c.close();
		db.close(); 
		
		return sp;
	}
	
	private boolean existsBestTimeScore(int level, int stage, int difficulty)
	{
		boolean exists = false;
		
		String[] args = new String[] {level+"",stage+"",difficulty+""};           
		SQLiteDatabase db = this.getWritableDatabase(); 
		         
		Cursor c = db.rawQuery("SELECT "+FIELD_IDUSER+" FROM " +TABLE_NAME+ " WHERE " +FIELD_LEVEL+"=? AND " +FIELD_STAGE+"=? AND "+FIELD_DIFFICULTY+"=? LIMIT 1", args); 
		 
		if(c.moveToFirst())
			exists = true;

		
		c.close();
		db.close(); 
		
		return exists;
	}
	
	
	/**
	 * Returns the number of rows updated, or 0 when a new row was inserted. The synchro argument
	 * is used only on insert. Each of time and score keeps the larger of the stored and new value
	 * independently. For example, stored 50/300 and new 40/500 are written as 50/500.
	 */
	public int setTimeScore(int level, int stage, int difficulty, int time, int score, int synchro){
	
		int rowsAffected = 0;
		
		if (existsBestTimeScore(level,stage,difficulty))
		{
			SinglePlayer sp = getBestTimeScore(level, stage, difficulty);
			
			int bestTime = time;
			int bestScore = score;
			
			if (sp.getTime() > bestTime)
				bestTime = sp.getTime();
			
			if (sp.getScore() > bestScore)
				bestScore = sp.getScore();
			
			rowsAffected = updateTimeScore(bestTime,bestScore,level,stage,difficulty);
			
		}
		else
		{
			// New rows take the id and name of any row with a positive idUser.
			SinglePlayer sp = getIdUser();

			insertTimeScore(sp.getIdUser(), sp.getName(),level,stage,difficulty,time,score,synchro);
		}
		
		return rowsAffected;
	}
	
	private int updateTimeScore(int time, int score, int level, int stage, int difficulty){
		 
        String where = FIELD_LEVEL+"=? AND "+FIELD_STAGE+"=? AND "+FIELD_DIFFICULTY+"=?"; 
         
        String[] args = new String[] {level+"",stage+"",difficulty+""};          
         
        ContentValues values = new ContentValues(); 
        values.put(FIELD_TIME, time); 
        values.put(FIELD_SCORE, score);
        // Reset to 0 so the changed result appears again in getScoresNotSynchro.
        values.put(FIELD_SYNCHRO, 0);
         
        SQLiteDatabase db = this.getWritableDatabase(); 
         
        int rowsAffected = db.update(TABLE_NAME, values, where, args); 
         
        db.close(); 
         
        return rowsAffected; 
	}
	
	private void insertTimeScore(int idUser, String name, int level, int stage, int difficulty, int time, int score, int synchro){
         
        ContentValues values = new ContentValues(); 
        values.put(FIELD_IDUSER, idUser);
        values.put(FIELD_USER, name);
        values.put(FIELD_LEVEL, level);
        values.put(FIELD_STAGE, stage);
        values.put(FIELD_DIFFICULTY, difficulty); 
        values.put(FIELD_TIME, time);
        values.put(FIELD_SCORE, score);
        values.put(FIELD_SYNCHRO, synchro);
         
        SQLiteDatabase db = this.getWritableDatabase(); 
        db.insert(TABLE_NAME, null, values); 
        
        db.close(); 
	}
	
	public SinglePlayer getIdUser(){
		
		SinglePlayer sp = new SinglePlayer();
		SQLiteDatabase db = this.getWritableDatabase(); 
		         
		Cursor c = db.rawQuery("SELECT "+FIELD_IDUSER+", "+FIELD_USER+" FROM " +TABLE_NAME+ " WHERE " +FIELD_IDUSER+">0 LIMIT 1", null); 
		 
		if(c.moveToFirst()) 
		{
			sp.setIdUser(c.getInt(0));
			sp.setName(c.getString(1));
		}
		
		c.close();
		db.close(); 
		
		return sp;
	}
	
	public int getTotalRecords(){
	
		int total = 0;
		SQLiteDatabase db = this.getWritableDatabase(); 
		         
		// COUNT on a column counts only rows where idUser is not NULL.
		Cursor c = db.rawQuery("SELECT COUNT("+FIELD_IDUSER+") FROM " +TABLE_NAME, null); 
		 
		if(c.moveToFirst()) 
		{
			total = c.getInt(0);
		}
		
		c.close();
		db.close(); 
		
		return total;
	
	}
	
	/**
	 * The update has no WHERE clause, so every row takes the new id and name, and the return value
	 * is the total row count. The placeholder row's synchro of 1 keeps it out of
	 * getScoresNotSynchro.
	 */
	public int updateIdUser(int idUser, String user){
		
		// Empty table: insert a placeholder row so the user can be stored
		if (getTotalRecords() == 0)
			insertTimeScore(0, SinglePlayer.EMPTY_USER, 1, 1, 1, -1, -1, 1);
		
		SQLiteDatabase db = this.getWritableDatabase(); 
		
		ContentValues values = new ContentValues(); 
        values.put(FIELD_IDUSER, idUser);
        values.put(FIELD_USER, user);
         
		
		int rowsAffected = db.update(TABLE_NAME, values, null, null);
 
        db.close(); 
        
        return rowsAffected; 
	}
	
	public List<SinglePlayer> getScoresNotSynchro(){
	
		List<SinglePlayer> list = new ArrayList<SinglePlayer>(); 
         
        SQLiteDatabase db = this.getReadableDatabase(); 
         
        Cursor c = db.rawQuery("SELECT "+FIELD_IDUSER+", "+FIELD_USER+", "+FIELD_LEVEL+", "+FIELD_STAGE+", "+FIELD_DIFFICULTY+", "+FIELD_TIME+", "+FIELD_SCORE+", "+FIELD_SYNCHRO+" FROM " +TABLE_NAME+ " WHERE " +FIELD_SYNCHRO+"=0",null);
        
         
        if(c.moveToFirst()) 
        { 
        do 
        { 
			// The argument order follows the column order of the SELECT above.
			SinglePlayer sp = new SinglePlayer(c.getInt(0),c.getString(1),c.getInt(2),c.getInt(3),c.getInt(4),c.getInt(5),c.getInt(6),c.getInt(7)); 
		             
			list.add(sp); 
        } 
	        while(c.moveToNext()); 
        } 
         
        c.close(); 
        db.close(); 
	
        return list;
	}
	
	/**
	 * Marks every row for the key as synchronised, removing it from getScoresNotSynchro until
	 * setTimeScore updates it again.
	 */
	public int updateSynchro(int level, int stage, int difficulty){
		 
        String where = FIELD_LEVEL+"=? AND "+FIELD_STAGE+"=? AND "+FIELD_DIFFICULTY+"=?"; 
         
        String[] args = new String[] {level+"",stage+"",difficulty+""};          
         
        ContentValues values = new ContentValues(); 
        values.put(FIELD_SYNCHRO, 1);
         
        SQLiteDatabase db = this.getWritableDatabase(); 
         
        int rowsAffected = db.update(TABLE_NAME, values, where, args); 
         
        db.close(); 
        
        return rowsAffected; 
	}
	
	/**
	 * Moves rows stored with difficulty 0 to difficulty 1 and marks them unsynchronised so they
	 * are listed for upload again.
	 */
	private void updateBugDifficulty(SQLiteDatabase db){
		 
        String where = FIELD_DIFFICULTY + "=?"; 
         
        String[] args = new String[] {"0"};          
         
        ContentValues values = new ContentValues(); 
        values.put(FIELD_DIFFICULTY, 1); 
        values.put(FIELD_SYNCHRO, 0);
		
        db.update(TABLE_NAME, values, where, args);
        
	}
}
