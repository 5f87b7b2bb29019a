/*
 * Stores airport records in the airport table and reads them back as Airport objects. Each public
 * method opens a database through the shared DatabaseHelper and closes it in its finally block, so
 * calls need no set-up order. insert turns a list into ContentValues and hands it to insertBatch,
 * which replaces rows by iid inside one transaction; query filters by an optional search term.
 */
package cn.com.zalrilia.lvpai.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.zalrilia.lvpai.bean.Airport;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 机场数据存储
 */
public class AirportDataHelper{

	/**
	 * Created with the helper; every method asks it for a database and closes that database before
	 * returning.
	 */
	private final DatabaseHelper dbHelper;

	public AirportDataHelper(Context context) {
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

		// A null or empty batch returns before any database is opened.
		if (initialValues == null || initialValues.length <= 0) {
			return;
		}
		try {
			sqlite = dbHelper.getWritableDatabase();
			sqlite.beginTransaction();
			for (int i = 0; i < initialValues.length; i++) {
				// Deleting rows with the same iid first turns each insert into a replace; if the
				// batch holds iid 5 twice, the second delete removes the first insert and only the
				// second entry's values remain.
				sqlite.delete(table, " iid=? ",
						new String[] { initialValues[i].getAsString("iid") });
				sqlite.insert(table, null, initialValues[i]);
			}

			sqlite.setTransactionSuccessful();
			// Ending here commits, and inTransaction is then false, so the finally block does not
			// end it a second time.
			sqlite.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The transaction is still open here only after an exception; ending it without the
			// success mark rolls back the whole batch.
			if (sqlite != null && sqlite.isOpen() && sqlite.inTransaction()) {
				sqlite.endTransaction();
			}
			if (sqlite != null && sqlite.isOpen()) {
				sqlite.close();
			}
		}
	}

	public void insert(List<Airport> mDatas) {
		try {
			// An empty list gives an empty array, which insertBatch ignores; exceptions while
			// building the values are printed and not rethrown.
			ContentValues[] contValues = new ContentValues[mDatas.size()];
			for (int i = 0; i < mDatas.size();i++){
				contValues[i] = new ContentValues();
				contValues[i].put("iid", mDatas.get(i).getId());
				contValues[i].put("airportname", mDatas.get(i).getAirportName());
				contValues[i].put("code", mDatas.get(i).getCode());
				contValues[i].put("cityName", mDatas.get(i).getCityName());
			}

			insertBatch(DatabaseHelper.AIRPORT_TABLE_NAME, contValues);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 重置数据全部为最新
	 * */
	public void reset() {
		SQLiteDatabase sqlite = null;
		try {

			sqlite = dbHelper.getWritableDatabase();
			String table = DatabaseHelper.AIRPORT_TABLE_NAME;
			final String sql = "delete from " + table;
			sqlite.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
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
			String table = DatabaseHelper.AIRPORT_TABLE_NAME;
			// SQLite applies the integer column's affinity to the bound text, so an id of "12"
			// matches a stored 12.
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
	 * 查询机场记录
	 */
	public List<Airport> query(String mSearchInfo) {
		List<Airport> mDatas = new ArrayList<>();
		StringBuffer sql = new StringBuffer();

		String table = DatabaseHelper.AIRPORT_TABLE_NAME;
		sql.append("select * from ");
		sql.append(table);
		// The always-true 1=1 lets the optional search terms be appended starting with and.
		sql.append(" where 1=1");
		String[] params = null;
		if (!StringUtils.isEmpty(mSearchInfo)) {
			sql.append(" and airportname like ?");
			sql.append(" or upper(code) like ?");
			sql.append(" or cityName like ?");
			// For input "pek" the parameters are "%pek%", "%PEK%", "%PEK%"; since AND binds
			// tighter than OR, a row matching any one of the three terms is returned.
			params = new String[]{"%" + mSearchInfo + "%","%" + mSearchInfo.toUpperCase() + "%","%" + mSearchInfo.toUpperCase() + "%"};
		}
		SQLiteDatabase sqlite = null;
		Cursor returnCursor = null;
		try {
			sqlite = dbHelper.getReadableDatabase();
			// With no search term params stays null and the query returns every row.
			returnCursor = sqlite.rawQuery(sql.toString(),params);
			if (returnCursor.getCount() > 0) {
				while (returnCursor.moveToNext()){
					Airport model = new Airport();
					// A missing column throws here; the catch below prints it and the rows read so
					// far are still returned.
					model.setId(returnCursor.getInt(returnCursor
							.getColumnIndexOrThrow("iid")));
					model.setAirportName(returnCursor.getString(returnCursor
							.getColumnIndexOrThrow("airportname")));
					model.setCode(returnCursor.getString(returnCursor
							.getColumnIndexOrThrow("code")));
					model.setCityName(returnCursor.getString(returnCursor
							.getColumnIndexOrThrow("cityName")));
					mDatas.add(model);

				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (returnCursor != null) {
				returnCursor.close();
			}
			if (sqlite != null && sqlite.isOpen()) {
				sqlite.close();
			}
		}
		// There is no ORDER BY, so the list follows SQLite's row order; it is empty when nothing
		// matches or the query fails at once.
		return mDatas;
	}
}
