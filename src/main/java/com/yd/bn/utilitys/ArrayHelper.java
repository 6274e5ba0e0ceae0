/*
 * Finds rows in, and reorders, a list of strings that each hold one JSON object, reading one key
 * per row with fastjson. The sorts parse every row once into a (sort value, original string) pair,
 * sort the pairs with the stable Collections.sort, and then write the original strings back into
 * the caller's list in the new order. The list passed in is changed in place and must therefore be
 * modifiable.
 */
package com.yd.bn.utilitys;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Lookups and in-place sorts over lists whose rows are JSON object strings. */
public class ArrayHelper {

    //返回第一条 key 等于 value 的行号，没有则 -1
    public static int findIndexOf(List<String> jsonRows, String key, String value) {
        for (int i = 0; i < jsonRows.size(); i++) {
            // Each row is parsed again on every call, so the cost of a lookup grows with the
            // number and size of rows.
            JSONObject row = JSON.parseObject(jsonRows.get(i));
            String v = row == null ? null : row.getString(key);
            // A null value matches a row that lacks the key or whose parsed object is null.
            if (v == null ? value == null : v.equals(value)) {
                return i;
            }
        }
        return -1;
    }

    //按 key 的字符串值升序排序（稳定），缺少该 key 的行排在最前
    public static void sort(List<String> jsonRows, String key) {
        List<Object[]> pairs = new ArrayList<>();
        for (String row : jsonRows) {
            JSONObject o = JSON.parseObject(row);
            String v = o == null ? null : o.getString(key);
            // A missing key becomes "", which sorts before any non-empty string, so such rows tie
            // with rows whose value is actually empty.
            pairs.add(new Object[]{v == null ? "" : v, row});
        }
        Collections.sort(pairs, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                // The comparison is String.compareTo, which orders by character code, so "10"
                // sorts before "9".
                return ((String) a[0]).compareTo((String) b[0]);
            }
        });
        replace(jsonRows, pairs);
    }

    //按 key 的整数值降序排序（稳定），不是整数的按 0 计
    public static void sort_desc_int(List<String> jsonRows, String key) {
        List<Object[]> pairs = new ArrayList<>();
        for (String row : jsonRows) {
            JSONObject o = JSON.parseObject(row);
            long v = 0;
            try {
                // The value is trimmed before parsing, so " 10 " reads as 10. A missing key or a
                // null object throws inside the try and falls back to 0; for example, values "3",
                // " 10 " and "x" sort as 10, 3, x.
                v = Long.parseLong(o.getString(key).trim());
            } catch (Exception e) {
                v = 0;
            }
            pairs.add(new Object[]{v, row});
        }
        Collections.sort(pairs, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                // The arguments are swapped (b before a) to get descending order, and equal values
                // keep their original order.
                return Long.compare((Long) b[0], (Long) a[0]);
            }
        });
        replace(jsonRows, pairs);
    }

    private static void replace(List<String> jsonRows, List<Object[]> pairs) {
        // The pairs hold the original strings, so clearing and refilling the list keeps each row's
        // text exactly as it was.
        jsonRows.clear();
        for (Object[] p : pairs) {
            jsonRows.add((String) p[1]);
        }
    }
}
