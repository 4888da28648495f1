/*
 * Binds a list of Goods to daijin_good_item rows in a pull-to-refresh list, filling image, title,
 * prices, buy count, distance and address. getView reuses a recycled row when one is given, so it
 * resets every field and listener on each call. AsyncImageLoader supplies images: a cached
 * drawable is shown at once, and otherwise the nopic placeholder stays until the load callback
 * finds the row by its URL tag. Clicks on the row, the title and the image all go to
 * showDetailInfo, which opens GoodsDetailActivity for the goods id.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltedex.activity.BaseActivity;
import com.raltedex.activity.GoodsDetailActivity;
import com.raltedex.entity.Goods;
import com.raltedex.o2o.xike.R;
import com.raltedex.utils.AsyncImageLoader;
import com.raltedex.utils.PullToRefreshListView;

import java.util.List;

/**
 * Adapter for Goods rows in the daijin_good_item layout. A click on the row, the title or the
 * image opens the detail screen for that goods id.
 */
public class BindDaijinListAdapter extends ArrayAdapter<Goods> {
	/**
	 * Used only by the image callback, to search the list's rows for the view tagged with a loaded
	 * URL.
	 */
	private PullToRefreshListView list = null;

	private List<Goods> goodslist = null;
	private AsyncImageLoader asyncImageLoader;
	private final BaseActivity activity;

	public BindDaijinListAdapter(Activity activity, List<Goods> goodslist,
			PullToRefreshListView list) {
		super(activity, 0, goodslist);

		asyncImageLoader = new AsyncImageLoader(activity);
		this.list = list;
		// The caller must pass a BaseActivity; any other Activity makes this cast throw in the
		// constructor.
		this.activity = (BaseActivity) activity;
		this.goodslist = goodslist;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(
					R.layout.daijin_good_item, null);
		}

		Goods goods = goodslist.get(position);
		final String goods_id = goods.getGoods_id();
		String imageUrl = goods.getImage();
		ImageView imageView = (ImageView) rowView.findViewById(R.id.smallpic);
		// The URL tag lets the asynchronous callback find this ImageView later; once the row is
		// recycled for another goods, its tag no longer matches, so the callback does not write
		// the old image into it.
		imageView.setTag(imageUrl);
		// Set here as well: a cached image gets no callback, and a recycled row must not keep
		// the listener of the goods it showed before.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDetailInfo(goods_id);
			}
		});
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, imageUrl,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageWithTag) {
						ImageView imageViewByTAG = (ImageView) list.findViewWithTag(imageWithTag);

						// A null lookup means no row in the list still carries this URL, so the
						// loaded image is dropped.
						if (imageViewByTAG != null) {
							if (imageDrawable != null) {
								imageViewByTAG.setImageDrawable(imageDrawable);
							}
							imageViewByTAG
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											showDetailInfo(goods_id);
										}
									});
						}
					}
				});
		// On a null result the placeholder replaces whatever image a recycled row still holds.
		if (cachedImage == null) {
			imageView.setImageResource(R.drawable.nopic);
		} else {
			imageView.setImageDrawable(cachedImage);
		}

		TextView textView = (TextView) rowView.findViewById(R.id.goods_brief);
		textView.setText(goods.getTitle());
        textView.setTag(goods);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Reads the Goods from the tag set just above rather than a captured variable, so
                // the click follows whichever goods the row last showed.
                Goods goods = (Goods) v.getTag();
				showDetailInfo(goods.getGoods_id());
			}
		});

		TextView price = (TextView) rowView.findViewById(R.id.price);
		price.setText(goods.getCur_price_format());
		
		TextView value = (TextView) rowView.findViewById(R.id.value);
		value.setText(goods.getOri_price_format());
		
		TextView number = (TextView) rowView.findViewById(R.id.buy_number);
		number.setText(goods.getBuy_count() + "");
		
		TextView daijin_distance = (TextView) rowView.findViewById(R.id.daijin_distance);
		// Zero hides the field, 5000 and above shows a fixed over-5-km label, and anything else
		// prints the number with the 米 suffix, so 1200 gives 1200米. Both shown branches set
		// VISIBLE because a recycled row may still be GONE.
		if (goods.getDistance() == 0) {
			daijin_distance.setVisibility(View.GONE);
		}
		else if(goods.getDistance() >= 5000){
			daijin_distance.setVisibility(View.VISIBLE);
			daijin_distance.setText("大于5公里");			
		}
		else {
			daijin_distance.setVisibility(View.VISIBLE);
			daijin_distance.setText(goods.getDistance()+"米");
		}

		TextView addr = (TextView) rowView.findViewById(R.id.youhui_addr);
		addr.setText(goods.getAddress());

		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDetailInfo(goods_id);
			}
		});

		return rowView;

	}

	public void showDetailInfo(String goods_id) {
		Intent itemintent = new Intent();
		itemintent.putExtra("goods_id", goods_id);
		itemintent.setClass(activity, GoodsDetailActivity.class);
		activity.startActivity(itemintent);
	}

}
