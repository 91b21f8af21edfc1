/*
 * Holds one detection: a class name, a score and an x, y, width, height box. It can be read from
 * JSON through Gson by field name and passed between Android components as a Parcelable. The
 * Parcel constructor reads fields in the same order writeToParcel writes them, and CREATOR lets
 * the platform rebuild instances.
 */
package com.elreto.diplus.so.ai;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DetectorResult implements Parcelable {
    @SerializedName("className")
    private String className;
    @SerializedName("height")
    private float height;
    @SerializedName("score")
    private float score;
    @SerializedName("width")
    private float width;
    @SerializedName("x")
    private float x;
    @SerializedName("y")
    private float y;

    public static final Creator<DetectorResult> CREATOR = new Creator<DetectorResult>() {
        @Override
        public final DetectorResult createFromParcel(Parcel source) {
            return new DetectorResult(source);
        }

        @Override
        public final DetectorResult[] newArray(int size) {
            return new DetectorResult[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    public DetectorResult(String className, float score, float x, float y, float width, float height) {
        this.className = className;
        this.score = score;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The order must match writeToParcel exactly, because Parcel values carry no names and a
     * mismatch silently swaps fields.
     */
    public DetectorResult(Parcel in) {
        this.className = in.readString();
        this.score = in.readFloat();
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.width = in.readFloat();
        this.height = in.readFloat();
    }

    public final String getClassName() {
        return this.className;
    }

    public final float getScore() {
        return this.score;
    }

    public final float getX() {
        return this.x;
    }

    public final float getY() {
        return this.y;
    }

    public final float getWidth() {
        return this.width;
    }

    public final float getHeight() {
        return this.height;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Any change to this order needs the same change in the Parcel constructor.
        dest.writeString(this.className);
        dest.writeFloat(this.score);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
    }
}
