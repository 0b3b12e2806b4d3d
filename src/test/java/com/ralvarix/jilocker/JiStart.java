/*
 * Launches the app in Robolectric against the server from JiHost.server(), runs it for a set time,
 * then prints the class and texts of the front screen and saves a screenshot. The server is
 * started before the host is created and launched.
 */
package com.ralvarix.jilocker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start: runs the app as a user starts it, against the backend stand-in, then prints the screen in front
 * and writes its picture to target/jilocker-start.png. Run it with `mvn -q test -Dtest=JiStart`
 * (-Djilocker.seconds=N sets how long the app runs, 5 by default).
 */
@RunWith(RobolectricTestRunner.class)
public class JiStart {

    @Test
    public void start() throws Exception {
        JiHost.server();
        JiHost host = new JiHost();
        host.launch();
        // The property is read in seconds and multiplied to milliseconds, so the default 5 gives a
        // run of 5000 ms.
        host.run(Long.getLong("jilocker.seconds", 5) * 1000);

        System.out.println("Screen in front: " + host.front().getClass().getName());
        System.out.println(host.texts());
        File png = new File("target/jilocker-start.png");
        host.screenshot(png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
