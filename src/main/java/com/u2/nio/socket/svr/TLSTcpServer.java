package com.u2.nio.socket.svr;

import com.u2.util.LogUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

/**
 * Abstract non-blocking TLS server. A single selector thread accepts connections, runs each
 * connection's handshake, decrypts incoming records and writes queued outgoing bytes. Set the
 * store paths, passphrases, host, port and daemon flag before initTlsServer().
 */
public abstract class TLSTcpServer implements Runnable {

    // SSL-Related data
    private KeyStore ksKeys = null;
    private KeyStore ksTrust = null;

    private KeyManagerFactory keyManagerFactory = null;
    private TrustManagerFactory trustManagerFactory = null;

    private SSLContext sslContext = null;

    private String keyStorePath = "";
    private String trustStorePath = "";

    private char[] keyStorePassphrase = null;
    private char[] trustStorePassphrase = null;

    // The host:port combination to listen on
    private InetAddress hostAddress;
    private int port;

    // Paired Thread Attributes
    private Thread thread;
    private boolean isDaemonThread;

    // The channel on which we'll accept connections
    private ServerSocketChannel serverChannel;

    // The selector we'll be monitoring
    private Selector selector;

    // A list of PendingChange instances
    private List<ChangeRequest> pendingChanges = new LinkedList<>();

    // Maps a SocketChannel to a list of ByteBuffer instances
    private Map<SocketChannel, List<ByteBuffer>> pendingData = new HashMap<>();

    // SSLInfo map information
    private Map<SocketChannel, SSLInfo> sslInfoSocketChannelMap = new ConcurrentHashMap<>();

    // Shutdown Directive
    private AtomicBoolean isShutdown = new AtomicBoolean(false);


    public void setKeyStorePath(final String keyStorePath) {
        this.keyStorePath = keyStorePath;
    }

    public void setTrustStorePath(final String trustStorePath) {
        this.trustStorePath = trustStorePath;
    }


    public void setKeyStorePassphrase(final String keyStorePassphrase) {
        this.keyStorePassphrase = keyStorePassphrase.toCharArray();
    }


    public void setTrustStorePassphrase(final String trustStorePassphrase) {
        this.trustStorePassphrase = trustStorePassphrase.toCharArray();
    }


    /**
     * Must complete before the first accept, because accept() creates every connection's engine
     * from sslContext. Both passphrase setters must have been called, or the arrays stay null.
     */
    private void initTls() throws Exception {

        // First, load the KeyStore to set up for the KeyManagerFactory
        ksKeys = KeyStore.getInstance("JKS");
        ksKeys.load(new FileInputStream(this.keyStorePath), this.keyStorePassphrase);

        // Next, load the TrustStore to set up for the TrustManagerFactory
        ksTrust = KeyStore.getInstance("JKS");
        ksTrust.load(new FileInputStream(this.trustStorePath), this.trustStorePassphrase);

        // Generate and initialize the KeyManagerFactory
        keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
        // The key store passphrase is used twice: once to open the store and once to unlock the
        // private keys inside it.
        keyManagerFactory.init(ksKeys, this.keyStorePassphrase);

        // Generate and initialize the TrustManagerFactory with the server's
        // trusted keyStore
        trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
        trustManagerFactory.init(ksTrust);

        // Finally, create the SSLContext using TLS
        sslContext = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the platform choose its default source.
        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
    }


    /**
     * isShutdown is set only if the server channel closes without an exception. The interrupt and
     * the selector close both make a blocked select() return, so the loop can see the flag and
     * exit.
     */
    public void close() {

        if(this.serverChannel != null) {
            try {
                this.serverChannel.close();
                isShutdown.set(true);

                this.thread.interrupt();
            } catch(IOException e) {
                onSocLogErr(LogUtil.LogLevel.ERROR, "--", "Shutdown error", e);
            }
        }

        // Place this here so in case the serverChannel/thread does not close the selector
        // will be closed
        try {
            if(this.selector != null) {
                this.selector.close();
            }
        } catch (IOException e) {
            onSocLogErr(LogUtil.LogLevel.ERROR, "--", "Shutdown error", e);
        }

    }


    public void setDaemonThread(final boolean daemon) {
        this.isDaemonThread = daemon;
    }

    public void setPort(int port) {
        this.port = port;
    }


    public void setInetAddr(String hostAddr) {
        try {
            this.hostAddress = InetAddress.getByName(hostAddr);
        } catch (final UnknownHostException e) {
            onSocLogErr(LogUtil.LogLevel.ERROR, "--", "Unable to configure and set the hostAddr", e);
        }
    }


    /**
     * Order matters: TLS setup, then bind, then start the thread. If initTls throws, nothing is
     * bound and no thread runs.
     */
    public void initTlsServer() throws Exception {

        initTls();

        this.selector = this.initSelector();

        this.thread = new Thread(this);
        if(isDaemonThread){
            this.thread.setDaemon(true);
        }
        this.thread.start();
    }


    /**
     * Encrypts with a single wrap call and queues the resulting record for the selector thread.
     * Data longer than the session's application buffer size makes put throw
     * BufferOverflowException. A wrap status other than OK queues nothing. Data given before the
     * handshake has finished waits in the SSLInfo and is sent once it finishes.
     */
    public void secureSend(SocketChannel socketChannel, byte[] data) {

        final SSLInfo sslInfo = this.sslInfoSocketChannelMap.get(socketChannel);
        if (sslInfo == null) {
            onSocLogErr(LogUtil.LogLevel.ERROR, "--", "SSLInfo not found for the socketChannel given", null);
            return;
        }

        // The engine and the local buffers are shared with the selector thread's handshake.
        synchronized (sslInfo) {
            if (!sslInfo.handShakeDone) {
                sslInfo.pendingAppData.add(data);
                return;
            }

            // clear discards the previous payload, and flip switches the buffer to read mode so
            // wrap consumes exactly this data.
            sslInfo.localAppData.clear();
            sslInfo.localAppData.put(data);
            sslInfo.localAppData.flip();
            sslInfo.localNetData.clear();

            try {
                SSLEngineResult result = sslInfo.sslEngine.wrap(sslInfo.localAppData, sslInfo.localNetData);
                if (result.getStatus() == SSLEngineResult.Status.OK) {

                    sslInfo.localNetData.flip();
                    byte[] temp = new byte[sslInfo.localNetData.remaining()];
                    sslInfo.localNetData.get(temp);

                    send(socketChannel, temp); // Send buffer to socket
                }
            } catch (SSLException ssle){
                ssle.printStackTrace();
            }
        }
    }


    /**
     * Marks the engine's outbound side closed, forgets the connection's TLS state, then notifies
     * the subclass. Closing the socket is left to the caller.
     */
    private void disconnect(SocketChannel socketChannel) {
        final SSLInfo sslInfo = this.sslInfoSocketChannelMap.remove(socketChannel);
        if(sslInfo != null) {
            sslInfo.sslEngine.closeOutbound();
        }
        onDisconnect(socketChannel);
    }


    /**
     * Lock order is pendingChanges, then pendingData. write() takes only pendingData, so the two
     * locks are never taken in reverse order. The interest change is applied later by the selector
     * thread in run().
     */
    private void send(SocketChannel socketChannel, byte[] data) {

        // Indicate we want the interest ops set changed
        synchronized(this.pendingChanges) {
            this.pendingChanges.add(new ChangeRequest(socketChannel, ChangeRequest.CHANGEOPS, SelectionKey.OP_WRITE));

            // And queue the data we want written
            synchronized(this.pendingData) {
                List<ByteBuffer> queue = this.pendingData.get(socketChannel);
                if(queue == null) {
                    queue = new ArrayList<>();
                    this.pendingData.put(socketChannel, queue);
                }

                queue.add(ByteBuffer.wrap(data));
            }
        }

        // select() blocks until an event arrives. Without this wakeup, queued bytes would wait
        // until some other channel becomes ready.
        this.selector.wakeup();
    }


    public boolean isAlive() {
        if(this.thread != null){
            return this.thread.isAlive();
        }
        return false;
    }


    public void run() {
        while(isShutdown.get() == false) {
            try {

                /* --------------------
                 * Process any pending changes
                 * ----------------------*/
                synchronized(this.pendingChanges) {
                    for(ChangeRequest changeRequest : this.pendingChanges) {
                        switch( changeRequest.type ) {
                            case ChangeRequest.CHANGEOPS:
                                // keyFor returns null for a channel that was never registered or
                                // has been cancelled. Such requests are dropped.
                                SelectionKey key = changeRequest.socket.keyFor(this.selector);
                                if(key != null && key.isValid() ) {
                                    key.interestOps(changeRequest.ops);
                                }

                                break;
                        }
                    }

                    // Every request is applied once per pass, then discarded.
                    this.pendingChanges.clear();
                }


                /* -----------------
                 * Wait for an event on one of the registered channels
                 * -------------------*/
                this.selector.select();


                /* ----------------
                 * Iterate over collection of SelectionKeys
                 * ------------------*/
                Iterator iterator = this.selector.selectedKeys().iterator();

                while(iterator.hasNext()) {
                    SelectionKey key = (SelectionKey)iterator.next();
                    // The selector never removes keys from the selected set itself. A key left
                    // there would be handled again on the next pass.
                    iterator.remove();

                    // A key can be cancelled by an earlier handler in the same pass.
                    if(key.isValid() == false){
                        continue;
                    }

                    /* --------------
                     * Check what event is available and deal with it
                     * ----------------*/
                    if(key.isValid() && key.isAcceptable() ) {
                        this.accept(key);
                    }
                    else if(key.isValid() && key.isReadable() ) {
                        // Will handle both pending and new TLS exchanges 
                        this.read(key);
                    }
                    else if(key.isValid() && key.isWritable() ) {
                        this.write(key);
                    }
                }

            }catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    private void accept(SelectionKey key) throws IOException {

        // Accept the incoming connection
        ServerSocketChannel serverChannel = (ServerSocketChannel) key.channel();
        SocketChannel socketChannel = serverChannel.accept();

        // Set channel to non-blocking
        socketChannel.configureBlocking(false);

        // Each connection gets its own server-mode SSLEngine and buffers
        SSLInfo sslInfo = new SSLInfo();

        // Server mode: the engine waits for the client's hello instead of starting one.
        sslInfo.sslEngine = this.sslContext.createSSLEngine();
        sslInfo.sslEngine.setUseClientMode(false);

        sslInfo.sslSession = sslInfo.sslEngine.getSession();

        // Buffers Initiate
        sslInfo.localAppData = ByteBuffer.allocate(sslInfo.sslSession.getApplicationBufferSize());
        sslInfo.localNetData = ByteBuffer.allocate(sslInfo.sslSession.getPacketBufferSize());
        sslInfo.peerAppData = ByteBuffer.allocate(sslInfo.sslSession.getApplicationBufferSize());
        sslInfo.peerNetData = ByteBuffer.allocate(sslInfo.sslSession.getPacketBufferSize());

        // Empty: a handshake wrap must carry no application bytes, or the zeros of a full buffer
        // go out as data once the handshake completes inside that wrap.
        sslInfo.handShakeLocalData = ByteBuffer.allocate(0);
        sslInfo.handShakeRemoteData = ByteBuffer.allocate(sslInfo.sslSession.getApplicationBufferSize());

        // Place the SSLInfo object into the map. This will be used for SSL Exchange and Encrypted/Decrypted payloads
        this.sslInfoSocketChannelMap.put(socketChannel, sslInfo);

        // Only OP_READ is registered. In server mode the first outgoing handshake bytes are
        // produced only after the client hello is unwrapped.
        socketChannel.register(this.selector, SelectionKey.OP_READ);

        // Engine Handshake process has commenced
        sslInfo.sslEngine.beginHandshake();
        sslInfo.handShakeStatus = sslInfo.sslEngine.getHandshakeStatus();

        onAccept(socketChannel);
    }


    /**
     * peerNetData stays in write mode between calls, with position equal to the ciphertext held.
     * Each path flips it before unwrap and compacts it afterwards, so a partial record survives
     * until the next read.
     */
    private void read(SelectionKey key) throws IOException {

        SocketChannel socketChannel = (SocketChannel) key.channel();

        SSLInfo sslInfo = this.sslInfoSocketChannelMap.get(socketChannel);

        if(sslInfo == null) {
            return;
        }

        int numRead = 0;

        try {
            // Appends after any leftover bytes. When the buffer is already full this returns 0.
            numRead = socketChannel.read(sslInfo.peerNetData);
        } catch (IOException e) {
            disconnect(socketChannel);
            synchronized (this.pendingData) {
                List<ByteBuffer> queue = this.pendingData.get(socketChannel);
                if (queue != null) {
                    queue.clear();
                }
                this.pendingData.remove(socketChannel);

            }
            key.cancel();
            socketChannel.close();
            e.printStackTrace();
            return;
        }

        // -1 means the peer closed its side. The teardown is the same as for a read error.
        if(numRead < 0) {

            disconnect(socketChannel);
            synchronized (this.pendingData) {
                List<ByteBuffer> queue = this.pendingData.get(socketChannel);
                if (queue != null) {
                    queue.clear();
                }
                this.pendingData.remove(socketChannel);

            }
            key.cancel();
            socketChannel.close();
            return;
        }

        try {
            // Check if the handshake is finished
            sslInfo.handShakeStatus = sslInfo.sslEngine.getHandshakeStatus();
            // Fast path for a connection whose handshake is already complete.
            if (sslInfo.handShakeStatus == SSLEngineResult.HandshakeStatus.FINISHED
                    || sslInfo.handShakeStatus == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {
                // No Handshaking needed, get the successive chunks and process them  along

                SSLEngineResult crypt;

                sslInfo.peerNetData.flip();

                while (sslInfo.peerNetData.hasRemaining()) {
                    // One unwrap decrypts at most one record, so the loop keeps going until no
                    // complete record remains.
                    crypt = sslInfo.sslEngine.unwrap(sslInfo.peerNetData, sslInfo.peerAppData);

                    if (crypt.getStatus() == SSLEngineResult.Status.OK) {
                        // peerAppData is in write mode, so this tests for free space. After flip,
                        // remaining is the number of bytes just decrypted, which can be zero.
                        if (sslInfo.peerAppData.hasRemaining()) {
                            sslInfo.peerAppData.flip();

                            int dataSize = sslInfo.peerAppData.remaining();
                            byte[] peerAppData = new byte[dataSize];

                            sslInfo.peerAppData.get(peerAppData);

                             // Decrypted data can now be used however the implementation wants to use it
                            this.onRecvPacket(socketChannel, peerAppData, dataSize);

                            // All bytes were read out, so compact empties the buffer and returns
                            // it to write mode.
                            sslInfo.peerAppData.compact();
                        }
                    } else {
                        // Incomplete record or closed engine: wait for more data
                        break;
                    }
                }

                // Keeps any undecoded bytes and returns the buffer to write mode for the next
                // socket read.
                sslInfo.peerNetData.compact();
                return;
            }

            // Do the handshake
            while (sslInfo.handShakeStatus != SSLEngineResult.HandshakeStatus.FINISHED
                    && sslInfo.handShakeStatus != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {

                // Everytime we receive something new
                // 이와 같은 메시지 정보 이동은 SSLEngine_NEED_UNWRAP 변수가 설정되어 있을경우 상위 IF문을 탐색하고
                // 이에 관련된 엔진 하위 로직을 통해 번갈아 가며 데이터를 보내는 알고리즘을 진행한다.
                if (sslInfo.handShakeStatus == SSLEngineResult.HandshakeStatus.NEED_UNWRAP) {
                    // Same flip/compact pattern as the fast path, so bytes left after this unwrap
                    // stay queued for the next step.
                    sslInfo.peerNetData.flip();
                    SSLEngineResult result0 = sslInfo.sslEngine.unwrap(sslInfo.peerNetData, sslInfo.handShakeRemoteData);
                    sslInfo.peerNetData.compact();

                    // Update the Handshake Status
                    sslInfo.handShakeStatus = result0.getHandshakeStatus();

                    // Not enough handshake data yet: wait for the next read
                    if (result0.getStatus() != SSLEngineResult.Status.OK) {
                        break;
                    }

                    // Then Run Delegated tasks...
                } else if (sslInfo.handShakeStatus == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                    Runnable r;
                    // The tasks run on their own threads. Until they finish, the engine keeps
                    // reporting NEED_TASK and this loop polls it again.
                    while ((r = sslInfo.sslEngine.getDelegatedTask()) != null) {
                        new Thread(r).start();
                    }

                    // Update the Handshake Status
                    sslInfo.handShakeStatus = sslInfo.sslEngine.getHandshakeStatus();

                    // Then Run Wrap...
                } else if (sslInfo.handShakeStatus == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                    SSLEngineResult result1;
                    synchronized (sslInfo) {
                        sslInfo.localNetData.clear();
                        result1 = sslInfo.sslEngine.wrap(sslInfo.handShakeLocalData, sslInfo.localNetData);

                        if (result1.getStatus() == SSLEngineResult.Status.OK) {
                            sslInfo.localNetData.flip();
                            byte[] temp = new byte[sslInfo.localNetData.remaining()];
                            sslInfo.localNetData.get(temp);

                            // Handshake records go through the same queue as application data,
                            // which keeps them in the order they were produced.
                            send(socketChannel, temp); // Send buffer to socket
                        }
                    }

                    // Update the Handshake Status
                    sslInfo.handShakeStatus = result1.getHandshakeStatus();

                    // Nothing more to send for now; wait for the peer's answer
                    if (sslInfo.handShakeStatus != SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                        break;
                    }
                }

            }


            // Update the Handshake Status
            sslInfo.handShakeStatus = sslInfo.sslEngine.getHandshakeStatus();

            // Read the incoming, now secured Data off the socket
            if (sslInfo.handShakeStatus == SSLEngineResult.HandshakeStatus.FINISHED
                    || sslInfo.handShakeStatus == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {

                // Data that secureSend held back during the handshake goes out first, in order.
                synchronized (sslInfo) {
                    sslInfo.handShakeDone = true;
                    for (byte[] pending : sslInfo.pendingAppData) {
                        secureSend(socketChannel, pending);
                    }
                    sslInfo.pendingAppData.clear();
                }

                // Application records can arrive in the same read as the final handshake record.
                // They are decrypted here instead of waiting for another read event.
                sslInfo.peerNetData.flip();
                SSLEngineResult result2;

                while (sslInfo.peerNetData.hasRemaining()) {
                    result2 = sslInfo.sslEngine.unwrap(sslInfo.peerNetData, sslInfo.peerAppData);

                    if (result2.getStatus() == SSLEngineResult.Status.OK) {
                        if (sslInfo.peerAppData.hasRemaining()) {
                            sslInfo.peerAppData.flip();

                            int dataSize = sslInfo.peerAppData.remaining();
                            byte[] peerAppData = new byte[dataSize];

                            sslInfo.peerAppData.get(peerAppData);

                            // Decrypted data can now be used however the implementation wants to use it
                            this.onRecvPacket(socketChannel, peerAppData, dataSize);

                            sslInfo.peerAppData.compact();
                        }
                    } else {
                        // Incomplete record or closed engine: wait for more data
                        break;
                    }
                }

                sslInfo.peerNetData.compact();
            }

        } catch (final Exception e) {
            // Any failure while decrypting or handshaking tears the connection down, the same way
            // end of stream does.
            onSocLogErr(LogUtil.LogLevel.ERROR, "--", e.getLocalizedMessage(), e);

            disconnect(socketChannel);
            synchronized (this.pendingData) {
                List<ByteBuffer> queue = this.pendingData.get(socketChannel);
                if (queue != null) {
                    queue.clear();
                }
                this.pendingData.remove(socketChannel);

            }
            key.cancel();
            socketChannel.close();
        }
    }


    /**
     * Writes queued buffers in order. A partial write stops the loop, so the unsent rest is
     * written first next time. OP_WRITE stays set until the queue is empty. A failed write tears
     * the connection down as a failed read does.
     */
    private void write(SelectionKey key) throws IOException {

        SocketChannel socketChannel = (SocketChannel) key.channel();

        try {
            synchronized(this.pendingData) {
                List<ByteBuffer> queue = this.pendingData.get(socketChannel);

                // The queue is null when nothing was ever sent on this channel.
                if (queue == null) {
                    return;
                }

                // Write until there's no more data...
                while(!queue.isEmpty()) {
                    ByteBuffer buf = queue.get(0);
                    socketChannel.write(buf);

                    if(buf.remaining() > 0) {
                        break;
                    }

                    queue.remove(0);
                }

                if(queue.isEmpty()){
                    // If OP_WRITE stayed set, the selector would keep reporting a connection with
                    // nothing left to send as writable.
                    key.interestOps(SelectionKey.OP_READ);
                }
            }
        } catch (IOException e) {
            disconnect(socketChannel);
            synchronized (this.pendingData) {
                this.pendingData.remove(socketChannel);
            }
            key.cancel();
            socketChannel.close();
            e.printStackTrace();
        }
    }


    private Selector initSelector() throws IOException{

        Selector socketSelector = SelectorProvider.provider().openSelector();

        this.serverChannel = ServerSocketChannel.open();
        this.serverChannel.configureBlocking(false);

        // A null hostAddress, left when setInetAddr failed or was never called, binds the wildcard
        // address. Port 0 binds an ephemeral port.
        InetSocketAddress inetSockAddr = new InetSocketAddress(this.hostAddress, this.port);
        this.serverChannel.socket().setReuseAddress(true);
        this.serverChannel.socket().bind(inetSockAddr);

        this.serverChannel.register(socketSelector, SelectionKey.OP_ACCEPT);

        return socketSelector;
    }


    /**
     * These hooks run on the selector thread, except when send or setInetAddr is called from
     * another thread. onRecvPacket receives an array of exactly numRead plaintext bytes.
     * onSocLogErr can receive a null throwable.
     */
    protected abstract void onAccept(final SocketChannel socketChannel);
    protected abstract void onDisconnect(final SocketChannel socketChannel);
    protected abstract void onRecvPacket(final SocketChannel socketChannel, byte[] data, int numRead);    
    protected abstract void onSocLogErr(final LogUtil.LogLevel logLevel, final String logId, final String logStr, final Throwable throwable);


    /**
     * run() acts only on CHANGEOPS. Requests of any other type are discarded when the list is
     * cleared.
     */
    public class ChangeRequest {

        public static final int REGISTER = 1;
        public static final int CHANGEOPS = 2;

        public SocketChannel socket;
        public int type;
        public int ops;

        public ChangeRequest(SocketChannel socket, int type, int ops) {
            this.socket = socket;
            this.type = type;
            this.ops = ops;
        }
    }

    /**
     * Per-connection TLS state. The local* buffers carry outgoing data and the peer* buffers
     * incoming data. The *App* buffers hold plaintext and the *Net* buffers hold TLS records.
     */
    public class SSLInfo {
        public ByteBuffer localAppData;
        public ByteBuffer localNetData;
        public ByteBuffer peerAppData;
        public ByteBuffer peerNetData;

        public ByteBuffer handShakeLocalData;
        public ByteBuffer handShakeRemoteData;

        public boolean handShakeDone = false;
        public List<byte[]> pendingAppData = new ArrayList<>();

        public SSLEngine sslEngine;
        public SSLEngineResult.HandshakeStatus handShakeStatus;
        public SSLSession sslSession;
    }

}
