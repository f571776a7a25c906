package com.gardebex.app.model.base;

/**
 * 战队等级(按 id 顺序排列), score 是该等级的积分上限。
 */
public class WarbandLevel {
	/**
	 * Kept as the text the server sends; parse it before comparing levels.
	 */
	private String score;

	public String getScore() {
		return score;
	}

}
