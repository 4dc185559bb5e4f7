/*
 * Drives the stock-inquiry screen of RootActivity for a fresh backend user. existencias opens the
 * screen and waits for the progress dialog to close. enviar fills the three fields, sends, waits
 * again and returns the latest toast. One test checks the store spinner, a successful send and the
 * cleared fields; the other blanks each field in turn and expects the validation toast.
 */
package com.obreno.latorre.view;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ExistenciasTest extends Pruebas {

	/**
	 * Field ids in the order enviar fills them: name, email, comment.
	 */
	static final int[] CAMPOS = { R.id.EditText01, R.id.editText1, R.id.editText2 };

	static RootActivity existencias() throws Exception {
		RootActivity root = raiz(nuevoUsuario());
		root.goToExistencias(null);
		esperar(() -> !root.pd.isShowing());
		return root;
	}

	/**
	 * valores needs at least three entries, and valores[i] goes to CAMPOS[i].
	 */
	static String enviar(RootActivity root, String... valores) throws Exception {
		for (int i = 0; i < 3; i++) {
			((EditText) root.findViewById(CAMPOS[i])).setText(valores[i]);
		}
		root.existenciasActivity_sendMessage(null);
		esperar(() -> !root.pd.isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void pideExistenciasEnUnaTienda() throws Exception {
		RootActivity root = existencias();
		Spinner tiendas = (Spinner) root.findViewById(R.id.spinner_categorias);
		assertEquals(3, tiendas.getCount());
		assertEquals("Supermercado Centro", tiendas.getItemAtPosition(1));
		assertEquals("Mensaje enviado exitosamente.", enviar(root, "Luis", "luis@example.com", "¿Hay queso?"));
		for (int id : CAMPOS) {
			assertEquals("", ((EditText) root.findViewById(id)).getText().toString());
		}
	}

	@Test
	public void exigeNombreCorreoYComentario() throws Exception {
		RootActivity root = existencias();
		String[] valores = { "Luis", "luis@example.com", "¿Hay queso?" };
		// The same root is reused, and each pass refills all three fields, so only the blanked one
		// is empty.
		for (int i = 0; i < 3; i++) {
			String[] incompleto = valores.clone();
			incompleto[i] = "";
			assertEquals("Debes de llenar el formulario completamente para continuar.", enviar(root, incompleto));
		}
	}
}
