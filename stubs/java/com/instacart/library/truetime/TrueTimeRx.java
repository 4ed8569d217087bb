// Stand-in for Instacart's TrueTime (com.instacart.library.truetime.TrueTimeRx): one SNTP
// exchange with the given host on UDP port 123 gives the device clock's offset, which is kept,
// cached in shared preferences, and added to the device clock by now().
package com.instacart.library.truetime;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.concurrent.Callable;

import io.reactivex.Single;

public class TrueTimeRx {

    private static final String OFFSET_KEY = "offset";
    /** Seconds from the NTP epoch (1900) to the Unix epoch (1970). */
    private static final long NTP_TO_UNIX_SECONDS = 2208988800L;

    private static volatile Long offset;

    private SharedPreferences preferences;

    public static TrueTimeRx build() {
        return new TrueTimeRx();
    }

    public static Date now() {
        Long known = offset;
        if (known == null) {
            throw new IllegalStateException("TrueTime has no time yet");
        }
        return new Date(System.currentTimeMillis() + known);
    }

    public TrueTimeRx withSharedPreferences(Context context) {
        preferences = context.getSharedPreferences("truetime", Context.MODE_PRIVATE);
        if (offset == null && preferences.contains(OFFSET_KEY)) {
            offset = preferences.getLong(OFFSET_KEY, 0);
        }
        return this;
    }

    public Single<Date> initializeRx(final String ntpHost) {
        return Single.fromCallable(new Callable<Date>() {
            @Override
            public Date call() throws Exception {
                DatagramSocket socket = new DatagramSocket();
                try {
                    socket.setSoTimeout(10000);
                    byte[] buffer = new byte[48];
                    buffer[0] = 0x1B; // version 3, mode 3 (client)
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length,
                            InetAddress.getByName(ntpHost), 123);
                    long sent = System.currentTimeMillis();
                    writeTimestamp(buffer, 40, sent);
                    socket.send(request);
                    DatagramPacket reply = new DatagramPacket(new byte[48], 48);
                    socket.receive(reply);
                    long received = System.currentTimeMillis();
                    byte[] data = reply.getData();
                    // Replies are used unchecked here; TrueTime rejects replies with a bad mode,
                    // stratum or leap indicator.
                    long serverReceived = readTimestamp(data, 32);
                    long serverSent = readTimestamp(data, 40);
                    long newOffset = ((serverReceived - sent) + (serverSent - received)) / 2;
                    offset = newOffset;
                    preferences.edit().putLong(OFFSET_KEY, newOffset).apply();
                    return now();
                } finally {
                    socket.close();
                }
            }
        });
    }

    private static void writeTimestamp(byte[] buffer, int at, long millis) {
        long seconds = millis / 1000 + NTP_TO_UNIX_SECONDS;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        ByteBuffer.wrap(buffer, at, 8).putInt((int) seconds).putInt((int) fraction);
    }

    private static long readTimestamp(byte[] buffer, int at) {
        ByteBuffer bytes = ByteBuffer.wrap(buffer, at, 8);
        long seconds = bytes.getInt() & 0xFFFFFFFFL;
        long fraction = bytes.getInt() & 0xFFFFFFFFL;
        return (seconds - NTP_TO_UNIX_SECONDS) * 1000 + fraction * 1000 / 0x100000000L;
    }
}
