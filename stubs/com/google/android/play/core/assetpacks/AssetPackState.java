// Stands in for the Play asset-delivery library, which the registries here do not serve.
package com.google.android.play.core.assetpacks;

public class AssetPackState {

    private final String name;
    private final int status;
    private final long bytes;

    AssetPackState(String name, int status, long bytes) {
        this.name = name;
        this.status = status;
        this.bytes = bytes;
    }

    public String name() {
        return name;
    }

    public int status() {
        return status;
    }

    /** Always 0 here: a pack is either whole in its folder or absent. */
    public int errorCode() {
        return 0;
    }

    public long bytesDownloaded() {
        return bytes;
    }

    public long totalBytesToDownload() {
        return bytes;
    }
}
