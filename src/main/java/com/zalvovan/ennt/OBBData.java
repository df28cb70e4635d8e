/*
 * Holds a static table of file descriptors, each an immutable record of a main-file flag, a
 * version string and a size value.
 */
package com.zalvovan.ennt;

public class OBBData {
	public static class XAPKFile {
	    public final boolean mIsMain;
	    public final String mFileVersion;
	    public final long mFileSize;
	    
	    XAPKFile(boolean isMain, String fileVersion, long fileSize) {
	        mIsMain = isMain;
	        mFileVersion = fileVersion;
	        mFileSize = fileSize;
	    }
	}
	
	public static final String AppType = "";

	/**
	 * The table has a single entry, and it is flagged as the main file.
	 */
	public static final XAPKFile[] xAPKS = {
		new XAPKFile(true, "10816", 1603840332L),
	};
}
