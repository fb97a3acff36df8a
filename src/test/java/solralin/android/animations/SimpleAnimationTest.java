/*
 * Checks SimpleAnimation chains with the choreographer paused, advancing the main looper in 20 ms
 * steps so frames fall at known times. One test traces a six-step chain through set time windows.
 * Another follows initial visibility and the order of step and general listeners under a general
 * delay and a step delay. The last checks that start(true) ends what still runs on its own views
 * and leaves other views alone.
 */
package solralin.android.animations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The chain rules the app's moving views rest on: order, values, visibility, listeners, take-over. */
@RunWith(RobolectricTestRunner.class)
public class SimpleAnimationTest {

	@Before
	public void framesOnlyAsTheClockIsAdvanced() {
		// With frames paused, animation progress follows only the looper clock that idle advances,
		// so the time checks are repeatable.
		ShadowChoreographer.setPaused(true);
	}

	private static void idle(long millis) {
		// Advances in 20 ms steps instead of one jump, so frame callbacks run along the way;
		// idle(500) makes 25 steps.
		for (long t = 0; t < millis; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static View view() {
		return new View(RuntimeEnvironment.getApplication());
	}

	@Test
	public void playsTheChainInOrderWithTheValuesAsked() {
		View a = view();
		View b = view();
		new SimpleAnimation()
				.newAnimation(a, "translationXY", 0, 100, 0, 50).setDuration(1000)
				.addAnimation("alpha", 1f, 0f).setDuration(1000)
				// with a's steps, after its own delay: 1-2 s
				.newAnimation(b, "rotation", 0f, 90f).setDuration(1000).setStartDelay(1000)
				// with the one before, its delay included: 1-2 s
				.addAnimation("scaleXY", 1f, 2f).setDuration(1000).playWithLast()
				// after the one before: 2-3 s
				.addAnimation("translationX", 0, 10).setDuration(1000).playAfterLast()
				// with the one before: 2-3 s
				.addAnimation("translationY", 0, 10).setDuration(1000).playWithLast()
				.start();

		// At 0.5 s, a's steps, which run 0 to 1 s, are midway, and b's steps have not started.
		idle(500);
		assertTrue(a.getTranslationX() > 0 && a.getTranslationX() < 100);
		// translationXY moves X from 0 to 100 and Y from 0 to 50 together, so Y stays half of X.
		assertEquals(a.getTranslationX() / 2, a.getTranslationY(), 0.01f);
		assertTrue(a.getAlpha() < 1 && a.getAlpha() > 0);
		assertEquals(0f, b.getRotation(), 0f);
		assertEquals(1f, b.getScaleX(), 0f);

		// At 1.5 s, a has finished, b's rotation and scale are midway, and b's translations have
		// not begun.
		idle(1000);
		assertEquals(100f, a.getTranslationX(), 0f);
		assertEquals(50f, a.getTranslationY(), 0f);
		assertEquals(0f, a.getAlpha(), 0f);
		assertTrue(b.getRotation() > 0 && b.getRotation() < 90);
		assertTrue(b.getScaleX() > 1 && b.getScaleX() < 2);
		assertEquals(b.getScaleX(), b.getScaleY(), 0f);
		assertEquals(0f, b.getTranslationX(), 0f);
		assertEquals(0f, b.getTranslationY(), 0f);

		// At 2.5 s, rotation and scale are done and the two translations, run together, are
		// midway.
		idle(1000);
		assertEquals(90f, b.getRotation(), 0f);
		assertEquals(2f, b.getScaleY(), 0f);
		assertTrue(b.getTranslationX() > 0 && b.getTranslationX() < 10);
		assertEquals(b.getTranslationX(), b.getTranslationY(), 0.5f);

		// At 3.5 s, every step has ended at its final value.
		idle(1000);
		assertEquals(10f, b.getTranslationX(), 0f);
		assertEquals(10f, b.getTranslationY(), 0f);
	}

	@Test
	public void showsTheViewWhenItsStepBeginsAndRunsTheListeners() {
		final View v = view();
		final List<String> events = new ArrayList<String>();
		// The general delay of 1 s plus the step delay of 1 s puts alpha at 2 to 3 s and
		// translationX after it at 3 to 4 s.
		new SimpleAnimation()
				.newAnimation(v, "alpha", 0f, 1f).setDuration(1000).setStartDelay(1000)
				.setVisibilityInitial(View.GONE)
				.addListener(() -> events.add("start " + v.getVisibility()), true)
				.addListener(() -> events.add("end " + v.getAlpha()), false)
				.addAnimation("translationX", 0, 10).setDuration(1000).playAfterLast()
				.addListenerGeneral(() -> events.add("set end " + v.getTranslationX()), false)
				.addListenerGeneral(() -> events.add("set start"), true)
				.setStartDelayGeneral(1000)
				.start();

		// The initial GONE is applied as soon as start is called, before any delay passes.
		assertEquals(View.GONE, v.getVisibility());
		// At 1.5 s, only the set's start listener has run, and the view stays hidden because the
		// alpha step begins at 2 s.
		idle(1500);
		assertEquals(View.GONE, v.getVisibility());
		assertEquals(Arrays.asList("set start"), events);

		idle(1000);
		// At 2.5 s, the alpha step has begun, and it made the view visible before its start
		// listener read the visibility.
		assertEquals(View.VISIBLE, v.getVisibility());
		assertEquals(Arrays.asList("set start", "start " + View.VISIBLE), events);

		idle(3000);
		// Step end listeners come before the set's end listener: alpha reads 1.0, then the set end
		// sees translationX at 10.
		assertEquals(Arrays.asList("set start", "start " + View.VISIBLE, "end 1.0", "set end 10.0"), events);
	}

	@Test
	public void startTrueEndsWhatStillRunsOnItsViews() {
		View v = view();
		final List<String> ended = new ArrayList<String>();
		new SimpleAnimation().newAnimation(v, "translationX", 0, 100).setDuration(1000)
				.addListener(() -> ended.add("first"), false).start();
		idle(100);

		// start(false) on the same view leaves the first animation running, and start(true) on
		// another view does not touch v.
		new SimpleAnimation().newAnimation(v, "alpha", 1f, 0.5f).setDuration(1000).start(false);
		new SimpleAnimation().newAnimation(view(), "alpha", 1f, 0.5f).setDuration(1000)
				.addListener(() -> ended.add("other view"), false).start(true);
		idle(100);
		assertTrue(ended.isEmpty());
		assertTrue(v.getTranslationX() < 100);

		// start(true) on v ends what still runs on it at once: the translation jumps to 100 and
		// fires its end listener, and the alpha stops at 0.5.
		new SimpleAnimation().newAnimation(v, "rotation", 0f, 10f).setDuration(1000).start(true);
		assertEquals(Arrays.asList("first"), ended);
		assertEquals(100f, v.getTranslationX(), 0f);
		assertEquals(0.5f, v.getAlpha(), 0f);
	}
}
