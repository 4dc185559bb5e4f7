/*
 * Opens RootActivity for user "1" and checks several things. The greeting must be "Ana", which
 * comes from the fb_first_name extra that raiz sets. The promotion image, the photo and the side
 * menu's profile photo must each load a bitmap. Finally, showSlideMenu must reveal the menu.
 */
package com.obreno.latorre.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class InicioTest extends Pruebas {

	@Test
	public void muestraElNombreYLaPromocionDeInicio() throws Exception {
		RootActivity root = raiz("1");
		assertEquals("Ana", ((TextView) root.findViewById(R.id.usuarioTxt)).getText().toString());
		ImageView promo = (ImageView) root.findViewById(R.id.imageView7), foto = (ImageView) root.findViewById(R.id.imageView6);
		ImageView fotoMenu = (ImageView) root.menu.getMenu().findViewById(R.id.foto_perfil);
		for (ImageView imagen : new ImageView[] { promo, foto, fotoMenu }) {
			esperar(() -> imagen.getDrawable() instanceof BitmapDrawable);
			assertNotNull(((BitmapDrawable) imagen.getDrawable()).getBitmap());
		}
		root.showSlideMenu(null);
		assertTrue(root.menu.getMenu().isShown());
	}
}
