/*
 * Tests the paging of BaseModel's request infos by running a FindModel against an in-process JDK
 * HttpServer on a free loopback port. The handler reads pageIndex and offset from each request
 * body and records them in seen and rows. It answers a JSON list whose length comes from sizes for
 * getActiveList and is 2 for every other method, and failPage makes one getActiveList page fail
 * once. up points the static Constants.API_HOST at the server, and down restores it. Rec logs
 * every callback; waitLog waits for the log to reach a count and then checks that no extra entry
 * arrives.
 */
package com.ellaro.pmodel;

import static org.junit.Assert.assertEquals;

import com.ellaro.TestLooper;
import com.ellaro.config.Constants;
import com.ellaro.http.RequstInfo;
import com.ellaro.http.rs.Result;
import com.ellaro.page.BasePage;
import com.ellaro.presenter.BasePresenter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** BaseModel/RequstInfo paging through FindModel, against a loopback server that scripts the pages. */
@RunWith(RobolectricTestRunner.class)
public class BaseModelPagingTest {

	private HttpServer server;
	/**
	 * Holds the original host so down can put the static field back for later tests.
	 */
	private String apiHost;
	/** Requests seen, as "method page". */
	private final List<String> seen = new CopyOnWriteArrayList<String>();
	/** Rows asked for, as "method offset". */
	private final List<String> rows = new CopyOnWriteArrayList<String>();
	/** Sizes of the event list's pages; failPage answers an error once. */
	private volatile int[] sizes = { 10, 10, 3 };
	/**
	 * Set by the tests and read by the handler on the server's thread, hence volatile; the handler
	 * resets it to -1 after it sends the one error answer.
	 */
	private volatile int failPage = -1;
	private Rec presenter;
	private BaseModel model;

	/** Logs what the model reports: "method:items", "method:fail", "nomore". */
	static class Rec extends BasePresenter<BasePage> {
		final List<String> log = new CopyOnWriteArrayList<String>();

		Rec(BasePage page) {
			super(page);
		}

		@Override
		public void onLoadData(String methodName, Result result, String userData) {
			// Counts the items the model hands on: a later page arrives appended, so two pages of
			// 10 log 20.
			log.add(methodName + ":" + ((List<?>) result.getResult_data()).size());
		}

		@Override
		public void loadFail(String methodName, Result res, String userdata) {
			log.add(methodName + ":fail");
			// The super call keeps the base class's failure handling, so the test observes the
			// model's real reaction, such as stepping mPageIndex back.
			super.loadFail(methodName, res, userdata);
		}

		@Override
		public void noMoreData() {
			log.add("nomore");
			super.noMoreData();
		}

		@Override
		protected BaseModel initModel() {
			// getModel in up returns the model built here, so every request in these tests goes
			// through FindModel.
			return new FindModel(this);
		}
	}

	@Before
	public void up() throws Exception {
		// Port 0 lets the system choose a free port, which is read back when API_HOST is set.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				try {
					String path = ex.getRequestURI().getPath();
					// The method name is the last path segment: for example, /api/getActiveList
					// gives getActiveList.
					String name = path.substring(path.lastIndexOf('/') + 1);
					// Scanner.next stops at the first whitespace, so only the body's first token
					// is searched.
					String body = new Scanner(ex.getRequestBody()).next();
					Matcher m = Pattern.compile("pageIndex=(\\d+)").matcher(body);
					m.find();
					int page = Integer.parseInt(m.group(1));
					seen.add(name + " " + page);
					// The word boundary keeps a longer parameter name that ends in offset from
					// matching; when no offset is present, "-" is recorded.
					Matcher o = Pattern.compile("\\boffset=(\\d+)").matcher(body);
					rows.add(name + " " + (o.find() ? o.group(1) : "-"));
					// Pages past the end of sizes answer with 0 items; with {10, 10, 3}, page 2
					// answers 3, which is a short page.
					int n = name.equals("getActiveList") ? (page < sizes.length ? sizes[page] : 0) : 2;
					StringBuilder items = new StringBuilder();
					for (int i = 0; i < n; i++) {
						items.append(i == 0 ? "{}" : ",{}");
					}
					String answer = "{\"result_code\":0,\"result_data\":[" + items + "]}";
					// Failing only once lets the retry of the same page succeed.
					if (name.equals("getActiveList") && page == failPage) {
						failPage = -1;
						answer = "{\"result_code\":1001,\"msg\":\"参数错误\"}";
					}
					byte[] out = answer.getBytes("UTF-8");
					ex.sendResponseHeaders(200, out.length);
					OutputStream os = ex.getResponseBody();
					os.write(out);
					os.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
		apiHost = Constants.API_HOST;
		// Set after server.start, because the port is known only once the server is bound.
		Constants.API_HOST = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
		presenter = new Rec(new BasePage(RuntimeEnvironment.getApplication()) {
		});
		model = presenter.getModel();
	}

	@After
	public void down() {
		server.stop(0);
		Constants.API_HOST = apiHost;
	}

	private void waitLog(final int size) throws Exception {
		TestLooper.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for at least size entries, then idles 100 ms and requires exactly size, so
				// a late extra callback fails the test.
				return presenter.log.size() >= size;
			}
		}, 5000);
		TestLooper.idleFor(100);
		assertEquals(size, presenter.log.size());
	}

	/** FindModel's order: banner, then rank after its answer, then events after the rank's. */
	@Test
	public void synchronizedRequestsRunOneAfterAnother() throws Exception {
		model.refreshData();
		// Sleeping does not run the main looper, so the banner's answer is not handled yet, and
		// the rank request, which follows that answer, has not been sent.
		Thread.sleep(300);
		assertEquals("[loadAdList 0]", seen.toString());
		waitLog(3);
		assertEquals("[loadAdList 0, loadRankingIndex 0, getActiveList 0]", seen.toString());
		// The banner and the rank each log 2 items and the events log 10, page 0 of sizes.
		assertEquals("[loadAdList:2, loadRankingIndex:2, getActiveList:10]", presenter.log.toString());
	}

	/** The banner and the rank row ask for 5 rows, the events for 10, a ranking page for 20. */
	@Test
	public void singlePagesAskForTheirRows() throws Exception {
		model.refreshData();
		waitLog(3);
		// RankModel shares the presenter, so its answer is the fourth log entry; its request
		// records offset 20.
		new RankModel(presenter).refreshData();
		waitLog(4);
		assertEquals("[loadAdList 5, loadRankingIndex 5, getActiveList 10, loadRankingIndex 20]", rows.toString());
	}

	/** Page 0 replaces, later pages append, a short page ends paging, a refresh starts over; a page cap ends it too. */
	@Test
	public void pagesAppendUntilAShortPageOrTheCap() throws Exception {
		model.refreshData();
		waitLog(3);
		// Each loadData asks for the next events page: page 1 brings the total to 20, page 2
		// brings it to 23, and because 3 is under 10 the third call reports nomore without sending
		// a request.
		model.loadData();
		waitLog(4);
		model.loadData();
		waitLog(5);
		model.loadData();
		waitLog(6);
		assertEquals("[getActiveList:20, getActiveList:23, nomore]", presenter.log.subList(3, 6).toString());
		// A refresh adds three entries (banner, rank and events), with events back to 10 from page
		// 0.
		model.refreshData();
		waitLog(9);
		assertEquals("getActiveList:10", presenter.log.get(8));
		assertEquals("[getActiveList 0, getActiveList 1, getActiveList 2, getActiveList 0]", eventPages());

		sizes = new int[] { 10, 10, 10, 10 };
		// Index 2 is the events' RequstInfo, after the banner's and the rank's.
		RequstInfo events = model.infos.get(2);
		// With the maximum index at 1, the refresh loads page 0 (10) and the first loadData loads
		// page 1 (20); the next loadData reports nomore even though page 1 was full.
		events.setmPageMaxIndex(1);
		model.refreshData();
		waitLog(12);
		model.loadData();
		waitLog(13);
		model.loadData();
		waitLog(14);
		assertEquals("[getActiveList:20, nomore]", presenter.log.subList(12, 14).toString());
	}

	/** A failed later page steps mPageIndex back, so the next load asks for the same page. */
	@Test
	public void failedLaterPageIsAskedAgain() throws Exception {
		failPage = 1;
		model.refreshData();
		waitLog(3);
		model.loadData();
		waitLog(4);
		assertEquals("getActiveList:fail", presenter.log.get(3));
		// mPageIndex was raised to 1 for the request and stepped back to 0 by the failure.
		assertEquals(0, model.infos.get(2).mPageIndex);
		model.loadData();
		waitLog(5);
		// The retry of page 1 succeeds and appends its 10 items to the 10 already held.
		assertEquals("getActiveList:20", presenter.log.get(4));
		assertEquals("[getActiveList 0, getActiveList 1, getActiveList 1]", eventPages());
	}

	/**
	 * Keeps only the getActiveList entries of seen, in request order.
	 */
	private String eventPages() {
		List<String> l = new CopyOnWriteArrayList<String>();
		for (String s : seen) {
			if (s.startsWith("getActiveList")) {
				l.add(s);
			}
		}
		return l.toString();
	}
}
