package com.alterel.xcamera.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * What a clip is recorded or exported with: its size, bit rate (0 lets the exporter choose), two
 * side settings that the recorder carries along, and the clip's file path. It travels to the clip
 * editor in an intent.
 */
public class RecordParameter implements Parcelable {

    private final int width;
    private final int height;
    private final int bitRate;
    private final String audioConfig;
    private final String videoConfig;
    private final String path;

    public RecordParameter(int width, int height, int bitRate, String audioConfig, String videoConfig,
                           String path) {
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.audioConfig = audioConfig;
        this.videoConfig = videoConfig;
        this.path = path;
    }

    protected RecordParameter(Parcel in) {
        // Reads in the order writeToParcel writes: width, height, bit rate, the two settings,
        // path.
        this(in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitRate() {
        return bitRate;
    }

    public String getAudioConfig() {
        return audioConfig;
    }

    public String getVideoConfig() {
        return videoConfig;
    }

    public String getPath() {
        return path;
    }

    /** Deletes the clip and any file that the two side settings name. */
    public void deleteFiles() {
        // Null names and names that are not regular files are skipped.
        for (String name : new String[] {path, audioConfig, videoConfig}) {
            if (name != null && new File(name).isFile()) {
                new File(name).delete();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor.
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(bitRate);
        dest.writeString(audioConfig);
        dest.writeString(videoConfig);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable finds the creator by the field name CREATOR.
     */
    public static final Creator<RecordParameter> CREATOR = new Creator<RecordParameter>() {
        @Override
        public RecordParameter createFromParcel(Parcel in) {
            return new RecordParameter(in);
        }

        @Override
        public RecordParameter[] newArray(int size) {
            return new RecordParameter[size];
        }
    };
}
