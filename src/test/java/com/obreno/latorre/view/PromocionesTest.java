/*
 * Opens the promotions list from RootActivity and checks all three rows: each title, each
 * description, and that each image loads as a bitmap.
 */
package com.obreno.latorre.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class PromocionesTest extends Pruebas {

	@Test
	public void listaLasPromocionesConSuImagen() throws Exception {
		RootActivity root = raiz("1");
		root.HgoToPromociones(null);
		ListView lista = (ListView) root.findViewById(R.id.promociones_listview);
		esperar(() -> lista.getAdapter() != null);
		// The list must be backed by PromocionAdapter.
		assertTrue(lista.getAdapter() instanceof PromocionAdapter);
		assertEquals(3, lista.getAdapter().getCount());
		// The '&' in the third description is kept as is.
		String[][] esperado = { { "Ofertas de la semana", "Hasta 30% de descuento en lácteos y panadería." },
				{ "Frutas frescas", "Lleve 3 y pague 2 en frutas de temporada." },
				{ "Limpieza del hogar", "Precios especiales en detergentes & cloro." } };
		for (int i = 0; i < 3; i++) {
			View fila = lista.getAdapter().getView(i, null, lista);
			assertEquals(esperado[i][0], ((TextView) fila.findViewById(R.id.titulo_promocion)).getText().toString());
			assertEquals(esperado[i][1], ((TextView) fila.findViewById(R.id.descripcion_promocion)).getText().toString());
			ImageView imagen = (ImageView) fila.findViewById(R.id.imagen_promocion);
			// Images load in the background, so each row waits for its bitmap within esperar's
			// time limit.
			esperar(() -> imagen.getDrawable() instanceof BitmapDrawable);
		}
	}
}
