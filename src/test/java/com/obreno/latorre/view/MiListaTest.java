/*
 * Exercises a shopping list end to end against the backend. lista creates and fills a list, abrir
 * or RootActivity's list screen opens MiListaActivity, and filas and tocar read and tap rows built
 * through the adapter's getView. editor taps a row's arrow and builds EditarProductoActivity from
 * the started request. Its result is fed back with receiveResult, since Robolectric does not
 * deliver results itself. Closing the list must save the records to the backend and return
 * RESULT_OK, so the list screen refreshes its count.
 */
package com.obreno.latorre.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class MiListaTest extends Pruebas {

	/** Una lista nueva del usuario en el backend, con sus registros; devuelve su id. */
	static String lista(String usuario, String registros) throws Exception {
		// The create reply carries the new id after insert_id=; without that marker the index 1
		// access throws. The nanoTime suffix keeps list names distinct.
		String id = servicio("fbusers_listasCRUD.php?requestID=create", "fbusers_id", usuario, "nombre", "Prueba " + System.nanoTime()).split("insert_id=")[1];
		servicio("fbusers_listasCRUD.php?requestID=save", "fbusers_listas_id", id, "productos", registros);
		return id;
	}

	/** MiListaActivity como la abre ListaAdapter, ya cargada. */
	static MiListaActivity abrir(String usuario, String id) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MiListaActivity.class);
		// idLista goes as a long, as the list screen sends it; a non-numeric id throws
		// NumberFormatException here.
		i.putExtra("idLista", Long.parseLong(id));
		i.putExtra("nombre", "Mi lista");
		i.putExtra("cantidad", 1);
		i.putExtra("fbusers_id", usuario);
		return cargada(Robolectric.buildActivity(MiListaActivity.class, i).setup().get());
	}

	static MiListaActivity cargada(MiListaActivity mi) throws InterruptedException {
		ListView lv = mi.findViewById(R.id.mi_lista_listview);
		// Waits until the list view has an adapter, which the tests take as the list having
		// loaded.
		esperar(() -> lv.getAdapter() != null);
		return mi;
	}

	/** Los renglones que se ven: nombre, "=descripción" si se ve y "+" si está marcado. */
	static String filas(Activity a) {
		ListView lv = a.findViewById(R.id.mi_lista_listview);
		StringBuilder b = new StringBuilder();
		// Each row is built fresh through getView, so rows outside the visible area are included
		// too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			TextView n = v.findViewById(R.id.item_detalle_lista_nombre), d = v.findViewById(R.id.item_detalle_lista_descripcion);
			// Aisle headers such as "Lácteos" have a name view too and show up without "=",
			// because their description is not visible.
			if (n != null) {
				b.append(n.getText()).append(d.getVisibility() == View.VISIBLE ? "=" + d.getText() : "")
						.append(v.findViewById(R.id.item_detalle_lista_check_on).getVisibility() == View.VISIBLE ? "+" : "").append(';');
			}
		}
		return b.toString();
	}

	/** Toca la vista id del renglón del producto. */
	static void tocar(Activity a, String nombre, int id) {
		ListView lv = a.findViewById(R.id.mi_lista_listview);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			TextView n = v.findViewById(R.id.item_detalle_lista_nombre);
			// Matches the whole name exactly, and the first match wins; no match ends the test
			// with an AssertionError.
			if (n != null && n.getText().toString().equals(nombre)) {
				v.findViewById(id).performClick();
				return;
			}
		}
		throw new AssertionError("no se ve " + nombre);
	}

	/** El editor que abre la flecha del producto, con su petición. */
	static EditarProductoActivity editor(MiListaActivity mi, String nombre, IntentForResult[] peticion) {
		tocar(mi, nombre, R.id.item_detalle_lista_flecha);
		// peticion is a one-slot out array, so the caller keeps the request intent for a later
		// receiveResult; the arrow uses request code 2.
		peticion[0] = shadowOf(mi).getNextStartedActivityForResult();
		assertNotNull("la flecha no abrió el editor", peticion[0]);
		assertEquals(2, peticion[0].requestCode);
		return Robolectric.buildActivity(EditarProductoActivity.class, peticion[0].intent).setup().get();
	}

	@Test
	public void marcaEditaYGuardaLaListaAlCerrar() throws Exception {
		String u = nuevoUsuario();
		// Three records. As the later asserts show, Pan dulce starts marked and is hidden in the
		// pending view, while Leche entera and Banano show quantities 2 and 3.
		String id = lista(u, "1|2|Deslactosada|0|Leche entera|1|0;7|3|-|0|Banano|3|0;4|1|-|1|Pan dulce|2|0");
		RootActivity root = raiz(u);
		root.HgoToMisListas(null);
		ListView listas = root.findViewById(R.id.mis_listas_listview);
		esperar(() -> listas.getAdapter() != null && listas.getAdapter().getCount() == 1);
		listas.getAdapter().getView(0, null, listas).performClick();
		IntentForResult abrir = shadowOf(root).getNextStartedActivityForResult();
		// Opening a list uses request code 5, and cantidad carries the record count, 3 here.
		assertEquals(5, abrir.requestCode);
		assertEquals(Long.parseLong(id), abrir.intent.getLongExtra("idLista", 0));
		assertEquals(3, abrir.intent.getIntExtra("cantidad", 0));
		MiListaActivity mi = cargada(Robolectric.buildActivity(MiListaActivity.class, abrir.intent).setup().get());

		// Pending view: the marked Pan dulce and its aisle are absent, and a "-" description adds
		// nothing after the quantity.
		assertEquals("Lácteos;Leche entera=Cantidad 2 | Deslactosada;Frutas y verduras;Banano=Cantidad 3;", filas(mi));
		IntentForResult[] p = new IntentForResult[1];
		EditarProductoActivity ed = editor(mi, "Banano", p);
		assertEquals("3", ((TextView) ed.findViewById(R.id.editar_producto_cantidad_textview)).getText().toString());
		// 3 + 1 + 1 − 1 gives 4, and the new description keeps ';' and '|' on screen.
		ed.findViewById(R.id.editar_producto_mas_button).performClick();
		ed.findViewById(R.id.editar_producto_mas_button).performClick();
		ed.findViewById(R.id.editar_producto_menos_button).performClick();
		((TextView) ed.findViewById(R.id.editar_producto_descripcion)).setText("Maduro; 2|3");
		ed.findViewById(R.id.editar_producto_guardar).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(ed).getResultCode());
		shadowOf(mi).receiveResult(p[0].intent, Activity.RESULT_OK, shadowOf(ed).getResultIntent());
		// Marking Leche entera in the pending view hides it together with its now-empty Lácteos
		// header.
		tocar(mi, "Leche entera", R.id.item_detalle_lista_check);
		assertEquals("Frutas y verduras;Banano=Cantidad 4 | Maduro; 2|3;", filas(mi));
		// Switches to all products: the label now offers the pending view back, and marked rows
		// end in "+".
		mi.findViewById(R.id.mi_lista_vista_button).performClick();
		assertEquals("Ver pendientes", ((TextView) mi.findViewById(R.id.mi_lista_vista_button)).getText().toString());
		assertEquals("Lácteos;Leche entera=Cantidad 2 | Deslactosada+;Panadería;Pan dulce=Cantidad 1+;Frutas y verduras;Banano=Cantidad 4 | Maduro; 2|3;", filas(mi));
		// Unmarking Pan dulce in the all view keeps its row, and the ListView count must match the
		// adapter after the tap.
		tocar(mi, "Pan dulce", R.id.item_detalle_lista_check);
		ListView lv = mi.findViewById(R.id.mi_lista_listview);
		assertEquals(lv.getAdapter().getCount(), lv.getCount());

		ed = editor(mi, "Leche entera", p);
		// 2 − 1 = 1, and the next presses leave it at 1, so 1 is the lower bound.
		for (int i = 0; i < 3; i++) {
			ed.findViewById(R.id.editar_producto_menos_button).performClick();
		}
		assertEquals("1", ((TextView) ed.findViewById(R.id.editar_producto_cantidad_textview)).getText().toString());
		// Deleting Leche entera removes its Lácteos header as well.
		ed.deleteProducto(null);
		shadowOf(mi).receiveResult(p[0].intent, Activity.RESULT_OK, shadowOf(ed).getResultIntent());
		assertEquals("Panadería;Pan dulce=Cantidad 1;Frutas y verduras;Banano=Cantidad 4 | Maduro; 2|3;", filas(mi));

		mi.findViewById(R.id.mi_lista_cerrar_button).performClick();
		assertTrue(mi.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mi).getResultCode());
		// Only Pan dulce and Banano are saved. Pan dulce is now unmarked and Banano is at 4. Each
		// ';' and '|' in the description became a space, so "Maduro; 2|3" is stored as "Maduro  2
		// 3".
		assertTrue(servicio("fbusers_listasCRUD.php?requestID=read&fbusers_listas_id=" + id)
				.contains("<productos>4|1|-|0|Pan dulce|2|0;7|4|Maduro  2 3|0|Banano|3|0</productos>"));
		// RESULT_OK back to RootActivity makes the list screen reload, and its count becomes 2,
		// one per remaining record.
		shadowOf(root).receiveResult(abrir.intent, Activity.RESULT_OK, null);
		esperar(() -> "2".equals(((HashMap<?, ?>) listas.getAdapter().getItem(0)).get("cantidad")));
		assertEquals("2 Productos", ((TextView) listas.getAdapter().getView(0, null, listas).findViewById(R.id.item_lista_cantidad)).getText().toString());
	}

	/**
	 * A hyphen in a description must survive loading, an unchanged save and the result round trip.
	 */
	@Test
	public void editarConservaLosGuionesDeLaDescripcion() throws Exception {
		String u = nuevoUsuario();
		MiListaActivity mi = abrir(u, lista(u, "2|1|Sin-azúcar|0|Yogur natural|1|0"));
		mi.findViewById(R.id.mi_lista_vista_button).performClick();
		IntentForResult[] p = new IntentForResult[1];
		EditarProductoActivity ed = editor(mi, "Yogur natural", p);
		assertEquals("Sin-azúcar", ((TextView) ed.findViewById(R.id.editar_producto_descripcion)).getText().toString());
		ed.findViewById(R.id.editar_producto_guardar).performClick();
		shadowOf(mi).receiveResult(p[0].intent, Activity.RESULT_OK, shadowOf(ed).getResultIntent());
		assertEquals("Lácteos;Yogur natural=Cantidad 1 | Sin-azúcar;", filas(mi));
	}
}
