/*
 * Wraps name lookups and socket construction so that each call is timed with System.nanoTime and
 * the elapsed milliseconds are recorded. Lookup wrappers store their time in the shared DNSMap
 * under a hostname_address key. The host-name socket factories time their own lookup through
 * getDnsTime, while the address-based ones read an earlier time back from DNSMap. A successful
 * connect passes its start time and duration to IxnodorSocket.SocketConnect; a failed one is
 * stored as an MSocketEvent by SocketConnectException, and the original exception is then
 * rethrown.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.events.MSocketEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.UUID;

/**
 * 采集连接目标的DNS及连接耗时情况
 */
public class SocketInjector {
    /**
     * Keyed by getKey, so a later lookup of the same host and address overwrites the earlier time;
     * putDns and getDuration both lock on this map.
     */
    public static HashMap<String, Float> DNSMap = new HashMap<String, Float>();

    public static InetAddress[] getAllByName(String host) throws UnknownHostException {
        long start = System.nanoTime();
        InetAddress[] iaddr = InetAddress.getAllByName(host);
        long end = System.nanoTime();
        // getAllByName throws rather than returning an empty array when nothing resolves, so index
        // 0 exists. Only the first address gets a key, although the time covers the whole lookup.
        putDns(getKey(iaddr[0]), countDurationNanoToMilli(start, end));
        return iaddr;
    }

    public static InetAddress getByAddress(byte[] ipAddress) throws UnknownHostException {
        long start = System.nanoTime();
        // A raw address needs no lookup, so this time is near zero. getKey's getHostName may still
        // do a reverse lookup, but that happens outside the timed span.
        InetAddress iaddr = InetAddress.getByAddress(ipAddress);
        long end = System.nanoTime();
        putDns(getKey(iaddr), countDurationNanoToMilli(start, end));
        return iaddr;
    }

    public static InetAddress getByAddress(String hostName, byte[] ipAddress) throws UnknownHostException {
        long start = System.nanoTime();
        InetAddress iaddr = InetAddress.getByAddress(hostName, ipAddress);
        long end = System.nanoTime();
        putDns(getKey(iaddr), countDurationNanoToMilli(start, end));
        return iaddr;
    }

    public static InetAddress getByName(String host) throws UnknownHostException {
        long start = System.nanoTime();
        InetAddress iaddr = InetAddress.getByName(host);
        long end = System.nanoTime();
        putDns(getKey(iaddr), countDurationNanoToMilli(start, end));
        return iaddr;
    }

    public static InetSocketAddress createUnresolved(String host, int port) {
        long start = System.nanoTime();
        // createUnresolved does no lookup and its getAddress returns null, so getKey falls back to
        // the key "-".
        InetSocketAddress isa = InetSocketAddress.createUnresolved(host, port);
        long end = System.nanoTime();
        putDns(getKey(isa.getAddress()), countDurationNanoToMilli(start, end));
        return isa;
    }

    public static InetSocketAddress InetSocketAddress(String host, int port) {
        long start = System.nanoTime();
        // This constructor tries to resolve the host; if that fails, getAddress is null and the
        // time is stored under "-".
        InetSocketAddress isa = new InetSocketAddress(host, port);
        long end = System.nanoTime();
        putDns(getKey(isa.getAddress()), countDurationNanoToMilli(start, end));
        return isa;
    }

    public static String getKey(InetAddress iaddr) {
        String s = "-";
        try {
            // Any failure, including a null address, keeps the fallback "-", so all such entries
            // share one key.
            s = iaddr.getHostName() + "_" + iaddr.getHostAddress();
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * No endpoint is given, so nothing connects here and there is nothing to time.
     */
    public static Socket Socket() {
        Socket socket = new IxnodorSocket();
        return socket;
    }

    public static Socket Socket(Proxy proxy) {
        Socket socket = new IxnodorSocket(proxy);
        return socket;
    }

    public static Socket Socket(SocketImpl impl) throws SocketException {
        Socket socket = new IxnodorSocket(impl);
        return socket;
    }

    public static Socket Socket(String dstName, int dstPort)
            throws UnknownHostException, IOException {
        // The wall-clock start from IxnodorTimer goes to SocketConnect, while the nanoTime pair
        // measures the duration.
        long startConnectTime = IxnodorTimer.getIxnodorTimeMilli();
        long start = 0;
        long end = 0;
        Socket socket = null;
        float duration;

        // start is taken before getDnsTime, so the reported connect duration covers that separate
        // lookup as well as the constructor.
        start = System.nanoTime();
        float duration1 = getDnsTime(dstName);
        try {
            socket = new IxnodorSocket(dstName, dstPort);
            end = System.nanoTime();
            ((IxnodorSocket) socket).SocketConnect(startConnectTime, countDurationNanoToMilli(start, end));
            return socket;
        } catch (UnknownHostException ex) {
            end = System.nanoTime();
            duration = countDurationNanoToMilli(start, end);
            SocketConnectException(ex, dstName, dstPort, duration, duration1);
            throw ex;
        } catch (IOException ex) {
            end = System.nanoTime();
            duration = countDurationNanoToMilli(start, end);
            SocketConnectException(ex, dstName, dstPort, duration, duration1);
            throw ex;
        }
    }


    public static Socket Socket(String dstName, int dstPort,
                                InetAddress localAddress, int localPort) throws IOException {
        long startConnectTime = IxnodorTimer.getIxnodorTimeMilli();
        long start = 0;
        long end = 0;
        Socket socket = null;
        float duration;

        start = System.nanoTime();
        // The lookup time is taken before the socket is built, so it is available to the failure
        // record even when construction throws.
        float duration1 = getDnsTime(dstName);
        try {
            socket = new IxnodorSocket(dstName, dstPort, localAddress, localPort);
            end = System.nanoTime();
            ((IxnodorSocket) socket).SocketConnect(startConnectTime, countDurationNanoToMilli(start, end));
            return socket;
        } catch (IOException ex) {
            end = System.nanoTime();
            duration = countDurationNanoToMilli(start, end);
            SocketConnectException(ex, dstName, dstPort, duration, duration1);
            throw ex;
        }
    }

    public static Socket Socket(String hostName, int port, boolean streaming) throws IOException {
        long startConnectTime = IxnodorTimer.getIxnodorTimeMilli();
        long start = 0;
        long end = 0;
        Socket socket = null;
        float duration;

        start = System.nanoTime();
        float duration1 = getDnsTime(hostName);
        try {
            socket = new IxnodorSocket(hostName, port, streaming);
            end = System.nanoTime();
            ((IxnodorSocket) socket).SocketConnect(startConnectTime, countDurationNanoToMilli(start, end));
            return socket;
        } catch (IOException ex) {
            end = System.nanoTime();
            duration = countDurationNanoToMilli(start, end);
            SocketConnectException(ex, hostName, port, duration, duration1);
            throw ex;
        }
    }

    /**
     * No name lookup is timed here; on failure the DNS time is whatever an earlier wrapper stored
     * for this address.
     */
    public static Socket Socket(InetAddress dstAddress, int dstPort) throws IOException {
        long startConnectTime = IxnodorTimer.getIxnodorTimeMilli();
        long start = 0;
        long end = 0;
        Socket socket = null;
        float duration;

        start = System.nanoTime();
        try {
            socket = new IxnodorSocket(dstAddress, dstPort);
            end = System.nanoTime();
            ((IxnodorSocket) socket).SocketConnect(startConnectTime, countDurationNanoToMilli(start, end));
            return socket;
        } catch (IOException ex) {
            end = System.nanoTime();
            duration = countDurationNanoToMilli(start, end);
            // Returns 0 when no wrapper has stored a time under this address's key.
            float dnsdur = getDuration(getKey(dstAddress));
            SocketConnectException(ex, dstAddress.getHostAddress(), dstPort, duration, dnsdur);
            throw ex;
        }
    }

    public static Socket Socket(InetAddress dstAddress, int dstPort,
                                InetAddress localAddress, int localPort) throws IOException {
        long startConnectTime = IxnodorTimer.getIxnodorTimeMilli();
        long start = 0;
        long end = 0;
        Socket socket = null;
        float duration;

        start = System.nanoTime();
        try {
            socket = new IxnodorSocket(dstAddress, dstPort, localAddress, localPort);
            end = System.nanoTime();
            ((IxnodorSocket) socket).SocketConnect(startConnectTime, countDurationNanoToMilli(start, end));
            return socket;
        } catch (IOException ex) {
            end = System.nanoTime();
            duration = countDurationNanoToMilli(start, end);
            float dnsdur = getDuration(getKey(dstAddress));
            SocketConnectException(ex, dstAddress.getHostAddress(), dstPort, duration, dnsdur);
            throw ex;
        }
    }

    public static Socket Socket(InetAddress addr, int port, boolean streaming)
            throws IOException {
        long startConnectTime = IxnodorTimer.getIxnodorTimeMilli();
        long start = 0;
        long end = 0;
        Socket socket = null;
        float duration;

        start = System.nanoTime();
        try {
            socket = new IxnodorSocket(addr, port, streaming);
            end = System.nanoTime();
            ((IxnodorSocket) socket).SocketConnect(startConnectTime, countDurationNanoToMilli(start, end));
            return socket;
        } catch (IOException ex) {
            end = System.nanoTime();
            duration = countDurationNanoToMilli(start, end);
            float dnsdur = getDuration(getKey(addr));
            SocketConnectException(ex, addr.getHostAddress(), port, duration, dnsdur);
            throw ex;
        }
    }

    /**
     * Integer division first truncates to whole microseconds, and the float division then gives
     * fractional milliseconds: 2,345,678 ns becomes 2345 µs, then 2.345 ms.
     */
    public static float countDurationNanoToMilli(long start, long end) {
        return (end - start) / 1000 / 1000.0f;
    }

    /**
     * Resolves the name only to time it. A successful time is cached in DNSMap; a failed lookup
     * still returns its elapsed time but stores nothing. No exception escapes, so the socket
     * attempt goes ahead either way.
     */
    private static float getDnsTime(String dstName) {
        float countDurationNanoToMilli;
        long dnsstart = System.nanoTime();
        try {
            InetAddress address = InetAddress.getByName(dstName);
            long dnsend = System.nanoTime();
            putDns(getKey(address), countDurationNanoToMilli(dnsstart, dnsend));
            countDurationNanoToMilli = countDurationNanoToMilli(dnsstart, dnsend);
        } catch (UnknownHostException e) {
            long end = System.nanoTime();
            countDurationNanoToMilli = countDurationNanoToMilli(dnsstart, end);
        } catch (Exception e) {
            long end = System.nanoTime();
            countDurationNanoToMilli = countDurationNanoToMilli(dnsstart, end);
        }
        return countDurationNanoToMilli;
    }

    public static void SocketConnectException(Exception ex, String sip, int sport, float dur, float dnsdur) {
        try {
            MSocketEvent mse = new MSocketEvent();
            // The ID is built from the server address string, not from a socket object, because no
            // socket exists on this path.
            mse.sockID = initSocketID(sip);
            mse.className = "";
            mse.methodName = "";
            mse.clientIP = "";
            mse.clientPort = 0;
            mse.serverIP = sip;
            mse.serverPort = sport;
            // This is the time of recording, not the start captured by the calling factory.
            mse.startConnectTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
            // Marks the event as a failed connection. errorCode and exceptionInfo start as 0 and
            // empty, and the event and exception are then passed to socketErrorEnum.
            mse.socketStatus = "1";
            mse.mDNSTimeMilli = dnsdur;
            mse.mConnectDurationTimeMilli = dur;
            mse.errorCode = 0;
            mse.exceptionInfo = "";

            NIOSocketInjector.socketErrorEnum(mse, ex);

            // Stored in the "nest_socket" table in the string form produced by toStringConnecting.
            MobileDispatcher.dbinsert(mse.toStringConnecting(), "nest_socket");

        } catch (Exception e) {
            // Recording errors are printed and swallowed, so the calling factory still rethrows
            // its original exception.
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for an unknown key, so a missing lookup reads the same as a zero-length one.
     */
    public static float getDuration(String id) {
        float duration = 0f;
        synchronized (DNSMap) {
            // The get and the read happen under the same lock as putDns, so a concurrent put
            // cannot slip in between them.
            if (DNSMap.get(id) != null) {
                duration = DNSMap.get(id).floatValue();
            }
        }
        return duration;
    }

    private static void putDns(String key, float value) {
        synchronized (DNSMap) {
            // A later put replaces the earlier time for the same key.
            DNSMap.put(key, value);
        }
    }

    public static String initSocketID(String ip) {
        String server = ip;
        String devicesID = EventsHolder.deviceId2();
        String timeMillis = String.valueOf(System.currentTimeMillis());
        // The high 64 bits are the address string's hash, sign-extended. The low 64 bits OR the
        // device id hash with the hash of the current-millis string, both sign-extended, so a
        // negative hash sets all the upper 32 bits. The timestamp makes IDs for the same server
        // vary over time.
        UUID deviceUuid = new UUID(server.hashCode(), ((long) devicesID.hashCode() | timeMillis.hashCode()));
        String stringGuid = deviceUuid.toString();
        return stringGuid;
    }
}
