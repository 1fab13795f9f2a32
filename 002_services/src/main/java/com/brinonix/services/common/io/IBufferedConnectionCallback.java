package com.brinonix.services.common.io;

/**
 * Handler set through IBufferedConnection.setCallback. process() may throw any Throwable.
 */
public interface IBufferedConnectionCallback
{
	/**
	 * processes all the available data.
	 * @throws Throwable 
	 * */
	public abstract void process() throws Throwable;
	
	/**
	 * destroys the callback.
	 */
	public abstract void destroy();

}
