/*
 * Checks the local single-player score helper on Robolectric's SQLite: best time and best score
 * kept apart for each level, stage and difficulty, the user id and name carried into rows, which
 * rows are still unsent, and the upgrade of a version-1 table. Each test gets a new helper over
 * the application's database.
 */
package com.GalviTix;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.GalviTix.model.SinglePlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The single-player score table on Robolectric's SQLite: best results, the user, what is unsent. */
@RunWith(RobolectricTestRunner.class)
public class ScoreSpSQLiteHelperTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ScoreSpSQLiteHelper db = new ScoreSpSQLiteHelper(app);

	private static String row(SinglePlayer sp) {
		return sp.getIdUser() + " " + sp.getName() + " " + sp.getLevel() + "/" + sp.getStage() + "/"
				+ sp.getDifficulty() + " " + sp.getTime() + " " + sp.getScore();
	}

	@Test
	public void keepsTheBestTimeAndScoreApart() {
		// An unplayed stage gives user id 0, the empty-user name, and -1 for both time and score.
		SinglePlayer none = db.getBestTimeScore(1, 1, 1);
		assertEquals(0 + " " + SinglePlayer.EMPTY_USER + " -1 -1",
				none.getIdUser() + " " + none.getName() + " " + none.getTime() + " " + none.getScore());
		assertEquals(1, db.getBestDifficulty(2, 3));

		// The first result returns 0 and later ones 1. From times 40, 55, 30 and scores 100, 80,
		// 90, the best kept is time 55 (the largest) and score 100, taken from different calls.
		assertEquals(0, db.setTimeScore(2, 3, 1, 40, 100, 0));
		assertEquals(1, db.setTimeScore(2, 3, 1, 55, 80, 0));
		assertEquals(1, db.setTimeScore(2, 3, 1, 30, 90, 0));
		SinglePlayer best = db.getBestTimeScore(2, 3, 1);
		assertEquals(55, best.getTime());
		assertEquals(100, best.getScore());

		db.setTimeScore(2, 3, 3, 10, 10, 0);
		assertEquals(3, db.getBestDifficulty(2, 3));
		// Difficulty 3 was played but 2 was not, so 2 still gives -1; the table holds two rows.
		assertEquals(-1, db.getBestTimeScore(2, 3, 2).getTime());
		assertEquals(2, db.getTotalRecords());
	}

	@Test
	public void theUserIdIsTakenOverByNewRows() {
		db.setTimeScore(1, 1, 2, 20, 50, 0);
		assertEquals(0, db.getIdUser().getIdUser());
		// A row saved before any user exists carries id 0 and the empty-user name.
		assertEquals("0 " + SinglePlayer.EMPTY_USER + " 1/1/2 20 50", row(db.getScoresNotSynchro().get(0)));

		db.updateIdUser(7, "ana");
		db.setTimeScore(1, 2, 1, 30, 60, 0);
		assertEquals("7 ana", db.getIdUser().getIdUser() + " " + db.getIdUser().getName());
		List<SinglePlayer> unsent = db.getScoresNotSynchro();
		assertEquals(2, unsent.size());
		// Setting the user also rewrites the earlier row, so both unsent rows carry 7 and "ana".
		for (SinglePlayer sp : unsent) assertEquals("7 ana", sp.getIdUser() + " " + sp.getName());
	}

	@Test
	public void listsWhatIsNotYetSent() {
		// A user set on an empty table gets a placeholder row that is never sent.
		db.updateIdUser(5, "bo");
		assertEquals(1, db.getTotalRecords());
		assertEquals(5, db.getIdUser().getIdUser());
		assertTrue(db.getScoresNotSynchro().isEmpty());

		// The last argument 1 saves this row as already sent; only the level-3 row is listed.
		db.setTimeScore(2, 1, 1, 10, 20, 1);
		db.setTimeScore(3, 1, 1, 11, 21, 0);
		assertEquals("5 bo 3/1/1 11 21", row(db.getScoresNotSynchro().get(0)));
		// Marks one row sent and returns 1, the count of rows it changed.
		assertEquals(1, db.updateSynchro(3, 1, 1));
		assertTrue(db.getScoresNotSynchro().isEmpty());

		// A changed best is unsent again.
		db.setTimeScore(2, 1, 1, 12, 5, 1);
		// Time 12 beats 10 but score 5 does not beat 20, so the row keeps 20, takes 12 and is
		// unsent again.
		assertEquals("5 bo 2/1/1 12 20", row(db.getScoresNotSynchro().get(0)));
	}

	@Test
	public void theUpgradeFromVersionOneMarksOldRowsUnsent() {
		// Builds the version-1 table by hand under the helper's database name, with the user as
		// text and difficulty 0.
		SQLiteDatabase old = app.openOrCreateDatabase("DBScoreSp", 0, null);
		old.execSQL("CREATE TABLE ScoreSp (level INTEGER, stage INTEGER, difficulty INTEGER, time INTEGER, score INTEGER, user TEXT)");
		ContentValues values = new ContentValues();
		values.put("level", 4);
		values.put("stage", 2);
		values.put("difficulty", 0);
		values.put("time", 70);
		values.put("score", 300);
		values.put("user", "cy");
		old.insert("ScoreSp", null, values);
		old.setVersion(1);
		old.close();

		List<SinglePlayer> unsent = db.getScoresNotSynchro();
		assertEquals(1, unsent.size());
		// After the upgrade the old row is unsent, difficulty 0 reads as 1, the text user becomes
		// the name, and the id is 0.
		assertEquals("0 cy 4/2/1 70 300", row(unsent.get(0)));
		assertEquals(0, db.getIdUser().getIdUser());
	}
}
