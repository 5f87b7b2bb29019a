/*
 * Keeps the index-city list in the indexcity table and reads it back as CityModel objects sorted
 * for display. reset replaces the whole table with a given list, insertBatch replaces rows one iid
 * at a time inside a transaction, delete removes one iid, and query filters by a search term,
 * gives each city a sort letter and sorts. Every method opens its own database via the shared
 * DatabaseHelper and closes it before returning.
 */
package cn.com.zalrilia.lvpai.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市列表数据存储
 *
 */
public class IndexCityDataHelper{

	/**
	 * Created with the helper; each method gets a database from it and closes that database in its
	 * finally block.
	 */
	private final DatabaseHelper dbHelper;

	public IndexCityDataHelper(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * 批量插入数据
	 * @param table 目标表名
	 * @param initialValues 批量插入数据
	 */
	public void insertBatch(String table, ContentValues[] initialValues)
			throws Exception {
		SQLiteDatabase sqlite = null;

		// A null or empty batch returns before the database is opened.
		if (initialValues == null || initialValues.length <= 0) {
			return;
		}
		try {
			sqlite = dbHelper.getWritableDatabase();
			sqlite.beginTransaction();
			for (int i = 0; i < initialValues.length; i++) {
				sqlite.delete(table, " iid=? ",
						new String[] { initialValues[i].getAsString("iid").trim() });
				sqlite.insert(table, null, initialValues[i]);
			}

			sqlite.setTransactionSuccessful();
			sqlite.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqlite != null && sqlite.isOpen() && sqlite.inTransaction()) {
				sqlite.endTransaction();
			}
			if (sqlite != null && sqlite.isOpen()) {
				sqlite.close();
			}
		}
	}

	/**
	 * 重置数据全部为最新
	 * */
	public void reset(List<CityModel> mDatas) {
		SQLiteDatabase sqlite = null;
		try {
			sqlite = dbHelper.getWritableDatabase();
			String table = DatabaseHelper.INDEX_CITY_TABLE_NAME;
			// Rows are deleted and re-inserted without a transaction, so each insert commits on
			// its own; an exception part way stops the loop with the rows inserted so far kept,
			// and the empty catch drops it.
			final String sql = "delete from " + table;
			sqlite.execSQL(sql);

			// A null list throws here after the delete has already run, which leaves the table
			// empty.
			for (int i = 0;i < mDatas.size();i++){
				ContentValues contValues = new ContentValues();
				contValues.put("iid", mDatas.get(i).getId());
				contValues.put("shortName", mDatas.get(i).getShortName());
				contValues.put("englishName", mDatas.get(i).getEnglishName());
				contValues.put("cityName", mDatas.get(i).getCityName());
				contValues.put("createdTime", mDatas.get(i).getCreateTime());

				sqlite.insert(table, null, contValues);
			}

		} catch (Exception e) {

		} finally {
			if (sqlite != null && sqlite.isOpen()) {
				sqlite.close();
			}
		}
	}

	/***
	 * 根据索引ID 删除数据
	 *
	 * @param id
	 */
	public void delete(String id) {
		SQLiteDatabase sqlite = null;
		try {
			sqlite = dbHelper.getWritableDatabase();
			String table = DatabaseHelper.INDEX_CITY_TABLE_NAME;
			final String sql = "delete from " + table + " where iid=?";
			sqlite.execSQL(sql, new String[] { id });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqlite != null && sqlite.isOpen()) {
				sqlite.close();
			}
		}
	}

	/**
	 * 查询城市记录，按首字母排序
	 */
	public List<CityModel> query(String mSearchInfo) {
		List<CityModel> mDatas = new ArrayList<CityModel>();
		StringBuffer sql = new StringBuffer();

		String table = DatabaseHelper.INDEX_CITY_TABLE_NAME;
		sql.append("select * from ");
		sql.append(table);
		// The always-true 1=1 lets the optional search terms be appended starting with and.
		sql.append(" where 1=1");
		String[] params = null;
		if (!StringUtils.isEmpty(mSearchInfo)) {
			sql.append(" and cityName like ?");
			sql.append(" or upper(englishName) like ?");
			sql.append(" or upper(shortName) like ?");
			// For input "bj" the parameters are "%bj%", "%BJ%", "%BJ%": cityName is compared as
			// typed, englishName and shortName in upper case.
			params = new String[]{"%" + mSearchInfo + "%","%" + mSearchInfo.toUpperCase() + "%","%" + mSearchInfo.toUpperCase() + "%"};
		}
		SQLiteDatabase sqlite = null;
		Cursor returnCursor = null;
		try {
			sqlite = dbHelper.getReadableDatabase();
			returnCursor = sqlite.rawQuery(sql.toString(),params);
			if (returnCursor.getCount() > 0) {
				// moveToFirst, then moveToNext until isAfterLast, visits each row once.
				returnCursor.moveToFirst();
		        while(!returnCursor.isAfterLast()) {
					CityModel model = new CityModel();
		        	model.setId(returnCursor.getInt(returnCursor
									.getColumnIndexOrThrow("iid")));
					model.setShortName(returnCursor.getString(returnCursor
							.getColumnIndexOrThrow("shortName")));
					model.setEnglishName(returnCursor.getString(returnCursor
							.getColumnIndexOrThrow("englishName")));
					model.setCityName(returnCursor.getString(returnCursor
							.getColumnIndexOrThrow("cityName")));
					model.setCreateTime(returnCursor.getString(returnCursor
							.getColumnIndexOrThrow("createdTime")));
					// The sort letter is the upper-cased first letter of englishName, so "beijing"
					// gives "B"; this query never sets code from the row, so a city without an
					// English name falls to the code test and then to "#".
					if (!StringUtils.isEmpty(model.getEnglishName())) {
						model.setSortName(model.getEnglishName().substring(0, 1).toUpperCase());
					} else if (!StringUtils.isEmpty(model.getCode())) {
						model.setSortName(model.getCode().substring(0, 1).toUpperCase());
					} else {
						model.setSortName("#");
					}
					mDatas.add(model);
					returnCursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			// Log.e gets ex.getMessage() as its message; a null message is logged as "null".
			Log.e("query CityModel", String.valueOf(ex.getMessage()));
		} finally {
			if (returnCursor != null) {
				returnCursor.close();
			}
			if (sqlite != null && sqlite.isOpen()) {
				sqlite.close();
			}
		}
		// Sorting runs after the cursor and database are closed, and also runs on the partial list
		// left behind by an error.
		Collections.sort(mDatas, CityModel.mAscComparator);
		return mDatas;
	}
}
