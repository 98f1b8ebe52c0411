// Stands in for the Play asset-delivery library, which the registries here do not serve.
package com.google.android.play.core.assetpacks;

public class AssetPackException extends RuntimeException {

    /** The pack name can't name a pack. */
    public static final int INVALID_REQUEST = -3;

    private final int errorCode;

    public AssetPackException(int errorCode) {
        super("Asset pack error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
