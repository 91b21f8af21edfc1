/*
 * Plain data holder for video metadata that Gson fills from JSON. Each public field is bound to a
 * short JSON key through SerializedName, so the JSON names differ from the Java names. labels
 * reuses the item type of DiMp4CusInfo.
 */
package com.elreto.diplus.http.model;

import com.google.gson.annotations.SerializedName;
import com.elreto.media.DiMp4CusInfo;

import java.util.ArrayList;

public class VideoInfo {
    @SerializedName("cover")
    public String cover;

    /**
     * Starts at -1 so that a missing key can be told apart from zero. Gson keeps this initializer
     * because the class has an implicit no-argument constructor.
     */
    @SerializedName("coverMs")
    public long coverMs = -1;

    @SerializedName("mv")
    public short motionVersion;

    @SerializedName("mi")
    public short motionIntervalSec;

    @SerializedName("dg")
    public short motionDefaultGyro;

    @SerializedName("dG")
    public short motionDefaultG;

    @SerializedName("mg")
    public short motionMaxGyro;

    @SerializedName("mG")
    public short motionMaxG;

    @SerializedName("ms")
    public short[] motions;

    @SerializedName("labels")
    public ArrayList<DiMp4CusInfo.Item> labels;
}
