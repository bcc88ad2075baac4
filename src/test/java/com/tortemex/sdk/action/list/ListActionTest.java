/*
 * Robolectric tests of ListAction and ListViewAction against LoopbackResponder: which paging
 * parameters each kind of load sends, and how replies merge into the adapter's row list.
 * configuration builds a ListConfiguration over the shared data list and listView, and its load
 * listener counts successes in loads. Each step queues a reply, starts a load through the action
 * or the list view's pull gestures, and awaitLoads waits for the count. reply and rows build the
 * JSON envelope from short specs, and ids prints the rows back for comparison.
 */
package com.tortemex.sdk.action.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortemex.sdk.LoopbackResponder;
import com.tortemex.sdk.callback.IFOnListNetworkListener;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.model.IFListData;
import com.tortemex.sdk.model.IFListItem;
import com.tortemex.sdk.widget.MU_TipView;
import com.tortemex.sdk.widget.MU_XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListActionTest {
	/**
	 * rows fills inc with the id's length, so a has inc 1 and bb has inc 2; good defaults to "0".
	 */
	public static class Row implements IFListItem {
		public String id, sec, inc = "0", good = "0";

		@Override public String getTimeStamp() { return sec; }
		@Override public String getId() { return id; }
		@Override public String getInc() { return inc; }
		@Override public String getGood() { return good; }
		@Override public String getSec() { return sec; }
	}

	public static class Rows implements IFListData {
		public String state, msg;
		public Payload data;

		public static class Payload {
			public List<Row> list, modifyList;
			public List<String> delList;
		}

		/**
		 * The list, the modified rows and the deleted ids all come from the reply's data object.
		 */
		@Override public List<? extends IFListItem> getListItem() { return data.list; }
		@Override public List<? extends IFListItem> getModifyListItem() { return data.modifyList; }
		@Override public List<String> getDelListItem() { return data.delList; }
	}

	private LoopbackResponder server;
	private Application app;
	private final List<Row> data = new ArrayList<Row>();
	private MU_XListView listView;
	/**
	 * Counts successful loads across all configurations in a test and is never reset.
	 */
	private int loads;

	@Before
	public void setUp() throws Exception {
		server = new LoopbackResponder();
		app = RuntimeEnvironment.getApplication();
		IFNetworkManager.init(server.url());
		listView = new MU_XListView(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ListConfiguration<Row> configuration(int typeHTTP) {
		IFListAdapter<Row> adapter = new IFListAdapter<Row>(data, app) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return new TextView(c.get());
			}
		};
		// The adapter and the configuration share data, so tests read the merged rows from it.
		return new ListConfBuilder<Row>().setAdapter(adapter, data).setView(listView, new MU_TipView(app)).setURL("/list/")
				.setClass(Rows.class, Row.class).setTypeHTTP(typeHTTP).setOnListNetworkListener(new IFOnListNetworkListener() {
					@Override
					public void onDataLoadSuccess() {
						loads++;
					}

					@Override
					public void onDataLoadFailure() {
					}
				}).build();
	}

	/** rows as "id:sec" or "id:sec:good". */
	private static String reply(String list, String modifyList, String delList) {
		// Example: reply("a:300:5", "", "c,d") gives a list of one row {id a, sec 300, inc 1, good
		// 5}, an empty modifyList and a delList of "c" and "d". An empty spec gives an empty
		// array.
		return "{\"json\":{\"state\":\"1\",\"msg\":\"\",\"data\":{\"list\":[" + rows(list) + "],\"modifyList\":[" + rows(modifyList)
				+ "],\"delList\":[" + (delList.isEmpty() ? "" : "\"" + delList.replace(",", "\",\"") + "\"") + "]}}}";
	}

	private static String rows(String spec) {
		StringBuilder sb = new StringBuilder();
		for (String row : spec.isEmpty() ? new String[0] : spec.split(",")) {
			String[] f = row.split(":");
			sb.append(sb.length() == 0 ? "" : ",").append("{\"id\":\"").append(f[0]).append("\",\"sec\":\"").append(f[1])
					.append("\",\"inc\":\"").append(f[0].length()).append("\",\"good\":\"").append(f.length > 2 ? f[2] : "0").append("\"}");
		}
		return sb.toString();
	}

	private void awaitLoads(int n) throws InterruptedException {
		LoopbackResponder.await(() -> loads == n);
	}

	/**
	 * Prints each row as its id, with /good appended when good is not "0", separated by spaces,
	 * for example "n a/9 b/7".
	 */
	private String ids() {
		StringBuilder sb = new StringBuilder();
		for (Row row : data) {
			sb.append(row.id).append(row.good.equals("0") ? "" : "/" + row.good).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void pagingParameters() throws Exception {
		// Paged mode with the default page size: the first load is a refresh of page 1 with
		// pageSize 45.
		server.reply("/list/", reply("a:300:5,bb:200", "", ""));
		ListConfiguration<Row> paged = configuration(ListConfiguration.HTTP_GET);
		ListAction<Row> action = new ListAction<Row>(app);
		action.initList(paged);
		awaitLoads(1);
		Map<String, String> p = server.last().params;
		assertEquals("GET", server.last().method);
		assertEquals("refresh", p.get("pageType"));
		assertEquals("1", p.get("pageNum"));
		assertEquals("45", p.get("pageSize"));
		server.reply("/list/", reply("", "", ""));
		// The next page is page 2, and it also carries bb, the id of the last row held.
		action.nextPage();
		awaitLoads(2);
		p = server.last().params;
		assertEquals("more", p.get("pageType"));
		assertEquals("2", p.get("pageNum"));
		assertEquals("bb", p.get("id"));

		// Cleared because the new configuration's adapter uses the same list.
		data.clear();
		server.reply("/list/", reply("a:300:5,bb:200", "", ""));
		ListConfiguration<Row> timed = configuration(ListConfiguration.HTTP_POST);
		// Timed mode: loads are keyed by the rows' sec, inc and id instead of a page number.
		timed.typePage = false;
		action = new ListAction<Row>(app);
		action.initList(timed);
		awaitLoads(3);
		p = server.last().params;
		assertEquals("POST", server.last().method);
		assertEquals("refresh", p.get("pageType"));
		// With no rows yet, the refresh sends sec and id as 0 and no last-row fields.
		assertEquals("0", p.get("sec"));
		assertEquals("0", p.get("id"));
		assertFalse(p.containsKey("lastId"));

		server.reply("/list/", reply("", "", ""));
		listView.startRefresh();
		awaitLoads(4);
		p = server.last().params;
		// A pull refresh asks for rows before the first one (a: sec 300, inc 1, good 5) and also
		// sends the last one (bb: sec 200, inc 2).
		assertEquals("pre", p.get("pageType"));
		assertEquals("300", p.get("sec"));
		assertEquals("1", p.get("inc"));
		assertEquals("5", p.get("goodNum"));
		assertEquals("a", p.get("id"));
		assertEquals("bb", p.get("lastId"));
		assertEquals("200", p.get("lastSec"));
		assertEquals("2", p.get("lastInc"));
		assertNotEquals("0", p.get("refreshTime"));

		server.reply("/list/", reply("", "", ""));
		action.loadMore();
		awaitLoads(5);
		p = server.last().params;
		// Load more asks for rows after the last one, bb at 200, together with the page size.
		assertEquals("more", p.get("pageType"));
		assertEquals("200", p.get("sec"));
		assertEquals("bb", p.get("id"));
		assertEquals("45", p.get("pageSize"));

		server.reply("/list/", reply("", "", ""));
		action.getAll();
		awaitLoads(6);
		p = server.last().params;
		// getAll sends none of the paging fields.
		assertFalse(p.containsKey("pageType") || p.containsKey("pageNum") || p.containsKey("pageSize"));
	}

	@Test
	public void repliesMergeModifiedDeletedAndNewRows() throws Exception {
		server.reply("/list/", reply("a:300,b:200,c:100", "", ""));
		ListConfiguration<Row> timed = configuration(ListConfiguration.HTTP_GET);
		timed.typePage = false;
		new ListAction<Row>(app).initList(timed);
		awaitLoads(1);
		assertEquals("a b c", ids());

		// The pull refresh's reply holds a new row n, an updated a, a modified b and a deleted c.
		// New rows go in front, a takes good 9, b takes good 7 and c is removed.
		server.reply("/list/", reply("n:400,a:300:9", "b:200:7", "c"));
		listView.startRefresh();
		awaitLoads(2);
		assertEquals("n a/9 b/7", ids());
		assertFalse(listView.isPullRefreshing());

		server.reply("/list/", reply("d:50", "", ""));
		listView.setPullLoadEnable(true);
		// Loading more appends d at the end.
		listView.startLoadMore();
		awaitLoads(3);
		assertEquals("n a/9 b/7 d", ids());
		assertFalse(listView.isPullLoading());

		server.reply("/list/", reply("", "", ""));
		// An empty load-more reply leaves the rows as they are and puts the list into its no-more
		// state.
		listView.startLoadMore();
		awaitLoads(4);
		assertEquals(4, data.size());
		assertTrue(listView.inNoMoreState());
	}

	@Test
	public void pageReloadTurnsLoadMoreBackOnForAFullPage() throws Exception {
		// Round 0 runs ListAction and round 1 runs ListViewAction, each on a new list view. loads
		// carries over, so round 1 waits for 4, 5 and 6.
		for (int round = 0; round < 2; round++) {
			data.clear();
			listView = new MU_XListView(app);
			ListConfiguration<Row> paged = configuration(ListConfiguration.HTTP_GET);
			// The page size is 2 and the first reply has one row. That is a short page, so load
			// more is turned off and startLoadMore does nothing.
			paged.pageSize = 2;
			server.reply("/list/", reply("a:300", "", ""));
			if (round == 0) {
				new ListAction<Row>(app).initList(paged);
			} else {
				new ListViewAction<Row>(app).initList(paged);
			}
			awaitLoads(3 * round + 1);
			listView.startLoadMore();
			assertFalse(listView.isPullLoading());

			// A refresh that returns a full page of 2 must turn load more back on, and the next
			// load then asks for page 2.
			server.reply("/list/", reply("b:400,a:300", "", ""));
			listView.startRefresh();
			awaitLoads(3 * round + 2);
			assertEquals("b a", ids());
			server.reply("/list/", reply("", "", ""));
			listView.startLoadMore();
			assertTrue(listView.isPullLoading());
			awaitLoads(3 * round + 3);
			assertEquals("2", server.last().params.get("pageNum"));
		}
	}

	@Test
	public void getAllReloadReplacesTheRows() throws Exception {
		ListConfiguration<Row> all = configuration(ListConfiguration.HTTP_GET);
		all.typeGetAll = true;
		all.typePage = false;
		// With auto-refresh off, only getAll loads. Each reply of a and b must replace the rows,
		// so the second round still sees "a b" and not four rows.
		all.typeAutoRefresh = false;
		ListViewAction<Row> action = new ListViewAction<Row>(app);
		action.initList(all);
		for (int n = 1; n <= 2; n++) {
			server.reply("/list/", reply("a:300,b:200", "", ""));
			action.getAll();
			awaitLoads(n);
			assertEquals("a b", ids());
		}
	}
}
