/*
 * Tests the contact form on the root screen. A complete message is sent and all three fields are
 * cleared, and the call button dials the store. Each missing field blocks the send while the other
 * fields keep their text. With the backend unreachable over HTTPS, the send fails with a toast and
 * the categories spinner comes up empty.
 */
package com.obreno.latorre.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

public class ContactoTest extends Pruebas {

	static final int[] CAMPOS = { R.id.EditText01, R.id.editText1, R.id.editText2 };

	RootActivity contacto() throws Exception {
		RootActivity root = raiz(nuevoUsuario());
		root.HgoToContacto(null);
		return root;
	}

	/**
	 * Fills the three CAMPOS fields in order (name, email, message) and sends. It waits until the
	 * progress dialog pd is hidden, then returns the latest toast.
	 */
	static String enviar(RootActivity root, String... valores) throws Exception {
		for (int i = 0; i < 3; i++) {
			((EditText) root.findViewById(CAMPOS[i])).setText(valores[i]);
		}
		root.contactoActivity_sendMessage(null);
		esperar(() -> !root.pd.isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	static String campo(RootActivity root, int i) {
		return ((EditText) root.findViewById(CAMPOS[i])).getText().toString();
	}

	@Test
	public void enviaElMensajeYLlamaALaTienda() throws Exception {
		RootActivity root = contacto();
		Spinner categorias = (Spinner) root.findViewById(R.id.spinner_categorias);
		// The categories spinner is filled from the backend feed and holds three entries.
		assertEquals(3, categorias.getCount());
		assertEquals("Sugerencias", categorias.getItemAtPosition(0));
		assertEquals("Servicio al cliente", categorias.getItemAtPosition(2));
		assertEquals("Mensaje enviado exitosamente.", enviar(root, "Luis", "luis@example.com", "Falta pan"));
		for (int i = 0; i < 3; i++) {
			assertEquals("", campo(root, i));
		}
		root.contactoActivity_callLaTorre(null);
		Intent llamada = shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("tel:55501234", llamada.getDataString());
	}

	@Test
	public void exigeNombreCorreoYMensaje() throws Exception {
		RootActivity root = contacto();
		String[] valores = { "Luis", "luis@example.com", "Falta pan" };
		for (int i = 0; i < 3; i++) {
			// Each round blanks field i and checks that field (i + 1) % 3 still holds its text.
			// For example, i = 2 blanks the message and checks the name, showing that a rejected
			// send leaves the form as typed.
			String[] incompleto = valores.clone();
			incompleto[i] = "";
			assertEquals("Debes de llenar el formulario completamente para continuar.", enviar(root, incompleto));
			assertEquals(valores[(i + 1) % 3], campo(root, (i + 1) % 3));
		}
	}

	/**
	 * The backend unreachable over HTTPS: an empty trust store, read afresh by the JDK's TLS (hence
	 * without Conscrypt, whose default trust manager is made once) for the send, and a socket
	 * factory made from it for the categories feed.
	 */
	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void sinServidorAvisaYNoSeCierra() throws Exception {
		RootActivity root = contacto();
		// An empty PKCS12 store is saved to a temporary file; used as the trust store, it lets no
		// server certificate be verified.
		File vacio = File.createTempFile("vacio", ".p12");
		KeyStore almacen = KeyStore.getInstance("PKCS12");
		almacen.load(null, null);
		try (FileOutputStream o = new FileOutputStream(vacio)) {
			almacen.store(o, "cambiame".toCharArray());
		}
		// The previous trust store property and default socket factory are saved so the finally
		// block can restore them.
		String anterior = System.getProperty("javax.net.ssl.trustStore");
		SSLSocketFactory fabrica = HttpsURLConnection.getDefaultSSLSocketFactory();
		System.setProperty("javax.net.ssl.trustStore", vacio.getPath());
		try {
			SSLContext ssl = SSLContext.getInstance("TLS");
			// Null trust managers make the context use the default trust manager factory, which
			// reads the trustStore property now pointing at the empty file.
			ssl.init(null, null, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
			assertEquals("Ha ocurrido un error al enviar el mensaje.", enviar(root, "Luis", "luis@example.com", "Falta pan"));
			assertFalse(root.pd.isShowing());
			// The failed send keeps the typed message.
			assertEquals("Falta pan", campo(root, 2));
			root.HgoToContacto(null);
			// Reopening the contact screen reloads the categories; that request fails through the
			// empty-trust socket factory and leaves the spinner with zero entries.
			assertEquals(0, ((Spinner) root.findViewById(R.id.spinner_categorias)).getCount());
		} finally {
			// The JVM-wide settings are restored even when an assertion fails, so later tests
			// connect normally.
			System.setProperty("javax.net.ssl.trustStore", anterior);
			HttpsURLConnection.setDefaultSSLSocketFactory(fabrica);
			vacio.delete();
		}
	}
}
