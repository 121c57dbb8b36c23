/*
 * Runs HTTP requests through one shared instance. loadHttp and loadHttp2 check the network, then
 * schedule transferer on a two-thread executor. transferer opens the connection, retries while no
 * status has come back, and hands the body stream and status to the delegate. The read timeout is
 * a shared volatile setting that is captured when a call is scheduled. autoriser adds a bearer
 * token to calls aimed at the account servers. getLastModified is a separate, blocking HEAD
 * request that uses the same timeouts.
 */
package com.telvarel;

import com.telvarel.connection.data.AuthenticationRepository;
import com.telvarel.connection.data.OauthTokens;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

/**
 * Legacy HTTP GET/POST calls. Each call runs on a worker thread after its delay; its delegate gets
 * the response body (null when the call failed or the status is not 2xx) and the status, on that
 * thread. Calls to the licence servers carry the account's access token when the user is signed
 * in.
 */
public class Transfert_http {

	private static final Logger logger = Logger.getLogger(Transfert_http.class);
	private static final Transfert_http instance = new Transfert_http();

	/**
	 * Connect timeout in ms, used both by the scheduled calls and by getLastModified.
	 */
	static final int TIME_OUT_CONNECT = 15000;
	/**
	 * autoriser matches these as prefixes of the url as the caller passed it, before
	 * Serveurs.adresse is applied.
	 */
	private static final String[] SERVEURS_COMPTE = { "https://licences.cartes.example/", "https://license-server.example/" };

	/** Status of a response: HTTP code (-1 when no answer came) and announced body size. */
	public static class HttpStatusResponse {
		public int codeReponse = -1;
		/**
		 * Stays 0 when no answer came; it is -1 when the answer announced no length, as
		 * getContentLength reports it.
		 */
		public int tailleReponse = 0;

		@Override
		public String toString() {
			return "codeReponse : " + codeReponse + " taille : " + tailleReponse;
		}
	}

	@EntryPoint
	@InstallIn(SingletonComponent.class)
	interface AuthenticationRepositoryEntryPoint {
		/**
		 * Hilt entry point that gives this class, which is not injected itself, access to the
		 * singleton AuthenticationRepository.
		 */
		AuthenticationRepository authenticationRepository();
	}

	/**
	 * With two threads, at most two transfers run at once; later ones wait in the queue even after
	 * their delay has passed.
	 */
	private final ScheduledExecutorService executeur = Executors.newScheduledThreadPool(2);
	/** Read timeout of the next calls, shared by every user of the instance. */
	private volatile int timeOutRead = 20000;

	private Transfert_http() {
	}

	public static Transfert_http getInstance() {
		return instance;
	}

	public void setTimeOutRead(int ms) {
		timeOutRead = ms;
	}

	/**
	 * GET the url, or POST the post body when it is not null, after delai ms; on a failed
	 * connection the call is tried nbRelances more times. Returns false, with no callback, when
	 * there is no network.
	 */
	public boolean loadHttp(String url, String post, delegation_transfert delegue, int nbRelances, long delai) {
		return lancer(url, post, delegue, nbRelances, delai, false);
	}

	/** As loadHttp, asking for a gzip-compressed response. */
	public boolean loadHttp2(String url, String post, delegation_transfert delegue, int nbRelances, long delai) {
		return lancer(url, post, delegue, nbRelances, delai, true);
	}

	private boolean lancer(final String url, final String post, final delegation_transfert delegue, final int nbRelances, long delai, final boolean gzip) {
		if (!Connectivite.isConnected(TelvarelApplication.getInstance())) {
			logger.debug("HTTP", "no network for " + url);
			return false;
		}
		// The timeout is read when the call is scheduled, so a later setTimeOutRead does not
		// change a call already queued; a negative delay runs the call at once.
		final int timeOut = timeOutRead;
		executeur.schedule(() -> transferer(url, post, delegue, nbRelances, gzip, timeOut), Math.max(0, delai), TimeUnit.MILLISECONDS);
		return true;
	}

	private void transferer(String url, String post, delegation_transfert delegue, int nbRelances, boolean gzip, int timeOut) {
		HttpStatusResponse status = new HttpStatusResponse();
		HttpURLConnection cnx = null;
		InputStream in = null;
		// The loop stops at the first attempt that gets any status code, 4xx and 5xx included.
		// Only an IOException sets the status back to -1 and tries again, so nbRelances 2 gives at
		// most three attempts.
		for (int essai = 0; essai <= nbRelances && status.codeReponse == -1; essai++) {
			try {
				cnx = (HttpURLConnection) new URL(Serveurs.adresse(url)).openConnection();
				cnx.setConnectTimeout(TIME_OUT_CONNECT);
				cnx.setReadTimeout(timeOut);
				if (gzip) cnx.setRequestProperty("Accept-Encoding", "gzip");
				// The token is added before the body is written, because request headers can no
				// longer change once the output stream is opened.
				autoriser(url, cnx);
				if (post != null) {
					cnx.setDoOutput(true);
					try (OutputStream os = cnx.getOutputStream()) {
						os.write(post.getBytes(StandardCharsets.UTF_8));
					}
				}
				// getResponseCode sends the request if it has not gone yet and reads the status
				// line; a body stream is opened only for 2xx, so in stays null for any other code.
				status.codeReponse = cnx.getResponseCode();
				status.tailleReponse = cnx.getContentLength();
				if (status.codeReponse >= 200 && status.codeReponse < 300) {
					in = cnx.getInputStream();
					// The stream is decompressed whenever the server declares gzip, whether or not
					// this call asked for it.
					if ("gzip".equalsIgnoreCase(cnx.getContentEncoding())) in = new GZIPInputStream(in);
				}
			} catch (IOException e) {
				logger.debug("HTTP", url + " : " + e);
				// Reset to -1 so the loop tries again; an IOException from getInputStream after a
				// 2xx status also lands here.
				status.codeReponse = -1;
				if (cnx != null) cnx.disconnect();
			}
		}
		logger.debug("HTTP", url + " : " + status);
		try {
			// Called once per scheduled call, on the executor thread, after the last attempt. The
			// delegate must read the stream inside this call, because the connection is
			// disconnected as soon as it returns or throws.
			delegue.retour_transfert(in, status);
		} catch (Exception e) {
			logger.error("HTTP", "retour_transfert " + url, e);
		} finally {
			if (cnx != null) cnx.disconnect();
		}
	}

	/** Adds the bearer token of the signed-in account to the calls to the licence servers. */
	private static void autoriser(String url, HttpURLConnection cnx) {
		// Only the first matching server is handled, and readSync runs on the calling worker
		// thread. With null tokens the request goes out without Authorization; a RuntimeException
		// from the repository is logged and the request still goes out.
		for (String serveur : SERVEURS_COMPTE) {
			if (url.startsWith(serveur)) {
				try {
					OauthTokens jetons = EntryPointAccessors.fromApplication(TelvarelApplication.getAppContext(),
							AuthenticationRepositoryEntryPoint.class).authenticationRepository().readSync();
					if (jetons != null) cnx.setRequestProperty("Authorization", "Bearer " + jetons.getAccessToken());
				} catch (RuntimeException e) {
					logger.warn("HTTP", "no access token: " + e);
				}
				return;
			}
		}
	}

	/** Last-Modified date of the url in ms, 0 when it cannot be had. Blocks the caller. */
	public static long getLastModified(String url) {
		HttpURLConnection cnx = null;
		try {
			cnx = (HttpURLConnection) new URL(Serveurs.adresse(url)).openConnection();
			cnx.setRequestMethod("HEAD");
			cnx.setConnectTimeout(TIME_OUT_CONNECT);
			cnx.setReadTimeout(instance.timeOutRead);
			// Only a 200 answer gives its Last-Modified, which HttpURLConnection reports as 0 when
			// the header is absent; any other status also gives 0.
			return cnx.getResponseCode() == HttpURLConnection.HTTP_OK ? cnx.getLastModified() : 0;
		} catch (IOException e) {
			logger.debug("HTTP", "getLastModified " + url + " : " + e);
			return 0;
		} finally {
			if (cnx != null) cnx.disconnect();
		}
	}
}
