/*
 * Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (the RxPermissions library, which no
 * registry used by this build serves). Only what the app calls: new RxPermissions(activity) and
 * request(permissions...), which asks the system through a headless fragment of the activity and
 * emits once whether every permission was granted.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
	private static final String TAG = "RxPermissions";
	private final FragmentActivity activity;

	public RxPermissions(FragmentActivity activity) {
		this.activity = activity;
	}

	/** Emits true when all are granted, false otherwise; subscribe on the main thread. */
	public Observable<Boolean> request(final String... permissions) {
		return Observable.create(emitter -> {
			boolean granted = true;
			for (String permission : permissions) {
				granted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			}
			if (granted) {
				emitter.onNext(true);
				emitter.onComplete();
				return;
			}
			FragmentManager fm = activity.getSupportFragmentManager();
			PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
			if (fragment == null) {
				fragment = new PermissionsFragment();
				fm.beginTransaction().add(fragment, TAG).commitNow();
			}
			fragment.emitter = emitter;
			fragment.requestPermissions(permissions, 42);
		});
	}

	/** Receives the system's answer for the pending request. */
	public static class PermissionsFragment extends Fragment {
		ObservableEmitter<Boolean> emitter;

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			if (emitter != null) {
				emitter.onNext(granted);
				emitter.onComplete();
				emitter = null;
			}
		}
	}
}
