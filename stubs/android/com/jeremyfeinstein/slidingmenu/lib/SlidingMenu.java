// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), written for this
// project: only the members the app calls. No sliding: the menus are views laid over the
// activity's content, shown and hidden at once.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private int modo, modoToque, anchoMenu;
	private float desvanecido;
	private Bitmap selector;
	private boolean selectorActivo;
	private View menu, menuSecundario;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) { modo = mode; }
	public void setTouchModeAbove(int touchMode) { modoToque = touchMode; }
	public void setFadeDegree(float degree) { desvanecido = degree; }
	public void setSelectorBitmap(Bitmap bitmap) { selector = bitmap; }
	public void setSelectorEnabled(boolean enabled) { selectorActivo = enabled; }

	public void setBehindWidth(int width) {
		anchoMenu = width;
		if (menu != null) menu.setLayoutParams(parametros(Gravity.LEFT));
		if (menuSecundario != null) menuSecundario.setLayoutParams(parametros(Gravity.RIGHT));
	}

	// Moves the activity's content into this view and puts this view in its place.
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contenido = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; contenido.getChildCount() > 0; i++) {
			View v = contenido.getChildAt(0);
			contenido.removeViewAt(0);
			addView(v, i);
		}
		contenido.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		if (menu != null) removeView(menu);
		menu = inflar(layoutResId, Gravity.LEFT);
	}

	public void setSecondaryMenu(int layoutResId) {
		if (menuSecundario != null) removeView(menuSecundario);
		menuSecundario = inflar(layoutResId, Gravity.RIGHT);
	}

	public View getMenu() { return menu; }
	public View getSecondaryMenu() { return menuSecundario; }
	public boolean isMenuShowing() { return menu != null && menu.getVisibility() == VISIBLE; }
	public boolean isSecondaryMenuShowing() { return menuSecundario != null && menuSecundario.getVisibility() == VISIBLE; }

	public void toggle() { mostrar(isMenuShowing() ? null : menu); }
	public void showMenu() { mostrar(menu); }
	public void showSecondaryMenu() { mostrar(menuSecundario); }
	public void showContent() { mostrar(null); }

	// As the library does: a tap on the content beside an open menu closes the menu, and the content does not take it.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View abierto = isMenuShowing() ? menu : isSecondaryMenuShowing() ? menuSecundario : null;
		if (abierto == null || ev.getX() >= abierto.getLeft() && ev.getX() < abierto.getRight()) return false;
		showContent();
		return true;
	}

	private void mostrar(View cual) {
		if (menu != null) menu.setVisibility(cual == menu ? VISIBLE : GONE);
		if (menuSecundario != null) menuSecundario.setVisibility(cual == menuSecundario ? VISIBLE : GONE);
	}

	// The context is the activity, so android:onClick in the menu layouts reaches it.
	private View inflar(int layoutResId, int gravedad) {
		View v = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		v.setVisibility(GONE);
		addView(v, parametros(gravedad));
		return v;
	}

	private LayoutParams parametros(int gravedad) {
		return new LayoutParams(anchoMenu > 0 ? anchoMenu : LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravedad);
	}
}
