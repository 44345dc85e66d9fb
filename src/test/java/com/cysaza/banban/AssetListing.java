package com.cysaza.banban;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * The device's asset listing: AssetManager.list names what lies directly in the folder, each
 * sub-folder once, as Android does. Robolectric's own lists the files of sub-folders by their
 * paths instead. Named in robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class AssetListing extends ShadowArscAssetManager14
{
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException
	{
		// The listing of the SDK 10 shadow, which names files in sub-folders by their paths.
		String[] names = ShadowArscAssetManager10.nativeList(ptr, path);
		if (names == null)
		{
			// A null listing is passed on as it is.
			return null;
		}
		// Keeps the first-seen order and drops repeats: "fonts/a.ttf" and "fonts/b.ttf" both give
		// "fonts", once.
		LinkedHashSet<String> entries = new LinkedHashSet<String>();
		for (String name : names)
		{
			entries.add(name.split("/")[0]);
		}
		return entries.toArray(new String[0]);
	}
}
