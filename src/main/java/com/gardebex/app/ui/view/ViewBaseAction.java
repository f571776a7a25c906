/*
 * Contract for views that can show and hide themselves.
 */
package com.gardebex.app.ui.view;

public interface ViewBaseAction {
	public void show();

	public void hide();
}
