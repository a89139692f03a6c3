package com.alterel.xcamera.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stored effect (sticker or mapping filter): its name, type and state, and the folder its files
 * are in. Parcelable, as screens hand a chosen effect on in intents.
 */
public class EffectInfo implements Parcelable {
    private Long id;
    private String name;
    private String folder;
    private Integer type;
    private Integer state;

    public EffectInfo(Long id) {
        this.id = id;
    }

    private EffectInfo(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
        folder = in.readString();
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        state = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(folder);
        dest.writeValue(type);
        dest.writeValue(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    /** Where the effect's request reads its settings: the effect's own folder. */
    public String getRequestConfig() {
        return folder + "/" + name;
    }

    /** Where the effect's filter reads its pictures: the effect's own folder. */
    public String getFilterConfig() {
        return folder + "/" + name;
    }
}
