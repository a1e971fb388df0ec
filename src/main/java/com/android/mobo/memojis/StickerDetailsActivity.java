/*
 * Shows one sticker pack, chosen by the name extra, as a four-column grid. Each thumbnail is
 * downloaded into the external cache under a folder named after the pack's category name with '&'
 * removed, and each file gets a content-provider row. The add button starts a background load and
 * validation of the local pack and calls the inherited addStickerPackToWhatsApp with that same
 * stripped name. onResume starts a whitelist check that switches between the add button and the
 * already-added label, and onPause cancels it.
 */
package com.android.mobo.memojis;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mobo.ads.EventConstant;
import com.android.mobo.network.NetStickerPack;
import com.android.mobo.sticker.Sticker;
import com.android.mobo.sticker.StickerPack;
import com.android.mobo.sticker.StickerPackLoader;
import com.android.mobo.sticker.StickerPackValidator;
import com.android.mobo.sticker.WhitelistCheck;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StickerDetailsActivity extends AddStickerPackActivity {

    private static final String TAG = StickerDetailsActivity.class.getSimpleName();
    /**
     * Server-side data for this pack: its category name and sticker URL items. It drives the
     * downloads, the grid and the identifiers.
     */
    private NetStickerPack.StickerPackData mPackData;

    public static final String EXTRA_STICKER_PACK_NAME = "sticker_name";

    public static final String EXTRA_STICKER_PACK_DISPLAY_NAME = "sticker_display_ame";
    public static final String EXTRA_STICKER_PACK_DATA = "sticker_pack";
    private static final String PACK_INDEX = "pack_index";

    private RecyclerView mGridView;
    private TextView mNameText;
    private ImageView mBackBtn;
    /**
     * Local pack record. LoadListAsyncTask fills its sticker list from a background thread.
     */
    private StickerPack mStickerPack;
    private TextView mAddBtn, mHasAddedText;
    private WhiteListCheckAsyncTask whiteListCheckAsyncTask;
    /**
     * Scoped to the grid view through Glide.with, so downloads follow the lifecycle Glide attaches
     * to that view.
     */
    private RequestManager mRequestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_detail_activity);

        mGridView = findViewById(R.id.grid_view);
        mRequestManager = Glide.with(mGridView);
        mBackBtn = findViewById(R.id.back_img);
        mBackBtn.setOnClickListener(v -> onBackPressed());
        mNameText = findViewById(R.id.name);
        mAddBtn = findViewById(R.id.add_btn);
        mHasAddedText = findViewById(R.id.has_added);

        String name = getIntent().getStringExtra(EXTRA_STICKER_PACK_NAME);
        String displayName = getIntent().getStringExtra(EXTRA_STICKER_PACK_DISPLAY_NAME);
        // Falls back to the plain name when the display-name extra is missing or empty.
        // StickerPackAdapter sends only the name.
        mNameText.setText(TextUtils.isEmpty(displayName) ? name : displayName);

        mStickerPack = MainApplication.getSingleStickerPack(name);
        // Both lookups use name. mPackData is dereferenced by downloadStickers, the add click
        // handler and onResume.
        mPackData = MainApplication.getNetStickerPack().getStickerUrls(name);

        // Downloads start before the grid is built. Each file is registered with the content
        // provider as soon as it is in place.
        downloadStickers();
        mAddBtn.setOnClickListener(view -> {
            FirebaseTracker.getInstance().track(EventConstant.EMOJI_DOWNLOAD_CLICK);
            // The load task runs in the background while the add request below goes out at once,
            // so the request does not wait for loading or validation.
            new LoadListAsyncTask(this).execute();
            // replaceAll removes every '&'. For example, "Food & Drink" becomes "Food  Drink",
            // with two spaces. The result serves as both arguments.
            String identifier = mPackData.cate_name.replaceAll("&", "");
            addStickerPackToWhatsApp(identifier, identifier);
        });

        initData();
    }

    private void downloadStickers() {
        // Thumbnails go under the app's external cache directory, one subfolder per pack.
        String path = getExternalCacheDir().getAbsolutePath();
        for (NetStickerPack.StickerPackData.StickerUrl stickerUrl : mPackData.items) {
            savePicture(path, stickerUrl.thumbnail);
        }
    }

    /**
     * @param path      被保存到的文件路径
     * @param url 网络图片路径，Uri
     */
    public void savePicture(final String path, final String url) {

        // Keeps the text after the last '/', so "a/b/smile.webp" gives "smile.webp". A URL with no
        // '/' gives index -1 + 1 = 0, the whole string.
        final String fileName = url.substring(url.lastIndexOf("/") + 1);

        final String packName = mPackData.cate_name.replace("&", "");
        File fileAssetPack = new File(path + "/" + packName);
        if (!fileAssetPack.exists()) {
            // mkdir creates only this one level, relying on the cache directory already existing.
            fileAssetPack.mkdir();
        }
        File fileAsset = new File(path + "/" + packName + "/" + fileName);
        if (fileAsset.exists() && fileAsset.isFile()) {//已缓存：只更新 ContentProvider
            Log.i(TAG, "file is alreadly exist:" + fileAsset.getAbsolutePath());
            updateContentProvider(packName, fileName);
            return;
        }

        // downloadOnly fetches the raw file into Glide's cache, and preload starts the request
        // without a view target. The listener then copies the file into the pack folder.
        mRequestManager.downloadOnly()
                .load(url).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                // Returning false leaves failure handling to Glide. Nothing is copied and no
                // provider row is added for this sticker.
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                String packName = mPackData.cate_name.replace("&", "");
                File fileAssetPack = new File(path + "/" + packName);
                if (!fileAssetPack.exists()) {
                    fileAssetPack.mkdir();
                }
                File file = new File(path + "/" + packName + "/" + fileName);
                // Checked again on completion because the same file name may have been written
                // while this download ran, for example by two items whose URLs end in the same
                // name.
                if (file.exists() && file.isFile()) {//已缓存：只更新 ContentProvider
                    Log.i(TAG, "file is alreadly exist:" + file.getAbsolutePath());
                    updateContentProvider(packName, fileName);
                    // Returning true tells Glide the listener has consumed the result.
                    return true;
                }

                Log.i(TAG, file.getAbsolutePath());
                // Copy errors are only printed, so the provider row is still inserted even if the
                // copy failed.
                Util.copy(resource, file);
                updateContentProvider(packName, fileName);

                return true;
            }

        })
                .preload();

    }

    /**
     * Inserts one row per sticker file. The row and the URI both use the &-stripped identifier.
     */
    private void updateContentProvider(String identifier, String fileName) {

        ContentResolver contentResolver = getContentResolver();
        Uri uri = StickerPackLoader.getStickerListUri(identifier);
        if (uri == null) {
            // Without a sticker-list URI for the identifier the insert cannot happen, so this
            // throws an IllegalStateException naming the identifier.
            throw new IllegalStateException("Stick pack Uri not found for " + identifier);
        }
        ContentValues values = new ContentValues();
        values.put("identifier", identifier);
        values.put("sticker_file_name", fileName);
        // The emoji column is always filled with the fixed value ",".
        values.put("sticker_emoji", ",");
        contentResolver.insert(uri, values);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh task is made on each resume because an AsyncTask instance can be executed only
        // once. The identifier is stripped the same way as for the add button.
        whiteListCheckAsyncTask = new WhiteListCheckAsyncTask(this);
        whiteListCheckAsyncTask.execute(mPackData.cate_name.replaceAll("&", ""));

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancelling here means onPostExecute is skipped, so the buttons are not updated after the
        // screen is left.
        if (whiteListCheckAsyncTask != null && !whiteListCheckAsyncTask.isCancelled()) {
            whiteListCheckAsyncTask.cancel(true);
        }
    }

    private void updateAddUI(Boolean isWhitelisted) {
        if (isWhitelisted) {
            //already whitelisted, add to whatsapp button should be hidden.
            mAddBtn.setVisibility(View.INVISIBLE);
            mHasAddedText.setVisibility(View.VISIBLE);
        } else {
            //not whitelisted, add to whatsapp button should be visible.
            mAddBtn.setVisibility(View.VISIBLE);
            mHasAddedText.setVisibility(View.INVISIBLE);
        }
    }

    private void initData() {
        //初始化recycler view
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false);
        mGridView.setLayoutManager(layoutManager);
        StickerDetailAdapter detailAdapter = new StickerDetailAdapter(this, mPackData.cate_name, mPackData.items);
        mGridView.setAdapter(detailAdapter);
        mGridView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Raw pixel offsets, not dp. Adjacent cells add their sides, so two neighbours sit
                // 40 px apart horizontally and 20 px apart vertically.
                outRect.left = 20;
                outRect.right = 20;
                outRect.top = 10;
                outRect.bottom = 10;
            }
        });
    }

    /**
     * Loads the local pack's stickers, stores them on mStickerPack and validates the pack. Only an
     * error is reported back, as a toast.
     */
    static class LoadListAsyncTask extends AsyncTask<Void, Void, Pair<String, ArrayList<Sticker>>> {
        private final WeakReference<StickerDetailsActivity> contextWeakReference;

        LoadListAsyncTask(StickerDetailsActivity context) {
            this.contextWeakReference = new WeakReference<>(context);
        }

        @Override
        protected Pair<String, ArrayList<Sticker>> doInBackground(Void... voids) {
            try {
                StickerDetailsActivity context = contextWeakReference.get();
                if (context != null) {
                    final List<Sticker> stickers = StickerPackLoader.getStickersForPack(context, context.mStickerPack);
                    if (stickers.size() == 0) {
                        return new Pair<>("could not find any packs", null);
                    }
                    // Mutates the activity's shared pack object from the background thread before
                    // validation reads it.
                    context.mStickerPack.setStickers(stickers);


                    // If validation throws, the catch below turns the exception's message into the
                    // error toast.
                    StickerPackValidator.verifyStickerPackValidity(context, context.mStickerPack);
                    // The loaded list is cast to ArrayList to fit the Pair type.
                    return new Pair<>(null, (ArrayList<Sticker>) stickers);
                }
                return new Pair<>("could not fetch sticker packs", null);
            } catch (Exception e) {
                Log.e(TAG, "error fetching sticker packs", e);
                return new Pair<>(e.getMessage(), null);
            }
        }

        @Override
        protected void onPostExecute(Pair<String, ArrayList<Sticker>> stringListPair) {
            final StickerDetailsActivity stickerPackDetailsActivity = contextWeakReference.get();
            if (stickerPackDetailsActivity != null) {
                // Success needs no UI here; only an error message is shown.
                if (stringListPair.first != null) {
                    //error
                    Toast.makeText(stickerPackDetailsActivity, stringListPair.first, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    static class WhiteListCheckAsyncTask extends AsyncTask<String, Void, Boolean> {

        private final WeakReference<StickerDetailsActivity> stickerPackDetailsActivityWeakReference;

        WhiteListCheckAsyncTask(StickerDetailsActivity stickerPackDetailsActivity) {
            this.stickerPackDetailsActivityWeakReference = new WeakReference<>(stickerPackDetailsActivity);
        }

        @Override
        protected final Boolean doInBackground(@NonNull String... stickerPackIdentifier) {
            // The identifier is the category name with '&' removed, passed by onResume.
            String identifier = stickerPackIdentifier[0];
            StickerDetailsActivity stickerPackDetailsActivity = stickerPackDetailsActivityWeakReference.get();
            if (stickerPackDetailsActivity == null) {
                // Treats a collected activity as not whitelisted; onPostExecute then also finds
                // the activity gone.
                return false;
            }
            return WhitelistCheck.isWhitelisted(stickerPackDetailsActivity, identifier);
        }

        @Override
        protected void onPostExecute(Boolean isWhitelisted) {
            StickerDetailsActivity stickerPackDetailsActivity = stickerPackDetailsActivityWeakReference.get();
            if (stickerPackDetailsActivity != null) {
                stickerPackDetailsActivity.updateAddUI(isWhitelisted);
            }
        }
    }

}
