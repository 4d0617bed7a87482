/*
 * Declares the two ordering tests that SortVector's quicksort relies on.
 */
package com.alratia.occutil.collection;

public interface VectorSortInterface {

	public Boolean lessThan(Object oneObj, Object anotherObj);

	public Boolean lessThanOrEqual(Object oneObj, Object anotherObj);

}
