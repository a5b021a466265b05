/*
 * DownloadItem starts every font at NODOWNLOAD and keeps the value through setState.
 */
package model;

/**
 * Where a font of the index stands: not on the phone, downloaded, or being downloaded.
 */
public enum DownloadState {
	NODOWNLOAD, DOWNLOAD, DOWNLOADING
}
