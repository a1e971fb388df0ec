/*
 * RecyclerView adapter listing sticker packs, with one footer row after the last pack. Each pack
 * row shows the pack's name and identifier and up to four sticker previews, and opens
 * StickerDetailsActivity when tapped. Its add icon forwards the pack to
 * OnAddButtonClickedListener, unless the pack is whitelisted, in which case it shows a check mark
 * and takes no clicks. setStickerPackList only swaps the list reference, so the caller must notify
 * the adapter to redraw.
 */
package com.android.mobo.memojis;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.mobo.sticker.Sticker;
import com.android.mobo.sticker.StickerPack;
import com.android.mobo.sticker.StickerPackLoader;

import java.util.List;

public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackAdapter.ItemViewHolder> {

    private Context mContext;
    private List<StickerPack> mStickerPacks;
    /**
     * View types: a pack row or the trailing footer row.
     */
    private static final int NORMAL_VIEW = 0;
    private static final int FOOT_VIEW = 1;

    public StickerPackAdapter(Context context, List<StickerPack> packList, final OnAddButtonClickedListener onAddButtonClickedListener) {
        mContext = context;
        mStickerPacks = packList;
        this.onAddButtonClickedListener = onAddButtonClickedListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == NORMAL_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_pack_item, parent, false);
            return new ItemViewHolder(view, viewType);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_pack_footer, parent, false);
            return new ItemViewHolder(view, viewType);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. With 3 packs the count is 4, so position 3 is
        // the footer.
        if (position == getItemCount() - 1) {
            return FOOT_VIEW;
        }else {
            return NORMAL_VIEW;
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        // The footer sits at index mStickerPacks.size(). Its holder has no bound views, so binding
        // stops here.
        if (position == mStickerPacks.size()) {
            return;
        }
        final StickerPack spack = mStickerPacks.get(position);
        holder.mName.setText(spack.name);
        holder.mInfo.setText(spack.identifier);
        holder.bindData(mContext, spack.identifier, spack.stickers);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), StickerDetailsActivity.class);
                // The pack goes along as an extra, but the details screen looks its data up by the
                // name extra. No display name is sent, so it shows the name.
                intent.putExtra(StickerDetailsActivity.EXTRA_STICKER_PACK_DATA, spack);
                intent.putExtra(StickerDetailsActivity.EXTRA_STICKER_PACK_NAME, spack.name);
                v.getContext().startActivity(intent);

            }
        });

        // The state is set on every bind because holders are recycled between packs.
        if (spack.getIsWhitelisted()) {
            holder.mAdd.setImageResource(R.drawable.ic_gou);
            holder.mAdd.setOnClickListener(null);
            holder.mAdd.setClickable(false);
        }else {
            holder.mAdd.setImageResource(R.drawable.ic_add);
            // setOnClickListener also makes the view clickable again, undoing setClickable(false)
            // left from a whitelisted pack that this holder showed before.
            holder.mAdd.setOnClickListener(v -> {
                onAddButtonClickedListener.onAddClicked(spack);
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer, so an empty list still yields a single footer row.
        return mStickerPacks.size() + 1;
    }

    /**
     * Does not notify the adapter; a redraw needs a notify call from the caller.
     */
    void setStickerPackList(List<StickerPack> stickerPackList) {
        mStickerPacks = stickerPackList;
    }

    /**
     * user has clicked the 'add to whatsapp' Icon on a sticker pack.
     */
    public interface OnAddButtonClickedListener {
        void onAddClicked(StickerPack stickerPack);
    }

    private final OnAddButtonClickedListener onAddButtonClickedListener;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView mName, mInfo;
        private ViewGroup[] mEmojis;
        private ImageView mAdd;

        public ItemViewHolder(View itemView, int viewType) {
            super(itemView);
            // Footer holders leave all view fields null; onBindViewHolder returns before touching
            // them.
            if (viewType == FOOT_VIEW) return;
            mName = itemView.findViewById(R.id.sticker_name);
            mInfo = itemView.findViewById(R.id.sticker_info);
            // Four fixed preview slots, each a container holding an image with id sticker.
            mEmojis = new ViewGroup[4];
            mEmojis[0] = itemView.findViewById(R.id.sticker1);
            mEmojis[1] = itemView.findViewById(R.id.sticker2);
            mEmojis[2] = itemView.findViewById(R.id.sticker3);
            mEmojis[3] = itemView.findViewById(R.id.sticker4);
            mAdd = itemView.findViewById(R.id.add);
        }

        public void bindData(Context context, String identifier, List<Sticker> stickers) {
            // At most four previews. Slots past the pack's sticker count are cleared, since the
            // holder may have shown another pack.
            int len = stickers.size() > 4 ? 4 : stickers.size();
            for (int i = 0; i < len; i++) {
                final Sticker sticker = stickers.get(i);
                ImageView img = mEmojis[i].findViewById(R.id.sticker);
                // Each preview is resolved from the pack identifier and the sticker's file name.
                img.setImageURI(StickerPackLoader.getStickerAssetUri(identifier, sticker.imageFileName));
            }
            for (int i = len; i < 4; i++) {
                ((ImageView) mEmojis[i].findViewById(R.id.sticker)).setImageDrawable(null);
            }

        }


    }
}
