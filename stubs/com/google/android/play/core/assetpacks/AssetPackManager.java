// Stands in for the Play asset-delivery library, which the registries here do not serve.
// Packs are folders in the app's own storage: files/assetpacks/<name>/assets. A pack whose assets
// folder holds files is installed; nothing is downloaded, so every other pack is not installed.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The library's AssetPackManager is an interface obtained from AssetPackManagerFactory. Here it is
 * a class built straight from a Context, and every call works only on local folders.
 */
public class AssetPackManager {

    private final File root;
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();

    AssetPackManager(Context context) {
        root = new File(context.getFilesDir(), "assetpacks");
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    public AssetPackLocation getPackLocation(String packName) {
        File assets = assetsDir(packName);
        return size(assets) > 0 ? new AssetPackLocation(assets.getPath()) : null;
    }

    /**
     * The returned task already holds its result or exception, while the library's task completes
     * later, once Play answers.
     */
    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Task<AssetPackStates> task = new Task<>();
        try {
            task.setResult(states(packNames, AssetPackStatus.NOT_INSTALLED));
        } catch (RuntimeException e) {
            task.setException(e);
        }
        return task;
    }

    /** No download ever runs here, so every pack that is not installed is reported canceled. */
    public AssetPackStates cancel(List<String> packNames) {
        AssetPackStates states = states(packNames, AssetPackStatus.CANCELED);
        for (AssetPackState state : states.packStates().values()) {
            tellListeners(state);
        }
        return states;
    }

    public Task<Void> removePack(String packName) {
        Task<Void> task = new Task<>();
        try {
            delete(assetsDir(packName).getParentFile());
            tellListeners(new AssetPackState(packName, AssetPackStatus.NOT_INSTALLED, 0));
            task.setResult(null);
        } catch (RuntimeException e) {
            task.setException(e);
        }
        return task;
    }

    /** Asks the user; the task's result is Activity.RESULT_OK when they agree. */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        Task<Integer> task = new Task<>();
        new AlertDialog.Builder(activity)
                .setMessage("Download the game's asset packs over mobile data?")
                .setPositiveButton("Download", (dialog, which) -> task.setResult(Activity.RESULT_OK))
                .setNegativeButton("Not now", (dialog, which) -> task.setResult(Activity.RESULT_CANCELED))
                .setOnCancelListener(dialog -> task.setResult(Activity.RESULT_CANCELED))
                .show();
        return task;
    }

    private AssetPackStates states(List<String> packNames, int statusWhenAbsent) {
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        long totalBytes = 0;
        for (String name : packNames) {
            long bytes = size(assetsDir(name));
            totalBytes += bytes;
            states.put(name, new AssetPackState(name, bytes > 0 ? AssetPackStatus.COMPLETED : statusWhenAbsent, bytes));
        }
        return new AssetPackStates(totalBytes, states);
    }

    private File assetsDir(String packName) {
        if (packName.isEmpty() || packName.contains("/") || packName.startsWith(".")) {
            throw new AssetPackException(AssetPackException.INVALID_REQUEST);
        }
        return new File(new File(root, packName), "assets");
    }

    private void tellListeners(AssetPackState state) {
        for (AssetPackStateUpdateListener listener : listeners) {
            listener.onStateUpdate(state);
        }
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long bytes = 0;
        for (File child : children) {
            bytes += size(child);
        }
        return bytes;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
