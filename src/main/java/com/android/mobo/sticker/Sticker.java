/*
 * Holds one sticker and lets it cross Parcels. writeToParcel writes the file name and then the
 * emoji list, and the Parcel constructor reads them back in that same order; CREATOR is what
 * Parcel uses to rebuild it.
 */
package com.android.mobo.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One sticker of a pack: its file name under the pack and the emojis of its provider row.
 */
public class Sticker implements Parcelable {

    public final String imageFileName;
    public final List<String> emojis;

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }

    protected Sticker(Parcel in) {
        imageFileName = in.readString();
        // A list written as null comes back as null here.
        emojis = in.createStringArrayList();
    }

    public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
    }
}
