/*
 * Shows which of three banner pages is current by coloring three circle views. Every constructor
 * runs initView, which inflates the page_indicator layout into this FrameLayout and looks up the
 * circles, so setCurrentPosition can be called as soon as the view exists.
 */
package com.android.mobo.fun;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.mobo.neumorphic.shapes.CircleView;
import com.vemoji.sticker.R;

public class BannerPageIndicator extends FrameLayout {
    private CircleView viewGuidePage1;
    private CircleView viewGuidePage2;
    private CircleView viewGuidePage3;
    
	public BannerPageIndicator(Context context) {
		super(context);
		initView();
	}

	public BannerPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BannerPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	private void initView() {
		inflate(getContext(), R.layout.page_indicator, this);
		viewGuidePage1 = findViewById(R.id.circle_guide_page_1);
        viewGuidePage2 = findViewById(R.id.circle_guide_page_2);
        viewGuidePage3 = findViewById(R.id.circle_guide_page_3);
    }
	
	/**
	 * Paints the circle at the given index white and the other two gray. A position outside 0 to
	 * 2, such as 3, leaves all three gray.
	 */
	public void setCurrentPosition(int position) {
		viewGuidePage1.setBackground_color(
		        position == 0?
                        Color.WHITE:
                        Color.GRAY
        );
		viewGuidePage2.setBackground_color(
                position == 1?
                        Color.WHITE:
                        Color.GRAY
        );
		viewGuidePage3.setBackground_color(
                position == 2?
                        Color.WHITE:
                        Color.GRAY
        );
    }
}
