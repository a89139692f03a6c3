package com.alterel.xcamera.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stored effect (sticker or mapping filter): its key, name, type and state, and the folder its
 * files are in. Parcelable, as screens hand a chosen effect on in intents.
 */
public class EffectInfo implements Parcelable {
    private Long id;
    private String key;
    private String name;
    private String folder;
    private String localPath;
    private Integer type;
    private Integer state;
    private Long updateTime;

    /**
     * Only the id is set; the other fields stay null until their setters run.
     */
    public EffectInfo(Long id) {
        this.id = id;
    }

    private EffectInfo(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; changing one side alone
        // mixes them up. readValue gives back nulls for the boxed fields.
        id = (Long) in.readValue(Long.class.getClassLoader());
        key = in.readString();
        name = in.readString();
        folder = in.readString();
        localPath = in.readString();
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        state = (Integer) in.readValue(Integer.class.getClassLoader());
        updateTime = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps null ids, types, states and times, which writeLong or writeInt could
        // not.
        dest.writeValue(id);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(folder);
        dest.writeString(localPath);
        dest.writeValue(type);
        dest.writeValue(state);
        dest.writeValue(updateTime);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this to rebuild an EffectInfo from a parcel that writeToParcel wrote.
     */
    public static final Creator<EffectInfo> CREATOR = new Creator<EffectInfo>() {
        @Override
        public EffectInfo createFromParcel(Parcel in) {
            return new EffectInfo(in);
        }

        @Override
        public EffectInfo[] newArray(int size) {
            return new EffectInfo[size];
        }
    };

    /** The key that names the effect in the catalogue and the record store. */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /** The storage folder that a downloaded effect's files are under; null for a bundled one. */
    public String getLocalPath() {
        return localPath;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /** 1 while the effect is new to the user, 0 once it has been used. */
    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    /** When the effect was last used, in milliseconds; 0 or null if never. */
    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    /** Where the effect's request reads its settings: the effect's own folder. */
    public String getRequestConfig() {
        // String joining, e.g. folder "/sdcard/fx" and name "cat" give "/sdcard/fx/cat"; a null
        // folder becomes the text "null".
        return folder + "/" + name;
    }

    /** Where the effect's filter reads its pictures: the effect's own folder. */
    public String getFilterConfig() {
        // Same path as getRequestConfig.
        return folder + "/" + name;
    }
}
