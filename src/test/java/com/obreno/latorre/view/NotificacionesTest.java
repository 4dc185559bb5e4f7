/*
 * Checks the notification screen against the app's local SQLite table, which DBCruds opens before
 * each test. insertar writes raw rows, and leida reads back readed and mensaje joined, so "1Leche
 * al 2x1" means read. The first test lists three rows and taps both an unread row without a link
 * and a row with a link. The second test checks that update touches only the row it names.
 */
package com.obreno.latorre.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class NotificacionesTest extends Pruebas {

	SQLiteDatabase db;

	@Before
	public void abrir() {
		db = new DBCruds(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/**
	 * Each argument is a complete VALUES list for mensaje, fecha, readed and url, pasted in as is,
	 * so the caller must quote text.
	 */
	void insertar(String... filas) {
		for (String f : filas) {
			db.execSQL("INSERT INTO notificaciones (mensaje, fecha, readed, url) VALUES (" + f + ")");
		}
	}

	String leida(int id) {
		// Reads a row by _id; the asserts rely on inserted rows getting ids 1, 2 and 3 in
		// insertion order.
		try (Cursor c = db.rawQuery("SELECT readed || mensaje FROM notificaciones WHERE _id = " + id, null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	@Test
	public void muestraLasNotificacionesYLasMarcaLeidas() throws Exception {
		insertar("'Leche al 2x1', '01/12/2026', '0', '-'", "'Nuevo blog', '02/12/2026', '1', 'http://www.shop.example/blog'",
				"'Pan recién hecho', '03/12/2026', '0', '-'");
		RootActivity root = raiz("1");
		root.HgoToNotificaciones(null);
		esperar(() -> !root.pd.isShowing());
		ViewGroup caja = (ViewGroup) root.findViewById(R.id.notificacionesVBox);
		assertEquals(3, caja.getChildCount());
		// Rows appear in reverse insertion order, and the marker imageView1 is hidden only for the
		// row stored with readed '1'.
		String[][] esperado = { { "Pan recién hecho", "03/12/2026" }, { "Nuevo blog", "02/12/2026" }, { "Leche al 2x1", "01/12/2026" } };
		for (int i = 0; i < 3; i++) {
			View item = caja.getChildAt(i);
			assertTrue(item instanceof NotificationItem);
			assertEquals(esperado[i][0], ((TextView) item.findViewById(R.id.textView2)).getText().toString());
			assertEquals(esperado[i][1], ((TextView) item.findViewById(R.id.textView1)).getText().toString());
			assertEquals(i == 1 ? View.INVISIBLE : View.VISIBLE, item.findViewById(R.id.imageView1).getVisibility());
		}
		View leche = caja.getChildAt(2);
		// A row whose url is '-' opens a dialog with its message and becomes read, both in the
		// table and on screen.
		leche.findViewById(R.id.textView2).performClick();
		assertEquals("Leche al 2x1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("1Leche al 2x1", leida(1));
		assertEquals(View.INVISIBLE, leche.findViewById(R.id.imageView1).getVisibility());
		// A row with a url starts WebActivity, passing the url as the url extra.
		caja.getChildAt(1).findViewById(R.id.textView2).performClick();
		Intent web = shadowOf(root).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.shop.example/blog", web.getStringExtra("url"));
	}

	@Test
	public void actualizarSoloCambiaEsaFila() {
		insertar("'Uno', 'f1', '0', '-'", "'Dos', 'f2', '0', '-'");
		// update returns 1, the number of rows changed for id 2.
		assertEquals(1, new DBCruds(RuntimeEnvironment.getApplication()).update("2", "Dos", "f2", "1", "-"));
		assertEquals("0Uno", leida(1));
		assertEquals("1Dos", leida(2));
	}
}
