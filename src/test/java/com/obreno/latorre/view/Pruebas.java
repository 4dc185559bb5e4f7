package com.obreno.latorre.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * What the tests share: the host (Anfitrion), waiting for the app's background work, and the
 * backend stand-in, which must be running (README).
 */
@RunWith(Anfitrion.class)
public abstract class Pruebas {

	static final String SERVICIOS = "http://www.shop-chain.example/mobile_app/webservices/";

	@Before
	public void limpiarEstaticos() {
		MiListaActivity.lista_detalle = new ArrayList<HashMap<String, String>>();
		MiListaActivity.productos = new ArrayList<HashMap<String, String>>();
		MiListaActivity.pasillos = new ArrayList<HashMap<String, String>>();
		MiListaActivity.instance = null;
		RetainCache.getOrCreateRetainableCache().mRetainedCache = null;
	}

	/** Runs the main looper (posted and delayed work, AsyncTask results) until the condition holds. */
	static void esperar(BooleanSupplier condicion) throws InterruptedException {
		long fin = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condicion.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > fin) {
				fail("la condición no se cumplió a tiempo");
			}
			Thread.sleep(20);
		}
	}

	/** Asks the backend for the page; with pares (name, value, ...) it POSTs them as a form. */
	static String servicio(String pagina, String... pares) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVICIOS + pagina).openConnection();
		if (pares.length > 0) {
			StringBuilder cuerpo = new StringBuilder();
			for (int i = 0; i < pares.length; i += 2) {
				cuerpo.append(i > 0 ? "&" : "").append(pares[i]).append('=').append(URLEncoder.encode(pares[i + 1], "UTF-8"));
			}
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream o = c.getOutputStream()) {
				o.write(cuerpo.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toString(StandardCharsets.UTF_8);
		}
	}

	/** A new user of the backend, seen once by the sign-in; returns its fbusers_id. */
	static String nuevoUsuario() throws Exception {
		String r = servicio("fbusersCRUD.php?requestID=login", "fb_id", "prueba-" + UUID.randomUUID(), "first_name", "Luis", "last_name", "Pérez", "email", "luis@example.com");
		return r.split("&")[0].split("=")[1];
	}

	/** RootActivity as the launcher starts it for the signed-in user. */
	static RootActivity raiz(String fbusers_id) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName("com.obreno.latorre.view", RootActivity.class.getName());
		intent.putExtra("fbusers_id", fbusers_id);
		intent.putExtra("fb_id", "1000");
		intent.putExtra("fb_first_name", "Ana");
		intent.putExtra("fb_last_name", "López");
		intent.putExtra("fb_email", "ana@example.com");
		return Robolectric.buildActivity(RootActivity.class, intent).setup().get();
	}
}
