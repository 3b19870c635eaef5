package kd.bos.config.client.util;

/** Host platform stand-in. */
public class StringUtils {
	public static boolean isNotEmpty(String text) {
		return text != null && !text.isEmpty();
	}
}
