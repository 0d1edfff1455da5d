package com.u2.nio.socket.svr;

import com.u2.util.LogUtil;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Plain TCP counterpart of TLSTcpServer. A single selector thread accepts, reads and writes, and
 * subclasses receive the raw bytes.
 */
public abstract class TcpServer implements Runnable{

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

    // The buffer into which we'll read data when it's available
    private ByteBuffer readBuffer = ByteBuffer.allocate(8192);

    // A list of PendingChange instances
    private List<ChangeRequest> pendingChanges = new LinkedList<>();

    // Maps a SocketChannel to a list of ByteBuffer instances
    private Map<SocketChannel, List<ByteBuffer>> pendingData = new HashMap<>();

    // Shutdown Directive
    private AtomicBoolean isShutdown = new AtomicBoolean(false);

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
     * Bind first, then start the thread. If binding throws, no thread is started.
     */
    public void initTcpServer() throws IOException {
        this.selector = this.initSelector();

        this.thread = new Thread(this);
        if(isDaemonThread){
            this.thread.setDaemon(true);
        }
        this.thread.start();
    }


    /**
     * Can be called from any thread. ByteBuffer.wrap does not copy the array, so the caller must
     * leave it unchanged until it has been written.
     */
    public void send(SocketChannel socketChannel, byte[] data) {
        // Indicate we want the interest ops set changed
        synchronized(this.pendingChanges) {
            this.pendingChanges.add(new ChangeRequest(socketChannel, ChangeRequest.CHANGEOPS, SelectionKey.OP_WRITE));

            // And queue the data we want written
            synchronized(this.pendingData) {
                List<ByteBuffer> queue = this.pendingData.get(socketChannel);
                if(queue == null) {
                    queue = new ArrayList<ByteBuffer>();
                    this.pendingData.put(socketChannel, queue);
                }

                queue.add(ByteBuffer.wrap(data));
            }
        }

        // Makes a blocked select() return so the OP_WRITE change and the queued bytes are picked
        // up.
        this.selector.wakeup();
    }


    public boolean isAlive()
    {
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
                                SelectionKey key = changeRequest.socket.keyFor(this.selector);
                                if(key != null && key.isValid() ) {
                                    key.interestOps(changeRequest.ops);
                                }

                                break;
                        }
                    }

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

                    if(!key.isValid()){
                        continue;
                    }

                    /* --------------    
                     * Check what event is available and deal with it
                     * ----------------*/
                    if(key.isValid() && key.isAcceptable() ) {
                        this.accept(key);
                    }
                    else if(key.isValid() && key.isReadable() ) {
                        this.read(key);
                    }
                    else if(key.isValid() && key.isWritable() ) {
                        this.write(key);
                    }
                }

            }catch (Exception e) {
                // Errors are caught per pass so one failing connection does not end the loop. Only
                // isShutdown stops it.
                e.printStackTrace();
            }

        }
    }


    private void accept(SelectionKey key) throws IOException {
        // Accept the incoming connection
        ServerSocketChannel serverChannel = (ServerSocketChannel)key.channel();
        SocketChannel socketChannel = serverChannel.accept();
        
        // Set channel to non-blocking
        socketChannel.configureBlocking(false);
        
        // Register the new SocketChannel with our Selector, 
        // indicating we'd like to be notified when there's data waiting to be read
        socketChannel.register(this.selector, SelectionKey.OP_READ);

        onAccept(socketChannel);
    }


    /**
     * One socket read per event, at most 8192 bytes. No message framing is applied, so a message
     * can be split across calls or several messages can share one call.
     */
    private void read(SelectionKey key) throws IOException {
        SocketChannel socketChannel = (SocketChannel) key.channel();

        // Clear out our read buffer so it's ready for new data
        this.readBuffer.clear();

        int numRead = 0;
        
        // Attempt to read off the channel
        try{
            numRead = socketChannel.read(this.readBuffer);
        } catch(IOException e) {
            onDisconnect(socketChannel);
            synchronized(this.pendingData)
            {
                List<ByteBuffer> queue = this.pendingData.get(socketChannel);                
                if(queue != null)
                    queue.clear();

                this.pendingData.remove(socketChannel);
                
            }
            key.cancel();
            socketChannel.close();
            
            e.printStackTrace();
            return;
        }
        
        // -1 means the peer closed its side. The teardown is the same as for a read error.
        if(numRead < 0) {
            onDisconnect(socketChannel);
            synchronized(this.pendingData)
            {
                List<ByteBuffer> queue = this.pendingData.get(socketChannel);                
                if(queue != null)
                    queue.clear();

                this.pendingData.remove(socketChannel);
                
            }
            key.cancel();
            socketChannel.close();
            return;
        }

        // Hand off the data to the subclass
        onRecvPacket(socketChannel, this.readBuffer.array(), numRead);
    }


    /**
     * Writes queued buffers in order, and a partial write stops the loop so the rest goes first
     * next time. When the queue empties, interest returns to OP_READ and the selector stops
     * reporting the channel as writable. A failed write tears the connection down as a failed
     * read does.
     */
    private void write(SelectionKey key) throws IOException {
        SocketChannel socketChannel = (SocketChannel) key.channel();

        try {
            synchronized(this.pendingData) {    
                List<ByteBuffer> queue = this.pendingData.get(socketChannel);

                // Write until there's no more data...
                while(queue.isEmpty() == false) {
                    ByteBuffer buf = queue.get(0);
                    socketChannel.write(buf);

                    if(buf.remaining() > 0) {
                        break;
                    }

                    queue.remove(0);
                }

                if(queue.isEmpty()){
                    key.interestOps(SelectionKey.OP_READ);
                }
            }
        } catch(IOException e) {
            onDisconnect(socketChannel);
            synchronized(this.pendingData) {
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

        // A null hostAddress binds the wildcard address, and port 0 binds an ephemeral port.
        InetSocketAddress inetSockAddr = new InetSocketAddress(this.hostAddress, this.port);
        this.serverChannel.socket().setReuseAddress(true);
        this.serverChannel.socket().bind(inetSockAddr);
        this.serverChannel.register(socketSelector, SelectionKey.OP_ACCEPT);                

        return socketSelector;
    }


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
}
