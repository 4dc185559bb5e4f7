package com.obreno.latorre.view;

public interface IIndexBarFilter {
	
	/**
	 * The only method that needs to be implemented.
	 */
	public void filterList(float selectedIndex, int sectionSize, String label);		
	
}
