package com.ixvoza.kolayreklam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvoza.kolayreklam.view.EntranceAct;
import com.ixvoza.kolayreklam.view.SplashAct;

import org.junit.Test;

public class EntryJobsTest extends AppTestBase {

    @Test
    public void splashWithTheAppsVersionOpensEntrance() {
        SplashAct splash = start(SplashAct.class, new Intent());
        EntranceAct entrance = follow(splash, EntranceAct.class);
        assertEquals("", text(entrance, R.id.msisdn));
    }
}
