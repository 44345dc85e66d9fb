/*
 * Serializable entry for one downloadable server resource, with integer codes for its kind and
 * fields for listing and download display.
 */
package com.cysaza.banban.bean;

import java.io.Serializable;

/**
 * 服务器资源的实体
 * */
public class ResInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public final static int ANIM = 1;// 动画

	public final static int BORDER = 2;// 边框

	public final static int STICKER = 3;// 贴纸

	public final static int WORD = 4;// 字模

	public final static int ALL = 5;// 全部节日资源

	public final static int ITEM = 6;//单个主题
	
	public final static int CATEGORY = 7;//每类资源中的分类
	
	public final static int ALL_CATEGORY = 8;//全部资源分类的排序
	

	/**
	 * Meant to hold one of the codes above, ANIM 1 through ALL_CATEGORY 8, though nothing here
	 * enforces that.
	 */
	public int type;

	public String name;

	public long id;

	public String resThumb;

	public String downloadUrl;

	public int totalPageNum;

	public String fileSize;

	/**
	 * Starts at 0 and is mutable, so its value changes over the life of the entry.
	 */
	public float downloadProgress = 0f;

}
