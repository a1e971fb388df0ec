/*
 * A GridView that measures its height with an AT_MOST limit far above any real size, so it sizes
 * itself to fit all its rows.
 */
package com.android.mobo.fun;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

		public MyGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public MyGridView(Context context) {
			super(context);
		}

		public MyGridView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The shift keeps the size within the bits MeasureSpec uses for size, because the top
			// two bits hold the mode.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}
