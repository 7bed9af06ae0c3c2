package nl.tortatia.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import nl.tortatia.android.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(TortatiaTestRunner.class)
@Config(application = Application.class)
public class PrefsSmokeTest {
    @Test
    public void savesAndReads() {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.save(app, "userid", 42L);
        assertEquals(42L, PrefUtils.get(app, "userid", 0L));
    }
}
