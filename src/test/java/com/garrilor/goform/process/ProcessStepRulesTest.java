/*
 * Checks ProcessInfoBean.parseJSON against ProcessInfoDB. Step classes and fields survive a
 * store-and-read round trip, and a process's done marks survive storing a new detail for it.
 */
package com.garrilor.goform.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garrilor.goform.AppTestBase;
import com.garrilor.goform.bean.ProcessInfoBean;
import com.garrilor.goform.db.ProcessInfoDB;
import com.garrilor.goform.process.step.ProcessStepAddress;
import com.garrilor.goform.process.step.ProcessStepMaterial;
import com.garrilor.goform.process.step.ProcessStepNormal;

import org.json.JSONObject;
import org.junit.Test;

public class ProcessStepRulesTest extends AppTestBase {

	/**
	 * The steps are listed in reverse, with types 2, 1 and 0. They come back as Normal, Material
	 * and Address, so the order follows step_order and the class follows type.
	 */
	private static final String DETAIL = "{pid:7,pname:'P',steps:["
			+ "{id:3,type:2,title:'C',step_order:3,list:[],address_group:301},"
			+ "{id:2,type:1,title:'B',step_order:2,list:[{material_name:'M',derivationid:101,icon:'photo'}]},"
			+ "{id:1,type:0,title:'A',step_order:1,list:[{material_name:'N',material_content:'n'}]}],"
			+ "derivations:[{id:101,name:'T'}]}";

	@Test
	public void stepsParsedByKindInOrderAndStoredAsParsed() throws Exception {
		ProcessInfoDB db = ProcessInfoDB.getInst();
		db.insertOrUpdateProcessDetail(ProcessInfoBean.parseJSON(new JSONObject(DETAIL)));
		ProcessInfoBean bean = db.getProcessInfoDetail(7);
		assertEquals(ProcessStepNormal.class, bean.getStepList().get(0).getClass());
		assertEquals("n", ((ProcessStepNormal) bean.getStepList().get(0)).getList().get(0).getMaterial_content());
		ProcessStepMaterial materials = (ProcessStepMaterial) bean.getStepList().get(1);
		assertEquals(101, materials.getList().get(0).getDerivationid());
		assertEquals("photo", materials.getList().get(0).getIcon());
		assertEquals(301, ((ProcessStepAddress) bean.getStepList().get(2)).getSiteGroupId());
		assertEquals("T", bean.getTableList().get(0).getName());
	}

	@Test
	public void doneMarksKeptPerProcessAcrossNewDetails() throws Exception {
		ProcessInfoDB db = ProcessInfoDB.getInst();
		// The same detail under pid 8 gives a second process with identical step ids.
		JSONObject other = new JSONObject(DETAIL).put("pid", 8);
		db.insertOrUpdateProcessDetail(ProcessInfoBean.parseJSON(new JSONObject(DETAIL)));
		db.insertOrUpdateProcessDetail(ProcessInfoBean.parseJSON(other));
		db.updateProcessCompletedStepId(7, "|2|");
		// Storing process 7's detail again must keep its mark, while process 8, never marked, has
		// none.
		db.insertOrUpdateProcessDetail(ProcessInfoBean.parseJSON(new JSONObject(DETAIL)));
		assertEquals("|2|", db.getProcessInfoDetail(7).getCompletedStepId());
		assertNull(db.getProcessCompletedStepId(8));
	}
}
