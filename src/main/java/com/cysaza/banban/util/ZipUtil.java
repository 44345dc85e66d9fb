/*
 * Unpacks a zip archive onto disk: each entry goes under the target folder, with directory entries
 * becoming folders and file entries copied in 8 KB chunks.
 */
package com.cysaza.banban.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Zip archive extraction.
 */
public class ZipUtil
{
	/**
	 * Extracts every entry of zipFile into folderPath (created if missing), keeping the entry
	 * paths.
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException
	{
		File folder = new File(folderPath);
		folder.mkdirs();
		ZipFile zf = new ZipFile(zipFile);
		try
		{
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				// The entry name, slashes included, is resolved under folder, so the archive's
				// tree is rebuilt there.
				File target = new File(folder, entry.getName());
				if (entry.isDirectory())
				{
					target.mkdirs();
					continue;
				}
				// Made for each file, since an archive need not list a directory entry before its
				// files, or list one at all.
				target.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, length);
				}
				out.close();
				in.close();
			}
		}
		finally
		{
			zf.close();
		}
	}
}
