/*
 * Checks behavior RootActivity owns itself: the right slide menu closing when tapped beside, the
 * back key returning to home, and the offline alert driven by connectivity broadcasts. Section
 * views live in frame, and the tests read which one is child 0.
 */
package com.obreno.latorre.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

public class RaizTest extends Pruebas {

	@Test
	public void elMenuDerechoSeCierraAlTocarAlLado() {
		RootActivity root = raiz("1");
		// Opening the right menu leaves the left one hidden.
		root.showSlideMenu2(null);
		assertTrue(root.menu.getSecondaryMenu().isShown());
		assertFalse(root.menu.getMenu().isShown());
		// Choosing a section while the right menu is open keeps the menu open until the touch
		// below.
		root.HgoToPerfil(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(root.menu.getSecondaryMenu().isShown());
		// A down then an up at x 1, y 100, near the left edge, close the right menu, leaving
		// perfil_activity in frame.
		for (int accion : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			root.menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, 1, 100, 0));
		}
		assertFalse(root.menu.getSecondaryMenu().isShown());
		assertSame(root.perfil_activity, root.frame.getChildAt(0));
		assertTrue(root.perfil_activity.isShown());
	}

	@Test
	public void laTeclaAtrasVuelveAInicio() {
		RootActivity root = raiz("1");
		root.goToCalculadora(null);
		assertSame(root.calculadora_activity, root.frame.getChildAt(0));
		// Back puts home_activity in as the only child instead of finishing the activity.
		root.onBackPressed();
		assertEquals(1, root.frame.getChildCount());
		assertSame(root.home_activity, root.frame.getChildAt(0));
		assertFalse(root.isFinishing());
	}

	static void conexion(RootActivity root, boolean conectado) {
		NetworkInfo.State estado = conectado ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// DetailedState is looked up by the State's name; both enums define CONNECTED and
		// DISCONNECTED.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(estado.name()),
				ConnectivityManager.TYPE_WIFI, 0, true, estado);
		root.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
		// Idling runs the receiver's work, so the dialog state can be read right after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void avisaCuandoSePierdeLaConexion() {
		RootActivity root = raiz("1");
		conexion(root, true);
		// While connected, no alert is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		conexion(root, false);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("No hay conexión a internet, por favor verificar antes de continuar.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A second RootActivity registers its own receiver, and destroying it must remove exactly
		// one.
		ActivityController<RootActivity> otra = Robolectric.buildActivity(RootActivity.class, root.getIntent()).setup();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		int receptores = app.getRegisteredReceivers().size();
		otra.destroy();
		assertEquals(receptores - 1, app.getRegisteredReceivers().size());
	}
}
