package solralin.android.views;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import solralin.android.R;
import solralin.android.animations.SimpleAnimation;
import solralin.android.common.Compatibility;

/**
 * View related helpers.
 */
public class ViewUtils {

    /**
     * Holds only the most recently shown overlay; hiding removes just that one.
     */
    private static View modalDialog;
    /** The loading text view. */
    public static TextView text;

    /**
     * Toggle action bar visibility
     *
     * @param context           an activity context
     * @param show              visibility of the action bar to be set
     */

    @SuppressLint("NewApi")
    public static void toggleActionBar(Context context, boolean show){
        // From Honeycomb on, the platform action bar is used. Before that, the context must be an
        // ActionBarActivity for the support action bar.
        if(Compatibility.SDK_FROM_HONEYCOMB) {
            ActionBar actionBar = ((Activity) context).getActionBar();
            if(show) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        } else {
            android.support.v7.app.ActionBar actionBar = ((ActionBarActivity) context).getSupportActionBar();
            if(show) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * Toggle fullscreen
     *
     * @param context           an activity context
     * @param show              true to show the system UI, false to go fullscreen
     */

    @SuppressLint("NewApi")
    public static void toggleFullscreen(Context context, boolean show){
        if(show) {
            if(Compatibility.SDK_FROM_JELLY_BEAN) {
                View decorView = ((Activity) context).getWindow().getDecorView();
                // This replaces the whole flag set rather than adding to it, so any other system
                // UI flags are cleared too.
                int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
                decorView.setSystemUiVisibility(uiOptions);
            } else {
                ((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            if(Compatibility.SDK_FROM_JELLY_BEAN) {
                View decorView = ((Activity) context).getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            } else {
                ((Activity)context).getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
            }
        }
    }

    /**
     * Shows the loading dialog.
     * The string resource <b>R.string.loading</b> is used as text for the loading layout.
     * The loading layout is <b>R.layout.loading_default</b>, and its text view has the id <b>R.id.loadingTextView</b>.
     *
     * @param context           an activity context
     * @param show              flag to show or hide dialog
     */
    public static void showLoadingDialog(Context context, boolean show){
        showLoadingDialog(context,
                context.getResources().getString(R.string.loading), show);
    }

    /**
     * Shows the loading dialog with the text passed as param.
     * If <b>text</b> is <b>null</b> no text will be shown, otherwise you need to pass an empty string in order to show the text view but with no text.
     * The loading layout is <b>R.layout.loading_default</b>, and its text view has the id <b>R.id.loadingTextView</b>.
     * The dialog fades in when shown.
     *
     * @param context           an activity context
     * @param text              to be showed
     * @param show              flag to show or hide dialog
     */
    public static void showLoadingDialog(Context context, String text, boolean show){
        // The overlay is added to the decor view so it covers the whole window, including the
        // action bar.
        ViewGroup parent = (ViewGroup)((Activity)context).getWindow().getDecorView();
        if(show){
            // The parent is passed only so the layout params are resolved. The view is attached
            // explicitly below.
            modalDialog = LayoutInflater.from(context).inflate(R.layout.loading_default, parent, false);

            ViewUtils.text = (TextView) modalDialog.findViewById(R.id.loadingTextView);

            // A null text hides the label. An empty string keeps the label visible with no text.
            if(text == null){
                ViewUtils.text.setVisibility(View.GONE);
            }else{
                ViewUtils.text.setVisibility(View.VISIBLE);
                ViewUtils.text.setText(text);
            }

            parent.addView(modalDialog);

            // Fades the overlay's alpha from 0 to 1 over one second.
            new SimpleAnimation().newAnimation(modalDialog, "alpha", 0f, 1f)
                    .setVisibilityInitial(View.GONE)
                    .setDuration(1000L)
                    .start();

        } else {
            // Removes only the overlay stored by the last show call.
            parent.removeView(modalDialog);
        }
    }

    /**
     * Checks if google play services is available.
     *
     * @param activity the activity from which the check will be performed
     * @param REQUEST_CODE_RECOVER_PLAY_SERVICES the request code related to user action to recover Google play services, before to start GooglePlayActivity.
     * This request code is necessary to allow this method show the dialog <b>GooglePlayServicesUtil.getErrorDialog(status, this, REQUEST_CODE_RECOVER_PLAY_SERVICES).show()</b> in order to get the result of the user action in onActivityResult(int requestCode, int resultCode, Intent data)
     * @return true if google play services is available on the device, otherwise false
     */
    public static boolean checkGooglePlayServices(Context activity, int REQUEST_CODE_RECOVER_PLAY_SERVICES){
        // Any status other than SUCCESS shows the recovery dialog. Its outcome arrives in
        // onActivityResult with the given request code, and true is returned only for SUCCESS.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Showing status
        if(status != ConnectionResult.SUCCESS) { // Google Play Services are not available
            GooglePlayServicesUtil.getErrorDialog(status, (Activity) activity, REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
        }
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * Gets the location of a view on the screen.
     *
     * @param view the view
     * @return the position on the screen as integer array.
     */
    public static int[] getLocationOnScreen(View view){
        int[] coord = {0, 0};
        view.getLocationOnScreen(coord);
        return coord;
    }

    /**
     * Gets the location of a view on a window. Useful for views as popups, dialogs, etc.
     *
     * @param view the view
     * @return the position on the window as integer array.
     */
    public static int[] getLocationOnWindow(View view){
        // The size of the content area is compared with the display to find how much the window is
        // inset. This is meaningful only after layout, since measured sizes are zero before it.
        View window = view.getRootView().findViewById(android.R.id.content);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)window.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // For example, a 1080x1920 display with 1080x1776 content gives topOffset 144 and
        // leftOffset 0.
        int topOffset = (dm.heightPixels - window.getMeasuredHeight());
        int leftOffset = (dm.widthPixels - window.getMeasuredWidth());

        int[] coord = {0, 0};
        view.getLocationOnScreen(coord);
        coord[0] -= leftOffset;
        coord[1] -= topOffset;
        return coord;
    }

    /**
     * Computes the movement for simple animation based on the movement of other views
     *
     * @param viewFrom is the view whose movement another view will move to
     * @param viewTo is the view that will move to the location of other view
     * @return array of difference in locations of the views in X and Y axis
     */
    public static int[] getMovementForSimpleAnimation(View viewFrom, View viewTo) {
        int[] locationFrom = ViewUtils.getLocationOnScreen(viewFrom);
        int[] locationTo = ViewUtils.getLocationOnScreen(viewTo);
        // The result is the target's position minus the source's. For example, from (100, 200) to
        // (300, 150) gives {200, -50}.
        int[] locationSimpleAnimationTo = {locationTo[0]-locationFrom[0], locationTo[1]-locationFrom[1]};
        return locationSimpleAnimationTo;
    }
}
