/*
 * ScaleStandIn: a plain stand-in for a Torbal network scale, the device this machine lacks.
 * It is not the scale's firmware: it does the scale's side of the protocol that the Torbal Utility's
 * code fixes, with its state in memory, on 127.0.0.1 only.
 *   UDP (the network adapter's commands): X echo, W select, L login, G get, S set, O logout, E reboot.
 *   TCP data port (also its serial line, through socat): database backup SE1/SE2, restore SE3/SE4/SEX,
 *   and firmware records, each answered f1 (a well-formed Intel HEX record) or f2.
 *
 * Start: java stubs/ScaleStandIn.java [--udp-port 65535] [--data-port 1001] [--mac 0.36.119.16.32.48]
 *                                     [--name "Torbal scale"] [--db database-file]
 * Serial line: socat pty,link=/dev/ttyS90,raw,echo=0 tcp:127.0.0.1:<data port>
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScaleStandIn
{
	protected final Map<String, String> settings = new HashMap<String, String>();
	protected List<String> database = new ArrayList<String>();
	protected List<String> firmware = new ArrayList<String>(); // the records it last took
	protected boolean selected = false;
	protected boolean loggedIn = false;

	public ScaleStandIn(String mac, int dataPort, String name, List<String> database)
	{
		String defaults[] = {
			"ON", "Lab", "DN", name, "FE", mac, "DH", "0", "IP", "127.0.0.1", "PN", Integer.toString(dataPort),
			"TP", "1", "BU", "1", "IB", "0", "DL", "0", "CT", "0", "RM", "0", "CM", "0", "DI", "0.0.0.0", "DP", "0",
			"GI", "0.0.0.0", "NM", "255.255.255.0", "ND", "0", "PW", "",
			"SI", "2", "FC", "0", "DT", "0", "BR", "3", "PR", "0", "BB", "1", "SE", "0", "RC", "0", "OP", "0", "NB", "0",
			"ML", "255", "MD", "10", "SA", "1", "F1", "0", "S1", "2", "U1", "0", "E1", "3", "P1", "0"
		};

		for(int i = 0; i < defaults.length; i += 2)
		{
			settings.put(defaults[i], defaults[i + 1]);
		}

		this.database = database;
	}

	protected static int[] macNumbers(String mac)
	{
		try
		{
			return Arrays.stream(mac.split("\\.")).mapToInt(Integer::parseInt).toArray();
		}
		catch(NumberFormatException nfe)
		{
			return null;
		}
	}

	/* The answer to one UDP command, or null for none. */
	public synchronized String answerCommand(String command)
	{
		if(command.isEmpty())
		{
			return null;
		}

		String arg = command.substring(1);

		switch(command.charAt(0))
		{
			case 'X':
				return "A" + settings.get("FE") + "/" + settings.get("PN") + "/N**M*/**/" + settings.get("ON") + "/" + settings.get("DN");
			case 'W':
				if(!Arrays.equals(macNumbers(arg), macNumbers(settings.get("FE"))))
				{
					selected = loggedIn = false;
					return null;
				}
				selected = true;
				return "A";
		}

		if(!selected)
		{
			return null;
		}

		switch(command.charAt(0))
		{
			case 'L':
				loggedIn = arg.equals(settings.get("PW"));
				return loggedIn ? "A" : "D";
			case 'G':
				return settings.containsKey(arg) ? "A" + settings.get(arg) : "C";
			case 'S':
				String name = arg.substring(0, Math.min(2, arg.length()));
				if(!settings.containsKey(name))
				{
					return "C";
				}
				if(!loggedIn)
				{
					return "D";
				}
				settings.put(name, arg.substring(name.length()));
				return "A";
			case 'O':
				selected = loggedIn = false;
				return "A";
			case 'E':
				selected = loggedIn = false;
				return null;
			default:
				return "C";
		}
	}

	public void serveCommands(DatagramSocket socket) throws IOException
	{
		byte buffer[] = new byte[255];

		while(true)
		{
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			socket.receive(packet);

			String command = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
			String answer = answerCommand(command);
			System.out.println("UDP " + packet.getSocketAddress() + " " + command + " -> " + (answer == null ? "(no answer)" : answer));

			if(answer != null)
			{
				byte data[] = answer.getBytes(StandardCharsets.ISO_8859_1);
				socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
			}
		}
	}

	/* ":" then hex pairs: byte count, address (2), type, data, checksum making the sum 0. */
	protected static boolean isHexRecord(String line)
	{
		if(!line.matches(":([0-9A-Fa-f]{2})+") || line.length() < 11)
		{
			return false;
		}

		int sum = 0;
		for(int i = 1; i < line.length(); i += 2)
		{
			sum += Integer.parseInt(line.substring(i, i + 2), 16);
		}

		return (Integer.parseInt(line.substring(1, 3), 16) + 5) * 2 + 1 == line.length() && (sum & 0xFF) == 0;
	}

	/* One data port connection: the answer to each line, or none. */
	public void serveData(Socket socket) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
		OutputStream out = socket.getOutputStream();
		List<String> backup = null;
		List<String> restore = null;
		List<String> records = new ArrayList<String>();
		String line;

		while((line = in.readLine()) != null)
		{
			String answer = null;

			synchronized(this)
			{
				if(line.equals("SE1"))
				{
					backup = new ArrayList<String>(database);
					answer = "ME1";
				}
				else if(line.equals("SE2") && backup != null)
				{
					answer = backup.isEmpty() ? "MEX" : "ME2" + backup.remove(0);
				}
				else if(line.equals("SE3"))
				{
					restore = new ArrayList<String>();
					answer = "ME3";
				}
				else if(line.startsWith("SE4") && restore != null)
				{
					restore.add(line.substring(3));
					answer = "ME4";
				}
				else if(line.equals("SEX") && restore != null)
				{
					database = restore;
					restore = null;
				}
				else
				{
					records.add(line);
					firmware = records;
					answer = isHexRecord(line) ? "f1" : "f2";
				}
			}

			System.out.println("DATA " + line + " -> " + (answer == null ? "(no answer)" : answer));

			if(answer != null)
			{
				out.write((answer + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
		}
	}

	public static void main(String args[]) throws IOException
	{
		Map<String, String> options = new HashMap<String, String>();
		for(int i = 0; i + 1 < args.length; i += 2)
		{
			options.put(args[i], args[i + 1]);
		}

		int udpPort = Integer.parseInt(options.getOrDefault("--udp-port", "65535"));
		int dataPort = Integer.parseInt(options.getOrDefault("--data-port", "1001"));
		List<String> database = options.containsKey("--db")
			? new ArrayList<String>(Files.readAllLines(Paths.get(options.get("--db")), StandardCharsets.ISO_8859_1))
			: new ArrayList<String>(Arrays.asList("1;Amoxicillin;250;mg", "2;Ibuprofen;400;mg", "3;Paracetamol;500;mg"));

		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		ScaleStandIn scale = new ScaleStandIn(options.getOrDefault("--mac", "0.36.119.16.32.48"), dataPort,
			options.getOrDefault("--name", "Torbal scale"), database);
		DatagramSocket commandSocket = new DatagramSocket(udpPort, loopback);
		ServerSocket dataSocket = new ServerSocket(dataPort, 50, loopback);

		Thread dataThread = new Thread(() -> {
			while(true)
			{
				try
				{
					Socket socket = dataSocket.accept();
					new Thread(() -> {
						try(Socket s = socket)
						{
							scale.serveData(s);
						}
						catch(IOException ioe)
						{
							System.out.println("DATA connection closed: " + ioe.getMessage());
						}
					}).start();
				}
				catch(IOException ioe)
				{
					return;
				}
			}
		});
		dataThread.start();

		System.out.println("ScaleStandIn " + scale.settings.get("FE") + " listening on 127.0.0.1, UDP " + udpPort + ", data port " + dataPort);
		scale.serveCommands(commandSocket);
	}
}
