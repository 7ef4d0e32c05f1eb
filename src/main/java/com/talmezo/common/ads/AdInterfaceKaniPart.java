/*
 * Declares the single full-screen ad call that each ad network part implements.
 */
package com.talmezo.common.ads;

public interface AdInterfaceKaniPart {
		
	public abstract void showFullScreenAd();
	
}
