/*
 * Opens the store list from the home screen and checks its contents and detail view.
 * HgoToUbicaciones starts UbicacionesActivity for result with request code 4. The test builds that
 * activity from the same intent, waits for the list adapter and checks the three store names in
 * order. It then taps the second store, expects its address, phone and hours in ubicacion_detalle,
 * taps the first child of the detail's parent, and expects the activity to finish with RESULT_OK.
 */
package com.obreno.latorre.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class UbicacionesTest extends Pruebas {

	@Test
	public void muestraLasTiendasYLosDatosDeLaElegida() throws Exception {
		RootActivity root = raiz("1");
		root.HgoToUbicaciones(null);
		IntentForResult inicio = shadowOf(root).getNextStartedActivityForResult();
		assertEquals(4, inicio.requestCode);
		assertEquals(UbicacionesActivity.class.getName(), inicio.intent.getComponent().getClassName());
		UbicacionesActivity ubicaciones = Robolectric.buildActivity(UbicacionesActivity.class, inicio.intent).setup().get();
		ListView lista = (ListView) ubicaciones.findViewById(R.id.ubicaciones_listview);
		esperar(() -> lista.getAdapter() != null);
		assertEquals(3, lista.getCount());
		assertEquals("Supermercado Zona 11", lista.getItemAtPosition(0).toString());
		assertEquals("Supermercado Centro", ((TextView) lista.getAdapter().getView(1, null, lista)).getText().toString());
		assertEquals("Supermercado Zona 16", lista.getItemAtPosition(2).toString());
		// Position 1 is Supermercado Centro, so the detail must show that store's data.
		lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
		TextView detalle = (TextView) ubicaciones.findViewById(R.id.ubicacion_detalle);
		String texto = detalle.getText().toString();
		assertTrue(texto, texto.contains("6a Avenida 12-30, Zona 1") && texto.contains("2222-0101") && texto.contains("Lunes a domingo 7:00 a 20:00"));
		((ViewGroup) detalle.getParent()).getChildAt(0).performClick();
		assertTrue(ubicaciones.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ubicaciones).getResultCode());
	}
}
