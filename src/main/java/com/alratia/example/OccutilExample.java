package com.alratia.example;

import com.alratia.occutil.collection.SortVector;
import com.alratia.occutil.db.DBManager;
import com.alratia.occutil.i18n.DateUtil;
import com.alratia.occutil.security.HCKeyUtil;
import com.alratia.occutil.util.CodeAdd;
import com.alratia.occutil.util.CommonData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library's short example: a few of its calls on input made here, with the results printed.
 */
public class OccutilExample {

	public static void main(String[] args) throws Exception {
		System.out.println("CodeAdd.charAdd(\"2016B0999\") = " + CodeAdd.charAdd("2016B0999"));
		System.out.println("DateUtil.getEveryDaysFromStart2End(2024-02-27, 2024-03-02) = "
				+ DateUtil.getEveryDaysFromStart2End(DateUtil.getDateTime("2024-02-27", 2),
						DateUtil.getDateTime("2024-03-02", 2)));
		System.out.println("DateUtil.getMonthLastDay(\"2024-02\") = "
				+ DateUtil.formatDate(DateUtil.getMonthLastDay("2024-02"), 3));

		List<List> rows = new ArrayList<List>();
		rows.add(new ArrayList<Object>(Arrays.asList("王五", 3)));
		rows.add(new ArrayList<Object>(Arrays.asList("张三", 1)));
		rows.add(new ArrayList<Object>(Arrays.asList("李四", null)));
		rows.add(new ArrayList<Object>(Arrays.asList("赵六", 2)));
		new SortVector(rows).sort(1, true);
		System.out.println("SortVector by column 1, ascending = " + rows);

		String key = HCKeyUtil.getKeyt();
		String secret = HCKeyUtil.encrypt("licence-520102", key);
		System.out.println("HCKeyUtil key " + key + ": \"licence-520102\" -> " + secret + " -> "
				+ HCKeyUtil.deciphering(secret, key));
		System.out.println("DBManager.compareVer(\"1.10\", \"1.9\") = " + DBManager.compareVer("1.10", "1.9"));
		System.out.println("CommonData.getNative(\"3\") = " + CommonData.getNative("3"));
	}
}
