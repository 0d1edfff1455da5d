package com.u2.nio.socket.svr;

import com.u2.util.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.spi.SelectorProvider;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract UDP server run by a single selector thread. Subclasses receive datagrams through
 * onRecvPacket and errors through onSocLogErr. Other threads only queue work through send().
 */
public abstract class UdpServer implements Runnable {

    /**
     * This is the largest size a UDP length field allows. Every read allocates a fresh buffer of
     * this size.
     */
    public static final int BUFFER_SIZE = 65535;

    private InetAddress hostAddress;
    private int port;
    private boolean isDaemonThread;

    private Selector selector;
    private DatagramChannel datagramChannel;

    /**
     * Guarded by its own monitor. send() locks pendingChanges and then pendingData, and nothing
     * takes them in the reverse order.
     */
    private List pendingChanges = new LinkedList();
    private List<com.u2.nio.socket.svr.UdpServer.PendingBuffer> pendingData = new LinkedList<com.u2.nio.socket.svr.UdpServer.PendingBuffer>();

    private Thread thread;
    private AtomicBoolean isShutdown = new AtomicBoolean(false);

    /**
     * Shuts down the server.
     */
    public void close() {
        if (datagramChannel != null) {
            try {
                datagramChannel.close();
                // The flag is set after the channel closes. The interrupt wakes a blocked
                // select(), so the loop sees the flag and exits.
                this.isShutdown.set(true);
                if (this.thread != null) {
                    this.thread.interrupt();
                }
            } catch (IOException e) {
                this.onSocLogErr(LogUtil.LogLevel.ERROR, LogUtil.NONE, "Shutdown error", e);
            }
        }

        // Runs even when the channel was never opened. A select on the closed selector throws, and
        // run() logs that before checking the flag.
        try {
            if (this.selector != null) {
                this.selector.close();
            }
        } catch (IOException e) {
            this.onSocLogErr(LogUtil.LogLevel.ERROR, LogUtil.NONE, "Shutdown error", e);
        }
    }

    /**
     * Sets the udp server thread to run in the background if value is true.
     * Must be called before {@link #initUdpServer()}.
     */
    public void setDaemonThread(boolean isDaemonThread) {
        this.isDaemonThread = isDaemonThread;
    }

    /**
     * Sets the udp port to bind to.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Sets the server socket inet addr to bind to.
     */
    public void setInetAddr(String ip) {
        try {
            // On failure hostAddress keeps its previous value. A null address binds to the
            // wildcard address.
            this.hostAddress = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            this.onSocLogErr(LogUtil.LogLevel.ERROR, LogUtil.NONE, "Unable to configure and set the hostAddr", e);
        }
    }

    /**
     * Starts the udp server in a new thread.
     */
    public void initUdpServer() throws IOException {
        // Binding happens on the caller's thread, so bind errors reach the caller before the
        // thread starts.
        this.selector = this.initSelector();
        this.thread = new Thread(this);
        if (this.isDaemonThread) {
            thread.setDaemon(true);
        }
        this.thread.start();
    }

    /**
     * Sends data asynchronously to the specified {@code socketAddress}.
     */
    public void send(SocketAddress socketAddress, byte[] data) {
        // Interest ops are changed only on the selector thread. Callers queue a request, and a
        // wakeup makes select() return so the request is applied.
        synchronized (this.pendingChanges) {
            // Indicate we want the interest ops set changed
            this.pendingChanges.add(new ChangeRequest(datagramChannel, ChangeRequest.CHANGEOPS,
                    SelectionKey.OP_WRITE));

            // And queue the data we want written
            synchronized (this.pendingData) {
                // wrap() shares the caller's array, so the data must not be changed until it is
                // sent.
                this.pendingData.add(new PendingBuffer(ByteBuffer.wrap(data), socketAddress));
            }
        }

        // Finally, wake up our selecting thread so it can make the required
        // changes
        this.selector.wakeup();
    }

    /**
     * Checks to see if the server thread is alive.
     */
    public boolean isAlive() {
        // Returns false before initUdpServer().
        return this.thread == null ? false : this.thread.isAlive();
    }

    public void run() {
        // Exceptions are logged and the loop continues. Only close() ends it.
        while (!this.isShutdown.get()) {
            try {
                // Process any pending changes
                synchronized (this.pendingChanges) {
                    // Queued changes are applied before select(), so a new OP_WRITE counts in this
                    // select.
                    Iterator changes = this.pendingChanges.iterator();
                    while (changes.hasNext()) {
                        ChangeRequest change = (ChangeRequest) changes.next();
                        // Only CHANGEOPS is acted on. Other types are dropped when the list is
                        // cleared.
                        switch (change.type) {
                            case ChangeRequest.CHANGEOPS:
                                SelectionKey key = change.socket.keyFor(this.selector);
                                // The key is null if the channel is not registered with this
                                // selector.
                                if (key != null && key.isValid()) {
                                    key.interestOps(change.ops);
                                }
                                break;
                        }
                    }
                    this.pendingChanges.clear();
                }

                // Wait for an event on one of the registered channels
                this.selector.select();

                // Iterate over the set of keys for which events are available
                Iterator selectedKeys = this.selector.selectedKeys().iterator();
                while (selectedKeys.hasNext()) {
                    SelectionKey key = (SelectionKey) selectedKeys.next();
                    // The selector never removes selected keys itself. Without this, the same key
                    // would be handled again on the next pass.
                    selectedKeys.remove();

                    // A key can be cancelled by close() between select() and here.
                    if (!key.isValid()) {
                        continue;
                    }

                    // Check what event is available and handle it
                    if (key.isReadable()) {
                        // When a key is both readable and writable, only the read runs this pass.
                        // OP_WRITE stays set, so the write happens on a later pass.
                        this.read(key);
                    } else if (key.isWritable()) {
                        this.write(key);
                    }
                }
            } catch (Exception e) {
                this.onSocLogErr(LogUtil.LogLevel.ERROR, LogUtil.NONE, "Exception in run()", e);
            }
        }
    }

    /**
     * Read the received message.
     */
    private void read(SelectionKey key) throws IOException {
        DatagramChannel channel = (DatagramChannel) key.channel();

        // Allocate a fresh buffer for the incoming datagram
        ByteBuffer readBuffer = ByteBuffer.allocate(BUFFER_SIZE);
        SocketAddress address = null;

        try {
            // address is null when no datagram was waiting or receive failed, and the callback
            // still gets it.
            address = channel.receive(readBuffer);
        } catch (IOException e) {
            this.onSocLogErr(LogUtil.LogLevel.ERROR, LogUtil.NONE, "Error @ read()", e);
        }

        // The whole backing array is passed; packetLen is the size of the datagram that was read.
        byte[] packet = readBuffer.array();
        this.onRecvPacket(address, packet, readBuffer.position());
    }

    /**
     * Send the message.
     */
    private void write(SelectionKey key) throws IOException {
        DatagramChannel channel = (DatagramChannel) key.channel();

        synchronized (this.pendingData) {
            // Sends every queued buffer in FIFO order, each to its own address.
            while (!pendingData.isEmpty()) {
                PendingBuffer buffer = pendingData.get(0);
                // A full send buffer sends nothing; the datagram stays at the head for the next
                // writable event. One that cannot be sent is logged and dropped.
                try {
                    if (channel.send(buffer.byteBuffer, buffer.socketAddress) == 0 && buffer.byteBuffer.hasRemaining()) {
                        break;
                    }
                } catch (Exception e) {
                    this.onSocLogErr(LogUtil.LogLevel.ERROR, LogUtil.NONE, "Error @ write()", e);
                }
                pendingData.remove(0);
            }

            if (pendingData.isEmpty()) {
                // A UDP socket is nearly always writable, so leaving OP_WRITE set would make
                // select() return at once in a busy loop.
                key.interestOps(SelectionKey.OP_READ);
            }
        }
    }

    /**
     * Set up the selector and bind the local port.
     */
    private Selector initSelector() throws IOException {
        Selector selector = SelectorProvider.provider().openSelector();

        this.datagramChannel = DatagramChannel.open();
        // Must be non-blocking before register(), or register() throws.
        datagramChannel.configureBlocking(false);

        InetSocketAddress isa = new InetSocketAddress(this.hostAddress, this.port);
        datagramChannel.socket().setReuseAddress(true);
        datagramChannel.socket().bind(isa);

        // Read interest only. OP_WRITE is added only when send() queues data.
        datagramChannel.register(selector, SelectionKey.OP_READ);
        return selector;
    }

    /**
     * When packet is received and ready to be handled.
     */
    protected abstract void onRecvPacket(SocketAddress socketAddress, byte[] packet, int packetLen);

    /**
     * Callback to log error.
     */
    protected abstract void onSocLogErr(LogUtil.LogLevel level, String code, String log, Throwable t);

    /**
     * Used to transmit pending change requests to the selector.
     */
    public class ChangeRequest {
        public static final int REGISTER = 1;
        public static final int CHANGEOPS = 2;

        public DatagramChannel socket;
        public int type;
        public int ops;

        public ChangeRequest(DatagramChannel socket, int type, int ops) {
            this.socket = socket;
            this.type = type;
            this.ops = ops;
        }
    }

    /**
     * Used to buffer pending data to be sent to the socket addresses.
     */
    public class PendingBuffer {
        public ByteBuffer byteBuffer = null;
        public SocketAddress socketAddress = null;

        public PendingBuffer(ByteBuffer byteBuffer, SocketAddress socketAddress) {
            this.byteBuffer = byteBuffer;
            this.socketAddress = socketAddress;
        }
    }
}
