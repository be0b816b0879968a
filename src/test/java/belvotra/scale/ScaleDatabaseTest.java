package belvotra.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import belvotra.ScaleLab;
import belvotra.entity.COMPortParams;

public class ScaleDatabaseTest {
    private static ScaleLab.Running standIn;
    /**
     * Kept as text because the network constructors take the port as a string.
     */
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
        // Both logs pile up across the tests of this class; clearing them lets each wait see only
        // this test's output.
        standIn.lines.clear();
        ScaleLab.messages.clear();
    }

    private static BufferedReader backupFile(String content) {
        return new BufferedReader(new StringReader(content));
    }

    @Test
    public void restoreThenBackupOverTheNetwork() throws Exception {
        // Rows end in CRLF, and the backup must give back exactly these characters.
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
    public void restoreStopsWhenTheBackupFileCannotBeRead() throws Exception {
        // Fails on the very first read.
        Reader unreadable = new Reader() {
            public int read(char[] buffer, int offset, int length) throws IOException {
                throw new IOException("Input/output error");
            }

            public void close() {
            }
        };
        new ScaleDatabaseUploader("127.0.0.1", dataPort, new BufferedReader(unreadable), null, ScaleLab.progressDialog()).startRestore();
        String messages = ScaleLab.awaitMessage("Errors occured while restoring scale database:\n\nInput/output error");
        assertFalse(messages.contains("completed"));
        assertFalse("nothing sent to the scale", standIn.printed("SE3"));
    }

    /* Restores the database through this serial line, then backs it up again, and closes the line. */
    private static void restoreThenBackupThrough(ScaleLab.Running serialLine, String database) throws Exception {
        // The finally block stops socat even when an assertion fails.
        try {
            new ScaleDatabaseUploader(ScaleLab.SERIAL_PORT, COMPortParams.getDefaultCOMPortParams(), backupFile(database), null, ScaleLab.progressDialog()).startRestore();
            ScaleLab.awaitMessage("Scale database restore completed.");
            standIn.awaitLine("DATA SEX");
            // The backup opens the same serial port, so it must first be released by the restore.
            ScaleLab.awaitSerialPortClosed();

            ByteArrayOutputStream backup = new ByteArrayOutputStream();
            new ScaleDatabaseDownloader(ScaleLab.SERIAL_PORT, COMPortParams.getDefaultCOMPortParams(), backup, null, ScaleLab.progressDialog()).startBackup();
            ScaleLab.awaitMessage("Downloading scale database completed.");
            assertEquals(database, backup.toString());
        } finally {
            ScaleLab.stopSerialLine(serialLine);
        }
    }

    @Test
    public void restoreThenBackupThroughTheSerialLine() throws Exception {
        restoreThenBackupThrough(ScaleLab.startSerialLine(Integer.parseInt(dataPort)),
                "21;Metformin;500;mg\r\n22;Insulin;100;IU\r\n23;Heparin;5000;IU\r\n");
    }

    @Test
    public void answersThatArriveTogetherOnTheSerialLineAreAllRead() throws Exception {
        // The relay sends "ME0" ahead of each answer in the same chunk. The test passes only if
        // the program skips that line and still reads the real answer.
        restoreThenBackupThrough(ScaleLab.startSerialLineWithExtraLines(Integer.parseInt(dataPort)), "31;Saline;9;g\r\n");
    }
}
