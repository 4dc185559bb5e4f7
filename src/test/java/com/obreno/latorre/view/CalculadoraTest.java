package com.obreno.latorre.view;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

public class CalculadoraTest extends Pruebas {

	RootActivity root;

	@Before
	public void abrir() {
		root = raiz("1");
		root.goToCalculadora(null);
	}

	/** Taps the keys (digits, . + - x / =, C clear, < backspace) and returns what the display shows. */
	String teclas(String teclas) {
		String orden = "0123456789.+-x/=C<";
		int[] ids = { R.id.calc_cero, R.id.calc_uno, R.id.calc_dos, R.id.calc_tres, R.id.calc_cuatro, R.id.calc_cinco, R.id.calc_seis,
				R.id.calc_siete, R.id.calc_ocho, R.id.calc_nueve, R.id.calc_punto, R.id.calc_mas, R.id.calc_menos, R.id.calc_por,
				R.id.calc_dividido, R.id.calc_igual, R.id.calc_limpiar, R.id.calc_borrar };
		for (char c : teclas.toCharArray()) {
			root.findViewById(ids[orden.indexOf(c)]).performClick();
		}
		return ((TextView) root.findViewById(R.id.calc_numero_edittext)).getText().toString();
	}

	@Test
	public void sumaConLosBotones() {
		assertEquals("15.00", teclas("12+3="));
	}

	@Test
	public void operaYLimpia() {
		assertEquals("5.00", teclas("9-4="));
		assertEquals("", teclas("C"));
		assertEquals("42.00", teclas("6x7="));
		assertEquals("3.50", teclas("C7/2="));
		assertEquals("3.75", teclas("C1.5+2.25="));
		// a number typed after = starts a new calculation
		assertEquals("5.00", teclas("4+1="));
		// a running result of 0 is still the first operand
		assertEquals("-3.00", teclas("C5-5-2-1="));
	}

	@Test
	public void puntoYBorrado() {
		assertEquals("0.", teclas("."));
		assertEquals("0.5", teclas("5."));
		assertEquals("1", teclas("C1.5<"));
		assertEquals("12", teclas("2"));
		assertEquals("1", teclas("<"));
		assertEquals("1.2", teclas("C1.25<"));
		assertEquals("1.2", teclas("."));
		assertEquals("2.20", teclas("+1="));
		// a point after = starts a new number
		assertEquals("0.", teclas("C1+1=."));
	}
}
