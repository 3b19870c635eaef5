/*
 * Streams AI chat answers over SSE by handing each request to a background thread pool and
 * returning a blocking iterator at once. The worker feeds that iterator while the caller reads
 * from it. The worker calls the agent service, wraps each text chunk in a small JSON message whose
 * type comes from a bracketed prefix, and finishes the iterator when the stream ends or fails. A
 * shared atomic counter caps concurrent streams at MAX_SSE_THREADS. The user input, conversation
 * id and cost type are read from params, which may be JSON or plain text.
 */
package kd.macc.cad.webapi.controller;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import kd.ai.httpsse.core.BlockingIterator;
import kd.ai.httpsse.core.KIterator;
import kd.ai.httpsse.service.SSEService;
import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.macc.cad.mservice.ai.AiCalcForAgentFreameServiceImpl;

/**
 * 对接ai
 */
public class MaccChatSseService implements SSEService {
	private static final Log logger = LogFactory.getLog(MaccChatSseService.class);
	/**
	 * The pool keeps 10 threads and grows to MAX_SSE_THREADS. The forward reference compiles
	 * because that field is a constant.
	 */
	private static final ThreadPool asyncThreadPool = ThreadPools.newCachedThreadPool("macc-cad-ai-sse", 10,
			MaccChatSseService.MAX_SSE_THREADS);
	private static final int MAX_SSE_THREADS = 100;
	/**
	 * Counts streams whose worker has not yet finished, across all requests.
	 */
	private static final AtomicInteger threadCount = new AtomicInteger();
	private static final AiCalcForAgentFreameServiceImpl service = new AiCalcForAgentFreameServiceImpl();
	/** 按顺序取第一个非空的用户输入字段 */
	private static final String[] USER_INPUT_KEYS = new String[]{ "content", "message", "userInput" };

	@Override
	public KIterator<String> call(String params) {
		logger.info("MaccChatSseService-start:{}", params);
		BlockingIterator<String> iterator = new BlockingIterator<>();
		// The counter is incremented before the check, so an over-limit call must undo its own
		// increment. With 100 streams running, the next call sees 101, drops the counter back to
		// 100 and gets the busy message.
		int current = threadCount.incrementAndGet();
		if (current > MAX_SSE_THREADS) {
			threadCount.decrementAndGet();
			logger.warn("SSE thread limit exceeded, current: {}", current);
			iterator.put("{\"error\":\"System busy, please try again later.\"}");
			iterator.finish();
			return iterator;
		}
		String userInput = extractUserInput(params);
		String conversationId = extractConversationId(params);
		Long costTypeId = extractCostTypeId(params);
		// The caller's RequestContext is passed to execute along with the task, because the task
		// runs on another thread.
		asyncThreadPool.execute(() -> {
			try {
				// Each chunk gets one message. "[PROGRESS]50%" becomes type progress with content
				// "50%", and a chunk with no known prefix goes out as type text unchanged.
				service.chatStream(conversationId, userInput, costTypeId, chunk -> {
					JSONObject msg = new JSONObject();

					// 解析 [THINKING] 前缀为 type=thinking
					if (chunk.startsWith("[THINKING]")) {
						msg.put("type", "thinking");
						msg.put("content", chunk.substring("[THINKING]".length()));
					} else if (chunk.startsWith("[BATCH]")) {
						msg.put("type", "text");
						// Batch notices are shown to the client as ordinary text on a new line
						// with an hourglass mark.
						msg.put("content", "\n⏳ " + chunk.substring("[BATCH]".length()));
					} else if (chunk.startsWith("[PROGRESS]")) {
						msg.put("type", "progress");
						msg.put("content", chunk.substring("[PROGRESS]".length()));
					} else {
						msg.put("type", "text");
						msg.put("content", chunk);
					}
					iterator.put(msg.toJSONString());
				});
			} catch (Throwable t) {
				logger.error("MaccChatSseService-call-error:", t);
				JSONObject error = new JSONObject();
				error.put("error", String.valueOf(t.getMessage()));
				iterator.put(error.toJSONString());
			} finally {
				// Runs on success and failure alike, so the reader is always released and the slot
				// is returned exactly once.
				iterator.finish();
				threadCount.decrementAndGet();
			}
		}, RequestContext.get());
		return iterator;
	}

	/**
	 * For {"message":"hi"} the keys are tried in USER_INPUT_KEYS order and "hi" is returned. For
	 * JSON with none of them, bad JSON, or text not starting with "{", the trimmed params
	 * themselves become the input.
	 */
	private String extractUserInput(String params) {
		if (params == null || params.trim().isEmpty()) {
			return "";
		}
		String trimmed = params.trim();
		if (!trimmed.startsWith("{")) {
			return trimmed;
		}
		try {
			JSONObject json = JSONObject.parseObject(trimmed);
			for (String key : USER_INPUT_KEYS) {
				String val = json.getString(key);
				if (val != null && !val.isEmpty()) {
					return val;
				}
			}
			return trimmed;
		} catch (Exception e) {
			return trimmed;
		}
	}

	private String extractConversationId(String params) {
		if (params != null && params.trim().startsWith("{")) {
			try {
				JSONObject json = JSONObject.parseObject(params.trim());
				String id = json.getString("conversationId");
				if (id != null && !id.isEmpty()) {
					return id;
				}
			} catch (Exception e) {
			}
		}
		// Without a usable id every call gets a fresh random UUID, so such calls never continue an
		// earlier conversation.
		return UUID.randomUUID().toString();
	}

	private Long extractCostTypeId(String params) {
		if (params != null && params.trim().startsWith("{")) {
			try {
				JSONObject json = JSONObject.parseObject(params.trim());
				Long id = json.getLong("costTypeId");
				// Zero and negative ids are treated the same as a missing one and give null.
				if (id != null && id > 0) {
					return id;
				}
			} catch (Exception e) {
			}
		}
		return null;
	}
}
