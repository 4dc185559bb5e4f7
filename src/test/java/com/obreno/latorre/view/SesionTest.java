/*
 * Drives sign-in, registration and sign-out through LoginActivity, RegistroActivity and
 * RootActivity under Robolectric. Each flow starts with entrar, which clicks the login button. The
 * sign-in profile comes from the properties file named by the facebook.perfil system property, or
 * from the default file when that property is unset. Robolectric does not chain activities here:
 * each test reads the intent a screen started, builds the next activity from it and hands results
 * back with receiveResult. Saved user metas are checked on the server through servicio.
 */
package com.obreno.latorre.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SesionTest extends Pruebas {

	/**
	 * JUnit makes a fresh folder for each test and removes it afterwards, so perfil.properties
	 * never outlives the test.
	 */
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	static LoginActivity entrar() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_button).performClick();
		return login;
	}

	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void elUsuarioRegistradoEntraAInicio() {
		LoginActivity login = entrar();
		// With the default profile the user is already known, so RootActivity is started for
		// result with request code 2 and the profile data as extras.
		IntentForResult r = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(RootActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(2, r.requestCode);
		assertEquals("1", r.intent.getStringExtra("fbusers_id"));
		assertEquals("1000", r.intent.getStringExtra("fb_id"));
		assertEquals("Ana", r.intent.getStringExtra("fb_first_name"));
		assertEquals("López", r.intent.getStringExtra("fb_last_name"));
		assertEquals("ana@example.com", r.intent.getStringExtra("fb_email"));
		assertEquals(View.GONE, login.findViewById(R.id.login_button).getVisibility());
	}

	@Test
	public void elUsuarioNuevoSeRegistraYEntraAInicio() throws Exception {
		File perfil = carpeta.newFile("perfil.properties");
		// A random fb_id makes the profile new on each run, so sign-in takes the registration path
		// with request code 1.
		Files.writeString(perfil.toPath(), "fb_id=nuevo-" + UUID.randomUUID() + "\nfirst_name=Rosa\nlast_name=Díaz\nemail=rosa@example.com\n");
		// The previous value is restored in finally, even if entrar throws, so later tests sign in
		// with the default profile.
		String antes = System.getProperty("facebook.perfil");
		System.setProperty("facebook.perfil", perfil.getPath());
		LoginActivity login;
		try {
			login = entrar();
		} finally {
			if (antes == null) System.clearProperty("facebook.perfil");
			else System.setProperty("facebook.perfil", antes);
		}
		IntentForResult r = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(RegistroActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(1, r.requestCode);
		String id = r.intent.getStringExtra("fbusers_id");
		// A just-registered id has no metas yet.
		assertEquals("<items></items>", servicio("fbusers_metaCRUD.php?requestID=read_user_metas&fbusers_id=" + id));

		RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class, r.intent).setup().get();
		assertEquals("Rosa", texto(registro, R.id.nombreTxt));
		assertEquals("Díaz", texto(registro, R.id.apellidoTxt));
		assertEquals("rosa@example.com", texto(registro, R.id.emailTxt));
		registro.showDatePicker(null);
		DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here: month 2 is March, and fechaTxt shows day/month/year as
		// 5/3/1990.
		fecha.updateDate(1990, 2, 5);
		fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the pending main-looper work, so the date set by the positive button reaches
		// fechaTxt before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5/3/1990", texto(registro, R.id.fechaTxt));
		registro.registrar_usuario(null);
		assertTrue(registro.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(registro).getResultCode());
		Intent datos = shadowOf(registro).getResultIntent();
		assertEquals("1", datos.getStringExtra("registrado"));
		String metas = servicio("fbusers_metaCRUD.php?requestID=read_user_metas&fbusers_id=" + id);
		assertTrue(metas, metas.contains("<meta_key>nombre</meta_key><meta_value>Rosa</meta_value>"));
		assertTrue(metas, metas.contains("<meta_value>5/3/1990</meta_value>"));

		// Handing RegistroActivity's result back to the login screen makes it start RootActivity
		// with the new id and the first name from the profile.
		shadowOf(login).receiveResult(r.intent, Activity.RESULT_OK, datos);
		Intent raiz = shadowOf(login).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), raiz.getComponent().getClassName());
		assertEquals(id, raiz.getStringExtra("fbusers_id"));
		assertEquals("Rosa", raiz.getStringExtra("fb_first_name"));
	}

	@Test
	public void elRegistroIncompletoNoSeGuarda() throws Exception {
		String id = nuevoUsuario();
		Intent intent = new Intent().putExtra("fbusers_id", id).putExtra("fb_first_name", "Luis")
				.putExtra("fb_last_name", "Pérez").putExtra("fb_email", "luis@example.com");
		RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class, intent).setup().get();
		// Each pass refills all three fields and then blanks one, so exactly one field is missing
		// per call.
		for (int vacio : new int[] { R.id.nombreTxt, R.id.emailTxt, R.id.fechaTxt }) {
			registro.nombreTxt.setText("Luis");
			registro.emailTxt.setText("luis@example.com");
			registro.fechaTxt.setText("1/1/1990");
			((TextView) registro.findViewById(vacio)).setText("");
			// Clears earlier toasts so the assertion reads the one from this call.
			ShadowToast.reset();
			registro.registrar_usuario(null);
			assertEquals("Debes de llenar el formulario completamente para continuar.", ShadowToast.getTextOfLatestToast());
			assertFalse(registro.isFinishing());
		}
		// None of the rejected calls stored anything for the user.
		assertEquals("<items></items>", servicio("fbusers_metaCRUD.php?requestID=read_user_metas&fbusers_id=" + id));
	}

	@Test
	public void salirVuelveAlInicioDeSesion() {
		LoginActivity login = entrar();
		IntentForResult r = shadowOf(login).getNextStartedActivityForResult();
		RootActivity root = Robolectric.buildActivity(RootActivity.class, r.intent).setup().get();
		root.salir(null);
		assertTrue(root.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(root).getResultCode());
		// Passing RootActivity's result back shows the login button again and clears fbusers_id.
		shadowOf(login).receiveResult(r.intent, shadowOf(root).getResultCode(), shadowOf(root).getResultIntent());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_button).getVisibility());
		assertNull(login.fbusers_id);
	}
}
