/*
 * Holds the effect main-type constants, shared static path and type settings, and two identical
 * XOR routines that scramble a byte buffer in place. Because XOR undoes itself, running either
 * routine twice with the same size restores the original bytes.
 */
package com.cysaza.banban.efsparse;

public class Define {

	public final static int EFFMAINTYPE_TRANS=0;
	public final static int EFFMAINTYPE_IMAGE=1;
	public final static int EFFMAINTYPE_TEXT=2;
	public final static int EFFMAINTYPE_TITLE=3;

	public static String m_strEfsPath=""; 
	public static String g_eedPath = "";
	
	public static int type = -1;
	
	/**
	 * 加密buf 对buf里面的内存进行异或处理。
	 * @param buf 原始内存
	 * @param size 内存的大小
	 */
	
	public static void EncryptBuf(byte[] buf,int size)
	{
		byte byOperand = (byte) 0xFF;
		// The key starts at 0xFF and drops by one for each byte, wrapping every 256 bytes: index 0
		// uses 0xFF, index 255 uses 0x00, and index 256 uses 0xFF again. size must not exceed
		// buf.length.
		for(int i=0;i<size;i++,byOperand--)
		{
			buf[i] = (byte) (buf[i] ^ byOperand);
		}
	}
	/**
	 * 解密buf，加密的逆过程，因为两次异或的结果是原码本身。
	 * @param buf 密码buf
	 * @param size	密码buf的大小。
	 */
	
	public static void DecryptBuf(byte[] buf,int size)
	{
		byte byOperand = (byte) 0xFF;
		for(int i=0;i<size;i++,byOperand--)
		{
			buf[i] = (byte) (buf[i] ^ byOperand);
		}
	}
}
