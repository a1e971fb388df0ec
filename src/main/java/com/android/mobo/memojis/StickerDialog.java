/*
 * Dialog that shows a single sticker image, loaded by Glide from the URI string given to the
 * constructor, on a transparent window background.
 */
package com.android.mobo.memojis;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.bumptech.glide.Glide;

public class StickerDialog extends AppCompatDialog {

    private String mStickerBitMapUri;
    private ImageView mSticker;
    private Context mContext;

    public StickerDialog(@NonNull Context context, String stickerUri) {
        super(context);
        mContext = context;
        mStickerBitMapUri = stickerUri;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A ColorDrawable with color 0 is fully transparent, so only the layout's own content is
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.stick_dialog);
        mSticker = findViewById(R.id.sticker);
        // The image request is made in onCreate, which runs the first time the dialog is shown.
        Glide.with(mContext)
                .load(mStickerBitMapUri)
                .into(mSticker);
    }
}
