package com.obreno.latorre.view;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Local store of the push notifications (table notificaciones). Rows are inserted from outside
 * the app code; the app lists them and marks them read.
 */
public class DBCruds extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "notificaciones.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLA = "notificaciones";

	private static final String[] COLUMNAS = { "_id", "mensaje", "fecha", "readed", "url" };

	public DBCruds(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLA + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "mensaje TEXT, "
				+ "fecha TEXT, "
				+ "readed TEXT, "
				+ "url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLA);
		onCreate(db);
	}

	/**
	 * All notifications, newest first; columns 0..4 are _id, mensaje, fecha, readed, url.
	 */
	public Cursor getAll() {
		SQLiteDatabase db = getReadableDatabase();
		return db.query(TABLA, COLUMNAS, null, null, null, null, "_id DESC");
	}

	/**
	 * Rewrites the row with that _id; returns the number of rows changed.
	 */
	public int update(String _id, String mensaje, String fecha, String readed, String url) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues valores = new ContentValues();
		valores.put("mensaje", mensaje);
		valores.put("fecha", fecha);
		valores.put("readed", readed);
		valores.put("url", url);
		int filas = db.update(TABLA, valores, "_id = ?", new String[] { _id });
		Log.d("DEBUG", "DBCruds update " + _id + ": " + filas);
		return filas;
	}
}
