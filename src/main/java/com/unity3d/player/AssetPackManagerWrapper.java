/*
 * Adapts the Play Asset Delivery manager to the AssetPackManagerApi calls: each request is passed
 * to the manager, and its Task or listener results become plain callbacks carrying pack names,
 * byte counts, status codes and error codes. One instance is kept in a static field; getInstance
 * creates it on the first call, and the constructor throws if another is built after that.
 * Download progress reaches callbacks through registered state listeners, on the looper of the
 * thread that registered them. One-off status queries go through completion listeners that turn a
 * failed request into FAILED with an error code taken from the exception chain.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackException;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

/**
 * Wraps the Play Asset Delivery {@link AssetPackManager} behind {@link AssetPackManagerApi}.
 */
class AssetPackManagerWrapper implements AssetPackManagerApi {

	/** A helper utility object call we use for calling into the real asset pack manager API. */
	AssetPackManager assetPackManager;

	HashSet packNames;

	Object pendingCallback;


	static AssetPackManagerWrapper instance = null;

	/**
	 * The listener captures the calling thread's looper, which is null on a thread without one; in
	 * that case updates are reported straight on the manager's callback thread. The returned
	 * object is an opaque handle that must be passed back to unregisterListener.
	 */
	public Object registerListener(IAssetPackManagerDownloadStatusCallback callback) {
		Looper currentLooper = Looper.myLooper();
		AssetPackStateListener listener = new AssetPackStateListener(this,callback,currentLooper);
		assetPackManager.registerListener(listener);
		return listener;
	}

	private AssetPackManagerWrapper(Context context) {

		// instance is only assigned after the constructor returns, so this throws only when a
		// wrapper is built after getInstance has already stored one.
		if (AssetPackManagerWrapper.instance != null)
		{
			throw new RuntimeException ("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
		}

		assetPackManager = AssetPackManagerFactory.getInstance(context);

		packNames = new HashSet();
	}
	/**
	 * Walks the cause chain and returns the code of the first AssetPackException found, else -100;
	 * e.g. a RuntimeException wrapping an AssetPackException yields the inner exception's code.
	 */
	private static int findErrorCode (Throwable e) {
		do {
			if (e instanceof AssetPackException) {
				return ((AssetPackException)e).getErrorCode();
			}
			e = e.getCause();
		} while (e != null);
		return -100;
	}


	/** Returns the single wrapper instance, creating it on first use. */
	public static AssetPackManagerApi getInstance(Context context) {
		// The context is used only on the first call; later calls ignore it and return the stored
		// wrapper.
		if (instance == null)
		{
			instance = new AssetPackManagerWrapper(context);
		}
		return instance;
	}

	@Override
	public String getPackLocation(String assetPackName) {
		AssetPackLocation packLocation = assetPackManager.getPackLocation(assetPackName);
		// Callers get an empty string rather than null, so they must test for emptiness.
		if (packLocation == null) {
			// Failed to fetch location.
			return "";
		}
		return packLocation.assetsPath();
	}

	@Override
	public void showCellularDataConfirmation(Activity hostActivity, IAssetPackManagerMobileDataConfirmationCallback callback)
	{
		// Only a success listener is attached, so the callback is never called if the confirmation
		// task fails.
		assetPackManager.showCellularDataConfirmation(hostActivity).addOnSuccessListener(new CellularDataConfirmationListener(callback));
	}

	@Override
	public void unregisterListener(Object listener) {
		// Any object not made by registerListener, null included, is ignored.
		if (!(listener instanceof AssetPackStateListener)) {
			return;
		}
		assetPackManager.unregisterListener((AssetPackStateListener)listener);
	}

	@Override
	public void cancelPacks(String[] assetPackNames) {
		assetPackManager.cancel(Arrays.asList(assetPackNames));
	}

	@Override
	public void requestPackDownloadStatus(String[] assetPackNames, IAssetPackManagerDownloadStatusCallback callback) {
		// One request per pack, so a failed request affects only that pack's report; the callback
		// is called once per name, and this code sets no order between those calls.
		for (String pack : assetPackNames) {
			assetPackManager.getPackStates(Collections.singletonList(pack)).addOnCompleteListener(new DownloadStatusCompleteListener(callback,pack));
		}
	}

	@Override
	public void queryPackStatus(String[] assetPackNames, IAssetPackManagerStatusQueryCallback callback) {
		// A single request covers all names and yields exactly one callback.
		assetPackManager.getPackStates(Arrays.asList(assetPackNames)).addOnCompleteListener(new StatusQueryCompleteListener(callback,assetPackNames));
	}

	@Override
	public void removePack(String assetPackName) {
		assetPackManager.removePack(assetPackName);
	}

	private static void reportState(IAssetPackManagerDownloadStatusCallback callback, AssetPackState state) {
		// Arguments go out in the order name, total bytes, bytes downloaded, status, error code.
		callback.onStatusUpdate(state.name(), state.totalBytesToDownload(), state.bytesDownloaded(), state.status(), state.errorCode());
	}

	/** Passes each pack update on to the callback, on the given looper, or at once when it is null. */
	private static class AssetPackStateListener implements AssetPackStateUpdateListener {
		private final IAssetPackManagerDownloadStatusCallback callback;
		private final Handler handler;

		AssetPackStateListener(AssetPackManagerWrapper wrapper, IAssetPackManagerDownloadStatusCallback callback, Looper looper) {
			this.callback = callback;
			// No handler means onStateUpdate reports synchronously.
			this.handler = looper == null ? null : new Handler(looper);
		}

		@Override
		public void onStateUpdate(AssetPackState state) {
			if (handler == null) {
				reportState(callback, state);
			} else {
				// Posting moves the report onto the registering thread's looper, so the callback
				// runs there rather than on the manager's thread.
				handler.post(() -> reportState(callback, state));
			}
		}
	}

	/** Answers for one pack; a failed request gives FAILED with the error code found. */
	private static class DownloadStatusCompleteListener implements OnCompleteListener<AssetPackStates> {
		private final IAssetPackManagerDownloadStatusCallback callback;
		private final String packName;

		DownloadStatusCompleteListener(IAssetPackManagerDownloadStatusCallback callback, String packName) {
			this.callback = callback;
			this.packName = packName;
		}

		@Override
		public void onComplete(Task<AssetPackStates> task) {
			if (task.isSuccessful()) {
				// The state is looked up by the requested name in the result map.
				reportState(callback, task.getResult().packStates().get(packName));
			} else {
				callback.onStatusUpdate(packName, 0, 0, AssetPackStatus.FAILED, findErrorCode(task.getException()));
			}
		}
	}

	/** Answers once for all the names; a failed request gives FAILED for each with the error code found. */
	private static class StatusQueryCompleteListener implements OnCompleteListener<AssetPackStates> {
		private final IAssetPackManagerStatusQueryCallback callback;
		private final String[] packNames;

		StatusQueryCompleteListener(IAssetPackManagerStatusQueryCallback callback, String[] packNames) {
			this.callback = callback;
			this.packNames = packNames;
		}

		@Override
		public void onComplete(Task<AssetPackStates> task) {
			// Both arrays run parallel to packNames: index i holds pack i's status and error code.
			int[] statuses = new int[packNames.length];
			int[] errorCodes = new int[packNames.length];
			// Stays 0 when the request fails.
			long totalBytes = 0;
			if (task.isSuccessful()) {
				Map<String, AssetPackState> states = task.getResult().packStates();
				for (int i = 0; i < packNames.length; i++) {
					statuses[i] = states.get(packNames[i]).status();
					errorCodes[i] = states.get(packNames[i]).errorCode();
				}
				totalBytes = task.getResult().totalBytes();
			} else {
				// E.g. two names and a failure whose chain holds code X give statuses [FAILED,
				// FAILED], errorCodes [X, X] and total bytes 0.
				Arrays.fill(statuses, AssetPackStatus.FAILED);
				Arrays.fill(errorCodes, findErrorCode(task.getException()));
			}
			callback.onStatusResult(totalBytes, packNames, statuses, errorCodes);
		}
	}

	/** Passes on whether the user agreed. */
	private static class CellularDataConfirmationListener implements OnSuccessListener<Integer> {
		private final IAssetPackManagerMobileDataConfirmationCallback callback;

		CellularDataConfirmationListener(IAssetPackManagerMobileDataConfirmationCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onSuccess(Integer result) {
			// RESULT_OK maps to true; any other result, such as RESULT_CANCELED, maps to false.
			callback.onMobileDataConfirmationResult(result == Activity.RESULT_OK);
		}
	}

}
