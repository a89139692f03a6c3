/*
 * Holds what the camera knew of a picture when it was taken and carries it to the editors through
 * a Parcel. Every value is written and read field by field in one fixed order: the eleven ints as
 * declared, then the seven boolean flags packed into a single array, then the sticker record last.
 * The parcel constructor and writeToParcel must therefore stay in step. A new field has to go at
 * the same place in both, or every value after it is read into the wrong field. Fields not handed
 * to a setter keep their defaults, 0 or false, except hasWatermark, which starts true.
 */
package com.alterel.xcamera.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alterel.xcamera.dao.EffectInfo;

/**
 * What the camera knew of a picture when it took it (size, render offsets, orientation, filter,
 * sensor rotation, corner filters) and the sticker to preselect, handed to the editors with the
 * picture. Parcelable, as it travels in intents and fragment arguments.
 */
public class PictureExtras implements Parcelable {

    private int pictureWidth;
    private int pictureHeight;
    private int previewWidth;
    private int previewHeight;
    private int offsetX;
    private int offsetY;
    private int rotation;
    private int orientation;
    private int sensorRotation;
    private int filterId;
    private int beautyId;
    /**
     * These seven flags, hasMapping through flipVertical, travel as one boolean array. Their
     * position in that array, 0 to 6, is fixed by the order in writeToParcel.
     */
    private boolean hasMapping;
    private boolean hasBlackCorner;
    private boolean hasBlurCorner;
    /** Whether the editor lays the watermark over the picture; nothing turns it off yet. */
    private boolean hasWatermark = true;
    private boolean frontCamera;
    private boolean flipHorizontal;
    private boolean flipVertical;
    /**
     * This may be null. writeParcelable records a null marker for it, and readParcelable then
     * gives null back.
     */
    private EffectInfo stickerRecord;

    public PictureExtras() {
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them. Moving any read shifts
     * every value that follows it.
     */
    protected PictureExtras(Parcel in) {
        pictureWidth = in.readInt();
        pictureHeight = in.readInt();
        previewWidth = in.readInt();
        previewHeight = in.readInt();
        offsetX = in.readInt();
        offsetY = in.readInt();
        rotation = in.readInt();
        orientation = in.readInt();
        sensorRotation = in.readInt();
        filterId = in.readInt();
        beautyId = in.readInt();
        // readBooleanArray fills an array sized to what was written, so the length here must stay
        // seven, the number of flags packed by writeToParcel.
        boolean[] flags = new boolean[7];
        in.readBooleanArray(flags);
        hasMapping = flags[0];
        hasBlackCorner = flags[1];
        hasBlurCorner = flags[2];
        // The default of true is overwritten here by the parcelled value, so a copy keeps a false
        // that was set before it was written.
        hasWatermark = flags[3];
        frontCamera = flags[4];
        flipHorizontal = flags[5];
        flipVertical = flags[6];
        // The EffectInfo class loader lets readParcelable find that class's CREATOR when the
        // parcel is read in another component.
        stickerRecord = in.readParcelable(EffectInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pictureWidth);
        dest.writeInt(pictureHeight);
        dest.writeInt(previewWidth);
        dest.writeInt(previewHeight);
        dest.writeInt(offsetX);
        dest.writeInt(offsetY);
        dest.writeInt(rotation);
        dest.writeInt(orientation);
        dest.writeInt(sensorRotation);
        dest.writeInt(filterId);
        dest.writeInt(beautyId);
        // The order of this array sets each flag's index. It must match the flags[0] to flags[6]
        // reads in the parcel constructor.
        dest.writeBooleanArray(new boolean[]{hasMapping, hasBlackCorner, hasBlurCorner,
                hasWatermark, frontCamera, flipHorizontal, flipVertical});
        // The write flags are passed on unchanged, so the nested record is written under the same
        // rules as this object.
        dest.writeParcelable(stickerRecord, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel and Intent use this to rebuild instances, through the parcel constructor, and to make
     * typed arrays of them.
     */
    public static final Creator<PictureExtras> CREATOR = new Creator<PictureExtras>() {
        @Override
        public PictureExtras createFromParcel(Parcel in) {
            return new PictureExtras(in);
        }

        @Override
        public PictureExtras[] newArray(int size) {
            return new PictureExtras[size];
        }
    };

    public int getPictureWidth() {
        return pictureWidth;
    }

    public void setPictureWidth(int pictureWidth) {
        this.pictureWidth = pictureWidth;
    }

    public int getPictureHeight() {
        return pictureHeight;
    }

    public void setPictureHeight(int pictureHeight) {
        this.pictureHeight = pictureHeight;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** The camera sensor's rotation when the picture was taken. */
    public int getSensorRotation() {
        return sensorRotation;
    }

    public void setSensorRotation(int sensorRotation) {
        this.sensorRotation = sensorRotation;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public int getBeautyId() {
        return beautyId;
    }

    public void setHasMapping(boolean hasMapping) {
        this.hasMapping = hasMapping;
    }

    public boolean hasBlackCorner() {
        return hasBlackCorner;
    }

    public void setHasBlackCorner(boolean hasBlackCorner) {
        this.hasBlackCorner = hasBlackCorner;
    }

    public boolean hasBlurCorner() {
        return hasBlurCorner;
    }

    public void setHasBlurCorner(boolean hasBlurCorner) {
        this.hasBlurCorner = hasBlurCorner;
    }

    public boolean hasWatermark() {
        return hasWatermark;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    /** The sticker (mapping) item to preselect in the editor; null for none. */
    public EffectInfo getStickerRecord() {
        return stickerRecord;
    }

    public void setStickerRecord(EffectInfo stickerRecord) {
        this.stickerRecord = stickerRecord;
    }
}
