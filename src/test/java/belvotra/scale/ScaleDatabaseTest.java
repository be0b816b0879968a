package belvotra.scale;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import belvotra.ScaleLab;
import belvotra.entity.COMPortParams;

public class ScaleDatabaseTest {
    private static ScaleLab.Running standIn;
    private static String dataPort;

    @BeforeClass
    public static void start() throws Exception {
        int port = ScaleLab.freePort();
        dataPort = Integer.toString(port);
        standIn = ScaleLab.startStandIn(port);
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

    private static BufferedReader backupFile(String content) {
        return new BufferedReader(new StringReader(content));
    }

    @Test
    public void restoreThenBackupOverTheNetwork() throws Exception {
        String database = "7;Aspirin;100;mg\r\n8;Codeine;30;mg\r\n";
        new ScaleDatabaseUploader("127.0.0.1", dataPort, backupFile(database), null, ScaleLab.progressDialog()).startRestore();
        ScaleLab.awaitMessage("Scale database restore completed.");
        standIn.awaitLine("DATA SEX");

        ByteArrayOutputStream backup = new ByteArrayOutputStream();
        new ScaleDatabaseDownloader("127.0.0.1", dataPort, backup, null, ScaleLab.progressDialog()).startBackup();
        ScaleLab.awaitMessage("Downloading scale database completed.");
        assertEquals(database, backup.toString());
    }

    @Test
    public void restoreThenBackupThroughTheSerialLine() throws Exception {
        String database = "21;Metformin;500;mg\r\n22;Insulin;100;IU\r\n23;Heparin;5000;IU\r\n";
        ScaleLab.Running serialLine = ScaleLab.startSerialLine(Integer.parseInt(dataPort));
        try {
            new ScaleDatabaseUploader(ScaleLab.SERIAL_PORT, COMPortParams.getDefaultCOMPortParams(), backupFile(database), null, ScaleLab.progressDialog()).startRestore();
            ScaleLab.awaitMessage("Scale database restore completed.");
            standIn.awaitLine("DATA SEX");
            ScaleLab.awaitSerialPortClosed();

            ByteArrayOutputStream backup = new ByteArrayOutputStream();
            new ScaleDatabaseDownloader(ScaleLab.SERIAL_PORT, COMPortParams.getDefaultCOMPortParams(), backup, null, ScaleLab.progressDialog()).startBackup();
            ScaleLab.awaitMessage("Downloading scale database completed.");
            assertEquals(database, backup.toString());
        } finally {
            ScaleLab.stopSerialLine(serialLine);
        }
    }
}
