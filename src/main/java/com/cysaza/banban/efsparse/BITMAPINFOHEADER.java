package com.cysaza.banban.efsparse;

/**
 * The BMP info header that follows BITMAPFILEHEADER: 40 bytes, little-endian (DWORD biSize,
 * LONG biWidth, LONG biHeight, WORD biPlanes, WORD biBitCount, DWORD biCompression,
 * DWORD biSizeImage, LONG biXPelsPerMeter, LONG biYPelsPerMeter, DWORD biClrUsed,
 * DWORD biClrImportant). The effect files carry it inside their thumbnail data; only its size is
 * needed here.
 */
public class BITMAPINFOHEADER {

	/**
	 * With the 14-byte file header this makes 54, where the pixels start when no colour table
	 * follows.
	 */
	public static int size() {
		return 40;
	}
}
