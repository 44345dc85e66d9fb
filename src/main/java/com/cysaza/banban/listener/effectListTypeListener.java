/*
 * Callback that receives a list of EffectListType items.
 */
package com.cysaza.banban.listener;

import com.cysaza.banban.bean.EffectListType;

import java.util.List;

public interface effectListTypeListener {
	public void getListType(List<EffectListType> elist);
}
