/*
 * Names the app's SQLite file and its three tables, and creates the index-city, plane-city and
 * airport tables when the file is first made. Each data helper in this package builds its own
 * instance and uses these table-name constants in its SQL.
 */
package cn.com.zalrilia.lvpai.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String LVPAI_DATABASE_NAME = "lvpaiDataBase";
	public static final String INDEX_CITY_TABLE_NAME = "indexcity";
	public static final String PLANE_TABLE_NAME = "planeticket";
	public static final String AIRPORT_TABLE_NAME = "airport";

	public DatabaseHelper(Context context) {
		// Version 3 is stored in the file; a lower stored version makes SQLiteOpenHelper call
		// onUpgrade instead of onCreate.
		super(context, LVPAI_DATABASE_NAME, null, 3);
	}

	// 创建数据库表
	public static final String CREATE_INDEX_CITY_TABLE = "create table "
			+ INDEX_CITY_TABLE_NAME + " ("
			+ "_id integer primary key autoincrement, "
			+ "iid integer, "
			+ "shortName text, "
			+ "englishName text, "
			+ "cityName text, "
			+ "createdTime text"
			+ ")";

	// 创建机票城市数据库表
	public static final String CREATE_PLANE_TABLE = "create table "
			+ PLANE_TABLE_NAME + " ("
			+ "_id integer primary key autoincrement, "
			+ "iid integer, "
			+ "shortName text, "
			+ "enlishName text, "
			+ "code text, "
			+"cityType text, "            // 城市分类
			+"createdTime text"
			+ ")";

	// 创建机场数据库 表数据表
	public static final String CREATE_AIRPORT_TABLE = "create table "
			+ AIRPORT_TABLE_NAME + " ("
			+ "_id integer primary key autoincrement, "
			+ "iid integer, "
			+ "airportname text, "
			+ "code text, "
			+"cityName text"
			+ ")";
	
	/**
	 * Runs only when no database file exists yet, so changes to the create strings reach new
	 * installs only.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_INDEX_CITY_TABLE);
		db.execSQL(CREATE_PLANE_TABLE);
		db.execSQL(CREATE_AIRPORT_TABLE);
	}

	/**
	 * No statements run on a version change, so tables in an existing file keep the columns they
	 * had.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {

	}

	
}
