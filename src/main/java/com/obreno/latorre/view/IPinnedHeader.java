package com.obreno.latorre.view;

import android.view.View;

public interface IPinnedHeader {
	
	static int PINNED_HEADER_GONE = 0;
	static int PINNED_HEADER_VISIBLE = 1;
	static int PINNED_HEADER_PUSHED_UP = 2;
	
	/**
	 * Configure the pinned header header content
	 * @param pinnedHeader
	 * @param position
	 */
	void configurePinnedHeader(View pinnedHeader, int position);
	
	/**
	 * Get the current desired state of the pinned header 
	 */
	int getPinnedHeaderState(int position);
}
