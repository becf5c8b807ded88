/*
 * Robolectric tests of the process timeline, always reached for process 201 through the detail
 * screen's step rows. They check that the tab strip and ViewPager follow each other, that the
 * right button toggles a step's completion mark and stores it through ProcessInfoDB, that a normal
 * step lists numbered items, and that material rows open either PdfViewerActivity or
 * ProcessMaterialDetailActivity. They also check that recreating the screen keeps exactly one
 * ProcessTimeAxirFragment, and that the timeline and content fragments, added with no steps, show
 * no pages.
 */
package com.garrilor.goform.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.garrilor.goform.R;
import com.garrilor.goform.db.ProcessInfoDB;
import com.garrilor.goform.process.step.ProcessBaseStep;

import org.junit.Test;
import org.lanreren.pdfdroid.PdfViewerActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics gives real pixels, which the icon comparison in materialsOpenTheirFormOrDetail
 * needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcessTimeAxirTest extends ProcessTestBase {

	@Test
	public void tabsFollowPagerAndMarksAreShownAndStored() throws Exception {
		ProcessTimeAxirActivity timeline = timeline(201, "办理进京证", 1);
		ViewPager pager = (ViewPager) timeline.findViewById(R.id.pager);
		View tabs = timeline.findViewById(R.id.pager_sliding_tabs);
		// Tapping step row 1 opens the timeline on page 1, the same index as the row.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(texts(tabs).contains("办理条件\n2\n所需材料\n3\n办理地点"));
		// The tabs have ids equal to their positions, so id 3 is the fourth tab, and clicking it
		// moves the pager there.
		tabs.findViewById(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		pager.setCurrentItem(0);
		idle();
		// The completion mark inside the first tab is hidden until that step is marked.
		View done = tabs.findViewById(0).findViewById(R.id.stemp_complete);
		assertEquals(View.GONE, done.getVisibility());

		// On page 0 the right button marks the step done: the mark shows, "|2011|" is stored for
		// process 201, and the pager moves on to page 1.
		click(timeline, R.id.right_btn);
		assertEquals(View.VISIBLE, done.getVisibility());
		assertEquals("|2011|", ProcessInfoDB.getInst().getProcessCompletedStepId(201));
		assertEquals(1, pager.getCurrentItem());

		// With tab 0 selected again, the same button unmarks the step and the stored string
		// becomes empty.
		tabs.findViewById(0).performClick();
		click(timeline, R.id.right_btn);
		assertEquals(View.GONE, done.getVisibility());
		assertEquals("", ProcessInfoDB.getInst().getProcessCompletedStepId(201));
	}

	@Test
	public void normalStepShowsNumberedItems() throws Exception {
		ProcessTimeAxirActivity timeline = timeline(201, "办理进京证", 0);
		View page = page(timeline, 0);
		// Items are numbered with two digits ("01.", "02."), and the title and body of each item
		// are on separate lines of the row.
		assertEquals("外埠机动车进入六环路以内须办理进京证", texts(page.findViewById(R.id.list_title)).trim());
		assertEquals(Arrays.asList("01. 适用车辆\n外省市核发号牌的载客汽车", "02. 有效期\n每次最长七天"),
				rows(list(page)));
	}

	@Test
	public void materialsOpenTheirFormOrDetail() throws Exception {
		ProcessTimeAxirActivity timeline = timeline(201, "办理进京证", 1);
		ListView materials = list(page(timeline, 1));
		assertEquals("办理进京证录入信息登记表", rows(materials).get(0).split("\n")[0]);
		Bitmap icon = ((BitmapDrawable) ((ImageView) row(materials, 0).findViewById(R.id.material_image)).getDrawable()).getBitmap();
		// The row's icon must match, pixel for pixel, the asset decoded here.
		assertTrue(icon.sameAs(BitmapFactory.decodeStream(app.getAssets().open("materials/shenqingbiao.png"))));

		// Row 0 starts PdfViewerActivity with id 101; row 1 opens the material detail screen
		// instead.
		clickRow(materials, 0);
		Intent pdf = shadowOf(timeline).getNextStartedActivity();
		assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals(101, pdf.getIntExtra("id", 0));

		clickRow(materials, 1);
		ProcessMaterialDetailActivity detail = (ProcessMaterialDetailActivity) next(timeline);
		assertTrue(texts(detail).startsWith("关闭\n机动车行驶证\n"));
		click(detail, R.id.material_close);
		// Half a second of idle time passes after the close button before the finishing check.
		idleFor(500);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void recreatedTimelineKeepsOneStepPager() throws Exception {
		ProcessDetailActivity detail = openLoaded(201, "办理进京证");
		clickRow(list(detail.findViewById(R.id.process_container)), 1);
		// The timeline is built from the intent the detail screen started, so the controller owns
		// it and can recreate it.
		ActivityController<ProcessTimeAxirActivity> screen = Robolectric.buildActivity(ProcessTimeAxirActivity.class, started(detail)).setup();
		idleFor(1000);
		// Recreation restores fragments from saved state, so exactly one ProcessTimeAxirFragment
		// must remain, not a restored one plus a new one.
		screen.recreate(); // e.g. a rotation
		idleFor(1000);
		int pagers = 0;
		for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
			pagers += f instanceof ProcessTimeAxirFragment ? 1 : 0;
		}
		assertEquals(1, pagers);
	}

	@Test
	public void stepFragmentsWithoutStepsShowNoPagesAndPlainContent() throws Exception {
		// A bare FragmentActivity hosts both fragments, and no steps are ever given to the
		// timeline.
		FragmentActivity host = launch(FragmentActivity.class);
		ProcessTimeAxirFragment timeline = new ProcessTimeAxirFragment();
		final List<ProcessBaseStep<?>> told = new ArrayList<ProcessBaseStep<?>>();
		// The listener collects every step the timeline reports as selected; with no pages it must
		// report none.
		timeline.setOnStepSelectedLsitener(told::add);
		ProcessSimpleContentFragment content = new ProcessSimpleContentFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, timeline)
				.add(android.R.id.content, content).commit();
		idle();
		assertEquals(0, ((ViewPager) timeline.getView().findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(told.isEmpty());
		assertTrue(content.getView().findViewById(R.id.content) != null);
	}
}
