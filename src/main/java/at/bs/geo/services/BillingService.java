/*
 * Binds to the store's billing service, reports its availability to a listener and records the PRO
 * purchase in the default shared preferences. Binding is asynchronous: onServiceConnected sets
 * mService, refreshes the stored purchase flag and notifies the listener, and a disconnect clears
 * mService and notifies again. hasPRO and getPRO use whatever mService holds when they are called,
 * so bindService must run first, and unbindService pairs with it.
 */
package at.bs.geo.services;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import at.bs.geo.R;
import at.bs.geo.util.Constants;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * In-app purchase of the PRO version through the store's billing service. The purchase state is
 * kept in the preferences and refreshed from the service while it is bound; without the service
 * billing is unavailable and the known state stays as it is (unpaid until a purchase was reported).
 */
public class BillingService {
    /** Product id of the PRO version in the store. */
    public static final String PRO_PRODUCT_ID = "pro";
    /** Request code of the buy flow, handled in StartActivity.onActivityResult. */
    public static final int REQUEST_CODE_BUY = 1001;

    /**
     * Sent with every billing call; a response code of 0 means success for all of them.
     */
    private static final int BILLING_API_VERSION = 3;
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Preference key that caches the purchase, so hasPRO can answer while the service is unbound.
     */
    private static final String SETTINGS_HAS_PRO = "hasPRO";

    public interface OnBillingAvailabilityChanged {
        void billingChanged(boolean status);
    }

    /**
     * Used for binding, the package name, the preferences and the dialogs.
     */
    private Activity mActivity;
    private IInAppBillingService mService;
    /**
     * True only when bindService reported success, so unbindService releases only a connection
     * that was actually made.
     */
    private boolean mBound;
    private OnBillingAvailabilityChanged mOnBillingChangedListener;

    /**
     * Android delivers these callbacks on the main thread.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = IInAppBillingService.Stub.asInterface(binder);
            // asInterface gives null for a null binder; purchases are refreshed only when an
            // interface was obtained, but the listener is notified in either case.
            if (mService != null) updatePurchases();
            notifyBillingChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            // With mService null, isBillingAvailable yields false, so the listener hears false.
            notifyBillingChanged();
        }
    };

    public BillingService(Activity activity) {
        this.mActivity = activity;
    }

    public void setOnBillingChangedListener(OnBillingAvailabilityChanged listener) {
        this.mOnBillingChangedListener = listener;
    }

    public void bindService() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // A false result means no matching service was found or binding was refused; the callbacks
        // then never fire and billing stays unavailable.
        mBound = mActivity.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService() {
        if (mBound) {
            mActivity.unbindService(mServiceConnection);
            mBound = false;
        }
        // Cleared even when not bound, so after unbinding hasPRO falls back to the stored flag.
        mService = null;
    }

    /**
     * @return true if the store reported the PRO purchase (now, or when it was last bound)
     */
    public boolean hasPRO() {
        // With a bound service the flag is refreshed first and then read; the default false covers
        // a device that never reached the service.
        if (mService != null) updatePurchases();
        return getPreferences().getBoolean(SETTINGS_HAS_PRO, false);
    }

    /**
     * Starts the store's buy flow for PRO; its result comes back with REQUEST_CODE_BUY.
     */
    @SuppressWarnings("deprecation")
    public void getPRO() {
        // Requires both a bound service and the store's support for in-app items.
        if (!isBillingAvailable()) {
            new DialogService(mActivity).showWarning(mActivity.getString(R.string.billingUnavailable));
            return;
        }
        try {
            // The last argument is the developer payload, passed as an empty string.
            Bundle buyIntentBundle = mService.getBuyIntent(BILLING_API_VERSION, mActivity.getPackageName(), PRO_PRODUCT_ID, ITEM_TYPE_INAPP, "");
            // Any response code other than 0 ends with the same warning as an unavailable service.
            if (buyIntentBundle.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
                new DialogService(mActivity).showWarning(mActivity.getString(R.string.billingUnavailable));
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The three zero arguments add no intent flags, and the empty Intent supplies no
            // fill-in values.
            mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_BUY, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Failures are only logged and no dialog is shown.
            Log.e(Constants.LOG_NAME, "Error starting the PRO purchase: " + e);
        }
    }

    private boolean isBillingAvailable() {
        try {
            // A RemoteException from the remote call counts as unavailable.
            return mService != null && mService.isBillingSupported(BILLING_API_VERSION, mActivity.getPackageName(), ITEM_TYPE_INAPP) == BILLING_RESPONSE_RESULT_OK;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Keeps whether the purchases the store reports contain PRO.
     */
    private void updatePurchases() {
        try {
            // A null continuation token asks for the first page of owned in-app purchases.
            Bundle purchases = mService.getPurchases(BILLING_API_VERSION, mActivity.getPackageName(), ITEM_TYPE_INAPP, null);
            // On an error response the stored flag is left unchanged.
            if (purchases.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) return;

            ArrayList<String> products = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            // A missing list counts as not owning PRO, so a purchase that is no longer reported
            // clears the flag.
            boolean hasPRO = products != null && products.contains(PRO_PRODUCT_ID);
            SharedPreferences pref = getPreferences();
            // Writes only on a change; commit writes synchronously, so the new value is in place
            // before hasPRO reads it.
            if (pref.getBoolean(SETTINGS_HAS_PRO, false) != hasPRO) {
                pref.edit().putBoolean(SETTINGS_HAS_PRO, hasPRO).commit();
            }
        } catch (RemoteException e) {
            Log.e(Constants.LOG_NAME, "Error reading the purchases: " + e);
        }
    }

    private void notifyBillingChanged() {
        if (mOnBillingChangedListener != null) {
            // Availability is computed at notification time, which includes a remote
            // isBillingSupported call.
            mOnBillingChangedListener.billingChanged(isBillingAvailable());
        }
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mActivity);
    }
}
