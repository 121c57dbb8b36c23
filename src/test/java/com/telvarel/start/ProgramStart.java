package com.telvarel.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.telvarel.TelvarelBootActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
    @Test
    public void probe() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.ProviderInfo[] ps = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        java.util.Arrays.sort(ps, (a, b) -> b.initOrder - a.initOrder);
        for (android.content.pm.ProviderInfo p : ps) {
            System.out.println("PROVIDER " + p.name + " " + p.authority);
            if (p.name.contains("FileProvider")) continue;
            Robolectric.setupContentProvider((Class) Class.forName(p.name), p.authority);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.telvarel", TelvarelBootActivity.class.getName());
        ActivityController<TelvarelBootActivity> c = Robolectric.buildActivity(TelvarelBootActivity.class, launcher).setup();
        TelvarelBootActivity boot = c.get();
        ShadowActivity sa = Shadows.shadowOf(boot);
        ShadowActivity.PermissionsRequest prev = null;
        for (int k = 0; k < 3; k++) {
            ShadowActivity.PermissionsRequest req = sa.getLastRequestedPermission();
            if (req == prev) req = null; prev = req;
            System.out.println("REQ " + (req == null ? null : java.util.Arrays.toString(req.requestedPermissions)));
            if (req == null) break;
            Shadows.shadowOf(boot.getApplication()).grantPermissions(req.requestedPermissions);
            int[] g = new int[req.requestedPermissions.length];
            boot.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, g);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 40; i++) { Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20); }
        Intent next = Shadows.shadowOf(boot.getApplication()).getNextStartedActivity();
        System.out.println("NEXT " + next);
        while (next != null && !next.getComponent().getClassName().contains("Activity")) next = Shadows.shadowOf(boot.getApplication()).getNextStartedActivity();
        System.out.println("NEXT " + next);
        Activity conn = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        for (int i = 0; i < 20; i++) { Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20); }
        android.view.View skip = conn.findViewById(com.telvarel.R.id.homeSkipButton);
        System.out.println("SKIP " + skip + " " + (skip == null ? "" : skip.isShown()));
        skip.performClick();
        for (int i = 0; i < 20; i++) { Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20); }
        next = Shadows.shadowOf(boot.getApplication()).getNextStartedActivity();
        System.out.println("NEXT2 " + next);
        Activity main = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        for (int i = 0; i < 40; i++) { Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20); }
        System.out.println("MAIN " + main + " " + main.findViewById(com.telvarel.R.id.carte_view));
    }
}
