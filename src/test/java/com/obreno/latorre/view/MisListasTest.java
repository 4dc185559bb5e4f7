/*
 * Walks a new user's saved lists through RootActivity. nueva fills and confirms the add dialog,
 * fila renders a row as name/count, and confirmar taps a row button and then the dialog's positive
 * button. The test creates a list, has the backend fill it, clears it and deletes it, checking
 * both screen and backend after each step.
 */
package com.obreno.latorre.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MisListasTest extends Pruebas {

	static String fila(ListView lv, int i) {
		View v = lv.getAdapter().getView(i, null, lv);
		return ((TextView) v.findViewById(R.id.item_lista_nombre)).getText() + "/" + ((TextView) v.findViewById(R.id.item_lista_cantidad)).getText();
	}

	static void confirmar(ListView lv, int boton) {
		// Always acts on row 0, since the test keeps a single list.
		lv.getAdapter().getView(0, null, lv).findViewById(boton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static void nueva(RootActivity root, String nombre) {
		root.agregarLista(null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(nombre);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void creaLimpiaYBorraUnaLista() throws Exception {
		String u = nuevoUsuario();
		RootActivity root = raiz(u);
		root.HgoToMisListas(null);
		ListView lv = root.findViewById(R.id.mis_listas_listview);
		esperar(() -> lv.getAdapter() != null);
		assertEquals(0, lv.getAdapter().getCount());

		// A blank name is refused with an error toast, and no row is added.
		nueva(root, " ");
		esperar(() -> "Ha ocurrido un error al registrar la lista, por favor intenta de nuevo.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, lv.getAdapter().getCount());
		nueva(root, "Café & pan's");
		esperar(() -> lv.getAdapter().getCount() == 1);
		assertEquals("Lista registrada exitosamente.", ShadowToast.getTextOfLatestToast());
		// The '&' and the apostrophe are dropped, so "Café & pan's" shows as "Café  pans" with
		// both spaces kept.
		assertEquals("Café  pans/0 Productos", fila(lv, 0));
		String id = (String) ((HashMap<?, ?>) lv.getAdapter().getItem(0)).get("id");
		// RootActivity keeps the id of the list it just created in nueva_lista_id.
		assertEquals(root.nueva_lista_id, id);

		servicio("fbusers_listasCRUD.php?requestID=save", "fbusers_listas_id", id, "productos", "1|2|-|0|Leche entera|1|0;6|1|-|1|Manzana|3|0");
		// Reopening the screen reloads the lists, so the two records saved directly show as "2
		// Productos".
		root.HgoToMisListas(null);
		ListView lv2 = root.findViewById(R.id.mis_listas_listview);
		esperar(() -> lv2.getAdapter() != null);
		assertEquals("Café  pans/2 Productos", fila(lv2, 0));
		confirmar(lv2, R.id.btn_limpiar_lista);
		esperar(() -> "0".equals(((HashMap<?, ?>) lv2.getAdapter().getItem(0)).get("cantidad")));
		assertEquals("Café  pans/0 Productos", fila(lv2, 0));
		assertTrue(servicio("fbusers_listasCRUD.php?requestID=read&fbusers_listas_id=" + id).contains("<productos></productos>"));

		confirmar(lv2, R.id.btn_eliminar_lista);
		esperar(() -> lv2.getAdapter().getCount() == 0);
		// After deletion the backend lists nothing for this user.
		assertEquals("<items></items>", servicio("fbusers_listasCRUD.php?requestID=list&fbusers_id=" + u));
	}
}
