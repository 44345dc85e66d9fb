/*
 * Unpacks a .kes effect package into files on storage. A .kes file is one sequential stream: a
 * 32-byte XOR-masked ID, then little-endian 32-bit fields stored bitwise-inverted (version, main
 * type, sub type, lengths), XOR-masked UTF-16LE titles, one bitmap block and a counted list of
 * data blocks. ApplyKesInfo reads the whole stream, hands the bitmap to
 * ReadClipBmp/MakeClipFileByKes (one .eec file) and the data blocks to
 * ReadEffDataFiles/MakeEffDataFilesByKes (.eed files), with the target folders chosen by main and
 * sub type. GetKesInfo reads only the header and bitmap into a KesInfo and writes a temporary .bmp
 * through GetClipBmpInfo. Each file written is first checked by isPathInside.
 */
package com.cysaza.banban.efsparse;

import android.util.Log;

import com.cysaza.banban.R;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;

public class ApplyKes {
	/**
	 * Bytes the masked ID field takes in the stream; only the first KES_IDSTR.length() (28) of
	 * them are compared, the other 4 are unmasked and then ignored.
	 */
	public static int KES_IDSTR_LEN = 32;
	public static String KES_IDSTR = "Edistar-Effect-Supplementary";
	public static int MAX_EFFNAME_LEN = 32;

	/**
	 * Written by GetKesInfo and shared by every instance; they stay -1 until a file gets past the
	 * version check.
	 */
	static public int m_dwEffMainType = -1;
	static public int m_dwEffSubType = -1;
	/**
	 * Static, so it counts written .eed files across all instances; it is only logged.
	 */
	static public int count = 0;
	/**
	 * Replaced with an empty list at the start of each ApplyKesInfo call and appended to once per
	 * written .eed file, so it holds only the latest call's paths.
	 */
	public List<String> eedPaths;
	public String tempEecName;
	/**
	 * Static folder for temporary clip bitmaps, set by setEecPath; it keeps its last value when
	 * Define.type matches no known id.
	 */
	static String eecPath="";

	/**
	 * Returns 0 on success, -1 if the file is missing or anything throws, -2 on a wrong ID, -4 if
	 * the version is not 1, or the nonzero code from ReadEffDataFiles. pEffInfo gets the main and
	 * sub type here and a clip title from MakeClipFileByKes.
	 */
	public int ApplyKesInfo(String lpszKesFile, EffectInfo pEffInfo) {
		int nResult;
		FileInputStream fs = null;
		byte[] szIDStr;
		byte[] buf;
		byte[] wszClipFileTitle;
		byte[] wszEffName;

		szIDStr = new byte[KES_IDSTR_LEN];
		int dwFormatVer = 0;
		File hKesFile = new File(lpszKesFile);
		eedPaths = new ArrayList<String>();
		if (!hKesFile.exists()) {
			return -1;
		}
		try {
			fs = new FileInputStream(lpszKesFile);

			fs.read(szIDStr, 0, KES_IDSTR_LEN);
			// the ID string is XORed with a descending key starting at 0xFF
			byte xorJ = (byte) 0xFF;
			// Byte 0 is XORed with 0xFF, byte 1 with 0xFE, down to byte 31 with 0xE0; the same
			// mask restarts at 0xFF for every masked field.
			for (int i = 0; i < KES_IDSTR_LEN; i++, xorJ--) {

				szIDStr[i] = (byte) (szIDStr[i] ^ xorJ);
			}
			CharBuffer buffer = CharBuffer.allocate(KES_IDSTR.length());
			// Each unmasked byte becomes one char, so the ID is compared as single-byte text and
			// not as UTF-16.
			for (int i = 0; i < KES_IDSTR.length(); i++) {
				buffer.put((char) szIDStr[i]);
			}
			if (!String.valueOf(buffer.array()).equals(KES_IDSTR)) {
				fs.close();
				return -2;
			}
			buf = new byte[4];
			fs.read(buf);
			dwFormatVer = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN)
					.getInt();
			// Stored bytes FE FF FF FF read as 0xFFFFFFFE, and inverting gives 1, the only
			// accepted version.
			dwFormatVer = (~dwFormatVer);
			if (dwFormatVer != 0x01) {
				fs.close();
				return -4;
			}

			fs.read(buf);
			pEffInfo.dwEffMainType = ByteBuffer.wrap(buf)
					.order(ByteOrder.LITTLE_ENDIAN).getInt();
			pEffInfo.dwEffMainType = (~pEffInfo.dwEffMainType);

			fs.read(buf);
			pEffInfo.dwEffSubType = ByteBuffer.wrap(buf)
					.order(ByteOrder.LITTLE_ENDIAN).getInt();
			pEffInfo.dwEffSubType = (~pEffInfo.dwEffSubType);

			int dwClipFileTitleLen = 0;
			fs.read(buf);
			dwClipFileTitleLen = ByteBuffer.wrap(buf)
					.order(ByteOrder.LITTLE_ENDIAN).getInt();
			dwClipFileTitleLen = (~dwClipFileTitleLen);
			// The inverted length sizes the array exactly, so the title later decodes as UTF-16LE
			// over its full length.
			wszClipFileTitle = new byte[dwClipFileTitleLen];
			fs.read(wszClipFileTitle, 0, dwClipFileTitleLen);
			xorJ = (byte) 0xFF;
			for (int i = 0; i < dwClipFileTitleLen; i++, xorJ--) {
				wszClipFileTitle[i] = (byte) (wszClipFileTitle[i] ^ xorJ);
			}
			int dwEffNameLen = 0;
			fs.read(buf);
			dwEffNameLen = ByteBuffer.wrap(buf)
					.order(ByteOrder.LITTLE_ENDIAN).getInt();
			dwEffNameLen = (~dwEffNameLen);
			wszEffName = new byte[dwEffNameLen];
			fs.read(wszEffName, 0, dwEffNameLen);
			xorJ = (byte) 0xFF;
			for (int i = 0; i < dwEffNameLen; i++, xorJ--) {
				wszEffName[i] = (byte) (wszEffName[i] ^ xorJ);
			}

			// The bitmap block comes right before the data blocks in the stream, so this call must
			// finish reading before ReadEffDataFiles starts.
			ReadClipBmp(fs, pEffInfo, wszClipFileTitle, wszEffName);

			nResult = ReadEffDataFiles(fs, pEffInfo, wszClipFileTitle);
			if (nResult != 0) {
				fs.close();
				return nResult;
			}

			fs.close();
			nResult = 0;
		} catch (Exception e) {
			return -1;
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (Exception e) {
				}
			}
		}
		return nResult;
	}

	/**
	 * Reads an inverted size and that many raw bitmap bytes, puts a generated file header in
	 * front, decodes both titles as UTF-16LE and returns the code from MakeClipFileByKes.
	 */
	public int ReadClipBmp(FileInputStream fs, EffectInfo pEffInfo,
			byte[] pwszClipFileTitle, byte[] pwszEffName) {
		byte[] pbyBmpFileData;
		BITMAPFILEHEADER bfh = new BITMAPFILEHEADER();

		int dwBmpDataSize = 0;
		byte[] buf = new byte[4];
		int nResult = -1;
		try {
			fs.read(buf);
			dwBmpDataSize = ByteBuffer.wrap(buf)
					.order(ByteOrder.LITTLE_ENDIAN).getInt();
			dwBmpDataSize = (~dwBmpDataSize);

			pbyBmpFileData = new byte[dwBmpDataSize];

			// The stream holds bitmap data without a file header, so one is built here; pixel data
			// is placed after the file header and the info header.
			bfh.bfType = 0x4d42;
			bfh.bfSize = BITMAPFILEHEADER.size();
			bfh.bfOffBits = BITMAPFILEHEADER.size()
					+ BITMAPINFOHEADER.size();

			fs.read(pbyBmpFileData, 0, dwBmpDataSize);

			String strClipFileTitle = new String(
					(pwszClipFileTitle), 0, (pwszClipFileTitle).length,
					"UTF-16LE");
			String wszEffName = new String((pwszEffName), 0,
					(pwszEffName).length, "UTF-16LE");
			// Layout is file header bytes then the raw block, so for a 1000-byte block the buffer
			// is BITMAPFILEHEADER.size() + 1000 bytes, the length passed on.
			byte[] temp = new byte[BITMAPFILEHEADER.size() + dwBmpDataSize];
			System.arraycopy(bfh.getBytes(), 0, temp, 0,
					BITMAPFILEHEADER.size());
			System.arraycopy(pbyBmpFileData, 0, temp, BITMAPFILEHEADER.size(),
					dwBmpDataSize);

			nResult = MakeClipFileByKes(strClipFileTitle,
					wszEffName, temp,
					(BITMAPFILEHEADER.size() + dwBmpDataSize),
					pEffInfo);
		} catch (IOException e) {
			e.printStackTrace();
			nResult = -1;
		}
		return nResult;

	}

	/**
	 * Reads one title shared by all data blocks, then a count and that many size-prefixed blocks,
	 * writing each through MakeEffDataFilesByKes; returns 0 after the loop, -1 on IOException or
	 * out-of-memory.
	 */
	public int ReadEffDataFiles(FileInputStream fs, EffectInfo pEffInfo,
			byte[] pwszClipFileTitle) {
		byte[] pbyEffDataFile;
		byte[] wszEffDataFileTitle = new byte[510];
		int dwEffDataFileTitleLen = 0;
		int dwEffDataFileSize = 0;

		byte[] buf = new byte[4];
		try {

			fs.read(buf);
			dwEffDataFileTitleLen = ByteBuffer.wrap(buf)
					.order(ByteOrder.LITTLE_ENDIAN).getInt();
			dwEffDataFileTitleLen = (~dwEffDataFileTitleLen);
			// The title buffer is fixed at 510 bytes; a longer decoded length makes read throw
			// IndexOutOfBoundsException, which is not caught here and reaches ApplyKesInfo's
			// catch.
			fs.read(wszEffDataFileTitle, 0, dwEffDataFileTitleLen);
			byte xorJ = (byte) 0xFF;
			for (int i = 0; i < dwEffDataFileTitleLen; i++, xorJ--) {
				wszEffDataFileTitle[i] = (byte) (wszEffDataFileTitle[i] ^ xorJ);
			}

			int cEffDataFiles = 0;
			fs.read(buf);
			cEffDataFiles = ByteBuffer.wrap(buf)
					.order(ByteOrder.LITTLE_ENDIAN).getInt();
			cEffDataFiles = (~cEffDataFiles);
			int i = 0;
			// The loop index is passed on as the file number, so blocks are numbered 0 to count-1
			// in stream order.
			for (i = 0; i < cEffDataFiles; i++) {
				fs.read(buf);
				dwEffDataFileSize = ByteBuffer.wrap(buf)
						.order(ByteOrder.LITTLE_ENDIAN).getInt();
				dwEffDataFileSize = (~dwEffDataFileSize);
				pbyEffDataFile = new byte[dwEffDataFileSize];
				fs.read(pbyEffDataFile, 0, dwEffDataFileSize);

				// only the first 128 bytes of each data file are obfuscated
				xorJ = (byte) 0xFF;
				// Only bytes 0 to 127 are unmasked, with the same 0xFF-down mask; the rest of the
				// block is written as read.
				for (int j = 0; j < 128; j++, xorJ--) {
					pbyEffDataFile[j] = (byte) (pbyEffDataFile[j] ^ xorJ);
				}
				String strEffDataFileTitle = new String(
						(wszEffDataFileTitle), 0,
						(dwEffDataFileTitleLen), "UTF-16LE");

				MakeEffDataFilesByKes(strEffDataFileTitle, i,
						pbyEffDataFile, dwEffDataFileSize, pEffInfo);

			}
			return 0;

		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e1) {
			e1.printStackTrace();
		}
		return -1;
	}

	/**
	 * Maps main/sub type to a clip folder (1: 1,2,3; 2: 2,3,4), returns -5 for any other pair, -1
	 * if the target leaves that folder or writing fails, -6 if the clip already exists, else 0 and
	 * sets pEffInfo.szClipTitle.
	 */
	public int MakeClipFileByKes(String lpszClipFileTitle,
			String lpwszEffName, byte[] pbyBmpFileData, int dwBmpFileSize,
			EffectInfo pEffInfo) {
		int dwResult = -1;
		FileOutputStream fs = null;
		ClipFileHeader cfh = new ClipFileHeader();
		String szTotalClipSavePath = "";
		String szTargetClipFile = "";

		String szTitle = lpszClipFileTitle;
		if (pEffInfo.dwEffMainType == 1) {
			if (pEffInfo.dwEffSubType == 1) {
				szTotalClipSavePath = String.format("%s%s",
						StorageUtil.EFS_PATH,
						"/EffectClips/ImageEffect/FrameClips");
			} else if (pEffInfo.dwEffSubType == 2) {
				szTotalClipSavePath = String.format("%s%s",
						StorageUtil.EFS_PATH, "/EffectClips/ImageEffect/AniClips");
			} else if (pEffInfo.dwEffSubType == 3) {
				szTotalClipSavePath = String.format("%s%s",
						StorageUtil.EFS_PATH,
						"/EffectClips/ImageEffect/ShapeClips");
			} else {
				return -5;
			}
		} else if (pEffInfo.dwEffMainType == 2) {
			if (pEffInfo.dwEffSubType == 2) {
				szTotalClipSavePath = String.format("%s%s",
						StorageUtil.EFS_PATH, "/EffectClips/TextEffect/NewsClips");
			} else if (pEffInfo.dwEffSubType == 3) {
				szTotalClipSavePath = String.format("%s%s",
						StorageUtil.EFS_PATH, "/EffectClips/TextEffect/BalloonClips");
			} else if (pEffInfo.dwEffSubType == 4) {
				szTotalClipSavePath = String.format("%s%s",
						StorageUtil.EFS_PATH,
						"/EffectClips/TextEffect/ActionClips");
			} else {
				return -5;
			}
		} else {
			return -5;
		}

		// Main 2, sub 3 and title "hi" give EFS_PATH +
		// "/EffectClips/TextEffect/BalloonClips/hi.eec".
		szTargetClipFile = String.format("%s/%s.eec", szTotalClipSavePath,
				szTitle);

		if (!isPathInside(szTotalClipSavePath, szTargetClipFile)) {
			return dwResult;
		}

		File hTargetClipFile = new File(szTargetClipFile);

		// An existing clip is never overwritten; the caller gets -6.
		if (hTargetClipFile.exists()) {
			return -6;
		}
		try {
			fs = new FileOutputStream(szTargetClipFile);
			cfh.szClipID[0] = (byte) 'E';
			cfh.szClipID[1] = (byte) 'E';
			cfh.szClipID[2] = (byte) 'C';
			cfh.unFileVersion = 0x1;
			cfh.unBmpOffset = ClipFileHeader.size();
			// Length is in bytes, two per char: "Rain" gives 8; a name over 32 chars makes the
			// arraycopy throw, which the catch turns into -1.
			cfh.nEffNamelen = lpwszEffName.toCharArray().length*2;
			System.arraycopy(lpwszEffName.toCharArray(), 0, cfh.wszEffName, 0,
					lpwszEffName.toCharArray().length);
			byte[] temp = cfh.getBytes();
			// The whole 96-byte header goes through EncryptBuf before writing.
			Define.EncryptBuf(temp, ClipFileHeader.size());
			fs.write(temp, 0, ClipFileHeader.size());
			// Only the leading file and info header bytes of the bitmap go through EncryptBuf; the
			// pixel data after them is written unchanged.
			Define.EncryptBuf(pbyBmpFileData, BITMAPFILEHEADER.size()
					+ BITMAPINFOHEADER.size());
			fs.write(pbyBmpFileData, 0, dwBmpFileSize);

			if (fs != null) {
				fs.close();
			}
			// Set only after both writes and the close succeed.
			pEffInfo.szClipTitle = szTitle;

			dwResult = 0;
		} catch (Exception e) {
		}
		return dwResult;
	}

	/**
	 * Picks a data folder from main/sub type like MakeClipFileByKes (-5 for unknown pairs), builds
	 * the .eed name, writes the block after EncryptBuf over its first 128 bytes, and records the
	 * path; returns 0 on success, -1 on a path or write failure.
	 */
	public int MakeEffDataFilesByKes(String lpszEffDataFileTitle, int nIndex,
			byte[] pbyPngFileData, int dwPngFileSize, EffectInfo pEffInfo) {
		int dwResult = -1;
		FileOutputStream fs = null;
		String szTotalEffDataSavePath = "";
		String szTargetKedFile = "";

		String szTitle = lpszEffDataFileTitle;

		if (pEffInfo.dwEffMainType == 1) {
			if (pEffInfo.dwEffSubType == 1) {
				szTotalEffDataSavePath = String.format("%s%s",
						StorageUtil.EFS_PATH,
						"/EffectData/ImageEffect/FrameData");
			} else if (pEffInfo.dwEffSubType == 2) {
				szTotalEffDataSavePath = String.format("%s%s",
						StorageUtil.EFS_PATH, "/EffectData/ImageEffect/AniData");
				// Animation and balloon data get their own subfolder named after the title; it is
				// checked before mkdir creates it, one level only.
				if (!isPathInside(szTotalEffDataSavePath,
						szTotalEffDataSavePath + "/" + szTitle)) {
					return dwResult;
				}
				szTotalEffDataSavePath = szTotalEffDataSavePath + "/";
				szTotalEffDataSavePath = szTotalEffDataSavePath + szTitle;
				File hAniDataDir = new File(szTotalEffDataSavePath);
				hAniDataDir.mkdir();
			} else if (pEffInfo.dwEffSubType == 3) {
				szTotalEffDataSavePath = String.format("%s%s",
						StorageUtil.EFS_PATH,
						"/EffectData/ImageEffect/ShapeData");
			} else {
				return -5;
			}
		} else if (pEffInfo.dwEffMainType == 2) {
			if (pEffInfo.dwEffSubType == 2) {
				szTotalEffDataSavePath = String.format("%s%s",
						StorageUtil.EFS_PATH, "/EffectData/TextEffect/NewsData");
			} else if (pEffInfo.dwEffSubType == 3) {
				szTotalEffDataSavePath = String.format("%s%s",
						StorageUtil.EFS_PATH, "/EffectData/TextEffect/BalloonData");
				if (!isPathInside(szTotalEffDataSavePath,
						szTotalEffDataSavePath + "/" + szTitle)) {
					return dwResult;
				}
				szTotalEffDataSavePath = szTotalEffDataSavePath + "/";
				szTotalEffDataSavePath = szTotalEffDataSavePath + szTitle;
				File hAniDataDir = new File(szTotalEffDataSavePath);
				hAniDataDir.mkdir();
			} else if (pEffInfo.dwEffSubType == 4) {
				szTotalEffDataSavePath = String.format("%s%s",
						StorageUtil.EFS_PATH, "/EffectData/TextEffect/ActionData");
			} else {
				return -5;
			}
		} else {
			return -5;
		}

		// Only these two kinds carry the index: title "wave", index 7 gives "wave_007.eed" for
		// main 1/sub 2 and "wave_7.eed" for main 2/sub 3; the others use "wave.eed".
		if (pEffInfo.dwEffMainType == 1 && pEffInfo.dwEffSubType == 2) {
			szTargetKedFile = String.format("%s/%s_%03d.eed",
					szTotalEffDataSavePath, szTitle, nIndex);
		} else if (pEffInfo.dwEffMainType == 2 && pEffInfo.dwEffSubType == 3) {
			szTargetKedFile = String.format("%s/%s_%01d.eed",
					szTotalEffDataSavePath, szTitle, nIndex);
		} else {
			szTargetKedFile = String.format("%s/%s.eed",
					szTotalEffDataSavePath, szTitle);
		}
		Log.i("download", "szTargetKedFile  "+szTargetKedFile);

		if (!isPathInside(szTotalEffDataSavePath, szTargetKedFile)) {
			return dwResult;
		}
		
		try {
			// Define.g_eedPath is set only while it still holds the empty string, so it keeps the
			// first path assigned.
			if(Define.g_eedPath==""){
				Define.g_eedPath = szTargetKedFile;
			}
			fs = new FileOutputStream(szTargetKedFile);
			// Added once the output stream opens, before the write, so a failed write still leaves
			// the path in the list.
			this.eedPaths.add(szTargetKedFile);
			Define.EncryptBuf(pbyPngFileData, 128);
			fs.write(pbyPngFileData, 0, dwPngFileSize);

			if (fs != null) {
				fs.close();
			}

			Log.v("applykes",""+count++);
			dwResult = 0;
		} catch (Exception e) {

		}
		return dwResult;
	}

	public List<String> getEedPaths() {
		return eedPaths;
	}

	/**
	 * Both paths are made canonical, so ".." and links are resolved first: base "/a/b" and path
	 * "/a/b/../c" give "/a/c", which is rejected.
	 */
	private static boolean isPathInside(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(path).getCanonicalPath();
			// The length test rejects the base itself: "/a/b/" as target is not inside "/a/b".
			return target.startsWith(base) && target.length() > base.length();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Checks ID and version like ApplyKesInfo with the same codes, fills pKesInfo with file size
	 * and effect name, stores the types in the static fields and returns GetClipBmpInfo's code; no
	 * .eec or .eed file is written.
	 */
	public int GetKesInfo(String lpszKesFile, KesInfo pKesInfo) {
		int nResult;
		byte[] buf;
		FileInputStream fs;
		byte[] szIDStr;
		byte[] wszClipFileTitle;
		byte[] wszEffName;

		szIDStr = new byte[KES_IDSTR_LEN];
		// Fixed buffers: 510 bytes for the clip title and (32+1)*2 = 66 for the name; a longer
		// decoded length throws and returns -1.
		wszClipFileTitle = new byte[510];
		wszEffName = new byte[(ApplyKes.MAX_EFFNAME_LEN + 1) * 2];

		File hKesFile = new File(lpszKesFile);
		fs = null;
		if (!hKesFile.exists()) {
			return -1;
		}

		nResult = 0;
		try {
			fs = new FileInputStream(lpszKesFile);
			fs.read(szIDStr, 0, KES_IDSTR_LEN);
			byte xorJ = (byte) 0xFF;
			for (int i = 0; i < KES_IDSTR_LEN; i++, xorJ--) {
				szIDStr[i] = (byte) (szIDStr[i] ^ xorJ);
			}

			CharBuffer buffer = CharBuffer.allocate(KES_IDSTR.length());
			for (int i = 0; i < KES_IDSTR.length(); i++) {
				buffer.put((char) szIDStr[i]);
			}
			if (!String.valueOf(buffer.array()).equals(KES_IDSTR)) {
				fs.close();
				return -2;
			}
			buf = new byte[4];
			int dwFormatVer = 0;
			fs.read(buf);
			dwFormatVer = ByteBuffer.wrap(buf)
					.order(ByteOrder.LITTLE_ENDIAN).getInt();
			dwFormatVer = (~dwFormatVer);
			if (dwFormatVer != 0x01) {
				fs.close();
				return -4;
			}

			// Size of the whole .kes file on disk, not of any block inside it.
			pKesInfo.dwFileSize = hKesFile.length();
			fs.read(buf);
			m_dwEffMainType = ByteBuffer.wrap(buf)
					.order(ByteOrder.LITTLE_ENDIAN).getInt();
			m_dwEffMainType = (~m_dwEffMainType);// 1=image effect, 2=text
													// effect
			fs.read(buf);
			m_dwEffSubType = ByteBuffer.wrap(buf)
					.order(ByteOrder.LITTLE_ENDIAN).getInt();
			m_dwEffSubType = (~m_dwEffSubType);// 1=frame effect, 3 =shape
												// effect, 2=animation effect,
												// 2=news text,3=baloon text,
												// 4=fullscreen text

			int dwClipFileTitleLen = 0;
			fs.read(buf);
			dwClipFileTitleLen = ByteBuffer.wrap(buf)
					.order(ByteOrder.LITTLE_ENDIAN).getInt();
			dwClipFileTitleLen = (~dwClipFileTitleLen);
			fs.read(wszClipFileTitle, 0, dwClipFileTitleLen);
			xorJ = (byte) 0xFF;
			for (int i = 0; i < dwClipFileTitleLen; i++, xorJ--) {

				wszClipFileTitle[i] = (byte) (wszClipFileTitle[i] ^ xorJ);
			}

			int dwEffNameLen = 0;
			fs.read(buf);
			dwEffNameLen = ByteBuffer.wrap(buf)
					.order(ByteOrder.LITTLE_ENDIAN).getInt();
			dwEffNameLen = (~dwEffNameLen);
			fs.read(wszEffName, 0, dwEffNameLen);
			xorJ = (byte) 0xFF;
			for (int i = 0; i < dwEffNameLen; i++, xorJ--) {
				wszEffName[i] = (byte) (wszEffName[i] ^ xorJ);
			}

			pKesInfo.wszEffName = new String((wszEffName), 0, dwEffNameLen,
					"UTF-16LE");

			// The effect name must already be in pKesInfo, since GetClipBmpInfo uses it for the
			// folder and file names.
			nResult = GetClipBmpInfo(fs, pKesInfo);
			if (nResult != 0) {
				fs.close();
				return nResult;
			}

			fs.close();
			nResult = 0;
		} catch (Exception e) {
			return -1;
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (Exception e) {
				}
			}
		}

		return nResult;
	}

	/**
	 * @return the tempEecName
	 */
	public String getTempEecName() {

		return tempEecName;
	}

	/**
	 * Maps the current Define.type, compared with resource ids, to a storage folder.
	 */
	private void setEecPath() {
		if (Define.type== R.id.EFFECT_LVJING) {
			ApplyKes.eecPath = StorageUtil.EFS_LVJING;
		} else if (Define.type== R.id.EFFECT_FX) {
			ApplyKes.eecPath = StorageUtil.EFS_FX;
		} else if (Define.type== R.id.EFFECT_ANIME) {
			ApplyKes.eecPath = StorageUtil.EFS_ANIME;
		} else if (Define.type== R.id.FRAME_BORDER) {
			ApplyKes.eecPath = StorageUtil.EFS_BORDER;
		} else if (Define.type== R.id.FRAME_CARD) {
			ApplyKes.eecPath = StorageUtil.EFS_CARD;
		} else if (Define.type== R.id.FRAME_TALK) {
			ApplyKes.eecPath = StorageUtil.EFS_TALK;
		}
	}
	
	/**
	 * Uses the effect name as temp folder and file name under eecPath, reads the bitmap block,
	 * adds a file header and writes name.bmp there; returns 0 and sets szTempClipImage on success,
	 * else -1.
	 */
	public int GetClipBmpInfo(FileInputStream fs, KesInfo pKesInfo) {
		byte[] pbyBmpFileData;
		BITMAPFILEHEADER bfh = new BITMAPFILEHEADER();
		byte[] buf;

		int dwBmpDataSize = 0;

		int nResult = -1;
		String tempEecName = pKesInfo.wszEffName;
		this.tempEecName = tempEecName;
		setEecPath();
		String szTempFolder = eecPath + "/" + tempEecName + "/";
		String szTmpBmpFile = "";

		// An empty name gives a folder that resolves to eecPath itself, which fails the length
		// test and returns -1 before reading the stream.
		if (!isPathInside(eecPath + "/", szTempFolder)) {
			return -1;
		}

		buf = new byte[4];

		try {

			File eecFolder = new File(szTempFolder);
			if (!eecFolder.exists())
				eecFolder.mkdirs();

			fs.read(buf);
			dwBmpDataSize = ByteBuffer.wrap(buf)
					.order(ByteOrder.LITTLE_ENDIAN).getInt();
			dwBmpDataSize = (~dwBmpDataSize);

			pbyBmpFileData = new byte[dwBmpDataSize];
			bfh.bfType = 0x4d42;
			// Here the header size includes the data: a 1000-byte block gives
			// BITMAPFILEHEADER.size() + 1000.
			bfh.bfSize = BITMAPFILEHEADER.size() + dwBmpDataSize;
			bfh.bfOffBits = BITMAPFILEHEADER.size()
					+ BITMAPINFOHEADER.size();

			fs.read(pbyBmpFileData, 0, dwBmpDataSize);

			// With a null or empty name the path stays "", which the next isPathInside check
			// rejects.
			if (tempEecName != null && !"".equals(tempEecName)) {
				szTmpBmpFile = String.format("%s%s", szTempFolder, tempEecName
						+ (".bmp"));

			}

			nResult = -1;
			FileOutputStream fos = null;
			try {

				// The bitmap path must sit inside the temp folder just created, checked after the
				// stream has been read.
				if (!isPathInside(szTempFolder, szTmpBmpFile)) {
					return -1;
				}
				fos = new FileOutputStream(szTmpBmpFile);
				fos.write(bfh.getBytes());
				fos.write(pbyBmpFileData);
				pKesInfo.szTempClipImage = szTmpBmpFile;

				if (fos != null)
					fos.close();

				nResult = 0;
			} catch (Exception e) {

			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Any failure inside, including an exception swallowed by the inner catch, leaves nResult
		// at -1.
		return nResult == 0 ? 0 : -1;
	}

}
