package kd.bos.threads;

import java.util.concurrent.*;

import kd.bos.context.RequestContext;

/** Host platform stand-in. */
public class ThreadPools {
	public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
		ExecutorService executor = new ThreadPoolExecutor(coreSize, maxSize, 60, TimeUnit.SECONDS,
				new SynchronousQueue<>(), task -> new Thread(task, name));
		return (task, context) -> executor.execute(() -> {
			RequestContext.set(context);
			task.run();
		});
	}
}
