// Stands in for the Play asset-delivery library, which the registries here do not serve.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
