package com.obnolia.imagepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The picker's data: a picture file and a folder (a media-store bucket) of them.
 */
public class Entity {

    public static class FileInfo implements Parcelable {
        public String path;

        public FileInfo(String path) {
            this.path = path;
        }

        protected FileInfo(Parcel in) {
            this.path = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.path);
        }

        public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
            @Override
            public FileInfo createFromParcel(Parcel source) {
                return new FileInfo(source);
            }

            @Override
            public FileInfo[] newArray(int size) {
                return new FileInfo[size];
            }
        };
    }

    /**
     * A folder of pictures, newest first. The first folder the picker lists holds every picture.
     */
    public static class FolderInfo {
        public String name;
        public ArrayList<FileInfo> fileList = new ArrayList<>();

        public FolderInfo(String name) {
            this.name = name;
        }
    }
}
