/*
 * Holds a sticker's fields as Gson fills them from the API's JSON, and turns its image addresses
 * into Uris on request. It is Parcelable: writeToParcel and CREATOR write and read the five fields
 * in the same order, so both sides must change together.
 */
package io.ralvora.sdk.objects;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker: its identifier, its tags and the addresses of its images.
 */
public class Ralvora implements Parcelable {

    private String id;

    private List<String> tags;

    private String full;

    private String fullBordered;

    private String thumbnail;

    public String getIdentifier() {
        return id;
    }

    public List<String> getTags() {
        return tags;
    }

    public Uri getStandardFullSizeUri() {
        return getStandardFullSizeUri(false);
    }

    public Uri getStandardFullSizeUri(boolean bordered) {
        // Chooses the bordered or plain full-size address; Uri.parse needs a non-null address, so
        // the chosen field must be set.
        return Uri.parse(bordered ? fullBordered : full);
    }

    public Uri getStandardThumbnailUri() {
        return Uri.parse(thumbnail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is id, tags, full, fullBordered, thumbnail; createFromParcel reads them back in
        // exactly this order.
        dest.writeString(id);
        dest.writeStringList(tags);
        dest.writeString(full);
        dest.writeString(fullBordered);
        dest.writeString(thumbnail);
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Creator<Ralvora> CREATOR = new Creator<Ralvora>() {
        @Override
        public Ralvora createFromParcel(Parcel source) {
            Ralvora ralvora = new Ralvora();
            ralvora.id = source.readString();
            // readStringList fills an existing list, so a fresh one is made first; a tags list
            // written as null reads back as empty.
            ralvora.tags = new ArrayList<>();
            source.readStringList(ralvora.tags);
            ralvora.full = source.readString();
            ralvora.fullBordered = source.readString();
            ralvora.thumbnail = source.readString();
            return ralvora;
        }

        @Override
        public Ralvora[] newArray(int size) {
            return new Ralvora[size];
        }
    };
}
