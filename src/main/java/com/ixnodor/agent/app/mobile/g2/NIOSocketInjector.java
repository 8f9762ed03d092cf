/*
 * Wraps SocketChannel open, connect, read, write and close calls so that each operation on a
 * tracked channel is timed and recorded as a socket event through MobileDispatcher.dbinsert.
 * Per-channel state lives in NIOEvent entries in a shared static map: the open methods create the
 * entry, and connecting assigns a socket ID and remote address. Reads and writes then add their
 * byte counts and durations to running totals, and close removes the entry. A call on a channel
 * with no entry, or with an empty socket ID, just delegates to the channel and records nothing.
 * Failures are classified into error codes, recorded as an event for the current phase, and
 * rethrown unchanged.
 */
package com.ixnodor.agent.app.mobile.g2;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.events.MSocketEvent;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.ixnodor.agent.app.mobile.events.NIOEvent;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.nio.channels.UnsupportedAddressTypeException;
import java.util.HashMap;
import java.util.UUID;

public final class NIOSocketInjector {
    private static final String TAG = "NIOSocketInjector";
    /**
     * Per-channel state keyed by the channel object. All access in this class synchronizes on the
     * map itself. Entries are added by open, rewritten after connect, read and write, and removed
     * in close. A channel that never went through open here has no entry and is passed through
     * untouched.
     */
    public static HashMap<SocketChannel, NIOEvent> mNIOEventMap = new HashMap<>();

    /**
     * Lookup under the map lock; returns null for channels this class has not registered or has
     * already closed.
     */
    private static NIOEvent getNIOEvent(SocketChannel channel) {
        synchronized (mNIOEventMap) {
            return mNIOEventMap.get(channel);
        }
    }

    /**
     * Opens an unconnected channel and registers it with needConnect set. That flag is what makes
     * a later connect on it timed and recorded; no socket ID is assigned until that connect.
     */
    public static SocketChannel open() throws IOException {
        SocketChannel channel = null;
        try {
            channel = SocketChannel.open();
        } catch (IOException e) {
            throw e;
        }
        NIOEvent tmpNIOEvent = new NIOEvent();
        tmpNIOEvent.needConnect = true;
        synchronized (mNIOEventMap) {
            mNIOEventMap.put(channel, tmpNIOEvent);
        }
        return channel;
    }

    /**
     * SocketChannel.open(remote) opens and connects in one call, so the connect phase is timed
     * here instead of in connect. The socket ID is generated before the attempt, so a failed
     * connection is still recorded under an ID.
     */
    public static SocketChannel open(SocketAddress remote) throws IOException {
        SocketChannel channel = null;
        MSocketEvent msocketEvent = new MSocketEvent();
        msocketEvent.sockID = initSocketID(remote);
        // The channel is passed as null because it does not exist yet, so the connecting event
        // carries no client address or port.
        initConnectingEvent(null, remote, msocketEvent);
        long startTime = System.nanoTime();
        try {
            channel = SocketChannel.open(remote);
            long endTime = System.nanoTime();
            msocketEvent.mConnectDurationTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
        } catch (RuntimeException e) {
            long endTime = System.nanoTime();
            msocketEvent.mConnectDurationTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
            socketClientError(msocketEvent, e);
            throw e;
        } catch (IOException e) {
            long endTime = System.nanoTime();
            msocketEvent.mConnectDurationTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
            socketClientError(msocketEvent, e);
            throw e;
        }
        // Reached only on success; both catch paths already recorded an error event and rethrew.
        MobileDispatcher.dbinsert(msocketEvent.toStringConnecting(), "nest_socket");
        NIOEvent tmpNIOEvent = new NIOEvent();
        // needConnect is false because this channel is already connected, so a later connect call
        // on it is passed straight through.
        tmpNIOEvent.needConnect = false;
        tmpNIOEvent.socketID = msocketEvent.sockID;
        tmpNIOEvent.address = remote;
        synchronized (mNIOEventMap) {
            mNIOEventMap.put(channel, tmpNIOEvent);
        }
        return channel;
    }

    /**
     * Only channels registered by open() with needConnect set are instrumented; unknown channels
     * and channels from open(SocketAddress) call connect directly. The return value is the
     * channel's own result. On a non-blocking channel that can be false while the connection is
     * pending, and the recorded duration then covers only the call that started it.
     */
    public static boolean connect(SocketChannel channel, SocketAddress remote) throws IOException {
        boolean actConnect = false;
        NIOEvent tmpNIOEvent = getNIOEvent(channel);
        if (tmpNIOEvent == null || !tmpNIOEvent.needConnect) {
            actConnect = channel.connect(remote);
        } else {
            MSocketEvent mSocketEvent = new MSocketEvent();
            mSocketEvent.sockID = initSocketID(remote);
            // Besides filling the event, this stores the new socket ID in the channel's entry,
            // which is what enables recording for later reads, writes and close.
            initConnectingEvent(channel, remote, mSocketEvent);
            long startTime = System.nanoTime();
            try {
                actConnect = channel.connect(remote);
                long endTime = System.nanoTime();
                mSocketEvent.mConnectDurationTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
            } catch (RuntimeException e) {
                long endTime = System.nanoTime();
                mSocketEvent.mConnectDurationTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                socketClientError(mSocketEvent, e);
                throw e;
            } catch (IOException e) {
                long endTime = System.nanoTime();
                mSocketEvent.mConnectDurationTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                socketClientError(mSocketEvent, e);
                throw e;
            }
            MobileDispatcher.dbinsert(mSocketEvent.toStringConnecting(), "nest_socket");
        }
        return actConnect;
    }

    /**
     * Fills the connect-phase fields of an event and links the socket ID to the channel's entry.
     * Status "1" later selects toStringConnecting in socketClientError if the connect fails.
     */
    private static void initConnectingEvent(SocketChannel channel, SocketAddress remote, MSocketEvent mSocketEvent) {
        mSocketEvent.socketStatus = "1";
        // the channel does not exist yet when connecting through open(SocketAddress)
        if (channel != null) {
            // Read before connecting, so the local endpoint is whatever the channel is bound to at
            // this moment. For an unbound socket the standard Socket API reports the wildcard
            // address and port -1.
            mSocketEvent.clientIP = channel.socket().getLocalAddress().toString().replace("/", "");
            mSocketEvent.clientPort = channel.socket().getLocalPort();
        }
        mSocketEvent.startConnectTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        if (remote != null) {
            // Requires remote to be an InetSocketAddress; any other SocketAddress type fails this
            // cast.
            mSocketEvent.serverIP = ((InetSocketAddress) remote).getAddress().getHostAddress();
            mSocketEvent.serverPort = ((InetSocketAddress) remote).getPort();
            // The DNS time is taken from SocketInjector.DNSMap, looked up by SocketInjector.getKey
            // of the resolved address, under that map's own lock.
            synchronized (SocketInjector.DNSMap) {
                mSocketEvent.mDNSTimeMilli = SocketInjector.DNSMap.get(SocketInjector.getKey(((InetSocketAddress) remote).getAddress())).floatValue();
            }
        }
        // Rewrites the channel's entry with the socket ID and address. From here on, read, write
        // and close see a socket ID and record events for this channel.
        NIOEvent tmpNIOEvent = getNIOEvent(channel);
        if (tmpNIOEvent != null) {
            tmpNIOEvent.socketID = mSocketEvent.sockID;
            tmpNIOEvent.address = remote;
            synchronized (mNIOEventMap) {
                mNIOEventMap.remove(channel);
                mNIOEventMap.put(channel, tmpNIOEvent);
            }
        }
    }

    /**
     * Single-buffer write. A tracked channel produces a status "2" event with remote and local
     * endpoints, wall-clock start time, the measured duration and the bytes written. The returned
     * count is the channel's own result.
     */
    public static int write(SocketChannel channel, ByteBuffer src) throws IOException {
        int actWriteNum = 0;
        NIOEvent tmpNIOEvent = getNIOEvent(channel);
        if (tmpNIOEvent == null || tmpNIOEvent.socketID.equals("")) {
            actWriteNum = channel.write(src);
        } else {
            MSocketEvent mSocketEvent = new MSocketEvent();
            mSocketEvent.sockID = tmpNIOEvent.socketID;
            mSocketEvent.socketStatus = "2";
            mSocketEvent.clientIP = channel.socket().getLocalAddress().toString().replace("/", "");
            // Socket.getInetAddress is the connected peer; this path assumes the tracked channel
            // is connected by the time it is written.
            mSocketEvent.serverIP = channel.socket().getInetAddress().getHostAddress().toString();
            mSocketEvent.serverPort = channel.socket().getPort();
            mSocketEvent.sendStartTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
            long startTime = System.nanoTime();
            try {
                actWriteNum = channel.write(src);
                long endTime = System.nanoTime();
                CLog.i("[IXNODOR]", "SocketChannel Send Data Count : " + actWriteNum + "B");
                mSocketEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                mSocketEvent.sendDataNum = actWriteNum;
                // Folds this write into the channel's running totals before the event is inserted,
                // so the event carries totals that include itself.
                initSendData(channel, mSocketEvent, tmpNIOEvent);
            } catch (RuntimeException e) {
                long endTime = System.nanoTime();
                mSocketEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                socketClientError(mSocketEvent, e);
                throw e;
            } catch (IOException e) {
                long endTime = System.nanoTime();
                mSocketEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                socketClientError(mSocketEvent, e);
                throw e;
            }
            MobileDispatcher.dbinsert(mSocketEvent.toStringSendData(), "nest_socket");
        }
        return actWriteNum;
    }

    /**
     * Adds one write's duration and byte count to the channel's totals and copies the new totals
     * back into the event. Two writes of 100 and 50 bytes give events with sendDataTotalNum 100
     * and then 150. The entry is put back under the map lock.
     */
    public static void initSendData(SocketChannel channel, MSocketEvent mSocketEvent, NIOEvent tmpNIOEvent) {
        tmpNIOEvent.sendDataTotalTimeMilli += mSocketEvent.sendDataTimeMilli;
        tmpNIOEvent.sendDataTotalNum += mSocketEvent.sendDataNum;
        mSocketEvent.sendDataTotalNum = tmpNIOEvent.sendDataTotalNum;
        mSocketEvent.sendDataTotalTimeMilli = tmpNIOEvent.sendDataTotalTimeMilli;
        synchronized (mNIOEventMap) {
            mNIOEventMap.put(channel, tmpNIOEvent);
        }
    }

    /**
     * Gathering write over all buffers. Being static synchronized, it holds the class lock, so
     * calls to it and to the synchronized read overload are serialized across all channels. The
     * other overloads do not take that lock.
     */
    public static synchronized long write(SocketChannel channel, ByteBuffer[] srcs) throws IOException {
        long actWriteNum = 0;
        NIOEvent tmpNIOEvent = getNIOEvent(channel);
        if (tmpNIOEvent != null && !tmpNIOEvent.socketID.equals("")) {
            MSocketEvent mSocketEvent = new MSocketEvent();
            mSocketEvent.sockID = tmpNIOEvent.socketID;
            mSocketEvent.socketStatus = "2";
            mSocketEvent.clientIP = channel.socket().getLocalAddress().toString().replace("/", "");
            mSocketEvent.serverIP = channel.socket().getInetAddress().getHostAddress().toString();
            mSocketEvent.serverPort = channel.socket().getPort();
            mSocketEvent.sendStartTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
            long startTime = System.nanoTime();
            try {
                actWriteNum = channel.write(srcs);
                long endTime = System.nanoTime();
                CLog.i("[IXNODOR]", "SocketChannel Send Data Count : " + actWriteNum + "B");
                mSocketEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                // A gathering write returns a long; it goes into sendDataNum as-is and is summed
                // into the totals by initSendData.
                mSocketEvent.sendDataNum = actWriteNum;
                initSendData(channel, mSocketEvent, tmpNIOEvent);
            } catch (RuntimeException e) {
                long endTime = System.nanoTime();
                mSocketEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                socketClientError(mSocketEvent, e);
                throw e;
            } catch (IOException e) {
                long endTime = System.nanoTime();
                mSocketEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                socketClientError(mSocketEvent, e);
                throw e;
            }
            MobileDispatcher.dbinsert(mSocketEvent.toStringSendData(), "nest_socket");
        } else {
            actWriteNum = channel.write(srcs);
        }
        return actWriteNum;
    }

    /**
     * Gathering write over length buffers starting at offset, with the same recording as the other
     * write overloads. The className and methodName parameters do not affect the result.
     */
    public static long write(SocketChannel channel, ByteBuffer[] srcs, int offset, int length, String className, String methodName) throws IOException {
        long actWriteNum = 0;
        NIOEvent tmpNIOEvent = getNIOEvent(channel);
        if (tmpNIOEvent != null && !tmpNIOEvent.socketID.equals("")) {
            MSocketEvent mSocketEvent = new MSocketEvent();
            mSocketEvent.sockID = tmpNIOEvent.socketID;
            mSocketEvent.socketStatus = "2";
            mSocketEvent.clientIP = channel.socket().getLocalAddress().toString().replace("/", "");
            mSocketEvent.serverIP = channel.socket().getInetAddress().getHostAddress().toString();
            mSocketEvent.serverPort = channel.socket().getPort();
            mSocketEvent.sendStartTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
            long startTime = System.nanoTime();
            try {
                // The offset and length bounds are checked by the channel itself; an
                // IndexOutOfBoundsException is a RuntimeException, so it is recorded as a send
                // error and rethrown.
                actWriteNum = channel.write(srcs, offset, length);
                long endTime = System.nanoTime();
                CLog.i("[IXNODOR]", "SocketChannel Send Data Count : " + actWriteNum + "B");
                mSocketEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                mSocketEvent.sendDataNum = actWriteNum;
                initSendData(channel, mSocketEvent, tmpNIOEvent);
            } catch (RuntimeException e) {
                long endTime = System.nanoTime();
                mSocketEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                socketClientError(mSocketEvent, e);
                throw e;
            } catch (IOException e) {
                long endTime = System.nanoTime();
                mSocketEvent.sendDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                socketClientError(mSocketEvent, e);
                throw e;
            }
            MobileDispatcher.dbinsert(mSocketEvent.toStringSendData(), "nest_socket");
        } else {
            actWriteNum = channel.write(srcs, offset, length);
        }
        return actWriteNum;
    }

    /**
     * Single-buffer read. A tracked channel produces a status "3" event with the bytes read, the
     * duration and running receive totals. The caller still gets the raw result, including -1 at
     * end of stream.
     */
    public static int read(SocketChannel channel, ByteBuffer dst) throws IOException {
        int actReadNum = 0;
        NIOEvent tmpNIOEvent = getNIOEvent(channel);
        if (tmpNIOEvent == null || tmpNIOEvent.socketID.equals("")) {
            actReadNum = channel.read(dst);
        } else {
            MSocketEvent msocketEvent = new MSocketEvent();
            msocketEvent.sockID = tmpNIOEvent.socketID;
            msocketEvent.socketStatus = "3";
            msocketEvent.clientIP = channel.socket().getLocalAddress().toString().replace("/", "");
            msocketEvent.serverIP = channel.socket().getInetAddress().getHostAddress().toString();
            msocketEvent.serverPort = channel.socket().getPort();
            msocketEvent.recStartTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
            long startTime = System.nanoTime();
            try {
                actReadNum = channel.read(dst);
                long endTime = System.nanoTime();
                CLog.i("[IXNODOR]", "SocketChannel Read Data Count : " + actReadNum + "B");
                msocketEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                msocketEvent.recDataNum = actReadNum;
                // Totals are updated before the event is inserted, so each receive event carries
                // totals including this read.
                initRecData(channel, msocketEvent, tmpNIOEvent);
            } catch (RuntimeException e) {
                long endTime = System.nanoTime();
                msocketEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                socketClientError(msocketEvent, e);
                throw e;
            } catch (IOException e) {
                long endTime = System.nanoTime();
                msocketEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                socketClientError(msocketEvent, e);
                throw e;
            }
            MobileDispatcher.dbinsert(msocketEvent.toStringReceData(), "nest_socket");
        }
        return actReadNum;
    }

    /**
     * Adds one read to the channel's receive totals and copies them into the event. A negative
     * count, such as -1 at end of stream, is clamped to 0 first so the totals never shrink. A read
     * of 200 bytes followed by an end-of-stream read therefore leaves recDataTotalNum at 200, and
     * the second event shows 0 bytes.
     */
    public static void initRecData(SocketChannel channel, MSocketEvent msocketEvent, NIOEvent tmpNIOEvent) {
        if (msocketEvent.recDataNum < 0) {
            msocketEvent.recDataNum = 0;
        }
        tmpNIOEvent.recDataTotalTimeMilli += msocketEvent.recDataTimeMilli;
        tmpNIOEvent.recDataTotalNum += msocketEvent.recDataNum;
        msocketEvent.recDataTotalNum = tmpNIOEvent.recDataTotalNum;
        msocketEvent.recDataTotalTimeMilli = tmpNIOEvent.recDataTotalTimeMilli;
        synchronized (mNIOEventMap) {
            mNIOEventMap.put(channel, tmpNIOEvent);
        }
    }

    /**
     * Scattering read into length buffers starting at offset, recorded the same way as the
     * single-buffer read and returning the channel's long result unchanged.
     */
    public static long read(SocketChannel channel, ByteBuffer[] dsts, int offset, int length) throws IOException {
        long actReadNum = 0;
        NIOEvent tmpNIOEvent = getNIOEvent(channel);
        if (tmpNIOEvent == null || tmpNIOEvent.socketID.equals("")) {
            actReadNum = channel.read(dsts, offset, length);
        } else {
            MSocketEvent msocketEvent = new MSocketEvent();
            msocketEvent.sockID = tmpNIOEvent.socketID;
            msocketEvent.socketStatus = "3";
            msocketEvent.clientIP = channel.socket().getLocalAddress().toString().replace("/", "");
            msocketEvent.serverIP = channel.socket().getInetAddress().getHostAddress().toString();
            msocketEvent.serverPort = channel.socket().getPort();
            msocketEvent.recStartTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
            long startTime = System.nanoTime();
            try {
                actReadNum = channel.read(dsts, offset, length);
                long endTime = System.nanoTime();
                CLog.i("[IXNODOR]", "SocketChannel Read Data Count : " + actReadNum + "B");
                msocketEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                msocketEvent.recDataNum = actReadNum;
                initRecData(channel, msocketEvent, tmpNIOEvent);
            } catch (RuntimeException e) {
                long endTime = System.nanoTime();
                msocketEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                socketClientError(msocketEvent, e);
                throw e;
            } catch (IOException e) {
                long endTime = System.nanoTime();
                msocketEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                socketClientError(msocketEvent, e);
                throw e;
            }
            MobileDispatcher.dbinsert(msocketEvent.toStringReceData(), "nest_socket");
        }
        return actReadNum;
    }

    /**
     * Scattering read into all buffers. Like the array write overload, it is static synchronized,
     * so it runs under the class-wide lock shared with that overload.
     */
    public static synchronized long read(SocketChannel channel, ByteBuffer[] dsts) throws IOException {
        long actReadNum = 0;
        NIOEvent tmpNIOEvent = getNIOEvent(channel);
        if (tmpNIOEvent == null || tmpNIOEvent.socketID.equals("")) {
            actReadNum = channel.read(dsts);
        } else {
            MSocketEvent msocketEvent = new MSocketEvent();
            msocketEvent.sockID = tmpNIOEvent.socketID;
            msocketEvent.socketStatus = "3";
            msocketEvent.clientIP = channel.socket().getLocalAddress().toString().replace("/", "");
            msocketEvent.serverIP = channel.socket().getInetAddress().getHostAddress().toString();
            msocketEvent.serverPort = channel.socket().getPort();
            msocketEvent.recStartTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
            long startTime = System.nanoTime();
            try {
                actReadNum = channel.read(dsts);
                long endTime = System.nanoTime();
                CLog.i("[IXNODOR]", "SocketChannel Read Data Count : " + actReadNum + "B");
                msocketEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                msocketEvent.recDataNum = actReadNum;
                initRecData(channel, msocketEvent, tmpNIOEvent);
            } catch (RuntimeException e) {
                long endTime = System.nanoTime();
                msocketEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                socketClientError(msocketEvent, e);
                throw e;
            } catch (IOException e) {
                long endTime = System.nanoTime();
                msocketEvent.recDataTimeMilli = SocketInjector.countDurationNanoToMilli(startTime, endTime);
                socketClientError(msocketEvent, e);
                throw e;
            }
            MobileDispatcher.dbinsert(msocketEvent.toStringReceData(), "nest_socket");
        }
        return actReadNum;
    }

    /**
     * The entry is removed before anything else, so the channel stops being tracked even if close
     * throws. Untracked channels are closed with no event. Tracked ones get a status "4" event
     * stamped with the disconnect time.
     */
    public static void close(SocketChannel channel) throws IOException {
        MSocketEvent msocketEvent = new MSocketEvent();
        NIOEvent tmpNIOEvent;
        synchronized (mNIOEventMap) {
            tmpNIOEvent = mNIOEventMap.remove(channel);
        }
        if (tmpNIOEvent == null || tmpNIOEvent.socketID.equals("")) {
            channel.close();
            return;
        }
        msocketEvent.sockID = tmpNIOEvent.socketID;
        msocketEvent.socketStatus = "4";
        msocketEvent.clientIP = channel.socket().getLocalAddress().toString().replace("/", "");
        // getInetAddress returns null for a socket that never connected; in that case serverIP is
        // left as the event's default.
        if (channel.socket().getInetAddress() != null) {
            msocketEvent.serverIP = channel.socket().getInetAddress().getHostAddress().toString();
        }
        msocketEvent.serverPort = channel.socket().getPort();
        msocketEvent.endConnectTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        // A close failure is recorded as a status "4" error and rethrown. The success insert after
        // this block runs only if close completed.
        try {
            channel.close();
        } catch (RuntimeException e) {
            socketClientError(msocketEvent, e);
            throw e;
        } catch (IOException e) {
            socketClientError(msocketEvent, e);
            throw e;
        }
        MobileDispatcher.dbinsert(msocketEvent.toStringDisconnected(), "nest_socket");
    }

    /**
     * Builds the socket ID as a UUID string. The most significant 64 bits are the hash of
     * remote.toString(), and the least are the bitwise OR of the device ID's hash and the hash of
     * the current millisecond time as a string. remote must be non-null because toString is called
     * on it directly.
     */
    public static String initSocketID(SocketAddress remote) {
        String socketID;
        String socketRemote = remote.toString();
        String androidID = EventsHolder.deviceId2();
        String curTimeMilli = String.valueOf(System.currentTimeMillis());
        UUID tmpuuid = new UUID(socketRemote.hashCode(), androidID.hashCode() | curTimeMilli.hashCode());
        socketID = tmpuuid.toString();
        return socketID;
    }

    /**
     * Flattens an exception into one line: its toString, then one " at frame" per stack element,
     * each followed by "||". A ConnectException with two frames gives "java.net.ConnectException:
     * msg|| at A.b(A.java:1)|| at C.d(C.java:2)||".
     */
    public static String printStackTrace(Exception e) {
        StringBuffer sb = new StringBuffer();
        StackTraceElement[] stackArray = e.getStackTrace();
        sb.append(String.valueOf(e.toString()) + "||");
        for (int i = 0; i < stackArray.length; i++) {
            StackTraceElement element = stackArray[i];
            sb.append(" at " + element.toString() + "||");
        }
        return sb.toString();
    }

    /**
     * Sets errorCode by exception type and stores the flattened stack trace in the same event it
     * returns. Order matters: ConnectException and NoRouteToHostException are SocketException
     * subclasses, so they must be tested before the SocketException branch. The exceptions are
     * checked against the standard java.net and java.nio class hierarchy, so a subclass such as
     * AsynchronousCloseException lands in the ClosedChannelException branch. Anything unmatched
     * falls to the last branch.
     */
    public static MSocketEvent socketErrorEnum(MSocketEvent mSocketEvent, Exception e) {
        if ((e instanceof UnknownHostException) || (e instanceof UnresolvedAddressException) || (e instanceof UnsupportedAddressTypeException)) {
            mSocketEvent.errorCode = 10014;
        } else if (e instanceof ProtocolException) {
            mSocketEvent.errorCode = 10041;
        } else if ((e instanceof ConnectException) || (e instanceof NoRouteToHostException)) {
            mSocketEvent.errorCode = 10050;
        } else if (e instanceof NotYetConnectedException) {
            mSocketEvent.errorCode = 10057;
        } else if (e instanceof ClosedChannelException) {
            mSocketEvent.errorCode = 10058;
        } else if (e instanceof SocketTimeoutException) {
            mSocketEvent.errorCode = 10060;
        } else if (e instanceof SocketException) {
            mSocketEvent.errorCode = 20000;
        } else {
            mSocketEvent.errorCode = 20001;
        }
        mSocketEvent.exceptionInfo = printStackTrace(e);
        return mSocketEvent;
    }

    /**
     * Records a failed operation using the serializer that matches the phase set in socketStatus.
     * A null event is ignored, and an event with a status other than "1" to "4" is classified but
     * not inserted.
     */
    public static void socketClientError(MSocketEvent mSocketEvent, Exception e) {
        if (mSocketEvent != null) {
            MSocketEvent errorEvent = socketErrorEnum(mSocketEvent, e);
            if (errorEvent.socketStatus.equals("1")) {
                MobileDispatcher.dbinsert(errorEvent.toStringConnecting(), "nest_socket");
            } else if (errorEvent.socketStatus.equals("2")) {
                // The byte count is zeroed for a failed transfer, so the error event reports no
                // data moved even if a value was set before the failure.
                errorEvent.sendDataNum = 0L;
                MobileDispatcher.dbinsert(errorEvent.toStringSendData(), "nest_socket");
            } else if (errorEvent.socketStatus.equals("3")) {
                errorEvent.recDataNum = 0L;
                MobileDispatcher.dbinsert(errorEvent.toStringReceData(), "nest_socket");
            } else if (errorEvent.socketStatus.equals("4")) {
                MobileDispatcher.dbinsert(errorEvent.toStringDisconnected(), "nest_socket");
            }
        }
    }
}
