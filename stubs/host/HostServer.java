package host;

import com.alibaba.fastjson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.openapi.common.custom.annotation.*;
import kd.macc.cad.webapi.controller.*;

/** Host platform stand-in: web API and SSE server, and the model service. Headers stand for sign-in. */
public class HostServer {

	public static void main(String[] args) throws IOException {
		System.out.println("Host stand-in on port " + start(Integer.getInteger("host.port", 8080)).getAddress().getPort());
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		for (Object controller : new Object[]{ new MaccChatHistoryApiService(), new MaccUserApiService() }) {
			String prefix = "/" + controller.getClass().getAnnotation(ApiController.class).value() + "/";
			for (Method method : controller.getClass().getMethods()) {
				ApiPostMapping post = method.getAnnotation(ApiPostMapping.class);
				ApiGetMapping get = method.getAnnotation(ApiGetMapping.class);
				if (post != null || get != null) {
					server.createContext(prefix + (post != null ? post.value() : get.value()), exchange -> {
						enter(exchange);
						Object[] args = method.getParameterCount() > 0 ? new Object[]{ read(exchange) } : null;
						try (OutputStream out = open(exchange, "application/json")) {
							out.write(JSON.toJSONBytes(method.invoke(controller, args)));
						} catch (ReflectiveOperationException e) {
							throw new IOException(e);
						}
					});
				}
			}
		}
		MaccChatSseService sse = new MaccChatSseService();
		server.createContext("/sse/MaccChatSseService", exchange -> {
			enter(exchange);
			try (OutputStream out = open(exchange, "text/event-stream")) {
				for (Iterator<String> events = sse.call(read(exchange)); events.hasNext(); ) {
					event(out, events.next());
				}
			}
		});
		server.createContext("/v1/chat/completions", HostServer::model);
		server.start();
		return server;
	}

	/** The model stand-in. */
	private static void model(HttpExchange exchange) throws IOException {
		JSONArray messages = JSON.parseObject(read(exchange)).getJSONArray("messages");
		String last = messages.getJSONObject(messages.size() - 1).getString("content");
		try (OutputStream out = open(exchange, "text/event-stream")) {
			event(out, delta("reasoning_content", "Got " + messages.size() + " messages; system: "
					+ messages.getJSONObject(0).getString("content")));
			// Unlike a real chat completions endpoint, which generates an answer, this stub
			// streams the last message's own content back in chunks of length/3+1 characters. A
			// 10-character message gives chunks of 4, 4 and 2 characters. An empty message gives
			// no content event before the closing [DONE].
			for (int i = 0, step = last.length() / 3 + 1; i < last.length(); i += step) {
				event(out, delta("content", last.substring(i, Math.min(i + step, last.length()))));
			}
			event(out, "[DONE]");
		}
	}

	private static String delta(String key, String text) {
		return "{\"choices\":[{\"delta\":" + new JSONObject().fluentPut(key, text) + "}]}";
	}

	private static void enter(HttpExchange exchange) {
		RequestContext.set(new RequestContext(Long.parseLong(exchange.getRequestHeaders().getFirst("X-User-Id")),
				Long.parseLong(exchange.getRequestHeaders().getFirst("X-Org-Id"))));
	}

	private static String read(HttpExchange exchange) throws IOException {
		return new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).lines()
				.collect(Collectors.joining("\n"));
	}

	private static OutputStream open(HttpExchange exchange, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, 0);
		return exchange.getResponseBody();
	}

	private static void event(OutputStream out, String data) throws IOException {
		out.write(("data: " + data + "\n\n").getBytes("UTF-8"));
		out.flush();
	}
}
