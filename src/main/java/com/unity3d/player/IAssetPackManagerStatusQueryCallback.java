package com.unity3d.player;

/** Implemented by the game engine: the states of all the packs asked for, in one answer. */
public interface IAssetPackManagerStatusQueryCallback {

	void onStatusResult(long totalBytes, String[] assetPackNames, int[] statuses, int[] errorCodes);
}
