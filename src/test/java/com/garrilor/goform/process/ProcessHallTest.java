/*
 * Follows the address step of a process timeline into its halls. The step's page lists areas, and
 * a tapped area opens ProcessAddressListActivity with that area's halls. A hall's map button then
 * opens MapActivity, whose right button offers a chooser of navigation apps.
 */
package com.garrilor.goform.process;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.garrilor.goform.R;
import com.garrilor.goform.db.ProcessInfoDB;
import com.garrilor.goform.map.MapActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcessHallTest extends ProcessTestBase {

	@Test
	public void hallsFromServerGroupedByAreaAndListed() throws Exception {
		installDatabase();
		// A site group stored empty, as the first start stores one whose file is missing.
		ProcessInfoDB.getInst().insertOrUpdateSiteGroup(301, (String) null);
		ProcessTimeAxirActivity timeline = timeline(201, "办理进京证", 2);
		// page(timeline, 2) is the address step's page, which holds one row per area.
		final View page = page(timeline, 2);
		waitFor(() -> list(page).getCount() > 0);
		assertEquals(Arrays.asList("朝阳区\n›", "大兴区\n›"), rows(list(page)));
		// The stored group 301 now holds three entries, two of them the first area's halls, as
		// 共2个办事网点 shows.
		assertEquals(3, ProcessInfoDB.getInst().getProcessSiteGroup(301).size());

		clickRow(list(page), 0);
		ProcessAddressListActivity halls = (ProcessAddressListActivity) next(timeline);
		assertEquals("朝阳区办事大厅", texts(halls.findViewById(R.id.service_title)).trim());
		assertEquals("共2个办事网点", texts(halls.findViewById(R.id.service_num)).trim());
		assertEquals("1.北京市进京证办理站（朝阳）\n地址：\n朝阳区示例路1号\n乘车路线：\n公交示例站下车\n办公时间：\n全天\n联系电话：\n010-00000001",
				rows(list(halls.findViewById(R.id.service_listview))).get(0));
	}

	@Test
	public void hallOnMapOffersNavigationApps() throws Exception {
		ProcessTimeAxirActivity timeline = timeline(201, "办理进京证", 2);
		final View page = page(timeline, 2);
		waitFor(() -> list(page).getCount() > 0);
		clickRow(list(page), 0);
		ProcessAddressListActivity halls = (ProcessAddressListActivity) next(timeline);
		ListView list = list(halls.findViewById(R.id.service_listview));
		// The row is built from the adapter instead of being taken from the list's children.
		list.getAdapter().getView(0, null, list).findViewById(R.id.map_btn).performClick();
		MapActivity map = (MapActivity) next(halls);
		assertEquals("北京市进京证办理站（朝阳）\n39.92, 116.48", texts(map.findViewById(R.id.mapview)).trim());
		click(map, R.id.right_btn);
		Dialog apps = ShadowDialog.getLatestDialog();
		apps.findViewById(R.id.baidumap).performClick();
		// Each app choice only toasts an install prompt, so neither navigation app counts as
		// installed here.
		assertEquals(map.getString(R.string.install_baidu), ShadowToast.getTextOfLatestToast());
		click(map, R.id.right_btn);
		apps.findViewById(R.id.gaodemap).performClick();
		assertEquals(map.getString(R.string.install_gaode), ShadowToast.getTextOfLatestToast());
	}
}
