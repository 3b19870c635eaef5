package kd.bos.threads;

import kd.bos.context.RequestContext;

/** Host platform stand-in. */
public interface ThreadPool {
	void execute(Runnable task, RequestContext context);
}
