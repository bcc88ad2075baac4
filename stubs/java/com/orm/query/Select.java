// Stand-in for Sugar ORM's com.orm.query.Select; from() returns the raw type, as ListAction assigns
// its list() to a List<T> of the caller's own T.
package com.orm.query;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class Select<T> {
	private final Class<T> type;
	private final List<Condition> conditions = new ArrayList<Condition>();
	private String limit;

	private Select(Class<T> type) {
		this.type = type;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public static Select from(Class type) {
		return new Select(type);
	}

	public Select<T> where(Condition... conditions) {
		for (Condition condition : conditions) {
			this.conditions.add(condition);
		}
		return this;
	}

	public Select<T> limit(String limit) {
		this.limit = limit;
		return this;
	}

	public List<T> list() {
		StringBuilder where = new StringBuilder();
		String[] args = new String[conditions.size()];
		for (int i = 0; i < args.length; i++) {
			where.append(i == 0 ? "" : " AND ").append(conditions.get(i).property).append(" = ?");
			args[i] = conditions.get(i).value;
		}
		return SugarRecord.query(type, args.length == 0 ? null : where.toString(), args.length == 0 ? null : args, limit);
	}
}
