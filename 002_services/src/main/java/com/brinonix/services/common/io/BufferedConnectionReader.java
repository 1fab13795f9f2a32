package com.brinonix.services.common.io;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

/**
 * Buffered reader for ISO-8859-1 encoded data ONLY.
 *
 */
public final class BufferedConnectionReader extends java.io.Reader
{
	/**
	 * Connection that owns the read buffer; fill() on it is the only way more bytes arrive.
	 */
	private final IBufferedConnection buffer;
	
	/**
	 * Taken once in the constructor. Every read consumes bytes by moving this buffer's position.
	 */
	private final ByteBuffer rbuf;
	
	/**
	 * Applies only to the bulk reads. The single-char read() ignores it.
	 */
	private boolean useStopAt = false;
	
	/**
	 * When enabled, a bulk read ends right after copying this byte, and the byte is included in
	 * the returned count.
	 */
	private byte stopAt = 0;
	
	/**
	 * Constructor
	 * @param buffer buffer to read
	 */
	public BufferedConnectionReader(final IBufferedConnection buffer)
	{
		this.buffer = buffer;
		this.rbuf = buffer.getReadBuffer();
	}
	
	/**
	 * Enable stopAt - readers will stop reading after reaching specified character
	 * @param stop character 
	 */
	public void enableStopAt(byte stop)
	{
		useStopAt = true;
		stopAt = stop;
	}
	
	/**
	 * Disable stopAt
	 */
	public void disableStopAt()
	{
		useStopAt = false;
	}
	
	/**
	 * should not be used
	 * this reader doesn't have any file descriptors or
	 * buffers associated at this level.
	 */
	@Override
	public final void close()
	{
	}

	/**
	 * Reads a single character. This method will block until a
	 * character is available or an I/O error occurs.
	 * @return   The character read, as an integer in the range 0 to 255 (0x00-0xff)
	 * @exception IOException  If an I/O error occurs
	 */
	@Override
	public final int read() throws IOException
	{
		// Per the fill() contract, this may block until at least one byte is buffered.
		this.buffer.fill(1);
	
		// The mask maps a negative byte such as (byte)0xFF to 255, so a result is never -1.
		return rbuf.get() & 0xFF;
	}
	
	
	/**
	 * Copies straight from the backing array instead of calling get() per byte. Example: off=2,
	 * len=10, remaining=4 gives stop=6, so at most 4 chars land in cbuf[2..5].
	 */
	private final int transcodeFromArray(char [] cbuf, int off, int len)
	{
		final byte [] r = this.rbuf.array();
		int rpos = this.rbuf.position();
		
		int cpos = off;
		
		byte b;
		
		int stop = off + Math.min(len, rbuf.remaining());
		
		if (useStopAt)
		{
			// The bound is checked before each copy. The stop byte is therefore copied and
			// counted, but if the bound is hit first it stays in the buffer.
			do
			{
				if (cpos >= stop) break;
				cbuf[cpos++] = (char) ((b = r[rpos++]) & 0xFF);
			} while(b != stopAt);
		}
		else
		{
			while(cpos < stop)
			{
				cbuf[cpos++] = (char) (r[rpos++] & 0xFF);
			}
		}
		
		// The loop moved only the local index, so the consumed bytes are committed here in one
		// step.
		rbuf.position(rpos);
		
		return cpos - off;		
	}
	
	/**
	 * Same as the array version, but bounded also by what the target CharBuffer can hold.
	 */
	private final int transcodeFromArray(final CharBuffer target)
	{
		final byte [] r = this.rbuf.array();
		int rpos = this.rbuf.position();
		
		int cpos = 0;
		
		byte b;
		
		int stop = Math.min(rbuf.remaining(), target.remaining());

		if (useStopAt)
		{
			do
			{
				if (cpos >= stop) break;
				cpos++;
				target.put((char) ((b = r[rpos++]) & 0xFF));
			} while(b != stopAt);
		}
		else
		{
			while(cpos < stop)
			{
				cpos++;
				target.put((char) (r[rpos++] & 0xFF));
			}
		}
		
		rbuf.position(rpos);
		
		return cpos;
	}
	
	/**
	 * Used when the buffer exposes no array. get() moves the position itself, so no write-back
	 * follows.
	 */
	private final int transcodeFromBuffer(char [] cbuf, int off, int len)
	{
		if (rbuf.hasArray())
			return transcodeFromArray(cbuf, off, len);
				
		int cpos = off;
		byte b;
		
		int stop = off + Math.min(len, rbuf.remaining());
	
		if (useStopAt)
		{
			do
			{
				if (cpos >= stop) break;
				cbuf[cpos++] = (char) ((b = rbuf.get()) & 0xFF);
			} while(b != stopAt);
		}
		else
		{
			while(cpos < stop)
			{
				cbuf[cpos++] = (char) (rbuf.get() & 0xFF);
			}
		}
				
		return cpos - off;		
	}
	
	private final int transcodeFromBuffer(final CharBuffer target)
	{
		if (rbuf.hasArray())
			return transcodeFromArray(target);
				
		int cpos = 0;
		byte b;
		
		int stop = Math.min(rbuf.remaining(), target.remaining());
	
		if (useStopAt)
		{
			do
			{
				if (cpos >= stop) break;
				cpos++;
				target.put((char) ((b = rbuf.get()) & 0xFF));
			} while(b != stopAt);
		}
		else
		{
			while(cpos < stop)
			{
				cpos++;
				target.put((char) (rbuf.get() & 0xFF));
			}
		}
				
		return cpos;		
	}

	
	/**
	 * Reads characters into a portion of an array.  This method will block
	 * until the buffer is filled from underlying buffer or an I/O error occurs.
	 *
	 * @param  cbuf   Destination buffer
	 * @param  off    Offset at which to start storing characters
	 * @param  len    Maximum number of characters to read
	 *
	 * @return     The number of characters read
	 *
	 * @throws  IOException   If an I/O error occurs
	 */
	@Override
	public final int read(char[] cbuf, int off, int len) throws IOException
	{
		if (off < 0) throw new ArrayIndexOutOfBoundsException("off < 0");
		if (len < 0) throw new ArrayIndexOutOfBoundsException("len < 0");
		
		if (off + len > cbuf.length)
			throw new ArrayIndexOutOfBoundsException( "off + len > cbuf.length");
		
		// Returns before fill(), so a zero-length read never blocks.
		if (len == 0)
			return 0;
	
		// Waits for only one byte, so the result may be far less than len.
		this.buffer.fill(1);
	
		return transcodeFromBuffer(cbuf, off, len);
	} // read
	
	
	/**
	 * Reads characters into a character buffer.  This method will block
	 * until the buffer is filled from underlying buffer or an I/O error occurs.
	 *
	 * @param  target Destination buffer
	 *
	 * @return     The number of characters read
	 *
	 * @throws  IOException   If an I/O error occurs
	 */
	@Override
	public final int read(CharBuffer target) throws IOException
	{		
		if (target.remaining() == 0)
			return 0;
	
		this.buffer.fill(1);

		// Array-backed targets are written at arrayOffset + position. Their position must then be
		// advanced by hand, because array writes do not move it.
		if (!target.hasArray())
		{
			return transcodeFromBuffer(target);
		}
		else
		{
			int got = transcodeFromBuffer(target.array(), target.arrayOffset() + target.position(), target.remaining());
			target.position(target.position() + got);
			return got;
		}
	} // read

	
	/**
	 * Tells whether this stream is ready to be read. The stream is 
	 * ready if the buffer is not empty. 
	 * @return True if the next read() operation on this stream will not block.
	 */
	@Override
	public final boolean ready()
	{
		// Looks only at bytes already buffered, never at the underlying connection.
		return rbuf.hasRemaining();
	}

} // class BufferedConnectionReader
