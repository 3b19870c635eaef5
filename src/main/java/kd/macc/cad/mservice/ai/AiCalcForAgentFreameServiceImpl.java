/*
 * Streams one chat turn from a chat-completions style endpoint and keeps the exchanged turns in
 * memory per conversation id. chatStream builds the message list from a system prompt, the stored
 * history and the new user input. It posts that list with stream set to true and passes each
 * server-sent data line to the caller's consumer. Only after the stream ends are the user and
 * assistant turns appended to the shared history. The endpoint, key and model are read from system
 * properties on every call.
 */
package kd.macc.cad.mservice.ai;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * AI 对话：流式调用模型服务，并按 conversationId 保留历史轮次
 */
public class AiCalcForAgentFreameServiceImpl {
	/**
	 * History per conversation id, held for the life of this instance; each array is backed by a
	 * CopyOnWriteArrayList so it can be iterated while another thread appends to it.
	 */
	private final ConcurrentHashMap<String, JSONArray> turns = new ConcurrentHashMap<>();

	public void chatStream(String conversationId, String userInput, Long costTypeId, Consumer<String> onChunk)
			throws IOException {
		String url = System.getProperty("macc.ai.url");
		if (url == null) {
			throw new IllegalStateException("macc.ai.url is not set");
		}
		JSONArray history = turns.computeIfAbsent(conversationId, id -> new JSONArray(new CopyOnWriteArrayList<>()));
		// With costTypeId 101 the system prompt ends with "The selected cost type id is 101."; a
		// null id adds nothing. On a second turn the two stored turns sit between the system and
		// user messages, so 4 messages go out.
		JSONArray messages = new JSONArray().fluentAdd(message("system", "You are a cost accounting assistant."
				+ (costTypeId == null ? "" : " The selected cost type id is " + costTypeId + ".")))
				.fluentAddAll(history).fluentAdd(message("user", userInput));
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		String key = System.getProperty("macc.ai.key");
		if (key != null) {
			connection.setRequestProperty("Authorization", "Bearer " + key);
		}
		connection.getOutputStream().write(JSON.toJSONBytes(new JSONObject().fluentPut("model",
				System.getProperty("macc.ai.model")).fluentPut("stream", true).fluentPut("messages", messages)));
		// Throws before any history is written, so a refused turn leaves the conversation
		// unchanged.
		if (connection.getResponseCode() != 200) {
			throw new IOException("Model service answered HTTP " + connection.getResponseCode());
		}
		StringBuilder reply = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
			// Reading stops at the data: [DONE] marker or at end of stream; lines without the
			// data: prefix, such as blank event separators, are skipped.
			for (String line; (line = reader.readLine()) != null && !line.equals("data: [DONE]"); ) {
				if (line.startsWith("data: ")) {
					// substring(6) drops the "data: " prefix; only the first choice's delta is
					// read.
					JSONObject delta = JSON.parseObject(line.substring(6)).getJSONArray("choices").getJSONObject(0)
							.getJSONObject("delta");
					String thinking = delta.getString("reasoning_content");
					String content = delta.getString("content");
					// Reasoning text goes to the consumer tagged with [THINKING] but is not added
					// to reply, so it never enters the stored history.
					if (thinking != null) {
						onChunk.accept("[THINKING]" + thinking);
					}
					if (content != null) {
						reply.append(content);
						onChunk.accept(content);
					}
				}
			}
		}
		// Reached only after the whole stream is read; an exception while reading leaves neither
		// turn stored.
		history.fluentAdd(message("user", userInput)).add(message("assistant", reply.toString()));
	}

	private static JSONObject message(String role, String content) {
		return new JSONObject().fluentPut("role", role).fluentPut("content", content);
	}
}
