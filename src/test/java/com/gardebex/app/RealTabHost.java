package com.gardebex.app;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Shadows of TabHost and TabHost.TabSpec that implement nothing, named in robolectric.properties
 * in place of Robolectric's own: every TabHost call runs the real Android code, as on a device
 * (View calls keep Robolectric's ShadowViewGroup).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
