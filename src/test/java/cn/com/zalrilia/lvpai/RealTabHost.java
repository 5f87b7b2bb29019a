package cn.com.zalrilia.lvpai;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's TabHost and TabSpec shadows, which keep tabs to themselves and put no indicator in the TabWidget: the real TabHost runs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
