/*
 * Replaces Robolectric's showDialog(int, Bundle) for every Activity so that the two-argument
 * onCreateDialog runs, as it does on a device. It reuses ShadowActivity's own dialog cache, keyed
 * by id, and its last-shown-dialog record.
 */
package com.mivavan.remote.googlecloud;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

/**
 * Robolectric's showDialog(int, Bundle) calls only onCreateDialog(int); Android calls
 * onCreateDialog(int, Bundle), which WebviewActivity overrides.
 */
@Implements(Activity.class)
public class ShadowDialogActivity extends ShadowActivity {
	@RealObject
	private Activity mActivity;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		// Reads ShadowActivity's private dialog map by reflection, so a dialog built once for an
		// id is shown again on later calls instead of being rebuilt.
		Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
		Dialog dialog = dialogs.get(id);
		if (dialog == null) {
			// Called reflectively because onCreateDialog is protected on Activity; this lets the
			// Bundle reach the subclass override.
			dialog = ReflectionHelpers.callInstanceMethod(mActivity, "onCreateDialog",
					ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
			// A null dialog is not cached, so the next call with this id asks onCreateDialog
			// again.
			if (dialog == null) {
				return false;
			}
			dialogs.put(id, dialog);
		}
		// Written into ShadowActivity's own field, which is the one its existing dialog lookups
		// read.
		ReflectionHelpers.setField(ShadowActivity.class, this, "lastShownDialogId", id);
		dialog.show();
		return true;
	}
}
