/*
 * Holds a picture's name, small-picture value, send type and path, and passes them between Android
 * components as a Parcelable. writeToParcel writes the four fields in a fixed order and CREATOR
 * reads them back in that same order through the four-argument constructor, so the two must change
 * together.
 */
package com.drarano.epccp.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 图片信息类<br>
 */
public class PictureInfo  implements Parcelable{

	private String pictureName;
	private String smallPic;
	private int sendType;
	private String picPath;
	
	
	
	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getPictureName() {
		return pictureName;
	}

	public void setPictureName(String pictureName) {
		this.pictureName = pictureName;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}
	
	public PictureInfo(String pictureName, String smallPic,int sendType,String picPath) {
		super();
		this.pictureName = pictureName;
		this.smallPic = smallPic;
		this.sendType = sendType;
		this.picPath = picPath;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Order is name, small picture, send type, path; swapping two strings here would swap them
		// on the reading side with no error.
		parcel.writeString(pictureName);
		parcel.writeString(smallPic);
		parcel.writeInt(sendType);
		parcel.writeString(picPath);
		
	}
	
	public static final Parcelable.Creator<PictureInfo> CREATOR
    = new Parcelable.Creator<PictureInfo>() {
        public PictureInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three string reads and the int read
            // line up with the constructor's parameter order.
            return new PictureInfo(in.readString(),in.readString(),in.readInt(),in.readString());
        }

        public PictureInfo[] newArray(int size) {
            return new PictureInfo[size];
        }
    };

 

}
