/*
 * Fetches a list of ad ids from a remote ad server and makes sure native code has the image and
 * store link for each one before showing it. Calls from native code to the static methods post a
 * message code to mHandler. The REFRESH message starts a background thread that reads up to
 * MAX_ADS ids, clears the native ad list, and then shows ads that were already downloaded or
 * downloads the others first. Downloading uses an info request per id, followed by an image
 * download. The OPEN_URL message opens the link stored by openUrl in a browser.
 */
package com.talmezo.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class KaniAds2 implements IMessageHandler
{
	private static final int MAX_ADS = 10; 
	/**
	 * Shared slot table: it is refilled on each refresh, and -1 marks an empty slot.
	 */
	private static int[] mAdsToBeShown = new int[MAX_ADS];
	private static String mAdUrl;
	
	private Activity mMainActivity = null;
	private static WeakHandler mHandler = null;
	
	private static int REFRESH_AND_DOWNLOAD_ADS	= 1;
	private static int OPEN_URL = 2;

	private final String mAdServer = "http://adserver.example/ads/";
	private final String mAndroidIds = "androidids_studio.txt";
	private final String mAndroidAdInfo = "androidad_studio.php";
	
	//--------------------------------------------------------------------------------------------------	
	
	public KaniAds2(Activity act)
	{
		mMainActivity = act;
		// The handler is static, so the static entry points only work after construction and
		// always post to the most recently built instance.
		mHandler = new WeakHandler(this);
	}
		
	//--------------------------------------------------------------------------------------------------

	@Override
	public void handleMessageFromHandler(Message msg)
	{
		// Message codes other than these two are ignored.
		if (msg.what == REFRESH_AND_DOWNLOAD_ADS)	fetchAdIds();
		else if (msg.what == OPEN_URL)				openAdUrl();
	}

	private void fetchAdIds()
	{
		System.out.println("KaniAds2 : Fetch ad ids!");
	
		// The network reads and the native calls below all run on this new thread, not on the
		// thread that handled the message.
		Runnable r = new Runnable()
		{
		    @Override
		    public void run()
		    {
		        BufferedReader in = null;
		        try
		        {
		            URL url = new URL(mAdServer + mAndroidIds);
		            URLConnection conn = url.openConnection();
		            conn.setDoInput(true);

		            InputStream inStream = conn.getInputStream();
		            in = new BufferedReader(new InputStreamReader(inStream));

		            String result;
		            
		            int i;
		            // Every slot is reset first, so ids from an earlier refresh cannot linger past
		            // the end of a shorter list.
		            for (i = 0; i < MAX_ADS; i++) mAdsToBeShown[i] = -1;
		            
		            i = 0;
		            while ((result = in.readLine()) != null)
		            {
		            	// Lines after the tenth valid id are read but ignored.
		            	if(i < MAX_ADS)
		            	{
			            	try
			            	{
			            		result = result.trim();
						
			            		String resultHelped = result;
			            		// Lines are trimmed and "!" is removed before parsing; for
			            		// example, lines "3", "7!", "x" fill the slots with 3 and 7, and
			            		// "x" is logged without using a slot.
			            		if (resultHelped.indexOf("!") != -1)
			            		{
			            			resultHelped = resultHelped.replace("!", "");	
			            		}
			            		
			            		// Since i only moves forward on a successful parse, a bad line
			            		// does not leave a gap in the slots.
			            		mAdsToBeShown[i] = Integer.parseInt(resultHelped);
	            		
			            		i++;			            		           
			            	}
		            		catch(Exception exc)
		            		{
		            			System.out.println("Problems: " + exc.toString());
		            		}
		            	}
		            }			    		           

		            if (in != null) in.close();
		
		            // The visible list is cleared only after the new list has been read in full;
		            // if the fetch fails earlier, the list shown before stays in place.
		            clearCurrentlyVisibleAdList();
		            
		            for (i = 0; i < MAX_ADS; i++)
		            {
		            	if (mAdsToBeShown[i] != -1)
		            	{
		            		// The native side decides whether it already holds the ad's data; only
		            		// ads it lacks trigger a download.
		            		if (isAdWithIdAlreadyDownloaded(mAdsToBeShown[i]))	showAdWithId(mAdsToBeShown[i]);	
		            		else												handleAdDownload(mAdsToBeShown[i]);
		            	}
		            }
		        }
		        catch(Exception exc)
		        {
		        	System.out.println("KaniAds2 threw an exception: " + exc.toString());
		        	try { if (in != null) in.close(); } catch(Exception closeExc) { }
		        }
		    }
		};

		Thread t = new Thread(r);
		t.start();	
	}

	private void openAdUrl()
	{
		if (mAdUrl != null)
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdUrl));
			mMainActivity.startActivity(browserIntent);
		}			
	}	

	/**
	 * Runs on the fetch thread and blocks it until the info request and image download are
	 * finished for this id.
	 */
	private void handleAdDownload(int adid)
	{
		BufferedReader in = null;
		try
        {
            URL url = new URL(mAdServer + mAndroidAdInfo + "?adid=" + adid);
            URLConnection conn = url.openConnection();
            conn.setDoInput(true);

            InputStream inStream = conn.getInputStream();
            in = new BufferedReader(new InputStreamReader(inStream));

            String result;

            while ((result = in.readLine()) != null)
            {
            	System.out.println(result);
            	// Expects each line as id;imageUrl;marketUrl. A line with fewer than three fields,
            	// or an id that is not a number, throws into the outer catch and ends processing
            	// of the remaining lines.
            	String resultArray[] = result.split(";");
            	String resultAdId = resultArray[0];
            	String resultImageUrl = resultArray[1];
            	String resultMarketUrl = resultArray[2];
            	
            	if (Integer.parseInt(resultAdId) == adid)
            	{
            		byte[] imageData = downloadImage(resultImageUrl);
            		// A failed image download skips only this line, so the ad is neither stored
            		// nor shown.
            		if (imageData == null) continue;
            		// The native side receives the store link together with the image bytes and
            		// their length, and then shows the ad.
            		adDataAcquired(adid, resultMarketUrl, imageData, imageData.length);
            		showAdWithId(adid);
            	}
            	else
            	{
            		System.out.println("Androidad.php returned invalid id: " + resultAdId);	
            	}
            }
                        
            System.out.println("Ad " + adid + " downloaded!");
                        
            if (in != null) in.close();
        }
        catch(Exception exc)
        {
        	System.out.println("KaniAds2 ad download threw an exception: " + exc.toString());
        	try { if (in != null) in.close(); } catch(Exception closeExc) { }
        }
	}

	/**
	 * Reads the whole response into memory in 4096-byte chunks. The loop ends after one successful
	 * pass, and if the connection or the read throws, the method returns null.
	 */
	private byte[] downloadImage(String imageurl)
	{
		byte[] data = null;
		InputStream in = null;
		try
        {
			boolean imageSuccessfullyAquired = false;
			do
			{
				URL url = new URL(imageurl);
				URLConnection conn = url.openConnection();

                InputStream raw = conn.getInputStream();
                in = new BufferedInputStream(raw);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int bytesRead;
                while ((bytesRead = in.read(chunk, 0, chunk.length)) != -1)
                {
                        buffer.write(chunk, 0, bytesRead);
                }
                data = buffer.toByteArray();
                
                if(in != null) in.close();

                imageSuccessfullyAquired = true;
			}
			while(!imageSuccessfullyAquired);
			
			return data;
        }
        catch(Exception exc)
        {
        	System.out.println("Error fetching image: " + exc.toString());
        	try { if (in != null) in.close(); } catch(Exception closeExc) { }
        }
		
		return data;
	}
	
    /**
     * These are implemented in native code, which keeps the ad list and the downloaded ad data.
     */
    public native void clearCurrentlyVisibleAdList();
    public native boolean isAdWithIdAlreadyDownloaded(int adid);
    public native void adDataAcquired(int adId, String marketUrl, byte[] imageData, int imageDataLength);
    public native void showAdWithId(int adId);
	
	//--------------------------------------------------------------------------------------------------
		
    public static void refreshAndDownloadNewAds()
	{
    	System.out.println("Refresh and download new ads!!!");
		if (mHandler != null) mHandler.sendEmptyMessage(REFRESH_AND_DOWNLOAD_ADS);
	}
	
	/**
	 * Only stores the link and posts OPEN_URL; openAdUrl opens it later, and a null link is
	 * ignored.
	 */
	public static void openUrl(String url)
	{
		mAdUrl = url;
		System.out.println("Open ad url: " + mAdUrl);
		if (mHandler != null) mHandler.sendEmptyMessage(OPEN_URL);
	}	
	
}
