/*
 * Exposes four POST endpoints, save, list, load messages and delete, that forward AI chat
 * conversation requests to one shared ChatHistoryServiceImpl. The acting user always comes from
 * the request context and never from the JSON body. Each save, load-messages and delete call
 * parses its body, rejects a blank conversationId with code 40001, and calls the service. Any
 * exception is logged and becomes a 50001 failure that carries the exception message.
 */
package kd.macc.cad.webapi.controller;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.macc.cad.mservice.ai.ChatHistoryServiceImpl;

/**
 * AI 会话历史 REST API
 * 提供会话的保存、列表查询、消息加载、删除功能
 */
@ApiController(value = "cad", desc = "MaccChatHistoryApiService")
public class MaccChatHistoryApiService {
	private static final Log logger = LogFactory.getLog(MaccChatHistoryApiService.class);
	/**
	 * One service instance is built when the class loads and is shared by every request on every
	 * thread.
	 */
	private static final ChatHistoryServiceImpl service = new ChatHistoryServiceImpl();

	@ApiPostMapping("chathistory/save")
	public CustomApiResult<String> saveConversation(@ApiParam("请求参数") String params) {
		try {
			JSONObject json = JSONObject.parseObject(params);
			// The user id is taken from the logged-in session, so a caller can only save under its
			// own account whatever the body contains.
			Long userId = RequestContext.get().getCurrUserId();
			String conversationId = json.getString("conversationId");
			String title = json.getString("title");
			Long costTypeId = json.getLong("costTypeId");
			String messagesJson = json.getString("messages");
			// Whitespace-only ids are refused too: "  " trims to empty and returns 40001 before
			// the service is called.
			if (conversationId == null || conversationId.trim().isEmpty()) {
				return CustomApiResult.fail("40001", "conversationId is required");
			}
			// title, costTypeId and messages may be absent and are passed on as null; only
			// conversationId is checked here.
			service.saveConversation(userId, conversationId, title, costTypeId, messagesJson);
			return CustomApiResult.success("ok");
		} catch (Exception e) {
			logger.error("保存会话接口异常", e);
			// Body text that fails to parse as JSON throws inside the try and lands here, so it is
			// reported as 50001 rather than 40001.
			return CustomApiResult.fail("50001", "Save conversation failed: " + e.getMessage());
		}
	}

	@ApiPostMapping("chathistory/list")
	public CustomApiResult<String> listConversations(@ApiParam("请求参数") String params) {
		try {
			Long userId = RequestContext.get().getCurrUserId();
			// The list is scoped by the session user alone, and the service's string result is
			// returned as the data unchanged.
			String result = service.loadConversationList(userId);
			return CustomApiResult.success(result);
		} catch (Exception e) {
			logger.error("加载会话列表接口异常", e);
			return CustomApiResult.fail("50001", "Load conversation list failed: " + e.getMessage());
		}
	}

	@ApiPostMapping("chathistory/messages")
	public CustomApiResult<String> loadMessages(@ApiParam("请求参数") String params) {
		try {
			JSONObject json = JSONObject.parseObject(params);
			Long userId = RequestContext.get().getCurrUserId();
			String conversationId = json.getString("conversationId");
			if (conversationId == null || conversationId.trim().isEmpty()) {
				return CustomApiResult.fail("40001", "conversationId is required");
			}
			String result = service.loadConversationMessages(userId, conversationId);
			return CustomApiResult.success(result);
		} catch (Exception e) {
			logger.error("加载会话消息接口异常", e);
			return CustomApiResult.fail("50001", "Load conversation messages failed: " + e.getMessage());
		}
	}

	@ApiPostMapping("chathistory/delete")
	public CustomApiResult<String> deleteConversation(@ApiParam("请求参数") String params) {
		try {
			JSONObject json = JSONObject.parseObject(params);
			Long userId = RequestContext.get().getCurrUserId();
			String conversationId = json.getString("conversationId");
			if (conversationId == null || conversationId.trim().isEmpty()) {
				return CustomApiResult.fail("40001", "conversationId is required");
			}
			service.deleteConversation(userId, conversationId);
			return CustomApiResult.success("ok");
		} catch (Exception e) {
			logger.error("删除会话接口异常", e);
			return CustomApiResult.fail("50001", "Delete conversation failed: " + e.getMessage());
		}
	}
}
