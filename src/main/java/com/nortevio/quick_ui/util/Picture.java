/*
 * Parcelable holder for an image path plus a flag telling whether the path is a local file.
 */
package com.nortevio.quick_ui.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片：路径及是否本地文件
 */
public class Picture implements Parcelable {
    public String path;
    public boolean isLocal;

    public Picture(String path, boolean isLocal) {
        this.path = path;
        this.isLocal = isLocal;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, string first and then the flag
     * byte; any nonzero byte reads back as local.
     */
    protected Picture(Parcel in) {
        path = in.readString();
        isLocal = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        // The flag travels as a single byte, 1 for local and 0 otherwise.
        dest.writeByte((byte) (isLocal ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Picture> CREATOR = new Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel in) {
            return new Picture(in);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };
}
