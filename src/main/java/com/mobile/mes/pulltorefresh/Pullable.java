/*
 * Two checks a view answers: can it be pulled down now, or up?
 */
package com.mobile.mes.pulltorefresh;

 public interface Pullable {
	 public boolean canPullDown();

	 public boolean canPullUp();
}
