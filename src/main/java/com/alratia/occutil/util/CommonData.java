/*
 * Holds fixed lists of nationality names and plate colours, and maps a 1-based nationality code to
 * its name.
 */
package com.alratia.occutil.util;

public class CommonData {

	public static final String[] NATIONALITYS = {"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜", "满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲", "高山", "拉祜", "水", "东乡", "纳西", "景颇", "柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯", "阿昌", "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔", "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"};
	public static final String[] PLATE_COLORS = {"白色", "黑色", "红色", "黄色", "银白色", "水晶蓝", "晶钻蓝", "典雅蓝", "月光银", "流光银", "钛空银"};

	public static String getNative(String natid) {
		String nat = "";
		try {
			// Codes parse as integers, so "1" and "01" both give the first entry; non-numeric
			// input or values outside 1..56 return "".
			int i = Integer.valueOf(natid);
			if (i >= 1 && i <= 56) {
				nat = NATIONALITYS[i - 1];
			}
		} catch (Exception ex) {
		}
		return nat;
	}
}
