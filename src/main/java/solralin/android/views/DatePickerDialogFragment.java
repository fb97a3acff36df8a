package solralin.android.views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import solralin.android.common.Log;

/**
 * A useful DatePickerDialog.
 * You can display this dialog and set it the date you want to be selected.
 * If you set a view, selected date will be set as text for this view.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private String title = null;
    private String dateFormat = null;
    private String dateTxt = null;
    private String dateSelected = null;
    private View view = null;
    /**
     * Used when the requested pattern cannot build a formatter.
     */
    private static final String DEFAULT_DATE_FORMAT = "dd-MM-yyyy";

    /**
     * Instantiates a new DatePickerDialogFragment with no title, date or view, as the framework
     * does when it recreates the dialog.
     */
    public DatePickerDialogFragment() {
        this(null, null, null, null);
    }

    /**
     * Instantiates a new DatePickerDialogFragment.
     *
     * @param title the title for this dialog
     * @param dateFormat the format in which dateTxt has been setted (e.g. as text on a text view)
     * @param dateTxt the date you want to be selected (String)
     * @param view the view you would like to dateTxt to be setted after select the date
     */
    public DatePickerDialogFragment(String title, String dateFormat, String dateTxt, View view) {
        this.title = title;
        setDateFormat(dateFormat);
        this.dateTxt = dateTxt;
        this.view = view;
    }

    /**
     * Displays the dialog.
     *
     * @param context the context
     */
    public void show(Context context) {
        show(((FragmentActivity)context).getSupportFragmentManager(), "datePicker");
    }

    /**
     * Sets a title for the dialog.
     *
     * @param title the new title
     */
    public void setTitle(String title){
        this.title = title;
    }

    /**
     * Sets the date that will be selected when the dialog will be shown.
     *
     * @param dateTxt the date in format setted with setDateFormat(String)
     */
    public void setDateTxt(String dateTxt){
        this.dateTxt = dateTxt;
    }

    /**
     * Sets the date format to use. If the format is not valid, dd-MM-yyyy is used.
     * When you set the dateTxt with setDateTxt(String), it must be based on this format.
     *
     * @param dateFormat the new date format
     */
    public void setDateFormat(String dateFormat){
        this.dateFormat = dateFormat;
        // Probe for a usable pattern: building a formatter and formatting the current time once.
        // An invalid pattern or a null pattern throws, and the default replaces it. Locale.US
        // keeps the output independent of the device locale.
        try {
            SimpleDateFormat f = new SimpleDateFormat(dateFormat, Locale.US);
            f.format(Calendar.getInstance().getTime());
        } catch (Exception e){
            Log.print(e.getMessage());
            this.dateFormat = DEFAULT_DATE_FORMAT;
        }
    }

    /**
     * Sets the view that will be updated with the new selected date.
     * The date will be sended as text for the view (so it can be a TextView, EditText or Button)
     *
     * @param view a TextView, EditText or Button
     */
    public void setView(View view){
        this.view = view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c;
        try {
            // A null dateTxt, or one that does not match the pattern, throws here, and the picker
            // then opens on the current date. After parse and format, the formatter's calendar
            // holds the parsed date, which is read back below.
            SimpleDateFormat f = new SimpleDateFormat(dateFormat, Locale.US);
            f.format(f.parse(dateTxt));
            c = f.getCalendar();
        } catch (Exception e){
            Log.print(e.getMessage());
            c = Calendar.getInstance();
        }
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no adjustment
        // is needed.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
        if(title != null){
            dpd.setTitle(title);
        }
        return dpd;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        try {
            // Starts from now, so the time of day stays current. Only year, month and day come
            // from the picker, and its month is already zero-based like Calendar.MONTH.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
            dateSelected = sdf.format(calendar.getTime());
            setDateUI();
        }catch (Exception e){
            Log.print(e.getMessage());
        }
    }

    private void setDateUI(){
        // With no view set, the selected date is only kept in dateSelected.
        if(view != null){
            if(view instanceof TextView){
                ((TextView)view).setText(dateSelected);
            }else if(view instanceof EditText){
                ((EditText)view).setText(dateSelected);
            }
        }
    }
}
