/*
 * Wraps an open serial port. On the port's event thread, received bytes are copied into a
 * 4096-byte pipe, and a reader takes them from getPipedInputStream. Writes bypass the pipe and go
 * straight to the port's output stream. The constructor builds the pipe before it registers the
 * listener, so serialEvent always finds both streams.
 */
package belvotra.com;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.TooManyListenersException;

/*
 *	an open serial port: what it receives is piped into getPipedInputStream()
 */
public class ComPort implements SerialPortEventListener
{
	protected SerialPort serialPort = null;
	protected InputStream portInputStream = null;
	protected PipedOutputStream pipedOutputStream = null;
	protected PipedInputStream pipedInputStream = null;

	public void serialEvent(SerialPortEvent event)
	{
		if(event.getEventType() == SerialPortEvent.DATA_AVAILABLE)
		{
			try
			{
				byte[] buff = new byte[1024];
				int read;

				// Reads in chunks of up to 1024 bytes while the port reports bytes available. If
				// the pipe is full, the write blocks until the reader drains it.
				while(portInputStream.available() > 0 && (read = portInputStream.read(buff)) > 0)
				{
					pipedOutputStream.write(buff, 0, read);
				}

				// Flushing wakes any reader waiting on the pipe.
				pipedOutputStream.flush();
			}
			catch(IOException ioe)
			{
			}
		}
	}

	public PipedInputStream getPipedInputStream()
	{
		return pipedInputStream;
	}

	public OutputStream getOutputStream() throws IOException
	{
		return serialPort.getOutputStream();
	}

	public void close()
	{
		// The listener is removed before the port is closed, so no serialEvent runs during the
		// close.
		serialPort.removeEventListener();
		serialPort.close();
	}

	public ComPort(SerialPort serialPort) throws IOException, TooManyListenersException
	{
		this.serialPort = serialPort;
		portInputStream = serialPort.getInputStream();
		pipedInputStream = new PipedInputStream(4096);
		pipedOutputStream = new PipedOutputStream(pipedInputStream);
		// Throws TooManyListenersException if the port already has a listener.
		serialPort.addEventListener(this);
		serialPort.notifyOnDataAvailable(true);
	}
}
