package belvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import belvotra.scale.ds.DSManager;

public class ScaleManagerTest {
    private static ScaleLab.Running standIn;
    private static ScaleManager scaleManager;

    @BeforeClass
    public static void start() throws Exception {
        scaleManager = ScaleLab.network();
        standIn = ScaleLab.startStandIn(ScaleLab.freePort());
    }

    @AfterClass
    public static void stop() throws Exception {
        standIn.close();
    }

    @Before
    public void logout() {
        scaleManager.doSelectScale(ScaleLab.MAC);
        scaleManager.doScaleLogout();
    }

    @Test
    public void autoconfigWritesTheSettingsAndReboots() throws Exception {
        assertEquals(ScaleManager.RESULT_SUCCESS, scaleManager.doScaleAutoconfig(ScaleLab.MAC));
        standIn.awaitLine(" E -> ");

        assertEquals(ScaleManager.RESULT_SUCCESS, scaleManager.doSelectScale(ScaleLab.MAC));
        assertEquals("2", scaleManager.doGetSetting("RM"));
        // DI is expected to be the first IPv4 address of the program's own sockets.
        assertEquals(DSManager.getInstance().getListOfIPv4NodeAddresses().get(0).getHostAddress(), scaleManager.doGetSetting("DI"));
        assertEquals("1009", scaleManager.doGetSetting("DP"));
        assertEquals("3", scaleManager.doGetSetting("BR"));
        assertEquals("1", scaleManager.doGetSetting("BB"));
        assertEquals("0", scaleManager.doGetSetting("PR"));
    }

    @Test
    public void refusalsReachTheCaller() {
        assertEquals(ScaleManager.RESULT_ERROR_NO_REPLY, scaleManager.doScaleAutoconfig("0.36.119.16.32.99"));

        assertEquals(ScaleManager.RESULT_SUCCESS, scaleManager.doSelectScale(ScaleLab.MAC));
        assertEquals(ScaleManager.RESULT_ERROR_GENERIC, scaleManager.doSetSetting("DN", "not logged in"));
        assertEquals(ScaleManager.RESULT_ERROR_GENERIC, scaleManager.doScaleLogin("wrong password"));
        assertNull(scaleManager.doGetSetting("ZZ"));
        // PW exists with an empty value, so the reply "A" alone gives "" and not null.
        assertEquals("", scaleManager.doGetSetting("PW"));
    }
}
