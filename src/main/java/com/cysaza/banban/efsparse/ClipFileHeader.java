/*
 * Holds the 96-byte header at the start of an .eec clip file: a 4-byte ID, version and bitmap
 * offset as little-endian ints, 20 reserved bytes and a 32-char UTF-16LE effect name. getBytes
 * serializes the fields in that order, filling unused name slots with zero chars; read parses the
 * same layout back and works out the name length from the first zero char.
 */
package com.cysaza.banban.efsparse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ClipFileHeader {

	public byte szClipID[] = new byte[4];       	// ClipID
	public int unFileVersion;                		// ClipFileVersion
	public int unBmpOffset;                        // bitmap's offset from the start of the file

	public byte szReserved[] = new byte[20];            	// Reserved space
	public char wszEffName[] = new char[32]; 			  	// Effect Name
	/**
	 * Byte count, so twice the char count; getBytes writes nEffNamelen/2 chars and pads to 32.
	 */
	public int nEffNamelen = 0;							// Effect name length in bytes

	public ClipFileHeader() {
	}

	public static int size() {
		return 96;
	}

	public byte[] getBytes() {

		ByteBuffer buf = ByteBuffer.allocate(size());
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.put(szClipID).putInt(unFileVersion).putInt(unBmpOffset)
				.put(szReserved);
		// Name "ab" with nEffNamelen 4 writes 2 chars then 30 zero chars, keeping the buffer at
		// 4+4+4+20+64 = 96 bytes.
		for (int i = 0; i < nEffNamelen / 2; i++)
			buf.putChar(wszEffName[i]);
		for (int i = nEffNamelen / 2; i < 32; i++)
			buf.putChar('\0');

		return buf.array();
	}

	public void read(byte buffer[]) {
		if (buffer == null)
			return;

		for (int i = 0; i < 4; i++) {
			szClipID[i] = buffer[i];
		}

		// little-endian 32-bit integers
		unFileVersion = (buffer[4] & 0xff)
				| ((buffer[5] & 0xff) << 8)
				| ((buffer[6] & 0xff) << 16) | ((buffer[7] & 0xff) << 24);
		unBmpOffset = (buffer[8] & 0xff)
				| ((buffer[9] & 0xff) << 8)   | ((buffer[10] & 0xff) << 16)  | ((buffer[11] & 0xff) << 24);

		for (int i = 12; i < 32; i++) {
			szReserved[i - 12] = buffer[i];
		}

		for (int j = 0, i = 32; i < 96; i += 2, j++) {
			// A zero pair ends the name: bytes 61 00 62 00 00 00 find zero at j=2, so nEffNamelen
			// becomes 4; it is set only while still 0, so a later zero does not change it.
			if (nEffNamelen == 0 && ((char) buffer[i] + ((char) buffer[i + 1] << 8)) == 0) {
				nEffNamelen = j * 2;
			}
			wszEffName[j] = (char) ((((char) buffer[i]) & 0xff) + ((((char) buffer[i + 1]) & 0xff) << 8));
		}
	}
}
