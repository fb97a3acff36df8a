/*
 * Shows a dialog drawn as an overlay inside the current activity's window. The constructor
 * inflates a layout, caches its parts and attaches it to the window's decor view, so the overlay
 * is in the window from construction on. Chained setters fill the title, body, icons, checkbox and
 * up to three button callbacks, and each setter that shows something also reveals its section.
 * show waits for a layout pass, caps the body height to fit the screen, then runs the entry
 * animation, and plays a sound if an Audio is set. closeDialog removes the overlay, through the
 * exit animation when one was set.
 */
package solralin.android.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solralin.android.R;
import solralin.android.animations.SimpleAnimation;
import solralin.android.common.Compatibility;
import solralin.android.common.Log;
import solralin.android.common.Screen;
import solralin.android.media.Audio;

public class CustomDialog {
	
	/**
	 * Style codes for setStyle. STYLE_DEFAULT and STYLE_WHITE match no case in the style helpers,
	 * so like any unlisted value they get the white background and dark text.
	 */
	public static final int STYLE_DEFAULT = 1;
	public static final int STYLE_WHITE = 2;
	public static final int STYLE_RED = 3;
	public static final int STYLE_BLUE = 4;
	public static final int STYLE_GREEN = 5;
	public static final int STYLE_PURPLE = 6;
	public static final int STYLE_ORANGE = 7;
	
	/**
	 * The activity window's decor view, which holds container while the dialog is open;
	 * closeDialog removes container from it.
	 */
	private ViewGroup parent;
	private ViewGroup container;
	/**
	 * First child of container, replaced by setContentView; the width and padding setters act on
	 * it.
	 */
	private View contentView;
	
	private RelativeLayout rlBackground;
	private LinearLayout llDialog;
	private RelativeLayout containerHeader;
	private LinearLayout containerBody;
	private LinearLayout containerButtons;
	private LinearLayout llTransparentBody;
	
	private TextView titleHeader;
	private ImageView iconHeader;
	private TextView textBody;
	private ImageView iconBody;
	private CheckBox notShowAgain;
	private AutoResizeTextView btnAccept;
	private AutoResizeTextView btnCancel;
	private AutoResizeTextView btnRetry;
	
	private SimpleAnimation saIn;
	private SimpleAnimation saOut;
	
	private Context context;
	
	private Audio audio;
	/**
	 * Sound resource played by show(); it is 0 until setSound or setAudio changes it, and it plays
	 * only when an Audio is also set.
	 */
	private int resSound;
	
	public CustomDialog(Context context) {
		this(context, false);
	}
	
	/**
	 * context must be an Activity, because it is cast to reach the window; any other Context
	 * throws ClassCastException here.
	 */
	public CustomDialog(Context context, boolean hideContent) {
		this.context = context;
		
		parent = (ViewGroup) ((Activity) context).getWindow().getDecorView();	
		// The layout is inflated with no root, so the layout_ attributes on its root element are
		// not applied.
		container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_default, null);
		
		contentView = container.getChildAt(0);
		
		rlBackground = (RelativeLayout) container.findViewById(R.id.rl_Background);
		llDialog = (LinearLayout) container.findViewById(R.id.ll_Dialog);
		containerHeader = (RelativeLayout) container.findViewById(R.id.rl_ContainerHeader);
		containerBody = (LinearLayout) container.findViewById(R.id.ll_ContainerBody);
		containerButtons = (LinearLayout) container.findViewById(R.id.ll_ContainerButtons);
		llTransparentBody = (LinearLayout) container.findViewById(R.id.ll_TransparentBody);
		
		titleHeader = (TextView) container.findViewById(R.id.dialogTitleHeader);
		iconHeader = (ImageView) container.findViewById(R.id.dialogIconHeader);
		textBody = (TextView) container.findViewById(R.id.dialogTextBody);
		iconBody = (ImageView) container.findViewById(R.id.dialogIconBody);
		notShowAgain = (CheckBox) container.findViewById(R.id.dialogNotShowAgain);
		btnAccept = (AutoResizeTextView) container.findViewById(R.id.dialogBtnAccept);		
		btnCancel = (AutoResizeTextView) container.findViewById(R.id.dialogBtnCancel);
		btnRetry = (AutoResizeTextView) container.findViewById(R.id.dialogBtnRetry);
		
		// Hiding happens before the container is attached, so the hidden state is already in place
		// at the first layout.
		if(hideContent) hideContent();
		
		resSound = 0;
		
		// Attaching here, rather than in show, puts the overlay in the window as soon as it is
		// built; show only sizes and animates it.
		this.parent.addView(container);
	}
	
	public ViewGroup getContainer() {
		return container;
	}
	
	public View getContentView() {
		return contentView;
	}
	
	public ViewGroup getParentView() {
		return parent;
	}
	
	public View getBackgroundView() {
		return rlBackground;
	}
	
	public View getDialogView() {
		return llDialog;
	}
	
	/**
	 * Posting on the container delays the work until after the next layout pass, so the heights
	 * read below are measured values rather than 0.
	 */
	public void llDialog_Post(final SimpleAnimation anim) {
		container.post(new Runnable() {
			public void run() {
				showLogDimensions();
				
				// A fixed margin kept free above the dialog when the body height is capped below.
				int PADDING_TOP = (int) context.getResources().getDimension(R.dimen._75dp);
				// Index 1 of Screen.getDimens() is what showLogDimensions logs as the screen
				// height. Example: screen 1920, header 150, buttons 200 and padding 200 leave at
				// most 1370 px for the body.
				final int maxHeightPosible = Screen.getDimens()[1] - containerHeader.getHeight() - containerButtons.getHeight() - PADDING_TOP;
				Log.print("Max Height Posible (containerBody) : " + maxHeightPosible);
				
				// Only an overflowing body is capped. The cap goes on llTransparentBody, the
				// wrapper around containerBody, and keeps its current width. Example: a body 1600
				// px tall is more than 1370, so the wrapper becomes 1370 px. New params replace
				// the old ones, so any margins or weight the wrapper had are dropped.
				if (containerBody.getHeight() > maxHeightPosible) {
					llTransparentBody.setLayoutParams(new LinearLayout.LayoutParams(llTransparentBody.getWidth(), maxHeightPosible));
					// A second post logs the sizes again after the new height has been laid out.
					llTransparentBody.post(new Runnable() {
						public void run() {
							Log.print("*** NUEVO HEIGHT *** : " + maxHeightPosible);
							showLogDimensions();
						}
					});
				}
				
				// Runs in the same posted runnable, so the animation starts only after the height
				// check; a null anim just leaves the dialog shown.
				startAnimation(anim, false);
			}
		});
	}
	
	/**
	 * A null anim does nothing; resume is passed on unchanged to SimpleAnimation.start.
	 */
	public void startAnimation(SimpleAnimation anim, boolean resume) {
		if (anim != null) {
			anim.start(resume);
		}
	}
	
	/**
	 * With an exit animation, removal is handed to a runnable registered on saOut before it
	 * starts; without one, container is removed at once.
	 */
	public void closeDialog() {
		if (saOut != null) {
			saOut.addListenerGeneral(new Runnable() {
				public void run() {
					parent.removeView(container);
				}
			}, false).start(false);
		} else parent.removeView(container);
	}
	
	public CustomDialog setAudio(Audio audio) {
		this.audio = audio;
		return this;
	}
	
	/**
	 * Only stores the id; nothing plays unless an Audio is also set.
	 */
	public CustomDialog setSound(int resSound) {
		this.resSound = resSound;
		return this;
	}
	
	public CustomDialog setAudio(Audio audio, int resSound) {
		this.audio = audio;
		this.resSound = resSound;
		return this;
	}	
	
	/**
	 * The new view replaces everything inside container, including the inflated background and
	 * dialog frame. Only the eight fields below are looked up again. rlBackground, llDialog and
	 * the header, body, buttons and transparent-body containers still refer to the views of the
	 * inflated layout.
	 */
	public CustomDialog setContentView(View view) {
		container.removeAllViews();
		container.addView(view);
		
		contentView = view;
		
		View tmp = null;
		// instanceof is false for null, so a missing id and a view of another type both leave the
		// field null, and the matching setter then does nothing.
		tmp = contentView.findViewById(R.id.dialogTitleHeader); 				titleHeader = tmp instanceof TextView ? (TextView) tmp : null;
		tmp = contentView.findViewById(R.id.dialogIconHeader); 					iconHeader = tmp instanceof ImageView ? (ImageView) tmp : null;
		tmp = contentView.findViewById(R.id.dialogTextBody); 					textBody = tmp instanceof TextView ? (TextView) tmp : null;
		tmp = contentView.findViewById(R.id.dialogIconBody); 					iconBody = tmp instanceof ImageView ? (ImageView) tmp : null;
		tmp = contentView.findViewById(R.id.dialogNotShowAgain); 				notShowAgain = tmp instanceof CheckBox ? (CheckBox) tmp : null;	
		tmp = contentView.findViewById(R.id.dialogBtnAccept);					btnAccept = tmp instanceof AutoResizeTextView ? (AutoResizeTextView) tmp : null;
		tmp = contentView.findViewById(R.id.dialogBtnCancel); 					btnCancel = tmp instanceof AutoResizeTextView ? (AutoResizeTextView) tmp : null;
		tmp = contentView.findViewById(R.id.dialogBtnRetry); 					btnRetry = tmp instanceof AutoResizeTextView ? (AutoResizeTextView) tmp : null;
		
		return this;
	}
	
	/**
	 * width is in pixels or a LayoutParams constant such as MATCH_PARENT; setLayoutParams sets it
	 * again so the change is laid out.
	 */
	public CustomDialog setContentWidth(int width) {
		if (contentView != null) {
			ViewGroup.LayoutParams lp = contentView.getLayoutParams();
			lp.width =  width;
			contentView.setLayoutParams(lp);
		}
		return this;
	}
	
	public CustomDialog setContentPadding(int left, int top, int right, int bottom) {
		if (contentView != null) {
			contentView.setPadding(left, top, right, bottom);
		}
		return this;
	}
	
	/**
	 * The background and dialog frame become INVISIBLE, so they keep their space in the layout,
	 * while every other part becomes GONE. The content setters make their own view and section
	 * visible again, but none of them restores rlBackground or llDialog.
	 */
	public CustomDialog hideContent() {
		if (containerHeader != null) {
			containerHeader.setVisibility(View.GONE);
		}
		if (titleHeader != null) { 
			titleHeader.setVisibility(View.GONE);
		}
		if (iconHeader != null) { 
			iconHeader.setVisibility(View.GONE);
		}
		
		if (rlBackground != null) {
			rlBackground.setVisibility(View.INVISIBLE);
		}
		if (llDialog != null) {
			llDialog.setVisibility(View.INVISIBLE);
		}
		
		if (containerBody != null) {
			containerBody.setVisibility(View.GONE);
		}
		if (textBody != null) {
			textBody.setVisibility(View.GONE);
		}
		if (iconBody != null) { 
			iconBody.setVisibility(View.GONE);
		}
		if (notShowAgain != null) { 
			notShowAgain.setVisibility(View.GONE);
		}
		
		if (containerButtons != null) {
			containerButtons.setVisibility(View.GONE);
		}
		if (btnAccept != null) {
			btnAccept.setVisibility(View.GONE);
		}
		if (btnCancel != null) { 
			btnCancel.setVisibility(View.GONE);
		}
		if (btnRetry != null) { 
			btnRetry.setVisibility(View.GONE);
		}
		
		return this;
	}
	
	/**
	 * A null title hides only the text and leaves containerHeader as it is; a non-null title also
	 * reveals the header section.
	 */
	public CustomDialog setTitle(String title) {		
		if(titleHeader != null) { 
			if (title == null) {
				titleHeader.setVisibility(View.GONE);
			} else {
				titleHeader.setVisibility(View.VISIBLE);
				titleHeader.setText(title);
				containerHeader.setVisibility(View.VISIBLE);
			}
		}
		return this;
	}
	
	/**
	 * 0 makes the icon INVISIBLE rather than GONE, so it still takes its space in the header,
	 * unlike setIconBody.
	 */
	public CustomDialog setIconHeader(int resImg) {		
		if(iconHeader != null) { 
			if(resImg == 0) { 
				iconHeader.setVisibility(View.INVISIBLE);
			}
			else {
				iconHeader.setVisibility(View.VISIBLE);
				iconHeader.setImageResource(resImg);
				containerHeader.setVisibility(View.VISIBLE);
			}
		}
		return this;
	}
	
	/**
	 * A null text hides only the text view; containerBody stays as it is.
	 */
	public CustomDialog setTextBody(String text) {	
		if(textBody != null) { 	
			if (text == null) {
				textBody.setVisibility(View.GONE);
			}
			else {
				textBody.setVisibility(View.VISIBLE);
				textBody.setText(text);
				containerBody.setVisibility(View.VISIBLE);
			}
		}
		return this;
	}
	
	public CustomDialog setIconBody(int resImg) {	
		if(iconBody != null) { 
			if(resImg == 0) {
				iconBody.setVisibility(View.GONE);
			}
			else {
				iconBody.setVisibility(View.VISIBLE);
				iconBody.setImageResource(resImg);
				containerBody.setVisibility(View.VISIBLE);
			}
		}
		
		return this;
	}
	
	/**
	 * Only toggles visibility; no method of this class reads whether the box is checked.
	 */
	public CustomDialog setNotShowAgain(boolean notShowAgain) {
		if(this.notShowAgain != null) {
			if(!notShowAgain) {
				this.notShowAgain.setVisibility(View.GONE);
			}
			else {
				this.notShowAgain.setVisibility(View.VISIBLE);
				containerBody.setVisibility(View.VISIBLE);
			}
		}
		return this;
	}
	
	/**
	 * A null runnable hides the button but leaves containerButtons visible if another button
	 * showed it. A button the content lacks is skipped.
	 */
	public CustomDialog setBtnAccept(final Runnable r) {	
		if(r != null && btnAccept != null) { 
			btnAccept.setVisibility(View.VISIBLE);
			btnAccept.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					r.run();
				}
			});
			containerButtons.setVisibility(View.VISIBLE);
		}
		else if(btnAccept != null) {
			btnAccept.setVisibility(View.GONE);
		}
		return this;
	}
	
	/**
	 * Same rules as setBtnAccept, for the cancel button.
	 */
	public CustomDialog setBtnCancel(final Runnable r) {	
		if(r != null && btnCancel != null) {
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					r.run();
				}
			});
			containerButtons.setVisibility(View.VISIBLE);
		} else if(btnCancel != null) {
			btnCancel.setVisibility(View.GONE);
		}
		return this;
	}
	
	/**
	 * Same rules as setBtnAccept, for the retry button.
	 */
	public CustomDialog setBtnRetry(final Runnable r) {	
		if(r != null && btnRetry != null) {
			btnRetry.setVisibility(View.VISIBLE);
			btnRetry.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					r.run();
				}
			});
			containerButtons.setVisibility(View.VISIBLE);
		} else if(btnRetry != null) {
			btnRetry.setVisibility(View.GONE);
		}
		return this;
	}
	
	/**
	 * Each argument follows its own setter's rule: a null string or a resource id of 0 hides that
	 * part, and false hides the checkbox.
	 */
	public CustomDialog setContent(String title, String textBody, int resImgHeader, int resImgBody, boolean notShowAgain) {
		setTitle(title);
		setTextBody(textBody);
		setIconHeader(resImgHeader);
		setIconBody(resImgBody);
		setNotShowAgain(notShowAgain);
		
		return this;
	}
	
	/**
	 * Used by show() and show(int); show(SimpleAnimation) uses its own animation for that call
	 * instead.
	 */
	public CustomDialog setAnimationIn(SimpleAnimation anim) {
		saIn = anim;
		return this;
	}
	
	/**
	 * Read by closeDialog; without it the dialog is removed with no animation.
	 */
	public CustomDialog setAnimationOut(SimpleAnimation anim) {
		saOut = anim;
		return this;
	}	
	
	public void show() {
		show(resSound, saIn);
	}	
	
	public void show(int resSound) {
		show(resSound, saIn);
	}
	
	public void show(SimpleAnimation anim) {
		show(resSound, anim);
	}	
	
	/**
	 * The sound starts at once, while the animation waits for the posted layout pass, so the sound
	 * can begin before the dialog appears.
	 */
	public void show(int resSound, SimpleAnimation anim){
		llDialog_Post(anim);
		if(audio != null) audio.playEffect(resSound);
	}
	
	/**
	 * setTextAppearance(Context, int) applies the text attributes of a style resource; a missing
	 * title view is skipped.
	 */
	public CustomDialog setHeaderAppearance(int resid) {
		if(titleHeader != null)
			titleHeader.setTextAppearance(context,  resid);
		return this;
	}
	
	public CustomDialog setBodyAppearance(int resid) {
		if(textBody != null)
			textBody.setTextAppearance(context,  resid);
		return this;
	}
	
	public CustomDialog setFooterAppearance(int resid) {
		if(notShowAgain != null)
			notShowAgain.setTextAppearance(context,  resid);
		return this;
	}
	
	public CustomDialog setButtonsAppearance(int resid) {
		// The appearance goes to the buttons cached now, before the lookup below refreshes the
		// fields.
		if(btnAccept != null)
			btnAccept.setTextAppearance(context,  resid);
		if(btnCancel != null)
			btnCancel.setTextAppearance(context,  resid);
		if(btnRetry != null)
			btnRetry.setTextAppearance(context,  resid);
		
		// The buttons are looked up again in the current container, so after setContentView they
		// come from the new content. As in setContentView, a view of another type becomes null.
		View tmp = container.findViewById(R.id.dialogBtnAccept);		btnAccept = tmp instanceof AutoResizeTextView ? (AutoResizeTextView) tmp : null;
		tmp = container.findViewById(R.id.dialogBtnCancel);				btnCancel = tmp instanceof AutoResizeTextView ? (AutoResizeTextView) tmp : null;
		tmp = container.findViewById(R.id.dialogBtnRetry);				btnRetry = tmp instanceof AutoResizeTextView ? (AutoResizeTextView) tmp : null;
		return this;
	}
	
	/**
	 * A new background drawable can bring its own padding, so the dialog's padding is read first
	 * and set again afterwards to keep the inner spacing.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public CustomDialog setBackground(Drawable background) {
		// Get current padding
		int pb = llDialog.getPaddingBottom();
		int pt = llDialog.getPaddingTop();
		int pr = llDialog.getPaddingRight();
		int pl = llDialog.getPaddingLeft();
		
		// setBackground exists from API 16; older versions use the deprecated
		// setBackgroundDrawable.
		if(Compatibility.SDK_FROM_16)
			llDialog.setBackground(background);
		else llDialog.setBackgroundDrawable(background);
		
		// Set previous padding
		llDialog.setPadding(pl, pt, pr, pb);
		
		return this;
	}
	
	/**
	 * Sets the background and the header, body and footer text; the buttons keep their appearance.
	 * Example: STYLE_RED gives rectangle_red with Light text styles, while STYLE_BLUE gives
	 * rectangle_blue with Dark ones.
	 */
	public CustomDialog setStyle(int style) {
		int b = getBackground(style);
		setBackground(context.getResources().getDrawable(b));
		
		int ah = getHeaderStyle(style);
		setHeaderAppearance(ah);
		
		int ab = getBodyStyle(style);
		setBodyAppearance(ab);
		
		int af = getFooterStyle(style);
		setFooterAppearance(af);
		
		return this;
	}

	/** STYLES */
	private static int getBackground(int style) {
		// Any code without a case, including STYLE_DEFAULT, STYLE_WHITE and numbers outside 1 to
		// 7, falls back to the white rectangle.
		int background = R.drawable.rectangle_white;
		switch (style) {
		case CustomDialog.STYLE_RED:
			background = R.drawable.rectangle_red;
			break;
		case CustomDialog.STYLE_BLUE:
			background = R.drawable.rectangle_blue;
			break;
		case CustomDialog.STYLE_GREEN:
			background = R.drawable.rectangle_green;
			break;
		case CustomDialog.STYLE_PURPLE:
			background = R.drawable.rectangle_purple;
			break;
		case CustomDialog.STYLE_ORANGE:
			background = R.drawable.rectangle_orange;
			break;
		}
		return background;
	}
	
	private static int getHeaderStyle(int style) {
		// Only STYLE_RED and STYLE_PURPLE switch the title to the Light appearance; every other
		// code keeps Dark.
		int ah = R.style.Toast_Title_TextAppearance_Dark;
		switch (style) {
		case CustomDialog.STYLE_RED:
			ah = R.style.Toast_Title_TextAppearance_Light;
			break;
		case CustomDialog.STYLE_PURPLE:
			ah = R.style.Toast_Title_TextAppearance_Light;
			break;		
		}
		return ah;
	}
	
	private static int getBodyStyle(int style) {
		// Same choice as the header: Light only for STYLE_RED and STYLE_PURPLE.
		int ab = R.style.Toast_Text_TextAppearance_Dark;
		switch (style) {
		case CustomDialog.STYLE_RED:
			ab = R.style.Toast_Text_TextAppearance_Light;
			break;
		case CustomDialog.STYLE_PURPLE:
			ab = R.style.Toast_Text_TextAppearance_Light;
			break;		
		}
		return ab;
	}
	
	private static int getFooterStyle(int style) {
		// The footer (the checkbox) uses the same text styles as the body.
		int af = R.style.Toast_Text_TextAppearance_Dark;
		switch (style) {
		case CustomDialog.STYLE_RED:
			af = R.style.Toast_Text_TextAppearance_Light;
			break;
		case CustomDialog.STYLE_PURPLE:
			af = R.style.Toast_Text_TextAppearance_Light;
			break;		
		}
		return af;
	}
	
	/** LOGS */
	public void showLogDimensions() {
		// Logs measured sizes in pixels; called before layout, every view reports 0 x 0.
		Log.print("PANTALLA - (Width x Height): " + Screen.getDimens()[0] + " x " + Screen.getDimens()[1]);
		Log.print("container (TOTAL) - (Width x Height): " + container.getWidth() + " x " + container.getHeight());
		Log.print("rl_Background - (Width x Height): " + rlBackground.getWidth() + " x " + rlBackground.getHeight());
		Log.print("ll_Dialog - (Width x Height): " + llDialog.getWidth() + " x " + llDialog.getHeight());
		Log.print("-> rl_ContainerHeader - (Width x Height): " + containerHeader.getWidth() + " x " + containerHeader.getHeight());
		Log.print("-> ll_TransparentBody - (Width x Height): " + llTransparentBody.getWidth() + " x " + llTransparentBody.getHeight());
		Log.print("--> llContainerBody - (Width x Height): " + containerBody.getWidth() + " x " + containerBody.getHeight());
		// notShowAgain is guarded because setContentView can set it to null.
		if (notShowAgain != null)
			Log.print("--> dialogNotShowAgain - (Width x Height): " + notShowAgain.getWidth() + " x " + notShowAgain.getHeight());
		Log.print("-> ll_ContainerButtons - (Width x Height): " + containerButtons.getWidth() + " x " + containerButtons.getHeight());
	}
	
}
