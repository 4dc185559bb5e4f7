/*
 * Checks the screens that show web content. cargada reads, through the Robolectric shadow, the
 * last URL loaded into the webViewComp WebView under a given view. The RootActivity tests open the
 * supplement, blog and information sections and check what each loads or starts. The WebActivity
 * tests build it through navegador with a url extra and check how its WebViewClient handles a
 * video link and an ordinary link.
 */
package com.obreno.latorre.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class WebTest extends Pruebas {

	static String cargada(View v) {
		return shadowOf((WebView) v.findViewById(R.id.webViewComp)).getLastLoadedUrl();
	}

	@Test
	public void suplementoCargaSuPagina() {
		RootActivity root = raiz("1");
		root.HgoToSuplemento(null);
		// The supplement section is added as the first child of root.frame.
		assertTrue(root.frame.getChildAt(0) instanceof SuplementoActivity);
		assertEquals("http://www.shop.example/blog/", cargada(root.suplemento_activity));
	}

	@Test
	public void blogCargaSuPaginaYOcultaElProgreso() {
		RootActivity root = raiz("1");
		root.HgoToBlog(null);
		assertEquals("http://www.shop.example/blog/", cargada(root.blog_activity));
		View progreso = root.blog_activity.findViewById(R.id.progressBar1);
		// The progress bar is still shown after 9 seconds of main-looper time and hidden after 11,
		// so it is hidden somewhere in between.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(View.VISIBLE, progreso.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.INVISIBLE, progreso.getVisibility());
	}

	@Test
	public void informacionAbreElSitioYLasRedes() {
		RootActivity root = raiz("1");
		root.goToInformacion(null);
		// Child 1 opens the site in WebActivity for result. Children 2 to 5 map in order to redes,
		// so child 2 opens the Facebook page.
		ViewGroup botones = (ViewGroup) root.informacion_activity.getChildAt(0);
		botones.getChildAt(1).performClick();
		IntentForResult web = shadowOf(root).getNextStartedActivityForResult();
		assertEquals(WebActivity.class.getName(), web.intent.getComponent().getClassName());
		assertEquals("http://shop-chain.example", web.intent.getStringExtra("url"));
		String[] redes = { "https://www.facebook.com/shopchainapp", "https://twitter.com/shopchainapp",
				"http://es.pinterest.com/shopchainapp/", "https://www.instagram.com/shopchainapp/" };
		for (int i = 0; i < redes.length; i++) {
			botones.getChildAt(i + 2).performClick();
			Intent red = shadowOf(root).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, red.getAction());
			assertEquals(redes[i], red.getDataString());
		}
	}

	static WebActivity navegador(String url) {
		return Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", url)).setup().get();
	}

	@Test
	public void elNavegadorCargaLaUrlYAbreLosVideos() {
		WebActivity web = navegador("http://shop-chain.example");
		View vista = web.getWindow().getDecorView();
		assertEquals("http://shop-chain.example", cargada(vista));
		WebView w = (WebView) web.findViewById(R.id.webViewComp);
		// The .mp4 link is taken over: the method returns true and starts an ACTION_VIEW intent
		// with type video/mp4 instead of loading the link.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://shop-chain.example/v/promo.mp4"));
		Intent video = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://shop-chain.example/v/promo.mp4", video.getDataString());
		assertEquals("video/mp4", video.getType());
		// An ordinary link is loaded in the same WebView and starts no activity; its return value
		// is not checked.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://shop-chain.example/ofertas");
		assertEquals("http://shop-chain.example/ofertas", cargada(vista));
		assertNull(shadowOf(web).getNextStartedActivity());
		web.close(null);
		assertTrue(web.isFinishing());
	}

	@Test
	public void elNavegadorSinUrlCargaLaPaginaPorDefecto() {
		assertEquals("http://tienda.example/", cargada(navegador("").getWindow().getDecorView()));
	}
}
