/*
 * Checks product-record parsing and the search filters of a saved list and of the product catalog.
 * leeLosRegistrosDeProductos calls UtilCommon directly. The other two tests drive activities under
 * Robolectric: teclear changes the search text one letter at a time, then esperar polls the
 * adapter's row count, so the count is read only after the filter has produced it. The list test
 * also depends on the shared static MiListaActivity.lista_detalle and on server state reached
 * through servicio.
 */
package com.obreno.latorre.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReglasListasTest extends Pruebas {

	/** Escribe o borra (texto vacío) una letra y espera a que el filtro deje n renglones. */
	static void teclear(EditText e, ListView lv, String letra, int n) throws InterruptedException {
		// Removing needs a non-empty field: on empty text e.length() - 1 is -1 and the delete
		// range is invalid.
		if (letra.isEmpty()) {
			e.getText().delete(e.length() - 1, e.length());
		} else {
			e.append(letra);
		}
		esperar(() -> lv.getAdapter().getCount() == n);
	}

	@Test
	public void leeLosRegistrosDeProductos() {
		UtilCommon u = new UtilCommon();
		String r = ";1|2|Deslactosada|0|Leche entera|1|0;;7||Maduro|1|Banano|3|0;";
		assertEquals(2, u.cantidadProductos(r));
		assertEquals(0, u.cantidadProductos(""));
		// Empty fields are skipped when indexing. Record 1 is 7||Maduro|1|Banano|3|0, so index 1
		// is Maduro and index 4 is 3, not Banano.
		assertEquals("Leche entera", u.datosProducto(u.parserProducto(r, 0), 4));
		assertEquals("Maduro", u.datosProducto(u.parserProducto(r, 1), 1));
		assertEquals("3", u.datosProducto(u.parserProducto(r, 1), 4));
		// Only lower-case accented letters are folded: ú, á, ñ and ó become plain letters, while Ñ
		// and É are kept.
		assertEquals("Ñandu arbol ÉXITO nono", u.specialCharacterDelete("Ñandú árbol ÉXITO ñoño"));
	}

	@Test
	public void buscaAgrupaYAvisaSiNoPuedeGuardarMiLista() throws Exception {
		String u = nuevoUsuario();
		String id = MiListaTest.lista(u,
				"1|1|-|0|Leche entera|1|0;3|1|-|0|Queso fresco|1|0;4|1|-|0|Pan dulce|2|0;5|1|-|0|Pan francés|2|0;6|1|-|0|Manzana|3|0;7|1|-|0|Banano|3|0");
		MiListaActivity mi = MiListaTest.abrir(u, id);
		ListView lv = mi.findViewById(R.id.mi_lista_listview);
		EditText e = mi.findViewById(R.id.mi_lista_buscar_edittext);
		assertEquals(9, lv.getAdapter().getCount());
		// Header rows count as rows and are matched on their own names. Six products in aisles 1,
		// 2 and 3 plus 3 headers give 9. "a" gives 5 products plus Lácteos, Panadería and Frutas y
		// verduras, which is 8. "an" keeps 4 products and only Panadería, which is 5. "ana" leaves
		// Panadería, Manzana and Banano, which is 3. "anan" leaves only Banano.
		teclear(e, lv, "a", 8);
		teclear(e, lv, "n", 5);
		teclear(e, lv, "a", 3);
		teclear(e, lv, "n", 1);
		assertEquals("Banano", ((HashMap<?, ?>) lv.getAdapter().getItem(0)).get("nombre"));
		teclear(e, lv, "", 3);
		teclear(e, lv, "", 5);
		teclear(e, lv, "", 8);
		// FRANCES still finds Pan francés, so the match ignores both case and the accent.
		e.setText("FRANCES");
		esperar(() -> lv.getAdapter().getCount() == 1);
		e.setText("");
		esperar(() -> lv.getAdapter().getCount() == 9);
		e.setText("ana");
		esperar(() -> lv.getAdapter().getCount() == 3);
		teclear(e, lv, "", 5);

		// The three products go to the front of the static list, but the idpasillo given here does
		// not decide their place after refreshView(true). Tomate, given 77, lands first under
		// Frutas y verduras. Jabón en polvo, given an empty aisle, goes under a Limpieza header.
		// The unknown id 999999 ends last.
		String[][] otros = { { "8", "Tomate", "77" }, { "9", "Jabón en polvo", "" }, { "999999", "Otro", "" } };
		for (String[] o : otros) {
			HashMap<String, String> p = new HashMap<String, String>();
			p.put("tipo", "producto");
			p.put("idprod", o[0]);
			p.put("nombre", o[1]);
			p.put("idpasillo", o[2]);
			MiListaActivity.lista_detalle.add(0, p);
		}
		mi.refreshView(true);
		StringBuilder b = new StringBuilder();
		for (HashMap<String, String> m : MiListaActivity.lista_detalle) {
			b.append(m.get("nombre")).append(';');
		}
		assertEquals("Lácteos;Leche entera;Queso fresco;Panadería;Pan dulce;Pan francés;Frutas y verduras;Tomate;Manzana;Banano;Limpieza;Jabón en polvo;Otro;",
				b.toString());
		// Deleting the list on the server first makes the save in cerrar fail. The failure is
		// shown as a toast, while the activity still returns RESULT_OK.
		servicio("fbusers_listasCRUD.php?requestID=delete", "fbusers_listas_id", id);
		mi.cerrar(null);
		assertEquals("Ha ocurrido un error al guardar la lista.", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(mi).getResultCode());
	}

	@Test
	public void buscaEnElCatalogoAngostaYEnsancha() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ListadoProductosActivity.class);
		i.putExtra("idLista", 1L);
		i.putExtra("fbusers_id", "1");
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		ListadoProductosActivity lp = Robolectric.buildActivity(ListadoProductosActivity.class, i).setup().pause().resume().get();
		ListView lv = lp.listaProductos;
		// Waits until the adapter is set and no dialog shown so far is still open, so the counts
		// below read the loaded catalog.
		esperar(() -> lv.getAdapter() != null && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// Scrolls and lets the main looper run 200 ms, so the list is past its first row before
		// filtering starts.
		lv.scrollListBy(300);
		lv.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(lv.getFirstVisiblePosition() > 0);
		SeparadorAdapter a = (SeparadorAdapter) lv.getAdapter();
		// The expected counts come from the adapter's own mapCopy, so the test holds for any
		// catalog. n[0] is for c, n[1] for cl, n[2] for ana and n[3] for an, all compared
		// lower-cased. Every entry needs a nombre, or toLowerCase fails.
		int[] n = new int[4];
		for (HashMap<String, String> m : a.mapCopy) {
			String s = m.get("nombre").toLowerCase();
			n[0] += s.contains("c") ? 1 : 0;
			n[1] += s.contains("cl") ? 1 : 0;
			n[2] += s.contains("ana") ? 1 : 0;
			n[3] += s.contains("an") ? 1 : 0;
		}
		EditText e = lp.findViewById(R.id.lista_buscar_edittext);
		View nuevo = lp.findViewById(R.id.nuevo_prod_layout);
		teclear(e, lv, "c", n[0]);
		teclear(e, lv, "l", n[1]);
		// "clx" is expected to match nothing, which shows nuevo_prod_layout; removing the x hides
		// it again.
		teclear(e, lv, "x", 0);
		esperar(() -> nuevo.getVisibility() == View.VISIBLE);
		teclear(e, lv, "", n[1]);
		esperar(() -> nuevo.getVisibility() == View.GONE);
		teclear(e, lv, "", n[0]);
		e.setText("");
		esperar(() -> lv.getAdapter().getCount() == a.mapCopy.size());
		e.setText("ana");
		esperar(() -> lv.getAdapter().getCount() == n[2]);
		// Deleting the last letter of "ana" leaves "an", so the count widens to n[3].
		teclear(e, lv, "", n[3]);
	}
}
