/*
 * Runs TLS over a SocketChannel by pairing a javax SSLEngine with three 32 KB buffers.
 * inboundNetBuffer holds encrypted bytes read from the socket, inboundAppBuffer holds decrypted
 * bytes not yet handed out, and outboundNetBuffer holds each record produced by wrap before it is
 * written. init() must run the handshake before read or write, and it leaves both inbound buffers
 * in read mode. read drains decrypted bytes first and unwraps more only when none are left, write
 * wraps and sends until the caller's buffer is empty, and close emits the engine's closing
 * message.
 */
package com.brinonix.services.common.ssl;

import com.brinonix.services.common.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public class BrinoNixSSLEngine {
    private static final Logger log = Logger.getLogger(BrinoNixSSLEngine.class.getName());
     
    /**
     * readClearTextInto treats any bytes remaining here as decrypted data still owed to the
     * caller.
     */
    private ByteBuffer inboundAppBuffer = null;
    /**
     * Bytes left here after an unwrap are the start of the next record, so they are compacted
     * rather than discarded before the next socket read.
     */
    private ByteBuffer inboundNetBuffer = null;
    private ByteBuffer outboundNetBuffer = null;
    private SocketChannel network = null;
    private SSLEngine engine = null;
    /**
     * Created on the first client-mode read and reused after that; server mode never uses it.
     */
    private ReadableByteChannel inChannel = null;
    private final boolean isClient;
    
    /**
     * Socket read timeout in milliseconds, applied by both constructors.
     */
    public static final int DEFAULT_SO_TIMEOUT = 30000;
    public static final int WAIT_TIME = 250;
    /**
     * Together with WAIT_TIME this bounds the waits for data: 120 sleeps of 250 ms come to about
     * 30 seconds.
     */
    public static final int MAX_RETRIES = 120;
    
    private static final int BUFFER_SIZE = 32768;

   /**
	 * A local class to represent the fact that the inbound communication abruptly closed.
	 */
	public static abstract class RemoteAbortException
	extends IOException {
	    private static final long serialVersionUID = 1L;
		private final ServiceException se;
	    /**
	     * getMessage and getLocalizedMessage return the text of this wrapped ServiceException,
	     * which is built from the message key the subclass passes in.
	     */
	    private RemoteAbortException( ServiceException _se ) { super(); se = _se; }
	    RemoteAbortException( String key ) { this( new ServiceException( key ) ); }
		@Override
	    public String getMessage() { return se.getMessage(); }
		@Override
	    public String getLocalizedMessage() { return se.getLocalizedMessage(); }
	    public final ServiceException getServiceException() { return se; }
	}
	
	/**
	 * Thrown by a server-mode engine when the client hits end of stream during the handshake.
	 */
	public final static class RemoteClientAbortException extends RemoteAbortException {
		public static final String MSG_SSL_REMOTE_CLIENT_ABORT = "SSLRemoteClientAbort";
		private static final long serialVersionUID = 1L;
		RemoteClientAbortException() { super(MSG_SSL_REMOTE_CLIENT_ABORT); }
		
	}
	/**
	 * Thrown by a client-mode engine when the server hits end of stream during the handshake.
	 */
	public final static class RemoteServerAbortException extends RemoteAbortException {
		public static final String MSG_SSL_REMOTE_SERVER_ABORT = "SSLRemoteServerAbort";
		private static final long serialVersionUID = 1L;
		RemoteServerAbortException() { super(MSG_SSL_REMOTE_SERVER_ABORT); }
	}
    
    /**
     * The engine's mode is set here, before any handshake, because an SSLEngine's client or server
     * mode must be fixed before it begins. A failure to set the timeout is only logged.
     */
    protected BrinoNixSSLEngine( SSLEngine newEngine, SocketChannel newNetwork, boolean clientMode) {
        if ( newEngine == null ) {
            throw new IllegalArgumentException("Null SSLEngine provided");
        }        
        
        this.engine = newEngine;
        engine.setUseClientMode(clientMode);
        this.isClient = clientMode;
        
        inboundAppBuffer = ByteBuffer.allocate(BUFFER_SIZE);
        inboundNetBuffer = ByteBuffer.allocate(BUFFER_SIZE);
        outboundNetBuffer = ByteBuffer.allocate(BUFFER_SIZE);        
              
        network = newNetwork;
        
        try {
            network.socket().setSoTimeout(DEFAULT_SO_TIMEOUT);
        } catch( SocketException se)  {
            log.warning("<init>: Could not set SO_TIMEOUT on socket : " + se);     
        }        
    }
    
    // also connects the channel to the given host and port
    protected BrinoNixSSLEngine( SSLEngine newEngine, SocketChannel newNetwork, boolean clientMode, String host, int port ) {
        if ( newEngine == null ) {
            throw new IllegalArgumentException("Null SSLEngine provided");
        }        
        
        this.engine = newEngine;
        engine.setUseClientMode(clientMode);
        this.isClient = clientMode;
        
        inboundAppBuffer = ByteBuffer.allocate(BUFFER_SIZE);
        inboundNetBuffer = ByteBuffer.allocate(BUFFER_SIZE);
        outboundNetBuffer = ByteBuffer.allocate(BUFFER_SIZE);        
              
        network = newNetwork;
        
        // Exceptions from setting the timeout and from connect are both only logged, so the object
        // is built even when no connection was made.
        try {
            network.socket().setSoTimeout(DEFAULT_SO_TIMEOUT);
            network.connect( new InetSocketAddress(host,port) );
        } catch( Exception se)  {
            log.warning("Could not set SO_TIMEOUT on socket : " + se);     
        }        
    }
    
    /**
     * Must be called once before read or write, because those expect a finished handshake and the
     * buffer state that handshake leaves behind.
     */
    public void init() throws IOException, SSLException {
        handshake();
    }

    public int read( ByteBuffer buf ) throws IOException {
        int bRead = 0;
        
        // A full destination returns 0 without touching the network.
        if( buf.remaining() <= 0 )
            return 0;
        
        int originalBufPosition = buf.position();
        Status result = readClearTextInto( buf );
       
        // Example: a buf at position 10 that ends at position 50 reports 40 bytes read.
        if( result == Status.CLOSED )
            bRead = -1;  //-1 for a closed connection.
        else            
            bRead = buf.position() - originalBufPosition; // number of bytes read into provided buffer

        return bRead;
    }
    
    public void close() throws IOException  {
        // After closeOutbound, the next wrap produces the engine's closing message, which is then
        // flipped and written to the socket.
        engine.closeOutbound();
    	outboundNetBuffer.clear();
    	engine.wrap(outboundNetBuffer, outboundNetBuffer);
    	outboundNetBuffer.flip();
        network.write( outboundNetBuffer );               
    }

    /**
     * Returns the count of encrypted bytes written to the socket, which includes record overhead,
     * not the number of plaintext bytes taken from buf.
     */
    public int write( ByteBuffer buf ) throws IOException {
        int writtenBytes = 0;
        
        if( log.isLoggable(Level.FINEST) ) 
            log.log(Level.FINEST, "write: Beginning write of buf: " + buf) ;
                
        while( buf.remaining() > 0 )  {
            outboundNetBuffer.clear();        
            // Each wrap takes as much of buf as fits into one record in the cleared outbound
            // buffer. The inner loop then writes until that record is fully sent before the next
            // wrap.
            engine.wrap( buf, outboundNetBuffer );
            outboundNetBuffer.flip();
            
            while( outboundNetBuffer.hasRemaining() )  {
                writtenBytes += network.write( outboundNetBuffer );
                if( log.isLoggable(Level.FINEST) ) 
                    log.log(Level.FINEST, "write: Written bytes: " + writtenBytes);
            }
        }
                
        return writtenBytes;
    }
  
    /**
     * Server mode reads the channel directly. Client mode reads through a channel wrapped around
     * the socket's input stream. Returns -1 at end of stream.
     */
    private int socketRead( ByteBuffer buf ) throws IOException {
        if( !this.isClient )
            return network.read( buf );      
              
        if( inChannel == null )  {
            InputStream inStream = network.socket().getInputStream();    
            inChannel = Channels.newChannel( inStream );
        }
        
        return inChannel.read( buf );
    }

    public SSLSession getSession()  {
    	return engine.getSession();
    }
    
    /**
     * Drives the engine's handshake states until FINISHED or NOT_HANDSHAKING. NEED_TASK runs
     * delegated tasks on this thread, and NEED_WRAP sends each handshake record it produces.
     * NEED_UNWRAP reads from the socket only when earlier bytes are used up or the last unwrap
     * underflowed.
     */
    private synchronized void handshake() throws IOException, SSLException {
        engine.beginHandshake();
        SSLEngineResult result = null;
        
    	// Counts bytes read but not yet consumed; it drops by bytesConsumed after each unwrap.
    	int readFromNetwork = 0;
    	int writtenToNetwork = 0;
    	// Counts zero-byte reads across the whole handshake and is never reset. After 120 of them
    	// in total (about 30 seconds of sleeping), the next zero-byte read throws an IOException.
    	int num_read_waits = 0;
	
    	while (engine.getHandshakeStatus() != HandshakeStatus.FINISHED &&
                engine.getHandshakeStatus() != HandshakeStatus.NOT_HANDSHAKING ) {
            if( log.isLoggable(Level.FINER) ) 
                log.log(Level.FINER, "Handshake status : " + engine.getHandshakeStatus() );
    		switch ( engine.getHandshakeStatus() ) {
    			case NEED_TASK: 
    				runEngineTasks(engine);
    				break;
    				
    			case NEED_UNWRAP:
                    if( log.isLoggable(Level.FINEST) ) 
    				    log.log(Level.FINEST, "read from network remaining : " + readFromNetwork );
     
    				if ( readFromNetwork == 0 ||
    						( result != null && 
    								result.getStatus().equals( Status.BUFFER_UNDERFLOW ) ) ) {
    					inboundNetBuffer.clear();
    					if (readFromNetwork != 0) {
    						//there might be more data in the channel - we need to advance the position
    						inboundNetBuffer.position(inboundNetBuffer.limit());
    					}
    					readFromNetwork = socketRead( inboundNetBuffer );
    				    if( log.isLoggable(Level.FINEST) ) 
    				        log.log(Level.FINEST, "Handshake read:" + readFromNetwork + "bytes");

                        // nothing arrived yet: wait a bit, giving up after MAX_RETRIES waits
                        if (readFromNetwork == 0) {
                            if (num_read_waits >= MAX_RETRIES) {
                                throw new IOException("Could not read enough data from network during SSL handshake BUFFER_UNDERFLOW after "+MAX_RETRIES+" retries.");
                            } else {
    				            try {
    				                num_read_waits++; 
                                    Thread.sleep(WAIT_TIME);
    				            } catch ( InterruptedException ex) {
    				                log.finest("Handshake unwrap interrupted");
    				            }
                            }
                        }
    					// End of stream from the peer: a client-mode engine reports a server
    					// abort, and a server-mode engine reports a client abort.
    					if ( readFromNetwork == -1 ) {
    						// detected a remote abort during handshake:
    						throw engine.getUseClientMode()
	    						? new RemoteServerAbortException()
	    						: new RemoteClientAbortException();
    					}
    					// Flips the buffer to read mode so unwrap consumes the bytes just read.
    					inboundNetBuffer.flip();
    				}
    				
    				result = engine.unwrap( inboundNetBuffer, inboundAppBuffer );
    				if( log.isLoggable(Level.FINE) ) 
                        log.log(Level.FINE, "Result : " + result );
    				// Example: if 1000 bytes were read and 600 consumed, 400 remain, so the next
    				// NEED_UNWRAP works on them without reading again unless the last result was
    				// BUFFER_UNDERFLOW.
    				readFromNetwork -= result.bytesConsumed();
    				break;
    				
    			case NEED_WRAP:
    				outboundNetBuffer.clear();
    				result = engine.wrap( outboundNetBuffer, outboundNetBuffer );
    				if( log.isLoggable(Level.FINER) ) 
                        log.log(Level.FINER, "Result : " + result );
    				outboundNetBuffer.flip();
    				writtenToNetwork = network.write( outboundNetBuffer );
    				if( log.isLoggable(Level.FINEST) ) 
                        log.log(Level.FINEST, "Handshake wrote : " + writtenToNetwork + "bytes");
    				break;
            }
        }

        if( log.isLoggable(Level.FINER) ) 
            log.log(Level.FINER, "Done...status = " + engine.getHandshakeStatus());        
        
        // Calling limit(0) after clear leaves the buffer empty in read mode, so the first read
        // goes straight to unwrap instead of returning stale bytes.
        inboundAppBuffer.clear();
        inboundAppBuffer.limit(0);
        // bytes read past the last handshake record (the peer's first data) are kept for read()
        if( readFromNetwork <= 0 ) {
            inboundNetBuffer.clear();
            inboundNetBuffer.limit(0);
        }
        outboundNetBuffer.clear();
   }

    /**
     * Hands over decrypted bytes that are already waiting without touching the network. Otherwise
     * it performs one unwrap, copies what that produced, and returns its status so read can turn
     * CLOSED into -1. Bytes that do not fit in destination stay in inboundAppBuffer for the next
     * call.
     */
    private Status readClearTextInto( ByteBuffer destination ) throws IOException, SSLException {
    	Status result = Status.OK;
    	
    	if ( inboundAppBuffer.hasRemaining() ) {
    		writeToBuffer( inboundAppBuffer, destination );
    		return Status.OK;
    	}

    	result = unwrap().getStatus();

    	if ( inboundAppBuffer.hasRemaining() )
    		writeToBuffer( inboundAppBuffer, destination );
    	
    	return result;
    }
    
    /**
     * Reads from the socket only when no encrypted bytes remain. BUFFER_OVERFLOW and
     * BUFFER_UNDERFLOW are then handled in turn, and an underflow that outlasts its retries ends
     * in an IOException.
     */
    private SSLEngineResult unwrap() throws IOException, SSLException {    	
    	if ( !inboundNetBuffer.hasRemaining() ) {
    		log.finest("unwrap: Reading more network data.");
    		readNetworkData();
    	}
    	
    	// An emptied application buffer is cleared into fill mode so unwrap writes from its start.
    	if( !inboundAppBuffer.hasRemaining() )  {
    	    log.finest("unwrap: Clearing inbound application buffer.");
    		inboundAppBuffer.clear();
    	}

    	SSLEngineResult result = engine.unwrap( inboundNetBuffer, inboundAppBuffer );
        if( log.isLoggable(Level.FINEST) ) 
            log.log(Level.FINEST, "unwrap: Engine result after unwrap: " + result);

        int retry = 0;
    	
        // BUFFER_OVERFLOW means the free space in the application buffer was too small. Compacting
        // moves unread decrypted bytes to the front to make room, and this retry happens only
        // once.
        if( result.getStatus().equals( Status.BUFFER_OVERFLOW )  ) {
            log.finest("unwrap: Status is BUFFER_OVERFLOW, compacting app buffer and trying read again.");    
    		inboundAppBuffer.compact();
    		result = engine.unwrap( inboundNetBuffer, inboundAppBuffer );
    	} 
        
    	// The condition ++retry < MAX_RETRIES allows 119 passes. Each pass unwraps again only if
    	// new data arrived, and sleeps 250 ms if the result is still an underflow.
    	while( result.getStatus().equals( Status.BUFFER_UNDERFLOW ) && ++retry < MAX_RETRIES )  {                
            if( readNetworkData() > 0)
                result = engine.unwrap( inboundNetBuffer, inboundAppBuffer );

            if( result.getStatus().equals( Status.BUFFER_UNDERFLOW) )  {
                log.finest("unwrap: No data read from network, waiting for more data and trying read again."); 
                try { 
                    Thread.sleep(WAIT_TIME); 
                }                     
                catch (InterruptedException ie) { 
                    log.finest("unwrap: Interrupted");
                } 
            }
    	}
        
        if( result.getStatus().equals( Status.BUFFER_UNDERFLOW ))  {
            log.finest("unwrap: Status is BUFFER_UNDERFLOW after too many retries, giving up.");
            throw new IOException( "Could not read enough data from network to decode full SSL packet after " + MAX_RETRIES + " retries." ); 
        }
        
        // Only an OK result flips the application buffer to read mode for readClearTextInto.
        if( result.getStatus().equals(Status.OK) )  {
            log.finest("unwrap: Status is OK, returning from unwrap.");
            inboundAppBuffer.flip();
        }

       return result;
    }
    
    /**
     * Compacting rather than clearing keeps the unread tail of a partial record at the front, so
     * the next bytes complete it. Returns the count from socketRead: a positive count after
     * flipping the buffer for unwrap, 0 if nothing arrived, or -1 when the peer closed, after both
     * directions of the engine are closed.
     */
    private int readNetworkData() throws IOException {
    	if ( !inboundNetBuffer.hasRemaining() )  {
    		log.finest("readNetworkData: Clearing net buffer before read.");
    		inboundNetBuffer.clear();
    	} 
    	else  {
    		log.finest("readNetworkData: Compacting net buffer before read.");
    		inboundNetBuffer.compact();
    	}

        int bytesRead = socketRead(inboundNetBuffer);
        if( log.isLoggable(Level.FINEST) ) 
            log.log(Level.FINEST, "readNetworkData: Read " + bytesRead + " bytes of data.");
        
    	if ( bytesRead < 0 )  {
            log.finest("readNetworkData: Closing engine since client side closed.");
        	try {
	        	engine.closeOutbound();
	        	engine.closeInbound();
			} catch (SSLException se) {
	    		log.log(Level.FINE,  "Exception closing the connection: ", se);
			}
    	} 
        else {   
    	    inboundNetBuffer.flip();
        }

    	return bytesRead;
    }
    
    /**
     * Copies byte by byte until src is empty or dest is full and returns the number copied.
     * Whatever is left in src stays there for a later call.
     */
    private int writeToBuffer( ByteBuffer src, ByteBuffer dest ) {
    	//it is assumed that the inbound buffer has
    	//been flipped and is ready to be read from
    	//we are also assuming that the destination 
    	//buffer is in 'fill' mode
    	int originalDestPosition = dest.position();
        
    	while( src.hasRemaining() && dest.hasRemaining() ) {
    		dest.put( src.get() );
    	}
        
    	return dest.position() - originalDestPosition;
    }
    
    /**
     * Runs each delegated task synchronously on the calling thread until the engine has none left.
     */
    private void runEngineTasks( SSLEngine engine ) {
    	Runnable engineTask = null;
    	while( (engineTask = engine.getDelegatedTask()) != null ) {
            log.finer("runEngineTasks: Running SSLEngine task...");
            engineTask.run();
        }
    }
}
