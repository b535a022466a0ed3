/*
 * Builds SQLiteOpenHelper instances that, on both creation and upgrade, run a SQL script stored as
 * a raw resource, but only when Config.suit() returns true. The script is read line by line,
 * collected into statements, and each statement is run with execSQL.
 */
package com.ixvabex.library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.ixvabex.library.app.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * create sets context before building the helper, because the helper reads it later in onCreate
 * and onUpgrade. Each helper keeps its own sqlResId, so helpers made by one factory do not share
 * a script.
 */
public class DBOpenHelperFactory {
	private Context context;

	class DBOpenHelper extends SQLiteOpenHelper {
		private final int sqlResId;

		public DBOpenHelper(Context context, String dbName, int sqlResId, int version) {
			super(context, dbName, null, version);
			this.sqlResId = sqlResId;
		}

		/**
		 * Read and close errors are printed or swallowed and never reach the caller. Errors thrown
		 * by execSQL are not caught here.
		 */
		private void runSqlScript(SQLiteDatabase db) {
			InputStream in = context.getResources().openRawResource(sqlResId);
			InputStreamReader streamReader = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(streamReader);
			try {
				runSqlStatements(db, reader);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (streamReader != null) {
						streamReader.close();
					}
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
				}
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("DBOpenHelper", "初始化数据库...");
			// When Config.suit() is false, the database is created without running the script.
			if (Config.suit()) {
				runSqlScript(db);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("DBOpenHelper", "更新数据库...");
			// The whole script runs again, whatever the values of oldVersion and newVersion.
			if (Config.suit()) {
				runSqlScript(db);
			}
		}
	}

	// skips blank lines and lines starting with '#'; a statement ends at ';'
	private void runSqlStatements(SQLiteDatabase db, BufferedReader reader)
			throws IOException {
		StringBuilder statement = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (TextUtils.isEmpty(line) || line.startsWith("#")) {
				continue;
			}
			// Only the text up to and including the first ';' on a line is kept; anything after it
			// on that line is not added.
			int endIndex = line.indexOf(';');
			if (endIndex >= 0) {
				statement.append(line.substring(0, endIndex + 1)).append('\n');
				db.execSQL(statement.toString());
				statement = new StringBuilder(); // reset
			} else {
				statement.append(line).append('\n');
			}
		}
		// A last statement with no closing ';' is still executed.
		if (statement.length() > 0) {
			db.execSQL(statement.toString());
		}
	}

	public DBOpenHelper create(String dbName, int sqlResId, int version) {
		context = Config.getAppContext();
		return new DBOpenHelper(context, dbName, sqlResId, version);
	}
}
