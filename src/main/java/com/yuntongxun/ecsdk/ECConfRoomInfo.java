/*
 * Holds a conference room's type, city, position, device user id, member id, id type, name, photo
 * URL and capacity, with plain getters and setters. It is passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must therefore list the fields in one
 * order. toString gives a shorter text form.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class ECConfRoomInfo implements Parcelable{

	private int confRoomType;

	private String city;

	private String position;
	
	private String deviceUserId;
	
	private String memberId;
	
	private int idType;
	
	private String confRoomName;

	private String photoUrl;
	
	/**
	 * The three int fields default to 0 when the no-arg constructor is used.
	 */
	private int capacity;
	
	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public int getConfRoomType() {
		return confRoomType;
	}

	public void setConfRoomType(int confRoomType) {
		this.confRoomType = confRoomType;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getDeviceUserId() {
		return deviceUserId;
	}

	public void setDeviceUserId(String deviceUserId) {
		this.deviceUserId = deviceUserId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public String getConfRoomName() {
		return confRoomName;
	}

	public void setConfRoomName(String confRoomName) {
		this.confRoomName = confRoomName;
	}

	
	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(confRoomType);
		dest.writeString(city);
		dest.writeString(position);
		dest.writeString(deviceUserId);
		dest.writeString(memberId);
		dest.writeInt(idType);
		dest.writeString(confRoomName);
		// capacity is written before photoUrl even though it is declared after it. The reader
		// mirrors this order, so both sides must change together.
		dest.writeInt(capacity);
		dest.writeString(photoUrl);
	}

	public static final Parcelable.Creator<ECConfRoomInfo> CREATOR = new ECConfRoomInfo.Creator<ECConfRoomInfo>() {

		@Override
		public ECConfRoomInfo createFromParcel(Parcel in) {
			return new ECConfRoomInfo(in);
		}

		@Override
		public ECConfRoomInfo[] newArray(int size) {
			return new ECConfRoomInfo[size];
		}

	};

	/**
	 * Three ints and six strings are read back purely by position. Swapping, for example,
	 * confRoomName and capacity on one side only would misalign every later value.
	 */
	protected ECConfRoomInfo(Parcel in) {
		this.confRoomType = in.readInt();
		this.city = in.readString();
		this.position = in.readString();
		this.deviceUserId = in.readString();
		this.memberId = in.readString();
		this.idType = in.readInt();
		this.confRoomName = in.readString();
		this.capacity = in.readInt();
		this.photoUrl = in.readString();
	}

	public ECConfRoomInfo() {
		
	}
	
	/**
	 * Leaves out photoUrl and capacity. String fields are printed in single quotes, and a null one
	 * prints as 'null'.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ECConfRoomInfo")
			.append("{confRoomType=")
			.append(confRoomType).append(", ").append("city='")
			.append(city).append("', ").append("position='").append(position)
			.append("', ").append("deviceUserId='").append(deviceUserId)
			.append("', ").append("memberId='").append(memberId)
			.append("', ").append("idType=").append(idType)
			.append(", ").append("confRoomName='").append(confRoomName)
			.append("'}");
		
		return builder.toString();
	}

}
