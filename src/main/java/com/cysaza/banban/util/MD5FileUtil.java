/*
 * Computes a file's MD5 by streaming its bytes through a MessageDigest in 8 KB chunks, then
 * turning the digest into hex.
 */
package com.cysaza.banban.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file's content.
 */
public class MD5FileUtil
{
	/**
	 * The MD5 digest of the file as 32 lowercase hex digits.
	 */
	public static String getFileMD5String(File file) throws IOException
	{
		MessageDigest digest;
		try
		{
			digest = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			// Wrapping this keeps IOException the only checked exception callers handle.
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try
		{
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1)
			{
				digest.update(buffer, 0, length);
			}
		}
		finally
		{
			// Runs even when a read fails, so the file is released and the read error still
			// propagates.
			in.close();
		}
		return FileUtil.bytesToHexString(digest.digest());
	}
}
