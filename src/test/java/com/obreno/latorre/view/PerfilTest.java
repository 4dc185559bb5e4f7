/*
 * Tests the profile view reached from RootActivity. usuario makes a backend user and stores its
 * profile fields, perfil opens the view and waits for the name header to fill, and metas reads the
 * stored fields back. The tests cover showing and saving, refusing an incomplete form, and picking
 * the birth date in a date dialog.
 */
package com.obreno.latorre.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PerfilTest extends Pruebas {

	static String usuario() throws Exception {
		String id = nuevoUsuario();
		// The birth date is stored as day/month/year, so 7/8/1985 is day 7 of month 8, as the
		// calendar test confirms.
		servicio("fbusers_metaCRUD.php?requestID=create_metas", "fbusers_id", id, "nombre", "Nombre", "apellido", "Apellido",
				"email", "nombre@example.com", "fecha_nacimiento", "7/8/1985", "telefono", "5550101", "dpi", "123", "nit", "456");
		return id;
	}

	static PerfilActivity perfil(RootActivity root) throws Exception {
		root.HgoToPerfil(null);
		PerfilActivity p = root.perfil_activity;
		// Waits for the header to gain text, which the tests take as the stored profile being
		// shown.
		esperar(() -> p.nombreapellidoTxt.getText().length() > 0);
		return p;
	}

	static String metas(String id) throws Exception {
		return servicio("fbusers_metaCRUD.php?requestID=read_user_metas&fbusers_id=" + id);
	}

	@Test
	public void muestraYGuardaElPerfil() throws Exception {
		String id = usuario();
		RootActivity root = raiz(id);
		PerfilActivity p = perfil(root);
		// The header joins nombre and apellido with a space, and the email header adds a label in
		// front of the address.
		assertEquals("Nombre Apellido", p.nombreapellidoTxt.getText().toString());
		assertEquals("Correo electrónico: nombre@example.com", p.email_headerTxt.getText().toString());
		assertEquals("Nombre", p.nombreTxt.getText().toString());
		assertEquals("Apellido", p.apellidoTxt.getText().toString());
		assertEquals("nombre@example.com", p.emailTxt.getText().toString());
		assertEquals("7/8/1985", p.fechaTxt.getText().toString());
		assertEquals("5550101", p.telefonoTxt.getText().toString());
		assertEquals("123", p.dpiTxt.getText().toString());
		assertEquals("456", p.nitTxt.getText().toString());
		ImageView foto = (ImageView) p.findViewById(R.id.editarProdButton);
		// The photo loads in the background, so the wait also requires a real bitmap, not just a
		// BitmapDrawable.
		esperar(() -> foto.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) foto.getDrawable()).getBitmap() != null);

		p.nombreTxt.setText("Marta");
		p.nitTxt.setText("789");
		// imageView4 is the save control: success shows a toast and writes the new nit to the
		// backend.
		p.findViewById(R.id.imageView4).performClick();
		assertEquals("Se actualizó exitosamente.", ShadowToast.getTextOfLatestToast());
		assertTrue(metas(id).contains("<meta_key>nit</meta_key><meta_value>789</meta_value>"));
		// Reopening the profile reloads it, so the header shows the new name.
		p = perfil(root);
		assertEquals("Marta Apellido", p.nombreapellidoTxt.getText().toString());
		assertEquals("789", p.nitTxt.getText().toString());
	}

	@Test
	public void elPerfilIncompletoNoSeGuarda() throws Exception {
		String id = usuario();
		PerfilActivity p = perfil(raiz(id));
		// Each case blanks one of nombre, email and fecha while the other two stay filled.
		for (int caso = 0; caso < 3; caso++) {
			p.nombreTxt.setText(caso == 0 ? "" : "Otro");
			p.emailTxt.setText(caso == 1 ? "" : "otro@example.com");
			p.fechaTxt.setText(caso == 2 ? "" : "1/1/2000");
			// Clears earlier toasts so the assert sees this click's toast, not one left from a
			// previous case.
			ShadowToast.reset();
			p.findViewById(R.id.imageView4).performClick();
			assertEquals("Debes de llenar el formulario completamente para continuar.", ShadowToast.getTextOfLatestToast());
		}
		String m = metas(id);
		// None of the refused saves reached the backend: the original name stays, and no case's
		// values appear.
		assertTrue(m, m.contains("<meta_value>Nombre</meta_value>") && !m.contains("Otro") && !m.contains("1/1/2000"));
	}

	@Test
	public void laFechaDeNacimientoSeEligeEnElCalendario() throws Exception {
		RootActivity root = raiz(usuario());
		PerfilActivity p = perfil(root);
		root.showDatePicker(null);
		DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker fecha = dialogo.getDatePicker();
		// The dialog opens on the stored date, and getMonth is zero-based, hence the + 1.
		assertEquals("7/8/1985", fecha.getDayOfMonth() + "/" + (fecha.getMonth() + 1) + "/" + fecha.getYear());
		// Month 0 is January, so the field shows 31/1/2000 once the looper runs the dialog's
		// callback.
		dialogo.updateDate(2000, 0, 31);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("31/1/2000", p.fechaTxt.getText().toString());
	}
}
