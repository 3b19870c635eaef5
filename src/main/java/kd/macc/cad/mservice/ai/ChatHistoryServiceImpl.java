/*
 * Saves, lists, loads and deletes stored conversations, each with a single parameterised
 * DB.execute call; the messages column holds the conversation as a JSON string that is stored and
 * returned as given.
 */
package kd.macc.cad.mservice.ai;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;

/**
 * AI 会话历史：每个用户的会话存于 t_cad_chathistory，所有语句都限定 userId
 */
public class ChatHistoryServiceImpl {

	public void saveConversation(Long userId, String conversationId, String title, Long costTypeId, String messagesJson) {
		// MERGE inserts a new row or updates the matching one by the table's key, so saving a
		// conversation again replaces its title, cost type and messages; the last column takes the
		// current database time.
		DB.execute("MERGE INTO t_cad_chathistory VALUES (?, ?, ?, ?, ?, LOCALTIMESTAMP)",
				userId, conversationId, title, costTypeId, messagesJson);
	}

	public String loadConversationList(Long userId) {
		// Ordered by the time of the latest save, so a resaved conversation moves to the front.
		return JSON.toJSONString(DB.execute("SELECT conversationId, title, costTypeId, modifyTime FROM t_cad_chathistory "
				+ "WHERE userId = ? ORDER BY modifyTime DESC", userId));
	}

	public String loadConversationMessages(Long userId, String conversationId) {
		// MAX with COALESCE turns "no match" into one row holding "[]", so get(0) always finds a
		// row.
		return (String) DB.execute("SELECT COALESCE(MAX(messages), '[]') AS messages FROM t_cad_chathistory "
				+ "WHERE userId = ? AND conversationId = ?", userId, conversationId).get(0).get("messages");
	}

	public void deleteConversation(Long userId, String conversationId) {
		DB.execute("DELETE FROM t_cad_chathistory WHERE userId = ? AND conversationId = ?", userId, conversationId);
	}
}
