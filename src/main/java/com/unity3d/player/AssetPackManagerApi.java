/*
 * The asset-pack calls the engine makes: locations come back directly, while status answers and
 * the user's choice come back through the callbacks passed in. registerListener returns a handle
 * that unregisterListener takes back.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * What the game engine calls to reach asset packs; AssetPackManagerWrapper.getInstance hands it out.
 */
public interface AssetPackManagerApi {

	String getPackLocation(String assetPackName);

	void showCellularDataConfirmation(Activity hostActivity, IAssetPackManagerMobileDataConfirmationCallback callback);

	Object registerListener(IAssetPackManagerDownloadStatusCallback callback);

	void unregisterListener(Object listener);

	void cancelPacks(String[] assetPackNames);

	void requestPackDownloadStatus(String[] assetPackNames, IAssetPackManagerDownloadStatusCallback callback);

	void queryPackStatus(String[] assetPackNames, IAssetPackManagerStatusQueryCallback callback);

	void removePack(String assetPackName);
}
