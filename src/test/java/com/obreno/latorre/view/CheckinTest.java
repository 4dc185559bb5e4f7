/*
 * Tests the check-in screens under Robolectric with a simulated GPS fix. It covers the history
 * list on the root screen, the map picker with its distance limit, and the confirm screen that
 * posts the check-in. Each test uses a fresh user. The flow test builds each started activity from
 * its captured intent, passes results back with receiveResult, and then checks the server and the
 * refreshed history.
 */
package com.obreno.latorre.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class CheckinTest extends Pruebas {

	/** The device is about 175 m from store 2 (Supermercado Centro) and 4.5 km from store 1. */
	@Before
	public void ubicar() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(14.614035);
		l.setLongitude(-90.517089);
		l.setTime(System.currentTimeMillis());
		// The permission is granted first so the app is allowed to read the fix injected below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The fix goes into the shadow LocationManager, so any activity that asks for a location
		// gets these coordinates.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Waits for the view showing just that text (a map marker is a button); returns it. */
	static View vista(Activity a, String texto) throws Exception {
		// The list is cleared on every poll so matches from an earlier attempt do not pile up.
		ArrayList<View> v = new ArrayList<>();
		esperar(() -> {
			v.clear();
			a.getWindow().getDecorView().findViewsWithText(v, texto, View.FIND_VIEWS_WITH_TEXT);
			// findViewsWithText also matches views whose text merely contains the search text,
			// ignoring case, so only exact matches are kept here.
			v.removeIf(x -> !((TextView) x).getText().toString().equals(texto));
			return !v.isEmpty();
		});
		return v.get(0);
	}

	static void tocar(Activity a, String texto) throws Exception {
		vista(a, texto).performClick();
	}

	/**
	 * Renders row i afresh through the adapter and returns the text of view id within it.
	 */
	static String fila(ListView lista, int i, int id) {
		return ((TextView) lista.getAdapter().getView(i, null, lista).findViewById(id)).getText().toString();
	}

	@Test
	public void muestraElHistorialDeCheckins() throws Exception {
		String u = nuevoUsuario();
		// A check-in at store 3 is made straight through the service so the history has exactly
		// one row. Its reply "result=true" is the form ShareCheckinActivity accepts.
		assertEquals("result=true", servicio("fbusers_checkinCRUD.php?requestID=create", "fbusers_id", u, "ubicaciones_id", "3"));
		RootActivity root = raiz(u);
		root.HgoToCheckin(null);
		ListView lista = (ListView) root.findViewById(R.id.listaCheckins);
		ImageView cabecera = (ImageView) root.findViewById(R.id.headerIMG);
		// The history and the header image load asynchronously, so the test waits for both the
		// adapter and a decoded bitmap.
		esperar(() -> lista.getAdapter() != null && cabecera.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cabecera.getDrawable()).getBitmap() != null);
		assertEquals(1, lista.getAdapter().getCount());
		// The date is shown as two-digit day and month, four-digit year, then hours and minutes.
		assertTrue(fila(lista, 0, R.id.fecha).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
		assertEquals("Supermercado Zona 16", fila(lista, 0, R.id.ubicacion));
		assertEquals("Boulevard Rafael Landívar 5-20, Zona 16", fila(lista, 0, R.id.direccion));
	}

	@Test
	public void haceCheckinEnLaTiendaCercana() throws Exception {
		String u = nuevoUsuario();
		RootActivity root = raiz(u);
		root.HgoToCheckin(null);
		ListView lista = (ListView) root.findViewById(R.id.listaCheckins);
		esperar(() -> lista.getAdapter() != null);
		// A new user starts with an empty history.
		assertEquals(0, lista.getAdapter().getCount());
		root.findViewById(R.id.btn_checkin).performClick();
		IntentForResult nuevo = shadowOf(root).getNextStartedActivityForResult();
		// The check-in button starts the map for result with code 6 and passes the user id.
		assertEquals(6, nuevo.requestCode);
		assertEquals(u, nuevo.intent.getStringExtra("fbusers_id"));
		NuevoCheckinActivity mapa = Robolectric.buildActivity(NuevoCheckinActivity.class, nuevo.intent).setup().get();
		// Tapping the marker opens its info window, whose snippet carries the store's address and
		// phone.
		tocar(mapa, "Supermercado Centro");
		assertEquals(3, ((MapFragment) mapa.getFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers().size());
		String info = ((TextView) mapa.findViewById(R.id.snippet)).getText().toString();
		assertTrue(info, info.contains("Dirección: 6a Avenida 12-30, Zona 1") && info.contains("Teléfono: 2222-0101"));
		// With a store selected and the device about 175 m away, Continuar starts
		// ShareCheckinActivity with code 7 and store id "2".
		tocar(mapa, "Continuar");
		IntentForResult compartir = shadowOf(mapa).getNextStartedActivityForResult();
		assertEquals(7, compartir.requestCode);
		assertEquals(ShareCheckinActivity.class.getName(), compartir.intent.getComponent().getClassName());
		assertEquals(u, compartir.intent.getStringExtra("fbusers_id"));
		assertEquals("2", compartir.intent.getStringExtra("ubicacion_id"));
		ShareCheckinActivity share = Robolectric.buildActivity(ShareCheckinActivity.class, compartir.intent).setup().get();
		// Tapping the confirm button posts the check-in, after which the server lists the store
		// for this user.
		tocar(share, "Hacer check-in");
		assertTrue(servicio("fbusers_checkinCRUD.php?requestID=list_by_user&fbusers_id=" + u).contains("<nombre>Supermercado Centro</nombre>"));
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
		// The results travel back up the chain, share to map to root, and each screen finishes or
		// reloads in turn.
		shadowOf(mapa).receiveResult(compartir.intent, Activity.RESULT_OK, shadowOf(share).getResultIntent());
		assertTrue(mapa.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mapa).getResultCode());
		shadowOf(root).receiveResult(nuevo.intent, Activity.RESULT_OK, shadowOf(mapa).getResultIntent());
		// The history reloads after the result, so the test waits for its single row.
		esperar(() -> lista.getAdapter().getCount() == 1);
		assertEquals("Supermercado Centro", fila(lista, 0, R.id.ubicacion));
	}

	@Test
	public void soloDejaHacerCheckinAMenosDe400Metros() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NuevoCheckinActivity.class).putExtra("fbusers_id", nuevoUsuario());
		NuevoCheckinActivity mapa = Robolectric.buildActivity(NuevoCheckinActivity.class, intent).setup().get();
		// Waits until the marker exists, so the first Continuar is tested with nothing selected:
		// no toast and no new activity.
		vista(mapa, "Supermercado Zona 11");
		tocar(mapa, "Continuar");
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mapa).getNextStartedActivity());
		// Zona 11 is about 4.5 km away, so Continuar shows a toast with a distance of 4xxx metres
		// and starts nothing.
		tocar(mapa, "Supermercado Zona 11");
		tocar(mapa, "Continuar");
		String aviso = ShadowToast.getTextOfLatestToast();
		assertTrue(aviso, aviso.matches("Te encuentras a 4\\d{3}\\.\\d+ metros de la tienda seleccionada, debes de estar más cerca\\..*"));
		assertNull(shadowOf(mapa).getNextStartedActivity());
	}
}
