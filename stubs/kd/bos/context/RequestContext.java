package kd.bos.context;

/** Host platform stand-in: one per thread. */
public class RequestContext {
	private static final ThreadLocal<RequestContext> current = ThreadLocal.withInitial(() -> new RequestContext(0, 0));
	private final long currUserId;
	private final long orgId;

	public RequestContext(long currUserId, long orgId) {
		this.currUserId = currUserId;
		this.orgId = orgId;
	}

	public static RequestContext get() {
		return current.get();
	}

	public static void set(RequestContext context) {
		current.set(context);
	}

	public long getCurrUserId() {
		return currUserId;
	}

	public long getOrgId() {
		return orgId;
	}
}
