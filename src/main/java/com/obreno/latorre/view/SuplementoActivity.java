package com.obreno.latorre.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The "Suplemento" screen: BlogActivity already inflates activity_suplemento and drives its
 * web view.
 */
public class SuplementoActivity extends BlogActivity {

	public SuplementoActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
