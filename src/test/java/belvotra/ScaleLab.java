package belvotra;

import gnu.io.CommPortIdentifier;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import belvotra.com.ComManager;
import belvotra.com.ComPort;
import belvotra.entity.COMPortParams;
import belvotra.scale.ds.DSManager;

/* What the tests share: the stand-in scale, its serial line, the program's sockets and its message boxes. */
public class ScaleLab {
    public static final String MAC = "0.36.119.16.32.48";
    /**
     * The symlink socat creates; stopSerialLine deletes it again.
     */
    public static final String SERIAL_PORT = "/dev/ttyS90";
    public static final long TIMEOUT_MS = 60000;

    /* Every message box the program showed, in order; each is answered OK as it shows. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    static {
        // The address book lives in the system preferences that surefire points at target/prefs.
        new File(System.getProperty("java.util.prefs.systemRoot"), ".systemPrefs").mkdirs();

        // Runs answerMessageBoxes on the event thread, then sleeps. Any exception, interruption
        // included, ends the loop. Being a daemon, the thread does not keep the JVM alive.
        Thread closer = new Thread(() -> {
            while (true) {
                try {
                    SwingUtilities.invokeAndWait(ScaleLab::answerMessageBoxes);
                    Thread.sleep(100);
                } catch (Exception e) {
                    return;
                }
            }
        }, "message box closer");
        closer.setDaemon(true);
        closer.start();
    }

    private static void answerMessageBoxes() {
        for (Window window : Window.getWindows()) {
            // Only showing windows are searched, and find gives the first JOptionPane in the
            // window's component tree.
            JOptionPane pane = window.isShowing() ? find(window, JOptionPane.class) : null;
            // UNINITIALIZED_VALUE means the pane has no answer yet. A pane that is answered but
            // still showing on the next pass is therefore not recorded twice.
            if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                // String.valueOf records a non-string message by its toString, and a null message
                // as "null".
                messages.add(String.valueOf(pane.getMessage()));
                // JOptionPane's show methods hide their dialog when the pane's value changes, so
                // setting OK closes the box and returns its caller.
                pane.setValue(JOptionPane.OK_OPTION);
            }
        }
    }

    public static <T extends Component> T find(Component root, Class<T> type) {
        List<T> found = findAll(root, type);
        // Null when nothing matches; otherwise the first match in pre-order, which is the one
        // nearest the root.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Pre-order: root first, then each child's subtree in getComponents order. Windows owned by
     * the root are not walked.
     */
    public static <T extends Component> List<T> findAll(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(findAll(child, type));
            }
        }
        return found;
    }

    public static void await(Supplier<String> what, BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before the deadline, so one that is already true returns without
        // sleeping. The description is built only on timeout, so it shows the state at that
        // moment.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what.get());
            }
            Thread.sleep(50);
        }
    }

    /* Waits for a message box saying this, and returns every message shown since the test began. */
    public static String awaitMessage(String text) throws InterruptedException {
        // Messages are joined with line breaks, so the awaited text may itself span lines, as a
        // multi-line error box does. The returned text covers everything since messages was last
        // cleared.
        await(() -> "message \"" + text + "\", got " + messages, () -> String.join("\n", messages).contains(text));
        return String.join("\n", messages);
    }

    public static JDialog progressDialog() {
        // An ownerless modal dialog for the jobs to show progress in.
        return new JDialog((Frame) null, "progress", true);
    }

    /* The program's UDP sockets, opened once as Main opens them. */
    public static ScaleManager network() {
        // Sockets are opened only while no DSManager instance exists, so every test class in the
        // JVM shares one set. Each call still returns a new ScaleManager.
        if (DSManager.getInstance() == null) {
            new DSManager().init();
        }
        return new ScaleManager();
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /* A process whose output is kept line by line. */
    public static class Running implements AutoCloseable {
        public final Process process;
        public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

        public Running(String... command) throws IOException {
            // Error output is merged into standard output so that one reader collects both.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Draining the output keeps the child from blocking on a full pipe. The thread ends at
            // end of stream, and read errors are dropped.
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        lines.add(line);
                    }
                } catch (IOException e) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        public boolean printed(String text) {
            // Streaming a synchronizedList is not locked by the list itself, so the lock is taken
            // by hand against the reader thread's adds.
            synchronized (lines) {
                return lines.stream().anyMatch(line -> line.contains(text));
            }
        }

        public void awaitLine(String text) throws InterruptedException {
            // The wait also ends if the process exits. The second check below tells a dead process
            // from a printed line.
            await(() -> "\"" + text + "\" in " + lines, () -> printed(text) || !process.isAlive());
            if (!printed(text)) {
                throw new AssertionError("\"" + text + "\" not printed: " + lines);
            }
        }

        @Override
        public void close() throws InterruptedException {
            process.destroy();
            process.waitFor();
        }
    }

    /* The stand-in scale from stubs/, on 127.0.0.1: UDP port 65535 unless options say otherwise. */
    public static Running startStandIn(int dataPort, String... options) throws Exception {
        // Launches the stub's source file directly with the JVM running the tests. The relative
        // path assumes the project root as working directory.
        List<String> command = new ArrayList<String>(List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/ScaleStandIn.java", "--data-port", Integer.toString(dataPort)));
        Collections.addAll(command, options);
        Running standIn = new Running(command.toArray(new String[0]));
        standIn.awaitLine("listening");
        return standIn;
    }

    /* The stand-in's serial line: its data port behind /dev/ttyS90. */
    public static Running startSerialLine(int dataPort) throws Exception {
        Path link = Paths.get(SERIAL_PORT);
        // One end is a raw pty without echo, linked at SERIAL_PORT. The other end is a TCP
        // connection to the data port.
        Running socat = new Running("socat", "pty,link=" + SERIAL_PORT + ",raw,echo=0", "tcp:127.0.0.1:" + dataPort);
        // The link exists once socat has made the pty, so the port can be opened after this.
        await(() -> SERIAL_PORT, () -> Files.exists(link));
        return socat;
    }

    /* The serial line through a relay that sends each of the scale's answers after a line the program ignores, both at once. */
    public static Running startSerialLineWithExtraLines(int dataPort) throws Exception {
        ServerSocket relay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (ServerSocket server = relay; Socket program = server.accept(); Socket scale = new Socket(server.getInetAddress(), dataPort)) {
                BufferedReader fromProgram = new BufferedReader(new InputStreamReader(program.getInputStream()));
                BufferedReader fromScale = new BufferedReader(new InputStreamReader(scale.getInputStream()));
                String line;
                while ((line = fromProgram.readLine()) != null) {
                    scale.getOutputStream().write((line + "\r\n").getBytes());
                    if (!line.equals("SEX")) {
                        // One write carries the extra "ME0" line and the real answer, so both
                        // reach the program in the same chunk.
                        program.getOutputStream().write(("ME0\r\n" + fromScale.readLine() + "\r\n").getBytes());
                    }
                }
            } catch (IOException e) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        return startSerialLine(relay.getLocalPort());
    }

    /* A job closes its port after its last message box: the next job waits until the port opens again. */
    public static void awaitSerialPortClosed() throws Exception {
        // Polls by opening the port with default parameters. An open that succeeds means the
        // previous job let go of it, and the port is closed again at once.
        await(() -> SERIAL_PORT + " closed", () -> {
            for (CommPortIdentifier port : ComManager.getInstance().getListOfCOMPorts()) {
                ComPort comPort = port.getName().equals(SERIAL_PORT) ? ComManager.getInstance().openPort(port, COMPortParams.getDefaultCOMPortParams()) : null;
                if (comPort != null) {
                    comPort.close();
                    return true;
                }
            }
            return false;
        });
    }

    public static void stopSerialLine(Running socat) throws Exception {
        socat.close();
        // The link is removed so a later startSerialLine waits for a fresh one.
        Files.deleteIfExists(Paths.get(SERIAL_PORT));
    }
}
