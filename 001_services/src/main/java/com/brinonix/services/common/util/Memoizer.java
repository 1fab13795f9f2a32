/*
 * Caches one computed value per argument, so each argument's compute runs once even under
 * concurrent requests. The map holds a Future per key: getFuture installs a FutureTask with
 * putIfAbsent, and the thread whose insert wins runs compute in its own thread while the others
 * block on that same Future. get retries after a cancelled Future and unwraps execution failures,
 * and forget drops an entry so the next get recomputes it.
 */
package com.brinonix.services.common.util;

import com.brinonix.services.common.annotation.ThreadSafe;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * # Class: Memoizer
 * # Preconditions:  A computation can be expressed as a {@link Callable}, and
 * can safely be run in a {@link Future}.
 * # Postconditions:  A cache can be populated using the {@link #compute(Object)}
 * method, and queries can be performed using the {@link #get(Object)} method.
 */
@ThreadSafe
abstract public class Memoizer<A, V> {
	/**
	 * Values are Futures rather than results, so a key is claimed before its computation finishes.
	 * A Future that completed with an exception stays here, and later gets rethrow its cause until
	 * forget is called.
	 */
	protected final ConcurrentMap<A, Future<V >> cache;

	protected Memoizer() {
		cache = new ConcurrentHashMap<A, Future<V >>();
	}

	protected Memoizer(int initialSize) {
		cache = new ConcurrentHashMap<A, Future<V >>(initialSize);
	}

	protected Memoizer(int initialSize, float loadFactor, int concurrencyLevel) {
		cache = new ConcurrentHashMap<A, Future<V >>(initialSize, loadFactor, concurrencyLevel);
	}	

	protected final void forget(A arg) {
		cache.remove(arg);
	}

	protected abstract V compute(A arg) throws Exception;

	private Future<V> getFuture(A arg) {
		Future<V> f = cache.get(arg);
		if(f != null)
			return f;
		Callable<V> eval = new Callable<V>() {
			public V call() throws Exception {
				return Memoizer.this.compute(arg);
			}
		};
		FutureTask<V> ft  = new FutureTask<V>(eval);
		// Only one of several racing threads can insert its task. The others return the winner's
		// Future and discard their own unrun task.
		f = cache.putIfAbsent(arg, ft);
		if(f != null)
			return f;
		ft.run();
		return ft;
	}


	/**
	 * A checked or runtime cause is returned for the caller to throw, and an Error cause is
	 * rethrown directly. Any other Throwable leaves the ExecutionException itself.
	 */
	private static Exception remapExecutionException(ExecutionException ee) {
		Throwable e = ee.getCause();
		if(e instanceof Exception)
			return (Exception)e;
		if(e instanceof Error)
			throw (Error)e;
		return ee;
	}

	public V get(A arg) throws Exception {
		while(true) {
			Future<V> f = getFuture(arg);
			try {
				return f.get();
			} catch(CancellationException ce) {
				// The two-argument remove drops the entry only if it still maps to this cancelled
				// Future, so a newer task installed by another thread is kept.
				cache.remove(arg, f);
			} catch(ExecutionException ee) {
				throw remapExecutionException(ee);
			}
		}
	}

	public V get(A arg, long millis) throws Exception {
		return get(arg, millis, TimeUnit.MILLISECONDS);
	}

	public V get(A arg, long timeout, TimeUnit unit) throws Exception {
		// toNanos saturates at Long.MAX_VALUE for huge timeouts, and that value is treated as
		// waiting forever. The timeout only bounds waiting on a task run by another thread; a
		// caller whose task wins putIfAbsent runs compute to completion inside getFuture first.
		long nanos = unit.toNanos(timeout);
		if(nanos == Long.MAX_VALUE)
			return get(arg);

		final long deadline = System.nanoTime() + nanos;
		while(true) {
			Future<V> f = getFuture(arg);
			try {
				return f.get(nanos, TimeUnit.NANOSECONDS);
			} catch(CancellationException ce) {
				cache.remove(arg, f);
				// The retry waits only for the time left. A TimeoutException from f.get itself
				// propagates unchanged.
				nanos = deadline - System.nanoTime();
				if(nanos <= 0)
					throw new TimeoutException("get(arg=" + arg + ",timeout=" + timeout + ",unit=" + unit);
			} catch(ExecutionException ee) {
				throw remapExecutionException(ee);
			}
		}
	}
}
