/*
 * Carries a pack's four final fields plus two set after construction: stickers, filled by
 * StickerPackLoader from the provider, and isWhitelisted, from WhitelistCheck. writeToParcel and
 * the Parcel constructor keep the same order (the four strings, the sticker list, then the flag),
 * so a change to one side needs the same change to the other.
 */
package com.android.mobo.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A local sticker pack: what WhatsApp reads of it, its registered stickers and whether WhatsApp
 * has added it.
 */
public class StickerPack implements Parcelable {

    public final String identifier;
    public final String name;
    public final String publisher;
    /** The tray image's file name, under assets/<identifier>/. */
    public final String trayImageFile;
    /**
     * Null until setStickers; the packs built by getLocalPacks in the provider never get one, and
     * StickerPackValidator counts null as zero stickers.
     */
    public List<Sticker> stickers;
    private boolean isWhitelisted;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
    }

    protected StickerPack(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        publisher = in.readString();
        trayImageFile = in.readString();
        stickers = in.createTypedArrayList(Sticker.CREATOR);
        // The flag travels as a byte: 1 for true, 0 for false, and any non-zero byte reads as
        // true.
        isWhitelisted = in.readByte() != 0;
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public boolean getIsWhitelisted() {
        return isWhitelisted;
    }

    public void setIsWhitelisted(boolean isWhitelisted) {
        this.isWhitelisted = isWhitelisted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        // Uses Sticker.CREATOR on the read side; a null list is written as such and read back as
        // null.
        dest.writeTypedList(stickers);
        dest.writeByte((byte) (isWhitelisted ? 1 : 0));
    }
}
