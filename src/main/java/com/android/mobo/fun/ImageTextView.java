/*
 * Centers its text together with a left or right compound drawable by shifting the canvas before
 * the normal text view drawing.
 */
package com.android.mobo.fun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ImageTextView extends AppCompatTextView {


	public ImageTextView(Context context) {
		super(context);
	}

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onDraw(Canvas canvas) {
	    Drawable left = getCompoundDrawables()[0];
		
		if (left != null) {
			// Measures the text, drawable and padding, then shifts the canvas by half the leftover
			// width. In a 300 px view with 100 px text, a 24 px icon and 6 px padding, the shift
			// is 85 px.
			float contentWidth = getPaint().measureText(getText().toString());
            float spacing = getCompoundDrawablePadding();
            float contentLength = contentWidth + left.getIntrinsicWidth() + spacing;

			canvas.translate((getWidth() - contentLength) / 2, 0);
		}

		//set button type image at right, keep text at central
        Drawable right = getCompoundDrawables()[2];
		if (right != null){
			float contentWidth = getPaint().measureText(getText().toString());
			float spacing = getCompoundDrawablePadding();
			float contentLength = contentWidth + right.getIntrinsicWidth() + spacing;
            // Setting the right padding to the width the content leaves unused places the right
            // drawable just after the text instead of at the view's edge, before the canvas shift.
            setPadding(0,0, (int)(getWidth()-contentLength),0);
			canvas.translate((getWidth() - contentLength) / 2, 0);
		}
		
		super.onDraw(canvas);

	}
}
