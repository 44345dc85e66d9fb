/*
 * Plain data holder for a file name, a temporary clip image, a size and a name.
 */
package com.cysaza.banban.efsparse;

public class KesInfo {
	public String szKesFileName;
	public String szTempClipImage;
	public long dwFileSize = 0;
	public String wszEffName;
}
