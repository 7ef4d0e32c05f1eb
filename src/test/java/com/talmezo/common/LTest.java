/*
 * Checks that L picks a language by name or code, finds text keys in any case, falls back to
 * English text for other languages and gives back the key when no text exists.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LTest {
	@Test
	public void languagesByNameOrCodeWithEnglishForTheRest() {
		L.setLanguage("french");
		assertEquals("fr", L.getLanguage());
		assertEquals("La demande d'achat a échoué.", L.getText("purchasefailednoerror"));
		L.setLanguage("fi");
		assertEquals("Ostopyyntö epäonnistui.", L.getText("PurchaseFailedNoError"));
		L.setLanguage("klingon");
		assertEquals("Purchase request failed.", L.getText("purchasefailednoerror"));
		assertEquals("nosuchtext", L.getText("nosuchtext"));
	}
}
