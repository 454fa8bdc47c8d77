/*
 * Gives every test class a running test server and points the app's URLs at it through system
 * properties before each test. It also pins external storage to a fixed root and offers a polling
 * waitFor.
 */
package com.velleto.gyy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.velleto.gyy.utils.FileUtils;

import java.io.File;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/** Starts the stand-in server on a free port, once per sandbox, and points the app's hosts at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /**
     * Static, so all test classes loaded in one sandbox share it and it is started there only
     * once.
     */
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server != null) return;
        // 0 asks for any free port.
        server = StandInServer.start(0);
        pointAtServer();
    }

    /** Each sandbox (tests of one config) has its own server: each test points the app at its own. */
    @Before
    public void pointAtServerBeforeEachTest() {
        pointAtServer();
    }

    private static void pointAtServer() {
        // These three properties carry the app's API, shecare and curve addresses; curve gets
        // "curve?" appended for its query.
        System.setProperty("gyy.api.url", server.baseUrl());
        System.setProperty("shecare.url", server.baseUrl());
        System.setProperty("shecare.curve", server.baseUrl() + "curve?");
    }

    /** FileUtils.baseDir and FileProvider's roots are fixed once per run: keep external storage there. */
    @Before
    public void pinExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage becomes the parent of FileUtils.baseDir, so paths built from baseDir
        // stay under it.
        ShadowEnvironment.setExternalStorageDirectory(new File(FileUtils.baseDir).getParentFile().toPath());
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition that turned true during the final
        // sleep still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
