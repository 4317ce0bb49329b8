package com.mivavan.remote.googlecloud;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric refuses every implicit service intent; Android refuses them only for apps that
 * target Lollipop or later, and this app targets an older SDK.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowTargetSdkContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
