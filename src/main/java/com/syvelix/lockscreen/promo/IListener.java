/*
 * Callback through which Util.getApps hands back the apps it has parsed.
 */
package com.syvelix.lockscreen.promo;

import java.util.List;

public interface IListener {
	void onAppsLoaded(List<App> apps);
}
