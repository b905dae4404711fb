/*
 * Parcelable value for a city or district, so it can be passed between components with its name,
 * code and sort letters. writeToParcel and CREATOR must handle the three strings in the same
 * order: name, code, then sortLetters.
 */
package com.lanreno.dd.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 城市或区县：code为地区编码，sortLetters为城市列表排序用的拼音首字母
 */
public class CityBean implements Parcelable {
	private String name;
	private String code;
	private String sortLetters;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/** 区县列表的ArrayAdapter显示此名称 */
	@Override
	public String toString() {
		return name;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(code);
		dest.writeString(sortLetters);
	}

	public static final Parcelable.Creator<CityBean> CREATOR = new Parcelable.Creator<CityBean>() {
		@Override
		public CityBean createFromParcel(Parcel source) {
			// Reads the fields back in the order writeToParcel wrote them. Changing the order on
			// only one side would swap the values, for example putting the code into name.
			CityBean cb = new CityBean();
			cb.name = source.readString();
			cb.code = source.readString();
			cb.sortLetters = source.readString();
			return cb;
		}

		@Override
		public CityBean[] newArray(int size) {
			return new CityBean[size];
		}
	};
}
