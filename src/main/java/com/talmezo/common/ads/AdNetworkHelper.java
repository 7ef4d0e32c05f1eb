/*
 * Picks which ad network to use from the device's country and tells the ad module once the choice
 * is made. The constructor starts a background thread. That thread first fetches the country code
 * from a public geolocation JSON service, then downloads a network list from URL_FOR_ADNETWORKS
 * and matches the country against it. The result is stored in mAdNetwork, which holds
 * DEFAULT_AD_NETWORK until then and also whenever a step fails. In both cases the thread posts
 * LOAD_FULLSCREEN to AdModule.mHandler, so mAdNetwork should be read only after that message.
 */
package com.talmezo.common.ads;

import com.talmezo.common.AdModule;
import com.talmezo.common.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class AdNetworkHelper {
	
	/**
	 * Must be set before the first instance is built; if it is left null, the constructor
	 * complains and the list download fails inside its try block, so the default network is used.
	 */
	public static String URL_FOR_ADNETWORKS = null;

	/**
	 * Lowercase codes in the same order as the AdNetwork constants: solveAdNetwork turns a matched
	 * index i into AdNetwork.values()[i], so both lists must keep the same order and length.
	 */
	private final String[] mNetworkCodes = { 
			"applovin",
			"revmob",
			"mobilecore", 
			"appflood",
			"hitfox",
			"heyzap", 
			"chartboost", 
			"startapp" };
	
	public final AdNetwork DEFAULT_AD_NETWORK = AdNetwork.STARTAPP;
	
	
	public enum AdNetwork { 
		APPLOVIN, 
		REVMOB, 
		MOBILECORE, 
		APPFLOOD, 
		HITFOX, 
		HEYZAP, 
		CHARTBOOST, 
		STARTAPP };

	/**
	 * Written by the background thread started in solveAndHandleAdNetwork.
	 */
	public AdNetwork mAdNetwork = DEFAULT_AD_NETWORK;
	
	public AdModule mAds;
	

	public AdNetworkHelper(AdModule anAds) {

		mAds = anAds;
		
		// The lookup still starts without the URL and then falls back to DEFAULT_AD_NETWORK.
		if (URL_FOR_ADNETWORKS == null) {
			Common.gCommonInstance.complain("No URL_FOR_ADNETWORKS set in AdNetworkHelper!");
		}
		solveAndHandleAdNetwork();
	}


	public void solveAndHandleAdNetwork() {

		// Both network requests block, so they run on a new thread instead of the caller's thread.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				System.out.println("Starting thread !!!!!!");
				try {
					
					String countryCode = solveCountryCode();
					System.out.println("Country code: " + countryCode);

					mAdNetwork = solveAdNetwork(countryCode);

					System.out.println("Network : " + mAdNetwork.toString());

					// LOAD_FULLSCREEN lets the ad module set up the chosen network
					AdModule.mHandler.sendEmptyMessage(AdModule.LOAD_FULLSCREEN);
				} catch (Exception e) {
					System.out.println("Exception at solveAndHandleAdNetwork : " + e.toString());
					mAdNetwork = DEFAULT_AD_NETWORK;
					AdModule.mHandler.sendEmptyMessage(AdModule.LOAD_FULLSCREEN);
				}
			}
		};

		Thread t = new Thread(r);
		t.start();
	}


	private String solveCountryCode() {

		String solveCountryURL = "http://www.geoplugin.net/json.gp";

		// Stays empty if no line carries the key or if any step throws, so callers get an empty
		// string rather than null.
		String parsedCountryCode = "";

		BufferedReader in = null;
		try {
			URL url = new URL(solveCountryURL);
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			InputStream inStream = conn.getInputStream();
			in = new BufferedReader(new InputStreamReader(
					inStream));
			String result = "";

			while ((result = in.readLine()) != null) {
				if (result.contains("geoplugin_countryCode")) {
					System.out
							.println("-- found country code from line: "
									+ result);
					// A line such as "geoplugin_countryCode":"US", splits on ':' into the key and
					// "US", and stripping quotes and commas leaves US; surrounding spaces are not
					// trimmed.
					parsedCountryCode = result.split(":")[1];
					parsedCountryCode = parsedCountryCode.replaceAll("\"", "");
					parsedCountryCode = parsedCountryCode.replaceAll(",", "");
					System.out.println("-- parsed country code: "
							+ parsedCountryCode);
					break;
				}
			}
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
			System.out.println("Error solving country code: " + e.toString());
			try { if (in != null) in.close(); } catch (Exception closeExc) { }
		}

		return parsedCountryCode;
	}

	private AdNetwork solveAdNetwork(String aCountryCode) {
		
		AdNetwork network = DEFAULT_AD_NETWORK;
		
		String adNetworkCode = "";
		BufferedReader in = null;
		try {
			URL url = new URL(URL_FOR_ADNETWORKS);
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			InputStream inStream = conn.getInputStream();
			in = new BufferedReader(new InputStreamReader(
					inStream));
			String result = "";

			// Every non-empty line is scanned, and a later line can overwrite a code chosen on an
			// earlier one.
			while ((result = in.readLine()) != null) {

				if (result.length() > 0) {
					// Entries are "network,country" separated by '*'; an entry without ',' is the default network
					String[] availableCodes = result.split("\\*");

					// Entries are checked in order and the first hit wins. With
					// applovin,FI*revmob,US*startapp a US code picks revmob, while DE reaches
					// startapp, which has no comma and ends the scan. A default entry placed
					// earlier hides every entry after it.
					for (int i = 0; i < availableCodes.length; i++) {
						if(!availableCodes[i].contains(",")) {
							adNetworkCode = availableCodes[i];
							System.out.println("Using default ad network: " + adNetworkCode);
							break;
						}
						
						String[] data = availableCodes[i].split(",");
						System.out.println("Comparing " + aCountryCode + " to "
								+ data[1]);
						if (data[1].equalsIgnoreCase(aCountryCode)) {
							System.out
									.println("Match found, network code = "
											+ data[0]);
							adNetworkCode = data[0];
							break;
						}
					}
				}
			}

			System.out.println("Closing connection...");
			if (in != null) {
				in.close();
			}

		} catch (Exception e) {
			System.out.println("Exception connecting to server: "
					+ e.toString());
			try { if (in != null) in.close(); } catch (Exception closeExc) { }
		}

		System.out.println("Parsing network for " + adNetworkCode);
		
		// Matching is case-insensitive; an empty or unknown code keeps DEFAULT_AD_NETWORK.
		if (adNetworkCode.length() > 0) {
			for (int i = 0; i < mNetworkCodes.length; i++) {
				if (mNetworkCodes[i].equalsIgnoreCase(adNetworkCode)) {
					network = AdNetwork.values()[i];
					break;
				}
			}
		}
		
		System.out.println("Parsed network code: " + network.toString());
		return network;
	}


}
