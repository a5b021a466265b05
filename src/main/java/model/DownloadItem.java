/*
 * One DownloadItem is built per index line; the font list changes its state and progress as
 * downloads run. name and fileName always start equal, and only state and progress change after
 * construction.
 */
package model;

import java.io.Serializable;

/**
 * One font of the font index. name is the file's name in the font folder (loadFontIndex matches it
 * against the folder's listing), fileName the name it is downloaded under and read from, displayName
 * what the font list shows.
 */
public class DownloadItem implements Serializable {

	/**
	 * Fixed so a serialized item stays readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String fileName;
	private String displayName;
	/**
	 * Every new item starts as NODOWNLOAD until the font list calls setState.
	 */
	private DownloadState state = DownloadState.NODOWNLOAD;
	private int progress;

	public DownloadItem(String fileName, String displayName) {
		// name gets the same file name; no setter changes either later.
		this.name = fileName;
		this.fileName = fileName;
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public DownloadState getState() {
		return state;
	}

	public void setState(DownloadState state) {
		this.state = state;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
