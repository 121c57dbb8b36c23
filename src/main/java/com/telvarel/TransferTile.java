/*
 * Fetches map tiles over HTTP(S) on a single background HandlerThread and hands each result back
 * to TileRequest. Callers on other threads call downloadTile, which waits until the looper's
 * Handler exists and then posts a message. The getTile callback runs on this thread and schedules
 * the slow work on shared pools: four threads for HTTP fetches and one for locally computed tiles.
 * getUrlStream opens connections with retries, and HttpResponseStatus.getResponse reads the
 * status, the type and, for images, the body bytes. Fetched tiles return through
 * TileRequest.returnTileAsync and cache downloads through TileRequest.saveToCache, while static
 * 403 and 404 counters are shared by every fetch thread.
 */
package com.telvarel;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.telvarel.premium.IsActivatedUseCase;
import com.telvarel.premium.features.MapSet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Classe de transfert des tuiles
 */
public class TransferTile extends HandlerThread {

    private static final Logger logger = Logger.getLogger("TransferTile");

    private static final String THREAD_TRANSFERT_TUILE = TransferTile.class.getSimpleName();

    /**
     * Message codes dispatched by getTile: a tile fetched for display, a tile fetched into the
     * cache, and a tile computed by Pyramide_30 instead of downloaded.
     */
    private final static int REQUEST_TILE = 1;

    private final static int REQUEST_DOWNLOAD = 2;

    private final static int CALCUL_TILE_SLOPE30 = 3;

    /**
     * Connect and read timeouts in milliseconds, applied to every attempt in getUrlStream, so one
     * call whose three attempts all time out fully can wait about 3 × (10 + 15) = 75 seconds.
     */
    private static final int TIME_OUT_CONNECT = 10 * 1000;

    private static final int TIME_OUT_READ = 15 * 1000;

    /**
     * User-Agent sent with every getUrlStream request; the platform codename and release are
     * appended once, when the class loads.
     */
    public final static String AGENT_TELVAREL = "iPhiGe%CC%81Nie/11.0.5-A " + android.os.Build.VERSION.CODENAME + ", " + android.os.Build.VERSION.RELEASE;

    /**
     * Runs the HTTP fetches for REQUEST_TILE and REQUEST_DOWNLOAD, up to four at a time;
     * annuleTransferts empties its queue.
     */
    public static ScheduledThreadPoolExecutor threadPool = new ScheduledThreadPoolExecutor(4);

    /**
     * A single thread for CALCUL_TILE_SLOPE30, so computed tiles are produced one at a time, in
     * the order they were scheduled.
     */
    public static ScheduledThreadPoolExecutor threadPool2 = new ScheduledThreadPoolExecutor(1);

    /**
     * Simple class encapsulant la demande et la rèponse de la fonction Tile
     * 
     */
    static class MessageTransferTile {
        public TileRequest.MessageRequestTile tileRequest;

        /**
         * Filled by the getTile callback just before the work is scheduled, so it is null while
         * the message waits in the queue.
         */
        public TransferTile.HttpResponseStatus statusResponse;

        public MessageTransferTile(TileRequest.MessageRequestTile tileRequest) {
            this.tileRequest = tileRequest;
            statusResponse = null;
        }

    }

    /**
     * Simple class encapsulant la demande et la rèponse de la
     * fonction Cache(Download)
     * 
     */
    static class MessageTransferCache {
        public TileRequest.MessageRequestCache requestCache;

        public TransferTile.HttpResponseStatus statusResponse;

        public MessageTransferCache(TileRequest.MessageRequestCache requete) {
            requestCache = requete;
            statusResponse = null;
        }

    }

    /**
     * Holds one HTTP response: status, declared length, content type and, only for image
     * responses, the full body in data.
     */
    static class HttpResponseStatus {
        /**
         * Stays -1 unless an attempt got as far as reading a status code.
         */
        public int codeReponse = -1;

        /**
         * Taken from Content-Length; HttpURLConnection.getContentLength gives -1 when that header
         * is absent.
         */
        public int tailleReponse = 0;

        public boolean contenuImage = false;

        public String contentType = null;

        public byte[] data = null;

        private static final int IO_BUFFER_SIZE = 4 * 1024;

        public HttpResponseStatus() {
            super();
        }

        public String toString() {
            return "codeReponse : " + codeReponse + " taille : " + tailleReponse + " contentType : " + contentType;
        }

        /**
         * Reads the status of an already connected request and, when the code is 200 with an image
         * content type, reads the whole body into data; it returns whether an image was read. It
         * also updates the shared 403 and 404 counters, which pace user warnings and retries
         * across all fetch threads.
         */
        public boolean getResponse(final HttpURLConnection httpConn) throws IOException {
            codeReponse = httpConn.getResponseCode();
            logger.debug("HTTP", "getUrlStream. Response code  <---- " + codeReponse + " " + cptErreur403);

            URL url = httpConn.getURL();
            logger.verbose("HTTP", "Request URL: " + url);
            logger.debug("HTTP", "User-agent: " + AGENT_TELVAREL);

            // Every 403 increments the shared counter. On the 101st since the last reset, the
            // counter goes back to 0 and one message is posted, with its text chosen by whether
            // the map feature is activated.
            if (codeReponse == 403) {
                cptErreur403++;
                if (cptErreur403 > 100) {
                    cptErreur403 = 0;
                    Eloge eloge = Eloge.getInstance();
                    // Si la licence est valide mais la clé trop ancienne, on mémorise une demande de restauration
                    if(IsActivatedUseCase.feature(MapSet.IGN_FRANCE_MAPS)){
                        logger.trace("Your IGN Key are out of date\nTry restore licence ! -> "+url.getHost());
                        eloge.enregistrerDemandeRestauration();

                        // The alert is posted through handlerRetour because this method runs on a
                        // pool thread, not the UI thread.
                        TelvarelActivity.telvarelActivity.handlerRetour.post(() -> {
                            TelvarelActivity.telvarelActivity.alertBox.showMessage(TelvarelApplication.getInstance().getString(R.string.cle_perime_licence_ok) + "[" + url.getHost() + "]");
                        });
                    }
                    else {                    // sinon avertir l'utilisateur
                        logger.trace("Your IGN licence and Key are out of date\nLet subscribe IGN licence ! -> "+url.getHost());

                        TelvarelActivity.telvarelActivity.handlerRetour.post(() -> {
                            TelvarelActivity.telvarelActivity.alertBox.showMessage(TelvarelApplication.getInstance().getString(R.string.cle_et_licence_perime) + "[" + url.getHost() + "]");
                        });
                    }
                }
            }

            // After more than ten 404s since the last 200 (the 11th, for example), the fetching
            // pool thread sleeps one second before returning, which spaces out the retry; a 200
            // resets this counter.
            if (codeReponse == 404) {
                cptErreur404++;
                if (cptErreur404 > 10) {
                    cptErreur404 = 0;
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
            }

            // input stays null unless the code is 200; isImage is then false, so getByteArray is
            // never handed null.
            BufferedInputStream input = null;
            if (codeReponse == HttpURLConnection.HTTP_OK) {
                cptErreur404 = 0;
                InputStream istream = httpConn.getInputStream();
                input = new BufferedInputStream(istream, IO_BUFFER_SIZE);
                tailleReponse = httpConn.getContentLength();
                contentType = httpConn.getContentType();
                logger.debug("HTTP_OK0 content-type |" + contentType + "| "+url.getHost());
                // When the server sends no Content-Type, the first bytes are sniffed; the buffered
                // stream supports mark, so those bytes can be put back.
                if (contentType == null) {
                    contentType = guessContentType(input);
                    logger.debug("HTTP_OK1 content-type |" + contentType + "|");
                }
            }
            boolean isImage = isImage();
            if (isImage) {
                getByteArray(input);
            }
            return isImage;
        }

        /**
         * Peeks at the first four bytes and returns image/jpeg or image/png when they match the
         * signatures tested below, otherwise null. mark and reset leave the stream at its start,
         * so the full body is still read afterwards. A stream without mark support, or a read
         * error, also gives null.
         */
        public String guessContentType(InputStream is) {
            String contentType = null;

            try {
                if (is.markSupported()) {
                    is.mark(10);
                    int magic1 = is.read();
                    int magic2 = is.read();
                    int magic3 = is.read();
                    int magic4 = is.read();
                    is.reset();

                    logger.debug(String.format("%02X %02X %02X %02X", magic1, magic2, magic3, magic4));

                    if (magic1 == 0xff && magic2 == 0xd8 && magic3 == 0xff && magic4 == 0xe0) {
                        contentType = new String("image/jpeg");
                    } else if (magic1 == (int) 0x89 && magic2 == (int) 0x50 && magic3 == (int) 0x4e
                            && magic4 == (int) 0x47) {
                        contentType = new String("image/png");
                    }
                }
            } catch (IOException e) {
            }
            return contentType;
        }

        /**
         * Copies until end of stream in 4 KiB chunks; closes neither stream.
         */
        private static void copy(InputStream in, OutputStream out) throws IOException {
            byte[] b = new byte[IO_BUFFER_SIZE];
            int read;
            while ((read = in.read(b)) != -1) {
                out.write(b, 0, read);
            }
        }

        /**
         * Reads the rest of source into memory and stores it in data, closing source and the
         * buffered writer even when the copy fails; data is cleared first, so a failed copy leaves
         * it null.
         */
        void getByteArray(BufferedInputStream source) throws IOException {
            ByteArrayOutputStream dataStream = null;
            BufferedOutputStream out = null;
            data = null;
            try {
                dataStream = new ByteArrayOutputStream();
                out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
                copy(source, out);
                // The flush must come before toByteArray, or up to 4 KiB still held in out would
                // be missing from data.
                out.flush();
                data = dataStream.toByteArray();
            } finally {
                if (source != null) {
                    source.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        }

        /**
         * True only for status 200 with a content type containing "image": "image/png" gives true,
         * while a 200 with "text/xml" gives false.
         */
        boolean isImage() {
            if (codeReponse == HttpURLConnection.HTTP_OK) {
                if (contentType != null && contentType.indexOf("image") >= 0) {
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    /**
     * State for the raw-socket path getUrlStrea1: whether the open socket may be reused, plus its
     * address and streams.
     */
    private boolean keepAlive = false;

    private InetAddress address = null;

    private BufferedInputStream input;

    private BufferedOutputStream output;

    private Socket socket;

    /**
     * TLS socket factory built in the constructor with default managers; it stays null if creation
     * failed, and HTTPS connections then keep their default factory.
     */
    SSLSocketFactory noSSLv3Factory = null;

    /**
     * Created on this thread by onLooperPrepared; callers wait on this object's monitor until it
     * is non-null.
     */
    private Handler transfertHandler;

    /**
     * Gates both downloadTile overloads: while false they return false without queuing anything.
     */
    private boolean reseauConnecte;

    /**
     * Static, so counts accumulate across all responses and all pool threads.
     */
    private static int cptErreur403 = 0;
    private static int cptErreur404;

    /**
     * Both network callbacks re-query Connectivite instead of assuming the new state from which
     * callback fired.
     */
    public void onNetworkConnected() {
        reseauConnecte = Connectivite.isConnected(TelvarelApplication.getInstance());
        logger.trace("TransferTile onNetworkConnected , reseauConnecte ? : " + reseauConnecte);
    }

    public void onNetworkDisConnected() {
        reseauConnecte = Connectivite.isConnected(TelvarelApplication.getInstance());
        logger.trace("TransferTile onNetworkDisConnected, reseauConnecte ? : " + reseauConnecte);
    }

    /**
     * Instance unique
     */
    private final static TransferTile transferTile;

    /**
     * On instancie l'objet lors du chargement de la classe
     */
    static {
        // Created when the class loads; the constructor starts the thread itself.
        transferTile = new TransferTile();
    }

    /**
     * Called only from the static initializer; start() comes last, so the looper is prepared only
     * after the SSL factory and the network flag are set.
     */
    private TransferTile() {
        super(THREAD_TRANSFERT_TUILE, android.os.Process.THREAD_PRIORITY_BACKGROUND);

        cptErreur403 = 0;

        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null arguments select the default key managers, trust managers and random source.
            ctx.init(null, null, null);
            noSSLv3Factory = ctx.getSocketFactory();
        } catch (Exception e) {
            logger.debug("TILES", e.getMessage());
        }
        reseauConnecte = Connectivite.isConnected(TelvarelApplication.getInstance());
        start();
    }

    public static TransferTile getInstance() {
        return transferTile;
    }

    /**
     * Runs on this thread once its Looper exists; the Handler is published and waiting callers are
     * woken under the same lock they wait on.
     */
    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        synchronized (this) {
            transfertHandler = new Handler(getLooper(), getTile);
            notifyAll();
        }
    }

    /**
     * Clears queued REQUEST_TILE messages and drops the Handler before stopping the looper.
     */
    @Override
    public boolean quit() {
        if (transfertHandler != null) {
            transfertHandler.removeMessages(REQUEST_TILE);
            transfertHandler = null;
        }
        return super.quit();
    }

    /**
     * Traitement d'un message reçu de type requète de tuile Cette méthode est
     * exécutée dans le contexte de ce thread
     * 
     */
    private final Handler.Callback getTile = msg -> {
        boolean bres = true;
        MessageTransferTile transferTile;

        // Each case only prepares the message and schedules the slow work on a pool, so this
        // thread stays free to accept new requests. Returning false, for an empty or
        // no-longer-wanted tile, lets the Handler fall through to its own handleMessage.
        switch (msg.what) {
            case REQUEST_TILE:
                transferTile = (MessageTransferTile) msg.obj;
                if (transferTile == null) {
                    return false;
                }

                // Requests that TileRequest no longer tracks, such as ones cancelled while queued,
                // are dropped without any network access.
                if (!TileRequest.getInstance().isRequestAlreadyPresent(transferTile.tileRequest.key)) {
                    return false;
                }

                transferTile.statusResponse = new HttpResponseStatus();
                try {
                    // The request and its layer's box are marked TRANS before the fetch is
                    // scheduled, so the display shows the tile as in flight.
                    transferTile.tileRequest.state = TileRequest.RequestState.TRANS;
                    transferTile.tileRequest.layer.setTileState(transferTile.tileRequest.box, TileIGN.DisplayState.TRANS);
                    threadPool.schedule(new Runnable() {
                        public void run() {
                            try {
                                // On success, and on an HTTP-level failure such as a 404, the
                                // result goes back through returnTileAsync. Only an IOException,
                                // thrown after the third failed attempt, sets NETWORK_ERROR first.
                                getUrlStream(transferTile.tileRequest.url, transferTile.tileRequest.referer, transferTile.statusResponse);

                                TileRequest.getInstance().returnTileAsync(transferTile);
                            } catch (IOException e) {
                                logger.debug("TILES", "erreur stream 1" + e);
                                logger.debug("TILES", transferTile.tileRequest.url);
                                transferTile.tileRequest.state = TileRequest.RequestState.NETWORK_ERROR;
                                TileRequest.getInstance().returnTileAsync(transferTile);
                            }
                        }
                    }, 0, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    // Reached only if scheduling itself throws; here only the state is set.
                    logger.debug("TILES", "erreur stream 2" + e);
                    transferTile.tileRequest.state = TileRequest.RequestState.NETWORK_ERROR;
                }
                return true;

            case REQUEST_DOWNLOAD:

                MessageTransferCache transferCache = (MessageTransferCache) msg.obj;

                // Cache downloads carry no referer and are passed to saveToCache whether or not
                // the fetch succeeded, with the response in whatever state it reached.
                transferCache.statusResponse = new HttpResponseStatus();
                try {
                    threadPool.schedule(new Runnable() {
                        public void run() {
                            try {
                                getUrlStream(transferCache.requestCache.url, null, transferCache.statusResponse);
                                TileRequest.getInstance().saveToCache(transferCache);
                            } catch (IOException e) {
                                TileRequest.getInstance().saveToCache(transferCache);
                            }
                        }
                    }, 0, TimeUnit.MILLISECONDS);

                } catch (Exception e) {
                }
                return true;
            case CALCUL_TILE_SLOPE30:

                // No HTTP request here: Pyramide_30 builds the image on threadPool2 and receives
                // this instance as well as the message.
                MessageTransferTile calculTuile = (MessageTransferTile) msg.obj;

                calculTuile.statusResponse = new HttpResponseStatus();
                try {
                    threadPool2.schedule(new Runnable() {
                        public void run() {
                            try {
                                Pyramide_30.getInstance().fab_image_tuile(calculTuile,TransferTile.this);
                            } catch (Exception e) {

                            }
                        }
                    }, 0, TimeUnit.MILLISECONDS);

                } catch (Exception e) {
                }
                return true;
        }

        return bres;
    };

    /**
     * Demande d'une tuile IGN dans un thread dédié. Cette méthode doit être
     * appelée depuis un autre thread que celui-ci.
     */
    public boolean downloadTile(TileRequest.MessageRequestTile requeteTuile) {

        logger.debug("TILES", "Tile URL: " + requeteTuile.url);

        // Returns false if the thread has stopped, the network is reported down, or the request
        // has no URL; true means only that a message was queued, not that the tile arrived.
        if (!isAlive())
            return false;

        synchronized (this) {
            // Blocks the caller until onLooperPrepared has created the Handler; interrupts are
            // swallowed and the wait resumes.
            while (isAlive() && transfertHandler == null) {
                try {
                    logger.debug("attente instantiation du thread TransferTile");
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }

        if (transfertHandler != null) {
            if (reseauConnecte) {
                if (requeteTuile.url != null) {

                    Message m = transfertHandler.obtainMessage();
                    // Layer number 48 is routed to local computation instead of an HTTP fetch.
                    if (requeteTuile.layer.getCoucheNum() == 48) {
                        m.what = CALCUL_TILE_SLOPE30;
                    } else {
                        m.what = REQUEST_TILE;
                    }
                    m.obj = new MessageTransferTile(requeteTuile);
                    logger.debug("demande de tuile depuis le thread " + Thread.currentThread().getName() + "  " + requeteTuile.url);
                    transfertHandler.sendMessage(m);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops queued REQUEST_TILE messages and every task still waiting in threadPool, cache
     * downloads included. Fetches already running finish and report normally, and threadPool2 is
     * untouched. Nothing happens before the Handler exists.
     */
    public void annuleTransferts() {
        if (transfertHandler != null) {
            transfertHandler.removeMessages(REQUEST_TILE);
            for (Runnable r : threadPool.getQueue())
                threadPool.remove(r);
            threadPool.purge();
        }
    }

    /**
     * Demande d'une tuile IGN dans un thread dédié. Cette méthode doit être
     * appelée depuis un autre thread que celui-ci.
     */
    public boolean downloadTile(TileRequest.MessageRequestCache requeteTuile) {

        // Same gating and waiting as the tile overload, but it always posts REQUEST_DOWNLOAD, so
        // the result ends in TileRequest.saveToCache.
        logger.verbose("TILES", "Tile URL: " + requeteTuile.url);

        if (!isAlive())
            return false;

        synchronized (this) {
            while (isAlive() && transfertHandler == null) {
                try {
                    logger.debug("attente instantiation du thread TransferTile");
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }

        if (transfertHandler != null) {
            if (reseauConnecte) {
                if (requeteTuile.url != null) {

                    Message m = transfertHandler.obtainMessage();
                    m.what = REQUEST_DOWNLOAD;
                    m.obj = new MessageTransferCache(requeteTuile);

                    transfertHandler.sendMessage(m);
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * Ci dessous les méthodes HTTP pour la récupération des données
     */
    static byte[] buffer = new byte[100];

    /**
     * Lecture d'une chaine terminée par un retour chariot et espurgée des
     * caractères de contrôle
     */
    String readLine(InputStream ins) throws IOException {
        // Reads bytes until a newline, or until 100 bytes are kept, dropping carriage returns, and
        // decodes them with the platform charset: "HTTP/1.1 200 OK\r\n" gives "HTTP/1.1 200 OK".
        // The bytes go into the static buffer, which every call shares.
        int ptr = 0;
        int c = ins.read();
        while (c != '\n' && ptr < 100) {
            if (c != '\r')
                buffer[ptr++] = (byte) c;
            c = ins.read();
        }
        return new String(buffer, 0, ptr);
    }

    /**
     * Fetches through a raw socket to port 80 with a hand-written HTTP/1.1 GET, reusing the socket
     * while keepAlive holds, in up to three attempts; it returns whether body bytes were read.
     */
    private boolean getUrlStrea1(String url, HttpResponseStatus reponse) throws IOException {

        String urlstr = url.substring("http://".length());
        int pos = urlstr.indexOf('/');
        String urlhost = urlstr.substring(0, pos);
        logger.debug(urlhost);
        String request = "GET " + urlstr.substring(urlstr.indexOf('/')) + " HTTP/1.1\r\n" + "User-Agent: iPhiG%C3%A9Nie/4.0.8-A\r\n" + "Accept: */*\r\n" + "Host: wxs.ign.fr\r\n" + "Connection: Keep-Alive\r\n" + "\r\n";

        logger.debug(request);

        int cpt = 3;
        boolean result = false;
        do {
            cpt--;
            try {
                // A new socket is opened on the first call, or after an exception has cleared
                // keepAlive.
                if (!keepAlive || !socket.isConnected()) {
                    keepAlive = true;
                    address = InetAddress.getByName(urlhost);
                    socket = new Socket(address, 80);
                    socket.setKeepAlive(true);
                    socket.setSoTimeout(3000);
                    input = new BufferedInputStream(socket.getInputStream(), 25 * 1000);
                    output = new BufferedOutputStream(socket.getOutputStream(), 1 * 1000);
                }

                // La requête est envoyée sur la sockets
                output.write(request.getBytes(), 0, request.length());
                output.flush();

                // La première ligne de réponse fournit le code de status
                String line = readLine(input);
                // Characters 9 to 11 of the status line hold the code: "HTTP/1.1 200 OK" gives
                // "200".
                reponse.codeReponse = Integer.parseInt(line.substring(9, 12));
                logger.debug(line + " -> " + reponse.codeReponse);

                if (reponse.codeReponse == 200) {

                    // Reads headers up to the blank line that ends them; the status line is
                    // non-empty, so the loop is always entered.
                    while (line.length() > 0) {
                        line = readLine(input);
                        logger.debug(line);
                        if (line.indexOf("Content-Length") >= 0) {
                            // Skips the name plus ": ", so "Content-Length: 5120" gives 5120.
                            reponse.tailleReponse = Integer.parseInt(line.substring("Content-Length".length() + 2));
                            logger.debug("--- " + reponse.tailleReponse);
                        }

                        if (line.indexOf("Content-Type") >= 0) {
                            // Skips only the name and the colon, so the value keeps its leading
                            // space; isImage still matches because it searches for "image".
                            reponse.contentType = line.substring("Content-Type".length() + 1);
                            logger.debug("--- " + reponse.contentType);
                        }

                        if (line.indexOf("keep-alive") >= 0) {
                            keepAlive = true;
                        }
                    }

                    if (reponse.isImage()) {
                        result = true;
                        logger.debug("image reçu : " + reponse.tailleReponse);
                        reponse.data = TileCache.getByteArray(input, reponse.tailleReponse);
                    }
                }
            } catch (Exception e) {
                // Any failure forces a fresh socket on the next attempt.
                keepAlive = false;
                e.printStackTrace();
                logger.debug(e.toString());
            }
        } while (cpt > 0 && !result);

        return reponse.data != null;
    }

    /**
     * récupération de l'objet situé à une URL, retourne une réponse HTTP
     * structurée
     * 
     * Cette méthode repose sur la classe URL et HTTPUrlConnection
     */
    public boolean getUrlStream(String rurl, String referer, HttpResponseStatus reponse) throws IOException {
        // Makes up to three attempts, each on a new connection that is disconnected afterwards,
        // and stops early once getResponse reports an image. Exceptions in the first two attempts
        // are logged and retried, while one in the third surfaces as an IOException. A non-image
        // answer, such as three 404s, runs cpt 2, 1, 0 and returns false without throwing.
        logger.debug("HTTP", "getUrlStream. URL    ----> " + rurl);
        logger.debug("HTTP", "Referrer             ----> " + referer);
        HttpURLConnection connection = null;
        // The given URL is first passed through Serveurs.adresse, and the result is what gets
        // connected to.
        URL url = new URL(Serveurs.adresse(rurl));
        int cpt = 3;

        boolean result = false;

        do {
            cpt--;
            try {
                try {
                    final URLConnection urlConnection = url.openConnection();
                    // Schemes other than HTTP(S) are rejected and count as a failed attempt, like
                    // any other exception.
                    if (!(urlConnection instanceof HttpURLConnection)) {
                        logger.debug("TILES", "Not an HTTP connection");
                        throw new IOException("Not an HTTP connection");
                    }
                    connection = (HttpURLConnection) urlConnection;

                    if (urlConnection instanceof HttpsURLConnection) {
                        logger.debug("TILES", "Custom SSL socket");
                        // The factory from the constructor is applied only when it was created.
                        SSLSocketFactory factory = noSSLv3Factory;
                        if (factory != null) {
                            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(factory);
                        }
                    }

                    connection.setRequestProperty("User-Agent", AGENT_TELVAREL);
                    if (referer != null)
                        connection.setRequestProperty("Referer", referer);
                    connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
                    connection.setRequestProperty("Accept-Language", "fr,fr-fr;q=0.8,en-us;q=0.5,en;q=0.3");
                    connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(TIME_OUT_CONNECT);
                    connection.setReadTimeout(TIME_OUT_READ);

                    connection.connect();

                    result = reponse.getResponse(connection);
                } catch (SocketTimeoutException e) {
                    logger.debug("HTTP", e.toString());
                    if (cpt == 0)
                        throw new IOException("Not an HTTP connection");
                } catch (Exception e) {
                    logger.debug("HTTP", e);
                    if (cpt == 0)
                        throw new IOException("Not an HTTP connection");
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        } while (cpt > 0 && !result);

        // data is never cleared between attempts, so a body read by any attempt makes the call
        // report success.
        if (reponse.data != null) {
            result = true;
        }

        return result;
    }

}
