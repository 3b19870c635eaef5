package kd.ai.httpsse.core;

import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;

/** Host platform stand-in. */
public class BlockingIterator<T> implements KIterator<T> {
	private final LinkedBlockingQueue<Optional<T>> queue = new LinkedBlockingQueue<>();
	private Optional<T> next;

	public void put(T value) {
		queue.add(Optional.of(value));
	}

	public void finish() {
		queue.add(Optional.empty());
	}

	@Override
	public boolean hasNext() {
		try {
			next = next == null ? queue.take() : next;
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		return next.isPresent();
	}

	@Override
	public T next() {
		hasNext();
		T value = next.get();
		next = null;
		return value;
	}
}
