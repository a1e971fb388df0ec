/*
 * Hosts the home screen. On creation it parses the JSON that Util.getJson returns for
 * home_config.json into a HomeConfig and stores it on MainApplication, where GridViewAdapter reads
 * it, so this must finish before HomeFragment builds its views. It then starts saving sticker
 * thumbnails and shows the fragment. Each thumbnail is copied into a per-category folder under the
 * external cache directory and registered as a content provider row, whether it was already on
 * disk or just fetched by Glide.
 */
package com.android.mobo.fun;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.mobo.memojis.MainApplication;
import com.android.mobo.memojis.Util;
import com.android.mobo.network.HomeConfig;
import com.android.mobo.network.NetStickerPack;
import com.android.mobo.sticker.StickerPackLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vemoji.sticker.R;

import java.io.File;

public class HomeActivity extends AppCompatActivity{
    private static final String TAG = HomeActivity.class.getSimpleName();
    private RequestManager mRequestManager;

    public static final String EXTRA_STICKER_PACK_LIST_DATA = "sticker_pack_list";

    HomeFragment homeFragment;
    Fragment curFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        // load local json data
        String gson = Util.getJson(this, "home_config.json");
        HomeConfig homeConfig = new Gson().fromJson(gson, new TypeToken<HomeConfig>() {
        }.getType());
        // set home config
        MainApplication.setHomeConfig(homeConfig);
        // The Glide downloads run asynchronously, and showHome does not wait for them.
        downloadStickers();

        showHome();

    }

    private void showHome() {
        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance();
        }

        showFragment(homeFragment);
    }

    private void showFragment(Fragment fg) {
        // Showing the fragment that is already current does nothing, so repeated calls commit no
        // transaction.
        if (fg == curFragment) return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        //hide current fragment
        if (curFragment != null && curFragment.isAdded()) {
            ft.hide(curFragment);
        }

        //show target fragment
        if (fg.isHidden()) {
            ft.show(fg);
        } else if (!fg.isAdded()) {
            ft.add(R.id.fragmentContainer, fg);
        }

        //animation
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // commitAllowingStateLoss lets the transaction run even after state has been saved, but
        // the change can then be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
        curFragment = fg;
    }



    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void downloadStickers() {
        mRequestManager = Glide.with(this);
        String cachePath = getExternalCacheDir().getAbsolutePath();
        // Every thumbnail of every pack in the network sticker data is saved under a folder named
        // after that pack's category.
        for (NetStickerPack.StickerPackData sticker_pack : MainApplication.getNetStickerPack().data) {
            String category = sticker_pack.cate_name;
            for (NetStickerPack.StickerPackData.StickerUrl stickerUrl : sticker_pack.items) {
                savePicture(cachePath, category, stickerUrl.thumbnail);
            }
        }
    }

    public void savePicture(String cache_path, String category, String url) {
        // The file name is everything after the last slash, so ".../a/b/heart.webp" gives
        // "heart.webp".
        String file_name = url.substring(url.lastIndexOf("/")+1);
        String file_path ;
        // Ampersands are removed from the category, so the folder name and the identifier sent to
        // updateContentProvider are the same. For example, "Love&Heart" gives "LoveHeart".
        category = category.replace("&", "");
        file_path = cache_path + "/" + category;
        File f = new File(file_path);
        // mkdir creates only the last folder, so the cache directory itself must already exist.
        if(!f.exists()){
            f.mkdir();
        }

        final String fullName = cache_path + "/" + category + "/" + file_name;
        // A file already on disk skips the download but is still registered with the content
        // provider.
        if(isFileExist(fullName)) {
            Log.i(TAG, "file is alreadly exist:" + fullName);
            updateContentProvider(category, file_name);
            return;
        }

        final String dirName = category;
        // downloadOnly fetches the raw file through Glide, preload starts the request, and the
        // listener copies the result to fullName.
        mRequestManager.downloadOnly().load(url).
                listener(new RequestListener<File>() {
                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        if(isFileExist(fullName)) {
                            updateContentProvider(dirName, file_name);
                        }
                        Log.i(TAG, fullName);

                        Util.copy(resource, new File(fullName));

                        updateContentProvider(dirName, file_name);
                        // Returning true tells Glide that this listener has handled the result.
                        return true;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        // Returning false lets Glide run its default failure handling, and nothing
                        // is copied or registered.
                        return false;
                    }
                })
                .preload();
    }

    private boolean isFileExist(String fullName) {
        File f = new File(fullName);
        return (f.exists() && f.isFile());
    }

    /**
     * Inserts one row into the pack's sticker-list URI, keyed by identifier and file name, with a
     * comma as the emoji value. An identifier with no URI throws IllegalStateException.
     */
    private void updateContentProvider(String identifier, String file_name) {
        final ContentResolver resolver = getContentResolver();
        final Uri uri = StickerPackLoader.getStickerListUri(identifier) ;
        if(uri  == null) throw new IllegalStateException("Stick pack Uri not found for " + identifier);

        final ContentValues contentValues = new ContentValues();
        contentValues.put("identifier", identifier);
        contentValues.put("sticker_file_name", file_name);
        contentValues.put("sticker_emoji", ",");
        resolver.insert(uri, contentValues);
    }
}
