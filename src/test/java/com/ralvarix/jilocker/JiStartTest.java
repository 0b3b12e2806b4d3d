/*
 * Checks the first launch end to end. The app must open on the logo screen, reach the guide within
 * eight seconds, and by then have registered the device with the backend. Registration is proven
 * by matching the devid the app sent to /rg.ashx against the server's device records, together
 * with the uid and mid the app saved in JiConfig.
 */
package com.ralvarix.jilocker;

import com.ralvarix.jilocker.config.JiConfig;
import com.ralvarix.jilocker.server.JiStubServer;
import com.ralvarix.jilocker.server.JiStubState;
import com.ralvarix.jilocker.ui.activity.JiGuideActivity;
import com.ralvarix.jilocker.ui.activity.JiLogoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JiStartTest {

    @After
    public void closeApp() {
        JiHost.closeOpen();
    }

    @Test
    public void firstStartRegistersTheDeviceAndShowsTheGuide() throws Exception {
        JiStubServer server = JiHost.server();
        final JiHost host = new JiHost();
        assertTrue(RuntimeEnvironment.getApplication() instanceof JiApplication);

        assertTrue(host.launch() instanceof JiLogoActivity);
        // The limit is 8000 ms because the logo screen comes first and the guide follows it.
        assertTrue(host.runUntil(8000, () -> host.front() instanceof JiGuideActivity));

        int uid = JiConfig.getProfilesId();
        assertTrue(uid > 0);
        String devid = server.lastParams("/rg.ashx").get("devid");
        boolean registered = false;
        // The loop ORs over every device record, so one matching record is enough; other devices
        // or repeated entries cannot make the test fail.
        for (JiStubState.Device device : server.state().devices.values()) {
            registered |= device.devid.equals(devid) && device.uid == uid && device.mid == JiConfig.getDeviceMid();
        }
        assertTrue(registered);
    }
}
