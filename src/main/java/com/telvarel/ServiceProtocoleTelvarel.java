/*
 * Runs the Wi-Fi link with the desktop application while the service is alive. onCreate starts a
 * listening thread and a single-thread scheduler for announcements, and each accepted socket gets
 * its own SocketService thread. Two concurrent maps are shared across these threads: connexions
 * holds every open connection so onDestroy can close them, and desktops maps a computer name to
 * its connection once identified, so a deferred authorisation answer reaches the right socket. A
 * static instance lets other components reach the running service.
 */
package com.telvarel;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Service du protocole Wi-Fi avec l'application de bureau. Il écoute en TCP sur le port
 * ProtocoleTelvarel.MCAST_PORT et s'annonce toutes les PERIODE_ADVERTISEMENT ms par un datagramme
 * (messageAdvertisement : adresse Wi-Fi et port) vers MCAST_ADDR_DESKTOP. Sur chaque connexion,
 * une requête JSON par ligne (UTF-8) passe à ProtocoleTelvarel.traiterRequete et sa réponse repart
 * sur une ligne ; une réponse vide (demande d'autorisation) ne part pas : la réponse suit, par
 * sendReponse, quand l'utilisateur a répondu à DialogueAuthDesktop.
 */
public class ServiceProtocoleTelvarel extends Service {

	private static final Logger logger = Logger.getLogger(ServiceProtocoleTelvarel.class);

	/**
	 * Set in onCreate and cleared in onDestroy; ecouter also checks it to give up if the service
	 * was destroyed before the port was bound.
	 */
	private static ServiceProtocoleTelvarel instance;

	private ServerSocket serveur;
	private ScheduledExecutorService annonceur;
	/** Connexions identifiées, par nom d'ordinateur. */
	private final Map<String, SocketService> desktops = new ConcurrentHashMap<>();
	/**
	 * Used as a concurrent set; the values are always true.
	 */
	private final Map<SocketService, Boolean> connexions = new ConcurrentHashMap<>();

	/** Le service en marche, ou null. */
	static ServiceProtocoleTelvarel getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		new Thread(this::ecouter, "ProtocoleTelvarel").start();
		annonceur = Executors.newSingleThreadScheduledExecutor();
		// The first announcement goes out at once; the delay is counted from the end of each
		// announcement.
		annonceur.scheduleWithFixedDelay(this::annoncer, 0, ProtocoleTelvarel.PERIODE_ADVERTISEMENT, TimeUnit.MILLISECONDS);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		instance = null;
		// shutdownNow stops future announcements and interrupts one that is running.
		annonceur.shutdownNow();
		try {
			// Locks against the assignment in ecouter: either the server socket is closed here, or
			// ecouter sees instance != this and closes it itself.
			synchronized (this) {
				// Closing the server socket makes the blocked accept throw, which ends the
				// listening loop.
				if (serveur != null) serveur.close();
			}
		} catch (IOException e) {
			logger.debug("fermeture serveur : " + e);
		}
		// Closing each socket makes its thread's readLine fail; its finally block then calls
		// fermer again, which is harmless because removal and closing an already closed socket
		// have no further effect.
		for (SocketService s : connexions.keySet()) s.fermer();
		super.onDestroy();
	}

	private void ecouter() {
		try (ServerSocket ss = new ServerSocket(ProtocoleTelvarel.MCAST_PORT)) {
			synchronized (this) {
				// If onDestroy has already run, leaving the try block closes the freshly bound
				// socket.
				if (instance != this) return;
				serveur = ss;
			}
			logger.debug("ProtocoleTelvarel : écoute sur le port " + ss.getLocalPort());
			while (true) {
				// accept blocks until a desktop connects, and each connection is served on its own
				// thread, so one slow client does not hold up the others.
				new SocketService(ss.accept()).start();
			}
		} catch (IOException e) {
			logger.debug("ProtocoleTelvarel : fin d'écoute " + e);
		}
	}

	private void annoncer() {
		// une annonce manquée n'arrête pas les suivantes
		try (DatagramSocket ds = new DatagramSocket()) {
			int ip = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo().getIpAddress();
			// Each octet is masked with 0xff, and the top one uses >>> so it never comes out
			// negative.
			String adresse = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
			byte[] message = ProtocoleTelvarel.messageAdvertisement(adresse, ProtocoleTelvarel.MCAST_PORT).getBytes(StandardCharsets.UTF_8);
			// The datagram goes to the desktop address on the same port number used for the TCP
			// listener.
			ds.send(new DatagramPacket(message, message.length,
					InetAddress.getByName(ProtocoleTelvarel.MCAST_ADDR_DESKTOP), ProtocoleTelvarel.MCAST_PORT));
		} catch (IOException | RuntimeException e) {
			logger.debug("ProtocoleTelvarel : annonce impossible " + e);
		}
	}

	/** Demande à l'utilisateur s'il autorise l'ordinateur nomMachine ; DialogueAuthDesktop envoie la réponse. */
	void dialogueAutorisation(String nomMachine) {
		// NEW_TASK is required to start an activity from a service context, which has no task of
		// its own.
		startActivity(new Intent(this, DialogueAuthDesktop.class)
				.putExtra("desktop", nomMachine)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** La connexion socket appartient désormais à l'ordinateur nomOrdi. */
	void identifieDesktop(String nomOrdi, String os, SocketService socket) {
		logger.debug("ProtocoleTelvarel : ordinateur " + nomOrdi + " (" + os + ")");
		// A second identification under the same name replaces the earlier connection.
		desktops.put(nomOrdi, socket);
	}

	/** Envoie reponse à l'ordinateur desktop, s'il est encore connecté. */
	void sendReponse(String desktop, String reponse) {
		SocketService socket = desktops.get(desktop);
		// If the computer has disconnected since the question was asked, the answer is dropped.
		if (socket != null) socket.envoyer(reponse);
	}

	/** Une connexion de l'application de bureau : lit les requêtes et renvoie les réponses. */
	class SocketService extends Thread {
		private final Socket socket;
		/**
		 * volatile because run assigns it, while envoyer may be called from other threads through
		 * sendReponse.
		 */
		private volatile Writer sortie;

		SocketService(Socket socket) {
			super("ProtocoleTelvarel " + socket.getRemoteSocketAddress());
			this.socket = socket;
		}

		@Override
		public void run() {
			// The connection is registered before any I/O, so onDestroy can close it even while it
			// is still setting up.
			connexions.put(this, true);
			try {
				BufferedReader entree = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				sortie = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				String requete;
				// readLine returns null when the desktop closes its end, which ends the loop
				// normally.
				while ((requete = entree.readLine()) != null) {
					try {
						String reponse = ProtocoleTelvarel.traiterRequete(requete, this);
						// An empty response means an authorisation dialog is open; the real answer
						// is sent later through sendReponse.
						if (reponse.length() > 0) envoyer(reponse);
					} catch (RuntimeException e) {
						// une requête que le mobile ne sait pas servir n'arrête ni la connexion ni l'application
						logger.error("ProtocoleTelvarel : requête non traitée " + requete, e);
					}
				}
			} catch (IOException e) {
				logger.debug("ProtocoleTelvarel : connexion perdue " + e);
			} finally {
				fermer();
			}
		}

		/**
		 * synchronized so that an answer from this thread and one from sendReponse cannot
		 * interleave within a line.
		 */
		synchronized void envoyer(String reponse) {
			try {
				sortie.write(reponse + "\n");
				sortie.flush();
			} catch (IOException e) {
				logger.debug("ProtocoleTelvarel : envoi impossible " + e);
			}
		}

		void fermer() {
			connexions.remove(this);
			// Removes by identity every name that points to this connection, so sendReponse cannot
			// reach a closed socket.
			desktops.values().removeIf(s -> s == this);
			try {
				socket.close();
			} catch (IOException e) {
				logger.debug("fermeture socket : " + e);
			}
		}
	}
}
