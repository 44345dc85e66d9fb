package com.cysaza.banban.efsparse;

/**
 * Plain holder; dwEffMainType takes one of the EFFMAINTYPE_ values in Define.
 */
public class EffectInfo {

	public int dwEffMainType;// 类型
	public int dwEffSubType;// 子类型
	public String szClipTitle;// 标题

}
