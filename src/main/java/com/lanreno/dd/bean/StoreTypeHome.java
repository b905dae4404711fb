/*
 * Describes a store category as a tree node: each node has an id, a name, two image fields and a
 * list of child nodes of the same type. Unlike most of the beans here every field has a setter, so
 * callers can build or edit the tree themselves.
 */
package com.lanreno.dd.bean;

import java.util.ArrayList;

/**
 * 商店分类，list为其下的子分类
 */
public class StoreTypeHome {
	private int id;
	private String name;
	private String image;
	private String smallImage;
	/**
	 * The class never creates this list, so it stays null until setList is called or it is filled
	 * from outside.
	 */
	private ArrayList<StoreTypeHome> list;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getSmallImage() {
		return smallImage;
	}
	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}
	public ArrayList<StoreTypeHome> getList() {
		return list;
	}
	public void setList(ArrayList<StoreTypeHome> list) {
		this.list = list;
	}

	/** 子分类列表的ArrayAdapter显示此名称 */
	@Override
	public String toString() {
		return name;
	}
}
