/*
 * Lists the points of the store's current group and lets the user select, show or hide, move,
 * delete or search them, and change their sort order. update() rebuilds items from
 * magasin.tables_groupes for groupeReperesCour, sorts them by tricour, hands them to the adapter
 * and resets the title. Actions that change the store call update(), while selection-only actions
 * call updateView(). onCreate sets the static poiListActivity and onDestroy clears it, so the
 * static reactualise and updateProgress post to this instance's handler only while it exists. Row
 * thumbnails load on the shared threadPool and are posted back through the same handler.
 */
package com.telvarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarel.analytics.Analytics;
import com.telvarel.analytics.EventNames;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.util.StringUtil;

import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Point d'entrée pour consulter les reperes mixtes classés par groupe
 */
public class PoiListActivity extends Activity {
	
	BoutonTelvarel bt_deselectioner_reperes, bt_selectioner_reperes, bt_inverser_selection, bt_deplacer_reperes, 	bt_supprimer_reperes,
		bt_trier, bt_cacher_reperes, bt_afficher_reperes, bQuiter;
	
	ListView listeReperes;
    SelectionCoucheDialog dialogueSelectionCouche;
	protected ItemListeMixteAdapter ilma;
	ProgressBar progress;
	/**
	 * ordre de tri en cours
	 */
	private int tricour;

	AlertDialog dialogConfirmationSuppression, dialogueChoisirGroupe;
	private Handler handler;

	/**
	 * Taken from ModeleCartes in onCreate; the list contents and every group move, visibility
	 * change and deletion go through this store.
	 */
	protected Mag_reperes_traces magasin;
	/**
	 * Replaced by a new vector on each update(); row click handlers index into whichever vector is
	 * current when they are clicked.
	 */
	protected Vector<ItemListeMixte> items;
	VariableLinearLayout dock;

	private static final Logger logger = Logger.getLogger(PoiListActivity.class);

	/**
	 * Set in onCreate and nulled in onDestroy; the static refresh methods check it before and
	 * inside each posted task.
	 */
	static public PoiListActivity poiListActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_liste_reperes);
		dock = (VariableLinearLayout) findViewById(R.id.dock_reperes);
		this.handler = new Handler();
		poiListActivity = this;

        magasin = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		// Runs before listeReperes and tricour are set, so it sorts with tricour's default 0 and
		// the adapter it creates is attached further down; onResume sorts again with the saved
		// order.
		update();

		listeReperes = findViewById(R.id.layout_liste_reperes);

		dialogueSelectionCouche = new SelectionCoucheDialog(this);

		//boutons
		this.bQuiter = findViewById(R.id.quiter_reperes);
		this.bQuiter.setAction(new ActionBoutonTelvarel () {
			public void exec() {
				PoiListActivity.this.onBackPressed();
			}
		});
		this.bQuiter.setLabel(getResources().getString(R.string.label_finir));
        progress=findViewById(R.id.recherche_avalanches_encours);
		progress.setVisibility(View.INVISIBLE);

		//selectionne tous les reperes
		bt_selectioner_reperes = findViewById(R.id.select_reperes);
		bt_selectioner_reperes.setAction(new ActionBoutonTelvarel() {
			public void exec() {
				for (ItemListeMixte item : items) {
					// The point used as the measuring tool's cursor is skipped by select-all and
					// by invert, but deselect-all still clears it.
					if (!OutilMesure.getInstance().isCurseurDe(item.getRepere()))
						item.setSelected(true);
				}
				updateView();
			}
		}, "Tous selectionner");
		bt_selectioner_reperes.setLabel(getResources().getString(R.string.label_select_reperes));

		//deselection tous
		this.bt_deselectioner_reperes = findViewById(R.id.deselect_reperes);
		this.bt_deselectioner_reperes.setAction(new ActionBoutonTelvarel() {
			public void exec() {
				for (ItemListeMixte item : items) {
					item.setSelected(false);
				}
				updateView();
			}
		}, "Rien selectionner");
		bt_deselectioner_reperes.setLabel(getResources().getString(R.string.label_aucune_reperes));

		//inverse la selection
		bt_inverser_selection = findViewById(R.id.inverser_reperes);
		bt_inverser_selection.setAction(new ActionBoutonTelvarel() {
			public void exec() {
				for (ItemListeMixte item : items) {
					if (!OutilMesure.getInstance().isCurseurDe(item.getRepere()))
						item.toggleSelected();
				}
				updateView();
			}
		}, "Inverser selection");
		bt_inverser_selection.setLabel(getResources().getString(R.string.label_inverse_select_reperes));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(TelvarelApplication.getInstance().getString(R.string.deplacer_repere));
		// Choices are read from getCategoriePerso() once, when the screen is created; the clicked
		// index is passed as the target group for every selected point, then update() rebuilds the
		// list.
		builder.setItems(magasin.getCategoriePerso(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int itemgroupe) {
				// 'itemgroupe' contient l'index du groupe choisi

				for (ItemListeMixte item : items) {
					if (item.getSelected())
						magasin.moveRepereDansGroupe(item.getRepere(), itemgroupe);
				}
				update();
			}
		});

		dialogueChoisirGroupe = builder.create();

		//deplace vers un  nouveau groupe
		bt_deplacer_reperes = findViewById(R.id.deplacer_reperes);
		bt_deplacer_reperes.setAction(new ActionBoutonTelvarel() {
			public void exec() {
				// The dialog is only shown when the store has a custom group; otherwise a short
				// toast explains there is none.
				if (magasin.hasCustomRepereGroup()) {
					dialogueChoisirGroupe.show();
				} else
					Toast.makeText(PoiListActivity.this, TelvarelApplication.getAppContext().getString(R.string.pas_de_groupe_perso), Toast.LENGTH_SHORT).show();
			}
		}, "D\u00e9placer selection");
		bt_deplacer_reperes.setLabel(getResources().getString(R.string.label_deplacer_reperes));

		bt_cacher_reperes = findViewById(R.id.cacher_reperes);
		bt_cacher_reperes.setAction(new ActionBoutonTelvarel() {
			public void exec() {
				// Marks each selected point hidden on the point itself and in the store; the
				// following update() rebuilds items, which clears every selection.
				for (ItemListeMixte item : items) {
					if (item.getSelected()) {
						item.setVisible(false);
						magasin.masque_repere(item.getRepere());
					}
				}
				update();
			}
		}, "Cacher les rep\u00e8res");
		bt_cacher_reperes.setLabel(getResources().getString(R.string.label_cacher_reperes));

		bt_afficher_reperes = findViewById(R.id.afficher_reperes);
		bt_afficher_reperes.setAction(new ActionBoutonTelvarel() {
			public void exec() {
				for (ItemListeMixte item : items) {
					if (item.getSelected()) {
						item.setVisible(true);
						magasin.affiche_repere(item.getRepere());
					}
				}
				update();
			}
		}, "Afficher les rep\u00e8res");
		bt_afficher_reperes.setLabel(getResources().getString(R.string.label_afficher_reperes));

		//tri de la liste
		bt_trier = findViewById(R.id.trier_reperes);
		bt_trier.setAction(new ActionBoutonTelvarel() {
			public void exec() {
				// Cycles 0 title, 1 distance comparison, 2 point order, 3 reversed point order;
				// from 3, (3 + 1) % 4 gives 0. update() re-sorts because compareTo reads tricour.
				tricour = (tricour + 1) % 4;
				switch (tricour) {
					case 0:
						bt_trier.changeImageBitmap(BitmapPool.bAlphaBeta);
						break;
					case 1:
						bt_trier.changeImageBitmap(BitmapPool.bTriDist);
						break;
					case 2:
						bt_trier.changeImageBitmap(BitmapPool.bTriDate);
						break;
					case 3:
						bt_trier.changeImageBitmap(BitmapPool.bTriDateMoins);
						break;
				}
				update();
			}
		}, "Trier selon");
		bt_trier.setLabel(getResources().getString(R.string.label_ordre));

        // Saved criterion; a value outside 0 to 3 keeps the layout's icon and makes compareTo
        // return 0 for every pair, so the stable sort leaves the store's order.
        tricour = SettingsRepository.get(IntSetting.SORT_CRITERION);
		switch (tricour) {
			case 0:
				bt_trier.changeImageBitmap(BitmapPool.bAlphaBeta);
				break;
			case 1:
				bt_trier.changeImageBitmap(BitmapPool.bTriDist);
				break;
			case 2:
				bt_trier.changeImageBitmap(BitmapPool.bTriDate);
				break;
			case 3:
				bt_trier.changeImageBitmap(BitmapPool.bTriDateMoins);
				break;

		}

		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		builder2.setMessage(TelvarelApplication.getInstance().getString(R.string.supprimer_repere))
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Deletes every selected point only after confirmation;
						// setCancelable(false) means the dialog closes only through one of its two
						// buttons.
						for (ItemListeMixte item : items) {
							if (item.getSelected()) {
								magasin.supprime_repere(item.getRepere());
							}
						}
						PoiListActivity.this.update();
					}
				})
				.setNegativeButton(TelvarelApplication.getInstance().getString(R.string.annuler), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		dialogConfirmationSuppression = builder2.create();

		bt_supprimer_reperes = findViewById(R.id.supprimer_reperes);
		bt_supprimer_reperes.setAction(new ActionBoutonTelvarel() {
			public void exec() {
				// In the avalanche data group this button runs a DataAvalanche search instead of
				// deleting; the group is checked on each press, while the label and icon are
				// chosen only once here.
				if (magasin.isGroupeReperesCourDataAvalanche()) {
					DataAvalanche dataavalanche = new DataAvalanche();
					dataavalanche.getReperesAvalanche(PoiListActivity.this);
				} else {
					dialogConfirmationSuppression.show();
				}
			}

		}, magasin.isGroupeReperesCourDataAvalanche()?"Recherche Data Avalanche":"Supprimer selection");
		bt_supprimer_reperes.setLabel(magasin.isGroupeReperesCourDataAvalanche()?getResources().getString(R.string.label_recherche):"delete");

		if (magasin.isGroupeReperesCourDataAvalanche()) {
			bt_supprimer_reperes.changeImageBitmap(BitmapPool.bCherche);
			bt_deplacer_reperes.setVisibility(View.INVISIBLE);
		}

		// When isGroupeReperesCourEspaceLoisir() is true, both delete and move are hidden.
		if (magasin.isGroupeReperesCourEspaceLoisir()) {
			bt_supprimer_reperes.setVisibility(View.INVISIBLE);
			bt_deplacer_reperes.setVisibility(View.INVISIBLE);
		}

		// Attaches the adapter that the first update() created before listeReperes was looked up.
		listeReperes.setAdapter(ilma);

		// Lays out the button dock for the screen width held by ModeleCartes.
		dock.adjustLayout(ModeleCartes.getInstance().getWidthPixels());
	}
	
	/**
	 * Overload the framework does not call; it sets the static reference without inflating the
	 * layout or building buttons, so views, magasin and handler stay null.
	 */
	public void onCreate(Bundle savedInstanceState, boolean doNotLoadLayout) {
		super.onCreate(savedInstanceState);
		poiListActivity = this;
	}

	void majTitreActivity() {
        String libGrp = magasin.libelleGroupeReperesCour;
        // With group label X the title reads "<reperes string> : X".
        setTitle(String.format("%s : %s", getBaseContext().getResources().getString(R.string.reperes), libGrp));
	}
	
	public void update() {
		logger.debug("update");
		// New ItemListeMixte objects start unselected, so each rebuild drops any selection.
		items = new Vector<ItemListeMixte>();

		// Looks up the current group's points by their group code; points with a CD have its title
		// and zoom logged.
		for (Repere_pos repere: magasin.tables_groupes.get(magasin.groupeReperesCour)) {
			if (repere.getCD() != null)
				logger.debug("update reperes "+repere.getCD().titre+" "+repere.getCD().zoom);
			this.items.addElement(new ItemListeMixte(repere, new BitmapDrawable(getBaseContext().getResources(), repere.icone(true))));
		}
		// Order comes from ItemListeMixte.compareTo, which reads the current tricour.
		Collections.sort(this.items);
		try {
			// An existing adapter gets the new vector through setList; only the first call builds
			// one and attaches it to the list view.
			if (this.ilma != null) {
				this.ilma.setList(this.items);
			} else {
				this.ilma = new ItemListeMixteAdapter(this, this.items);
				this.listeReperes.setAdapter(this.ilma);
			}
			logger.debug("update repere");
			this.ilma.notifyDataSetChanged();
		} catch (NullPointerException e) {
			logger.debug(""+e);
		}
		majTitreActivity();
	}

	/**
	 * Repaints rows without rebuilding items, so selection flags survive; the repaint is posted to
	 * the handler rather than run inline.
	 */
	public void updateView() {
		logger.debug("updateView");
		this.handler.post(new Runnable() {
			public void run() {

				ilma.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logger.trace("onDestroy Cont_list_reperes");
		// Calls recycle on the point of every item in the adapter's current vector before the
		// static reference is cleared.
		this.ilma.recycle();
		poiListActivity = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		logger.debug("onResume Cont_list_repere");
		// Rebuilds from the store each time the screen returns, and this is also the first sort
		// that uses the saved criterion.
		update();
		logEvents();
	}

	/**
	 * Always logs the list opening, plus a group-specific event when EventNames maps the current
	 * group code to a name.
	 */
	private void logEvents() {
		Analytics.logEvent("Open POI list");
        String code = magasin.groupeReperesCour;
        if (code != null) {
			String eventName = EventNames.forName(code);
			if (eventName != null) {
				Analytics.logEvent(eventName);
			}
		}
	}

	/**
	 * Demande à l'activité de se réactualiser
	 */	
	static public void reactualise() {
		//protection car l'update s'exécute dans un thread différent
		if (poiListActivity != null) {
			logger.debug("r\u00e9actualisation liste traces");
			try {
				// The second null check covers onDestroy clearing the reference between posting
				// and running; any exception from posting is swallowed.
				poiListActivity.handler.post(new Runnable() {
					public void run() {
						if (PoiListActivity.poiListActivity != null)
							PoiListActivity.poiListActivity.update();
					}
				});
			} 
			catch (java.lang.Exception e) {} //protection car le update s'exécute de façon asynchrone
		} else {
			logger.debug("pas de r\u00e9actualisation");
		}

	}	

	/**
	 * Affiche ou masque la barre de progression de l'activité
	 */	
	static public void updateProgress(final boolean visible) {
		//protection car l'update s'exécute dans un thread différent
		if (poiListActivity != null) {
			logger.debug("r\u00e9actualisation barre de progression liste traces");
			try {
				// Same guard as reactualise: the visibility change runs on the handler's thread
				// and is skipped if the activity is gone by then.
				poiListActivity.handler.post(new Runnable() {
					public void run() {
						if (PoiListActivity.poiListActivity != null)
							PoiListActivity.poiListActivity.progress.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
					}
				});
			} 
			catch (java.lang.Exception e) {} //protection car le update s'exécute de façon asynchrone
		} else {
			logger.debug("pas de r\u00e9actualisation barre de progressio");
		}

	}	

	/**
	 * Shared by all rows for thumbnail work; scheduling with a zero delay runs the task as soon as
	 * a pool thread is free.
	 */
	public static ScheduledThreadPoolExecutor threadPool = new ScheduledThreadPoolExecutor(10);

	/**
	 * les items de la liste
	 */
	class ItemListeMixte implements Comparable<ItemListeMixte> {
		/**
		 * Held only in this wrapper, not on the point, so it lasts until the next update().
		 */
		private boolean selected;
		private Repere_pos rep;

		/**
		 * Last row view that getView bound to this item; recycle(View) compares against it.
		 */
		private View itemView;

		ItemListeMixte (Repere_pos rep, Drawable d) {
			this.rep = rep;
			itemView = null;
		}

		void setView(View v) {
			itemView = v;
		}

		/**
		 * Only recycles the point when v is the row view last bound to this item.
		 */
		void recycle(View v) {
			if (itemView == v) {
				rep.recycle();
			}
		}

		void recycle() {
			rep.recycle();
		}

		/**
		 * Case 0 compares titles, 1 uses compareToPositionCourante, 2 the point's own order and 3
		 * its negation; any exception, such as a null title, makes the pair equal.
		 */
		public int compareTo(ItemListeMixte it) {
			try {
				switch (tricour) {
                    case 0:
                        return this.rep.titre.compareTo(it.rep.titre);
                    case 1:
                        return this.rep.compareToPositionCourante(it.rep);
                    case 2:
                        return this.rep.compareTo(it.rep);
                    case 3:
                        return -this.rep.compareTo(it.rep);
                    default:
                        return 0;
                }
            } catch (Exception e) {
                return 0;
            }
		}

		public String getSousTitre() {
			return this.rep.sous_titre;
		}

		public String getTitre() {
			return this.rep.titre;
		}

		/**
		 * marque le repere comme visible ou non visible
		 */
		public void setVisible(boolean v) {
			rep.setVisible(v);
		}

		/**
		 * modifie l'état de visibilité
		 * @return le nouvel état de visibilité
		 */
		public boolean toggleVisible() {
			return rep.toggleVisible();
		}

		/**
		 * donne l'état de visibilité
		 */
		public boolean getVisible() {
			return rep.getVisible();
		}

		/**
		 * marque le repere comme selectionne ou nonn selectionne
		 */
		public void setSelected(boolean v) {
			this.selected = v;
		}

		/**
		 * donne l'état du repere selected ou non selected
		 */
		public boolean getSelected() {
			return this.selected;
		}

		public void toggleSelected() {
			this.selected = !this.selected;
		}


		/**
		 * Each call wraps a freshly obtained rep.icone bitmap in a new drawable; getView uses true
		 * for the placeholder and false for the final image.
		 */
		public Drawable getIcon(boolean epine_noire) { 
			return new BitmapDrawable(getBaseContext().getResources(), rep.icone(epine_noire)); 
		}

		public boolean hasVignette() {
			return rep.hasVignette();
		}

		public boolean hasUrlPhoto() {
			return rep.hasUrlPhoto();
		}

		public Repere_pos getRepere() {
			return rep;
		}
	}
	/**
	 * adapteur pour que l'affichage prenne bien en compte les items mixtes
	 */
	class ItemListeMixteAdapter extends ArrayAdapter<ItemListeMixte> {
		private Vector<ItemListeMixte> liste;
		ViewGroup parent;

		/**
		 * Resource 0 is never inflated because getView inflates R.layout.liste_reperes itself.
		 */
		public ItemListeMixteAdapter(Context context, Vector<ItemListeMixte> liste) {
			super(context, 0, liste);
			this.liste = liste;
		}

		/**
		 * Points liste at the new vector and refills the ArrayAdapter's own contents from it, so
		 * the row count follows the new list.
		 */
		public void setList(Vector<ItemListeMixte> liste) {
			this.liste = liste;	// remplace la liste 
			this.clear();		// vide l'actuelle
			for (final ItemListeMixte ii : liste) {
				this.add(ii);	// rajoute les nouveaux elements
			}
		}

		public void recycle(View v) {
			for (ItemListeMixte ii : this.liste) {
				ii.recycle(v);
			}
		}

		public void recycle() {
			for (ItemListeMixte ii : this.liste) {
				ii.recycle();
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			this.parent = parent;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.liste_reperes, parent, false);
			}
			final ImageButton selectView = (ImageButton) convertView.findViewById(R.id.select_repere);
			final ImageButton imageView = (ImageButton) convertView.findViewById(R.id.image_repere);
			final TextView titreView = (TextView) convertView.findViewById(R.id.titre);
			final TextView sousTitreView = (TextView) convertView.findViewById(R.id.sous_titre);
			final ImageButton gotoView = (ImageButton) convertView.findViewById(R.id.bgoto); 
			final ImageButton changeVisibleView = (ImageButton) convertView.findViewById(R.id.visible); 
			final ImageButton detailView = (ImageButton) convertView.findViewById(R.id.infos_detail); 

			changeVisibleView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vue) {
					// Toggles the point's visibility, mirrors it in the store and calls update(),
					// so this click also clears selections; the measuring cursor's point is left
					// unchanged.
					ItemListeMixte item = items.elementAt(position);
					if (!OutilMesure.getInstance().isCurseurDe(item.getRepere())) {
						boolean vis = item.toggleVisible();
						if (vis) {
							magasin.affiche_repere(item.rep);
						}
						else {
							magasin.masque_repere(item.rep);
						}
						update();
						logger.debug("repere visible onClick : " + position);
					}
				}
			});


			// Selection changes only the wrapper, so updateView repaints without rebuilding.
			selectView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vue) {
					ItemListeMixte item = items.elementAt(position);
					if (!OutilMesure.getInstance().isCurseurDe(item.getRepere())) {
						item.toggleSelected();
						logger.debug("selectView.setOnClickListener : " + position + ", " + item.getSelected());
						updateView();
					}
				}
			});


			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View vue) {
					ItemListeMixte item = items.elementAt(position);
					// Opens the viewer only when the point has a photo.
					if (item.getRepere().photo != null) {
						logger.debug("imageView.setOnClickListener "+item.getRepere().photo.toString());
						PoiDetailsActivity.showPhotoInViewer(item.getRepere().photo);
					}
				}
			});

			detailView.setOnClickListener(v -> {
				// The store's current point must be set before PoiDetailsActivity starts, since
				// the intent carries no point.
				magasin.setRepereCour(items.elementAt(position).rep);
				logger.debug("repere detail onClick : " + position);
				startActivity(new Intent(PoiListActivity.this, PoiDetailsActivity.class));
			});

			// Makes the point the map cursor and hands it to the layer selection dialog; a
			// position no longer in items is ignored.
			gotoView.setOnClickListener(v -> {
				try {
					Repere_pos rep = items.elementAt(position).rep;
					ModeleCartes.getInstance().getCoucheTrace().curseurCour = rep;
					PoiListActivity.this.dialogueSelectionCouche.go(rep);
				} catch (ArrayIndexOutOfBoundsException e) {
				}
			});

			// Records which view now shows this item, for recycle(View).
			liste.elementAt(position).setView(convertView);

            // Title and subtitle are passed to StringUtil.limit with limits 100 and 50 and the
            // "..." marker.
            String titre = StringUtil.limit(liste.elementAt(position).getTitre(), 100, "...");
            String sousTitre = StringUtil.limit(liste.elementAt(position).getSousTitre(), 50, "...");
            titreView.setText(titre);
            sousTitreView.setText(sousTitre);

			//charge l'image
			Repere_pos repere = liste.elementAt(position).rep;
			// Avalanche points show their icon first and let downloadImage update the same
			// ImageButton.
			if ((repere instanceof RepereDataAvl)) {
				imageView.setImageDrawable(liste.elementAt(position).getIcon(false));
				((RepereDataAvl)repere).downloadImage(imageView);
			} else {			
				// With a photo URL but no thumbnail, the true-variant icon is shown at once and
				// the false variant is built on threadPool, then set on the UI handler.
				if (liste.elementAt(position).hasUrlPhoto() && !liste.elementAt(position).hasVignette()) {//on télécharge l'image
					if (liste.elementAt(position).hasUrlPhoto()) { //on télécharge l'image
						imageView.setImageDrawable(liste.elementAt(position).getIcon(true));
						threadPool.schedule(new Runnable() {
							public void run() {
								final Drawable bmap = liste.elementAt(position).getIcon(false);
								handler.post(new Runnable() {
									public void run() {
										imageView.setImageDrawable(bmap);
									}
								});
							}
						}, 0, TimeUnit.SECONDS);
					}
				} else {
					imageView.setImageDrawable(liste.elementAt(position).getIcon(false));
				}
			}

			// Checkbox and eye icons are chosen from the item's selection and visibility state on
			// each bind.
			if (items.elementAt(position).getSelected()) {
				logger.debug(position + " : selected ");
				selectView.setImageBitmap(BitmapPool.bChecked);
			} else {
				logger.debug(position + " : not selected ");
				selectView.setImageBitmap(BitmapPool.bCheckedHS);
			}

			if (liste.elementAt(position).getVisible()) {
				changeVisibleView.setImageBitmap(BitmapPool.bVisible);
			} else {
				changeVisibleView.setImageBitmap(BitmapPool.bInvisible);
			}


			return convertView;
		}

	}
}
