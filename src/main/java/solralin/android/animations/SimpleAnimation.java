package solralin.android.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Chains property animations of views into one AnimatorSet.
 * <p>newAnimation starts an animation on a view and addAnimation adds another on the same view.
 * setDuration, setStartDelay, setInterpolator, setRepeatCount, setRepeatMode, setVisibilityInitial,
 * addListener, playAfterLast and playWithLast act on the last animation added.
 * <p>Each animation begins when the set starts, after its own start delay, unless playAfterLast
 * makes it begin when the one before ends, or playWithLast makes it begin with the one before
 * (that one's start delay included). Properties are those of View (alpha, rotation, translationX,
 * translationY, scaleX, ...); a name ending in XY animates both its X and its Y property.
 * <p>A view is made VISIBLE when one of its animations begins, so a view hidden with
 * setVisibilityInitial or before start() shows up only then.
 * <p>The boolean of addListener and addListenerGeneral is atStart: true runs the Runnable when the
 * animation (or the whole set) begins, false when it ends.
 * <p>The boolean of start is endRunning: true first ends (jumps to their final values, their end
 * listeners run) the animations started earlier that still run on any view of this one, so views
 * reused by each new chain are never driven by two chains at once; false, like start(), leaves them
 * running.
 */
public class SimpleAnimation {
	public static final TimeInterpolator INTERPOLATOR_ACCCELERATE = new AccelerateInterpolator();
	public static final TimeInterpolator INTERPOLATOR_DECELERATE = new DecelerateInterpolator();
	public static final TimeInterpolator INTERPOLATOR_BOUNCE = new BounceInterpolator();

	private static final int PLAY_AT_START = 0;
	private static final int PLAY_AFTER_LAST = 1;
	private static final int PLAY_WITH_LAST = 2;

	/** The animations started and not yet ended. */
	private static final List<SimpleAnimation> RUNNING = new ArrayList<SimpleAnimation>();

	private final AnimatorSet set = new AnimatorSet();
	private final List<Step> steps = new ArrayList<Step>();
	private boolean built = false;

	private static class Step {
		View view;
		ObjectAnimator animator;
		int placement = PLAY_AT_START;
		Integer visibilityInitial = null;
	}

	public SimpleAnimation newAnimation(View view, String property, float from, float to) {
		return newAnimation(view, property, from, to, from, to);
	}

	/** For an XY property; any other property takes only fromX and toX. */
	public SimpleAnimation newAnimation(final View view, String property, float fromX, float toX, float fromY, float toY) {
		Step step = new Step();
		step.view = view;
		if (property.endsWith("XY")) {
			String name = property.substring(0, property.length() - 2);
			step.animator = ObjectAnimator.ofPropertyValuesHolder(view,
					PropertyValuesHolder.ofFloat(name + "X", fromX, toX),
					PropertyValuesHolder.ofFloat(name + "Y", fromY, toY));
		} else {
			step.animator = ObjectAnimator.ofFloat(view, property, fromX, toX);
		}
		// Added first, so the listeners of addListener find the view shown.
		step.animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				view.setVisibility(View.VISIBLE);
			}
		});
		steps.add(step);
		return this;
	}

	public SimpleAnimation addAnimation(String property, float from, float to) {
		return newAnimation(last().view, property, from, to);
	}

	public SimpleAnimation addAnimation(String property, float fromX, float toX, float fromY, float toY) {
		return newAnimation(last().view, property, fromX, toX, fromY, toY);
	}

	public SimpleAnimation setDuration(long duration) {
		last().animator.setDuration(duration);
		return this;
	}

	public SimpleAnimation setStartDelay(long startDelay) {
		last().animator.setStartDelay(startDelay);
		return this;
	}

	public SimpleAnimation setInterpolator(TimeInterpolator interpolator) {
		last().animator.setInterpolator(interpolator);
		return this;
	}

	public SimpleAnimation setRepeatCount(int repeatCount) {
		last().animator.setRepeatCount(repeatCount);
		return this;
	}

	/** ValueAnimator.RESTART or ValueAnimator.REVERSE. */
	public SimpleAnimation setRepeatMode(int repeatMode) {
		last().animator.setRepeatMode(repeatMode);
		return this;
	}

	/** The visibility the view takes at start(), until its animation begins. */
	public SimpleAnimation setVisibilityInitial(int visibility) {
		last().visibilityInitial = visibility;
		return this;
	}

	public SimpleAnimation addListener(Runnable runnable, boolean atStart) {
		last().animator.addListener(listener(runnable, atStart));
		return this;
	}

	public SimpleAnimation playAfterLast() {
		last().placement = PLAY_AFTER_LAST;
		return this;
	}

	public SimpleAnimation playWithLast() {
		last().placement = PLAY_WITH_LAST;
		return this;
	}

	public SimpleAnimation setStartDelayGeneral(long startDelay) {
		set.setStartDelay(startDelay);
		return this;
	}

	public SimpleAnimation addListenerGeneral(Runnable runnable, boolean atStart) {
		set.addListener(listener(runnable, atStart));
		return this;
	}

	public void start() {
		start(false);
	}

	public void start(boolean endRunning) {
		if (!built) {
			build();
			built = true;
		}
		if (endRunning) {
			// A copy, since each set that ends takes itself out of RUNNING.
			for (SimpleAnimation running : new ArrayList<SimpleAnimation>(RUNNING)) {
				if (running != this && running.sharesViewWith(this)) {
					running.set.end();
				}
			}
		}
		for (Step step : steps) {
			if (step.visibilityInitial != null) {
				step.view.setVisibility(step.visibilityInitial);
			}
		}
		if (!RUNNING.contains(this)) {
			RUNNING.add(this);
		}
		set.start();
	}

	private boolean sharesViewWith(SimpleAnimation other) {
		for (Step step : steps) {
			for (Step otherStep : other.steps) {
				if (step.view == otherStep.view) {
					return true;
				}
			}
		}
		return false;
	}

	private Step last() {
		return steps.get(steps.size() - 1);
	}

	private void build() {
		for (int i = 0; i < steps.size(); i++) {
			Step step = steps.get(i);
			if (i == 0 || step.placement == PLAY_AT_START) {
				set.play(step.animator);
			} else if (step.placement == PLAY_AFTER_LAST) {
				set.play(step.animator).after(steps.get(i - 1).animator);
			} else {
				// A set starts its children together, so the one before's delay is added to this one's.
				ObjectAnimator before = steps.get(i - 1).animator;
				step.animator.setStartDelay(step.animator.getStartDelay() + before.getStartDelay());
				set.play(before).with(step.animator);
			}
		}
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				RUNNING.remove(SimpleAnimation.this);
			}
		});
	}

	private static Animator.AnimatorListener listener(final Runnable runnable, final boolean atStart) {
		return new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (atStart) runnable.run();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!atStart) runnable.run();
			}
		};
	}
}
