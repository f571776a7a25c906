/*
 * Opens the local SQLite file gardebex.db through ORMLite and keeps a single table for ShopCate
 * rows. The first open creates the table. A change of DATABASE_VERSION drops and recreates it,
 * which discards any stored rows. The DAO is fetched lazily, cached until close, and then cleared.
 */
package com.gardebex.app.io.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gardebex.app.model.base.ShopCate;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库: 保存首页的店铺类别(表 shopCate), 由 ApplicationEx 通过 OpenHelperManager 打开。
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "gardebex.db";
	private static final int DATABASE_VERSION = 1;

	private Dao<ShopCate, String> shopCateDao = null;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, ShopCate.class);
		} catch (SQLException e) {
			// Checked SQLException is wrapped because the overridden method cannot declare it.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			// The true flag ignores errors such as a missing table, and all existing category rows
			// are lost before onCreate builds the table again.
			TableUtils.dropTable(connectionSource, ShopCate.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public Dao<ShopCate, String> getShopCateDao() throws SQLException {
		// The first call creates the DAO and later calls return the cached one; the check is not
		// synchronized.
		if (shopCateDao == null) {
			shopCateDao = getDao(ShopCate.class);
		}
		return shopCateDao;
	}

	@Override
	public void close() {
		super.close();
		// Clears the cache so that a call made after reopening fetches a DAO bound to the new
		// connection.
		shopCateDao = null;
	}
}
