package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

/** Host platform stand-in. */
public class SerializationUtils {
	public static String toJsonString(Object value) {
		return JSON.toJSONString(value);
	}
}
