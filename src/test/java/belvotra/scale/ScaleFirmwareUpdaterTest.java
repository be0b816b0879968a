package belvotra.scale;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import belvotra.ScaleLab;
import belvotra.entity.COMPortParams;
import belvotra.scale.firmware.FileParams;

public class ScaleFirmwareUpdaterTest {
    private static final String FIRMWARE = ":020000040000FA\r\n:0300300002337A1E\r\n:00000001FF\r\n";
    private static ScaleLab.Running standIn;
    private static int dataPort;

    @BeforeClass
    public static void start() throws Exception {
        dataPort = ScaleLab.freePort();
        standIn = ScaleLab.startStandIn(dataPort);
    }

    @AfterClass
    public static void stop() throws Exception {
        standIn.close();
    }

    @Before
    public void forget() {
        standIn.lines.clear();
        ScaleLab.messages.clear();
    }

    /* The records as getScalesFirmware gives them: a line each. */
    private static List<byte[]> records(String... lines) {
        List<byte[]> records = new ArrayList<byte[]>();
        for (String line : lines) {
            records.add((line + "\r\n").getBytes());
        }
        return records;
    }

    @Test
    public void firmwareNotSignedByTheMakerIsRefused() throws Exception {
        byte[] firmware = FIRMWARE.getBytes();
        // The MD5 text is computed the way FirmwareUnpacker computes it, so only the signing key
        // differs from a valid file.
        byte[] md5 = FileParams.getFileParams(new ByteArrayInputStream(firmware)).getMD5AsString().getBytes();
        Cipher cipher = Cipher.getInstance("RSA");
        // A freshly generated key pair stands apart from the maker's key. Its private key encrypts
        // the hash, as the signature entry holds.
        cipher.init(Cipher.ENCRYPT_MODE, KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());

        // Entry names match the ones FirmwareUnpacker reads.
        File dxf = File.createTempFile("firmware", ".dxf");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dxf))) {
            zip.putNextEntry(new ZipEntry("firmware"));
            zip.write(firmware);
            zip.putNextEntry(new ZipEntry("signature"));
            zip.write(cipher.doFinal(md5));
        }
        try {
            assertNull(ScaleFirmwareUpdater.getScalesFirmware(new FileInputStream(dxf)));
            // The raw firmware text is not a ZIP, so it must also give null.
            assertNull("not a ZIP", ScaleFirmwareUpdater.getScalesFirmware(new ByteArrayInputStream(firmware)));
        } finally {
            dxf.delete();
        }
    }

    @Test
    public void everyRecordGoesToTheScaleOverTheNetwork() throws Exception {
        new ScaleFirmwareUpdater("127.0.0.1", Integer.toString(dataPort), records(FIRMWARE.split("\r\n")), null, ScaleLab.progressDialog()).startUpdate();
        ScaleLab.awaitMessage("Firmware upload completed.");
        for (String record : FIRMWARE.split("\r\n")) {
            standIn.awaitLine("DATA " + record + " -> f1");
        }
    }

    @Test
    public void updateStopsAtTheScalesError() throws Exception {
        new ScaleFirmwareUpdater("127.0.0.1", Integer.toString(dataPort), records(":00000001FF", ":0300300002337A1F", ":020000040000FA"), null, ScaleLab.progressDialog()).startUpdate();
        String messages = ScaleLab.awaitMessage("Scale responed with error message.");
        assertFalse(messages.contains("completed"));
        assertTrue(standIn.printed("DATA :0300300002337A1F -> f2"));
        assertFalse(standIn.printed(":020000040000FA"));
    }

    @Test
    public void everyRecordGoesToTheScaleThroughTheSerialLine() throws Exception {
        ScaleLab.Running serialLine = ScaleLab.startSerialLine(dataPort);
        try {
            // The same three records as over the network, now through socat with default COM
            // parameters.
            new ScaleFirmwareUpdater(ScaleLab.SERIAL_PORT, COMPortParams.getDefaultCOMPortParams(), records(FIRMWARE.split("\r\n")), null, ScaleLab.progressDialog()).startUpdate();
            ScaleLab.awaitMessage("Firmware upload completed.");
            for (String record : FIRMWARE.split("\r\n")) {
                standIn.awaitLine("DATA " + record + " -> f1");
            }
        } finally {
            ScaleLab.stopSerialLine(serialLine);
        }
    }
}
