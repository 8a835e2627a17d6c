/*
 * Holds the settings of one crop request in public fields that callers set directly: source and
 * output location, image URI, flip, rotation, scale, target size, aspect lock, crop rectangle and
 * display options. It is passed between components as a Parcelable. writeToParcel and the Parcel
 * constructor write and read every field in one fixed order. The nested CropRect parcels itself
 * the same way, so it travels inside its CropInfo.
 */
package com.quabevik.aqua.launcher.app.crop;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CropInfo implements Parcelable {
	public Uri imageUri = null;
	
	public String sourcePath = null;
	public String outputPath = null;
	public boolean flipped = false;
	
	/**
	 * rotation and scale start at -1 rather than 0, and the parcel round trip carries that value
	 * through unchanged.
	 */
	public int rotation = -1;
	public int scale = -1;
	/**
	 * The target size defaults to 1080 by 1920, a portrait shape; its aspect of 0.5625 is separate
	 * from aspectRatio, which starts at 1.
	 */
	public int width = 1080;
	public int height = 1920;
	
	public boolean fixedAspect = false;
	public float aspectRatio = 1f;
	
	public CropRect cropRect = null;
	
	public String label = null;
	public boolean saveToFile = false;
    public boolean circular = false;
    public boolean keepOriginal = false;
    public boolean showGrid = false;
    /** Icon type of the source (ImageUris.userType, ...); null when none. */
    public String type = null;
    /** Aspect of one panel cell; the crop grid's cells keep it. */
    public float cellAspect = 1f;

    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in CropInfo(Parcel) exactly, so a new field
     * needs a write appended here and a read at the same position there. Booleans go out as the
     * ints 1 or 0.
     */
    public void writeToParcel(Parcel parcel, int flags) {
    	parcel.writeParcelable(imageUri, flags);
    	parcel.writeString(sourcePath);
    	parcel.writeString(outputPath);
    	parcel.writeInt(flipped ? 1 : 0);
    	parcel.writeInt(rotation);
    	parcel.writeInt(scale);
    	parcel.writeInt(width);
    	parcel.writeInt(height);
    	parcel.writeInt(fixedAspect ? 1 : 0);
    	parcel.writeFloat(aspectRatio);
    	// cropRect and imageUri may be null; writeParcelable records that, and the matching
    	// readParcelable returns null.
    	parcel.writeParcelable(cropRect, flags);
    	parcel.writeString(label);
    	parcel.writeInt(saveToFile ? 1 : 0);
    	parcel.writeInt(circular ? 1 : 0);
    	parcel.writeInt(keepOriginal ? 1 : 0);
    	parcel.writeInt(showGrid ? 1 : 0);
    	parcel.writeString(type);
    	parcel.writeFloat(cellAspect);
    }

    public static final Parcelable.Creator<CropInfo> CREATOR = new Parcelable.Creator<CropInfo>() {
        @Override
        public CropInfo createFromParcel(final Parcel parcel) {
            return new CropInfo(parcel);
        }

        @Override
        public CropInfo[] newArray(final int size) {
            return new CropInfo[size];
        }
    };

    /**
     * Reads the fields back in the order they were written; a boolean is true only for the int 1.
     */
    public CropInfo(Parcel parcel) {
    	imageUri = (Uri)parcel.readParcelable(CropInfo.class.getClassLoader());
    	sourcePath = parcel.readString();
    	outputPath = parcel.readString();
		flipped = (parcel.readInt() == 1);
		rotation = parcel.readInt();
		scale = parcel.readInt();
		width = parcel.readInt();
		height = parcel.readInt();
		fixedAspect = (parcel.readInt() == 1);
		aspectRatio = parcel.readFloat();
		cropRect = (CropRect)parcel.readParcelable(CropInfo.class.getClassLoader());
		label = parcel.readString();
		saveToFile = (parcel.readInt() == 1);
		circular = (parcel.readInt() == 1); 
		keepOriginal = (parcel.readInt() == 1);
		showGrid = (parcel.readInt() == 1);
		type = parcel.readString();
		cellAspect = parcel.readFloat();
	}	

    public CropInfo() {
    	
    }
    
    /**
     * Crop bounds as four int edges plus an aspect ratio of their own, independent of
     * CropInfo.aspectRatio; they are parcelled as left, top, right, bottom, then the ratio.
     */
    public static class CropRect implements Parcelable {
    	public int left;
    	public int top;
    	public int right;
    	public int bottom;
    	public float aspectRatio;
    	
		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeInt(left);
			parcel.writeInt(top);
			parcel.writeInt(right);
			parcel.writeInt(bottom);
			parcel.writeFloat(aspectRatio);
		}

		public CropRect(Parcel parcel) {
			left = parcel.readInt();
			top = parcel.readInt();
			right = parcel.readInt();
			bottom = parcel.readInt();
			aspectRatio = parcel.readFloat();
		}
		
		public CropRect(int left, int top, int right, int bottom, float ratio) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			this.aspectRatio = ratio;
		}
	    
		public static final Parcelable.Creator<CropRect> CREATOR = new Parcelable.Creator<CropRect>() {
	        @Override
	        public CropRect createFromParcel(final Parcel parcel) {
	            return new CropRect(parcel);
	        }

	        @Override
	        public CropRect[] newArray(final int size) {
	            return new CropRect[size];
	        }
	    };
    }
}
