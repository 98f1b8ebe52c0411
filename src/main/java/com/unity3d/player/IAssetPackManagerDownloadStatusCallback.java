package com.unity3d.player;

/** Implemented by the game engine: the state of one asset pack. */
public interface IAssetPackManagerDownloadStatusCallback {

	void onStatusUpdate(String assetPackName, long totalBytes, long bytesDownloaded, int status, int errorCode);
}
