package solralin.android.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import solralin.android.common.IO;
import solralin.android.common.Log;
import solralin.android.location.LocationHelper;

/**
 * Provides intents management.
 */
public class IntentHelper {

    /** TTS data intent result code. */
    public static final int ACTION_CHECK_TTS_DATA_CODE = 111;

    /** Query for locate the Google TTS engine. */
    public static final String QUERY_TTS_ENGINE = "text to speech engine".replace(' ', '+');

    /**
     * Starts install TTS data intent.
     *
     * @param activity the activity which starts this intent
     * @param requestCode the request code
     */
    public static void startIntentInstallTTS(Activity activity, int requestCode){
        Intent installIntent = new Intent();
        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        activity.startActivityForResult(installIntent, requestCode);
    }

    /**
     * Starts check TTS data intent. The result is handled in onActivityResult method.
     *
     * @param activity the activity which starts this intent
     * @param requestCode the request code
     */
    public static void startIntentCheckTTS(Activity activity, int requestCode){
        //CHECK TTS DATA
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        activity.startActivityForResult(checkIntent, requestCode);
    }

    /**
     * Starts an intent try catch.
     *
     * @param context the context from which the activity will be started
     * @param intentTry the first intent
     * @param intentCatch the second intent to try if the first fails
     */
    public static void startIntentTryCatch(Context context, Intent intentTry, Intent intentCatch){
        // An empty title means the intents are started directly, without a chooser.
        startIntentTryCatch(context, intentTry, intentCatch, "");
    }

    /**
     * Starts intent try catch.
     *
     * @param context the context
     * @param intentTry the first intent
     * @param intentCatch the second intent to try if the first fails
     * @param titleChooser the title to show with the Intent choose component. This can be null or an empty string
     */
    public static void startIntentTryCatch(Context context, Intent intentTry, Intent intentCatch, String titleChooser){
        try {
            // Only an exact empty string skips the chooser. A null title still goes through
            // createChooser and shows a chooser without a title.
            if (titleChooser != null && titleChooser.equals("")) {
                context.startActivity(intentTry);
            } else {
                context.startActivity(Intent.createChooser(intentTry, titleChooser));
            }
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
            try {
                if (titleChooser != null && titleChooser.equals("")) {
                    context.startActivity(intentCatch);
                } else {
                    context.startActivity(Intent.createChooser(intentCatch, titleChooser));
                }
            }catch (ActivityNotFoundException ee){
                ee.printStackTrace();
            }
        }
    }

    /**
     * Starts the Google Play app or Browser if Google Play is not found on the device.
     *
     * @param context the context
     * @param query the query for the app search on store
     * @param titleChooser the title for the app to show to the user
     */
    public static void startIntentGooglePlay(Context context, String query, String titleChooser){
        // The market scheme is handled by the store app, and the https form is the fallback for a
        // browser. The query is appended as is, so it must already be URL-safe, as in
        // QUERY_TTS_ENGINE.
        Intent intentTry = new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q="+query));
        Intent intentCatch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q="+query+"&c=apps"));
        startIntentTryCatch(context, intentTry, intentCatch, titleChooser);
    }

    /**
     * Opens the app page on Google Play, with a menu for the user to choose his preference.
     *
     * @param context the context
     * @param id the app id on store
     * @param titleChooser the title for the app to show to the user
     */
    public static void startIntentGooglePlayId(Context context, String id, String titleChooser){
        Intent intent  = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id));
        // Always shown through a chooser, with no fallback intent.
        context.startActivity(Intent.createChooser(intent, titleChooser));
    }

    /**
     * Starts a share of the msg string using an Intent with a menu for the user to choose his preference.
     *
     * @param context the context
     * @param titleChooser title to show with the Intent choose component
     * @param msg the body of the share.
     */
    public static void startIntentShare(Context context, String titleChooser, String msg){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, titleChooser));
    }

    /**
     * Starts an email intent with a menu for the user to choose his preference.
     *
     * @param context the context
     * @param titleChooser the title to show with the Intent choose component
     * @param to an array of the recipients e-mails
     * @param subject the subject of the email
     * @param msg the body of the email
     */
    public static void startIntentEmail(Context context, String titleChooser, String[] to, String subject, String msg){
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Typed as HTML, so the chooser offers apps that accept that type.
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        context.startActivity(Intent.createChooser(intent, titleChooser));
    }

    /**
     * Starts rate intent.
     *
     * @param context the context
     * @param titleChooser the title to show with the Intent choose component
     * @param url the url where to go for rate
     */
    public static void startIntentRate(Context context, String titleChooser, String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse (url));
        context.startActivity(Intent.createChooser(intent, titleChooser));
    }

    /**
     * Starts an intent to show the Location Settings.
     *
     * @param context the context
     */
    public static void startIntentLocationSettings(Context context){
        Intent intent  = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * Starts an image capture intent.
     *
     * @param context the context
     * @param imagePath the path for the photo
     * @param requestCode the request code
     * @return true if the activity was started or false if there is no camera available
     */
    public static boolean startIntentCamera(Context context, File imagePath, int requestCode){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture is started only when some activity resolves the intent. Otherwise false is
        // returned and nothing is launched. The context must be an Activity for the result to come
        // back.
        boolean isIntentAvailable = isIntentAvailable(context, takePictureIntent);
        if(isIntentAvailable) {
            // The camera app writes the image to this file instead of returning it in the result.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath));
            ((Activity) context).startActivityForResult(takePictureIntent, requestCode);
        }
        return isIntentAvailable;
    }

    private static boolean isIntentAvailable(Context context, Intent intent) {
        // Flags of 0 mean any matching activity counts.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Starts Google navigation to a marked location.
     * Returns true if it can be launched properly.
     *
     * @param context the context
     * @param name name of mark on maps
     * @param address mark address on maps
     * @param markCoord mark coordinates
     * @return true if can start
     */
    public static boolean startIntentGoogleNavigation(Context context, String name, String address, LatLng markCoord){
        // An address containing any digit is treated as specific enough to navigate to by name.
        // For example, "Main Street" with coordinates sends only the coordinates, while "Main
        // Street 12" sends "name, Main Street 12" and passes the coordinates as sll.
        Pattern numbersPattern = Pattern.compile("\\d");
        String url = "google.navigation:";
        String latLon = LocationHelper.latLng2Decimal(markCoord);
        try {
            String destination;
            // An empty latLon means there are no coordinates to use, so the name and address path
            // is taken.
            if(latLon.length() != 0 && !numbersPattern.matcher(address).find()){
                //only coordinates
                destination = latLon;
                // URLEncoder turns spaces into '+' and commas into %2C, so the name, address and
                // coordinates stay inside a single query value.
                url += "q=" + URLEncoder.encode(destination,"UTF-8");
            }else{
                //priority for name and address, coordinates used as search hint
                destination = name + ", " + address;
                url += "q=" + URLEncoder.encode(destination, "UTF-8");
                if(latLon.length() != 0) {
                    url += "&sll=" +URLEncoder.encode(latLon, "UTF-8");
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this branch only reports the error and returns
            // false.
            e.printStackTrace();
            solralin.android.common.Error.setError(IO.getInstance(), -3, e.getMessage());
            return false;
        }
        Log.print("URL: " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The navigation intent is started only if an installed app handles the google.navigation
        // scheme.
        boolean isIntentAvailable = isIntentAvailable(context, intent);
        if(isIntentAvailable){
            ((Activity)context).startActivity(intent);
        }
        return isIntentAvailable;
    }

}
