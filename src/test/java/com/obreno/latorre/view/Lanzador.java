package com.obreno.latorre.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The start of the app under Robolectric, the app's host here (README: the start command; not
 * one of the tests). It does the host's part only: it launches LoginActivity, taps its sign-in
 * button, starts each activity the app asks for, runs the main looper and prints the screens.
 */
@RunWith(Anfitrion.class)
public class Lanzador {

	@Test
	public void iniciar() throws Exception {
		Activity actividad = Robolectric.buildActivity(LoginActivity.class).setup().get();
		mostrar(actividad);
		actividad.findViewById(R.id.login_button).performClick();
		Intent siguiente;
		while ((siguiente = shadowOf(actividad).getNextStartedActivity()) != null) {
			Class<? extends Activity> clase = Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class);
			actividad = Robolectric.buildActivity(clase, siguiente).setup().get();
			for (int i = 0; i < 30; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
			}
			mostrar(actividad);
		}
	}

	static void mostrar(Activity actividad) {
		System.out.println("==== " + actividad.getClass().getSimpleName() + " ====");
		mostrar(actividad.getWindow().getDecorView(), "");
	}

	static void mostrar(View vista, String sangria) {
		if (!vista.isShown()) {
			return;
		}
		if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
			System.out.println(sangria + vista.getClass().getSimpleName() + ": " + ((TextView) vista).getText());
		}
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				mostrar(((ViewGroup) vista).getChildAt(i), sangria + "  ");
			}
		}
	}
}
