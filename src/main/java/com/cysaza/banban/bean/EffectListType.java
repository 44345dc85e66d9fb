package com.cysaza.banban.bean;

/**
 * One effect category: its display name and the list URL of its effects.
 */
public class EffectListType
{
	/**
	 * The text EffectListTypeAdapter shows for the category.
	 */
	private String name;

	private String url;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
}
