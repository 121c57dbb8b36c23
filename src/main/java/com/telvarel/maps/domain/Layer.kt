/*
 * Maps each numeric layer id to whether it needs a subscription and where its tiles come from.
 * FR_IGN_CLASSIQUE and SCAN_25 carry a TelvarelServerLayedId; every other entry carries
 * GeoplateformeInfos, and no entry carries both. The companion functions turn a raw id into an
 * entry by scanning entries in declaration order, then read needsSubscription, geoplateformeInfos
 * or telvarelServerId. An unknown id makes requiresSubscription throw, but makes the two source
 * checks return false.
 */
package com.telvarel.maps.domain

import com.telvarel.ign.data.GeoplateformeInfos
import com.telvarel.ign.data.ImageFormat

/**
 * Catalogue of map layers keyed by numeric id; ids must stay unique, because lookups return the
 * first entry with a matching id. A layer carries either an Telvarel server id or Geoplateforme
 * details.
 */
enum class Layer(
    val id: Int,
    val needsSubscription: Boolean = false,
    val telvarelServerId: TelvarelServerLayedId? = null,
    val geoplateformeInfos: GeoplateformeInfos? = null
) {

    /**
     * Cartes sur abonnement
     */
    FR_IGN_CLASSIQUE(FR_IGN_CLASSIC, true, TelvarelServerLayedId.IGN_CLASSIQUE_PARAM),
    /**
     * Only FR_IGN_CLASSIQUE and SCAN_25 are served by the Telvarel server rather than the
     * Geoplateforme.
     */
    SCAN_25(FR_IGN_SCAN_25, true, TelvarelServerLayedId.IGN_SCAN25_PARAM),
    /**
     * The third GeoplateformeInfos argument is true here and false in every other entry. Because a
     * subscription is required, requiresSubscription(32) returns true.
     */
    OACI(
        FR_IGN_OACI,
        true,
        geoplateformeInfos = GeoplateformeInfos(
            "GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN-OACI",
            ImageFormat.JPEG,
            true,
            "normal"
        )
    ),
    /**
     * Paid and served by the Geoplateforme: requiresSubscription(12) and isGeoplateforme(12) both
     * return true, while isServedByTelvarelServer(12) returns false.
     */
    CADASTRE(
        FR_IGN_CADASTRE,
        true,
        geoplateformeInfos = GeoplateformeInfos(
            "CADASTRALPARCELS.PARCELS",
            ImageFormat.PNG,
            false,
            "bdparcellaire_o"
        )
    ),
    /**
     * Uses id 24 rather than CADASTRE's 12, so the two cadastre entries resolve separately.
     */
    CADASTRE_VECTORIEL(
        FR_IGN_CADASTRE_VECTORIEL,
        true,
        geoplateformeInfos = GeoplateformeInfos(
            "CADASTRALPARCELS.PARCELLAIRE_EXPRESS",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),

    /**
     * Keyed by GPP3_PENTE30 (48) rather than an FR_IGN constant. It is the only entry using
     * ImageFormat.X_BIL; every other entry uses JPEG or PNG.
     */
    THREE_D_TILES(
        GPP3_PENTE30,
        true,
        geoplateformeInfos = GeoplateformeInfos(
            "ELEVATION.ELEVATIONGRIDCOVERAGE",
            ImageFormat.X_BIL,
            false,
            "normal"
        )
    ),

    /**
     * Cartes sans abonnement
     */
    SATELLITE_IGN(
        FR_IGN_SATELLITE,
        geoplateformeInfos = GeoplateformeInfos(
            "ORTHOIMAGERY.ORTHOPHOTOS",
            ImageFormat.JPEG,
            false,
            "normal"
        )
    ),
    /**
     * From here on, needsSubscription keeps its default of false, so requiresSubscription returns
     * false for these ids. The exception is an entry that passes true as its second argument, as
     * RANDONNEES_HIVERNALES does.
     */
    PLAN_IGN_V2(
        FR_IGN_PLAN_V2,
        geoplateformeInfos = GeoplateformeInfos(
            "GEOGRAPHICALGRIDSYSTEMS.PLANIGNV2",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    /**
     * The literal ids 15, 16 and 17 have no constant in LayerIds. A new constant there must avoid
     * them, or fromId would return whichever matching entry is declared first.
     */
    ETAT_MAJOR_PARIS_XIX_SIECLE(
        15,
        geoplateformeInfos = GeoplateformeInfos(
            "GEOGRAPHICALGRIDSYSTEMS.ETATMAJOR40",
            ImageFormat.JPEG,
            false,
            "normal"
        )
    ),
    SCAN50_1950(
        16,
        geoplateformeInfos = GeoplateformeInfos(
            "GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN50.1950",
            ImageFormat.JPEG,
            false,
            "normal"
        )
    ),
    ETAT_MAJOR_PARIS_VICINITY_1818_24(
        17,
        geoplateformeInfos = GeoplateformeInfos(
            "GEOGRAPHICALGRIDSYSTEMS.ETATMAJOR10",
            ImageFormat.JPEG,
            false,
            "normal"
        )
    ),
    PARIS_1906(
        FR_IGN_PARIS_1906,
        geoplateformeInfos = GeoplateformeInfos(
            "GEOGRAPHICALGRIDSYSTEMS.1900TYPEMAPS",
            ImageFormat.JPEG,
            false,
            "normal"
        )
    ),
    /**
     * The four aerial-photo entries take the consecutive literal ids 26 to 29, in order of period.
     */
    PHOTOS_AERIENNES_1950_1965(
        26,
        geoplateformeInfos = GeoplateformeInfos(
            "ORTHOIMAGERY.ORTHOPHOTOS.1950-1965",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    /**
     * Passes a fourth argument other than "normal", unlike its neighbouring aerial-photo entries.
     */
    PHOTOS_AERIENNES_1965_1980(
        27,
        geoplateformeInfos = GeoplateformeInfos(
            "ORTHOIMAGERY.ORTHOPHOTOS.1965-1980",
            ImageFormat.PNG,
            false,
            "BDORTHOHISTORIQUE"
        )
    ),
    PHOTOS_AERIENNES_2001(
        28,
        geoplateformeInfos = GeoplateformeInfos(
            "ORTHOIMAGERY.ORTHOPHOTOS2001",
            ImageFormat.JPEG,
            false,
            "normal"
        )
    ),
    PHOTOS_AERIENNES_2011_2015(
        29,
        geoplateformeInfos = GeoplateformeInfos(
            "ORTHOIMAGERY.ORTHOPHOTOS2011-2015",
            ImageFormat.JPEG,
            false,
            "normal"
        )
    ),
    /**
     * Id 13 comes from FR_IGN_LIMITES_ADMIN. Declaration order, not id order, decides which entry
     * matches first, which matters only if ids repeat.
     */
    LIMITES_ADMINISTRATIVES(
        FR_IGN_LIMITES_ADMIN,
        geoplateformeInfos = GeoplateformeInfos(
            "LIMITES_ADMINISTRATIVES_EXPRESS.LATEST",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    PENTES(
        23,
        geoplateformeInfos = GeoplateformeInfos(
            "GEOGRAPHICALGRIDSYSTEMS.SLOPES.MOUNTAIN",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    DRONES(
        33,
        geoplateformeInfos = GeoplateformeInfos(
            "TRANSPORTS.DRONES.RESTRICTIONS",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    /**
     * needsSubscription is true here, so requiresSubscription(25) returns true. Its position among
     * the free entries has no effect on this.
     */
    RANDONNEES_HIVERNALES(
        FR_IGN_RANDONNEES_HIVERNALES,
        true,
        geoplateformeInfos = GeoplateformeInfos(
            "TRACES.RANDO.HIVERNALE",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    /**
     * The fourth argument is text containing spaces rather than "normal" or a dotted name.
     */
    FORETS_PUBLIQUES(
        44,
        geoplateformeInfos = GeoplateformeInfos(
            "FORETS.PUBLIQUES",
            ImageFormat.PNG,
            false,
            "FORETS PUBLIQUES ONF"
        )
    ),
    PARCS_NATIONAUX(
        46,
        geoplateformeInfos = GeoplateformeInfos(
            "PROTECTEDAREAS.PN",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    /**
     * Ids 150 to 160 are spread across the protected-area entries out of declaration order; for
     * example, 156 comes before 150. Lookups do not depend on this order.
     */
    PARCS_NATURELS_MARINS(
        156,
        geoplateformeInfos = GeoplateformeInfos(
            "PROTECTEDAREAS.PNM",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    /**
     * In several protected-area entries, the fourth argument repeats the first string instead of
     * "normal".
     */
    RESERVES_NATURELLES_NATIONALES(
        150,
        geoplateformeInfos = GeoplateformeInfos(
            "PROTECTEDAREAS.RN",
            ImageFormat.PNG,
            false,
            "PROTECTEDAREAS.RN"
        )
    ),
    RESERVES_NATURELLES_REGIONALES(
        151,
        geoplateformeInfos = GeoplateformeInfos(
            "PROTECTEDSITES.MNHN.RESERVES-REGIONALES",
            ImageFormat.PNG,
            false,
            "PROTECTEDSITES.MNHN.RESERVES-REGIONALES"
        )
    ),
    RESERVES_NATURELLES_CORSE(
        152,
        geoplateformeInfos = GeoplateformeInfos(
            "PROTECTEDAREAS.RNC",
            ImageFormat.PNG,
            false,
            "PROTECTEDAREAS.RNC"
        )
    ),
    PROTECTION_BIOTOPE(
        153,
        geoplateformeInfos = GeoplateformeInfos(
            "PROTECTEDAREAS.APB",
            ImageFormat.PNG,
            false,
            "PROTECTEDAREAS.APB"
        )
    ),
    HABITATS_NATURELS(
        47,
        geoplateformeInfos = GeoplateformeInfos(
            "PROTECTEDAREAS.APHN",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    NATURA2000_OISEAUX(
        154,
        geoplateformeInfos = GeoplateformeInfos(
            "PROTECTEDAREAS.ZPS",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    NATURA2000_HABITATS(
        155,
        geoplateformeInfos = GeoplateformeInfos(
            "PROTECTEDAREAS.SIC",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    UNESCO(
        157,
        geoplateformeInfos = GeoplateformeInfos(
            "PROTECTEDAREAS.UNESCO",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    ZONES_HUMIDES(
        158,
        geoplateformeInfos = GeoplateformeInfos(
            "PROTECTEDAREAS.RAMSAR",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    ZNIEFF1(
        159,
        geoplateformeInfos = GeoplateformeInfos(
            "PROTECTEDAREAS.ZNIEFF1",
            ImageFormat.PNG,
            false,
            "PROTECTEDAREAS.ZNIEFF1"
        )
    ),
    ZNIEFF2(
        160,
        geoplateformeInfos = GeoplateformeInfos(
            "PROTECTEDAREAS.ZNIEFF2",
            ImageFormat.PNG,
            false,
            "PROTECTEDAREAS.ZNIEFF2"
        )
    ),
    /**
     * The relief and land-use overlays use ids 200 to 210, apart from the 15x and 16x
     * protected-area ids.
     */
    COURBES_NIVEAUX(
        200,
        geoplateformeInfos = GeoplateformeInfos(
            "ELEVATION.CONTOUR.LINE",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    /**
     * Passes "estompage_grayscale" as the fourth argument, unlike the "normal" of the entries
     * around it.
     */
    OMBRAGE(
        201,
        geoplateformeInfos = GeoplateformeInfos(
            "ELEVATION.ELEVATIONGRIDCOVERAGE.SHADOW",
            ImageFormat.PNG,
            false,
            "estompage_grayscale"
        )
    ),
    RESEAU_FERROVIAIRE(
        203,
        geoplateformeInfos = GeoplateformeInfos(
            "TRANSPORTNETWORKS.RAILWAYS",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    CARTE_FORESTIERE_V2_2006(
        204,
        geoplateformeInfos = GeoplateformeInfos(
            "LANDCOVER.FORESTINVENTORY.V2",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    REGISTRE_PARCELLAIRE_GRAPHIQUE(
        210,
        geoplateformeInfos = GeoplateformeInfos(
            "LANDUSE.AGRICULTURE.LATEST",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    GEOPARCS(
        234,
        geoplateformeInfos = GeoplateformeInfos(
            "PROTECTEDAREAS.GP",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    PATRIMOIRE_GEOLOGIQUE(
        148,
        geoplateformeInfos = GeoplateformeInfos(
            "PROTECTEDAREAS.INPG",
            ImageFormat.PNG,
            false,
            "normal"
        )
    ),
    /**
     * 549 is the largest id here. Ids are sparse and unordered, so lookups scan every entry
     * instead of indexing by id.
     */
    SITES_INTERET_GEOLOGIQUES(
        549,
        geoplateformeInfos = GeoplateformeInfos(
            "PROTECTEDAREAS.APLG",
            ImageFormat.PNG,
            false,
            "nolegend"
        )
    ),
    /**
     * The last constant. Any entry added after it needs a comma before it.
     */
    SECOURS_FORETS(
        161,
        geoplateformeInfos = GeoplateformeInfos(
            "PROTECTEDAREAS.PRSF",
            ImageFormat.PNG,
            false,
            "POINT RENCONTRE SECOURS FORET"
        )
    )

    /**
     * This semicolon is required because the companion object and members follow the constants.
     */
    ;

    companion object {
        fun fromId(id: Int) = Layer.entries.first { it.id == id }

        @JvmStatic
        fun fromIdOrNull(id: Int) = Layer.entries.firstOrNull { it.id == id }

        @JvmStatic
        fun requiresSubscription(id: Int) = fromId(id).needsSubscription

        /**
         * The elvis turns an unknown id into false. For example, isGeoplateforme(11) is true,
         * isGeoplateforme(10) is false and isGeoplateforme(999) is false.
         */
        fun isGeoplateforme(id: Int) = fromIdOrNull(id)?.isGeoplateforme() ?: false

        @JvmStatic
        fun isServedByTelvarelServer(id: Int) =
            fromIdOrNull(id)?.servedByTelvarelServer ?: false

    }

    /**
     * True for every entry except FR_IGN_CLASSIQUE and SCAN_25. The companion's
     * isGeoplateforme(id) delegates to it.
     */
    fun isGeoplateforme() = this.geoplateformeInfos != null
    /**
     * Computed from telvarelServerId on each read, so it always matches the constructor argument.
     */
    val servedByTelvarelServer
        get() = this.telvarelServerId != null
}
