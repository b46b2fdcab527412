package com.lorsatec.textgram.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lorsatec.textgram.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class HttpUtilityTest {
	private HttpServer server;
	private String base;
	private Context context;
	/** The last request: query, Content-Type, body. */
	private String query, type, body;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			query = exchange.getRequestURI().getRawQuery();
			type = exchange.getRequestHeaders().getFirst("Content-Type");
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = "{\"result\":\"success\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		base = "http://gallery.example:" + server.getAddress().getPort() + "/";
		context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("lorsatec_sp", Context.MODE_PRIVATE).edit()
				.putString("id_access_token", "tok-42").commit();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void getJoinsParamsToAQueryAndAddsTheToken() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("lastId", "0");
		String answer = HttpUtility2.get(context, base + "pendant?method=getPendantText", params);

		assertEquals("{\"result\":\"success\"}", answer);
		assertTrue(query, query.startsWith("method=getPendantText&"));
		assertTrue(query, query.contains("&lastId=0"));
		assertTrue(query, query.contains("access_token=tok-42"));
	}

	@Test
	public void postSendsAFormBody() throws Exception {
		PostParameter[] params = { new PostParameter("nickName", "火兔 1"), new PostParameter("issquare", 0),
				new PostParameter("homePage", "http://gallery.example/me") }; // a web address is text, not a file
		HttpUtility.openUrl(context, base + "huotusns/sns/setnickname", "POST", params);

		assertTrue(type, type.startsWith("application/x-www-form-urlencoded"));
		assertTrue(body, body.contains("nickName=%E7%81%AB%E5%85%94+1"));
		assertTrue(body, body.contains("issquare=0"));
		assertTrue(body, body.contains("homePage=http%3A%2F%2Fgallery.example%2Fme"));
		assertTrue(body, body.contains("access_token=tok-42"));
	}

	@Test
	public void aLocalFileGoesUpAsAFilePart() throws Exception {
		File image = File.createTempFile("head", ".jpg");
		FileOutputStream out = new FileOutputStream(image);
		out.write("JPEG-BYTES".getBytes(StandardCharsets.UTF_8));
		out.close();
		PostParameter[] params = { new PostParameter("method", "headPic"),
				new PostParameter("headImage", "headImage:" + image.getAbsolutePath()) };
		HttpUtility.openUrl(context, base + "huotusns/sns/setselfinfo", "POST", params);

		assertTrue(type, type.startsWith("multipart/form-data; boundary="));
		assertTrue(body, body.contains("name=\"headImage\"; filename=\"" + image.getName() + "\""));
		assertTrue(body, body.contains("JPEG-BYTES"));
		assertTrue(body, body.contains("name=\"method\""));
		assertTrue(body, body.contains("name=\"access_token\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\ntok-42\r\n"));
	}
}
