package com.telvarel.products.domain;

import com.telvarel.Eloge;
import com.telvarel.TelvarelApplication;
import com.telvarel.Licence;
import com.telvarel.Licence.TypeLicence;
import com.telvarel.Logger;
import com.telvarel.MessageServeurLicenceHandler;
import com.telvarel.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Class used to store information about one subscription: name, description, state,etc.
 */
public class Produit {
    //Préfixe du tarif courant, ajouté devant les codes produits
    public static String PREFIX_TARIF_COURANT = "03";
    /**
     * One day in milliseconds: 1000*60*60*24 = 86400000, well within int range.
     */
    static final int UN_JOUR = 1000*60*60*24;

    /**
     * Purchase codes start with "03_", so an annual store code reads
     * "03_com.telvarel.abo_r.licence.tz.an".
     */
    public final static String CURRENT_RATE_PREFIX = PREFIX_TARIF_COURANT+"_";

    //@formatter:off
    private static String listeCodeProduitAbo[] = {
                                                   CURRENT_RATE_PREFIX+"com.telvarel.abo_r.licence.tz.an",
                                                   CURRENT_RATE_PREFIX+"com.telvarel.abo_r.licence.crt.tz.an",
                                                   CURRENT_RATE_PREFIX+"com.telvarel.abo_r.licence.tz.mois",
                                                   CURRENT_RATE_PREFIX+"com.telvarel.opt.stock.40",
                                                   CURRENT_RATE_PREFIX+"com.telvarel.opt.litto.40",
                                                   CURRENT_RATE_PREFIX+"com.telvarel.opt.oaci.60",
                                                   CURRENT_RATE_PREFIX+"com.telvarel.abo_r.opt.swisstopo.an.0",
                                                   CURRENT_RATE_PREFIX+"com.telvarel.abo_r.opt.ngibe.an.0"};

    /**
     * Same "03_" prefix as the subscription codes, built inline rather than from
     * CURRENT_RATE_PREFIX.
     */
    private static String listeCodeProduitOption[] = { PREFIX_TARIF_COURANT+"_com.telvarel.amax.module"};
    //@formatter:on
    public static enum EtatAchat {
        //Les 3 premiers concernet des produits non acquis
        ACHETABLE, //Une publication existe, l'achat peut être lancé.
        ACHAT_ENCOURS, //Lorsque l'utilisateur a validé l'achat.
        RESTAURATION_ENCOURS, //lorsque le serveur a détecté l'achat. La validation est en cours
        ACQUIS
    };

    private final static Logger logger = Logger.getLogger(MessageServeurLicenceHandler.class);

    /**
     * Table associante le code produit et une liste de deux valeurs : id du String contenant le titre du produit,
     * id du String contenant le détail du produit
     */
    //@formatter:off

    static HashMap<String, int[]> tableLibelleProduit;
    static {
        // Keys are bare codes, with no rate prefix and no suffix; the constructor looks them up
        // after analysePrefix has removed the prefix.
        tableLibelleProduit = new HashMap<>();
        tableLibelleProduit.put("com.telvarel.amax",                               new int[] {R.string.vmax,  R.string.des_vmax           }  );
        tableLibelleProduit.put("com.telvarel.abo_r.licence.tz",                   new int[] {R.string.abo_r,  R.string.des_abo_r         }  );
        tableLibelleProduit.put("com.telvarel.opt.stock",                          new int[] {R.string.stock,  R.string.des_stock         }  );
        tableLibelleProduit.put("com.telvarel.opt.litto",                          new int[] {R.string.litto,  R.string.des_litto         }  );
        tableLibelleProduit.put("com.telvarel.opt.oaci",                           new int[] {R.string.oaci,  R.string.des_oaci           }  );
        tableLibelleProduit.put("com.telvarel.abo_r.opt.ngibe.an",                 new int[] {R.string.ngibe,  R.string.des_ngibe         }  );
        tableLibelleProduit.put("com.telvarel.abo_r.opt.swisstopo.an",             new int[] {R.string.swisstopo,  R.string.des_swisstopo         }  );
        tableLibelleProduit.put("com.telvarel.abo_r.licence.crt.tz",               new int[] {R.string.carto_subscription_name, R.string.carto_subscription_description}  );
        // Indexed by periodicite: 0 month, 1 year, 2 unlimited.
        tableLibellePeriodicite = new int[] {R.string.mois, R.string.an, R.string.inf};
    }
    //@formatter:on

    public static ArrayList<String> getCodeProduitAbo() {
        // Returns a fresh copy each call, so callers may change the list without touching the
        // static array.
        return new ArrayList<>(Arrays.asList(listeCodeProduitAbo));
    }

    public static ArrayList<String> getCodeProduitOption() {
        return new ArrayList<>(Arrays.asList(listeCodeProduitOption));
    }

    static int[] tableLibellePeriodicite;

    private String code; // code openIphi
    private String prefixeTarif; //Prefixe permettant de connaitre le tarif
    private String suffixe; //une identifiant de l'utilisateur généréparé le serveur

    boolean achetable;  //si publié sur GooglePlay parmi les produits achetables
    int arg; // argument reçu si acheté, par exemple numero de carte de randofiche
    public int periodicite; //0 pour mois, 1 pour an, 2 pour inf
    public EtatAchat etat; /**Etat de la reception par openiphi du produit. nécessaire car notif google peut 
    * être perdue. N'a pas grand intérêt pour les produits achetables, mais sert pour les produits achetes ou options.
    * Utile cependant, s'il revient suite à une erreur serveur */
    public String descriptionLocalise;
    public String libelleLocalise;

    //Si l'achat est amorcé, ces deux variables sont remplies
    String signedData;
    String signature;

    /**
     * Splits at the first "_" only when it falls at index 1 to 9. "03_com.x" gives prefix "03_"
     * and code "com.x"; with no "_", or one at index 0, the whole string is the code and the
     * prefix is empty.
     */
    void analysePrefix( String prefcode ) {
        //Recherche ccde après _
        int p = prefcode.indexOf( "_" );
        if (p > 0 && p < 10) {
            code = prefcode.substring( p + 1 );
            prefixeTarif = prefcode.substring( 0, p + 1 );
        } else {
            code = prefcode;
            prefixeTarif = "";
        }
    }

    public boolean isApplicableToAndroid() {
        return !code.contains( "com.telvarel.vmax" ); // pas de VMax android en 03
    }

    public boolean isAbonnement() {
        // Only periodicite 0 (month) and 1 (year) count as subscriptions; 2 (unlimited) does not.
        return this.periodicite < 2;
    }

    public boolean isAchetable() {
        return achetable;
    }

    boolean isCarto() {
        return getCode().equals( "com.telvarel.abo_r.licence.crt.tz" );
    }

    public boolean isAutreProduit() {
        return (code.contains( "ngibe" ) || code.contains( "swisstopo" ));
    }

    /**
     * etat and the prefix split are set before the table lookup, so an unknown code still yields
     * an object, though libelles, suffixe and periodicite stay unset.
     */
    public Produit( String productCode, String suffixe, boolean isBuyable, int frequence ) {
        String logComment =
                productCode + " " +
                        suffixe + " " +
                        isBuyable + " " +
                        frequence;
        logger.debug( logComment );
        Eloge eloge = Eloge.getInstance();
        // Sold products start as ACHETABLE, all others as ACQUIS.
        etat = isBuyable ? EtatAchat.ACHETABLE: EtatAchat.ACQUIS;
        analysePrefix( productCode );
        int[] liste = tableLibelleProduit.get( code );
        if (liste == null) {
            logger.debug( "Produit : Un produit propose est inattendu : " + code );
            return;
        }
        this.suffixe = suffixe;
        this.achetable = isBuyable;
        arg = 0;
        periodicite = frequence;
        libelleLocalise = TelvarelApplication.getInstance().getString( liste[0] );
        descriptionLocalise = TelvarelApplication.getInstance().getString( liste[1] );
        Licence lic = eloge.mesLicences.get( code );
    }

    /**
     * If sarg is null or not a number, arg falls back to 0 rather than failing construction.
     */
    public Produit( String cde, String suffixe, boolean isBuyable, int frequence, String dateAchat, String sarg ) {
        this( cde, suffixe, isBuyable, frequence );
        this.suffixe = suffixe;
        try {
            this.arg = Integer.parseInt( sarg );
        } catch (Exception e) {
            this.arg = 0;
        }
    }

    //Je créé un produit directement à partir d'une licence utilisateur
    Produit( Licence ml ) {
        //Construit à partir d'une licence : En principe, ces produits sont achetables
        this( ml.code, ml.suffixe, true, ml.type.ordinal() - TypeLicence.COMPLET_MOIS.ordinal() );
    }

    Produit( Licence ml, EtatAchat etat ) {
        //Construit à partir d'une licence : En principe, ces produits sont achetables
        this( ml.code, ml.suffixe, true, ml.type.ordinal() - TypeLicence.COMPLET_MOIS.ordinal() );
        this.etat = etat;
    }

    public String getNom() {
        // Code plus user suffix, without the rate prefix; getCodeAchat adds the prefix in front of
        // this same form.
        return code + "." + suffixe;
    }

    public String getCode() {
        return code;
    }

    public String getCodeAchat() {
        // For example "03_" + "com.x" + "." + suffix.
        return prefixeTarif + code + "." + suffixe;
    }

    /**
     * Met à jour l'état du produit suite au changement d'une licence.
     *
     * @param lic la licence concernée
     */
    void setEtat( Licence lic ) {
        // With no licence the current state is left as it was.
        if (lic == null) {
            logger.info( "SUBSCRIPTION", "Cannot update state of this product. No corresponding licence: " + code );
            return;
        }

        logger.debug( "SUBSCRIPTION", "State before: " + etat + "\nFor license: " + lic );

        //Le produit reste achetable si la licence n'est pas complète, si une licence mensuelle
        //ne couvre qu'un produit annuel, ou si la licence expire dans moins d'un jour.
        if (!((lic.type == TypeLicence.COMPLET_MOIS)
                || (lic.type == TypeLicence.COMPLET_AN)
                || (lic.type == TypeLicence.PERMANENTE))
                || (periodicite == 1 && lic.type == TypeLicence.COMPLET_MOIS)
                || (((lic.type == TypeLicence.COMPLET_MOIS) || (lic.type == TypeLicence.COMPLET_AN))
                && lic.datePeremption.getTime() - UN_JOUR <= System.currentTimeMillis())
        ) {
            // An ongoing purchase is not reset to ACHETABLE, so a licence refresh cannot cut short
            // a purchase the user has already started.
            if (etat == null || etat != EtatAchat.ACHAT_ENCOURS) {
                etat = EtatAchat.ACHETABLE;
            }
        } else {
            etat = EtatAchat.ACQUIS;
        }
        logger.debug( "SUBSCRIPTION", "State after: " + etat + "\nFor license: " + lic );
    }

    /**
     * État du produit pendant une restauration.
     */
    public void setEtatRestauration() {
        etat = EtatAchat.RESTAURATION_ENCOURS;
    }

    /**
     * Le produit n'est pas acquis, un achat est possible.
     */
    public void setEtatAchetable() {
        etat = EtatAchat.ACHETABLE;
    }

    /**
     * Le produit est acquis.
     */
    void setEtatAcquis() {
        etat = EtatAchat.ACQUIS;
    }

    /**
     * L'utilisateur a lancé l'achat : les données signées et la signature précédentes sont effacées.
     */
    public void setEtatAchat() {
        // Clears the old signed data so that isAchatEnCours stays false until the new purchase's
        // signature arrives.
        etat = EtatAchat.ACHAT_ENCOURS;
        signedData = null;
        signature = null;
    }

    /**
     * Stockage des données signées et de la signature
     */
    void setSignedDataSignature( String signedData, String signature ) {
        this.signedData = signedData;
        this.signature = signature;
    }

    public String getSignedData() {
        return signedData;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAchatAmorcé() {
        // True as soon as the purchase starts, even before the signature arrives; isAchatEnCours
        // also needs the signed data.
        return etat == EtatAchat.ACHAT_ENCOURS;
    }

    public boolean isAchatEnCours() {
        return (etat == EtatAchat.ACHAT_ENCOURS) && (signedData != null && signature != null);
    }

    /**
     * A appeler pour être sûr que l'état du produit est à jour.
     */
    public void majEtat() {
        Eloge eloge = Eloge.getInstance();
        // A missing licence gives null here, and setEtat then keeps the current state.
        Licence licence = eloge.mesLicences.get( code );
        setEtat( licence );
    }

    EtatAchat getEtat() {
        return etat;
    }

    @Override
    public String toString() {
        return code + "\n" + libelleLocalise +"\n" + descriptionLocalise+
                "\nState: "+ etat+"\nFrequency: "+periodicite;
    }
}
