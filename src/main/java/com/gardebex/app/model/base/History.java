package com.gardebex.app.model.base;

/**
 * Plain holder with public fields; the no-argument constructor leaves both fields null.
 */
public class History {
	public String hName;
	public Integer hIndex;

	public History(String name, Integer index) {
		hName = name;
		hIndex = index;
	}
	public History(){};
}
