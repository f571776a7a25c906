/*
 * Creates the single ActManager lazily on the first getScreenManager call; the synchronized
 * accessor makes concurrent first calls share one instance.
 */
package com.wp.gardebex.app;

/**
 * 应用内界面管理器, 整个应用只有一个(由 ApplicationEx 持有)。
 */
public class ActManager {

	private static ActManager instance;

	private ActManager() {
	}

	public static synchronized ActManager getScreenManager() {
		if (instance == null) {
			instance = new ActManager();
		}
		return instance;
	}
}
