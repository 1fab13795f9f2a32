package com.brinonix.services.common.io;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A connection that exposes its own byte buffers. Callers consume from the read buffer and add to
 * the write buffer.
 */
public interface IBufferedConnection
{
	/**
	 * Thrown when the stream ends before a whole request has arrived.
	 */
	public static final EOFException EOF = new EOFException("EOF");
	
	/**
	 * Bytes are consumed by moving this buffer's position. fill() adds more after them.
	 */
	public abstract ByteBuffer getReadBuffer();
	
	/**
	 * Data put here goes out on flush() or close().
	 */
	public abstract ByteBuffer getWriteBuffer();
	
	/**
	 * Get read timeout (in milliseconds):
	 * @return	read timeout 
	 */
	public abstract int getReadTimeout(); 
	
	/**
	 * Set read timeout (in milliseconds): 
	 * @param timeout
	 * @return returns true if set successfully
	 */
	public abstract boolean setReadTimeout(final int timeout);
	
	/**
	 * fills the buffer and updates position of the buffer, if zero is set
	 * then only buffer is compacted in case if there is not enough space
	 * @param blockSize minimum amount of bytes to be filled in the buffer:
	 * 	zero or more:	process request it's possible that less than requested bytes are read
	 * 	one or more:	request can be blocked till buffer is filled with 'blocksize' first bytes 
	 *  less than zero: read data and return as soon as at least single byte read
	 * @return number of bytes read
	 * @throws IOException
	 */
	public abstract int fill(final int blockSize) throws IOException;

	/** 
	 * flushes the buffer and updates position
	 * @throws IOException 
	 */
	public abstract void flush() throws IOException;

	/**
	 * closes the connection and writes out all the buffered data.
	 * @throws IOException 
	 */
	public abstract void close() throws IOException;
	
	/**
	 * Registers the object whose process() handles incoming data.
	 */
	public abstract void setCallback(IBufferedConnectionCallback obj) throws IOException;
}
