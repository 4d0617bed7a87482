/*
 * Sorts a collection of rows in place by the value at one column index, using a recursive
 * quicksort that takes the middle row as pivot. sort rearranges the List given to the List
 * constructor, and sortVector rearranges the Vector given to the Vector constructor, swapping rows
 * within that same object. Both directions share lessThan and lessThanOrEqual, which dispatch on
 * the left value's type and treat null as greater than any non-null value.
 */
package com.alratia.occutil.collection;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class SortVector implements VectorSortInterface {

	/**
	 * Rows read by sort; each row is a List indexed by column. Only the List constructor replaces
	 * this empty default.
	 */
	private List<List> vc = new LinkedList<List>();

	// 构造器
	public SortVector(List<List> vector) {
		this.vc = vector;
	}

	/**
	 * Rows read by sortVector; only the Vector constructor replaces this empty default.
	 */
	private Vector<Vector> sortVC = new Vector<Vector>();

	// 构造器
	public SortVector(Vector<Vector> vector) {
		this.sortVC = vector;
	}

	/**
	 * asc is unboxed, so a null flag throws NullPointerException; an empty or one-row list gives
	 * right <= left and returns at once.
	 */
	public void sort(int propertyPosition, Boolean asc) {
		if (asc) {
			quickSortASC(0, vc.size() - 1, propertyPosition);
		} else {
			quickSortDESC(0, vc.size() - 1, propertyPosition);
		}
	}

	public void sortVector(int propertyPosition, Boolean asc) {
		if (asc) {
			quickSortASCVector(0, sortVC.size() - 1, propertyPosition);
		} else {
			quickSortDESCVector(0, sortVC.size() - 1, propertyPosition);
		}
	}

	private void swapVector(int loc1, int loc2) {
		Vector tmp = sortVC.get(loc1);
		sortVC.setElementAt(sortVC.get(loc2), loc1);
		sortVC.setElementAt(tmp, loc2);
	}

	private void swap(int loc1, int loc2) {
		List tmp = vc.get(loc1);
		vc.set(loc1, vc.get(loc2));
		vc.set(loc2, tmp);
	}

	/**
	 * Partition: i climbs past rows below the pivot, j falls past rows above it, out-of-place
	 * pairs are swapped, then the pivot moves to slot i and both sides recurse. Column values
	 * [3,1,2]: the middle swap gives [3,2,1] with pivot 1, i stops at 0, j falls to 0, and
	 * swap(0,2) yields [1,2,3].
	 */
	private void quickSortASC(int left, int right, int propertyPosition) {
		if (right > left) {
			swap((left + right) / 2, right); // 中间元素作基准，有序数据不致递归过深
			Object pivot = vc.get(right).get(propertyPosition);
			int i = left - 1;
			int j = right;
			while (true) {
				// Needs no bound: the pivot sits at right and lessThan(pivot, pivot) is false, so
				// i stops at right at the latest.
				while (this.lessThan(vc.get(++i).get(propertyPosition), pivot))
					;
				// j > 0 stops the scan at index 0, as when every value left of the pivot is
				// larger.
				while ((j > 0)
						&& !this.lessThanOrEqual(vc.get(--j).get(propertyPosition), pivot))
					;
				if (i >= j) {
					break;
				}
				swap(i, j);
			}
			swap(i, right);
			quickSortASC(left, i - 1, propertyPosition);
			quickSortASC(i + 1, right, propertyPosition);
		}
	}

	/**
	 * Same partition as quickSortASC, applied to sortVC.
	 */
	private void quickSortASCVector(int left, int right, int propertyPosition) {
		if (right > left) {
			swapVector((left + right) / 2, right); // 中间元素作基准，有序数据不致递归过深
			Object pivot = sortVC.get(right).get(propertyPosition);
			int i = left - 1;
			int j = right;
			while (true) {
				while (this.lessThan(sortVC.get(++i).get(propertyPosition), pivot))
					;
				while ((j > 0)
						&& !this.lessThanOrEqual(sortVC.get(--j).get(propertyPosition), pivot))
					;
				if (i >= j) {
					break;
				}
				swapVector(i, j);
			}
			swapVector(i, right);
			quickSortASCVector(left, i - 1, propertyPosition);
			quickSortASCVector(i + 1, right, propertyPosition);
		}
	}

	/**
	 * Descending mirror: i skips rows greater than the pivot and j skips smaller ones. The i <
	 * right guard matters when the pivot is null, because lessThanOrEqual(null, null) is false and
	 * i would otherwise run past right.
	 */
	private void quickSortDESC(int left, int right, int propertyPosition) {

		if (right > left) {

			swap((left + right) / 2, right); // 中间元素作基准，有序数据不致递归过深
			Object pivot = vc.get(right).get(propertyPosition);
			int i = left - 1;
			int j = right;
			while (true) {
				while ((i < right)
						&& !this.lessThanOrEqual(vc.get(++i).get(propertyPosition), pivot))
					;
				while ((j > 0)
						&& this.lessThan(vc.get(--j).get(propertyPosition), pivot))
					;
				if (i >= j) {
					break;
				}
				swap(i, j);
			}
			swap(i, right);
			quickSortDESC(left, i - 1, propertyPosition);
			quickSortDESC(i + 1, right, propertyPosition);
		}
	}

	/**
	 * Same steps as quickSortDESC, applied to sortVC.
	 */
	private void quickSortDESCVector(int left, int right, int propertyPosition) {

		if (right > left) {

			swapVector((left + right) / 2, right); // 中间元素作基准，有序数据不致递归过深
			Object pivot = sortVC.get(right).get(propertyPosition);
			int i = left - 1;
			int j = right;
			while (true) {
				while ((i < right)
						&& !this.lessThanOrEqual(sortVC.get(++i).get(propertyPosition), pivot))
					;
				while ((j > 0)
						&& this.lessThan(sortVC.get(--j).get(propertyPosition), pivot))
					;
				if (i >= j) {
					break;
				}
				swapVector(i, j);
			}
			swapVector(i, right);
			quickSortDESCVector(left, i - 1, propertyPosition);
			quickSortDESCVector(i + 1, right, propertyPosition);
		}

	}

	/**
	 * anotherObj is cast to oneObj's type, so an Integer compared with a Long throws
	 * ClassCastException. Other types compare by lower-cased toString text, so "Apple" and "apple"
	 * are equal.
	 */
	public Boolean lessThan(Object oneObj, Object anotherObj) {
		if (oneObj == null) {
			return false;
		} else if (anotherObj == null) {
			return true;
		} else {
			if (oneObj instanceof Date) {
				return ((Date) oneObj)
						.compareTo((Date) anotherObj) < 0;
			} else if (oneObj instanceof Integer) {
				return Integer.compare((Integer) oneObj,
						(Integer) anotherObj) < 0;
			} else if (oneObj instanceof Double) {
				// Uses the sign of the difference: 1.5 - 2.0 = -0.5 < 0, so the result is true.
				return ((Double) oneObj).doubleValue()
						- ((Double) anotherObj).doubleValue() < 0;
			} else if (oneObj instanceof Long) {
				return Long.compare((Long) oneObj,
						(Long) anotherObj) < 0;
			} else if (oneObj instanceof Float) {
				return ((Float) oneObj).floatValue()
						- ((Float) anotherObj).floatValue() < 0;
			} else {
				return oneObj.toString().toLowerCase()
						.compareTo(anotherObj.toString().toLowerCase()) < 0;
			}
		}

	}

	/**
	 * Same dispatch as lessThan with <= in place of <; a null oneObj gives false even against
	 * another null.
	 */
	public Boolean lessThanOrEqual(Object oneObj, Object anotherObj) {

		if (oneObj == null) {
			return false;
		} else if (anotherObj == null) {
			return true;
		} else {
			if (oneObj instanceof Date) {
				return ((Date) oneObj)
						.compareTo((Date) anotherObj) <= 0;
			} else if (oneObj instanceof Integer) {
				return Integer.compare((Integer) oneObj,
						(Integer) anotherObj) <= 0;
			} else if (oneObj instanceof Double) {
				return ((Double) oneObj).doubleValue()
						- ((Double) anotherObj).doubleValue() <= 0;
			} else if (oneObj instanceof Long) {
				return Long.compare((Long) oneObj,
						(Long) anotherObj) <= 0;
			} else if (oneObj instanceof Float) {
				return ((Float) oneObj).floatValue()
						- ((Float) anotherObj).floatValue() <= 0;
			} else {

				return oneObj.toString().toLowerCase()
						.compareTo(anotherObj.toString().toLowerCase()) <= 0;
			}
		}
	}

}
