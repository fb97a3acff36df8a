package solralin.android.views;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import solralin.android.Config;
import solralin.android.R;
import solralin.android.animations.SimpleAnimation;
import solralin.android.common.Compatibility;
import solralin.android.media.Audio;

/**
 * Singleton helper class for using custom UI toasts.
 * By default, it will implement the R.layout.toast_default content view.
 * Alternatively, a custom content view can be set using <b>setContentView(View contentView)</b>.
 * In this case if you need to animate the toast use <b>setSimpleAnimation(SimpleAnimation simpleAnimation)</b> method with a solralin.android.animations.SimpleAnimation instance defined with a custom component resource id.
 */
public class CustomToast {

    /**
     * Built once when the class is first initialized, so Config.context must already hold a
     * context by then. Every caller shares this one toast and all its settings, which persist
     * between calls.
     */
    private static final CustomToast INSTANCE = new CustomToast();

    /**
     * Only RED and PURPLE change the text appearance. DEFAULT, WHITE and any unknown value all get
     * the white background with dark text.
     */
    public static final int STYLE_DEFAULT = 1;
    public static final int STYLE_WHITE = 2;
    public static final int STYLE_RED = 3;
    public static final int STYLE_BLUE = 4;
    public static final int STYLE_GREEN = 5;
    public static final int STYLE_PURPLE = 6;
    public static final int STYLE_ORANGE = 7;

    private SimpleAnimation simpleAnimation;
    /**
     * Zero or negative keeps the plain LENGTH_LONG display. Only a positive value schedules an
     * early cancel, and that can only shorten the display, never lengthen it.
     */
    private int durationMillis;
    private Toast toast;
    /** Runs the early cancel of the last show, if one is pending. */
    private Handler handler;

    private Audio audio;
    private int resSound;

    private ViewGroup container;
    private View contentView;
    private TextView title;
    private TextView text;
    private ImageView icon;

    /**
     * Gets single instance of <b>CustomToast</b>.
     * 
     * @return single instance of CustomToast
     */
    public static CustomToast getInstance(){
        return INSTANCE;
    }

    /**
     * Gets single instance of CustomToast hiding the content view.
     * In this case you can set the title, text or icon manually with <b>setTitle(String)</b>, <b>setText(String)</b> or <b>setIcon(int)</b> methods on your content view.
     * <p><b>NOTE: </b> In order to do that, your contentView must have {@code R.id.toastTitle} id for title, {@code R.id.toastText} id for text and {@code R.id.toastIcon} for icon.
     * @return the single instance of CustomToast
     */
    public static CustomToast getInstanceHide(){
        INSTANCE.hideContent();
        return INSTANCE;
    }

    /**
     * Gets the actual content view of the toast.
     *
     * @return the content view
     */
    public View getContentView(){
        return contentView;
    }

    private CustomToast(){
        // The layout is inflated without a parent, and its first child becomes the content view.
        // Width, padding and background then apply to that inner view, not to the wrapper.
        this.container = (ViewGroup) LayoutInflater.from(Config.context).inflate(R.layout.toast_default, null);
        this.contentView = container.getChildAt(0);
        this.title = (TextView) container.findViewById(R.id.toastTitle);
        this.text = (TextView) container.findViewById(R.id.toastText);
        this.icon = (ImageView) container.findViewById(R.id.toastIcon);

        // Runs after the lookups so the default title, text and icon start hidden until a setter
        // gives them a value.
        hideContent();
        this.durationMillis = 0;
        this.resSound = 0;

        this.toast = new Toast(Config.context);
        // LENGTH_LONG is the upper bound on display time; setDuration can only cut it short.
        this.toast.setDuration(Toast.LENGTH_LONG);
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        this.toast.setView(container);
    }

    /**
     * Sets the SimpleAnimation.
     * This SimpleAnimation will be applied to this custom toast when <b>show()</b> is called.
     *
     * @param simpleAnimation the simple animation
     * @return this
     */
    public CustomToast setSimpleAnimation(SimpleAnimation simpleAnimation){
        this.simpleAnimation = simpleAnimation;
        return this;
    }

    /**
     * Sets the Audio.
     * This audio will be played when <b>show()</b> is called.
     *
     * @param audio the audio
     * @return this
     */
    public CustomToast setAudio(Audio audio){
        this.audio = audio;
        return this;
    }

    /**
     * Sets the sound raw resource.
     * This sound will be played when <b>show()</b> is called.
     *
     * @param resSound the sound resource id
     * @return this
     */
    public CustomToast setSound(int resSound){
        this.resSound = resSound;
        return this;
    }

    /**
     * Sets the Audio and the sound raw resource.
     * The sound will be played with this Audio when <b>show()</b> is called.
     *
     * @param audio the audio
     * @param resSound the sound res id
     * @return this
     */
    public CustomToast setAudio(Audio audio, int resSound){
        this.audio = audio;
        this.resSound = resSound;
        return this;
    }

    /**
     * Sets the duration in millis before hide the toast.
     * Default is 0.
     * Use 0 to keep the standard toast duration.
     * @param durationMillis the new duration in millis
     * @return this
     */
    public CustomToast setDuration(int durationMillis){
        this.durationMillis = durationMillis;
        return this;
    }

    /**
     * Sets the gravity.
     *
     * @param gravity the Gravity
     * @return this
     */
    public CustomToast setGravity(int gravity){
        toast.setGravity(gravity, 0, 0);
        return this;
    }

    /**
     * Sets the gravity.
     *
     * @param gravity the Gravity
     * @param xOffset horizontal offset relative to the gravity
     * @param yOffset vertical offset relative to the gravity
     * @return this
     */
    public CustomToast setGravity(int gravity, int xOffset, int yOffset){
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    /**
     * Sets a custom view to use as content view of the toast.
     * 
     * <p><b>NOTE: </b> In order to set custom title, text or icon to your custom layout, it must have {@code R.id.toastTitle} id for title, {@code R.id.toastText} id for text and {@code R.id.toastIcon} for the icon.
     * <p><b>In order to set custom properties for title, text of icon in XML, please use the getContentView() method to get access to the content view</b>
     *
     * @param contentView the view to use as content
     * @return this
     */
    public CustomToast setContentView(View contentView){
        // The container stays the toast's root view; only its children are swapped, so a custom
        // view always sits inside this wrapper.
        this.container.removeAllViews();
        this.container.addView(contentView);
        this.contentView = contentView;
        this.toast.setView(container);

        // The fields are looked up again in the new content. A missing id or a view of the wrong
        // type leaves the field null, and the matching setters then do nothing.
        View titleView = contentView.findViewById(R.id.toastTitle);
        this.title = (titleView instanceof TextView) ? (TextView) titleView : null;
        View textView = contentView.findViewById(R.id.toastText);
        this.text = (textView instanceof TextView) ? (TextView) textView : null;
        View iconView = contentView.findViewById(R.id.toastIcon);
        this.icon = (iconView instanceof ImageView) ? (ImageView) iconView : null;

        return this;
    }

    /**
     * Sets the content view width.
     * 
     * @param width the new width in pixels
     * @return this
     */
    public CustomToast setContentWidth(int width){
        // The content view has always been added to the container, so it carries layout params
        // from that parent.
        if (contentView != null) {
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.width = width;
            contentView.setLayoutParams(layoutParams);
        }
        return this;
    }

    /**
     * Sets the padding of the content view.
     *
     * @param left the new left padding
     * @param top the new top padding
     * @param right the new right padding
     * @param bottom the new bottom padding
     * @return object for using call chain
     */
    public CustomToast setContentPadding(int left, int top, int right, int bottom){
        if (contentView != null) {
            contentView.setPadding(left, top, right, bottom);
        }
        return this;
    }

    /**
     * Hides the title, text and icon.
     * Title, text and icon won't be showed until a new value for them is set with <b>setTitle(String)</b>, <b>setText(String)</b> or <b>setIcon(int)</b>
     * @return this
     */
    public CustomToast hideContent(){
        // Any of these may be null when a custom content view lacks the id, so each one is checked
        // on its own.
        if (title != null) {
            title.setVisibility(View.GONE);
        }
        if (text != null) {
            text.setVisibility(View.GONE);
        }
        if (icon != null) {
            icon.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Sets a title.
     * Calling this with null will hide the title.
     *
     * @param title the new title
     * @return this
     */
    public CustomToast setTitle(String title){
        if (this.title != null) {
            if (title == null) {
                this.title.setVisibility(View.GONE);
            } else {
                this.title.setVisibility(View.VISIBLE);
                this.title.setText(title);
            }
        }
        return this;
    }

    /**
     * Sets a text for the toast.
     * Calling this with null will hide the text.
     *
     * @param text the new text
     * @return this
     */
    public CustomToast setText(String text){
        if (this.text != null) {
            if (text == null) {
                this.text.setVisibility(View.GONE);
            } else {
                this.text.setVisibility(View.VISIBLE);
                this.text.setText(text);
            }
        }
        return this;
    }

    /**
     * Set an icon resource id for the toast.
     * Calling this with 0 will hide the icon.
     *
     * @param resImg a R.drawable resource
     * @return this
     */
    public CustomToast setIcon(int resImg){
        if(icon != null) {
            if (resImg == 0) {
                icon.setVisibility(View.GONE);
                if (text != null) {
                    text.setGravity(Gravity.CENTER);
                }
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setBackgroundResource(resImg);
                // When an icon is shown, the text is aligned left beside it.
                if (text != null) {
                    text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
            }
        }else if (text != null) {
            text.setGravity(Gravity.CENTER);
        }
        return this;
    }

    /**
     * This is a shortcut to set all content view properties at the same time.
     * Calling setContent(null, null, 0) will hide the title, text and icon.
     *
     * @param title the title to set
     * @param text the text to set
     * @param resImg the resource id of an image to set
     * @return this
     */
    public CustomToast setContent(String title, String text, int resImg){
        setTitle(title);
        setText(text);
        setIcon(resImg);
        return this;
    }

    /**
     * Displays the toast.
     * If you have set an Audio with <b>setAudio(Audio, int)</b> or <b>setAudio(Audio)</b> + <b>setSound(int)</b>, it will be played.
     * Also if you have set a SimpleAnimation, it will be applied.
     */
    public void show(){
        // Uses the stored sound and animation. The one-argument overloads replace just one of them
        // for that call.
        show(resSound, simpleAnimation);
    }

    /**
     * Displays the toast and play a custom sound with the Audio set by <b>setAudio(Audio)</b>. If an Audio is not set with setAudio(Audio), it will have no effect.
     * This will ignore the sound raw resource set by setAudio(Audio, int) or setSound(int).
     *
     * @param resSound the sound resource id (in the raw folder)
     */
    public void show(int resSound){
        show(resSound, simpleAnimation);
    }

    /**
     * Displays the toast and apply a custom SimpleAnimation.
     * The sound set with setSound(int) is also played if an Audio is set.
     * If you want the SimpleAnimation be applied with no sound, call setSound(0) before.
     *
     * @param simpleAnimation the simple animation
     */
    public void show(SimpleAnimation simpleAnimation){
        show(resSound, simpleAnimation);
    }

    /**
     * Displays the toast.
     *
     * @param resSound the sound res id (in the raw folder)
     * @param simpleAnimation the simple animation
     */
    public void show(int resSound, SimpleAnimation simpleAnimation){
        // The toast is shown first, so the early-cancel delay counts from this call, and a cancel
        // still pending from an earlier show is dropped. The sound plays only when an Audio was
        // set, whatever resSound holds.
        if(handler != null) handler.removeCallbacksAndMessages(null);
        this.toast.show();
        if(durationMillis>0) cancelToast(durationMillis);
        if(audio != null){
            audio.playEffect(resSound);
        }
        if(simpleAnimation != null){
            simpleAnimation.start(false);
        }
    }

    private CustomToast cancelToast(int duration){
        // Handler() binds to the calling thread's Looper, so show must be called from a thread
        // that has one, normally the main thread.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, duration);
        return this;
    }

    /**
     * Set the base text style of the title with android TextAppearance styles.
     *
     * @param resid the style resource id
     * @return this
     */
    public CustomToast setTitleAppearance(int resid) {
        if (title != null) {
            title.setTextAppearance(Config.context, resid);
        }
        return this;
    }

    /**
     * Set the base text style of the text with android TextAppearance styles.
     *
     * @param resid the style resource id
     * @return this
     */
    public CustomToast setTextAppearance(int resid) {
        if (text != null) {
            text.setTextAppearance(Config.context, resid);
        }
        return this;
    }

    /**
     * Sets a background shape for the content view.
     * The current padding of the content view will be preserved.
     *
     * @param background the custom drawable background
     * @return this
     */
    @SuppressLint("NewApi")
    public CustomToast setBackground(Drawable background){
        // The padding is read first because setting a background drawable applies the drawable's
        // own padding. The values are restored below so the content keeps its spacing.
        int bottom = contentView.getPaddingBottom();
        int top = contentView.getPaddingTop();
        int right = contentView.getPaddingRight();
        int left = contentView.getPaddingLeft();
        // setBackground exists only from API 16; earlier versions use setBackgroundDrawable.
        if (Compatibility.SDK_FROM_16)
            contentView.setBackground(background);
        else
            contentView.setBackgroundDrawable(background);
        contentView.setPadding(left, top, right, bottom);
        return this;
    }

    /**
     * Sets a style. Styles can be changed by editing the styles.xml values on app resources.
     * The background uses the <b>rectangle_*</b> drawables, the title the <b>Toast_Title_TextAppearance_*</b> styles
     * and the text the <b>Toast_Text_TextAppearance_*</b> styles.
     *
     * @param style one of,
     * <br/><b>1.</b> CustomToast.STYLE_DEFAULT
     * <br/><b>2.</b> CustomToast.STYLE_WHITE
     * <br/><b>3.</b> CustomToast.STYLE_RED
     * <br/><b>4.</b> CustomToast.STYLE_BLUE
     * <br/><b>5.</b> CustomToast.STYLE_GREEN
     * <br/><b>6.</b> CustomToast.STYLE_PURPLE
     * <br/><b>7.</b> CustomToast.STYLE_ORANGE
     * @return this
     */
    public CustomToast setStyle(int style){
        // The background is applied first, then the title and text appearances. The latter two do
        // nothing when the current content lacks a title or text view.
        setBackground(Config.context.getResources().getDrawable(getBackground(style)));
        setTitleAppearance(getTitleStyle(style));
        setTextAppearance(getTextStyle(style));
        return this;
    }

    /**
     * BLUE, GREEN, RED, PURPLE and ORANGE have their own shapes. Any other value, including
     * DEFAULT and WHITE, falls to the white rectangle.
     */
    private static int getBackground(int style){
        switch (style){
            case STYLE_BLUE:
                return R.drawable.rectangle_blue;
            case STYLE_GREEN:
                return R.drawable.rectangle_green;
            case STYLE_RED:
                return R.drawable.rectangle_red;
            case STYLE_PURPLE:
                return R.drawable.rectangle_purple;
            case STYLE_ORANGE:
                return R.drawable.rectangle_orange;
            default:
                return R.drawable.rectangle_white;
        }
    }

    /**
     * Only RED and PURPLE use the light title style; every other value uses the dark one.
     */
    private static int getTitleStyle(int style){
        switch (style){
            case STYLE_RED:
                return R.style.Toast_Title_TextAppearance_Light;
            case STYLE_PURPLE:
                return R.style.Toast_Title_TextAppearance_Light;
            default:
                return R.style.Toast_Title_TextAppearance_Dark;
        }
    }

    /**
     * Mirrors getTitleStyle: light text only for RED and PURPLE.
     */
    private static int getTextStyle(int style){
        switch (style){
            case STYLE_RED:
                return R.style.Toast_Text_TextAppearance_Light;
            case STYLE_PURPLE:
                return R.style.Toast_Text_TextAppearance_Light;
            default:
                return R.style.Toast_Text_TextAppearance_Dark;
        }
    }

}
