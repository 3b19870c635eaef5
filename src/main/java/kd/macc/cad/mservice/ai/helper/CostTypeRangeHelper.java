/*
 * Lists id, number and name of the cost types belonging to the current request's organization,
 * sorted by number.
 */
package kd.macc.cad.mservice.ai.helper;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;

/**
 * 当前组织可用的成本类型
 */
public class CostTypeRangeHelper {

	public static List<Map<String, Object>> queryOrgCostTypes() {
		return DB.execute("SELECT id, number, name FROM host_costtype WHERE orgId = ? ORDER BY number",
				RequestContext.get().getOrgId());
	}
}
