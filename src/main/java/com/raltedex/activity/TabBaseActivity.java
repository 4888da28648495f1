/*
 * Bottom tab bar behaviour shared by tab screens: it marks the tab that matches tab_btn_index and
 * opens HomeActivity or NearbyDiscountActivity for the other tab.
 */
package com.raltedex.activity;

import android.content.Intent;
import android.view.View;

import com.raltedex.o2o.xike.R;

// 带底部导航栏的界面
public class TabBaseActivity extends BaseActivity {
	protected int tab_btn_index; // 当前页签的 id

	// 标记当前页签, 点击其他页签打开对应界面
	protected void initToolBar() {
		for (final int id : new int[] { R.id.tab_home, R.id.tab_nearbydiscount }) {
			// The layout must contain both tab ids, or setSelected fails on null.
			View tab = findViewById(id);
			tab.setSelected(id == tab_btn_index);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads tab_btn_index at tap time, so a later change applies without
					// re-binding; tapping the current tab does nothing.
					if (id != tab_btn_index)
						startActivity(new Intent(TabBaseActivity.this, id == R.id.tab_home ? HomeActivity.class : NearbyDiscountActivity.class));
				}
			});
		}
	}
}
