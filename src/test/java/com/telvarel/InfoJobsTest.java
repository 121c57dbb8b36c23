/*
 * Tests the information screen and nearby controls of the main screen. Each test opens the main
 * screen with its dock expanded and clicks a control, then builds the started activity from the
 * captured intent and checks what it shows or sends. Started intents are consumed in order from
 * the shadow of the activity that launched them, so each check takes the intent it expects. The
 * news test points the app at local servers through a system property, then clears the property
 * and cancels the news timer in a finally block.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telvarel.settings.LongSetting;
import com.telvarel.settings.StringSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The information screen from the main screen's top dock, its pages, mails and debug console, the news and the locked buttons. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    private TelvarelActivity principale;

    @Before
    public void ouvrir() throws Exception {
        principale = AppHost.openMainScreen();
        principale.findViewById(R.id.expandButton).performClick(); // the super dock, with the top row
    }

    /** The map model outlives the test (a process singleton): its dock goes back to the scale bar. */
    @After
    public void replier() {
        principale.showDock(true);
    }

    /**
     * Each call clicks again and builds a new info activity, so a page opened after a setting
     * changes reflects that change.
     */
    private TelvarelInfosActivity pageInfos() {
        principale.findViewById(R.id.page_info_v2).performClick();
        Intent intent = shadowOf(principale).getNextStartedActivity();
        assertEquals(TelvarelInfosActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TelvarelInfosActivity.class, intent).setup().get();
    }

    @Test
    public void infoScreenShowsTheVersionAndOpensItsHelpPageAndLegend() {
        TelvarelInfosActivity infos = pageInfos();
        // The version label must show the app's version string exactly.
        assertEquals(TelvarelActivity.getVersion(), ((TextView) infos.findViewById(R.id.version)).getText().toString());

        infos.findViewById(R.id.page_accueil).performClick();
        Intent page = shadowOf(infos).getNextStartedActivity();
        TelvarelWebActivity web = Robolectric.buildActivity(TelvarelWebActivity.class, page).setup().get();
        // The home page button starts the web activity, which must load the home page URL.
        assertEquals(TelvarelInfosActivity.urlPageAccueil, shadowOf(web.webView).getLastLoadedUrl());

        infos.findViewById(R.id.doc_25).performClick();
        Intent legende = shadowOf(infos).getNextStartedActivity();
        assertEquals(TelvarelImageViewActivity.class.getName(), legende.getComponent().getClassName());
        MyScrollViewImage vue = Robolectric.buildActivity(TelvarelImageViewActivity.class, legende).setup().get().imageView;
        // Drawing once on a bitmap the size of the view is what triggers decoding of the legend,
        // which the next assertion checks.
        vue.draw(new Canvas(Bitmap.createBitmap(vue.getWidth(), vue.getHeight(), Bitmap.Config.ARGB_8888)));
        assertNotNull(ModeleCartes.getInstance().getImageViewCour()); // the legend, decoded at the first drawing
    }

    @Test
    public void legendDrawnBeforeItsLayoutFitsTheViewOnceLaidOut() {
        TelvarelInfosActivity infos = pageInfos();
        infos.findViewById(R.id.doc_25).performClick();
        ActivityController<TelvarelImageViewActivity> legende = Robolectric.buildActivity(TelvarelImageViewActivity.class,
                shadowOf(infos).getNextStartedActivity()).create();
        MyScrollViewImage vue = legende.get().imageView;
        vue.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); // no width yet
        // The rest of the lifecycle lays the view out and gives it a real size.
        legende.start().postCreate(null).resume().visible();
        vue.draw(new Canvas(Bitmap.createBitmap(vue.getWidth(), vue.getHeight(), Bitmap.Config.ARGB_8888)));
        // A positive horizontal scale shows the image was fitted once the view had a width, even
        // after the earlier draw on a 1×1 bitmap.
        assertTrue(vue.scaleX > 0);
    }

    @Test
    public void supportMailsCarryTheSystemInfoAndTheZippedLogs() throws Exception {
        TelvarelInfosActivity infos = pageInfos();
        infos.findViewById(R.id.goto_mail_udid).performClick();
        // The mail button starts an intent that carries the actual send intent as its
        // EXTRA_INTENT.
        Intent iuid = shadowOf(infos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, iuid.getAction());
        assertEquals("support.android@mail.example", iuid.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body must not be empty; it carries the system information.
        assertFalse(iuid.getStringExtra(Intent.EXTRA_TEXT).isEmpty());

        Logger journal = Logger.getLogger(InfoJobsTest.class); // as the app's classes log
        // One line goes to the event log and one to the cloud log, so the zip can be checked for
        // keeping them apart.
        journal.trace("événement");
        journal.traceCloud("synchronisation");
        infos.findViewById(R.id.page_debug).performClick();
        Intent debug = shadowOf(infos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Exactly one attachment, the zip of the logs.
        assertEquals(1, debug.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        try (ZipFile zip = new ZipFile(new File(TileCache.getTelvarelDir(), "log.zip"))) {
            String evenements = new String(zip.getInputStream(zip.getEntry("log/event.log")).readAllBytes(), StandardCharsets.UTF_8);
            String cloud = new String(zip.getInputStream(zip.getEntry("log/cloud.log")).readAllBytes(), StandardCharsets.UTF_8);
            // The event log must hold the logger's class name with the message, and the cloud
            // message must appear only in the cloud log.
            assertTrue(evenements.contains("InfoJobsTest : événement") && !evenements.contains("synchronisation"));
            assertTrue(cloud.contains("synchronisation"));
        }
    }

    @Test
    public void debugConsoleOnlyWithTheDebugCommandAndItClearsTheLog() {
        // Without the debug command, the console button stays invisible.
        assertEquals(View.INVISIBLE, pageInfos().findViewById(R.id.force_exit).getVisibility());
        SettingsRepository.set(StringSetting.CLOUD_COMMAND, "Debug");
        TelvarelInfosActivity infos = pageInfos();
        infos.findViewById(R.id.force_exit).performClick();
        // The console is started from the main activity, so its intent is read from the main
        // activity's shadow and not from the info page's.
        Intent intent = shadowOf(principale).getNextStartedActivity();
        assertEquals(TelvarelDebugActivity.class.getName(), intent.getComponent().getClassName());

        TelvarelDebugActivity console = Robolectric.buildActivity(TelvarelDebugActivity.class, intent).setup().get();
        TextView texte = console.findViewById(R.id.debugscreen);
        // The console shows the current debug log text.
        assertEquals(Logger.getDebug(), texte.getText().toString());
        console.findViewById(R.id.debug_clear).performClick();
        // After clearing, the text still equals the log, which no longer holds the entries written
        // earlier by resume.
        assertEquals(Logger.getDebug(), texte.getText().toString());
        assertFalse(texte.getText().toString().contains("onResume"));
    }

    @Test
    public void newerNewsLightTheBubbleAndReadingThemClearsIt() throws Exception {
        // The try block closes the servers. The finally block clears the address and cancels the
        // news timer, so no scheduled check runs on into later tests.
        try (ServeursLocaux serveurs = new ServeursLocaux()) {
            System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
            News.startNews(false);
            // Idling the main looper lets the news check and its result run before the assertions.
            shadowOf(Looper.getMainLooper()).idle();
            // The server's call list is the failure message, so a failure shows which calls were
            // made.
            assertTrue(serveurs.appels.toString(), serveurs.appels.contains("HEAD /news/android/en/ -> 200"));
            assertTrue(News.isNewsOn());
            View bulle = principale.findViewById(R.id.notificationBubbleImageView);
            assertEquals(View.VISIBLE, bulle.getVisibility());

            // The info button opens the news web view and stores a read date, which hides the
            // bubble.
            principale.findViewById(R.id.info_v2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(principale).getNextStartedActivity();
            assertEquals(WebViewNews.class.getName(), intent.getComponent().getClassName());
            assertEquals(View.GONE, bulle.getVisibility());
            // A positive read date in the settings marks the news as read.
            assertTrue(SettingsRepository.get(LongSetting.READ_NEWS_DATE) > 0);
            // Read, the same news no longer light the bubble.
            News.verifNews();
            assertFalse(News.isNewsOn());
        } finally {
            System.clearProperty(Serveurs.PROPRIETE);
            News.timer.cancel();
        }
    }

    @Test
    public void lockedCameraButtonExplainsThePremiumFunctionWithItsHelpPage() {
        // A click on the locked button shows a dialog whose message is the text for marker
        // functions.
        principale.findViewById(R.id.repere_camera).performClick();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(principale.getString(R.string.fonctions_reperes), shadowOf(message).getMessage().toString());
        // The neutral button leads to the help page. Idling lets the posted start of that page run
        // before the intent is read.
        message.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent aide = shadowOf(principale).getNextStartedActivity();
        // The help is a local asset page, opened by its URL.
        assertEquals("file:///android_asset/fr_page_repere.html", aide.getDataString());
    }
}
