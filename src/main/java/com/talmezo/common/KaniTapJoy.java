/*
 * Bridges the Tapjoy offer-wall SDK to native code. Public static requests (show offers, query
 * balance, spend points) are posted as message codes to a shared handler. handleMessageFromHandler
 * dispatches those codes to private methods that call the Tapjoy SDK. Results come back through
 * the SDK notifier callbacks and are forwarded to the native methods. Every SDK call is skipped
 * unless both static credential fields were set before construction, and the static requests do
 * nothing until an instance has been constructed with them set.
 */
package com.talmezo.common;

import android.content.Context;
import android.os.Message;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

public class KaniTapJoy implements TapjoyConnectNotifier, TapjoyNotifier, TapjoySpendPointsNotifier, TapjoyEarnedPointsNotifier, IMessageHandler {
    /**
     * Both credential fields must be assigned before the constructor runs; if either is null, the
     * constructor does not connect and later calls are silently skipped.
     */
    public static String TAPJOY_ID_FORTHISPROJECT                = null;
    public static String TAPJOY_SECRETKEY_FORTHISPROJECT         = null;
    /**
     * Message codes carried in msg.what; the static senders and handleMessageFromHandler must
     * agree on these values.
     */
    private final static int SHOW_OFFERS = 0;
    private final static int GET_CURRENT_POINTS = 1;
    private final static int SPEND_POINTS = 2;
    /**
     * Static, so the most recently constructed instance (with credentials set) receives all
     * requests; it stays null if no instance was built with credentials.
     */
    private static WeakHandler mHandler = null;
    
    /**
     * The order matters: the connect request comes first, so getTapjoyConnectInstance is used only
     * after it has been created.
     */
    public KaniTapJoy(Context mainActivity) {
        if (TAPJOY_ID_FORTHISPROJECT != null && TAPJOY_SECRETKEY_FORTHISPROJECT != null) {
            TapjoyConnect.requestTapjoyConnect(mainActivity, TAPJOY_ID_FORTHISPROJECT, TAPJOY_SECRETKEY_FORTHISPROJECT);
            
            // The device's ANDROID_ID setting becomes the Tapjoy user ID.
            String udid = android.provider.Settings.System.getString(mainActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            TapjoyConnect.getTapjoyConnectInstance().setUserID(udid);
            TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
            // Created last, so the static request methods stay no-ops until connection setup is
            // done.
            mHandler = new WeakHandler( this );
        }
    }
    /**
     * Pairs with onResume/onPause of the host lifecycle, turning display-ad auto-refresh on here
     * and off in onPause.
     */
    protected void onResume() {
        if (TAPJOY_ID_FORTHISPROJECT != null && TAPJOY_SECRETKEY_FORTHISPROJECT != null) {
            TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true);
            TapjoyConnect.getTapjoyConnectInstance().appResume();
        }
    }
    
    protected void onPause() {
        if (TAPJOY_ID_FORTHISPROJECT != null && TAPJOY_SECRETKEY_FORTHISPROJECT != null) {
            TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
            TapjoyConnect.getTapjoyConnectInstance().appPause();
        }
    }
    
    /**
     * Unknown msg.what values fall through the switch and are ignored.
     */
    @Override
    public void handleMessageFromHandler(Message msg) {
        System.out.println("tapjoy handleMessageFromHandler: " + msg);
        //Handle the received message
        switch(msg.what) {
            case SHOW_OFFERS:
                showTapJoyOffers();
                break;
            case GET_CURRENT_POINTS:
                getCurrentTapjoyPoints();
                break;
            case SPEND_POINTS:
                // The spend amount travels in arg1, as packed by spendTapPoints.
                spendTapjoyPoints(msg.arg1);
                break;
        }
    }
    
    private void showTapJoyOffers() {
        try {
            if (TAPJOY_ID_FORTHISPROJECT != null && TAPJOY_SECRETKEY_FORTHISPROJECT != null) {
                TapjoyConnect.getTapjoyConnectInstance().showOffers();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getCurrentTapjoyPoints() {
        try {
            if (TAPJOY_ID_FORTHISPROJECT != null && TAPJOY_SECRETKEY_FORTHISPROJECT != null) {
                System.out.println("TAPJOY TAPJOY getCurrentTapjoyPoints");
                TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void spendTapjoyPoints(int tapPointsToSpend) {
        try {
            if (TAPJOY_ID_FORTHISPROJECT != null && TAPJOY_SECRETKEY_FORTHISPROJECT != null) {
                TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(tapPointsToSpend, this);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
        
    @Override
    public void connectSuccess() {}

    @Override
    public void connectFail() {}
 
    //TapjoyNotifier methods:
    @Override
    public void getUpdatePoints(String currencyName, int pointTotal) {
        // A null currency name is replaced with "coins" so native code always receives a non-null
        // string.
        System.out.println("getUpdatePoints: " + pointTotal);
        getCurrentPointsReceived( currencyName == null ? "coins" : currencyName, pointTotal);
    }
    
    @Override
    public void getUpdatePointsFailed(String error) {
        System.out.println("getUpdatePointsFailed: " + error);
        // Null errors become the literal "errorIsNull" for the same non-null guarantee.
        getCurrentPointsFailed( error == null ? "errorIsNull" : error);
    }
    
    @Override
    public void earnedTapPoints(int amount) {
        System.out.println("earnedTapPoints: " + amount);
        // Earned points only trigger a fresh balance query; the new total reaches native code
        // later through getUpdatePoints.
        getCurrentTapjoyPoints();
    }
    
    @Override
    public void getSpendPointsResponse(String currencyName, int pointTotal) {
        // The returned currency name and new total are not forwarded; native code only learns that
        // the spend succeeded.
        spendPointsSucceeded();
    }
    
    @Override
    public void getSpendPointsResponseFailed(String error) {
        System.out.println("getSpendPointsResponseFailed: " + error);
        spendPointsFailed(error == null ? "errorIsNull" : error);
    }
    
    public static void showTapjoyOffers() {
        // Silently does nothing when no instance was constructed with credentials.
        if (mHandler != null) {
            System.out.println("showTapjoyOffers!");
            mHandler.sendEmptyMessage(SHOW_OFFERS);
        }
    }
    
    public static void getTapPoints() {
        if (mHandler != null) {
            System.out.println("getTapPoints!");
            mHandler.sendEmptyMessage(GET_CURRENT_POINTS);
        }
    }
    
    /**
     * The amount travels in the message, so each request spends its own amount.
     */
    public static void spendTapPoints(int tapjoyPointsToSpend) {
        if (mHandler != null) {
            System.out.println("spendTapPoints!");
            // arg1 holds the amount and arg2 is unused (0).
            mHandler.sendMessage(mHandler.obtainMessage(SPEND_POINTS, tapjoyPointsToSpend, 0));
        }
    }
    
    /**
     * Implemented in native code through JNI; called on success or failure of the SDK point
     * queries and spends.
     */
    public native void getCurrentPointsReceived(String currencyName, int pointTotal);
    public native void getCurrentPointsFailed(String message);
    public native void spendPointsSucceeded();
    public native void spendPointsFailed(String message);
    
}
