package com.android.mobo.fun;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mobo.ads.EventConstant;
import com.android.mobo.memojis.FirebaseTracker;
import com.android.mobo.memojis.MainApplication;
import com.android.mobo.network.HomeConfig;
import com.bumptech.glide.Glide;
import com.vemoji.sticker.R;

import java.util.ArrayList;

/**
 * The home screen's banner pages and its Latest and Ranking rows, from the home config.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ItemViewHolder> {

    private Context mContext;
    private int mType;
    private onItemClickListener mListener;
    private ArrayList<HomeConfig.StickerPackConfig> mItems;

    public RecyclerViewAdapter(Context context, int type, onItemClickListener listener) {
        mContext = context;
        mType = type;
        mListener = listener;
        HomeConfig config = MainApplication.getHomeConfig();
        mItems = type == HomeFragment.BANNER ? config.banner
                : type == HomeFragment.LATEST ? config.latest : config.rank;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewPager2 needs its pages to fill it, so banner_item is match_parent both ways.
        int layout = mType == HomeFragment.BANNER ? R.layout.banner_item : R.layout.row_item;
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Banner page p shows banner p % COUNT, the dot it lights, e.g. with 3 banners pages 0..4
        // show banners 0, 1, 2, 0, 1: wrap pages 0 and COUNT + 1 match pages COUNT and 1.
        final int index = mType == HomeFragment.BANNER ? position % HomeFragment.COUNT : position;
        final HomeConfig.StickerPackConfig item = mItems.get(index);
        Glide.with(mContext).load(item.url).into(holder.mImage);
        if (holder.mName != null) {
            holder.mName.setText(item.displayName);
        }
        holder.itemView.setOnClickListener(v -> {
            String event = mType == HomeFragment.BANNER ? EventConstant.BANNER_CLICK
                    : mType == HomeFragment.LATEST ? EventConstant.LATEST_CLICK : EventConstant.RANKING_CLICK;
            FirebaseTracker.getInstance().track(String.format(event, index));
            mListener.onItemClicked(item.packName, item.displayName);
        });
    }

    @Override
    public int getItemCount() {
        return mType == HomeFragment.BANNER ? HomeFragment.COUNT + 2 : mItems.size();
    }

    public interface onItemClickListener {
        void onItemClicked(String stickerPackName, String stickerPackDisplayName);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImage;
        /**
         * Null on banner pages, which show only the image.
         */
        private TextView mName;

        ItemViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mName = itemView.findViewById(R.id.text);
        }
    }
}
