/*
 * Record with eleven String fields that moves between Android components as a Parcelable and
 * prints itself as JSON through Gson. The Parcel constructor reads the strings in the same order
 * writeToParcel writes them. The Parcel format needs this because the values carry no names. Any
 * new field must go at the same position in both methods.
 */
package com.sollatix.demo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class HealthyEntity implements Parcelable {

	/**
	 * Flag-like fields such as kbStatus and isSlideShow are held as strings. Compare them with
	 * equals against string values such as "1", not as ints.
	 */
	private String kbId;//ID
	private String kbStatus;//1:上架 2:下架
	private String logoAddr1;//图片
	private String kbSummary;//介绍
	private String kbTitle;//标题

	private String isSlideShow;//1:轮播 2:详情
	private String kbTypeId;//分类
	private String topOrder;//热门文章
	private String subTypeId;//子分类
	private String showStyle;//样式
	private String kbContent;//文章内容

	public HealthyEntity() {
	}

	/**
	 * Parcel strings may be null, so a field written as null comes back as null.
	 */
	protected HealthyEntity(Parcel in) {
		kbId = in.readString();
		kbStatus = in.readString();
		logoAddr1 = in.readString();
		kbSummary = in.readString();
		kbTitle = in.readString();
		isSlideShow = in.readString();
		kbTypeId = in.readString();
		topOrder = in.readString();
		subTypeId = in.readString();
		showStyle = in.readString();
		kbContent = in.readString();
	}

	/**
	 * Android finds this static CREATOR field by name when it unparcels an instance. It delegates
	 * to the protected constructor.
	 */
	public static final Creator<HealthyEntity> CREATOR = new Creator<HealthyEntity>() {
		@Override
		public HealthyEntity createFromParcel(Parcel in) {
			return new HealthyEntity(in);
		}

		@Override
		public HealthyEntity[] newArray(int size) {
			return new HealthyEntity[size];
		}
	};

	public String getKbId() {
		return kbId;
	}

	public void setKbId(String kbId) {
		this.kbId = kbId;
	}

	public String getKbStatus() {
		return kbStatus;
	}

	public void setKbStatus(String kbStatus) {
		this.kbStatus = kbStatus;
	}

	public String getLogoAddr1() {
		return logoAddr1;
	}

	public void setLogoAddr1(String logoAddr1) {
		this.logoAddr1 = logoAddr1;
	}

	public String getKbSummary() {
		return kbSummary;
	}

	public void setKbSummary(String kbSummary) {
		this.kbSummary = kbSummary;
	}

	public String getKbTitle() {
		return kbTitle;
	}

	public void setKbTitle(String kbTitle) {
		this.kbTitle = kbTitle;
	}

	public String getIsSlideShow() {
		return isSlideShow;
	}

	public void setIsSlideShow(String isSlideShow) {
		this.isSlideShow = isSlideShow;
	}

	public String getKbTypeId() {
		return kbTypeId;
	}

	public void setKbTypeId(String kbTypeId) {
		this.kbTypeId = kbTypeId;
	}

	public String getTopOrder() {
		return topOrder;
	}

	public void setTopOrder(String topOrder) {
		this.topOrder = topOrder;
	}

	public String getSubTypeId() {
		return subTypeId;
	}

	public void setSubTypeId(String subTypeId) {
		this.subTypeId = subTypeId;
	}

	public String getShowStyle() {
		return showStyle;
	}

	public void setShowStyle(String showStyle) {
		this.showStyle = showStyle;
	}

	public String getKbContent() {
		return kbContent;
	}

	public void setKbContent(String kbContent) {
		this.kbContent = kbContent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(kbId);
		parcel.writeString(kbStatus);
		parcel.writeString(logoAddr1);
		parcel.writeString(kbSummary);
		parcel.writeString(kbTitle);
		parcel.writeString(isSlideShow);
		parcel.writeString(kbTypeId);
		parcel.writeString(topOrder);
		parcel.writeString(subTypeId);
		parcel.writeString(showStyle);
		parcel.writeString(kbContent);
	}

	@Override
	public String toString(){
		// Uses a default Gson, which leaves null fields out of the JSON.
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
