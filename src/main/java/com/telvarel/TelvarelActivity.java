/*
 * Runs the main map screen. On creation it stores itself in a static field, registers screen and
 * power broadcasts, builds the map and binds every dock view into a map keyed by DockState. Dock
 * buttons get ActionBoutonTelvarel wrappers. show() sets the trace layer mode for the chosen dock,
 * stores the state in ModeleCartes, switches dock visibility in updateDock and restarts a
 * 10-second auto-collapse timer on handlerRetour. The back key pops pileMenu, and results from the
 * camera, Drive consent and in-app updates come back through onActivityResult. Several setters
 * post to the UI thread so they can be called from any thread.
 */
package com.telvarel;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.telvarel.common.domain.AppVersionKt;
import com.telvarel.common.presentation.BaseActivity;
import com.telvarel.common.presentation.BaseViewModel;
import com.telvarel.common.presentation.BaseViewState;
import com.telvarel.databinding.*;
import com.telvarel.dock.DockState;
import com.telvarel.inappupdate.InAppUpdater;
import com.telvarel.inappupdate.InAppUpdaterKt;
import com.telvarel.mainscreen.MainScreenAction;
import com.telvarel.mainscreen.MainScreenViewModel;
import com.telvarel.pois.search.PoiSearchActivity;
import com.telvarel.premium.IsActivatedUseCase;
import com.telvarel.premium.features.Feature;
import com.telvarel.remoteconfig.RemoteConfigHandler;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.settings.presentation.SettingsActivity;
import com.telvarel.subscriptions.whymprtrial.WhymprOfferBottomSheet;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * Écran principal : la carte (Cont_ign), le profil de la trace et les docks. Les docks sont tous
 * présents dans main et un seul est visible, celui de l'état ModeleCartes.getDockState() ; la pile
 * de ModeleCartes (pileMenu) dit où revient le bouton retour.
 */
@AndroidEntryPoint
public class TelvarelActivity extends Hilt_TelvarelActivity<BaseViewState, MainScreenAction> {

	private static final Logger logger = Logger.getLogger(TelvarelActivity.class);
	/**
	 * The camera permission request and the capture intent share this code, so both callbacks test
	 * for it.
	 */
	private static final int REQUETE_PHOTO = 2;
	/** Code de la demande de consentement Drive lancée par Cloud.requestDrivePermission. */
	private static final int REQUETE_CLOUD = 1001;
	/**
	 * The dock folds back to the scale bar this long after the last dock change, but only when
	 * DOCK_AUTO_COLLAPSE is on.
	 */
	private static final long DELAI_ESCAMOTAGE_MS = 10000;
	/** Valeurs 0, 1 et 2 du réglage de rotation de l'écran ; les autres laissent le système décider. */
	private static final int[] ORIENTATIONS = {ActivityInfo.SCREEN_ORIENTATION_SENSOR,
			ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};

	/** L'écran principal vivant ; jamais remis à null, des threads de fond s'en servent sans vérifier. */
	public static TelvarelActivity telvarelActivity;
	/**
	 * Fraction from 0 to 1 written by monitorBattery; it stays 0 until a valid reading arrives.
	 */
	static float batteryLevel;
	/**
	 * True from debutSynchronisation until finSynchronisation.
	 */
	static boolean restorationEnCours;
	/**
	 * True from activerImport until desActiverImport; onCreate starts the import while it is set.
	 */
	static boolean importEnCours;
	private static Intent intentImport;

	@Inject RemoteConfigHandler remoteConfigHandler;
	@Inject InAppUpdater inAppUpdater;

	Cont_ign cont_ign;
	LicenceServerAlertDialog alertBox;
	Handler handlerRetour;
	ModeleCartes.PileMenu pileMenu;
	/**
	 * isRunning and isPausing are always set together, in opposite senses, in onResume and
	 * onPause. They are atomic, so a read from another thread sees the latest value.
	 */
	final AtomicBoolean isRunning = new AtomicBoolean(false);
	final AtomicBoolean isPausing = new AtomicBoolean(false);
	DockButton bNextCompteur, bNextCompteur_v2;
	/** Met à jour les quatre champs du dock d'informations de trace. */
	final Runnable refreshHandler = this::majInfosTrace;

	private MainScreenViewModel viewModel;
	private MainBinding binding;
	private TopDockRowBinding topDockRow;
	private PoiDockBinding poiDock;
	private PoiDockRowBinding poiDockRow;
	private TrackDockBinding trackDock;
	private TrackDockRowBinding trackDockRow;
	private TrackInfoDockBinding trackInfoDock;
	private MeasureDockBinding measureDock;
	private MeasureDockRowBinding measureDockRow;
	private OfflineDockBinding offlineDock;
	/**
	 * One root view per DockState, filled by lierLesDocks. updateDock makes only the entry
	 * matching the current state visible; EnumMap iterates in enum order.
	 */
	private final Map<DockState, View> docks = new EnumMap<>(DockState.class);
	private TelvarelScreenStateReceiver alarmReceiver;
	/**
	 * True only when the activity is recreated from saved state and the display rotation differs
	 * from the one last stored in ModeleCartes.
	 */
	private boolean orientationChanged;
	/** Choix de l'usager : super dock replié (barre d'échelle seule) ou déplié. */
	private boolean superDockReplie = true;
	/**
	 * handlerRetour posts this after the delay; it folds to the scale bar and records that choice
	 * in superDockReplie.
	 */
	private final Runnable escamotage = () -> showDock(true);

	public static TelvarelActivity getInstance() { return telvarelActivity; }

	public static void open(Activity activity) {
		activity.startActivity(new Intent(activity, TelvarelActivity.class));
	}

	/**
	 * With CLEAR_TASK and NEW_TASK the current task is emptied, so a fresh main screen becomes its
	 * only activity.
	 */
	public static void openClearNavigationStack(Activity activity) {
		activity.startActivity(new Intent(activity, TelvarelActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	/** Retient l'intent d'un GPX à importer ; l'écran principal l'importe à sa création. */
	static void activerImport(Intent intent) {
		intentImport = intent;
		importEnCours = true;
	}

	static void desActiverImport() {
		intentImport = null;
		importEnCours = false;
	}

	static String getVersion() { return AppVersionKt.LONG_APP_VERSION; }

	/** Niveau de la batterie (0 à 1) lu dans l'intent collant ; appelé depuis un thread de fond. */
	static void monitorBattery() {
		// A null receiver registers nothing; the call only returns the last sticky
		// ACTION_BATTERY_CHANGED intent, or null.
		Intent etat = TelvarelApplication.getInstance().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (etat == null) return;
		int niveau = etat.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int echelle = etat.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Missing extras (-1) keep the previous level. For example, level 45 on scale 100 gives
		// 0.45.
		if (niveau >= 0 && echelle > 0) batteryLevel = niveau / (float) echelle;
	}

	@NonNull
	@Override
	protected BaseViewModel<BaseViewState, MainScreenAction> getViewModel() {
		return viewModel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// OutilMesure, Position, TransferTile et Eloge lisent l'instance, le handler et l'alerte.
		telvarelActivity = this;
		// Work posted to this handler from any thread runs on the UI thread. It also carries the
		// collapse timer and the retries of chargerLeMagasin.
		handlerRetour = new Handler(Looper.getMainLooper());
		alertBox = new LicenceServerAlertDialog(this);
		viewModel = new ViewModelProvider(this).get(MainScreenViewModel.class);
		initStateAndActionFlows();

		alarmReceiver = new TelvarelScreenStateReceiver();
		IntentFilter filtre = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filtre.addAction(Intent.ACTION_SCREEN_OFF);
		filtre.addAction(Intent.ACTION_POWER_CONNECTED);
		filtre.addAction(Intent.ACTION_POWER_DISCONNECTED);
		filtre.addAction("IPH_WAKEUP");
		// From Android 13 a receiver registered at runtime must say whether it is exported. System
		// broadcasts still reach this one, but broadcasts from other apps do not.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(alarmReceiver, filtre, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(alarmReceiver, filtre);
		}
		// Position may not exist yet; when it does, it gets the same receiver.
		if (Position.getInstance() != null) Position.getInstance().setAlarmReceiver(alarmReceiver);
		int rotation = SettingsRepository.get(IntSetting.SCREEN_ROTATION);
		// A setting outside 0 to 2 leaves the requested orientation unchanged.
		if (rotation >= 0 && rotation < ORIENTATIONS.length) setRequestedOrientation(ORIENTATIONS[rotation]);

		binding = MainBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		cont_ign = binding.carteView;
		ModeleCartes mc = ModeleCartes.getInstance();
		pileMenu = mc.getPileMenu();
		int orientation = getWindowManager().getDefaultDisplay().getRotation();
		// The rotation is compared before it is stored. A launch without saved state never counts
		// as a change, and the stored value is then updated for the next recreation.
		orientationChanged = savedInstanceState != null && orientation != mc.getOldOrientation();
		mc.setOldOrientation(orientation);
		// The docks must be bound before initCarte, because its preload branch calls show, and
		// updateDock reads the dock bindings.
		lierLesDocks();
		initCarte();

		chargerLeMagasin();
		// Le service cloud, démarré au boot, est lié ici : sa liaison lui envoie REQUETE_INIT.
		TelvarelApplication.getInstance().doBindServiceCloud(false);
		Centre_info.getInstance().initCompteurs();
		if (TelvarelBootActivity.isDemarrage()) {
			BaliseGPS.redemarrage();
			News.startNews(true);
		}
		if (importEnCours) lancerImport();
		View racine = binding.getRoot();
		// The update check and the offer decision both wait for the fetched config.
		remoteConfigHandler.fetch(this, racine, config -> {
			inAppUpdater.checkForUpdateAvailability(this, config, racine);
			viewModel.conditionallyShowWhymprOffer(config.getShowWhymprOffer());
		});
		// Sets the beacon buttons and the news badge to the current state, then takes a first
		// battery reading.
		setBoutonBaliseActive(BaliseGPS.getBalise() != null);
		setInfosNotif(News.isNewsOn());
		monitorBattery();
	}

	/** Grille, carte et couches ; puis le préchargement le long d'une trace s'il a été demandé. */
	private void initCarte() {
		ModeleCartes mc = ModeleCartes.getInstance();
		// Order kept: screen metrics first, then the model's post-init, then the map's.
		mc.setEcran(getResources().getDisplayMetrics());
		mc.postInit0();
		cont_ign.postInit();
		if (mc.getChargerLesCartesSurUneTrace()) {
			// The flag is cleared before the preload starts, so a later initCarte from onNewIntent
			// does not start it again.
			mc.setChargerLesCartesSurUneTrace(false, null);
			show(DockState.DOCK_CACHE_TRACE);
			cont_ign.startPrechargementSurTrace();
		}
	}

	/**
	 * Demande au magasin de charger repères et traces s'ils ne le sont pas encore ; son thread
	 * n'accepte de messages qu'une fois prêt.
	 */
	private void chargerLeMagasin() {
		Mag_reperes_traces_file magasin = (Mag_reperes_traces_file) mag();
		// mMessenger stays null until the store's thread is ready. Until then the call retries
		// every 100 ms, with no limit on attempts.
		if (magasin.mMessenger == null) {
			handlerRetour.postDelayed(this::chargerLeMagasin, 100);
			return;
		}
		try {
			// A Messenger delivers to a handler queue in order, so reload runs before maintenance
			// and both run before any migration.
			magasin.mMessenger.send(Message.obtain(null, Mag_reperes_traces_file.REQUETE_RECHARGER_MODELE, 0, 0));
			// Puis la maintenance que la commande du cloud demande (zipfs, fsck) et le ménage des tuiles d'évolution.
			magasin.mMessenger.send(Message.obtain(null, Mag_reperes_traces_file.REQUETE_MAINTENANCE_FS));
			// Des anciens répertoires publics restent (TileCache) : le magasin lance une fois la migration V9→V10.
			TileCache cache = TileCache.getInstance();
			if (cache.isMigrationActivityRequested() && !TileCache.isMarkMigrationTerminee()) {
				// The request is acknowledged before the message is sent, so one request produces
				// one migration message.
				cache.acquitterDemandeMigration();
				magasin.mMessenger.send(Message.obtain(null, Mag_reperes_traces_file.REQUETE_MIGRATION));
			}
		} catch (RemoteException e) {
			logger.error("chargerLeMagasin", e);
		}
	}

	/** Les écrans qui rendent la main passent par CLEAR_TOP, l'état à reprendre étant dans ModeleCartes. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls return this intent, not the one that created the activity.
		setIntent(intent);
		initCarte();
		// Runs and removes the top of pileMenu, if any, to resume the state left before the other
		// screen opened.
		if (!pileMenu.isEmpty()) pileMenu.pop().exec();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPausing.set(false);
		isRunning.set(true);
		// Read again on every resume, so a change made in settings applies on return.
		if (SettingsRepository.get(BooleanSetting.LOCK_BACKLIGHT)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Dock visibility and track buttons are refreshed because recording or following may have
		// changed while another screen was on top.
		updateDock();
		refreshDockTraces();
	}

	@Override
	protected void onPause() {
		// Tant que l'écran est en pause, Cont_ign redessine son bitmap pour la texture 3D.
		isPausing.set(true);
		isRunning.set(false);
		// The collapse timer does not run while paused; the next show() starts it again.
		handlerRetour.removeCallbacks(escamotage);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Balances the registration in onCreate. Clearing every callback and message stops the
		// collapse timer and a pending chargerLeMagasin retry from running against a destroyed
		// screen.
		unregisterReceiver(alarmReceiver);
		handlerRetour.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		DockState etat = ModeleCartes.getInstance().getDockState();
		// With an empty stack, back from the tools dock or the super dock folds to the scale bar
		// instead of leaving. Any other case pops and runs the top of pileMenu.
		if (pileMenu.isEmpty() && (etat == DockState.DOCK_OUTILS || etat == DockState.SUPER_DOCK)) {
			showDock(true);
		} else {
			pileMenu.pop().exec();
		}
	}

	@Override
	public void handleViewAction(MainScreenAction viewAction) {
		super.handleViewAction(viewAction);
		if (viewAction instanceof MainScreenAction.ShowWhymprOffer) WhymprOfferBottomSheet.show(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == InAppUpdaterKt.REQUEST_CODE_IMMEDIATE_UPDATE
				|| requestCode == InAppUpdaterKt.REQUEST_CODE_FLEXIBLE_UPDATE) {
			inAppUpdater.handleActivityResult(resultCode, this, binding.getRoot());
		} else if (requestCode == REQUETE_PHOTO) {
			ModeleCartes mc = ModeleCartes.getInstance();
			// The URI saved by prendrePhoto adds a marker only on RESULT_OK, and it is cleared
			// either way.
			if (resultCode == RESULT_OK) cont_ign.ajout_repere_manuel(mc.getImageUri());
			mc.setImageUri(null);
		} else if (requestCode == REQUETE_CLOUD) {
			// La demande est close quelle que soit la réponse ; la structure n'est créée qu'avec l'accord.
			Cloud.getInstance().setRequestPermission(false);
			if (resultCode == RESULT_OK) DatabaseManagerCloud.creationStructureTelvarelCloud(1, false);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A grant after the prompt starts the capture again; a refusal does nothing.
		if (requestCode == REQUETE_PHOTO && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) prendrePhoto();
	}

	/** Relie les docks inclus dans main et câble les boutons dont aucune autre classe ne s'occupe. */
	private void lierLesDocks() {
		// Each dock layout is included in main, and binding by id gives typed access to its
		// buttons.
		LocationScaleDockBinding echelle = LocationScaleDockBinding.bind(findViewById(R.id.dock));
		Dockv1Binding outils = Dockv1Binding.bind(findViewById(R.id.dock_outils));
		Dockv2Binding superDock = Dockv2Binding.bind(findViewById(R.id.super_dock_v2));
		MapDockBinding mapDock = MapDockBinding.bind(findViewById(R.id.dock_fondu));
		MapDockRowBinding mapDockRow = MapDockRowBinding.bind(findViewById(R.id.dock_fondu_v2));
		OfflineDockRowBinding offlineDockRow = OfflineDockRowBinding.bind(findViewById(R.id.dock_cache_v2));
		EditTrackDockBinding editTrackDock = EditTrackDockBinding.bind(findViewById(R.id.dock_trace_edit));
		ZoomDockBinding zoomDock = ZoomDockBinding.bind(findViewById(R.id.dock_zoom));
		LoadCacheDockBinding loadCacheDock = LoadCacheDockBinding.bind(findViewById(R.id.dock_infos_cache));
		ImportDockBinding importDock = ImportDockBinding.bind(findViewById(R.id.dock_infos_import));
		ProgressDockBinding progressDock = ProgressDockBinding.bind(findViewById(R.id.dock_cache_trace));
		topDockRow = TopDockRowBinding.bind(findViewById(R.id.dock_v2));
		poiDock = PoiDockBinding.bind(findViewById(R.id.dock_reperes));
		poiDockRow = PoiDockRowBinding.bind(findViewById(R.id.dock_reperes_v2));
		trackDock = TrackDockBinding.bind(findViewById(R.id.dock_traces));
		trackDockRow = TrackDockRowBinding.bind(findViewById(R.id.dock_traces_v2));
		trackInfoDock = TrackInfoDockBinding.bind(findViewById(R.id.dock_infos_trace));
		measureDock = MeasureDockBinding.bind(findViewById(R.id.dock_compteurs));
		measureDockRow = MeasureDockRowBinding.bind(findViewById(R.id.dock_compteurs_v2));
		offlineDock = OfflineDockBinding.bind(findViewById(R.id.dock_cache));

		// DOCK_TELVAREL is the folded state, showing the scale bar alone.
		docks.put(DockState.DOCK_TELVAREL, echelle.getRoot());
		docks.put(DockState.DOCK_OUTILS, outils.getRoot());
		docks.put(DockState.SUPER_DOCK, superDock.getRoot());
		docks.put(DockState.DOCK_MAPS, mapDock.getRoot());
		docks.put(DockState.DOCK_REPERES, poiDock.getRoot());
		docks.put(DockState.DOCK_TRACES, trackDock.getRoot());
		docks.put(DockState.DOCK_TRACES_EDIT, editTrackDock.getRoot());
		docks.put(DockState.DOCK_INFOS_TRACE, trackInfoDock.getRoot());
		docks.put(DockState.DOCK_COMPTEURS, measureDock.getRoot());
		docks.put(DockState.DOCK_CACHE, offlineDock.getRoot());
		docks.put(DockState.DOCK_INFOS_CACHE, loadCacheDock.getRoot());
		docks.put(DockState.DOCK_CACHE_TRACE, progressDock.getRoot());
		docks.put(DockState.DOCK_INFOS_IMPORT, importDock.getRoot());
		docks.put(DockState.DOCK_ZOOM, zoomDock.getRoot());

		// The floating menu button always opens the tools dock.
		binding.menuDock.setOnClickListener(v -> showDockOutils());
		// Opens the super dock and records that the user unfolded it.
		action(() -> showDock(false), echelle.expandButton);
		action(() -> show(DockState.DOCK_REPERES), outils.btReperes, poiDockRow.btReperesV2);
		action(() -> show(DockState.DOCK_TRACES), outils.btTraces, trackDockRow.btTracesV2);
		action(this::showDockCache, outils.btCache, offlineDockRow.btCacheV2);
		action(() -> show(DockState.DOCK_MAPS), outils.btFondu, mapDockRow.btFonduV2);
		action(() -> show(DockState.DOCK_COMPTEURS), outils.compteurs, measureDockRow.compteursV2);
		action(() -> SettingsActivity.open(this), outils.info);
		action(() -> ouvrir(TelvarelInfosActivity.class), topDockRow.pageInfoV2);
		action(News::openNews, topDockRow.infoV2);
		action(this::quitter, outils.quiter);
		// Every quit button acts like the back key, so it also follows pileMenu.
		action(this::onBackPressed, poiDock.repereQuitter, mapDock.fonduQuitter, zoomDock.zoomQuitter,
				measureDock.quiterCompteurs, trackDock.traceQuitter, offlineDock.cacheQuitter, loadCacheDock.quiterInfosCache);

		// Traces : le contrôleur est celui de la carte, recréé avec elle.
		action(() -> cont_ign.controleurEditionTraceRoute.enreg_stop(this), trackDock.traceEnregStop, trackDockRow.traceEnregStopV2);
		action(() -> cont_ign.controleurEditionTraceRoute.pause_play(), trackDock.tracePausePlay, trackDockRow.tracePausePlayV2);
		action(() -> cont_ign.controleurEditionTraceRoute.suivre(this), trackDock.traceSuivre, trackDockRow.traceSuivreV2);
		action(() -> cont_ign.controleurEditionTraceRoute.modif_ajout(this), trackDock.traceCompose, trackDockRow.traceComposeV2);
		// Fills the four fields as soon as the info dock opens.
		action(() -> {
			show(DockState.DOCK_INFOS_TRACE);
			majInfosTrace();
		}, trackDock.traceInfo, trackDockRow.traceInfoV2);
		action(() -> ouvrir(Cont_traces.class), trackDock.traceListes, trackDockRow.traceListesV2);
		action(() -> show(DockState.DOCK_TRACES), trackInfoDock.quiterInfosTrace);
		action(() -> {
			// Ends editing in the store, then repaints the map and returns to the traces dock.
			mag().finEdition();
			cont_ign.repaint(false, "trace_edit_quitter");
			show(DockState.DOCK_TRACES);
		}, editTrackDock.traceEditQuitter);
		TextView[] infos = {trackInfoDock.infoTrace1, trackInfoDock.infoTrace2, trackInfoDock.infoTrace3, trackInfoDock.infoTrace4};
		for (int i = 0; i < infos.length; i++) {
			// The captured field number runs from 1 to 4, matching infoTrace1 to infoTrace4. After
			// maj_bt_info all four texts are read again; with no trace they stay unchanged.
			final int champ = i + 1;
			infos[i].setOnClickListener(v -> {
				Cont_trace trace = traceInfos();
				if (trace != null) trace.maj_bt_info(champ, true);
				majInfosTrace();
			});
		}

		// Repères et balises
		action(() -> setBoutonBaliseActive(BaliseGPS.marche_arret()), poiDock.activeBalise, poiDockRow.activeBaliseV2);
		action(Cont_balises::ajouter_balise, poiDock.repereBalisePos, poiDockRow.repereBalisePosV2);
		ConditionBoutonTelvarel outilsActives = new ConditionBoutonTelvarel(getString(R.string.fonctions_reperes)) {
			@Override
			public boolean isValide() {
				// The camera buttons get this condition, which holds only while Feature.TOOLS is
				// activated.
				return IsActivatedUseCase.feature(Feature.TOOLS);
			}
		};
		for (DockButton camera : new DockButton[]{poiDock.repereCamera, poiDockRow.repereCameraV2}) {
			camera.setAction(agir(this::prendrePhoto), null, outilsActives, "file:///android_asset/fr_page_repere.html");
		}
		action(() -> ouvrir(PoiCategoryListActivity.class), poiDock.repereListes, poiDockRow.repereListesV2);
		action(() -> ouvrir(PoiSearchActivity.class), topDockRow.repereRechercheV2);

		// Cartes, cache, 3D, boussole, boutique
		action(() -> ouvrir(Telvarel3DActivity.class), mapDock.bt3D, mapDockRow.bt3DV2);
		action(() -> ouvrir(EmpriseListActivity.class), offlineDock.cacheListes, offlineDockRow.cacheListesV2);
		action(() -> ouvrir(PurgeCacheActivity.class), offlineDock.cachePurge, offlineDockRow.cachePurgeV2);
		action(this::showDockInfosCache, offlineDock.cacheInfo, offlineDockRow.cacheInfoV2);
		// cancel(true) interrupts a running import. desActiverImport clears the pending intent and
		// flag, then the dock returns to the user's folded or unfolded choice.
		action(() -> {
			ScheduledFuture<?> tache = ModeleCartes.getInstance().getTacheImport();
			if (tache != null) tache.cancel(true);
			desActiverImport();
			showDock();
		}, importDock.quiterImport);
		progressDock.quiterCacheTrace.setAction(agir(() -> cont_ign.arreterPrechargementSurTrace()));
		action(() -> {
			// Mode 0 leaves the compass button off; any other mode shows it activated.
			int mode = ModeleCartes.getInstance().toggleRotationEcran();
			// Le mode 1 oriente la carte par la boussole ; le compteur 4 l'utilise aussi.
			if (mode == 1) Position.getInstance().startSensor();
			else if (Centre_info.getInstance().mes_cour != 4) Position.getInstance().stopSensor();
			topDockRow.btCompasV2.setActivated(mode != 0);
			cont_ign.repaint(false, "bt_compas");
		}, topDockRow.btCompasV2);
		action(() -> ouvrir(Cont_playstore.class), topDockRow.storeButtonV2);

		// Compteurs
		bNextCompteur = measureDock.suiteCompteurs;
		bNextCompteur_v2 = measureDockRow.suiteCompteursV2;
		action(() -> {
			// The next button cycles the unit and a tap on the frame cycles the measure. Both
			// write the new text into both dock variants.
			Centre_info.getInstance().rotation_unite();
			refreshVueCompteur(Centre_info.getInstance().getMesure());
		}, bNextCompteur, bNextCompteur_v2);
		View.OnClickListener mesureSuivante = v -> {
			Centre_info.getInstance().rotation_mesures();
			refreshVueCompteur(Centre_info.getInstance().getMesure());
		};
		measureDock.cadreMesureCompteurs.setOnClickListener(mesureSuivante);
		measureDockRow.cadreMesureCompteursV2.setOnClickListener(mesureSuivante);
	}

	/**
	 * Adapts a Runnable to the button action type; exec just runs it.
	 */
	private static ActionBoutonTelvarel agir(Runnable r) {
		return new ActionBoutonTelvarel() {
			@Override
			public void exec() {
				r.run();
			}
		};
	}

	/**
	 * One action instance is shared by all the given buttons, so the v1 and v2 variants of a dock
	 * behave the same.
	 */
	private static void action(Runnable r, DockButton... boutons) {
		ActionBoutonTelvarel a = agir(r);
		for (DockButton b : boutons) b.setAction(a);
	}

	private void ouvrir(Class<? extends Activity> ecran) {
		startActivity(new Intent(this, ecran));
	}

	private void quitter() {
		// Stops the position and cloud services before finishing.
		TelvarelApplication.getInstance().doTerminateServicePosition();
		TelvarelApplication.getInstance().doTerminateServiceCloud();
		finish();
	}

	/**
	 * The markers and traces store held by the trace layer of ModeleCartes.
	 */
	private static Mag_reperes_traces mag() { return ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces; }

	/** La trace suivie, sinon celle qu'on enregistre, sinon celle au focus. */
	private static Cont_trace traceInfos() {
		Mag_reperes_traces mag = mag();
		if (mag.getTraceSuivit() != null) return mag.getTraceSuivit();
		return mag.getTraceActive() != null ? mag.getTraceActive() : mag.getTraceFocus();
	}

	private void majInfosTrace() {
		Cont_trace trace = traceInfos();
		if (trace == null) return;
		trackInfoDock.infoTrace1.setText(trace.getInfo1());
		trackInfoDock.infoTrace2.setText(trace.getInfo2());
		trackInfoDock.infoTrace3.setText(trace.getInfo3());
		trackInfoDock.infoTrace4.setText(trace.getInfo4());
	}

	/** Photo pour un repère au centre de la carte ; la caméra écrit dans le dossier des photos. */
	private void prendrePhoto() {
		// Without camera permission, ask and return; onRequestPermissionsResult calls this again
		// once granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUETE_PHOTO);
			return;
		}
		// The name comes from epoch seconds; for example, 1234567 s gives iphign1234567.jpg in the
		// photos folder.
		File photo = new File(TileCache.getPhotosDir(), "iphign" + System.currentTimeMillis() / 1000 + ".jpg");
		Uri uri = FileProvider.getUriForFile(this, "com.telvarel", photo);
		// Kept in ModeleCartes, which outlives this activity, so onActivityResult can read it.
		ModeleCartes.getInstance().setImageUri(uri);
		// The camera app writes through the content URI, and the flag grants it write access.
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
				.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(camera, REQUETE_PHOTO);
		} catch (ActivityNotFoundException e) {
			logger.warn("Pas d'application photo : " + e);
		}
	}

	private void lancerImport() {
		// Copied into a local before scheduling, because desActiverImport sets the static field to
		// null.
		final Intent intent = intentImport;
		// Runs at once on the shared pool. The future is stored so the import dock's quit button
		// can cancel it.
		ModeleCartes.getInstance().setTacheImport(ModeleCartes.threadPool.schedule(() -> {
			try {
				// Only the constructor is called, and its result is dropped.
				new XmlTrace.XmlTraceRepereParser(intent);
			} finally {
				desActiverImport();
				cont_ign.repaint(false, "import");
			}
		}, 0, TimeUnit.MILLISECONDS));
	}

	/** Passe au dock demandé : la couche des traces suit le dock, puis l'escamotage est relancé. */
	private void show(DockState etat) {
		ModeleCartes mc = ModeleCartes.getInstance();
		Couche_trace couche = mc.getCoucheTrace();
		// Marker and track docks use REPERES. The cache dock shows extents in normal mode and
		// always refreshes them. The info, preload and zoom docks leave the layer as it is. Any
		// other dock resets it to REPERES only when the model is not in normal mode.
		switch (etat) {
			case DOCK_REPERES:
			case DOCK_TRACES:
				couche.setMode(Couche_trace.Mode.REPERES);
				break;
			case DOCK_CACHE:
				if (mc.isModeNormal()) couche.setMode(Couche_trace.Mode.LES_EMPRISES);
				couche.majLesEmprises();
				break;
			case DOCK_INFOS_CACHE:
			case DOCK_CACHE_TRACE:
			case DOCK_ZOOM:
				break;
			default:
				if (!mc.isModeNormal()) couche.setMode(Couche_trace.Mode.REPERES);
		}
		// The state is set before updateDock reads it, and the timer is restarted last so it sees
		// the new state.
		mc.setDockState(etat);
		updateDock();
		relancerDemandeEscamotageDock();
	}

	void showDock() {
		// Restores the user's last folded or unfolded choice.
		showDock(superDockReplie);
	}

	/** @param replier true : la barre d'échelle seule, false : le super dock */
	void showDock(boolean replier) {
		superDockReplie = replier;
		show(replier ? DockState.DOCK_TELVAREL : DockState.SUPER_DOCK);
	}

	void showDockOutils() { show(DockState.DOCK_OUTILS); }

	void showDockCache() { show(DockState.DOCK_CACHE); }

	void showDockInfosCache() { show(DockState.DOCK_INFOS_CACHE); }

	void showDockInfosImport() { show(DockState.DOCK_INFOS_IMPORT); }

	void showDockTracesEdit() { show(DockState.DOCK_TRACES_EDIT); }

	/** Le retour du dock de zoom ramène au dock d'où l'on vient. */
	void showDockZoom() {
		// The return to the previous dock is pushed only when not already zoomed, so repeated
		// calls add a single entry.
		final DockState precedent = ModeleCartes.getInstance().getDockState();
		if (precedent != DockState.DOCK_ZOOM) pileMenu.push(new ActionBoutonTelvarel("retour" + precedent) {
			@Override
			public void exec() {
				show(precedent);
			}
		});
		show(DockState.DOCK_ZOOM);
	}

	/** Avant une capture d'écran : plus de dock ni de bouton sur la carte. */
	void hideDockWidget() {
		binding.zonedock.setVisibility(View.INVISIBLE);
		binding.menuDock.setVisibility(View.INVISIBLE);
	}

	/** Montre le dock de l'état courant et met à jour ses boutons. */
	void updateDock() {
		DockState etat = ModeleCartes.getInstance().getDockState();
		// Undoes hideDockWidget every time.
		binding.zonedock.setVisibility(View.VISIBLE);
		binding.menuDock.setVisibility(View.VISIBLE);
		for (Map.Entry<DockState, View> dock : docks.entrySet()) {
			// Only the current dock is VISIBLE; the others are GONE, so they take no layout space.
			dock.getValue().setVisibility(dock.getKey() == etat ? View.VISIBLE : View.GONE);
		}
		offlineDock.cacheRemplir.setEnabled(ModeleCartes.getInstance().getCoucheTrace().getMode() == Couche_trace.Mode.EMPRISE);
		// Counter docks recompute the measurement before showing it, and the edit dock refreshes
		// its tools.
		if (etat == DockState.DOCK_COMPTEURS || etat == DockState.SUPER_DOCK) {
			Centre_info.getInstance().maj_mesure(this);
			refreshVueCompteur(Centre_info.getInstance().getMesure());
		} else if (etat == DockState.DOCK_TRACES_EDIT) {
			refreshDockTraceEdit();
		}
	}

	void relancerDemandeEscamotageDock() {
		handlerRetour.removeCallbacks(escamotage);
		// No timer runs when auto-collapse is off or the scale bar is already showing. For
		// example, opening DOCK_TRACES with auto-collapse on folds it 10 s later unless another
		// show() restarts the timer.
		if (SettingsRepository.get(BooleanSetting.DOCK_AUTO_COLLAPSE)
				&& ModeleCartes.getInstance().getDockState() != DockState.DOCK_TELVAREL) {
			handlerRetour.postDelayed(escamotage, DELAI_ESCAMOTAGE_MS);
		}
	}

	/** Les outils d'édition ne sont actifs que s'ils s'appliquent au point édité. */
	void refreshDockTraceEdit() {
		// Editing works on getTraceCour, not on the trace chosen by traceInfos.
		Cont_trace trace = mag().getTraceCour();
		boolean point = trace != null && trace.pointEditeCour != null;
		for (DockButton b : new DockButton[]{cont_ign.bTraceSuivant, cont_ign.bTracePrecedant, cont_ign.bTraceNavigable, cont_ign.bTraceAjouter}) {
			b.setEnabled(point);
		}
		// point is true only with a non-null trace, so the calls after && never see null.
		cont_ign.bTraceSplitSegment.setEnabled(point && (trace.isSegmentable() || trace.isPointDeCoupure()));
		cont_ign.bTraceSupprimer.setEnabled(point && trace.isPointOuSegmentSupprimable());
	}

	/** Enregistrement, pause et suivi montrés par l'état activé des boutons. */
	void refreshDockTraces() {
		// Posted to the UI thread so it can be called from any thread.
		runOnUiThread(() -> {
			Cont_trace active = mag().getTraceActive();
			Cont_trace suivie = mag().getTraceSuivit();
			// A trace counts as followed only if it exists and its suivi is not SUIVI_NON.
			boolean suivi = suivie != null && suivie.suivi != Cont_trace.Suivi.SUIVI_NON;
			for (DockButton b : new DockButton[]{trackDock.traceEnregStop, trackDockRow.traceEnregStopV2}) b.setActivated(active != null);
			for (DockButton b : new DockButton[]{trackDock.tracePausePlay, trackDockRow.tracePausePlayV2}) {
				b.setEnabled(active != null);
				// The pause button is disabled with no active trace and activated only while the
				// active trace is paused.
				b.setActivated(active != null && active.getPause());
			}
			for (DockButton b : new DockButton[]{trackDock.traceSuivre, trackDockRow.traceSuivreV2}) b.setActivated(suivi);
		});
	}

	void refreshVueCompteur(String txt) {
		measureDock.infoCompteur.setText(txt);
		measureDockRow.infoCompteurV2.setText(txt);
	}

	void afficherVueDeniv(boolean visible) {
		binding.traceVueDeniv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		// not yet laid out, the panel has no size: its first drawing frames and builds the curve itself
		if (visible && binding.traceVueDeniv.isLaidOut()) binding.traceVueDeniv.updatePathProfile();
	}

	VueDenivLayout getVueDenivLayout() { return binding.traceVueDeniv; }

	void setBoutonBaliseActive(boolean active) {
		runOnUiThread(() -> {
			poiDock.activeBalise.setActivated(active);
			poiDockRow.activeBaliseV2.setActivated(active);
		});
	}

	/** Pastille des nouvelles ; appelé depuis le Timer de News. */
	void setInfosNotif(boolean nouvelles) {
		runOnUiThread(() -> topDockRow.notificationBubbleImageView.setVisibility(nouvelles ? View.VISIBLE : View.GONE));
	}

	/**
	 * Not posted like the setters above, so this must be called on the UI thread.
	 */
	void afficherCloudSynchroEnCours() { binding.cloudSync.setVisibility(View.VISIBLE); }

	void cacherCloudSynchroEnCours() { binding.cloudSync.setVisibility(View.GONE); }

	/** Rechargement ou synchronisation des repères et traces : la carte ne dessine pas les traces. */
	void debutSynchronisation() {
		// The flag is set at once on the calling thread; only the progress views wait for the UI
		// thread.
		restorationEnCours = true;
		runOnUiThread(() -> montrerProgressionListes(View.VISIBLE));
	}

	void finSynchronisation() {
		restorationEnCours = false;
		runOnUiThread(() -> montrerProgressionListes(View.GONE));
	}

	private void montrerProgressionListes(int visibilite) {
		trackDock.traceListesProgress.setVisibility(visibilite);
		trackDockRow.traceListesProgressV2.setVisibility(visibilite);
		poiDock.repereListesProgress.setVisibility(visibilite);
		poiDockRow.repereListesProgressV2.setVisibility(visibilite);
	}

	Handler getHandlerRetour() { return handlerRetour; }

	TelvarelScreenStateReceiver getAlarmReceiver() { return alarmReceiver; }

	boolean hasOrientationChanged() { return orientationChanged; }
}
