/*
 * Stand-in for the news pages (News, WebViewNews), part of ServeursLocaux: /news/android/{lang}/ is
 * the page stubs/data/news/{lang}/index.html, its Last-Modified the file's date, as a web server
 * gives it (HEAD for News.verifNews, GET for the page).
 */
package com.telvarel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

final class ServeurNouvelles implements ServeursLocaux.Service {

    private static final String CHEMIN = "/news/android/";

    @Override
    public ServeursLocaux.Reponse repondre(ServeursLocaux.Appel appel) throws IOException {
        if (!appel.chemin.startsWith(CHEMIN)) return null;
        Path page = Paths.get("stubs/data/news", appel.chemin.substring(CHEMIN.length()), "index.html");
        if (!Files.isRegularFile(page)) return ServeursLocaux.Reponse.vide(404);
        ServeursLocaux.Reponse reponse = new ServeursLocaux.Reponse(200, "text/html; charset=utf-8", Files.readAllBytes(page));
        reponse.entetes.put("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                Files.getLastModifiedTime(page).toInstant().atZone(ZoneOffset.UTC)));
        return reponse;
    }
}
