/*
 * Read-only pair of a payment mode's id and its display name.
 */
package com.gardebex.app.model.base;

/**
 * 约战的付费方式。
 */
public class WarPayMode {
	private String id;
	private String modeName;

	public String getId() {
		return id;
	}

	public String getModeName() {
		return modeName;
	}

}
