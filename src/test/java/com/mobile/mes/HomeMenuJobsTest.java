/*
 * Robolectric tests for the home tab, module menus and favourites, run with a logged-in account
 * against the server in the base class's server field. Each test builds real activities, uses
 * waitFor for replies that arrive later, and checks adapter output, started intents and the
 * favourites stored through DbService. Worked values pin the rules: the home grid holds 4 module
 * cells, the favourites and one add cell, 9 to a page. An opened address is the server base plus
 * the stored path with the current token. The helpers at the end find the home fragment, a page's
 * grid and its cell names, and tap cells, menu items and tabs.
 */
package com.mobile.mes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobile.imap.R;
import com.mobile.mes.activity.ChoseCollectionActivity;
import com.mobile.mes.activity.ContentActivity;
import com.mobile.mes.activity.FirstchosecollectionActivity;
import com.mobile.mes.activity.LastchosecollectionActivity;
import com.mobile.mes.activity.MainActivity;
import com.mobile.mes.activity.MenuActivity;
import com.mobile.mes.activity.MenuListDataActivity;
import com.mobile.mes.activity.PQIAContentActivity;
import com.mobile.mes.activity.SecondchosecollectionActivity;
import com.mobile.mes.dao.Collection;
import com.mobile.mes.fragment.HomeFragment;
import com.mobile.mes.fragment.MyGridFragment;
import com.mobile.mes.model.KanBanModelOne;
import com.mobile.mes.model.KanBanModelTwo;
import com.mobile.mes.model.KanBanResultModel;
import com.mobile.mes.model.MenuResultModelNew.Body.ChildrenList;
import com.mobile.mes.pulltorefresh.PullToRefreshLayout;
import com.mobile.mes.sqllite.DbService;
import com.mobile.mes.util.DialogUtil;
import com.mobile.mes.util.GetKanBanInfoUtil;
import com.mobile.mes.util.HelpUtil;
import com.mobile.mes.util.HttpGetInfoUtils;
import com.mobile.mes.util.HttpGetMenuInfoUtils;
import com.mobile.mes.view.CollectionAdapter;
import com.mobile.mes.view.MenuListDialogAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HomeMenuJobsTest extends MesTestBase {

	/** Module cells + add cell, kanban list and banner from the server; a kanban opens its page. */
	@Test
	public void homeTab() throws Exception {
		// The token from login is part of every expected address below.
		String token = login(ACCOUNT, PASSWORD).getToken_Id();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeFragment home = home(main);
		ListView kb = (ListView) home.getView().findViewById(R.id.lv_kb);
		// Kanbans and banner arrive later; the banner version saved in IMG_DATAS shows that the
		// banner reply has been stored.
		waitFor(() -> kb.getAdapter() != null && HelpUtil.getSharedPreferences(app, "IMG_DATAS", "imgver").length() > 0);
		assertEquals(1, home.getfragments().size());
		// One page: the four module cells, then "+" for the add cell, each followed by a space.
		assertEquals("生产 物流 质量 运营 + ", cells(home, 0));
		// kanbans: names and the date rule ("null" hides the date)
		assertEquals(2, kb.getAdapter().getCount());
		// Row 1 is built fresh with a null convert view, to read its title and date.
		View row = kb.getAdapter().getView(1, null, kb);
		assertEquals("来料合格率", ((TextView) row.findViewById(R.id.kb_text_title)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.kb_text_date).getVisibility());
		// banner images saved with the server's version
		JSONObject banner = new JSONObject(HttpGetMenuInfoUtils.getContentFromURL(server.baseUrl()
				+ "/systemManagement/Picture/getImgForApp.jhtml?_TK=" + token + "&version=0"));
		assertEquals(banner.getJSONObject("detail").getString("version"), HelpUtil.getSharedPreferences(app, "IMG_DATAS", "imgver"));
		assertEquals(banner.getJSONObject("detail").getString("1"), HelpUtil.getSharedPreferences(app, "IMG_DATAS", "imgone"));
		// Row 0 opens ContentActivity with kanbanurl built as base + path + ?_TK= + token.
		kb.performItemClick(null, 0, 0);
		Intent next = nextStarted(main);
		assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/mobile/speedyKanBan/line.jhtml?_TK=" + token, next.getStringExtra("kanbanurl"));
	}

	/** A module cell opens its menu; tabs, rows, items to ContentActivity / PQIAContentActivity, refresh, close. */
	@Test
	public void moduleMenu() throws Exception {
		String token = login(ACCOUNT, PASSWORD).getToken_Id();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeFragment home = home(main);
		// Waits until the grid shows the last module and the add cell before tapping.
		waitFor(() -> cells(home, 0).endsWith("运营 + "));
		// Cell 0 is 生产; its name goes to MenuActivity as functionname.
		click(grid(home, 0), 0);
		Intent intent = nextStarted(main);
		assertEquals("生产", intent.getStringExtra("functionname"));
		MenuActivity menu = launch(MenuActivity.class, intent).get();
		LinearLayout tabs = (LinearLayout) menu.findViewById(R.id.menu_ll_title);
		ListView list = (ListView) menu.findViewById(R.id.mobile_list_menu);
		// The menu reply arrives later; a set adapter means the rows are in.
		waitFor(() -> list.getAdapter() != null);
		assertEquals("生产管理|生产报表|", tabTexts(tabs));
		assertEquals(2, list.getAdapter().getCount());
		// a third-level item: base address + path + current token
		clickItem(list, 0, 0);
		Intent page = nextStarted(menu);
		assertEquals(ContentActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("工单查询", page.getStringExtra("name"));
		assertEquals(server.baseUrl() + "/mobile/production/workOrder/list.jhtml?_TK=" + token, page.getStringExtra("menuurl"));
		// second tab
		tab(tabs, "生产报表").performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("产量", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textname)).getText().toString());
		// pop menu refresh and pull to refresh reload the tabs
		View old = tabs.getChildAt(0);
		menu.findViewById(R.id.btnRefresh).performClick();
		// The latest popup window is the PopMenu shown by the more button.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_refresh).performClick();
		waitFor(() -> tabs.getChildAt(0) != null && tabs.getChildAt(0) != old);
		View old2 = tabs.getChildAt(0);
		// onRefresh is called directly, as a finished pull would call it.
		menu.onRefresh((PullToRefreshLayout) menu.findViewById(R.id.refresh_view));
		waitFor(() -> tabs.getChildAt(0) != null && tabs.getChildAt(0) != old2);
		menu.findViewById(R.id.btnRefresh).performClick();
		// The close entry of the same popup finishes the menu screen.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_close).performClick();
		assertTrue(menu.isFinishing());

		// a PQIA address opens PQIAContentActivity
		MenuActivity quality = launch(MenuActivity.class, new Intent(app, MenuActivity.class).putExtra("functionname", "质量")).get();
		ListView qlist = (ListView) quality.findViewById(R.id.mobile_list_menu);
		waitFor(() -> qlist.getAdapter() != null);
		// Item 1 of row 0 in the 质量 menu has a PQIA address, so PQIAContentActivity opens instead
		// of ContentActivity.
		clickItem(qlist, 0, 1);
		Intent pqia = nextStarted(quality);
		assertEquals(PQIAContentActivity.class.getName(), pqia.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/mobile/quality/PQIA/issue.jhtml?_TK=" + token, pqia.getStringExtra("menuurl"));
	}

	/** Back during a pull refresh closes the menu; the late reply is dropped without a crash. */
	@Test
	public void backDuringMenuRefresh() throws Exception {
		login(ACCOUNT, PASSWORD);
		MenuActivity menu = launch(MenuActivity.class, new Intent(app, MenuActivity.class).putExtra("functionname", "生产")).get();
		ListView list = (ListView) menu.findViewById(R.id.mobile_list_menu);
		waitFor(() -> list.getAdapter() != null);
		menu.onRefresh((PullToRefreshLayout) menu.findViewById(R.id.refresh_view));
		// Only a key-down is sent, and that is enough to finish the activity.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());
		// The refresh reply that arrives after finish must still end with no dialog showing.
		waitFor(() -> !DialogUtil.getInstance().DialogisShowing());
	}

	/** Add cell -> chooser -> module menu -> row -> tick an item; the home grid shows it, opens it, deletes it. */
	@Test
	public void favourites() throws Exception {
		String token = login(ACCOUNT, PASSWORD).getToken_Id();
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		HomeFragment home = home(main);
		waitFor(() -> cells(home, 0).endsWith("运营 + "));
		// Position 4 is the add cell, right after the four modules.
		click(grid(home, 0), 4);
		ChoseCollectionActivity chose = launch(ChoseCollectionActivity.class, nextStarted(main)).get();
		((ListView) chose.findViewById(R.id.menu_list)).performItemClick(null, 0, 0);
		FirstchosecollectionActivity first = launch(FirstchosecollectionActivity.class, nextStarted(chose)).get();
		ListView l1 = (ListView) first.findViewById(R.id.menu_list);
		waitFor(() -> l1.getAdapter() != null);
		assertEquals(2, l1.getAdapter().getCount());
		l1.performItemClick(null, 0, 0);
		SecondchosecollectionActivity second = launch(SecondchosecollectionActivity.class, nextStarted(first)).get();
		((ListView) second.findViewById(R.id.menu_list)).performItemClick(null, 0, 0);
		LastchosecollectionActivity last = launch(LastchosecollectionActivity.class, nextStarted(second)).get();
		ListView l3 = (ListView) last.findViewById(R.id.menu_list);
		waitFor(() -> l3.getAdapter() != null);
		// The first tap on row 0 ticks 工单查询 and stores it at once, before done is pressed.
		l3.performItemClick(l3.getAdapter().getView(0, null, l3), 0, 0);
		List<Collection> saved = DbService.getCollectionList(app, ACCOUNT);
		assertEquals(1, saved.size());
		assertEquals("工单查询", saved.get(0).getCollectionName());
		// The stored URL is the path with the token; the base address is added only when the
		// favourite is opened, as functionUrl below shows.
		assertEquals("/mobile/production/workOrder/list.jhtml?_TK=" + token, saved.get(0).getURL());
		// untick and tick again
		l3.performItemClick(l3.getAdapter().getView(0, null, l3), 0, 0);
		assertEquals(0, DbService.getCollectionList(app, ACCOUNT).size());
		l3.performItemClick(l3.getAdapter().getView(0, null, l3), 0, 0);
		last.findViewById(R.id.bt_done).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(last).getComponent().getClassName());

		// back on the home tab: the favourite sits before the add cell and opens its page
		mc.pause().resume();
		waitFor(() -> cells(home, 0).equals("生产 物流 质量 运营 工单查询 + "));
		// Position 4 is now the favourite, which opens ContentActivity with functionUrl.
		click(grid(home, 0), 4);
		Intent page = nextStarted(main);
		assertEquals(ContentActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/mobile/production/workOrder/list.jhtml?_TK=" + token, page.getStringExtra("functionUrl"));
		// long press: delete mode; a tap deletes it
		mc.pause().resume();
		Fragment stale = home.getfragments().get(0);
		waitFor(() -> home.getfragments().get(0) != stale && cells(home, 0).contains("工单查询"));
		// A long press shows the delete mark on the favourite cell, so the next tap on cell 4
		// deletes it instead of opening it.
		longPress(grid(home, 0), 4);
		assertEquals(View.VISIBLE, grid(home, 0).getChildAt(4).findViewById(R.id.delete).getVisibility());
		click(grid(home, 0), 4);
		assertEquals(0, DbService.getCollectionList(app, ACCOUNT).size());
		assertEquals("生产 物流 质量 运营 + ", cells(home, 0));
	}

	/** MenuListDataActivity ticks entries of its jsondata extra into favourites. */
	@Test
	public void menuListData() throws Exception {
		login(ACCOUNT, PASSWORD);
		// Each books entry becomes a row labelled with its title.
		String json = "{\"books\":[{\"title\":\"看板A\",\"images\":{\"small\":\"\"}},{\"title\":\"看板B\",\"images\":{\"small\":\"\"}}]}";
		MenuListDataActivity a = launch(MenuListDataActivity.class,
				new Intent(app, MenuListDataActivity.class).putExtra("jsondata", json)).get();
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Taps row 1 (看板B) with its own row view; the tick is stored as a favourite at once.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		List<Collection> saved = DbService.getCollectionList(app, ACCOUNT);
		assertEquals(1, saved.size());
		assertEquals("看板B", saved.get(0).getCollectionName());
		a.findViewById(R.id.bt_back).performClick();
		assertEquals("01", PreferenceManager.getDefaultSharedPreferences(app).getString("0", ""));
		assertTrue(a.isFinishing());
		// opened again: the tick is shown, and a tap unticks it
		MenuListDataActivity b = launch(MenuListDataActivity.class,
				new Intent(app, MenuListDataActivity.class).putExtra("jsondata", json)).get();
		ListView list2 = (ListView) b.findViewById(R.id.list);
		View row = list2.getAdapter().getView(1, null, list2);
		// Opened again with the same data, the stored favourite shows its box ticked.
		assertTrue(((android.widget.CheckBox) row.findViewById(R.id.check_box)).isChecked());
		list2.performItemClick(row, 1, 1);
		assertEquals(0, DbService.getCollectionList(app, ACCOUNT).size());
	}

	/** GetKanBanInfoUtil and HttpGetMenuInfoUtils on the stand-in server's replies. */
	@Test
	public void kanbanAndMenuReplies() throws Exception {
		String token = login(ACCOUNT, PASSWORD).getToken_Id();
		// Parses the getMainInfo reply into KanBanResultModel; speedyKanBanInfo holds the boards
		// as a JSON string.
		KanBanResultModel kb = HttpGetInfoUtils.getInfotwo(KanBanResultModel.class,
				server.baseUrl() + "/mobile/speedyKanBan/getMainInfo.jhtml?_TK=" + token);
		JSONArray boards = new JSONArray(kb.getSpeedyKanBanInfo());
		// One KanBanModelOne per board, holding name, date, row count, path and the board's
		// columns.
		List<KanBanModelOne> names = GetKanBanInfoUtil.getKanBanName(boards);
		assertEquals(2, names.size());
		KanBanModelOne line = names.get(0);
		assertEquals("总装一线", line.getName());
		assertEquals("2026-07-31", line.getDate());
		assertEquals(2, line.getRowCount());
		assertEquals("/mobile/speedyKanBan/line.jhtml", line.getUrl());
		assertEquals(3, line.getKanbandetail().size());
		// Index 2 is column number 3; its item at index 1 is row item 2, with its text and colour.
		KanBanModelTwo col = line.getKanbandetail().get(2);
		assertEquals(3, col.getColumnNo().intValue());
		assertEquals(3, col.getColumndata().size());
		assertEquals("85.8%", col.getColumndata().get(1).getText());
		assertEquals("#D93025", col.getColumndata().get(1).getColor());
		assertEquals(2, col.getColumndata().get(1).getRowItemNo());
		// getKanBanData puts the columns of all boards in one list: 3 from the first board and 2
		// from the second make 5.
		List<KanBanModelTwo> all = GetKanBanInfoUtil.getKanBanData(boards);
		assertEquals(5, all.size());
		assertEquals("98.7%", all.get(4).getColumndata().get(1).getText());

		// the menu reply as text, its success flag; an unknown token and an unreachable server
		String menu = server.baseUrl() + "/android/mobileMenu.jhtml?type=iMap&module=生产&_TK=";
		String reply = HttpGetMenuInfoUtils.getContentFromURL(menu + token);
		// getstate reads the success flag of a menu reply.
		assertTrue(HttpGetMenuInfoUtils.getstate(reply));
		assertEquals("生产管理", new JSONObject(reply).getJSONArray("detail").getJSONObject(0).getString("menuName"));
		// Token 0 is not a logged-in token, so the reply is not a success.
		assertFalse(HttpGetMenuInfoUtils.getstate(HttpGetMenuInfoUtils.getContentFromURL(menu + "0")));
		int port = server.getPort();
		// Stopping the server leaves a closed port: getContentFromURL then returns an empty
		// string, which getstate takes as a failure.
		server.stop();
		assertEquals("", HttpGetMenuInfoUtils.getContentFromURL("http://127.0.0.1:" + port + "/AndWebServer/android/mobileMenu.jhtml"));
		assertFalse(HttpGetMenuInfoUtils.getstate(""));
		// A new server on a free port goes back into the field, so the stopped server is not used
		// after this test.
		server = messerver.MesServer.start(0);
	}

	/** Pages of 9 (4 modules + 6 favourites + add = 11 -> 2 pages); deleting the last favourite of a page. */
	@Test
	public void gridPagesAndDelete() throws Exception {
		String token = login(ACCOUNT, PASSWORD).getToken_Id();
		// Six favourites: F1 has an empty address, and F2 to F6 each have a path with a token.
		for (int i = 1; i <= 6; i++) {
			Collection c = new Collection();
			c.setAccount(ACCOUNT);
			c.setCollectionName("F" + i);
			c.setCreatePDateTime(new Date());
			c.setURL(i == 1 ? "" : "/mobile/f" + i + ".jhtml?_TK=0123456789abcdef0123456789abcdef");
			DbService.CollectionInsert(app, c);
		}
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		HomeFragment home = home(main);
		// 4 modules + 6 favourites + 1 add cell = 11 cells; at 9 per page that gives a page of 9
		// and a page of 2.
		waitFor(() -> home.getfragments().size() == 2 && grid(home, 1) != null);
		assertEquals("生产 物流 质量 运营 F1 F2 F3 F4 F5 ", cells(home, 0));
		assertEquals("F6 + ", cells(home, 1));
		// a favourite without an address opens nothing, and the next tap still opens its page
		click(grid(home, 0), 4);
		click(grid(home, 0), 5);
		// The stored token is replaced: base + /mobile/f2.jhtml + ?_TK= + the current token.
		assertEquals(server.baseUrl() + "/mobile/f2.jhtml?_TK=" + token, nextStarted(main).getStringExtra("functionUrl"));
		Fragment stale = home.getfragments().get(0);
		mc.pause().resume();
		// Waits for the rebuilt page fragments, so the arguments read below are the new ones.
		waitFor(() -> home.getfragments().get(0) != stale && grid(home, 1) != null);
		// a page's cells come back whole from a Parcel, as the saved fragment state does
		Parcel parcel = Parcel.obtain();
		// Page 0's arguments carry the whole list of 11 cells; writing and reading the bundle
		// checks that each cell survives parcelling.
		parcel.writeBundle(home.getfragments().get(0).getArguments());
		parcel.setDataPosition(0);
		List<Collection> back = parcel.readBundle(Collection.class.getClassLoader()).getParcelableArrayList("functionlist");
		assertEquals(11, back.size());
		// Module cells have no UID and keep their icon, favourites keep the UID from the database,
		// and the add cell is last.
		assertNull(back.get(0).getUID());
		assertEquals(R.drawable.sc_blue, back.get(0).getFunctionIcon());
		assertEquals("F1", back.get(4).getCollectionName());
		assertEquals(DbService.getCollectionList(app, ACCOUNT).get(0).getUID(), back.get(4).getUID());
		assertEquals(R.drawable.add, back.get(10).getFunctionIcon());
		// One dot per page.
		assertEquals(2, home.getdotlayout().getChildCount());
		// the last favourite of page 2: the page keeps the add cell
		longPress(grid(home, 1), 0);
		click(grid(home, 1), 0);
		assertEquals(5, DbService.getCollectionList(app, ACCOUNT).size());
		assertEquals(2, home.getfragments().size());
		assertEquals("+ ", cells(home, 1));
		// the last favourite of page 1: 9 cells left, the second page goes
		click(grid(home, 0), 8);
		assertEquals(4, DbService.getCollectionList(app, ACCOUNT).size());
		assertEquals(1, home.getfragments().size());
		assertEquals(1, home.getdotlayout().getChildCount());
		assertEquals("生产 物流 质量 运营 F1 F2 F3 F4 + ", cells(home, 0));
		// the add cell, now on page 1, leaves delete mode and opens the chooser
		click(grid(home, 0), 8);
		assertEquals(ChoseCollectionActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertFalse(main.isShowDelete);
	}

	/** A tap that opens nothing (empty address, re-login without server address) leaves the menu answering taps. */
	@Test
	public void menuTapsAfterNoPage() throws Exception {
		login(ACCOUNT, PASSWORD);
		ActivityController<MenuActivity> mc = launch(MenuActivity.class, new Intent(app, MenuActivity.class).putExtra("functionname", "生产"));
		MenuActivity menu = mc.get();
		ListView list = (ListView) menu.findViewById(R.id.mobile_list_menu);
		waitFor(() -> list.getAdapter() != null);
		// Empties the address of item 0 in row 0 through its private menuUrl field.
		ReflectionHelpers.setField(((ChildrenList) list.getAdapter().getItem(0)).getChildrenList().get(0), "menuUrl", "");
		clickItem(list, 0, 0);
		// An empty address starts nothing, and the next tap must still open its page.
		assertNull(shadowOf(menu).getNextStartedActivity());
		clickItem(list, 0, 1);
		assertEquals("工单报工", nextStarted(menu).getStringExtra("name"));
		mc.pause().resume();
		// Clearing USER_INFO and the server address makes the next tap fail with a toast.
		HelpUtil.clearSharedPerfrence(app, "USER_INFO");
		HelpUtil.SetGlobalSharedPreferences(app, "url", "");
		clickItem(list, 0, 1);
		assertEquals("ip地址不能为空", ShadowToast.getTextOfLatestToast());
		HelpUtil.SetGlobalSharedPreferences(app, "url", server.baseUrl());
		clickItem(list, 0, 1);
		// Only the part up to _TK= is compared.
		assertTrue(nextStarted(menu).getStringExtra("menuurl").startsWith(server.baseUrl() + "/mobile/production/workOrder/report.jhtml?_TK="));
	}

	/** Home grid, module menu and favourites chooser: a row view recycled for another row shows that row's own state. */
	@Test
	public void recycledRows() throws Exception {
		// 生产 gets a childless first- and second-level entry, and 工单报工 loses its description
		JsonArray module = ((JsonObject) ReflectionHelpers.getField(server, "data")).getAsJsonObject("menus").getAsJsonArray("生产");
		JsonObject empty = JsonParser.parseString("{\"menuName\":\"空\",\"childrenList\":[]}").getAsJsonObject();
		module.add(empty);
		JsonArray second = module.get(0).getAsJsonObject().getAsJsonArray("childrenList");
		// The first second-level list also gets an empty entry, added as a copy so the two entries
		// are separate objects.
		second.add(empty.deepCopy());
		// Item 1 of the first third-level list loses its description.
		second.get(0).getAsJsonObject().getAsJsonArray("childrenList").get(1).getAsJsonObject().remove("menuDesc");
		login(ACCOUNT, PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeFragment home = home(main);
		ListView kb = (ListView) home.getView().findViewById(R.id.lv_kb);
		waitFor(() -> kb.getAdapter() != null && cells(home, 0).endsWith("运营 + "));
		// home grid: an empty cell's view for a module cell; kanban: a three-text cell's view for a two-text cell
		AdapterView<?> grid = grid(home, 0);
		// Child 6 is an empty cell; reused for cell 0, its view must show the name again.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, grid.getChildAt(6), grid).findViewById(R.id.function_name).getVisibility());
		GridView cols = (GridView) kb.getAdapter().getView(0, null, kb).findViewById(R.id.grid);
		// Column 2 has three texts; its view, reused for column 0, must hide the third text.
		assertEquals(View.GONE, cols.getAdapter().getView(0, cols.getAdapter().getView(2, null, cols), cols).findViewById(R.id.text_three).getVisibility());
		// module menu: an item without description
		MenuActivity menu = launch(MenuActivity.class, new Intent(app, MenuActivity.class).putExtra("functionname", "生产")).get();
		ListView list = (ListView) menu.findViewById(R.id.mobile_list_menu);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter items = ((ListView) list.getAdapter().getView(0, null, list).findViewById(R.id.new_menu_list)).getAdapter();
		// Item 0's view, reused for item 1, which has no description, must show an empty
		// description.
		assertEquals("", ((TextView) items.getView(1, items.getView(0, null, list), list).findViewById(R.id.menu_desc)).getText().toString());
		// chooser: a first-level row's view in last-level mode without icon, then in first-level mode again
		ChoseCollectionActivity chose = launch(ChoseCollectionActivity.class, new Intent(app, ChoseCollectionActivity.class)
				.putStringArrayListExtra("name", new ArrayList<String>()).putStringArrayListExtra("urllsit", new ArrayList<String>())).get();
		ListView cl = (ListView) chose.findViewById(R.id.menu_list);
		MenuListDialogAdapter ca = (MenuListDialogAdapter) cl.getAdapter();
		// Keeps the first-level rows so the adapter can be switched back to them.
		List<Map<String, Object>> firstRows = Collections.singletonList((Map<String, Object>) ca.getItem(0));
		View row = ca.getView(0, null, cl);
		// Last-level mode with one row that has no icon: the reused view must show the default
		// icon.
		ca.updateMenuListDialog(Collections.singletonList(Collections.<String, Object>singletonMap("name", "工单查询")), true, new ArrayList<String>(), new ArrayList<String>(), false);
		assertEquals(R.drawable.defaulticon, shadowOf(((ImageView) ca.getView(0, row, cl).findViewById(R.id.img_head)).getDrawable()).getCreatedFromResId());
		// Back in first-level mode, the same view must hide the check box.
		ca.updateMenuListDialog(firstRows, false, new ArrayList<String>(), new ArrayList<String>(), true);
		assertEquals(View.GONE, ca.getView(0, row, cl).findViewById(R.id.check_box).getVisibility());
		// first and second level: a childless row's view for a row with children
		cl.performItemClick(null, 0, 0);
		FirstchosecollectionActivity first = launch(FirstchosecollectionActivity.class, nextStarted(chose)).get();
		ListView l1 = (ListView) first.findViewById(R.id.menu_list);
		waitFor(() -> l1.getAdapter() != null);
		// Row 2 is the added childless entry; its view, reused for row 0, must show the name.
		assertEquals(View.VISIBLE, l1.getAdapter().getView(0, l1.getAdapter().getView(2, null, l1), l1).findViewById(R.id.text_name).getVisibility());
		l1.performItemClick(null, 0, 0);
		ListView l2 = (ListView) launch(SecondchosecollectionActivity.class, nextStarted(first)).get().findViewById(R.id.menu_list);
		// The same check one level down, where the copied empty entry was added.
		assertEquals(View.VISIBLE, l2.getAdapter().getView(0, l2.getAdapter().getView(2, null, l2), l2).findViewById(R.id.text_name).getVisibility());
		// a favourites grid without a list shows its add cell
		assertNotNull(new CollectionAdapter(app, null).getView(0, null, null));
	}

	private static HomeFragment home(MainActivity main) {
		// Searches the support fragments for the home tab, and fails the test if there is none.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment) {
				return (HomeFragment) f;
			}
		}
		throw new AssertionError("no home tab");
	}

	private static AdapterView<?> grid(HomeFragment home, int page) {
		View v = home.getfragments().get(page).getView();
		// Returns null until the page fragment's view exists, which the waitFor conditions rely
		// on.
		return v == null ? null : (AdapterView<?>) v.findViewById(R.id.mFenYeGridView);
	}

	/** The names of a page's shown cells, each followed by a space (+ for the add cell). */
	private static String cells(HomeFragment home, int page) {
		AdapterView<?> grid = grid(home, page);
		StringBuilder s = new StringBuilder();
		// Only visible names count. A blank name is the add cell and is written as "+".
		for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
			TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.function_name);
			if (name.getVisibility() == View.VISIBLE) {
				s.append(name.getText().toString().trim().isEmpty() ? "+" : name.getText()).append(' ');
			}
		}
		return s.toString();
	}

	private static void click(AdapterView<?> grid, int position) {
		// Passes the shown child as the view, then runs posted main-looper work so the results are
		// visible at once.
		grid.performItemClick(grid.getChildAt(position), position, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void longPress(AdapterView<?> grid, int position) {
		// Calls the grid's long-click listener directly with the shown child.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps item `item` of the third-level list in row `row` of the module menu. */
	private static void clickItem(ListView list, int row, int item) {
		// Builds a fresh row view rather than using the shown one, and clicks inside its item list
		// with position and id both set to item.
		View v = list.getAdapter().getView(row, null, list);
		AdapterView<?> items = (AdapterView<?>) v.findViewById(R.id.new_menu_list);
		items.performItemClick(null, item, item);
	}

	private static String tabTexts(ViewGroup tabs) {
		// The tab texts sit in the first child of the tab container; empty ones are skipped, e.g.
		// "生产管理|生产报表|".
		ViewGroup row = (ViewGroup) tabs.getChildAt(0);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			CharSequence t = ((TextView) row.getChildAt(i)).getText();
			if (t.length() > 0) {
				s.append(t).append('|');
			}
		}
		return s.toString();
	}

	private static View tab(ViewGroup tabs, String name) {
		ViewGroup row = (ViewGroup) tabs.getChildAt(0);
		for (int i = 0; i < row.getChildCount(); i++) {
			if (name.contentEquals(((TextView) row.getChildAt(i)).getText())) {
				return row.getChildAt(i);
			}
		}
		// Fails the test when no tab has that text.
		throw new AssertionError("no tab " + name);
	}
}
