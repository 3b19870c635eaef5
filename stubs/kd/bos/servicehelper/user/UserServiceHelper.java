package kd.bos.servicehelper.user;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;

/** Host platform stand-in. */
public class UserServiceHelper {
	public static long getCurrentUserId() {
		return RequestContext.get().getCurrUserId();
	}

	public static Map<String, Object> getUserInfoByID(long id) {
		List<Map<String, Object>> rows = DB.execute("SELECT id, number, name FROM host_user WHERE id = ?", id);
		return rows.isEmpty() ? null : rows.get(0);
	}
}
