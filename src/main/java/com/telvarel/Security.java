/*
 * Supports purchase handling. generateNonce builds a nonce that embeds the current epoch seconds
 * and records it in a static set shared by every caller. verifyPurchase parses a JSON payload into
 * VerifiedPurchase objects, logs whether its nonce is known, and then removes that nonce from the
 * set. generatePublicKey and verify check an RSA signature with SHA-1 over the same data,
 * independently of the parsing.
 */
package com.telvarel;

import android.util.Log;

import com.telvarel.util.Base64;
import com.telvarel.util.Base64DecoderException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Security-related methods: nonce handling, parsing of purchase data and signature verification.
 */
public class Security {
    private static final Logger logger = Logger.getLogger(Security.class);

    private static final String TAG = "Security";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private static final SecureRandom RANDOM = new SecureRandom();

    // Nonces générés et pas encore consommés ; chaque nonce contient le timestamp en secondes
    private static HashSet<Long> sKnownNonces = new HashSet<Long>();

    /**
     * Generates a nonce (a random number used once).
     */
    public static long generateNonce() {
        // The seconds fill the upper digits, and a random part fills the low eight decimal digits.
        // Java's % keeps the sign of nextLong(), so the random part ranges from -99,999,999 to
        // 99,999,999. At 1,700,000,000 seconds the base is 170,000,000,000,000,000, well within
        // the range of a long.
        long nonce = RANDOM.nextLong() % 100000000 + (System.currentTimeMillis() / 1000) * 100000000;
        Log.w(TAG, "generateNonce : " + System.currentTimeMillis() / 1000 + "  " + (System.currentTimeMillis() / 1000) * 100000000 + "  " + nonce);
        // Recording the nonce lets isNonceKnown match it when the purchase response comes back.
        sKnownNonces.add(nonce);
        return nonce;
    }

    public static long recoverDate(long nonce) {
        // Integer division drops the low eight digits. For example, 170000000012345678 gives
        // 1700000000 seconds.
        long dateutc = nonce / 100000000;
        Log.w(TAG, " recoverDate : " + dateutc);
        return dateutc;
    }

    public static void removeNonce(long nonce) {
        // verifyPurchase calls this after a successful parse. Removing a value that is not in the
        // set does nothing.
        sKnownNonces.remove(nonce);
    }

    public static boolean isNonceKnown(long nonce) {
        return sKnownNonces.contains(nonce);
    }

    /**
     * Parses the purchase data and returns the purchases it contains. The data is in JSON format and contains the
     * {@link Consts.PurchaseState} and product ID of each purchase. The signature is not checked here.
     * 
     * @param signedData
     *            the signed JSON string (signed, not encrypted)
     * @param signature
     *            the signature for the data, signed with the private key
     */
    public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
        // Null data gives null rather than an empty list, so callers have to tell the two results
        // apart.
        if (signedData == null) {
            Log.e(TAG, "data is null");
            return null;
        }
        ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
        JSONObject jObject;
        JSONArray jTransactionsArray = null;
        int numTransactions = 0;
        long nonce;
        try {
            jObject = new JSONObject(signedData);

            // optLong gives 0 when the nonce is absent, and that value is then simply not found in
            // the set.
            nonce = jObject.optLong("nonce");
            // If the orders array is missing, numTransactions stays at 0 and the result is an
            // empty list.
            jTransactionsArray = jObject.optJSONArray("orders");
            if (jTransactionsArray != null) {
                numTransactions = jTransactionsArray.length();
            }

        } catch (JSONException e) {

            logger.debug("verifyPurchase : " + e);
            return null;
        }
        // An unknown nonce is only logged. Parsing continues and the purchases are still returned.
        if (!isNonceKnown(nonce)) {

            Log.w(TAG, "Nonce not found: " + nonce);
        } else {

            Date dateutc = new Date();

            // The nonce's seconds are multiplied by 1000 because Date expects milliseconds.
            dateutc.setTime(recoverDate(nonce) * 1000);

            Log.w(TAG, " nonce date : " + dateutc.toString());

        }
        // One malformed order makes the whole call return null, and the orders already parsed are
        // discarded.
        for (int i = 0; i < numTransactions; i++) {
            try {
                JSONObject jElement = jTransactionsArray.getJSONObject(i);
                // purchaseState, productId, packageName and purchaseTime are required here,
                // because getInt, getString and getLong throw JSONException when a key is missing.
                int response = jElement.getInt("purchaseState");

                Consts.PurchaseState purchaseState = Consts.PurchaseState.valueOf(response);
                String productId = jElement.getString("productId");
                String packageName = jElement.getString("packageName");
                long purchaseTime = jElement.getLong("purchaseTime");
                // A missing orderId defaults to the empty string. notificationId, developerPayload
                // and purchaseToken default to null.
                String orderId = jElement.optString("orderId", "");
                String notifyId = null;

                if (jElement.has("notificationId")) {

                    notifyId = jElement.getString("notificationId");

                }
                String developerPayload = jElement.optString("developerPayload", null);
                String purchaseToken = jElement.optString("purchaseToken", null);
                VerifiedPurchase vp = new VerifiedPurchase(purchaseState, notifyId, productId, orderId, purchaseTime, purchaseToken, developerPayload);

                purchases.add(vp);
            } catch (JSONException e) {

                Log.e(TAG, "JSON exception: ", e);
                return null;
            }
        }
        logger.debug(" " + purchases.size());
        // The nonce is consumed only on this success path. The earlier null returns leave it in
        // the set.
        removeNonce(nonce);
        return purchases;
    }

    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     * 
     * @param encodedPublicKey
     *            Base64-encoded public key
     * @throws IllegalArgumentException
     *             if encodedPublicKey is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // The Base64 text must decode to an X.509 SubjectPublicKeyInfo structure, which is
            // what X509EncodedKeySpec expects.
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            Log.e(TAG, "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the signature from the server matches the computed signature on the data. Returns true if the data is correctly signed.
     * 
     * @param publicKey
     *            public key associated with the developer account
     * @param signedData
     *            signed data from server
     * @param signature
     *            server signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        Signature sig;
        try {
            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes() encodes the data with the platform default charset, and the signature is
            // checked against those bytes.
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature))) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        } catch (Base64DecoderException e) {
            Log.e(TAG, "Base64 decoding failed.");
        }
        // Every exception ends here as false, so callers cannot tell a malformed signature or key
        // apart from a signature that does not match.
        return false;
    }

    /**
     * Holds one parsed order in public, mutable fields.
     */
    public static class VerifiedPurchase {

        public Consts.PurchaseState purchaseState;
        public String notificationId;
        public String productId;
        public String orderId;
        public long purchaseTime;
        public String developerPayload;
        public String purchaseToken;

        /**
         * The constructor takes purchaseToken before developerPayload, the reverse of the field
         * order. verifyPurchase passes its arguments in this constructor order.
         */
        public VerifiedPurchase(Consts.PurchaseState purchaseState, String notificationId, String productId, String orderId, long purchaseTime, String purchaseToken,
                String developerPayload) {
            this.purchaseState = purchaseState;
            this.notificationId = notificationId;
            this.productId = productId;
            this.orderId = orderId;
            this.purchaseTime = purchaseTime;
            this.purchaseToken = purchaseToken;
            this.developerPayload = developerPayload;
        }

    }
}
