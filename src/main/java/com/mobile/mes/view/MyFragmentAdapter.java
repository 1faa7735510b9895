/*
 * Fragment pager adapter whose count, positions and item ids are all read from the shared list at
 * call time. Fragments that have left the list are removed from the FragmentManager rather than
 * detached.
 */
package com.mobile.mes.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页九宫格分页的适配器；页面列表由调用者持有，删页后调用notifyDataSetChanged
 */
public class MyFragmentAdapter extends FragmentPagerAdapter {

	private FragmentManager fm;
	private List<Fragment> fragments;

	/**
	 * @param pagecount
	 *            建立时的页数；页数以fragments的大小为准，删页后随之变化
	 */
	public MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments, int pagecount) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public long getItemId(int position) {
		// 每次重建页面都是新的Fragment，以它本身区分，FragmentManager中留下的旧页不会被当作新页
		return System.identityHashCode(fragments.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		int index = fragments.indexOf(object);
		// POSITION_NONE makes the pager destroy a page whose fragment is gone, while other pages
		// report their current index, so pages after a removed one shift left.
		return index < 0 ? POSITION_NONE : index;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (fragments.contains(object)) {
			// Pages still in the list are only detached by the base class and can be reattached
			// later.
			super.destroyItem(container, position, object);
		} else {
			// 已不在页面列表中的旧页直接移除
			fm.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
		}
	}
}
