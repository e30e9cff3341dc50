/*
 * Checks dispatch of the changelist interface for product T1. Rows are reset before each test and
 * results come back grouped by action. An unopened interface answers 40004, an invalid action
 * answers 40035, and a product id containing a quote is matched as a plain value.
 */
package cn.torlezo.impl.sys;

import static cn.torlezo.ApiCall.call;
import static cn.torlezo.ApiCall.dao;
import static cn.torlezo.ApiCall.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.torlezo.controllor.RequestModel;
import cn.torlezo.model.DynaBean;
import cn.torlezo.service.BaseService;
import cn.torlezo.service.system.SysServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class SysServiceListenerTest {
	@Before
	public void rows() {
		// Clears and reinserts the fixture so every test starts from the same rows. T'1 is cleared
		// as well, because quotedProductIdIsAValue adds a row for it.
		dao().update("DELETE FROM SYS_CHANGELOG WHERE PID IN ('T1', 'T2', 'T''1')");
		// T1 gets one MODIFY, one REMOVE and two CREATE rows; the T2 row checks that results are
		// filtered by product.
		dao().update("INSERT INTO SYS_CHANGELOG VALUES ('T1', 'A', 'MODIFY', '1', 100), ('T1', 'B', 'REMOVE', '2', 200),"
				+ " ('T1', 'A', 'CREATE', '3', 300), ('T1', 'B', 'CREATE', '4', 50), ('T2', 'A', 'CREATE', '5', 300)");
		open("T1", "SYSLOG", "changelist");
		open("T1", "NOBEAN", "changelist");
	}

	private static DynaBean changelist(String... params) throws Exception {
		return call("T1", "SYSLOG", "changelist", params);
	}

	@SuppressWarnings("unchecked")
	private static String ids(DynaBean result, String action) {
		// The returned bean's DATA maps each action to its rows. An absent action gives null,
		// while an action present with no rows gives "".
		List<DynaBean> rows = (List<DynaBean>) ((Map<String, Object>) result.get("DATA")).get(action);
		if (rows == null) {
			return null;
		}
		StringBuilder ids = new StringBuilder();
		for (DynaBean row : rows) {
			ids.append(row.getStr("DATAID"));
		}
		return ids.toString();
	}

	@Test
	public void dispatchesOpenedInterfaceToItsMethod() throws Exception {
		// With TIMESTAMP 100, each T1 action returns exactly one row, and the CREATE row logged at
		// time 50 is left out.
		DynaBean result = changelist("TIMESTAMP", "100");
		assertEquals("1", ids(result, "MODIFY"));
		assertEquals("2", ids(result, "REMOVE"));
		assertEquals("3", ids(result, "CREATE"));
		// 无自有服务的AID落到PARENTSERVICE,其上无此方法
		assertTrue(call("T1", "NOBEAN", "changelist").isEmpty());
	}

	@Test
	public void changelistActionsAndAids() throws Exception {
		// Only CREATE comes back, ordered by LOGTIME: row 4 (time 50) precedes row 3 (time 300),
		// giving "43". MODIFY is absent, so ids gives null.
		DynaBean result = changelist("ACTION", "CREATE");
		assertEquals("43", ids(result, "CREATE"));
		assertEquals(null, ids(result, "MODIFY"));
		// AIDS B,C keeps only the AID B rows. MODIFY is still present but has no rows, giving "".
		result = changelist("AIDS", "B,C");
		assertEquals("", ids(result, "MODIFY"));
		assertEquals("2", ids(result, "REMOVE"));
		assertEquals("4", ids(result, "CREATE"));
		result = changelist("ACTION", "DROP");
		// An unknown action is answered with code 40035 and an invalid-parameter message.
		assertEquals("40035", result.getStr("CODE"));
		assertTrue(result.getStr("MSG").startsWith("参数不合法,"));
	}

	@Test
	public void quotedProductIdIsAValue() throws Exception {
		// Opening interfaces for T'1 and finding its row shows the quote is stored and matched as
		// part of the value.
		open("T'1", "SYSLOG", "changelist");
		open("T'1", "NOBEAN", "changelist");
		dao().update("INSERT INTO SYS_CHANGELOG VALUES ('T''1', 'A', 'MODIFY', '6', 100)");
		assertEquals("6", ids(call("T'1", "SYSLOG", "changelist"), "MODIFY"));
		assertTrue(call("T'1", "NOBEAN", "changelist").isEmpty());
	}

	@Test
	public void unopenedInterfaceAnswers40004() throws Exception {
		// T1 has only changelist opened, so count is refused.
		DynaBean result = call("T1", "SYSLOG", "count");
		assertEquals("40004", result.getStr("CODE"));
		assertEquals("接口未开通", result.getStr("MSG"));
	}

	@Test
	public void cacheRoundTrip() throws Exception {
		ServiceListener listener = new SysServiceListener();
		RequestModel rm = new RequestModel((BaseService) SysServer.getServer().getBean("PARENTSERVICE"), null);
		DynaBean value = new DynaBean();
		value.setStr("A", "1");
		listener.setCache(rm, "K", value);
		// setCache stores the bean as JSON text, and getCache returns that text unchanged.
		assertEquals("{\"A\":\"1\"}", listener.getCache(rm, "K"));
	}
}
