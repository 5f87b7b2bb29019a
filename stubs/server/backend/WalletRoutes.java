/* Stand-in backend: the wallet. A balance log per user (moneyLogs) and cash-out applications (cashRequests): applying holds
 * the amount (taken from the balance at once), cancelling a pending one (actionStatus 11) gives it back. */
package backend;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class WalletRoutes {
	static final Map<Integer, String> STATUS = Map.of(11, "待审核", 12, "已取消", 21, "已打款", 22, "未通过");

	static void register(Map<String, Backend.Route> r) {
		r.put("userMoneyLog/list", c -> {
			Map<String, Object> u = Backend.user(c);
			c.extraInfo.put("money", u.get("money"));
			List<Map<String, Object>> res = new ArrayList<>();
			for (Map<String, Object> l : mine("moneyLogs", u)) {
				Map<String, Object> v = new LinkedHashMap<>(l);
				BigDecimal amount = new BigDecimal(String.valueOf(l.get("amount")));
				v.put("moneyLabel", (amount.signum() > 0 ? "+" : "") + amount.setScale(2) + "元");
				res.add(v);
			}
			return AccountRoutes.page(res, c);
		});
		r.put("userActionMoney/config", c -> Backend.data.get("cashConfig"));
		r.put("userActionMoney/add", c -> {
			Map<String, Object> u = Backend.user(c);
			BigDecimal money;
			try {
				money = new BigDecimal(c.param("money")).setScale(2);
			} catch (NumberFormatException | ArithmeticException e) {
				throw new Backend.Fail("请输入正确的金额");
			}
			if (money.signum() <= 0) throw new Backend.Fail("请输入正确的金额");
			if (money.compareTo(new BigDecimal(String.valueOf(u.get("money")))) > 0) throw new Backend.Fail("余额不足");
			Map<String, Object> a = new LinkedHashMap<>();
			a.put("id", Backend.nextId("cashRequests"));
			a.put("userID", u.get("id"));
			a.put("money", money.toString());
			a.put("contact", c.param("contact"));
			a.put("message", c.param("message"));
			a.put("actionStatus", 11);
			a.put("auditContent", "");
			a.put("createTimeValue", now());
			Backend.table("cashRequests").add(a);
			change(u, money.negate(), "提现申请");
			return view(a);
		});
		r.put("userActionMoney/list", c -> {
			List<Map<String, Object>> res = new ArrayList<>();
			for (Map<String, Object> a : mine("cashRequests", Backend.user(c))) res.add(view(a));
			return AccountRoutes.page(res, c);
		});
		r.put("userActionMoney/detail", c -> view(request(c)));
		r.put("userActionMoney/cancel", c -> {
			Map<String, Object> a = request(c);
			if (((Number) a.get("actionStatus")).intValue() != 11) throw new Backend.Fail("该申请已处理，不能取消");
			a.put("actionStatus", 12);
			change(Backend.user(c), new BigDecimal(String.valueOf(a.get("money"))), "取消提现申请");
			return view(a);
		});
	}

	/** The user's rows of the table, newest first. */
	static List<Map<String, Object>> mine(String table, Map<String, Object> u) {
		List<Map<String, Object>> res = new ArrayList<>();
		for (Map<String, Object> row : Backend.table(table))
			if (String.valueOf(row.get("userID")).equals(String.valueOf(u.get("id")))) res.add(0, row);
		return res;
	}

	static Map<String, Object> request(Backend.Call c) throws Backend.Fail {
		Map<String, Object> a = Backend.find("cashRequests", c.param("id"));
		if (a == null || !String.valueOf(a.get("userID")).equals(String.valueOf(Backend.user(c).get("id")))) throw new Backend.Fail("申请不存在");
		return a;
	}

	static Map<String, Object> view(Map<String, Object> a) {
		Map<String, Object> v = new LinkedHashMap<>(a);
		v.put("moneyLabel", a.get("money") + "元");
		v.put("actionStatusLabel", STATUS.get(((Number) a.get("actionStatus")).intValue()));
		return v;
	}

	/** Changes the balance and logs the change. */
	static void change(Map<String, Object> u, BigDecimal amount, String label) {
		u.put("money", new BigDecimal(String.valueOf(u.get("money"))).add(amount).setScale(2).toString());
		Map<String, Object> l = new LinkedHashMap<>();
		l.put("id", Backend.nextId("moneyLogs"));
		l.put("userID", u.get("id"));
		l.put("label", label);
		l.put("amount", amount.toString());
		l.put("createTimeValue", now());
		Backend.table("moneyLogs").add(l);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
