package com.unity3d.player;

/** Implemented by the game engine: whether the user agreed to download over mobile data. */
public interface IAssetPackManagerMobileDataConfirmationCallback {

	void onMobileDataConfirmationResult(boolean allowed);
}
