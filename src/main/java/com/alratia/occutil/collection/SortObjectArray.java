/*
 * Sorts a list of Object[] rows in place by the element at column n, using recursive quicksort.
 * Each partition moves the middle element to the end to use as the pivot. The constructor stores
 * the caller's list itself and swap sets elements through it, so the caller sees the new order.
 * lessThan and lessThanOrEqual order Dates, Numbers through BigDecimal, and everything else as
 * lower-cased Strings. A null as the first argument is never less, and any non-null value is less
 * than a null, so nulls end up last in ascending order and first in descending order.
 */
package com.alratia.occutil.collection;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * @ClassName: SortObjectArray
 * @Description: 快速排序算法
 */
public class SortObjectArray {
	/**
	 * Replaced by the constructor argument.
	 */
	private List<Object[]> objectList = new LinkedList<Object[]>();

	/**
	 * 
	 * @param list
	 *        对象链表
	 * @Description: 构造方法
	 */
	public SortObjectArray(List<Object[]> list) {
		objectList = list;
	}

	/**
	 * 
	 * @param n
	 *        要进行排序的元素位置
	 * @param asc
	 *        升序还是降序 如果为true则为升序，如果为false则为降序
	 * @Description: 快速排序实现代码
	 */
	public void sort(int n,Boolean asc) {
		// An empty or one-row list gives right <= left and nothing happens; a null asc throws
		// NullPointerException when unboxed.
		if (asc)
			quickSortASC(0, objectList.size() - 1,n);
		else
			quickSortDESC(0, objectList.size() - 1,n);
	}

	private void swap(int loc1, int loc2) {
		Object[] tmp = objectList.get(loc1);
		objectList.set(loc1,objectList.get(loc2));
		objectList.set(loc2,tmp);
	}

	private void quickSortASC(int left, int right,int n) {
		if (right > left) {
			// Putting the middle element at the end splits already sorted input near its middle
			// instead of at one end.
			swap((left + right) / 2, right); // 中间元素作基准，有序数据不致递归过深
			Object pivot = this.objectList.get(right)[n];
			int i = left - 1;
			int j = right;
			while (true) {
				// The i scan stops at the latest at right, because the pivot is not less than
				// itself. For keys [3,1,2], the pivot becomes 1, the scans cross at once, and the
				// final swap gives [1,2,3] before the sub-ranges are sorted.
				while (lessThan(this.objectList.get(++i)[n], pivot)) {
				}
				while ((j > 0) && !lessThanOrEqual(this.objectList.get(--j)[n], pivot)) {
				}
				if (i >= j) {
					break;
				}
				swap(i, j);
			}
			// Puts the pivot at i, where everything on the left is not greater and everything on
			// the right is not smaller.
			swap(i, right);
			quickSortASC(left, i - 1,n);
			quickSortASC(i + 1, right,n);
		}
	}

	private void quickSortDESC(int left, int right,int n) {
		if (right > left) {
			swap((left + right) / 2, right); // 中间元素作基准，有序数据不致递归过深
			Object pivot = this.objectList.get(right)[n];
			int i = left - 1;
			int j = right;
			while (true) {
				// The mirror of the ascending scans: i skips values greater than the pivot,
				// bounded by right, and j skips values smaller than it.
				while ((i < right) && !lessThanOrEqual(this.objectList.get(++i)[n], pivot)) {
				}
				while ((j > 0) && lessThan(this.objectList.get(--j)[n], pivot)) {
				}
				if (i >= j) {
					break;
				}
				swap(i, j);
			}
			swap(i, right);
			quickSortDESC(left, i - 1,n);
			quickSortDESC(i + 1, right,n);
		}
	}

	/**
	 * 
	 * @param oneObj
	 * @param anotherObj
	 * @return 判断两个Object哪个大哪个小
	 */
	public Boolean lessThan(Object oneObj, Object anotherObj) {
		// Numbers are compared through BigDecimal of their text, so Integer 2 and Double 2.0
		// compare equal. Strings compare character by character, so "10" is less than "9". The
		// second value is cast to the first value's type, and any value that is neither Date nor
		// Number is cast to String, so other types throw ClassCastException.
		return oneObj == null ? false : anotherObj == null ? true
				: oneObj instanceof Date ? ((Date) oneObj)
				.compareTo((Date) anotherObj) >= 0 ? false : true
				: oneObj instanceof Number ?
				new BigDecimal(oneObj.toString()).compareTo(new BigDecimal(
						anotherObj.toString())) >= 0 ? false : true
						: ((String) oneObj)
								.toLowerCase()
								.compareTo(((String) anotherObj).toLowerCase()) >= 0 ? false
								: true;
	}

	/**
	 * 
	 * @param oneObj
	 * @param anotherObj
	 * @return 判断两个Object哪个大哪个小
	 */
	public Boolean lessThanOrEqual(Object oneObj, Object anotherObj) {
		// Same rules as lessThan, but equal values return true.
		return oneObj == null ? false : anotherObj == null ? true
				: oneObj instanceof Date ? ((Date) oneObj)
				.compareTo((Date) anotherObj) > 0 ? false : true
				: oneObj instanceof Number ?
				new BigDecimal(oneObj.toString()).compareTo(new BigDecimal(
						anotherObj.toString())) > 0 ? false : true
						: ((String) oneObj)
								.toLowerCase()
								.compareTo(((String) anotherObj).toLowerCase()) > 0 ? false
								: true;
	}
}
