/*
 * Records every MediaPlayer that Audio's builder creates, through ShadowMediaPlayer's create
 * listener. One test fills the pool and checks that playMedia returns instead of waiting for a
 * free player. The other checks that release moves every player in the pool to END.
 */
package solralin.android.media;

import static org.junit.Assert.*;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The pool of media players: a sound when every player is busy, and the release of the pool. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private final List<ShadowMediaPlayer> shadows = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void recordMediaPlayers() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> { players.add(player); shadows.add(shadow); });
		// ShadowMediaPlayer needs media info for each data source, so every source gets an empty
		// one.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void aSoundWhileEveryPlayerPlaysIsSkipped() throws InterruptedException {
		Audio audio = new Audio.Builder().initMediaPlayer(2).build();
		audio.playMedia("b");
		audio.playMedia("i");
		// Starting both players leaves the pool with no idle player for the next sound.
		for (MediaPlayer player : players) player.start();

		// The call runs on a daemon thread so that, if it blocks, the test can still finish; join
		// waits up to 5 s.
		Thread call = new Thread(() -> audio.playMedia("n"));
		call.setDaemon(true);
		call.start();
		call.join(5000);
		assertFalse("playMedia still waits for a free player", call.isAlive());
		for (MediaPlayer player : players) assertTrue(player.isPlaying());
	}

	@Test
	public void releaseFreesEveryPlayer() {
		Audio audio = new Audio.Builder().initMediaPlayer(3).build();
		audio.playMedia("b");
		// Only one player is started, so release must also free the players that are not playing.
		players.get(0).start();

		audio.release();
		for (ShadowMediaPlayer shadow : shadows) assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
	}
}
