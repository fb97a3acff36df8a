/*
 * A square cell showing a number with an optional letter above it, both inflated from a layout.
 * The two constructors call init, which sets defaults, overrides them from XML attributes, then
 * applies every value through the public setters, so XML and code configure the cell the same way.
 * setWithLetter shows or hides the letter and splits the height between the two text views by
 * layout weight. The listener overrides attach each listener to both children and to the cell
 * itself.
 */
package com.GalviTix;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import solralin.android.common.Compatibility;
import solralin.android.views.AutoResizeTextView;

public class Cell extends LinearLayout {

	private LinearLayout cell;
	private AutoResizeTextView letter;
	private AutoResizeTextView number;
	/**
	 * Kept for the two-argument setTextAppearance calls and for fixTextSize2.
	 */
	private Context context;
	private boolean withLetter;
	private float letterSize;
	private float numberSize;
	private String letterText;
	private String numberText;
	
	
	public Cell(Context context) {
		super(context);
		init(context, null, 0);
	}
	
    public Cell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
     }
	
	
	
	/**
	 * Both constructors pass defStyle as 0.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		// With a weight sum of 1.0, the child weights of 0.4/0.6 or 1.0 set in setWithLetter are
		// fractions of the cell's height.
		setWeightSum(1.0f);
		
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // The children are attached under this view, so findViewById on the cell finds them. The
        // LinearLayout.LayoutParams casts in setWithLetter and setNumberMarginTop require their
        // parent to be a LinearLayout.
        inflater.inflate(R.layout.cell, this, true);
        letter = (AutoResizeTextView) findViewById(R.id.cell_tv_letter);
        number = (AutoResizeTextView) findViewById(R.id.cell_tv_number);
        
        // getDimension returns pixels, and these values are later passed to setTextSize(float).
        letterSize = context.getResources().getDimension(R.dimen._14dp); 
        numberSize = context.getResources().getDimension(R.dimen._18dp);
        letterText = "";
        numberText = "";
        withLetter = false;
        
        if (attrs != null) {
			// Indices into R.styleable.CellStyle
			final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CellStyle, defStyle, 0);
			withLetter = typedArray.getBoolean(4, withLetter);
			letterSize = typedArray.getDimension(0, letterSize);
			// getString returns null when the attribute is absent, replacing the empty default.
			letterText = typedArray.getString(1);
			numberSize = typedArray.getDimension(2, numberSize);
			numberText = typedArray.getString(3);
			// Recycled only after all five reads, since the array must not be used after recycle.
			typedArray.recycle();
		}
        
        
        // The text is set before its size because setLetterSize pads whatever text the letter view
        // already holds.
        setWithLetter(withLetter);
        setLetter(letterText);
        setLetterSize(letterSize);
        setNumber(numberText);
        setNumberSize(numberSize);
	}
	
	@Override
    @SuppressLint("NewApi")
	public void setBackgroundResource(int resid){
		
		// Padding is saved first because assigning a background drawable can replace the view's
		// padding with the drawable's own padding.
		int bottom = super.getPaddingBottom();
		int top = super.getPaddingTop();
		int right = super.getPaddingRight();
		int left = super.getPaddingLeft();
		
		// A resid of 0 or below clears the background; the compatibility flag chooses between
		// setBackground and the older setBackgroundDrawable.
		if (resid > 0)
			super.setBackgroundResource(resid);
		else
	    	if (Compatibility.SDK_FROM_16)
	    		super.setBackground(null);			
	    	else
	    		super.setBackgroundDrawable(null);
		
		super.setPadding(left, top, right, bottom);
	}
	
	public void setLetter(String text){
		letter.setText(text);
	}
	
	public void setLetter(String text, int resStyle){
		letter.setText(text);
		// A style that sets textSize replaces any size applied earlier by setLetterSize.
		letter.setTextAppearance(context, resStyle);
	}
	
	public void setNumber(String text){
		number.setText(text);
	}
	
	public String getNumber(){
		return number.getText().toString();
	}
	
	/**
	 * Returns the displayed text, so where fixTextSize padded it, the ideographic spaces are
	 * included.
	 */
	public String getLetter(){
		return letter.getText().toString();
	}
	
	public void setNumber(String text, int resStyle){
		number.setText(text);
		number.setTextAppearance(context, resStyle);
	}
	
	// Pads the text with ideographic spaces on API 12-15
	@SuppressWarnings("deprecation")
	private void fixTextSize(TextView textView){
		if (Compatibility.SDK_FROM_HONEYCOMB_MR1 && Build.VERSION.SDK_INT <= 15)
		{
			String text = textView.getText().toString().replace('\u3000', ' ').trim();
			text = '\u3000' + text + '\u3000';
			textView.setText(text);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void fixTextSize2(TextView textView){
		TextView tv = new TextView(context);

		if (Compatibility.SDK_FROM_HONEYCOMB_MR1 && Build.VERSION.SDK_INT <= 15)
		{
			tv.setLayoutParams(textView.getLayoutParams());
			tv.setText(textView.getText());
		}
	}
	
	
	public void setLetterSize(float letterSize){
		this.letterSize = letterSize;
		fixTextSize(letter);
		letter.setTextSize(letterSize);
	}
	
	public void setNumberSize(float numberSize){
		this.numberSize = numberSize;
		fixTextSize2(number);
		number.setTextSize(numberSize);
		
	}
	
	/**
	 * A later call to setWithLetter overwrites this margin with its own value.
	 */
	public void setNumberMarginTop(int marginTop){
		LinearLayout.LayoutParams lpNumber = (LinearLayout.LayoutParams)number.getLayoutParams(); 
		lpNumber.topMargin = marginTop;    
		number.setLayoutParams(lpNumber);
	}
	
	public void setWithLetter(boolean withLetter){
		this.withLetter = withLetter;
		
		if (withLetter)
		{
			letter.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lpLetter = (LinearLayout.LayoutParams)letter.getLayoutParams(); 
			lpLetter.weight = 0.4f;   
			letter.setLayoutParams(lpLetter);
			
			LinearLayout.LayoutParams lpNumber = (LinearLayout.LayoutParams)number.getLayoutParams(); 
			lpNumber.weight = 0.6f;    
			
			// The resource dimension is read in pixels and truncated to int.
			lpNumber.topMargin = (int)getResources().getDimension(R.dimen._n3dp);
			number.setLayoutParams(lpNumber);
		}
		else
		{
			// GONE removes the letter from layout, so the number's weight of 1.0 fills the full
			// weight sum.
			letter.setVisibility(View.GONE);
			LinearLayout.LayoutParams lpNumber = (LinearLayout.LayoutParams)number.getLayoutParams(); 
			lpNumber.weight = 1.0f;    
			lpNumber.topMargin = 0;
			number.setLayoutParams(lpNumber);
		}
		
	}
	
	/**
	 * Only the text is cleared; sizes, visibility and weights are kept.
	 */
	public void clearText(){
		letter.setText("");
		number.setText("");
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Each child gets the listener as well so taps on the text views reach it. The View passed
		// to onClick is then whichever child or cell was tapped.
		letter.setOnClickListener(l);
		number.setOnClickListener(l);
		super.setOnClickListener(l);
	   
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		letter.setOnLongClickListener(l);
		number.setOnLongClickListener(l);
		super.setOnLongClickListener(l);
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		letter.setOnTouchListener(l);
		number.setOnTouchListener(l);
		super.setOnTouchListener(l);
	}
	
}
