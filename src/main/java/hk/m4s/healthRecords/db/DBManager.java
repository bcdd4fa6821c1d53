/*
 * Stores a product list in the "produce" SQLite table through one shared writable database handle.
 * Instances come only from getDBManager, which creates a single DBManager on first use and opens
 * the database in its constructor. Each method then runs one insert, query, update or delete on
 * that handle, with product rows keyed by the "pid" column and mapped to and from ShopBeen
 * objects.
 */
package hk.m4s.healthRecords.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hk.m4s.healthRecords.channel.product.ShopBeen;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DbOpenHelper helper;
	private SQLiteDatabase db;	
	/**
	 * Created on the first getDBManager call and shared after that; later calls ignore their
	 * context argument.
	 */
	private static DBManager instance;
	private DBManager(Context context) {
		try {
			helper = DbOpenHelper.getInstance(context);
			db = helper.getWritableDatabase();			
		} catch (Exception e) {
		}
	}
	/**
	 * Synchronisation stops two threads from each creating a manager and opening the database
	 * twice.
	 */
	public synchronized static DBManager getDBManager(Context context) {
		if (instance == null) {
			instance = new DBManager(context);
		}
		return instance;
	}
	public int getCount() {
		Cursor cursor = db.rawQuery("select count(*)from produce", null);  
		cursor.moveToFirst();  
		// the query yields a single row holding the number of products
		int count = cursor.getInt(0); 
		cursor.close();
		return count;
	}
	public Boolean addBrand(ShopBeen takeinfo){		
		// The insert is positional: null goes into the first column for SQLite to fill, and the
		// seven values must follow the table's remaining column order.
		db.execSQL(
				"INSERT INTO produce VALUES(null,?, ?, ?, ?,?,?,?)",
				new Object[] {takeinfo.getShop_id(),takeinfo.getShopnames(),
						takeinfo.getUrl(), takeinfo.getNewprice(),takeinfo.getCounts(),takeinfo.getWeb_url(),takeinfo.getNumbers()});				
		return true;		
	}
	
	/**
	 * Removes every row whose pid matches, which may be more than one if a product was added
	 * twice.
	 */
	public Boolean deleteBrandById(String id_activity){
		db.delete("produce", "pid = ?", new String[]{id_activity});
		return true;
	}
	
	public List<ShopBeen> findBrandAll() {
				
		// Sorting by _id descending lists the most recently inserted rows first.
		Cursor cur = db.query("produce", null, null, null, null, null,
				"_id desc", null);		
		List<ShopBeen> produces = new ArrayList<ShopBeen>();
		while (cur.moveToNext()) {
			String bid = cur.getString(cur.getColumnIndex("pid"));
			String broname = cur.getString(cur.getColumnIndex("proname"));
			String photo = cur.getString(cur.getColumnIndex("photo"));
			String price = cur.getString(cur.getColumnIndex("price"));
			String numbers = cur.getString(cur.getColumnIndex("NUMBERS"));
			String web_url = cur.getString(cur.getColumnIndex("web_url"));
			String counts = cur.getString(cur.getColumnIndex("counts"));
			ShopBeen produce = new ShopBeen();
			produce.setShop_id(bid);
			produce.setShopnames(broname);
			produce.setUrl(photo);
			produce.setNewprice(price);
			produce.setCounts(numbers);
			produce.setWeb_url(web_url);
			produce.setNumbers(counts);
			produces.add(produce);
		}
		cur.close();		
		return produces;
	}
	
	public int getBrandCountById(String brandId) {
		// count(*) always returns exactly one row, so the loop runs once and 0 is returned only
		// when nothing matches; String.valueOf turns a null id into the text "null".
		Cursor cur = db.rawQuery(
				"select count(*) as c from produce"
						+ " where pid = ?", new String[] {String.valueOf(brandId)});
		int count = 0;
		while (cur.moveToNext()) {
			count = cur.getInt(cur.getColumnIndex("c"));
		}
		cur.close();
		return count;
	}
	
	public Boolean deleteAll(){
		db.delete("produce", null, null);
		return true;
	}
	/**
	 * Sets the counts text on every row with this pid; the value is stored as given, without any
	 * numeric check.
	 */
	public void upDateNumbers(String brandId,String counts){
		ContentValues values = new ContentValues();
		values.put("counts", counts);		
		db.update("produce", values, "pid= ?", new String[] {brandId });
	}
}
