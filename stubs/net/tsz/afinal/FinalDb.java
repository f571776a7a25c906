/*
 * Stand-in for afinal's FinalDb (not served by any registry): the app only creates it at start
 * and stores nothing through it.
 */
package net.tsz.afinal;

import android.content.Context;

public class FinalDb {

	private FinalDb() {
	}

	/**
	 * Opens no database, unlike afinal, whose FinalDb opens a SQLite database when it is made.
	 */
	public static FinalDb creat(Context context) {
		return new FinalDb();
	}
}
