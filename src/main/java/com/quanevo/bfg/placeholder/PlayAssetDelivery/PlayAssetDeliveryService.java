/*
 * Keeps the single asset pack "main_assets" installed and calls the activity's onObbResourceReady
 * once it is complete. updateAssetState queries the pack state and starts a fetch when the pack is
 * incomplete. When a download completes, the manager's listener calls updateAssetState again, so
 * the check repeats until the pack is complete. Failures from the query, the fetch or a FAILED
 * download are logged and shown as a toast.
 */
package com.quanevo.bfg.placeholder.PlayAssetDelivery;

import android.util.Log;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.quanevo.bfg.placeholder.GameActivity;

import java.util.Collections;
import java.util.List;

/**
 * The game's resources as Play asset packs: fetches them when they are missing and tells the
 * activity once they are there.
 */
public class PlayAssetDeliveryService {
	private static final String TAG = "PlayAssetDelivery";
	/**
	 * The one list drives the state query, the fetch and the path lookup, so a pack added here is
	 * handled by all three.
	 */
	private static final List<String> PACKS = Collections.singletonList("main_assets");

	private final GameActivity m_Activity;
	private final AssetPackManager m_Manager;
	/**
	 * Ensures onObbResourceReady fires at most once per service, even if a completed download and
	 * a direct updateAssetState call both find the pack complete.
	 */
	private boolean m_bReady = false;

	public PlayAssetDeliveryService(GameActivity activity) {
		m_Activity = activity;
		m_Manager = AssetPackManagerFactory.getInstance(activity.getApplicationContext());
		// Download states other than COMPLETED and FAILED, such as downloading progress, are
		// ignored.
		m_Manager.registerListener(state -> {
			if (state.status() == AssetPackStatus.COMPLETED) {
				updateAssetState();
			} else if (state.status() == AssetPackStatus.FAILED) {
				onFailure(new Exception("Asset pack " + state.name() + " failed: " + state.errorCode()));
			}
		});
	}

	public void updateAssetState() {
		m_Manager.getPackStates(PACKS)
				.addOnSuccessListener(this::onPackStates)
				.addOnFailureListener(this::onFailure);
	}

	private void onPackStates(AssetPackStates states) {
		// One incomplete pack is enough to fetch the whole list and stop. Readiness is reported
		// only when every returned state is COMPLETED, and an empty state map also counts as
		// ready.
		for (AssetPackState state : states.packStates().values()) {
			if (state.status() != AssetPackStatus.COMPLETED) {
				m_Manager.fetch(PACKS).addOnFailureListener(this::onFailure);
				return;
			}
		}
		if (!m_bReady) {
			m_bReady = true;
			m_Activity.onObbResourceReady();
		}
	}

	private void onFailure(Exception e) {
		Log.e(TAG, "Asset packs unavailable: " + e);
		m_Activity.ShowToast("The game's resources can't be downloaded now.", android.widget.Toast.LENGTH_LONG);
	}

	/**
	 * The assets folders of the packs, separated by ';'.
	 */
	public String getAssetsPathList() {
		StringBuilder result = new StringBuilder();
		for (String pack : PACKS) {
			// A pack with no location is skipped, and ';' goes only between entries. So one
			// installed pack gives just its assets path, and none gives an empty string.
			AssetPackLocation location = m_Manager.getPackLocation(pack);
			if (location == null) continue;
			if (result.length() > 0) result.append(';');
			result.append(location.assetsPath());
		}
		return result.toString();
	}
}
