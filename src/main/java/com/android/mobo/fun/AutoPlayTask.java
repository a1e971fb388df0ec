package com.android.mobo.fun;

import android.os.Handler;

import androidx.viewpager2.widget.ViewPager2;

public class AutoPlayTask {

	private Handler handler = new Handler();
	private ViewPager2 page;
	private HomeFragment.OnPageChangeCallback callback;
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			if (callback.isAutoPlay()) {
				// setCurrentItem为切换页面
				int max_banner_num = 5;
				// Advances one page and wraps at 5, e.g. item 4 goes to 0.
				int currentItem = (page.getCurrentItem() + 1) % max_banner_num;
				page.setCurrentItem(currentItem, true);
				// The task reposts itself, so one runTask call starts a loop on this handler
				// that runs until stopTask.
				handler.postDelayed(this, 3000);
			} else {
				//若手动切换过页面，延迟5秒后再恢复自动切换
				handler.postDelayed(this, 5000);
				callback.setIsAutoPlay(true);
			}
		}
	};
	
	public AutoPlayTask(ViewPager2 page, HomeFragment.OnPageChangeCallback callback) {
		this.page = page;
		this.callback = callback;
	}

	public void runTask(){
		handler.postDelayed(task, 2000);
	}

	public void stopTask(){
		handler.removeCallbacks(task);
	}
}
