package solralin.android.views;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text size is the largest one, up to the size set (in the layout, by setTextSize or
 * by setTextAppearance), at which its text fits inside the view's padding with no word broken.
 */
public class AutoResizeTextView extends TextView {
	private static final float MIN_TEXT_SIZE_PX = 1f;

	private float maxTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		maxTextSize = getTextSize();
		resizeText();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setTextAppearance(Context context, int resId) {
		super.setTextAppearance(context, resId);
		maxTextSize = getTextSize();
		resizeText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resizeText();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		resizeText();
	}

	private void resizeText() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		// Called from TextView's constructor before maxTextSize is set, and before the first layout.
		if (maxTextSize <= 0 || width <= 0 || height <= 0) {
			return;
		}
		float size = maxTextSize;
		if (!fits(size, width, height)) {
			// Halves the gap between a size that fits and one that does not.
			float low = MIN_TEXT_SIZE_PX;
			while (size - low > 0.5f) {
				float middle = (low + size) / 2;
				if (fits(middle, width, height)) {
					low = middle;
				} else {
					size = middle;
				}
			}
			size = low;
		}
		if (size != getTextSize()) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@SuppressWarnings("deprecation")
	private boolean fits(float size, int width, int height) {
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(size);
		String text = getText().toString();
		for (String word : text.split("\\s+")) {
			if (paint.measureText(word) > width) {
				return false;
			}
		}
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
		return layout.getHeight() <= height;
	}
}
