/*
 * Drives the add-products flow end to end under Robolectric against the backend service. Starting
 * from a user's list, it opens the product catalog, adds a product found by search, adds one from
 * an aisle grid and creates a brand-new product. It then checks that both the saved list on the
 * server and the list screen show all four. Each activity started for result is built by hand from
 * the captured intent, and its result is passed back with receiveResult, so the steps run in the
 * order the app would run them.
 */
package com.obreno.latorre.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class AgregarProductosTest extends Pruebas {

	/**
	 * Renders every row afresh through the adapter, with no convertView, and joins the names with
	 * ";". A "+" follows a name when the row's check mark is visible, so a header, a checked
	 * product and an unchecked one give "Lácteos;Leche entera+;Yogur natural;".
	 */
	static String nombres(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			b.append(((TextView) v.findViewById(R.id.item_productos_nombre)).getText())
					.append(v.findViewById(R.id.item_productos_cheque).getVisibility() == View.VISIBLE ? "+" : "").append(';');
		}
		return b.toString();
	}

	/**
	 * Checks that the catalog was requested with code 1, then starts ListadoProductosActivity from
	 * that same intent. It waits until the product list has an adapter before returning.
	 */
	static ListadoProductosActivity catalogo(IntentForResult p) throws InterruptedException {
		assertEquals(1, p.requestCode);
		ListadoProductosActivity lp = Robolectric.buildActivity(ListadoProductosActivity.class, p.intent).setup().get();
		esperar(() -> lp.listaProductos.getAdapter() != null);
		return lp;
	}

	/**
	 * Takes the next activity started for result from a and stores it in p[0], so the caller can
	 * check its request code and extras. It asserts the target is class c and then starts that
	 * activity from the same intent.
	 */
	static <T extends Activity> T iniciada(Activity a, Class<T> c, IntentForResult[] p) {
		p[0] = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(c.getName(), p[0].intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, p[0].intent).setup().get();
	}

	@Test
	public void agregaPorBusquedaNuevoYPorPasillo() throws Exception {
		String u = nuevoUsuario();
		MiListaActivity mi = MiListaTest.abrir(u, MiListaTest.lista(u, "1|1|-|0|Leche entera|1|0"));
		mi.findViewById(R.id.mi_lista_agregar_button).performClick();
		IntentForResult agregar = shadowOf(mi).getNextStartedActivityForResult();
		assertEquals(u, agregar.intent.getStringExtra("fbusers_id"));
		ListadoProductosActivity lp = catalogo(agregar);
		ListView lv = lp.listaProductos;
		// Leche entera is already on the user's list, so its row shows the check mark.
		assertTrue(nombres(lv).startsWith("Lácteos;Leche entera+;Yogur natural;Queso fresco;"));

		EditText buscar = lp.findViewById(R.id.lista_buscar_edittext);
		buscar.setText("yogur");
		// Filtering is not immediate, so the test waits until the "yogur" search has removed the
		// Leche row.
		esperar(() -> !nombres(lv).contains("Leche"));
		assertTrue(nombres(lv).contains("Yogur natural;"));
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (((TextView) v.findViewById(R.id.item_productos_nombre)).getText().toString().equals("Yogur natural")) {
				// Tapping the add button of the Yogur natural row puts a check mark on that row.
				v.findViewById(R.id.item_productos_add).performClick();
			}
		}
		assertTrue(nombres(lv).contains("Yogur natural+;"));
		assertEquals(lv.getAdapter().getCount(), lv.getCount());

		IntentForResult[] p = new IntentForResult[1];
		// Position 2 of the aisle list is Frutas y verduras. Clicking it saves "3" as
		// last_pasillo_id and starts the grid with idPasillo "3".
		lp.GoToPasillo(null);
		ListadoPasillosActivity pas = iniciada(lp, ListadoPasillosActivity.class, p);
		assertEquals(1, p[0].requestCode);
		ListView lpas = pas.findViewById(R.id.listado_pasillos_listview);
		assertEquals("Frutas y verduras", lpas.getAdapter().getItem(2));
		lpas.performItemClick(null, 2, 2);
		assertEquals("3", pas.getSharedPreferences("MyPrefs", Activity.MODE_PRIVATE).getString("last_pasillo_id", ""));
		ListadoProductoPasilloActivity grid = iniciada(pas, ListadoProductoPasilloActivity.class, p);
		assertEquals("3", p[0].intent.getStringExtra("idPasillo"));
		assertEquals("Frutas y verduras", ((TextView) grid.findViewById(R.id.TituloLista)).getText().toString());
		GridView gv = grid.findViewById(R.id.gridView1);
		Adapter ga = gv.getAdapter();
		View manzana = null;
		String celdas = "";
		for (int i = 0; i < ga.getCount(); i++) {
			View v = ga.getView(i, null, gv);
			String n = ((TextView) v.findViewById(R.id.grid_item_label)).getText().toString();
			celdas += n + ";";
			manzana = n.equals("Manzana") ? v : manzana;
		}
		assertTrue(celdas, celdas.startsWith("Manzana;Banano;Tomate;"));
		// Two taps on the Manzana cell; the latest toast confirms the product was added, and the
		// cell then shows its edit button.
		manzana.performClick();
		manzana.performClick();
		assertEquals("Manzana agregado a la lista.", ShadowToast.getTextOfLatestToast());
		View editar = manzana.findViewById(R.id.editarButton);
		assertEquals(View.VISIBLE, editar.getVisibility());
		editar.performClick();
		EditarProductoActivity ed = iniciada(grid, EditarProductoActivity.class, p);
		// Binding position 1 (Banano) into the Manzana view as convertView must hide the edit
		// button, so a recycled cell does not keep the previous product's state.
		assertEquals(View.GONE, ga.getView(1, manzana, gv).findViewById(R.id.editarButton).getVisibility());

		// The name is made unique with nanoTime in base 36, so it is not yet in the catalog.
		// Searching for it shows the new-product layout, filled in with the search text.
		String nuevo = "Salsa " + Long.toString(System.nanoTime(), 36);
		buscar.setText(nuevo);
		esperar(() -> lp.findViewById(R.id.nuevo_prod_layout).getVisibility() == View.VISIBLE);
		assertEquals(nuevo, ((TextView) lp.findViewById(R.id.editar_producto_nombre)).getText().toString());
		lp.findViewById(R.id.lista_nuevo_button).performClick();
		CrearProductoActivity cp = iniciada(lp, CrearProductoActivity.class, p);
		// Creating a product uses request code 3, and the form opens already holding the searched
		// name.
		assertEquals(3, p[0].requestCode);
		TextView nombre = cp.findViewById(R.id.crear_producto_nombre);
		assertEquals(nuevo, nombre.getText().toString());
		// A blank name is rejected with the form toast, and the activity stays open.
		nombre.setText(" ");
		cp.findViewById(R.id.crear_producto_button).performClick();
		assertEquals("Debes de llenar el formulario completamente para continuar.", ShadowToast.getTextOfLatestToast());
		assertFalse(cp.isFinishing());
		nombre.setText(nuevo);
		((TextView) cp.findViewById(R.id.crear_producto_descripcion)).setText("Picante");
		((TextView) cp.findViewById(R.id.crear_producto_cantidad)).setText("2");
		cp.findViewById(R.id.crear_producto_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cp).getResultCode());
		Intent creado = shadowOf(cp).getResultIntent();
		// The id returned in the result intent must appear in the server's product list right
		// before the new name.
		assertTrue(servicio("productosCRUD.php?requestID=list").contains("<id>" + creado.getStringExtra("producto_id") + "</id><nombre>" + nuevo + "</nombre>"));
		// Passing the creation result back makes the catalog finish with RESULT_OK.
		shadowOf(lp).receiveResult(p[0].intent, Activity.RESULT_OK, creado);
		assertTrue(lp.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lp).getResultCode());

		// Passing the catalog's result to the list screen and then pressing back saves the list.
		// The server copy must then list the four products in order, the new one with description
		// Picante.
		shadowOf(mi).receiveResult(agregar.intent, Activity.RESULT_OK, shadowOf(lp).getResultIntent());
		mi.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(mi).getResultCode());
		assertTrue(servicio("fbusers_listasCRUD.php?requestID=read&fbusers_listas_id=" + MiListaActivity.lista_id).contains("<productos>1|1|-|0|Leche entera|1|0;2|1|-|0|Yogur natural|1|0;6|1|-|0|Manzana|3|0;"
				+ creado.getStringExtra("producto_id") + "|2|Picante|0|" + nuevo + "|3|0</productos>"));
		// The screen groups rows under their aisle headers and shows each quantity, with the
		// description after " | " when there is one.
		assertEquals("Lácteos;Leche entera=Cantidad 1;Yogur natural=Cantidad 1;Frutas y verduras;Manzana=Cantidad 1;" + nuevo + "=Cantidad 2 | Picante;",
				MiListaTest.filas(mi));
		// The edit screen opened earlier for Manzana still shows quantity 1.
		assertEquals("1", ((TextView) ed.findViewById(R.id.editar_producto_cantidad_textview)).getText().toString());
	}
}
