package com.android.mobo.memojis;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.mobo.sticker.StickerContentProvider;

/**
 * Base of the screens that ask WhatsApp to add a pack, and show why it refused one.
 */
public class AddStickerPackActivity extends AppCompatActivity {

    private static final int ADD_PACK = 200;

    /**
     * Sends WhatsApp's enable intent for the pack. Without WhatsApp a toast says so.
     */
    protected void addStickerPackToWhatsApp(String identifier, String name) {
        Intent intent = new Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", StickerContentProvider.AUTHORITY);
        intent.putExtra("sticker_pack_name", name);
        try {
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "WhatsApp is not installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused pack comes back cancelled with WhatsApp's reason.
        if (requestCode == ADD_PACK && resultCode == RESULT_CANCELED && data != null) {
            String error = data.getStringExtra("validation_error");
            if (error != null) {
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
