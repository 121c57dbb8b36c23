/*
 * Checks how licence-server replies, OpenLS geocoding answers and the map filter are read, using
 * hand-built inputs. reponse wraps key/value pairs in a plist dictionary for
 * MessageServeurLicenceHandler, and the tests read which class and statut it chose; licence then
 * picks one parsed licence by its code. IGN_OpenLS is a singleton, so each of its calls replaces
 * the result list that the next read sees.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvarel.subscriptions.restoration.RestorationBackendStatus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Licence-server replies, IGN OpenLS answers and the map choice of "show on map". */
@RunWith(RobolectricTestRunner.class)
public class TrackScreensTest {

    private static InputStream flux(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Arguments alternate key, value, and an odd count runs clesValeurs[i + 1] past the end of the
     * array; both go into the XML unescaped, so they must not contain < or &.
     */
    private static MessageServeurLicence reponse(String... clesValeurs) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>");
        for (int i = 0; i < clesValeurs.length; i += 2)
            sb.append("<key>").append(clesValeurs[i]).append("</key><string>").append(clesValeurs[i + 1]).append("</string>");
        return new MessageServeurLicenceHandler().parse(flux(sb.append("</dict></plist>").toString()));
    }

    /**
     * Returns the first licence with that code; when none matches, the error message lists the
     * parsed licences.
     */
    private static Licence licence(MessageLicence msg, String code) {
        for (Licence l : msg.licences) if (l.code.equals(code)) return l;
        throw new AssertionError(code + " absent de " + msg.licences);
    }

    @Test
    public void ignKeyReplyGivesTheRestrictedIgnLicenceWithItsKey() {
        // A reply with cle and no transaction key becomes MessageCleSansTransaction, and its
        // status passes the check even though no statut key was sent.
        MessageServeurLicence msg = reponse("cle", "6686283066916581896", "date", "2013-09-08T09:22:48Z", "md_k", "2", "message", "Licence limitée");
        assertTrue(msg instanceof MessageCleSansTransaction);
        assertTrue(((MessageLicence) msg).statut.isCorrectOrNotTransmitted());

        Licence mienne = new Licence(Licence.CODE_LICENCE_IGN);
        // The key reaches the local IGN licence through synchronizeWithServerVersion, which also
        // makes it report the restricted state.
        mienne.synchronizeWithServerVersion(licence((MessageLicence) msg, Licence.CODE_LICENCE_IGN));
        assertTrue(mienne.isAnIgnRestrictedLicense());
        assertEquals("6686283066916581896", mienne.getIgnKeyOrNull());
    }

    @Test
    public void transactionRepliesCarryTheirStatusAndLicences() {
        // Keys lose their last dotted part: the one ending .stock.40 is found under the code
        // ending .stock. The dates alone don't set the type: 2000 and 2001 are both past, yet they
        // give PERMANENTE and PERIME.
        MessageLicence restauree = (MessageLicence) reponse("RESTORE_TRANSACTIONS", "1", "statut", "2",
                "com.telvarel.opt.stock.40", "2999-01-01T00:00:00Z", "com.telvarel.amax.module", "2000-01-01T00:00:00Z",
                "com.telvarel.opt.litto.an", "2001-01-01T00:00:00Z");
        assertTrue(restauree instanceof MessageAvecTransaction);
        assertEquals(RestorationBackendStatus.RESTORED, restauree.statut);
        assertEquals(Licence.TypeLicence.COMPLET_AN, licence(restauree, "com.telvarel.opt.stock").type);
        assertEquals(Licence.TypeLicence.PERMANENTE, licence(restauree, "com.telvarel.amax").type);
        assertEquals(Licence.TypeLicence.PERIME, licence(restauree, "com.telvarel.opt.litto").type);

        // a refused purchase is neither dispatched nor acknowledged
        MessageLicence refusee = (MessageLicence) reponse("GET_PURCHASE_INFORMATION", "1", "statut", "0");
        assertTrue(refusee.isAchat());
        assertFalse(refusee.statut.isCorrectOrNotTransmitted());
        // A statut that is not a number, here oui, fails the check just as 0 does.
        assertFalse(((MessageLicence) reponse("transaction_id", "x", "statut", "oui")).statut.isCorrectOrNotTransmitted());

        // A reply whose only key is jeton becomes a MessageJeton, and getMessage returns the
        // jeton's value.
        MessageLicence jeton = (MessageLicence) reponse("jeton", "AB12CD");
        assertTrue(jeton instanceof MessageJeton);
        assertEquals("AB12CD", jeton.getMessage());
    }

    @Test
    public void openLsAnswerGivesItsAddressesAndAReverseAnswerTheFirstOne() {
        String xls = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xls:XLS xmlns:xls=\"http://www.opengis.net/xls\" xmlns:gml=\"http://www.opengis.net/gml\" version=\"1.2\">"
                + "<xls:Response version=\"1.2\"><xls:GeocodeResponse><xls:GeocodeResponseList numberOfGeocodedAddresses=\"2\">"
                + "<xls:GeocodedAddress><gml:Point><gml:pos>48.845 2.424</gml:pos></gml:Point><xls:Address countryCode=\"StreetAddress\">"
                + "<xls:StreetAddress><xls:Building number=\"73\"/><xls:Street>avenue de Paris</xls:Street></xls:StreetAddress>"
                + "<xls:Place type=\"Municipality\">Saint-Mandé</xls:Place><xls:Place type=\"Departement\">94</xls:Place><xls:PostalCode>94160</xls:PostalCode>"
                + "</xls:Address></xls:GeocodedAddress>"
                + "<xls:GeocodedAddress><gml:Point><gml:pos>45.19 5.72</gml:pos></gml:Point><xls:Address countryCode=\"StreetAddress\">"
                + "<xls:StreetAddress><xls:Street/></xls:StreetAddress><xls:Place type=\"Municipality\">Grenoble</xls:Place><xls:Place type=\"Departement\">38</xls:Place>"
                + "</xls:Address></xls:GeocodedAddress></xls:GeocodeResponseList></xls:GeocodeResponse></xls:Response></xls:XLS>";
        // Two geocoded addresses, read in document order.
        IGN_OpenLS ols = IGN_OpenLS.getInstance();
        assertTrue(ols.retour_transfert(flux(xls), new Transfert_http.HttpStatusResponse()));
        List<TelvarelSearchActivity.ResultatRecherche> r = ols.getResultatsRecherche();
        // The first name joins building number, street and municipality, with PostalCode as its
        // sub-name; the second address has an empty Street and no PostalCode, and its sub-name is
        // the Departement place, 38.
        assertEquals(2, r.size());
        assertEquals("73 avenue de Paris, Saint-Mandé", r.get(0).getName());
        assertEquals("94160", r.get(0).getSubName());
        // gml:pos holds latitude, then longitude: 48.845 2.424 gives latitude 48.845.
        assertEquals(48.845, r.get(0).latitude, 1e-9);
        assertEquals(5.72, r.get(1).longitude, 1e-9);
        assertEquals("38", r.get(1).getSubName());

        // A body that is not OpenLS XML returns false and empties the list.
        assertFalse(ols.retour_transfert(flux("<html>502</html>"), new Transfert_http.HttpStatusResponse()));
        assertEquals(0, ols.getResultatsRecherche().size());

        // typed coordinates are a result with no request
        ols.aiguille_recherche("45.5, 6.25");
        // The text splits at the comma into latitude 45.5 and longitude 6.25.
        assertEquals(1, ols.getResultatsRecherche().size());
        assertEquals(6.25, ols.getResultatsRecherche().get(0).longitude, 1e-9);
    }

    @Test
    public void showOnMapOffersOnlyTheBaseMapsCoveringThePlace() {
        // Fills the static layer table that cartesCouvrant and layerHashMap read.
        PyramidConfig.initialize();
        List<LayerDescriptor> grenoble = SelectionCoucheDialog.cartesCouvrant(new LocationCoordinate2D(45.19, 5.72), 15);
        assertFalse(grenoble.isEmpty());
        // Every base map offered must be opaque and selectable.
        for (LayerDescriptor carte : grenoble) assertTrue(carte.isOpaque() && carte.isSelectionnable());
        assertTrue(grenoble.contains(PyramidConfig.layerHashMap.get(10)));
        // A point in the South Atlantic, at the same 15 as above, lies under no base map and gives
        // an empty list, not null.
        assertTrue(SelectionCoucheDialog.cartesCouvrant(new LocationCoordinate2D(-40, -30), 15).isEmpty());
    }
}
