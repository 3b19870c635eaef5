package kd.ai.httpsse.service;

import kd.ai.httpsse.core.KIterator;

/** Host platform stand-in. */
public interface SSEService {
	KIterator<String> call(String params);
}
