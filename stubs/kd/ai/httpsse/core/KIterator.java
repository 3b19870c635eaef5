package kd.ai.httpsse.core;

import java.util.Iterator;

/** Host platform stand-in. */
public interface KIterator<T> extends Iterator<T> {
}
