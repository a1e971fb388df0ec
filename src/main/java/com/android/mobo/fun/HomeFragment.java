/*
 * Builds the home screen: a paging banner with a dot indicator, a category grid that expands and
 * collapses, and two horizontal lists of latest and ranked packs. Tapping any of these opens
 * StickerDetailsActivity. The banner's OnPageChangeCallback keeps the indicator in step and clears
 * the autoplay flag while the user drags. AutoPlayTask reads that flag and sets it back as it
 * advances the pager. The task starts in onCreateView after initView has created the pager and
 * callback, and it stops in onDestroyView.
 */
package com.android.mobo.fun;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.mobo.memojis.StickerDetailsActivity;
import com.vemoji.sticker.R;

public class HomeFragment extends Fragment implements GridViewAdapter.OnGridClickListener, RecyclerViewAdapter.onItemClickListener, View.OnClickListener {

    /**
     * These type codes are passed to RecyclerViewAdapter to choose which section an adapter
     * serves.
     */
    public static final int BANNER = 1;
    public static final int LATEST = 2;
    public static final int RANK   = 3;
    /**
     * This is the number of real banner pages, and positions 0 and COUNT+1 act as wrap-around
     * copies. AutoPlayTask cycles through five positions, 0 to COUNT+1.
     */
    public static final int COUNT  = 3;
    /**
     * Number of cells the collapsed category grid shows.
     */
    public static final int GRID_COUNT = 6;

    private OnPageChangeCallback mBannerPageCallback;

    private ViewPager2 mBannerPage;
    private BannerPageIndicator mPageIndicator;
    private MyGridView mClassificationGrid;
    private GridViewAdapter mGridAdapter;
    private RecyclerView mLatestPage;
    private RecyclerView mRankPage;
    private ImageTextView mMoreText;
    private AutoPlayTask mTask;

    public static HomeFragment newInstance() {

        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.home_fragment, container, false);
        initView(mainView);
        // initView must run first, because the task needs the pager and callback that it creates.
        startBannerTurn();

        return mainView;
    }


    private void initView(View view) {
        mBannerPage = view.findViewById(R.id.banner_view);
        mPageIndicator = view.findViewById(R.id.indicator);
        mBannerPage.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        RecyclerViewAdapter bannerAdapter = new RecyclerViewAdapter(getContext(), BANNER, this);
        mBannerPage.setAdapter(bannerAdapter);

        mBannerPageCallback = new OnPageChangeCallback(mBannerPage, COUNT);
        mBannerPage.registerOnPageChangeCallback(mBannerPageCallback);

        mClassificationGrid = view.findViewById(R.id.classify_gridview);

        mGridAdapter = new GridViewAdapter(getContext(), this);
        mClassificationGrid.setAdapter(mGridAdapter);


        mLatestPage = view.findViewById(R.id.banner_latest);
        mLatestPage.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        RecyclerViewAdapter latestAdapter = new RecyclerViewAdapter(getContext(), LATEST, this);
        mLatestPage.setAdapter(latestAdapter);

        // Leaves a 15 pixel gap to the right of each item.
        mLatestPage.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.right = 15;
            }
        });


        mRankPage = view.findViewById(R.id.banner_rank);
        mRankPage.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        RecyclerViewAdapter rankAdapter = new RecyclerViewAdapter(getContext(), RANK, this);
        mRankPage.setAdapter(rankAdapter);
        mRankPage.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.right = 15;
            }
        });
        mMoreText = view.findViewById(R.id.more_text);
        mMoreText.setOnClickListener(this);
    }

    /**
     * On idle, the pager jumps without animation from an edge copy to the real page it mirrors, so
     * swiping looks endless. With count 3, settling on 0 moves to 3 and settling on 4 moves to 1.
     */
    public class OnPageChangeCallback extends ViewPager2.OnPageChangeCallback {

        private ViewPager2 viewPager2;
        boolean isAutoPlay = true;
        private int count;

        public OnPageChangeCallback(ViewPager2 viewPager2, int count) {
            this.viewPager2 = viewPager2;
            this.count = count;
        }

        public boolean isAutoPlay() {
            return isAutoPlay;
        }
        public void setIsAutoPlay(boolean autoPlay) {
            isAutoPlay = autoPlay;
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Maps a pager position to a dot: position 1 lights dot 1, 3 lights dot 0 and 4 lights
            // dot 1.
            mPageIndicator.setCurrentPosition(position%COUNT);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            switch (state) {
                case ViewPager2.SCROLL_STATE_IDLE: // 空闲状态
                    if (viewPager2.getCurrentItem() == 0) {
                        viewPager2.setCurrentItem(count, false);
                    } else if (viewPager2.getCurrentItem() == count + 1) {
                        viewPager2.setCurrentItem(1, false);
                    }
                    break;
                case ViewPager2.SCROLL_STATE_DRAGGING: // 拖动状态
                    // On its next run AutoPlayTask sees this flag and waits five seconds instead
                    // of advancing, then sets the flag back to true.
                    isAutoPlay = false;
                    break;
            }
        }
    }


    private void startBannerTurn() {

        mTask = new AutoPlayTask(mBannerPage, mBannerPageCallback);
        mTask.runTask();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner turns only while the view that onCreateView started it on lives.
        mTask.stopTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onGridClicked(String stickerPackName) {
        startDetailActivity(stickerPackName);
    }

    @Override
    public void onItemClicked(String stickerPackName, String stickerPackDisplayName) {
        startDetailActivity(stickerPackName, stickerPackDisplayName);
    }

    private void startDetailActivity(String stickerPackName) {
        // Grid clicks carry no display name, so that extra is left off the intent.
        startDetailActivity(stickerPackName, null);
    }

    private void startDetailActivity(String stickerPackName, String stickerPackDisplayName) {
        Intent intent = new Intent(getContext(), StickerDetailsActivity.class);
        intent.putExtra(StickerDetailsActivity.EXTRA_STICKER_PACK_NAME, stickerPackName);
        if(stickerPackDisplayName != null)
            intent.putExtra(StickerDetailsActivity.EXTRA_STICKER_PACK_DISPLAY_NAME, stickerPackDisplayName);
        getContext().startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.more_text) {
            Drawable drawable;
            // A count above GRID_COUNT means the grid is expanded, so a click collapses it and
            // shows the down arrow. Otherwise the click shows every config and the up arrow. With
            // GRID_COUNT or fewer configs, reset leaves the count unchanged and only the label and
            // arrow flip.
            if(mGridAdapter.getCount() > GRID_COUNT) {
                mGridAdapter.setCount(GRID_COUNT);
                mMoreText.setText("More");
                drawable = getContext().getResources().getDrawable(R.drawable.arrow_down);
                mMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
            else {
                mGridAdapter.reset();
                mMoreText.setText("Collapse");
                drawable = getContext().getResources().getDrawable(R.drawable.arrow_up);
                mMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        }
    }
}
