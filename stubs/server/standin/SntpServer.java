// Stand-in for the SNTP time server that TimeHelper asks (time.google.com, mapped to 127.0.0.1
// by stubs/hosts): answers SNTP requests on UDP 127.0.0.1:123 with this machine's clock.
package standin;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public class SntpServer {

    /** Seconds from the NTP epoch (1900) to the Unix epoch (1970). */
    private static final long NTP_TO_UNIX_SECONDS = 2208988800L;

    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket(123, InetAddress.getByName("127.0.0.1"));
        } catch (BindException e) {
            // Already answered there with the same clock: by this class as loaded in another
            // Robolectric sandbox of this JVM, or by another test JVM on this machine.
            started = true;
            return;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open UDP 127.0.0.1:123", e);
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] request = new byte[48];
                while (true) {
                    try {
                        DatagramPacket packet = new DatagramPacket(request, request.length);
                        socket.receive(packet);
                        long received = System.currentTimeMillis();
                        byte[] reply = new byte[48];
                        reply[0] = (byte) ((request[0] & 0x38) | 4); // client's version, mode 4 (server)
                        reply[1] = 1; // stratum 1: a reference clock
                        reply[2] = request[2];
                        reply[3] = -20; // precision about a microsecond
                        System.arraycopy("LOCL".getBytes("US-ASCII"), 0, reply, 12, 4);
                        // The reference time is the receive time and root delay and dispersion
                        // stay zero, unlike a real stratum-1 server, which reports its last clock
                        // update.
                        writeTimestamp(reply, 16, received);
                        System.arraycopy(request, 40, reply, 24, 8); // originate: the client's transmit time
                        writeTimestamp(reply, 32, received);
                        writeTimestamp(reply, 40, System.currentTimeMillis());
                        socket.send(new DatagramPacket(reply, reply.length,
                                packet.getAddress(), packet.getPort()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "sntp-stand-in");
        thread.setDaemon(true);
        thread.start();
        started = true;
    }

    private static void writeTimestamp(byte[] buffer, int at, long millis) {
        long seconds = millis / 1000 + NTP_TO_UNIX_SECONDS;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        ByteBuffer.wrap(buffer, at, 8).putInt((int) seconds).putInt((int) fraction);
    }
}
