package cameraparams;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.elreto.diplus.camera.fanout.render.FisheyeGridParam;

/** A camera window's layout as an action payload carries it: crop, placement, guide lines and fisheye grid. */
public final class CameraLayout implements Parcelable {
    public Rect cropRect;
    public Rect pointRect;
    public Rect upLine;
    public Rect downLine;
    public FisheyeGridParam grid;

    public CameraLayout() {
    }

    public CameraLayout(Parcel in) {
        cropRect = in.readParcelable(Rect.class.getClassLoader());
        pointRect = in.readParcelable(Rect.class.getClassLoader());
        upLine = in.readParcelable(Rect.class.getClassLoader());
        downLine = in.readParcelable(Rect.class.getClassLoader());
        String encoded = in.readString();
        grid = encoded == null ? null : FisheyeGridParam.decode(encoded);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cropRect, flags);
        dest.writeParcelable(pointRect, flags);
        dest.writeParcelable(upLine, flags);
        dest.writeParcelable(downLine, flags);
        dest.writeString(grid == null ? null : grid.encode());
    }

    public static final Creator<CameraLayout> CREATOR = new Creator<CameraLayout>() {
        @Override
        public CameraLayout createFromParcel(Parcel in) {
            return new CameraLayout(in);
        }

        @Override
        public CameraLayout[] newArray(int size) {
            return new CameraLayout[size];
        }
    };
}
