/*
 * Stand-in for the app's account server (backend.example): accounts, tokens, profiles, entitlements, part of ServeursLocaux.
 * In memory, from what the app sends (paths and bodies as the Retrofit interfaces of the app declare them):
 * - POST /api/user creates an account (403 user_already_exists when the e-mail is taken); DELETE /api/user removes
 *   the bearer's account;
 * - POST /oauth/token/ answers new tokens (expires_in 3600 s) for the password grant with the account's e-mail and
 *   password, or for the refresh grant with a refresh token that it issued (then used up), else 400;
 * - POST /auth/client/ takes a Facebook access token (source_id), finds the account of the Facebook user whom
 *   Facebook's sign-in handed that token (see facebook), creating it if there is none, and answers tokens;
 * - GET and PUT /api/telvarel/user/profile read and change the bearer's account (PUT: 403 when the new e-mail is
 *   another account's); POST /api/user/logout/ revokes the bearer's tokens; POST /api/user/reset-password/ takes a
 *   known e-mail (else 404);
 * - POST /api/telvarel/user/update-user-on-login?device_id= registers the device with the bearer's account: "ok",
 *   "ignrando_id_collision" when the device is already another account's (the IGNrando purchases of a device are its
 *   first account's), 403 too_many_devices past APPAREILS_MAX devices;
 * - GET /api/telvarel/user/activated-features/{deviceId} answers the features that the bearer's account was granted:
 *   none and no map unless a test's own call to accorder grants one.
 * A call that needs a bearer gets 401 when its access token is unknown, revoked or expired (see expirer).
 */
package com.telvarel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

final class ServeurComptes implements ServeursLocaux.Service {

    /** The devices that one account may have. */
    static final int APPAREILS_MAX = 3;
    private static final long DUREE_JETON = 3600;

    private static final class Compte {
        String prenom, nom, email, motDePasse;
        final Set<String> appareils = new LinkedHashSet<>();
        final Set<String> fonctions = new LinkedHashSet<>();
    }

    /** An access token, its account, its refresh token and its end (ms). */
    private static final class Session {
        final Compte compte;
        final String rafraichissement;
        long fin;

        Session(Compte compte) {
            this.compte = compte;
            rafraichissement = UUID.randomUUID().toString();
            fin = System.currentTimeMillis() + DUREE_JETON * 1000;
        }
    }

    private final List<Compte> comptes = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** The Facebook users by the access tokens that Facebook's sign-in (its stand-in) handed them: token -> e-mail. */
    final Map<String, String> facebook = new ConcurrentHashMap<>();

    /** A test's own call: grants the feature (such as "offline_maps") to the account of that e-mail. */
    synchronized void accorder(String email, String fonction) {
        compte(email).fonctions.add(fonction);
    }

    /** A test's own call: every access token issued so far reaches its end, as when its expires_in has passed. */
    synchronized void expirer() {
        for (Session session : sessions.values()) session.fin = 0;
    }

    @Override
    public synchronized ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) {
        String quoi = appel.methode + " " + appel.chemin;
        switch (quoi) {
            case "POST /api/user":
                return creer(appel);
            case "POST /oauth/token/":
                return jetons(appel);
            case "POST /auth/client/": {
                String email = facebook.get(String.valueOf(appel.parametre("source_id")));
                if (!"facebook".equals(appel.parametre("source")) || email == null) return erreur(400, "invalid_token");
                inscrire("", "", email, null);
                return ouvrir(compte(email));
            }
            case "POST /api/user/reset-password/":
                return ServeursLocaux.Reponse.vide(compte(appel.parametre("email")) != null ? 200 : 404);
            default:
                break;
        }
        boolean compteActivites = quoi.startsWith("GET /api/telvarel/user/activated-features/");
        if (!compteActivites && !List.of("GET /api/telvarel/user/profile", "PUT /api/telvarel/user/profile",
                "POST /api/telvarel/user/update-user-on-login", "POST /api/user/logout/", "DELETE /api/user").contains(quoi)) {
            return null;
        }
        String porteur = appel.entetes.getFirst("Authorization");
        Session session = porteur == null ? null : sessions.get(porteur.replaceFirst("^Bearer ", ""));
        if (session == null || session.fin < System.currentTimeMillis()) return erreur(401, "invalid_token");
        Compte compte = session.compte;
        if (compteActivites) {
            List<String> fonctions = new ArrayList<>();
            for (String id : compte.fonctions) fonctions.add("{\"id\":" + JSONObject.quote(id) + ",\"is_activated\":true}");
            return ServeursLocaux.Reponse.json(200, "{\"features\":[" + String.join(",", fonctions) + "],\"maps\":[]}");
        }
        switch (quoi) {
            case "GET /api/telvarel/user/profile":
                return ServeursLocaux.Reponse.json(200, "{\"firstname\":" + JSONObject.quote(compte.prenom) + ",\"lastname\":"
                        + JSONObject.quote(compte.nom) + ",\"email\":" + JSONObject.quote(compte.email) + "}");
            case "PUT /api/telvarel/user/profile": {
                Compte autre = compte(appel.parametre("email"));
                if (autre != null && autre != compte) return erreur(403, "user_already_exists");
                compte.prenom = appel.parametre("firstname");
                compte.nom = appel.parametre("lastname");
                compte.email = appel.parametre("email");
                return ServeursLocaux.Reponse.vide(200);
            }
            case "POST /api/telvarel/user/update-user-on-login": {
                String appareil = appel.parametre("device_id");
                for (Compte autre : comptes) {
                    if (autre != compte && autre.appareils.contains(appareil)) {
                        return ServeursLocaux.Reponse.json(200, JSONObject.quote("ignrando_id_collision"));
                    }
                }
                if (!compte.appareils.contains(appareil) && compte.appareils.size() >= APPAREILS_MAX) {
                    return erreur(403, "too_many_devices");
                }
                compte.appareils.add(appareil);
                return ServeursLocaux.Reponse.json(200, JSONObject.quote("ok"));
            }
            case "POST /api/user/logout/":
                sessions.values().remove(session);
                return ServeursLocaux.Reponse.vide(200);
            default: // DELETE /api/user
                comptes.remove(compte);
                sessions.values().removeIf(s -> s.compte == compte);
                return ServeursLocaux.Reponse.vide(204);
        }
    }

    private ServeursLocaux.Reponse creer(ServeursLocaux.Appel appel) {
        String email = appel.parametre("email");
        String motDePasse = appel.parametre("password");
        if (email == null || email.isEmpty() || motDePasse == null || motDePasse.isEmpty()) return erreur(400, "invalid_request");
        boolean cree = inscrire(appel.parametre("firstname"), appel.parametre("lastname"), email, motDePasse);
        return cree ? ServeursLocaux.Reponse.vide(201) : erreur(403, "user_already_exists");
    }

    /** Creates the account unless the e-mail is taken, as POST /api/user does; a test calls it for an account made elsewhere. */
    synchronized boolean inscrire(String prenom, String nom, String email, String motDePasse) {
        if (compte(email) != null) return false;
        Compte compte = new Compte();
        compte.prenom = prenom;
        compte.nom = nom;
        compte.email = email;
        compte.motDePasse = motDePasse;
        comptes.add(compte);
        return true;
    }

    /** The token endpoint: the password grant, or the refresh grant with a refresh token that was issued here. */
    private ServeursLocaux.Reponse jetons(ServeursLocaux.Appel appel) {
        if ("password".equals(appel.parametre("grant_type"))) {
            Compte compte = compte(appel.parametre("username"));
            if (compte == null || compte.motDePasse == null || !compte.motDePasse.equals(appel.parametre("password"))) {
                return erreur(400, "invalid_grant");
            }
            return ouvrir(compte);
        }
        if ("refresh_token".equals(appel.parametre("grant_type"))) {
            for (Map.Entry<String, Session> entree : sessions.entrySet()) {
                if (entree.getValue().rafraichissement.equals(appel.parametre("refresh_token"))) {
                    sessions.remove(entree.getKey());
                    return ouvrir(entree.getValue().compte);
                }
            }
            return erreur(400, "invalid_grant");
        }
        return erreur(400, "unsupported_grant_type");
    }

    /** A new session for the account: its tokens as the token endpoint answers them. */
    private ServeursLocaux.Reponse ouvrir(Compte compte) {
        Session session = new Session(compte);
        String acces = UUID.randomUUID().toString();
        sessions.put(acces, session);
        return ServeursLocaux.Reponse.json(200, "{\"access_token\":\"" + acces + "\",\"token_type\":\"Bearer\",\"expires_in\":"
                + DUREE_JETON + ",\"refresh_token\":\"" + session.rafraichissement + "\"}");
    }

    private Compte compte(String email) {
        for (Compte compte : comptes) {
            if (compte.email.equalsIgnoreCase(String.valueOf(email))) return compte;
        }
        return null;
    }

    private static ServeursLocaux.Reponse erreur(int code, String erreur) {
        return ServeursLocaux.Reponse.json(code, "{\"error\":\"" + erreur + "\"}");
    }
}
