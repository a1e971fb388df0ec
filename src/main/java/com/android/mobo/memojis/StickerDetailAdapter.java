/*
 * Binds a list of sticker entries to a grid, one ImageView cell per entry. onBindViewHolder reads
 * the entry's thumbnail URL, Glide loads it into the cell, and a tap opens a StickerDialog with
 * that same URL. The list is kept as passed in, without a copy, and its size is the item count.
 */
package com.android.mobo.memojis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mobo.network.NetStickerPack;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * The pack screen's grid: a cell per sticker showing its thumbnail. A tap previews that sticker in
 * a StickerDialog.
 */
public class StickerDetailAdapter extends RecyclerView.Adapter<StickerDetailAdapter.ItemViewHolder> {

    private Context mContext;
    private List<NetStickerPack.StickerPackData.StickerUrl> mStickers;

    /**
     * cateName is the pack's name; the cells need only the stickers' URLs.
     */
    public StickerDetailAdapter(Context context, String cateName, List<NetStickerPack.StickerPackData.StickerUrl> stickers) {
        mContext = context;
        mStickers = stickers;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.sticker_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The URL is held in a final local so the listener opens the thumbnail bound here; each
        // rebind of the holder replaces the listener with one for its new position.
        final String url = mStickers.get(position).thumbnail;
        Glide.with(mContext).load(url).into(holder.mImage);
        holder.itemView.setOnClickListener(v -> new StickerDialog(mContext, url).show());
    }

    @Override
    public int getItemCount() {
        return mStickers.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImage;

        ItemViewHolder(View itemView) {
            super(itemView);
            // The cast requires sticker_detail_item's root view to be the ImageView itself; any
            // other root type throws ClassCastException here.
            mImage = (ImageView) itemView;
        }
    }
}
