package kd.bos.logging;

import org.slf4j.LoggerFactory;

/** Host platform stand-in. */
public class LogFactory {
	public static Log getLog(Class<?> type) {
		return new Log(LoggerFactory.getLogger(type));
	}
}
