// Stands in for the Play asset-delivery library, which the registries here do not serve.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public class AssetPackManagerFactory {

    public static AssetPackManager getInstance(Context context) {
        return new AssetPackManager(context);
    }
}
