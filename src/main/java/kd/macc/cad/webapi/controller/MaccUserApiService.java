/*
 * Returns the current user's profile, together with the cost-type list from CostTypeRangeHelper,
 * as one JSON string under the keys "userInfo" and "costTyps".
 */
package kd.macc.cad.webapi.controller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.config.client.util.StringUtils;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.macc.cad.mservice.ai.helper.CostTypeRangeHelper;

/**
 * 成本二开-web api获取当前用户信息
 */
@ApiController(value = "cad", desc = "MaccUserApiService")
public class MaccUserApiService {
	private static final Log logger = LogFactory.getLog(MaccUserApiService.class);

	@ApiGetMapping("currentUser")
	public CustomApiResult<String> currentUserInfo() {
		// Stays null, so the method returns null, if serialization yields an empty string.
		CustomApiResult<String> result = null;
		Map<String, Object> userInfo = UserServiceHelper.getUserInfoByID(UserServiceHelper.getCurrentUserId());
		Map<String, Object> resultMap = new HashMap<>(16);

		resultMap.put("userInfo", userInfo);

		List<Map<String, Object>> costTyps = CostTypeRangeHelper.queryOrgCostTypes();
		resultMap.put("costTyps", costTyps);

		String resultJson = SerializationUtils.toJsonString(resultMap);
		if (StringUtils.isNotEmpty(resultJson)) {
			result = CustomApiResult.success(resultJson);
			// Sets the same JSON string that success already received as data.
			result.setData(resultJson);
		}
		return result;
	}
}
