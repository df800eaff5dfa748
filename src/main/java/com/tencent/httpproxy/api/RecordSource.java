/*
 * Supplies records as a list of string-keyed maps with untyped values.
 */
package com.tencent.httpproxy.api;

import java.util.List;
import java.util.Map;

public interface RecordSource {
	public List<Map<String, Object>> getRecords();
}
