package tracking;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectorTest {

    private final List<String> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 carries the read buffer in obj and the byte count in arg1, so only the
            // first arg1 bytes are text. Any other message is recorded by its code alone.
            received.add(msg.what == 0 ? "0:" + new String((byte[]) msg.obj, 0, msg.arg1) : "" + msg.what);
        }
    };
    private BluetoothSocket socket;

    @Before
    public void setUp() throws Exception {
        // BLUETOOTH_CONNECT is granted before the socket is made and connected, since those
        // Bluetooth calls need it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB")
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        socket.connect();
    }

    /**
     * Polls up to 100 × 50 ms (5 s) and idles the main looper on each pass, because the handler
     * runs only when that looper is idled. On a timeout it returns quietly and leaves the failure
     * to the assertion.
     */
    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 100 && received.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Bytes read reach the handler as message 0, each read its own; the sender going away is a lost connection, message 1. */
    @Test
    public void readBytesThenLostConnection() throws Exception {
        ShadowBluetoothSocket shadow = shadowOf(socket);
        new BluetoothConnector(handler).connect(socket);
        Thread sender = new Thread(() -> {
            try {
                // Writing to the feeder is what the connector's reading side receives. It is done
                // from its own thread, so the test thread is free to join it.
                shadow.getInputStreamFeeder().write("SCAN42".getBytes());
                // the second read comes before the handler has taken the first
                for (int i = 0; i < 100 && !handler.hasMessages(0); i++) Thread.sleep(20);
                shadow.getInputStreamFeeder().write("SCAN43".getBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        sender.start();
        sender.join();
        // all three messages are queued before the handler takes any
        for (int i = 0; i < 250 && !handler.hasMessages(1); i++) Thread.sleep(20);
        // hasMessages only shows the messages are queued. Idling the looper is still needed to
        // hand them to handleMessage.
        waitFor(3);
        assertEquals(List.of("0:SCAN42", "0:SCAN43", "1"), received);
    }

    @Test
    public void cancelClosesTheSocket() {
        BluetoothConnector connector = new BluetoothConnector(handler);
        connector.cancel(); // nothing connected yet: no error
        connector.connect(socket);
        assertTrue(socket.isConnected());
        connector.cancel();
        assertFalse(socket.isConnected());
    }
}
