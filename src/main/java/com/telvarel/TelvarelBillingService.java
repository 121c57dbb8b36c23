/*
 * Keeps a connection to the Play Store in-app billing service (API v3) and caches product prices
 * and owned purchases for the app. The constructor seeds a price map and binds; onServiceConnected
 * stores the remote interface in the static mService and schedules getProductsInformation to
 * refresh prices in the background. getPurchaseInformation queries subscriptions and then in-app
 * items, storing the raw lists in fields that getPurchases later pairs into DataSigna objects.
 * Every remote call depends on mService, so they only work after the connection callback has run.
 */
package com.telvarel;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.telvarel.products.domain.Produit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Legacy in-app billing (API v3) service: binds to the Play Store billing service
 * and caches product prices and purchases.
 */
@Deprecated
public class TelvarelBillingService extends Service implements ServiceConnection {

	/**
	 * Holds one purchase as returned by the store: the purchase JSON text, its signature and a
	 * flag set by the caller.
	 */
	static class DataSigna {

		boolean subscription;
		String data;
		String signa;

		DataSigna(String uneData, String unSigna, boolean subs) {
			this.subscription = subs;
			this.data = uneData;
			this.signa = unSigna;
		}
		
		/**
		 * Shows only the first 50 characters of data and the first 20 of signa, so both strings
		 * must be at least that long or substring throws.
		 */
		public String toString(){
			return data.substring(0, 50) + " ... "+ signa.substring(0, 20) + "...";
		}
	}

	/**
	 * Static, so all instances share the binder received in onServiceConnected; it is null before
	 * connection and after disconnection.
	 */
	private static IInAppBillingService mService;

	private ArrayList<String> inAppOwnedSkus;
	private ArrayList<String> inAppPurchaseDataList;
	private ArrayList<String> inAppSignatureList;

	private ArrayList<String> subsOwnedSkus;
	private ArrayList<String> subsPurchaseDataList;
	private ArrayList<String> subsSignatureList;

	/**
	 * Maps a product id to its display price string; entries from the store replace seeded ones
	 * with the same key.
	 */
	private HashMap<String, String> listeDesPrix;

	/** background task loading the product prices */
	private ScheduledFuture<?> executeur;

	/**
	 * Set to "RESTORE_TRANSACTIONS" by getPurchaseInformation; public and static, so readable from
	 * anywhere.
	 */
	public static String requeteCour;

	private final static Logger logger = Logger.getLogger(TelvarelBillingService.class);
	/**
	 * Singleton created lazily by getInstance with the application context.
	 */
	private static TelvarelBillingService theBillingService;

	public TelvarelBillingService() {
	}

	/**
	 * Builds a usable instance outside the normal service lifecycle by attaching the given context
	 * before calling bindService.
	 */
	public TelvarelBillingService(Context context) {
		logger.debug("constructeur TelvarelBillingService");
		attachBaseContext(context);

		Intent kdoIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		kdoIntent.setPackage("com.android.vending");
		// Seeds fixed prices so getPrice can answer before the store replies.
		listeDesPrix = new HashMap<String, String>();
		listeDesPrix.put("03_com.telvarel.amax.module", "5,99\u00a0\u20ac");
		listeDesPrix.put("03_com.telvarel.abo_r.licence.tz.an", "14,99\u00a0\u20ac");
		listeDesPrix.put("03_com.telvarel.abo_r.licence.tz.mois", "5,99\u00a0\u20ac");
		listeDesPrix.put("03_com.telvarel.abo_r.opt.ngibe.an.0", "9,98\u00a0\u20ac");
		listeDesPrix.put("03_com.telvarel.abo_r.opt.swisstopo.an.0", "14,99\u00a0\u20ac");
		listeDesPrix.put("03_com.telvarel.opt.litto.40", "13,00\u00a0\u20ac");
		listeDesPrix.put("03_com.telvarel.opt.oaci.60", "19,99\u00a0\u20ac");
		listeDesPrix.put("03_com.telvarel.opt.stock.40", "10,99\u00a0\u20ac");

		try {
			List<ResolveInfo> rInfo = context.getPackageManager().queryIntentServices(kdoIntent, 0);

			// Binds only when some installed service resolves the intent; without this check the
			// connection callbacks would never arrive.
			if (!rInfo.isEmpty()) {
				bindService(kdoIntent, this, BIND_AUTO_CREATE);
			}
			else {
				logger.trace("No Billing service apiv3 available");
			}
		}
		catch (Exception ex) {
			logger.trace("No Billing service apiv3 available : " + ex);
		}
	}

	/**
	 * Not synchronized; the first caller creates the instance, and every later caller gets the
	 * same one.
	 */
	static TelvarelBillingService getInstance() {
		if (theBillingService == null)
			theBillingService = new TelvarelBillingService(TelvarelApplication.getInstance());
		return theBillingService;
	}

	/**
	 * Rebuilds purchases from the lists cached by the last successful getPurchaseInformation and
	 * returns an empty list before then. Each signature list must be at least as long as its data
	 * list, or get(i) throws.
	 */
	public ArrayList<DataSigna> getPurchases() {
		ArrayList<DataSigna> data = new ArrayList<>();
		if (subsPurchaseDataList != null && subsPurchaseDataList.size() > 0 && subsSignatureList != null
				&& subsSignatureList.size() > 0)
			for (int i = 0; i < subsPurchaseDataList.size(); i++) {
				data.add(new DataSigna(subsPurchaseDataList.get(i), subsSignatureList.get(i), false));
			}
		if (inAppPurchaseDataList != null && inAppPurchaseDataList.size() > 0 && inAppSignatureList != null
				&& inAppSignatureList.size() > 0)
			for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
				data.add(new DataSigna(inAppPurchaseDataList.get(i), inAppSignatureList.get(i), true));
			}
		return data;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		logger.trace("Billing service connected");
		mService = IInAppBillingService.Stub.asInterface(service);
		// On recupere depuis le serveur la liste de produits achetés
		Eloge.getInstance().enregistrerDemandeRestauration();

		// Waits 1000 ms, then loads prices off the main thread; the previous future is passed in,
		// so ModeleCartes.executeInBackground receives any earlier task.
		executeur = ModeleCartes.executeInBackground(executeur, 1000L, new Runnable() {

			@Override
			public void run() {
				getProductsInformation();
			}
		});
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		logger.trace("Billing service disconnected");
		// Clearing the reference makes later remote calls throw NullPointerException, which the
		// callers catch.
		mService = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		logger.debug("TelvarelBillingService : onStart");
		handleCommand(intent, startId);
	}

	/**
	 * Reads the action but does nothing with it.
	 */
	public void handleCommand(Intent intent, int startId) {
		logger.debug("handleCommand");
		if (intent != null) {
			intent.getAction();
		}
	}

	/**
	 * Returns "" for an unknown id or on any exception. With the no-arg constructor listeDesPrix
	 * is null, so the exception is swallowed and "" is returned.
	 */
	public String getPrice(String itemId) {
		String ret = "";
		try {
			// Fetches prices synchronously on the caller's thread only when the map is empty.
			if (listeDesPrix.size() == 0)
				getProductsInformation();

			String unprix = listeDesPrix.get(itemId);
			if (unprix != null)
				ret = unprix;
		}
		catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Returns all owned purchases, subscriptions first and then in-app items. It returns null
	 * after a dead connection, and a partial list after other remote or null errors.
	 */
	public ArrayList<DataSigna> getPurchaseInformation() {
		ArrayList<DataSigna> data = new ArrayList<>();

		String continuationToken = null;
		requeteCour = "RESTORE_TRANSACTIONS";
		try {
			String sku = null, signa = null, data1;
			// check subscriptions (single page)
			do {
				logger.debug("recuperation des produit en premier");

				Bundle bundle = mService.getPurchases(3, getPackageName(), "subs", null);
				int response = bundle.getInt("RESPONSE_CODE");
				if (response == 0) {
					subsOwnedSkus = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					subsPurchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					subsSignatureList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

					// sku and signa keep their previous values when their lists are null, and
					// signa stays null if no signature was ever read.
					if (subsPurchaseDataList != null)
						for (int i = 0; i < subsPurchaseDataList.size(); ++i) {
							data1 = subsPurchaseDataList.get(i);
							if (subsSignatureList != null) {
								signa = subsSignatureList.get(i);
							}
							if (subsOwnedSkus != null) {
								sku = subsOwnedSkus.get(i);
							}
							
							data.add(new DataSigna(data1, signa, true));
							logger.trace("getPurchaseInformation " + data1);
							logger.trace("getPurchaseInformation " + sku);
							logger.trace("getPurchaseInformation " + signa);
						}
				}
				else {
					logger.trace("Erreur getPurchaseInfo " + response);
				}
			} while (!TextUtils.isEmpty(continuationToken));

			// check in-app products
			continuationToken = null;
			do {
				logger.debug("recuperation des abonnement");

				// Pages through in-app purchases. For example, a first reply with a token fetches
				// a second page, and the loop ends when the token is null or empty.
				Bundle bundle = mService.getPurchases(3, getPackageName(), "inapp", continuationToken);
				int response = bundle.getInt("RESPONSE_CODE");
				if (response == 0) {
					inAppOwnedSkus = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

					inAppPurchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					inAppSignatureList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

					if (inAppPurchaseDataList != null)
						for (int i = 0; i < inAppPurchaseDataList.size(); ++i) {
							data1 = inAppPurchaseDataList.get(i);
							if (inAppSignatureList != null) {
								signa = inAppSignatureList.get(i);
							}
							if (inAppOwnedSkus != null) {
								sku = inAppOwnedSkus.get(i);
							}

							data.add(new DataSigna(data1, signa, false));
							logger.trace("getPurchaseInformation purchaseData " + data1);
							logger.trace("getPurchaseInformation sku " + sku);
							logger.trace("getPurchaseInformation signature " + signa);
						}
				}
				else {
					logger.trace("Erreur getPurchaseInfo " + response);
				}
				// The token is read even when the response code is nonzero, so an error reply
				// without a token ends the loop.
				continuationToken = bundle.getString("INAPP_CONTINUATION_TOKEN");
				logger.trace("Continuation token: " + continuationToken);
			} while (!TextUtils.isEmpty(continuationToken));
		}
		catch (DeadObjectException e) {
			// A dead binder is recovered by unbinding and rebinding; the new mService arrives
			// later through onServiceConnected, so this call returns null.
			logger.trace("Erreur getPurchaseInformation 0 : " + e);
			unbind();
			bind();
			data = null;
		}
		catch (RemoteException e) {
			logger.trace("Erreur getPurchaseInformation 1 : " + e);
		}
		catch (NullPointerException e) {
			// A null mService, meaning not yet connected or disconnected, lands here and the data
			// collected so far is returned.
			logger.trace("Erreur getPurchaseInformation 2 : " + e);
			if (mService == null)
				logger.trace("No Billing service, update PlayStore App");
		}
		return data;
	}

	/**
	 * Asks the store for in-app prices and then subscription prices, writing each productId/price
	 * pair into listeDesPrix. Returns true only if both calls complete; an error midway keeps the
	 * entries already stored.
	 */
	public boolean getProductsInformation() {
		Bundle querySkus = new Bundle();

		querySkus.putStringArrayList("ITEM_ID_LIST", Produit.getCodeProduitOption());

		try {
			// ----- recuperation des prix pour les options
			Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> skuDetailsJsonList = skuDetails.getStringArrayList("DETAILS_LIST");
				// A nonzero response skips parsing, and the method still goes on to the
				// subscription query.
				for (String skuDetailsJson: skuDetailsJsonList) {
					JSONObject object = new JSONObject(skuDetailsJson);
					String sku = object.getString("productId");
					String price = object.getString("price");
					listeDesPrix.put(sku, price);
					logger.debug("getProductsInformation  : "+sku+" "+price);
				}
			}
			// -----------recuperation des prix pour les abonnements
			ArrayList<String> listeAbo = Produit.getCodeProduitAbo();
			
			// Reuses the same Bundle, replacing the id list with the subscription codes.
			querySkus.putStringArrayList("ITEM_ID_LIST", listeAbo);
			logger.debug("----------1------ "+listeAbo);
			
			skuDetails = mService.getSkuDetails(3, getPackageName(), "subs", querySkus);
			response = skuDetails.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> skuDetailsJsonList = skuDetails.getStringArrayList("DETAILS_LIST");
				logger.debug("----------2------ "+skuDetailsJsonList.toString());
				
				for (String skuDetailsJson: skuDetailsJsonList) {
					JSONObject object = new JSONObject(skuDetailsJson);
					String sku = object.getString("productId");
					String price = object.getString("price");
					listeDesPrix.put(sku, price);
					logger.debug("getProductsInformation  : "+sku+" "+price);
				}
			}
			return true;
		}
		catch (JSONException e) {
			logger.debug("" + e);
		}
		catch (RemoteException e) {
			logger.debug("" + e);
		}
		catch (Exception e) {
			logger.debug("" + e);
		}
		return false;
	}

	/**
	 * Repeats the constructor's binding step using the application context; it is used after a
	 * dead connection.
	 */
	public void bind() {
		Context context = TelvarelApplication.getInstance();
		Intent kdoIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		kdoIntent.setPackage("com.android.vending");

		try {
			List<ResolveInfo> rInfo = context.getPackageManager().queryIntentServices(kdoIntent, 0);

			if (!rInfo.isEmpty()) {
				bindService(kdoIntent, this, BIND_AUTO_CREATE);
			}
			else {
				logger.trace("No Billing service apiv3 available");
			}
		}
		catch (Exception ex) {
			logger.trace("Bind retry : " + ex);
		}
	}

	public void unbind() {
		try {
			// Unbinding when not bound throws IllegalArgumentException, which is ignored so unbind
			// can be called safely at any time.
			this.unbindService(this);
		}
		catch (IllegalArgumentException e) {
			// Ignore
		}
	}
}
