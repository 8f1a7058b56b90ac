package tracking;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Manages reception of data over a bluetooth connection.
 */
public class BluetoothConnector {
	private ConnectedThread connectedThread;
	private final Handler handler;
	
	/**
	 * Thread to manage receiving data via bluetooth.
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private final InputStream inputStream;
		private byte[] buffer;
		
		public ConnectedThread(final BluetoothSocket socket) {
			this.socket = socket;
			InputStream tmpIn = null;

			// Get the input stream, using a temp object
			// because the member stream is final
			try {
				tmpIn = socket.getInputStream();
			} catch (IOException e) {
				Log.e("BtScanService", "Error occurred when creating input stream", e);
			}

			inputStream = tmpIn;
		}

		public void closeSocket() {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e("BtScanService", "Could not close the connect socket", e);
			}
		}

		@Override
		public void run() {
			int bytes;

			// Keep listening to the InputStream while connected
			while (true) {
				// read blocks until data arrives. Closing the socket from cancel() makes it throw,
				// which ends the loop after message 1 is posted.
				try {
					// Each read gets its own buffer, posted to the handler with arg1 bytes in it.
					buffer = new byte[1024];
					bytes = inputStream.read(buffer);
					
					// notify the handler
					handler.obtainMessage(0, bytes, -1, buffer).sendToTarget();
				} catch (IOException e) {
					// notify the handler
					handler.obtainMessage(1).sendToTarget();
					break;
				}
			}
		}
	}
	
	/**
	 * Constructs a new bluetooth connector.
	 * @param handler The handler that receives messages about connection
	 * loss and reception of data.
	 */
	public BluetoothConnector(final Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Start receiving data from the given socket.
	 * @param socket	The connected socket.
	 */
	public void connect(final BluetoothSocket socket) {
		// A second call starts a new thread and loses the reference to the earlier one, so
		// cancel() closes only the latest socket.
		connectedThread = new ConnectedThread(socket);
		connectedThread.start();
	}
	
	/**
	 * Cancels all background tasks.
	 */
	public void cancel() {
		if (connectedThread != null) {
			connectedThread.closeSocket();
		}
	}
}
