package com.telvarel;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pool des requetes de tuiles
 * 
 * Thread traitant les demandes de tuiles, les retours de transfert,
 * le préchargement en cache et les purges.
 *
 */
public class TileRequest extends HandlerThread implements ReturnTransfer {

	/** Gestion des logs */
	private final static Logger logger = Logger.getLogger(TileRequest.class);
	private final static String THREAD_NAME = TileRequest.class.getSimpleName();

	/* Queues */
	private static final int MESSAGE_DEMAND = 1; // Message for tile request

	private static final int MESSAGE_TILE = 2; // Message for tile return

	private static final int MESSAGE_STORE = 3; // Message pour stockage tuile
												// en cache disque + base
												// offline

	private static final int MESSAGE_PURGE = 4; // Message pour purge de tuile
	private static final int MESSAGE_PURGE_EMPRISE = 5; // Message pour purge de tuile d'emprise


	/** Gestion du handler (boîte aux lettres) */
	/** Handler pour les tuiles */
	private Handler requestHandler;

	private static TileRequest singletonTileRequest;

	/** Accès au cache des tuiles (stockages) */

	private static TileCache tileCache;

	/** Requetes en attente de retour */
	private final ConcurrentHashMap<String, MessageRequestTile> poolRequete;
	private final ConcurrentHashMap<String, MessageRequestTile> transferPool;

	public void onNetworkConnected() {
		clearRequete();
	}

	// Singleton
	public static TileRequest getInstance() {
		if (singletonTileRequest == null) {
			singletonTileRequest = new TileRequest();
		}
		return singletonTileRequest;
	}

	/**
	 * Forgets in-flight transfers so tiles that failed while offline can be requested again after
	 * reconnection.
	 */
	public void clearRequete() {
		this.transferPool.clear();
	}

	public enum RequestState {
		FILE, TRANS, CACHE, BITMAP, HS, VIDE, REFUSED, NETWORK_ERROR, SYSTEM_ERROR
	}

	boolean erreurReseau = false;

	/**
	 * Code permettant de créer le Thread
	 */
	private TileRequest() {
		super(THREAD_NAME, 10);
		tileCache = TileCache.getInstance();
		transferPool = new ConcurrentHashMap<String, MessageRequestTile>();
		poolRequete = new ConcurrentHashMap<String, MessageRequestTile>();
		start();
	}

	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();

		/** Création du handler */
		synchronized (this) {
			// The handler is created on the looper thread and published under the lock so waiters
			// in demandeTuile see it once notifyAll wakes them.
			requestHandler = new Handler(getLooper(), handleRequest);
			/** Réveil éventuel des threads en attente */
			this.notifyAll();
		}
	}

	@Override
	public boolean quit() {

		// Queued demands are dropped and the handler nulled so later calls take the "handler is
		// null" path instead of posting to a dead looper; queued store and purge messages are
		// left.
		if (requestHandler != null) {
			/** Suppression des messages non encore traités */
			requestHandler.removeMessages(MESSAGE_DEMAND);
			/** REMISE à null pour tomber dans le cas d'exception */
			requestHandler = null;
		}
		return super.quit();
	}

	/** date de reconnexion */
	long dateReconnexion;

	/**
	 * Demande d'une tuile
	 * @param tuileIGN : la tuile à afficher
	 */

	public TileIGN.DisplayState demandeTuile(TileIGN tuileIGN) {

		if (!isAlive()) {
			logger.error("TILES","Tile request thread not alive!");
			return TileIGN.DisplayState.HS;
		}

		/** Attendre l'instantiation du request Handler */
		synchronized (this) {
			// Loops rather than a single wait because wait() can wake spuriously; it stops once
			// the handler exists or the thread has died, so callers never block on a dead looper.
			while (isAlive() && requestHandler == null) {
				try {
					logger.debug("TILES","attente instantiation du thread RequeteTuileIGN");
					wait();
				} catch (InterruptedException e) {
					logger.error("TILES",e);
				}
			}
		}

		RequestState etat = RequestState.SYSTEM_ERROR;
		/** Le handler sera null dans le cas où le Thread a été évacué */
		Handler bal = requestHandler;
		if (bal != null) {
			Message msg = bal.obtainMessage();
			msg.what = MESSAGE_DEMAND;

			MessageRequestTile messageRequest = new MessageRequestTile(tuileIGN,
					RequestState.FILE);
			msg.obj = messageRequest;
			etat = messageRequest.state;

			// poolRequete deduplicates pending demands by tile name: a second demand for the same
			// tile while one is queued is dropped and logged.
			if (messageRequest.accessible
					&& !poolRequete.containsKey(messageRequest.key)) {
				poolRequete.put(messageRequest.key, messageRequest);
				requestHandler.sendMessage(msg);
			}
			else
			{
				logger.warn("TILES", "Message not sent!");
			}
		}
		else
		{
			logger.warn("TILES","Request handler is null!");
		}
		// Reports TRANS when no stored tile was found at construction (state FILE), otherwise
		// CACHE, even if the message was not sent.
		return etat == RequestState.FILE ? TileIGN.DisplayState.TRANS
				: TileIGN.DisplayState.CACHE;
	}

	/**
	 * Annule le MessageRequest 1 au niveau Handler et annule les connexions en
	 * transfert
	 */
	public void annuleDemande() {
		if (requestHandler != null) {
			synchronized (this) {
				requestHandler.removeMessages(MESSAGE_DEMAND);
				/** Purge des requetes non traitées */
				poolRequete.clear();
				TransferTile.getInstance().annuleTransferts();
				/** Annule les requetes en cours de traitement */
				transferPool.clear();

				logger.debug("annulation des requetes");
			}
		}
	}

	public boolean isRequestAlreadyPresent(String nomTuile) {
		return this.transferPool.containsKey(nomTuile);
	}

	/**
	 * Demande de préchargement d'une tuile dans le cache, traitée dans le
	 * thread des requêtes
	 * */
	public void demandePrecharge(TileAddress adrTuile) {
		/** Le handler sera null dans le cas où le Thread a été évacué */
		Handler requestHandler = this.requestHandler;
		if (requestHandler != null) {
			Message msg = requestHandler.obtainMessage();
			msg.what = MESSAGE_STORE;
			msg.obj = new MessageRequestCache(adrTuile);
			requestHandler.sendMessage(msg);			
		}
	}

	public void demandePurge(CD_Tuile cdTuile, byte kash) {
		/** Le handler sera null dans le cas où le Thread a été évacué */
		Handler requestHandler = this.requestHandler;
		if (requestHandler != null) {
			Message msg = requestHandler.obtainMessage();
			msg.what = MESSAGE_PURGE;
			msg.obj = new MessagePurgeTuile(cdTuile, kash);
			requestHandler.sendMessage(msg);			
		}
	}

	public void demandePurgeTuileEmprise(CD_TuileEmprise TuileEmprise, byte kash) {
		/** Le handler sera null dans le cas où le Thread a été évacué */
		Handler requestHandler = this.requestHandler;
		if (requestHandler != null) {
			Message msg = requestHandler.obtainMessage();
			msg.what = MESSAGE_PURGE_EMPRISE;
			msg.obj = new MessagePurgeTuileEmprise(TuileEmprise, kash);
			requestHandler.sendMessage(msg);			
		}
	}

	/**
	 * Gestion de la requête de tuile par le layout
	 * 
	 * Recherche en base et dans le cache disque, sinon envoi du transfert
	 * 
	 * @param messageRequest la requête de tuile
	 */
	private void handleRequest(MessageRequestTile messageRequest) {

		// A byte count of 0 means the tile is absent from the disk cache.
		int len = tileCache.tileByteCount(messageRequest.pyramidName, messageRequest.tileAddress);
		boolean tuileInDb = messageRequest.cdTuile != null;
		boolean tuileInCache = (len != 0);

		if (!tuileInDb)
		{
			messageRequest.cdTuile = DatabaseManager.getInstance().getTileCoordinates(messageRequest.pyramidName,
					messageRequest.tileAddress);
			if (messageRequest.cdTuile != null)
			{
				tuileInDb = true;
			}
		}

		/** CAS OFFLINE */
		if (tuileInDb) {
			if (tuileInCache) {
				messageRequest.cdTuile.useDiskCache();
				messageRequest.bitmap = tileCache.getBitmapFromCache(messageRequest.pyramidName, messageRequest.tileAddress);
				messageRequest.layer.setBitmap(messageRequest.box, messageRequest.bitmap);
				return;
			}
		} else if (tuileInCache) {
			/** Tuile dans le cache disque mais pas en base : enregistrement */
			messageRequest.cdTuile = CD_Tuile.saveTile(
					messageRequest.pyramidName, messageRequest.code_territoire, messageRequest.tileAddress, len, (byte) 3);
			if (messageRequest.cdTuile != null) {
				messageRequest.bitmap = tileCache.getBitmapFromCache(messageRequest.pyramidName, messageRequest.tileAddress);
				messageRequest.layer.setBitmap(messageRequest.box, messageRequest.bitmap);
				return;
			}
		}

		/**
		 * ONLINE : transfert de la tuile s'il n'y a pas de transfert existant
		 */

		String key = messageRequest.key;
		dd = System.currentTimeMillis();
		// Only one transfer per tile key; a later request for a key already in transferPool does
		// nothing and waits for that transfer's return.
		if (!transferPool.containsKey(key)) {
			transferPool.put(key, messageRequest);
			messageRequest.state = RequestState.FILE;
			messageRequest.layer.setTileState(messageRequest.box, TileIGN.DisplayState.FILE);
			// A refused download stays in transferPool, so that tile is not retried until the pool
			// is cleared.
			if (!TransferTile.getInstance().downloadTile(messageRequest)) {
				if (!Connectivite.isConnected(TelvarelApplication.getInstance())) {
					messageRequest.layer.setTileState(messageRequest.box, TileIGN.DisplayState.NETHS);
				}
				else
				{
					if (messageRequest.url == null){
						logger.error("TILES","messageRequestTile.url is null!");
						messageRequest.layer.setTileState(messageRequest.box, TileIGN.DisplayState.HS);
					}
				}
			}
		}
	}

	@Override
	public void returnTile(TransferTile.MessageTransferTile transfertMessage) {
		
		MessageRequestTile messageRequestTile = transfertMessage.tileRequest;

		String key = messageRequestTile.key;

		logger.debug("TILES","Pyramid: " + messageRequestTile.pyramidName + "Address: "
				+ messageRequestTile.tileAddress);

		// Maps the HTTP status to a state: BITMAP only for 200 with an image content type.
		RequestState requestState =	analyseReturn(transfertMessage.statusResponse, transfertMessage.tileRequest.url);
		logger.debug("TILES","Request state: " + requestState);

		if (requestState == RequestState.BITMAP) {
			erreurReseau = false;
			messageRequestTile.bitmap = tileCache.getBitmapFromStreamAndWriteToStorage(
					transfertMessage.statusResponse.data, messageRequestTile.pyramidName,
					messageRequestTile.tileAddress, false);
			messageRequestTile.layer.setBitmap(messageRequestTile.box, messageRequestTile.bitmap);
			// The tile is recorded only when bytes were received, so an empty body shows but is
			// never registered.
			if (transfertMessage.statusResponse.data != null
					&& transfertMessage.statusResponse.data.length > 0) {
				if (messageRequestTile.cdTuile == null) {
					messageRequestTile.cdTuile = CD_Tuile.saveTile(
							messageRequestTile.pyramidName, messageRequestTile.code_territoire, messageRequestTile.tileAddress, transfertMessage.statusResponse.data.length, (byte) 1);
				} else {
					messageRequestTile.cdTuile.useDiskCache();
				}
			}
		} else if (requestState != RequestState.NETWORK_ERROR) {
			messageRequestTile.layer.setTileState(messageRequestTile.box,TileIGN.DisplayState.VIDE);
		} else {
			messageRequestTile.layer.setTileState(messageRequestTile.box,TileIGN.DisplayState.NETHS);
			erreurReseau = true;
			// Network failures set a reconnection time 60 s ahead (DELAI_RECONNEXION ms).
			dateReconnexion = System.currentTimeMillis() + DELAI_RECONNEXION;
			logger.debug("test RETOUR RESEAU à " + dateReconnexion);
			logger.debug("test RETOUR RESEAU à " + new Date(dateReconnexion));

		}

		// Always removed at the end, whatever the outcome, so the tile can be requested again.
		transferPool.remove(key);
	}

	private final Handler.Callback handleRequest = new Handler.Callback() {

		/**
		 * Handler messages requete de tuiles
		 */

		@Override
		public boolean handleMessage(Message msg) {

			/** Gestion des messages un par un dans le handler */
			switch (msg.what) {
			
			case MESSAGE_PURGE:
				MessagePurgeTuile messagePurgeTuile = (MessagePurgeTuile) msg.obj;
				CD_Tuile cdTuile = messagePurgeTuile.cdTuile;
				logger.debug("purge de la tuile ");
				if (cdTuile != null){
					// Purges are chained: each processed message asks the Purger for the next one,
					// even when nothing was deleted.
					cdTuile.delete(messagePurgeTuile.cache);

				}
				Purger.getInstance().purgeNext();
				break;

			case MESSAGE_PURGE_EMPRISE:
				MessagePurgeTuileEmprise messagePurgeTuileEmprise = (MessagePurgeTuileEmprise) msg.obj;
				cdTuile = messagePurgeTuileEmprise.tuileEmprise.getTuile();
				if (cdTuile != null){
					logger.debug("(thread requete)purge tuile "+ cdTuile.tuile_id);
					// When unlinking fails, the footprint entry is deleted directly.
					if (!cdTuile.unlinkStocke(messagePurgeTuileEmprise.cache)){
						messagePurgeTuileEmprise.tuileEmprise.supprime();
					}

				}
				else
				{
					messagePurgeTuileEmprise.tuileEmprise.supprime();
				}
				Purger.getInstance().purgeNextEmprise();
				break;

			/**
			 * Préchargement d'une tuile dans le cache
			 */
			case MESSAGE_STORE:
				int len;
				boolean tuileConnue = false;
				MessageRequestCache messageRequestCache = (MessageRequestCache) msg.obj;
				if (messageRequestCache == null) {
					return false;
				}
				
				/** Pas de territoire */
				if (messageRequestCache.territoryCode.length() == 0)
				{
					EmpriseRetriever.getInstance().downloadNextTile();
					return false;
				}

				messageRequestCache.tile = DatabaseManager.getInstance().getTileCoordinates(messageRequestCache.pyramidName,
								messageRequestCache.tileAddress);
				len = tileCache.tileByteCount(messageRequestCache.pyramidName, messageRequestCache.tileAddress);
				// Already cached: just registered or updated, with no download; the next tile is
				// requested right away.
				if (len != 0) {
					if (messageRequestCache.tile != null) {
						logger.debug("precharge - tuile connue");
						messageRequestCache.tile.setCacheStock(false);
						tuileConnue = true;
					} else {
						logger.debug("precharge - tuile deja dans le cache");
						messageRequestCache.tile = CD_Tuile.saveTile(messageRequestCache.pyramidName, 
								messageRequestCache.territoryCode,
								messageRequestCache.tileAddress,
								len, 
								(byte) 2);
					}
					if (messageRequestCache.tile != null)
					{
						EmpriseRetriever.getInstance().majTuileEmprise(messageRequestCache.tile, tuileConnue);
					}
					EmpriseRetriever.getInstance().downloadNextTile();
				} 
				else 
				{
					logger.debug("precharge - tuile pas dans le cache");
					// Not cached: the chain continues from saveToCache once the transfer
					// completes.
					TransferTile.getInstance().downloadTile(messageRequestCache);
				}
				break;

			/*
			 * Retour d'un transfert de tuile
			 */
			case MESSAGE_TILE:
				logger.debug("TILES",
						"traitement retour tuile thread " + Thread.currentThread().getName());

				TransferTile.MessageTransferTile transfertMessage = (TransferTile.MessageTransferTile) msg.obj;
				if (transfertMessage == null) {
					return false;
				}

				// Exceptions are caught so one bad return cannot stop the looper thread and halt
				// all tile handling.
				try {
					/** Chargement du Bitmap */
					/* Affectation du layer */
					returnTile(transfertMessage);
				} catch (Exception e2) {
					logger.error("TILES", "Exception retourTuile " + e2);
				}

				break;

			/*
			 * Demande de tuile depuis la carte
			 */

			case MESSAGE_DEMAND:
				MessageRequestTile messageRequestTile = (MessageRequestTile) msg.obj;
				if (messageRequestTile == null) {
					return false;
				} else {
					// A demand whose key is no longer in poolRequete was cancelled by
					// annuleDemande after being queued, so it is ignored here.
					if (!poolRequete.containsKey(messageRequestTile.key)) {
						/** Requete annulée */
						logger.debug("############### demande annulée " + msg.obj);
						return false;
					} else {
						/** Suppression de la file */
						poolRequete.remove(messageRequestTile.key);
						if (messageRequestTile.url != null) {
							handleRequest(messageRequestTile);
						} else {
							logger.error("TILES",
									"messageRequest.url is null!!");
							messageRequestTile.layer.setTileState(
									messageRequestTile.box,
									TileIGN.DisplayState.HS);
						}
					}
				}
				break;

			default:
				break;
			}
			// Message traité
			logger.debug("Sortie du handler");
			return true;
		}
	};

	private RequestState analyseReturn(TransferTile.HttpResponseStatus status, final String url) {
		logger.debug("TILES","URL: "+url);
		logger.debug("TILES","Status: "+status);
		
		RequestState returnedState = RequestState.HS;

		if (status.codeReponse == 200) {
			logger.debug("transfert http ok");
			// A 200 without an image content type stays HS, e.g. an error page served with success
			// status.
			if (status.contentType.indexOf("image") >= 0) {
				returnedState = RequestState.BITMAP;
			}
		} else {
			logger.warn("TILES","Status: "+status.codeReponse);
			// 403 maps to REFUSED and 404 to VIDE (empty tile); other 4xx and 5xx codes map to HS.
			if (status.codeReponse >= 400) {
				switch (status.codeReponse) {
				case 403:
					returnedState = RequestState.REFUSED;
					break;
				case 404:
					returnedState = RequestState.VIDE;
					break;
				default:
					returnedState = RequestState.HS;
					break;
				}
			} else {
				logger.info("TILES","Status: network issue");
				/*
				 * codes inférieurs à 400 autres que 200 (0, 1xx, 2xx, 3xx)
				 */
				returnedState = RequestState.NETWORK_ERROR;
				logger.trace("Erreur HTTP : " + status.codeReponse);
			}

		}

		logger.debug("etat requete:" + returnedState);
		return returnedState;
	}

	/**
	 * Retour asynchrone d'une demande
	 * @param tradeMessage 
	 */
	public void returnTileAsync(TransferTile.MessageTransferTile tradeMessage) {
		/** Le handler sera null dans le cas où le Thread a été évacué */
		Handler bal = requestHandler;
		if (bal != null) {
			Message msg = bal.obtainMessage();
			msg.what = MESSAGE_TILE;
			msg.obj = tradeMessage;
			logger.debug("TILES",
					"retour tuile transféré depuis le thread "
							+ Thread.currentThread().getName());
			// Runs on the transfer thread; the tile return is handled on this thread by the
			// MESSAGE_TILE case.
			requestHandler.sendMessage(msg);
		}
	}

	public void saveToCache(TransferTile.MessageTransferCache messageTransferCache) {

		MessageRequestCache messageCache = messageTransferCache.requestCache;

		TransferTile.HttpResponseStatus status = messageTransferCache.statusResponse;

		String url = messageTransferCache.requestCache.url;

		RequestState requestState = analyseReturn(status, url);
		if (requestState == RequestState.BITMAP) {
			tileCache.getBitmapFromStreamAndWriteToStorage(status.data,
					messageCache.pyramidName, messageCache.tileAddress, false);
			if (status.data != null && status.data.length > 0) {
				if (messageCache.tile == null) {
					messageCache.tile = CD_Tuile.saveTile(
							messageCache.pyramidName, messageCache.territoryCode, messageCache.tileAddress, status.data.length, (byte) 2);
				} else {
					/** Le stockage est fait mais on le màj */
					boolean b = messageCache.tile.setSize(status.data.length);
					messageCache.tile.setCacheStock(b);
				}
			}
			if (messageCache.tile != null)
			{
				EmpriseRetriever.getInstance().majTuileEmprise(messageCache.tile, false);
			}
		}
		// Called whatever the outcome so one failed preload cannot stall the preload sequence.
		EmpriseRetriever.getInstance().downloadNextTile();
	}

	/** Heure de la dernière demande de transfert */
	static long dd;
	static long df;

	static class MessageRequestCache {

		public String url;

		public String territoryCode;
		public TileAddress tileAddress;
		public String pyramidName;

		public CD_Tuile tile;

		public MessageRequestCache(TileAddress tileAddress) {

			// Copied so later changes to the caller's address do not affect the queued request.
			this.tileAddress = new TileAddress(tileAddress);

			DescripteurTerritoire territoire = PyramidConfig.getTerritory(tileAddress);
			if(territoire == null)
			{
				logger.debug("PAS DE TERRITOIRE ?");
			}
			// An empty code marks "no territory"; the MESSAGE_STORE case relies on this instead of
			// null.
			this.territoryCode = (territoire == null) ? "" : territoire.code;
			this.pyramidName = PyramidConfig.getLayerDescriptor(tileAddress.layerId).nom;
			this.url = PyramidTiles.getStaticTileUrl(tileAddress);

			this.tile = null;
		}
	}

	static int DELAI_RECONNEXION = 60000;

	static class MessageRequestTile {

		public boolean accessible;
		public String key;
		public String url;
		public String referer;

		public RequestState state;
		public CD_Tuile cdTuile;
		public TileLayerIGN layer;
		public Bbox box;
		public String code_territoire;
		public Bitmap bitmap;

		public TileAddress tileAddress;
		public String pyramidName;

		/**
		 * Constructeur appelé depuis la vue, utilisé pour la recherche dans le
		 * cache
		 * 
		 * @param tile
		 * @param state
		 * @throws ErreurNumCouche si la couche n'a pas de descripteur
		 */
		public MessageRequestTile(TileIGN tile, RequestState state) throws ErreurNumCouche {

			this.key = tile.getNom();

			this.box = tile.bbox;
			this.layer = tile.getIGN_couche();

			this.tileAddress = new TileAddress();
			this.tileAddress.layerId = this.layer.getCoucheNum();

			/** Territoire */
			this.code_territoire = this.layer.getCodeTerritoire();
			if ((this.code_territoire == null) || (this.code_territoire.length() == 0))
			{
				logger.debug("TERRITOIRE INCONNU");
			}

			/** Calcul du zoom */
			this.tileAddress.zoom = (byte) PyramideWMTS.zoom_pour_reso(box.getResolution());

			this.accessible = true;
			
			/** Calcul des noeuds de numérotation */
			LocationCoordinate2D position = Geo_coords.mercator_vers_wgs84(new XY_proj(this.box.getCx(), this.box.getCy())); // MERCATOR
			
			TileNumber tileNumber = new TileNumber((byte) this.tileAddress.zoom, position.getLongitude(),
					position.getLatitude());
			this.tileAddress.xlon = tileNumber.getX();
			this.tileAddress.ylat = tileNumber.getY();
			
			this.referer = null;
			PyramidDescriptor descripteurCouche = PyramidConfig.getLayerDescriptor(this.tileAddress.layerId);
			try {
				this.pyramidName = descripteurCouche.nom;
				
				this.url = PyramidTiles.getStaticTileUrl(this.tileAddress);
				this.referer = PyramidTiles.getReferer(this.tileAddress);

				this.cdTuile = DatabaseManager.getInstance().getTileCoordinates(this.pyramidName, this.tileAddress);
				// FILE when no stored tile entry exists yet, CACHE otherwise; demandeTuile returns
				// its display state from this.
				this.state = (this.cdTuile == null) ? RequestState.FILE : RequestState.CACHE;

				this.bitmap = null;
			}
			catch (java.lang.NullPointerException npex)
			{
				throw new ErreurNumCouche((this.tileAddress.layerId));
			}
		}
	}

	static class MessagePurgeTuile {
		CD_Tuile cdTuile;
		byte cache;
		public MessagePurgeTuile(CD_Tuile cdTuile, byte kash) {
			this.cdTuile = cdTuile;
			this.cache = kash;
		}
	}
	
	static class MessagePurgeTuileEmprise {
		CD_TuileEmprise tuileEmprise;
		byte cache;
		public MessagePurgeTuileEmprise(CD_TuileEmprise tuileEmprise, byte kash) {
			this.tuileEmprise = tuileEmprise;
			this.cache = kash;
		}
	}
	
}
