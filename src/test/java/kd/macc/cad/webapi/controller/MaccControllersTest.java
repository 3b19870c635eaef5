package kd.macc.cad.webapi.controller;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONPath;

import org.junit.jupiter.api.Test;

import host.HostServer;
import kd.bos.context.RequestContext;

class MaccControllersTest {
	private final MaccChatHistoryApiService history = new MaccChatHistoryApiService();

	private String ids() {
		// JSONPath $.conversationId over the listed rows gives their ids in list order, newest
		// first.
		return JSONPath.read(history.listConversations("").data, "$.conversationId").toString();
	}

	@Test
	void chatHistoryIsKeptPerUser() {
		String a = "{\"conversationId\":\"a\",\"messages\":[1]}";
		RequestContext.set(new RequestContext(1, 0));
		history.saveConversation(a);
		history.saveConversation("{\"conversationId\":\"b\"}");
		assertEquals("[\"b\",\"a\"]", ids());
		RequestContext.set(new RequestContext(2, 0));
		assertEquals("[]", ids());
		history.deleteConversation(a);
		RequestContext.set(new RequestContext(1, 0));
		assertEquals("[1]", history.loadMessages(a).data);
		history.saveConversation(a.replace('1', '2'));
		assertEquals("[2]", history.loadMessages(a).data);
		assertEquals("[\"a\",\"b\"]", ids());
		history.deleteConversation(a);
		assertEquals("[]", history.loadMessages(a).data);
		// A blank conversation id is expected to give error code 40001, and a body that is not
		// JSON 50001.
		assertEquals("40001", history.deleteConversation("{\"conversationId\":\" \"}").errorCode);
		assertEquals("50001", history.saveConversation("not json").errorCode);
	}

	@Test
	void currentUserGetsOwnOrgCostTypes() {
		RequestContext.set(new RequestContext(1, 2));
		assertEquals("{\"userInfo\":{\"id\":1,\"number\":\"admin\",\"name\":\"Admin\"},"
				+ "\"costTyps\":[{\"id\":201,\"number\":\"CT01\",\"name\":\"Plan cost\"}]}",
				new MaccUserApiService().currentUserInfo().data);
	}

	private String chat(String params) {
		StringBuilder events = new StringBuilder();
		new MaccChatSseService().call(params).forEachRemaining(events::append);
		return events.toString();
	}

	@Test
	void chatStreamsThinkingThenTextAndKeepsTurns() throws Exception {
		// Port 0 lets the system choose a free port; the model endpoint is then served on that
		// port.
		System.setProperty("macc.ai.url", "http://localhost:" + HostServer.start(0).getAddress().getPort() + "/v1/chat/completions");
		assertTrue(chat("{\"content\":\"hello\",\"conversationId\":\"c\",\"costTypeId\":101}").matches("\\{\"type\":"
				+ "\"thinking\",[^}]*Got 2 messages[^}]*cost type id is 101.\"}\\{\"type\":\"text\",\"content\":\"he\"}.*"));
		// Same conversation without costTypeId: two stored turns plus system and user make 4
		// messages.
		assertTrue(chat("{\"content\":\"again\",\"conversationId\":\"c\"}").contains("Got 4 messages"));
		// Nothing listens on port 1, so the call is expected to yield one error event rather than
		// throw.
		System.setProperty("macc.ai.url", "http://localhost:1");
		assertEquals("{\"error\":\"Connection refused\"}", chat("hi"));
	}
}
