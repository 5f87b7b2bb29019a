/*
 * Keeps the plane-ticket city list in the planeticket table and reads it back as CityModel objects
 * sorted for display. insert converts a list to ContentValues and passes it to insertBatch, which
 * replaces rows by iid in one transaction; reset clears the table and re-inserts a list; query
 * filters either by search text or by city type. Each method opens its own database through the
 * shared DatabaseHelper and closes it before returning.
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
 * 机票城市列表数据存储
 *
 */
public class PlaneCityDataHelper {

	/**
	 * Created with the helper; each method gets a database from it and closes that database in its
	 * finally block.
	 */
	private final DatabaseHelper dbHelper;

	public PlaneCityDataHelper(Context context) {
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

			// Marking success and ending here commits every delete and insert of the batch
			// together.
			sqlite.setTransactionSuccessful();
			sqlite.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The transaction is still open here only after an exception; ending it without the
			// success mark rolls back the whole batch.
			if (sqlite != null && sqlite.inTransaction()) {
				sqlite.endTransaction();
			}
			if (sqlite != null && sqlite.isOpen()) {
				sqlite.close();
			}
		}
	}

	public void insert(List<CityModel> mDatas) {
		try {
			ContentValues[] contValues = new ContentValues[mDatas.size()];
			for (int i = 0; i < mDatas.size();i++){
				contValues[i] = new ContentValues();
				contValues[i].put("iid", mDatas.get(i).getId());
				contValues[i].put("shortName", mDatas.get(i).getShortName());
				// The schema spells this column enlishName, so the English name is stored under
				// that key, and query reads it back from the same name.
				contValues[i].put("enlishName", mDatas.get(i).getEnglishName());
				contValues[i].put("code", mDatas.get(i).getCode());
				contValues[i].put("cityType", mDatas.get(i).getCityType());
				contValues[i].put("createdTime", mDatas.get(i).getCreateTime());
			}

			// insertBatch prints its own errors; anything thrown while building the values, such
			// as from a null list, is dropped by the empty catch.
			insertBatch(DatabaseHelper.PLANE_TABLE_NAME, contValues);
		} catch (Exception e) {
		}

	}

	/**
	 * 重置数据全部为最新
	 * */
	public void reset(List<CityModel> mDatas) {
		SQLiteDatabase sqlite = null;
		try {
			sqlite = dbHelper.getWritableDatabase();
			String table = DatabaseHelper.PLANE_TABLE_NAME;
			final String sql = "delete from " + table;
			// Rows are deleted and re-inserted without a transaction, so each insert commits
			// alone; an exception mid-list stops the loop with the rows inserted so far kept, and
			// the empty catch drops it.
			sqlite.execSQL(sql);

			for (int i = 0;i < mDatas.size();i++){
				ContentValues contValues = new ContentValues();
				contValues.put("iid", mDatas.get(i).getId());
				contValues.put("shortName", mDatas.get(i).getShortName());
				contValues.put("enlishName", mDatas.get(i).getEnglishName());
				contValues.put("code", mDatas.get(i).getCode());
				contValues.put("cityType", mDatas.get(i).getCityType());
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
			String table = DatabaseHelper.PLANE_TABLE_NAME;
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
	 *
	 * @param cityInt   城市类型，0 表示不按类型过滤
	 */
	public List<CityModel> query(String mSearchInfo,int cityInt) {
		List<CityModel> mDatas = new ArrayList<CityModel>();
		StringBuffer sql = new StringBuffer();

		String table = DatabaseHelper.PLANE_TABLE_NAME;
		sql.append("select * from ");
		sql.append(table);
		sql.append(" where 1=1");
		String[] params = null;
		if (!StringUtils.isEmpty(mSearchInfo)) {
			sql.append(" and shortName like ?");
			sql.append(" or upper(enlishName) like ?");
			sql.append(" or upper(code) like ?");
			// For input "sh" the parameters are "%sh%", "%SH%", "%SH%"; shortName is compared as
			// typed, enlishName and code in upper case.
			params = new String[]{"%" + mSearchInfo + "%","%" + mSearchInfo.toUpperCase() + "%","%" + mSearchInfo.toUpperCase() + "%"};
		}else if(cityInt != 0){
			sql.append(" and cityType=?");
			// cityType is a text column, so the type is bound as a string, 2 becoming "2".
			params = new String[]{(cityInt +"") };
		}
		SQLiteDatabase sqlite = null;
		Cursor returnCursor = null;
		try {
			sqlite = dbHelper.getReadableDatabase();
			returnCursor = sqlite.rawQuery(sql.toString(),params);
			if (returnCursor.getCount() > 0) {
				returnCursor.moveToFirst();
		        // moveToFirst, then moveToNext until isAfterLast, visits each row once.
		        while(!returnCursor.isAfterLast()) {
					CityModel model = new CityModel();
					model.setId(returnCursor.getInt(returnCursor
							.getColumnIndexOrThrow("iid")));
					model.setShortName(returnCursor.getString(returnCursor
							.getColumnIndexOrThrow("shortName")));
					model.setEnglishName(returnCursor.getString(returnCursor
							.getColumnIndexOrThrow("enlishName")));
					model.setCode(returnCursor.getString(returnCursor
							.getColumnIndexOrThrow("code")));
					model.setCityType(returnCursor.getString(returnCursor
							.getColumnIndexOrThrow("cityType")));
					model.setCreateTime(returnCursor.getString(returnCursor
							.getColumnIndexOrThrow("createdTime")));
					// The sort letter is the upper-cased first letter of the English name, else of
					// code, else "#"; a row with no English name and code "pek" gets "P".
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
			// The error is logged, not thrown, and the rows read before it are still sorted and
			// returned.
			Log.e("query CityModel", String.valueOf(ex.getMessage()));
		} finally {
			if (returnCursor != null) {
				returnCursor.close();
			}
			if (sqlite != null && sqlite.isOpen()) {
				sqlite.close();
			}
		}
		// Order comes from CityModel.mAscComparator, applied after the cursor and database are
		// closed.
		Collections.sort(mDatas, CityModel.mAscComparator);
		return mDatas;
	}
}
