package mobi.zennotix.android.medialaan.stievie.ui.time;

import android.os.SystemClock;

import rx.Observable;
import rx.Subscriber;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import com.branovex.utils.IoUtils;

public final class NtpClient implements TimeSource {

    private static void queryPool(Subscriber<? super Long> subscriber) {
        queryServer(subscriber, "0.pool.ntp.org");
    }

    @Override
    public Observable<Long> fetchOffset() {
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                queryPool(subscriber);
            }
        });
    }

    private static void queryServer(Subscriber<? super Long> subscriber, String server) {
        // Class-wide lock, so only one query runs at a time across all callers.
        synchronized (NtpClient.class) {
            DatagramSocket socket = null;

            try {
                socket = new DatagramSocket();
                // Receive waits at most 5 seconds, then throws, which is reported through onError.
                socket.setSoTimeout(5000);
                InetAddress address = InetAddress.getByName(server);
                byte[] buf = new byte[48];

                // 48 bytes is the NTP packet size, and 123 is the NTP port.
                DatagramPacket packet = new DatagramPacket(buf, buf.length, address, 123);
                // Leap indicator 0, version 3, mode 3 (client)
                buf[0] = 0x1B;

                // Save current system and elapsed time. We do this right before the request
                long now_ms = System.currentTimeMillis();
                // elapsedRealtime is monotonic, so wall-clock changes during the round trip don't
                // skew the response time.
                long elapsedTime = SystemClock.elapsedRealtime();

                long nowSeconds = now_ms / 1000;
                long milliseconds = nowSeconds * 1000;

                // Milliseconds within the current second: now_ms 12,345 gives 345.
                long milliseconds_fraction = now_ms - milliseconds;

                // Transmit timestamp: seconds since the NTP reference time (1900)
                long clockValue = now_ms / 1000;
                // Shifts Unix seconds to the NTP epoch.
                clockValue += 2208988800L;

                // Big-endian; the byte casts keep only the low 32 bits.
                buf[40] = (byte) (clockValue >> 24);
                buf[41] = (byte) (clockValue >> 16);
                buf[42] = (byte) (clockValue >> 8);
                buf[43] = (byte) clockValue;

                // Fraction of the second in units of 1/2^32 seconds
                clockValue = milliseconds_fraction;
                // Scales milliseconds to 1/2^32 second units: 500 ms gives 2,147,483,648
                // (0x80000000).
                clockValue = clockValue * 0x100000000L;
                clockValue = clockValue / 1000;

                buf[44] = (byte) (clockValue >> 24);
                buf[45] = (byte) (clockValue >> 16);
                buf[46] = (byte) (clockValue >> 8);
                // The lowest byte of the fraction is randomized
                buf[47] = (byte) (Math.random() * 255);

                // Send request
                socket.send(packet);

                // Block until the server sends a response
                packet = new DatagramPacket(buf, buf.length);
                // The response overwrites buf, so the request bytes are gone after this.
                socket.receive(packet);

                // Time at which the response was received, on the system clock
                long responseTicks = SystemClock.elapsedRealtime();
                // Request time plus elapsed ticks: now_ms 10,000 with 200 ms elapsed gives 10,200.
                long responseTime = responseTicks - elapsedTime + now_ms;

                // Extract the results
                long originateTime = readTimeMillis(buf, 24);
                long receiveTime = readTimeMillis(buf, 32);
                long transmitTime = readTimeMillis(buf, 40);
                // Does not take packet processing time on the server into account
                long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;

                // Difference between the network time and the system time at the request
                long result = responseTime + clockOffset - now_ms;

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            } catch (Exception e) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                }
            } finally {
                // Runs on success and failure alike.
                IoUtils.closeQuietly(socket);
            }
        }
    }

    /**
     * Reads 4 bytes big-endian as an unsigned value from 0 to 2^32 − 1.
     */
    private static long readTimestamp(byte[] array, int offset) {
        byte fiftyFourYear = array[offset];
        byte upperHalf = array[offset + 1];
        byte lowerHalf = array[offset + 2];
        byte fraction = array[offset + 3];

        long val1 = fiftyFourYear & 0xFF;
        // Each byte is read as an unsigned value
        if ((fiftyFourYear & 0x80) == 0x80) {
            val1 = (val1 & 0x7F) + 0x80;
        }
        long val2 = upperHalf & 0xFF;
        if ((upperHalf & 0x80) == 0x80) {
            val2 = (val2 & 0x7F) + 0x80;
        }
        long val3 = lowerHalf & 0xFF;
        if ((lowerHalf & 0x80) == 0x80) {
            val3 = (val3 & 0x7F) + 0x80;
        }
        long val4 = fraction & 0xFF;
        if ((fraction & 0x80) == 0x80) {
            val4 = (val4 & 0x7F) + 0x80;
        }

        // Bytes 00 00 01 00 give 256.
        return (val1 << 24) + (val2 << 16) + (val3 << 8) + val4;
    }

    private static long readTimeMillis(byte[] array, int offset) {
        long seconds = readTimestamp(array, offset) - 2208988800L;
        long fraction = readTimestamp(array, offset + 4);
        // The fraction converts to milliseconds: 0x80000000 gives 500.
        return (seconds * 1000) + ((fraction * 1000) / 0x100000000L);
    }
}
