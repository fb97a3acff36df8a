package solralin.android.common;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import solralin.android.Config;

/**
 * <p>Provides access to multiscreen system.
 * <p>Use example:
 * <pre>{@code
 * //set the image in the X center
 * LayoutParams paramsLogo = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
 * paramsLogo.topMargin = Screen.dp2px(20);
 * paramsLogo.leftMargin = Screen.getDimensCenter()[0] - Screen.dp2px(60);
 * imvLogo.setLayoutParams(paramsLogo); 
 * }</pre>
 */
public class Screen {

	/**
	 * Convert dp to px.
	 * 
	 * @param dp
	 *            Density-independent pixels.
	 * @return Scale dp.
	 */
	public static int dp2px(float dp) {
		// applyDimension with COMPLEX_UNIT_DIP multiplies dp by the display density, and the int
		// cast truncates toward zero. For example, 20dp at density 1.5 gives 30px, and 10.5dp at
		// density 1.5 gives 15.75, which becomes 15.
		final DisplayMetrics metrics = Config.context.getResources().getDisplayMetrics();		
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
		return px;
	}
	
	/**
	 * Convert px to dp.
	 *
	 * @param px
	 *            px.
	 * @return Scale px.
	 */
	public static int px2dp(float px) {
		final DisplayMetrics metrics = Config.context.getResources().getDisplayMetrics();
		// Dividing by density and truncating loses the fraction, so a round trip through dp2px can
		// drift by one unit. For example, 45px at density 2.0 gives 22.5, which becomes 22.
		int dp = (int) (px / metrics.density);
		return dp;
	}

	/**
	 * Get the screen dimensions in pixels/dpi.
	 * 
	 * @return Vector with screen dimensions.
	 * <ul>
	 * <li> <strong>dimens[0]</strong>: screen x dimension.
	 * <li> <strong>dimens[1]</strong>: screen y dimension.
	 * </ul>
	 * 
	 */
	public static int[] getDimens() {
		final DisplayMetrics metrics = Config.context.getResources().getDisplayMetrics(); 
		// These pixel sizes follow the current orientation, so width and height swap when the
		// device rotates.
		int[] dimens = new int[]{ metrics.widthPixels, metrics.heightPixels };
		return dimens;
	}
	
	/**
	 * Get the screen dimensions in scale pixels/dpi.
	 *
	 * @return Vector with screen dimensions.
	 * <ul>
	 * <li> <strong>dimens[0]</strong>: screen x dimension.
	 * <li> <strong>dimens[1]</strong>: screen y dimension.
	 * </ul>
	 *
	 */
	public static int[] getDimensScaled() {
		final DisplayMetrics metrics = Config.context.getResources().getDisplayMetrics();
		// scaledDensity includes the user's font scale, so this differs from a dp size whenever
		// the font size setting is not default. For example, 1080px at 3.0 gives 360.
		int[] dimens = new int[]{ (int) (metrics.widthPixels/metrics.scaledDensity), (int) (metrics.heightPixels/metrics.scaledDensity)  };
		return dimens;
	}
	
	/**
	 * Get the screen center position in pixels/dpi.
	 * 
	 * @return Vector with the center of the screen.
	 * <ul>
	 * <li> <strong>dimens[0]</strong>: x position.
	 * <li> <strong>dimens[1]</strong>: y position.
	 * </ul>
	 * 
	 */
	public static int[] getDimensCenter() {
		// Integer halving truncates, so a 1081px width gives a centre of 540.
		int[] dimens = new int[]{ getDimens()[0]/2, getDimens()[1]/2 };
		return dimens;
	}
	
	/**
	 * Get the screen center position and view axis displacement in pixels/dpi.
	 * The returned position places the view centered on the screen.
	 *
	 * @param view The viewer to center.
	 * @return Vector with the position of the view's top-left corner.
	 * <ul>
	 * <li> <strong>dimens[0]</strong>: x position.
	 * <li> <strong>dimens[1]</strong>: y position.
	 * </ul>
	 *
	 */
	public static int[] getDimensCenter(View view) {
		// Before the view has been laid out its width and height are 0, so the result is just the
		// screen centre. For example, on a 1080px screen a 200px view gets x = 540 - 100 = 440.
		int[] dimens = new int[]{ getDimens()[0]/2, getDimens()[1]/2 };
		dimens[0] = dimens[0]-view.getWidth()/2;
		dimens[1] = dimens[1]-view.getHeight()/2;
		return dimens;
	}
		
	/**
	 * Get the screen center position in scale pixels/dpi.
	 *
	 * @return Vector with the center of the screen.
	 * <ul>
	 * <li> <strong>dimens[0]</strong>: x position.
	 * <li> <strong>dimens[1]</strong>: y position.
	 * </ul>
	 *
	 */
	public static int[] getDimensCenterScaled() {
		int[] dimens = new int[]{ getDimensScaled()[0]/2, getDimensScaled()[1]/2 };
		return dimens;
	}
	
	/**
	 * Get the dimensions of the screen on portrait position in pixels/dpi.
	 * 
	 * @return Vector with the screen dimensions on portrait position.
	 * <ul>
	 * <li> <strong>dimens[0]</strong>: screen x dimension.
	 * <li> <strong>dimens[1]</strong>: screen y dimension.
	 * </ul>
	 * 
	 */
	public static int[] getDimensPortrait() {
		int[] dimens = getDimens();
		int[] dimensPortrait = { 0, 0 };
		// The shorter side is always taken as x and the longer as y, whatever the current
		// orientation. Equal sides give equal values.
		dimensPortrait[0] = dimens[0] < dimens[1] ? dimens[0] : dimens[1];
		dimensPortrait[1] = dimens[0] < dimens[1] ? dimens[1] : dimens[0];
		return dimensPortrait;
	}
	
	/**
	 * Get the dimensions of the screen on landscape position in pixels/dpi.
	 * 
	 * @return Vector with the screen dimensions on landscape position.
	 * <ul>
	 * <li> <strong>dimens[0]</strong>: screen x dimension.
	 * <li> <strong>dimens[1]</strong>: screen y dimension.
	 * </ul>
	 * 
	 */
	public static int[] getDimensLandscape() {
		int[] dimens = getDimensPortrait();
		int[] dimensLandscape = { dimens[1], dimens[0] };
		return dimensLandscape;
	}
	
	/**
	 * Force keyboard show up. 
	 * 
	 * @param view View attached with the keyboard.
	 */
	public static void showKeyboard(final View view) {
        // The work is posted to the view's message queue, so focus and the input method request
        // happen after pending UI work rather than inside the caller's frame. SHOW_IMPLICIT lets
        // the input method decline to show.
        view.post(new Runnable() {
            @Override
            public void run() {
            	view.requestFocus();
    			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });		
	}
	
	/**
	 * Hide keyboard. 
	 * 
	 * @param view EditText attached with the keyboard.
	 */
	public static void hideKeyboard (View view) {
		view.clearFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
	}
	
}
