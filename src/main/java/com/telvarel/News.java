package com.telvarel;

import android.content.Intent;

import com.telvarel.settings.LongSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class News {

	private static final Logger logger = Logger.getLogger(News.class);

	public static String URL_ANDROID_NEWS = "http://news-site.example/news/android/";
	public static String DOMAINE_NEWS = "news-site.example";
	public static String URL_TEST_NEWS = "http://192.168.43.140/news/";
	public static String URL_NEWS = URL_ANDROID_NEWS;

	public static long PERIODE_VERIF = 86400000; // 1 jour
	public static long PERIODE_COURTE = 10 * 60 * 1000; // 10 mn en cas de non
														// connectivité reseau
	public static long DELAI_DEMARRAGE = 10000; // 10 seconde pour verif à
												// l'ouverture
	private static boolean newsOn = false;

	static Timer timer;

	private static String langue; // langue courante
	private static String urlNews; // url des news dans la langue courante

	public static String getUrlNews() {
		return urlNews;
	}

	public static boolean isNewsOn() {
		return newsOn;
	}
	
	public static void setNewsOn(boolean value) {
		newsOn = value;
		TelvarelActivity.telvarelActivity.setInfosNotif(value);
	}
	

	/**
	 * Only one check is ever pending: any earlier timer is cancelled before the next is scheduled.
	 */
	private static void reloadTimer(long delai) {
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.schedule(new TimeVerif(), delai);
		logger.debug("nouvelle vérification dans " + (delai / 1000) + " secondes");
		return;

	}

	static class TimeVerif extends TimerTask { // la demande d'exécution timer

		@Override
		public void run() {
			logger.debug("TIME-OUT verification news ");
			verifNews();
		}
	}

	private static void afficheDate(long date, String info) {
		SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		Date dateInfo = new Date(date);

		logger.debug(info + " " + formater.format(dateInfo));
		return;
	}

	// chargement news au lancement de l'application
	// si premier est true doit être planifié après un lancement de notification
	public static void startNews(boolean premier) {
		langue = Locale.getDefault().getLanguage();
		// Only French gets its own news folder; every other language falls back to English.
		if (langue.equals("fr")) {
			urlNews = URL_NEWS + "fr/";
		} else
			urlNews = URL_NEWS + "en/";

		logger.debug("langue " + langue + " url " + urlNews);

		long dateJour = System.currentTimeMillis();
		long checkNewsDate = SettingsRepository.get(LongSetting.CHECK_NEWS_DATE);
		if (dateJour >= checkNewsDate) {
			// vérifier les news maintenant
			logger.debug("verification news au démarrage");
			if (premier)
				reloadTimer(DELAI_DEMARRAGE);
			else
				verifNews();

		} else {
			long alarm = checkNewsDate - dateJour;
			logger.debug("verification dans " + (alarm / 1000) + " seconcdes");

			// planifier avec mise à jour date
			reloadTimer(alarm);
		}
		return;
	}

	// lance l'activité de news
	public static void openNews() {
		Intent myIntent = new Intent(TelvarelActivity.telvarelActivity, WebViewNews.class);
		TelvarelActivity.telvarelActivity.startActivity(myIntent);
		// enregistrer la date du jour comme date de la lecture du news
		SettingsRepository.set(LongSetting.READ_NEWS_DATE, System.currentTimeMillis());
		// réinitialiser le bouton info notif
		setNewsOn(false);

		return;
	}

	// vérifier si des news ont été mises à jour
	public static void verifNews() {
		if (Connectivite.isConnected(TelvarelApplication.getInstance())) {
			// verifier mise à jour
			long dateNews = Transfert_http.getLastModified(urlNews);
			afficheDate(dateNews, "date news");
			long lastReadNews = SettingsRepository.get(LongSetting.READ_NEWS_DATE);
			afficheDate(lastReadNews, "date vue");

			long checkNewsDate = SettingsRepository.get(LongSetting.CHECK_NEWS_DATE);
			long dateJour = System.currentTimeMillis();

			// A dateNews of 0, meaning no date was obtained, never lights the notification.
			if (lastReadNews < dateNews) {

				logger.debug("news plus récente :bouton info rouge");
				setNewsOn(true);

				// mettre alerte bouton et message
			} else {
				logger.debug(dateNews == 0 ? ("pas de news disponibles") : "news plus ancienne");
				// pas d'alerte, planifier avec nouvelle période de PERIODE_VERIF
			}
			// Keeps checks on a fixed daily grid from the previous check date. Example: last check
			// at 08:00, now 10:00, so the next is 22 h away, at 08:00 tomorrow.
			long tempsVerif = (checkNewsDate + PERIODE_VERIF) - dateJour; // il
																			// serait
																			// temps
																			// de
																			// vérifier
																			// les
																			// news
			if (tempsVerif <= 0) { // au cas où un bug ou bizarrerie de période
									// fait que le temps déjà dépassé
				tempsVerif = PERIODE_VERIF;
			}

			// Saved so a restart resumes the same schedule through startNews.
			checkNewsDate = dateJour + tempsVerif;

			reloadTimer(tempsVerif);
			SettingsRepository.set(LongSetting.CHECK_NEWS_DATE, checkNewsDate);
		} else {
			logger.debug("pas de connectivité réseau");
			// Without a network, retries every 10 minutes without moving the saved check date.
			reloadTimer(PERIODE_COURTE);
		}
		return;

	}

}
