package com.zenreren.instrumentpracticeteacher;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own TabHost code run (tab indicators in the TabWidget, real tab switching) in place
 * of Robolectric's simplified TabHost shadow, which puts the indicators straight into the host.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {

	/** The same for TabHost's tab specs. */
	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}
}
