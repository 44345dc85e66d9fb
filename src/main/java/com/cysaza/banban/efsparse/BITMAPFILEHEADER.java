package com.cysaza.banban.efsparse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 14-byte file header of a BMP file, little-endian: WORD bfType ("BM" = 0x4D42),
 * DWORD bfSize, WORD bfReserved1, WORD bfReserved2, DWORD bfOffBits (offset of the pixels).
 */
public class BITMAPFILEHEADER {

	public short bfType;
	public int bfSize;
	public short bfReserved1;
	public short bfReserved2;
	public int bfOffBits;

	public static int size() {
		return 14;
	}

	public byte[] getBytes() {
		// The fields are put in file order: 2 + 4 + 2 + 2 + 4 = 14 bytes, which fills the buffer
		// exactly.
		ByteBuffer buf = ByteBuffer.allocate(size());
		// A ByteBuffer starts big-endian, and BMP fields are little-endian.
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putShort(bfType).putInt(bfSize).putShort(bfReserved1)
				.putShort(bfReserved2).putInt(bfOffBits);
		return buf.array();
	}
}
