package com.telvarel;

import android.app.Application;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A3, A7 and C8: the values published in Remote Config's console (ServeurConfig, on the stand-in
 * server) reach the app and do what the code makes of them.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServeursLocaux serveurs;

    @Before
    public void demarrerLesServeurs() throws Exception {
        serveurs = new ServeursLocaux();
        System.setProperty(Serveurs.PROPRIETE, serveurs.adresse());
    }

    @After
    public void fermer() {
        System.clearProperty(Serveurs.PROPRIETE);
        serveurs.close();
    }

    /** A7: a minimum above this version (319) in the console, an update on Play: the main screen starts Play's update flow. */
    @Test
    public void minimumAboveThisVersionStartsPlaysUpdateFlow() throws Exception {
        serveurs.config.publier("immediateMinimumVersionAndroid", "320");
        FakeAppUpdateManager play = ShadowAppUpdateManagerFactory.play(app);
        play.setUpdateAvailable(320);
        AppHost.openMainScreen();
        AppHost.attendre(100, play::isImmediateFlowVisible, "Play's immediate update flow");
    }
}
