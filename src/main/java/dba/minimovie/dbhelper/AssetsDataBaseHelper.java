package dba.minimovie.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import dba.minimovie.object.ImageSelect;
import dba.minimovie.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The picked photos of the video being made, one row each, in the app's database. The table's
 * schema ships in the assets (selectimage.sql).
 */
public class AssetsDataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "minimovie.db";
	private static final String TABLE = "SelectImage";
	private String createSql;
	private SQLiteDatabase db;

	public AssetsDataBaseHelper(Context context) throws IOException {
		super(context, DB_NAME, null, 1);
		InputStream is = context.getAssets().open("selectimage.sql");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		is.close();
		createSql = bos.toString("UTF-8");
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	/**
	 * Stores a picked photo and sets its indexId to the new row id.
	 */
	public void insertImage(ImageSelect image) {
		ContentValues values = new ContentValues();
		values.put("imgPos", image.imgPos);
		values.put("isDropBox", image.isDropBox ? 1 : 0);
		values.put("imgUri", image.imgUri);
		image.indexId = (int) db.insert(TABLE, null, values);
	}

	public void updateImgPos(int indexId, int pos) {
		ContentValues values = new ContentValues();
		values.put("imgPos", pos);
		db.update(TABLE, values, "indexId = ?", new String[]{String.valueOf(indexId)});
	}

	/**
	 * Fills Utils.selectImageList from the stored rows in position order. Throws when the table
	 * cannot be read.
	 */
	public void getAllImageDetail() {
		Cursor cursor = db.query(TABLE, null, null, null, null, null, "imgPos");
		Utils.selectImageList.clear();
		while (cursor.moveToNext()) {
			ImageSelect image = new ImageSelect();
			image.indexId = cursor.getInt(cursor.getColumnIndexOrThrow("indexId"));
			image.imgPos = cursor.getInt(cursor.getColumnIndexOrThrow("imgPos"));
			image.isDropBox = cursor.getInt(cursor.getColumnIndexOrThrow("isDropBox")) == 1;
			image.imgUri = cursor.getString(cursor.getColumnIndexOrThrow("imgUri"));
			Utils.selectImageList.add(image);
		}
		cursor.close();
	}

	/**
	 * Removes a deleted photo; the photos after it move up one place.
	 */
	public void deleteImage(int indexId) {
		Cursor cursor = db.query(TABLE, new String[]{"imgPos"}, "indexId = ?", new String[]{String.valueOf(indexId)}, null, null, null);
		if (cursor.moveToFirst()) {
			int pos = cursor.getInt(0);
			db.delete(TABLE, "indexId = ?", new String[]{String.valueOf(indexId)});
			db.execSQL("UPDATE " + TABLE + " SET imgPos = imgPos - 1 WHERE imgPos > ?", new Object[]{pos});
		}
		cursor.close();
	}

	/**
	 * A new video starts with no stored photos.
	 */
	public void deleteAllImage() {
		db.delete(TABLE, null, null);
	}
}
