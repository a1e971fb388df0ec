/*
 * Supplies the home screen's category grid with one cell per sticker pack config taken from the
 * app's home config. The visible cell count starts at GRID_COUNT or less, and setCount and reset
 * change it and trigger a redraw. getView derives each label from the config URL, adds a VIP badge
 * for certain names and loads the thumbnail with Glide. Each click logs a tracking event and then
 * goes either to the listener or to the purchase screen.
 */
package com.android.mobo.fun;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mobo.ads.EventConstant;
import com.android.mobo.billing.BillingManager;
import com.android.mobo.billing.PurchaseActivity;
import com.android.mobo.memojis.FirebaseTracker;
import com.android.mobo.memojis.MainApplication;
import com.android.mobo.network.HomeConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.vemoji.sticker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	private ArrayList<HomeConfig.StickerPackConfig> mClassification;
	private Context mContext;
	private OnGridClickListener mListener;
	private int mCount;
	/**
	 * Labels whose cells get the VIP badge and whose clicks check purchase state. Matching is
	 * exact and case-sensitive against the name getView derives from the URL.
	 */
	private static final List<String> vipName = Arrays.asList("Festival", "Accessories", "People");

	public GridViewAdapter(Context context, OnGridClickListener listener) {
		mContext = context;
		mListener = listener;
		mClassification = MainApplication.getHomeConfig().classification;
		// Caps the count at the list size so getView never indexes past the end. For example, 4
		// configs give 4 cells and 10 configs give 6.
		mCount = mClassification.size()<= HomeFragment.GRID_COUNT?
				mClassification.size(): HomeFragment.GRID_COUNT;
	}
	
	/**
	 * Clamps the request to the number of configs, so setCount(6) on a list of 4 shows 4 cells.
	 */
	public void setCount(int count) {
		mCount = count > mClassification.size()?
				mClassification.size():
					count;
		notifyDataSetChanged();
	}
	
	/**
	 * Shows every config; HomeFragment uses this to expand the grid.
	 */
	public void reset() {
		mCount = mClassification.size();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return   mCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// convertView is ignored, so a fresh cell is inflated on every call.
		view = LayoutInflater.from(mContext).inflate(R.layout.grid_item, null);
		HomeConfig.StickerPackConfig config = mClassification.get(position);
		String url  = config.url;
		// Takes the text between the last slash and the last dot of the URL, so
		// ".../img/Festival.png" gives "Festival". The URL must contain a dot after its last
		// slash, or substring throws.
		String name = url.substring(url.lastIndexOf("/")+1,
				url.lastIndexOf("."));
		((TextView)(view.findViewById(R.id.text))).setText(name);
		
		if(vipName.contains(name))
			view.findViewById(R.id.image_vip).setVisibility(View.VISIBLE);

		// set on listener
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                track(config.packName);
				// A cell whose name is not a VIP name goes to the listener, and so does any cell
				// once BillingManager reports a purchase. Otherwise the purchase activity opens.
				if (mListener != null && BillingManager.isPurchased() || !vipName.contains(name)) {
					mListener.onGridClicked(config.packName);
				} 
				else  if(vipName.contains(name) && !BillingManager.isPurchased()) {
					Intent intent = new Intent(mContext, PurchaseActivity.class);
					mContext.startActivity(intent);
				}
			}
		});

		ImageView image = view.findViewById(R.id.image);
		// Glide rounds the thumbnail's corners with a radius of 30 before placing it in the image
		// view.
		RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(30));
		Glide.with(mContext).load(url).apply(options).into(image);
		return view;
	}

	public interface OnGridClickListener {
		void onGridClicked(String id);
	}


    /**
     * Builds the event name by stripping whitespace, asterisks, dots, colons and ampersands from
     * the pack name and formatting the result into EventConstant.THUMBNAIL_CLICK. For example,
     * "Love & Heart" becomes "LoveHeart".
     */
    private void track(String packName){
        String name = String.format(EventConstant.THUMBNAIL_CLICK,packName.replaceAll("\\s*","")
                .replaceAll("\\*","")
                .replaceAll("\\.*","")
                .replaceAll(":*","")
                .replaceAll("&",""));
        FirebaseTracker.getInstance().track(name);
    }

}
