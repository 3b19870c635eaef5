package kd.bos.logging;

import org.slf4j.Logger;

/** Host platform stand-in. */
public class Log {
	private final Logger logger;

	Log(Logger logger) {
		this.logger = logger;
	}

	public void info(String format, Object... args) {
		logger.info(format, args);
	}

	public void warn(String format, Object... args) {
		logger.warn(format, args);
	}

	public void error(String message, Throwable t) {
		logger.error(message, t);
	}
}
