/*
 * Stand-in for Google Drive v3, part of ServeursLocaux: one Drive kept in memory, for the calls that
 * Cloud.java and MyFile make (drive/v3/files and upload/drive/v3/files, drive/v3/changes):
 * - files.list with the q terms they send (mimeType='..', name='..', name contains '..', '..' in parents,
 *   trashed=false, joined by and), pageSize and pageToken; the spaces and fields parameters are not
 *   applied: every file is listed with all its fields;
 * - files.create and files.update of the metadata, and with media through the resumable upload that the
 *   client library uses (the metadata, then a PUT of the content to the Location answered);
 * - files.get of the metadata, or of the content with alt=media; files.delete, with a folder's content;
 * - changes.getStartPageToken and changes.list: each create, update or delete is one change, the token is
 *   the number of the next change.
 * A body sent gzip-encoded, as the client library sends its metadata, is unzipped. Each file's version
 * starts at 1 and grows with each change. A call without the token that ShadowGoogleAuthUtil hands to the
 * device's Google account is refused (401). The changes list holds what the Drive's own changes feed holds
 * (file id, removed, time, file); a test changes a file as another device would with modifier.
 */
package com.telvarel;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.Change;
import com.google.api.services.drive.model.ChangeList;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.StartPageToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

final class ServeurDrive implements ServeursLocaux.Service {

    /** The OAuth token of the device's Google account (ShadowGoogleAuthUtil), the only one accepted. */
    static final String JETON = "jeton-drive-appareil";
    private static final Pattern EGAL = Pattern.compile("(\\w+)\\s*=\\s*'(.*)'");
    private static final Pattern CONTIENT = Pattern.compile("name\\s+contains\\s+'(.*)'");
    private static final Pattern PARENT = Pattern.compile("'(.*)'\\s+in\\s+parents");
    private final JsonFactory json = JacksonFactory.getDefaultInstance();

    /** The files and folders by id, with their content. */
    final Map<String, File> fichiers = new LinkedHashMap<>();
    final Map<String, byte[]> contenus = new HashMap<>();
    private final List<Change> changements = new ArrayList<>();
    /** Resumable uploads begun: the metadata sent, by upload id. */
    private final Map<String, File> televersements = new HashMap<>();

    @Override
    public synchronized ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) throws IOException {
        String chemin = appel.chemin;
        boolean envoi = chemin.startsWith("/upload/drive/v3/files");
        if (!envoi && !chemin.startsWith("/drive/v3/")) return null;
        if (!("Bearer " + JETON).equals(appel.entetes.getFirst("Authorization"))) return erreur(401, "Invalid Credentials");
        String methode = appel.entetes.containsKey("X-HTTP-Method-Override") ? appel.entetes.getFirst("X-HTTP-Method-Override") : appel.methode;
        String id = chemin.matches("/(upload/)?drive/v3/files/[^/]+") ? chemin.substring(chemin.lastIndexOf('/') + 1) : null;
        if (chemin.equals("/drive/v3/changes/startPageToken")) {
            return ok(new StartPageToken().setStartPageToken(jeton()));
        }
        if (chemin.equals("/drive/v3/changes")) {
            int depuis = Integer.parseInt(appel.parametre("pageToken")) - 1;
            // All changes from the token on come in one page, with newStartPageToken, and pageSize
            // is not read; Drive instead pages changes.list, giving nextPageToken on each page but
            // the last and newStartPageToken only on the last.
            return ok(new ChangeList().setChanges(new ArrayList<>(changements.subList(Math.min(depuis, changements.size()), changements.size())))
                    .setNewStartPageToken(jeton()));
        }
        if (envoi && appel.parametre("upload_id") != null) {
            File meta = televersements.remove(appel.parametre("upload_id"));
            if (meta == null) return erreur(404, "Upload not found");
            // Any call carrying upload_id takes its whole body as the content and completes the
            // upload at once; Drive also accepts the content in chunks with Content-Range,
            // answering 308 until the last one, which this stub never does.
            return ok(ecrire(meta.getId(), meta, appel.corps));
        }
        if (!chemin.matches("/(upload/)?drive/v3/files(/[^/]+)?")) return erreur(404, "Not Found");
        if (id != null && !fichiers.containsKey(id)) return erreur(404, "File not found: " + id);
        switch (methode) {
            case "GET":
                if (id != null) {
                    if ("media".equals(appel.parametre("alt"))) {
                        // The content always comes as application/octet-stream here, whereas Drive
                        // serves it with the file's own mimeType.
                        return new ServeursLocaux.Reponse(200, "application/octet-stream", contenus.getOrDefault(id, new byte[0]));
                    }
                    return ok(fichiers.get(id));
                }
                return ok(lister(appel));
            case "POST":
            case "PATCH":
                byte[] corps = "gzip".equals(appel.entetes.getFirst("Content-Encoding"))
                        ? new GZIPInputStream(new ByteArrayInputStream(appel.corps)).readAllBytes() : appel.corps;
                File meta = corps.length == 0 ? new File() : json.fromString(new String(corps, StandardCharsets.UTF_8), File.class);
                if (!envoi) return ok(ecrire(id, meta, null));
                String televersement = UUID.randomUUID().toString();
                televersements.put(televersement, meta.setId(id));
                ServeursLocaux.Reponse reponse = ServeursLocaux.Reponse.vide(200);
                reponse.entetes.put("Location", "http://" + appel.entetes.getFirst("Host")
                        + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + televersement);
                return reponse;
            case "DELETE":
                supprimer(id);
                return ServeursLocaux.Reponse.vide(204);
            default:
                return erreur(405, "Method not allowed");
        }
    }

    /**
     * Another device's change of a file's content, as the app would upload it: the file is looked up by
     * name, its version grows and the change is listed.
     */
    synchronized void modifier(String nom, byte[] contenu) {
        for (File f : fichiers.values()) {
            if (f.getName().equals(nom)) {
                ecrire(f.getId(), new File(), contenu);
                return;
            }
        }
        throw new IllegalArgumentException(nom + " is not on the Drive");
    }

    /** The content of the file of that name, null when there is none. */
    synchronized String contenu(String nom) {
        for (File f : fichiers.values()) {
            if (f.getName().equals(nom)) return new String(contenus.getOrDefault(f.getId(), new byte[0]), StandardCharsets.UTF_8);
        }
        return null;
    }

    /** Creates the file (id null) or updates the given fields of an existing one, then its content when sent. */
    private File ecrire(String id, File meta, byte[] contenu) {
        File f = id == null ? new File().setId(UUID.randomUUID().toString().replace("-", "")).setVersion(0L)
                .setMimeType("application/octet-stream").setTrashed(false) : fichiers.get(id);
        meta.forEach((champ, valeur) -> {
            if (!champ.equals("id")) f.set(champ, valeur);
        });
        if (f.getParents() == null) f.setParents(new ArrayList<>(List.of("root")));
        if (contenu != null) {
            contenus.put(f.getId(), contenu);
            f.setSize((long) contenu.length);
        }
        f.setVersion(f.getVersion() + 1).setModifiedTime(new DateTime(System.currentTimeMillis()));
        fichiers.put(f.getId(), f);
        changements.add(new Change().setFileId(f.getId()).setRemoved(false).setFile(f.clone()).setTime(f.getModifiedTime()));
        return f;
    }

    /** Deletes the file, and a folder's files and folders first. */
    private void supprimer(String id) {
        for (File f : new ArrayList<>(fichiers.values())) {
            if (f.getParents().contains(id)) supprimer(f.getId());
        }
        fichiers.remove(id);
        contenus.remove(id);
        changements.add(new Change().setFileId(id).setRemoved(true).setTime(new DateTime(System.currentTimeMillis())));
    }

    private FileList lister(ServeursLocaux.Appel appel) {
        List<File> trouves = new ArrayList<>();
        for (File f : fichiers.values()) {
            if (satisfait(f, appel.parametre("q"))) trouves.add(f);
        }
        int debut = appel.parametre("pageToken") == null ? 0 : Integer.parseInt(appel.parametre("pageToken"));
        int taille = appel.parametre("pageSize") == null ? 100 : Integer.parseInt(appel.parametre("pageSize"));
        int fin = Math.min(trouves.size(), debut + taille);
        return new FileList().setFiles(new ArrayList<>(trouves.subList(Math.min(debut, fin), fin)))
                .setNextPageToken(fin < trouves.size() ? String.valueOf(fin) : null);
    }

    /** Whether the file meets every term of the query; a term of another kind is refused. */
    private static boolean satisfait(File f, String q) {
        if (q == null || q.isBlank()) return true;
        for (String terme : q.trim().split("\\s+and\\s+")) {
            Matcher m;
            if (terme.matches("trashed\\s*=\\s*false")) {
                if (Boolean.TRUE.equals(f.getTrashed())) return false;
            } else if ((m = CONTIENT.matcher(terme)).matches()) {
                // Any substring of the name matches here, with case counting; Drive's name
                // contains matches only from the start of the name or of its words.
                if (!f.getName().contains(valeur(m.group(1)))) return false;
            } else if ((m = PARENT.matcher(terme)).matches()) {
                if (!f.getParents().contains(valeur(m.group(1)))) return false;
            } else if ((m = EGAL.matcher(terme)).matches() && (m.group(1).equals("name") || m.group(1).equals("mimeType"))) {
                if (!valeur(m.group(2)).equals(m.group(1).equals("name") ? f.getName() : f.getMimeType())) return false;
            } else {
                // Drive accepts query terms beyond these five forms, such as on modifiedTime or
                // other fields; here any such term throws out of repondre instead of filtering the
                // list.
                throw new IllegalArgumentException("Invalid query term: " + terme);
            }
        }
        return true;
    }

    private static String valeur(String litteral) {
        return litteral.replace("\\'", "'");
    }

    /** The start page token: what the app has seen of the Drive when it holds the same. */
    synchronized String jeton() {
        return String.valueOf(changements.size() + 1);
    }

    private ServeursLocaux.Reponse ok(Object modele) throws IOException {
        return ServeursLocaux.Reponse.json(200, json.toString(modele));
    }

    private static ServeursLocaux.Reponse erreur(int code, String message) {
        return ServeursLocaux.Reponse.json(code, "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}");
    }
}
