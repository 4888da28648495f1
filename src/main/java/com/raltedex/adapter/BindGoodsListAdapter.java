/*
 * Binds a list of Goods to good_item_view rows, showing image, title, brief, current and original
 * price, distance and address. getView reuses a recycled row when one is given, so it rewrites
 * every text, visibility, tag and listener on each call. Images come from AsyncImageLoader: a
 * cached one appears at once, otherwise the nopic placeholder shows until the callback finds the
 * ImageView by its URL tag in the list. Each clickable part (row, title, image) passes the goods
 * id to showDetailInfo, which starts GoodsDetailActivity.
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
 * Adapter for Goods rows in the good_item_view layout, showing a brief, prices, distance and
 * address. A click on the row, the title or the image opens GoodsDetailActivity.
 */
public class BindGoodsListAdapter extends ArrayAdapter<Goods> {
	@SuppressWarnings("unused")
	private String TAG = "BindGoodsItemAdapter";
	/**
	 * Searched by the image callback to find the row whose ImageView carries a loaded URL as its
	 * tag.
	 */
	private PullToRefreshListView list = null;
	private List<Goods> goodslist = null;
	private AsyncImageLoader asyncImageLoader;
	private final BaseActivity activity;

	public BindGoodsListAdapter(Activity activity, List<Goods> goodslist,
			PullToRefreshListView list) {
		super(activity, 0, goodslist);
		this.asyncImageLoader = new AsyncImageLoader(activity);
		this.list = list;
		// Fails with ClassCastException unless the given activity is a BaseActivity.
		this.activity = (BaseActivity) activity;
		this.goodslist = goodslist;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = this.activity.getLayoutInflater().inflate(
					R.layout.good_item_view, null);
		}

		// Reads through the adapter's getItem rather than the goodslist field.
		Goods goods = getItem(position);
		final String goods_id = goods.getGoods_id();
		String imageUrl = goods.getImage();
		ImageView imageView = (ImageView) rowView.findViewById(R.id.smallpic);
		// The tag is the link to the asynchronous callback; after recycling, the view holds
		// another goods' URL and no longer matches the old one.
		imageView.setTag(imageUrl);
		// Set here as well: a cached image gets no callback, and a recycled row must not keep
		// the listener of the goods it showed before.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDetailInfo(goods_id);
			}
		});

		Drawable cachedImage = this.asyncImageLoader.loadDrawable(imageUrl,
				imageUrl, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageWithTag) {
						// Searches the whole list rather than this row, since the row captured
						// here may have been rebound by the time the load finishes.
						ImageView imageViewByTAG = (ImageView) BindGoodsListAdapter.this.list
								.findViewWithTag(imageWithTag);

						// A null lookup means no visible row still carries this URL, so the loaded
						// image is ignored.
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
		// No cached drawable: the placeholder is set so a recycled row does not keep the previous
		// goods' picture.
		if (cachedImage == null) {
			imageView.setImageResource(R.drawable.nopic);
		} else {
			imageView.setImageDrawable(cachedImage);
		}

		TextView textView = (TextView) rowView.findViewById(R.id.title);
		textView.setText(goods.getTitle());
        textView.setTag(goods);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // The Goods comes from the view tag set just above, so a recycled title opens the
                // goods it currently shows.
                Goods goods = (Goods) v.getTag();
				showDetailInfo(goods.getGoods_id());
			}
		});
		
		TextView goods_brief = (TextView) rowView.findViewById(R.id.goods_brief);
		goods_brief.setText(goods.getGoods_brief());

		TextView price = (TextView) rowView.findViewById(R.id.price);
		price.setText(goods.getCur_price_format());
		
		TextView value = (TextView) rowView.findViewById(R.id.value);
		value.setText(goods.getOri_price_format());
		
		TextView distance = (TextView) rowView.findViewById(R.id.distance);
		// Zero hides the field, values of 5000 and above show a fixed over-5-km label, and the
		// rest print the number with the 米 suffix, so 3200 gives 3200米. Both shown branches set
		// VISIBLE because a recycled row may still be GONE.
		if (goods.getDistance() == 0) {
			distance.setVisibility(View.GONE);
		}
		else if(goods.getDistance() >= 5000){
			distance.setVisibility(View.VISIBLE);
			distance.setText("大于5公里");			
		}
		else {
			distance.setVisibility(View.VISIBLE);
			distance.setText(goods.getDistance()+"米");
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

	/**
	 * Puts the id under the goods_id extra and starts GoodsDetailActivity from the owning
	 * activity.
	 */
	public void showDetailInfo(String goods_id) {
		Intent itemintent = new Intent();
		itemintent.putExtra("goods_id", goods_id);
		itemintent.setClass(activity, GoodsDetailActivity.class);
		activity.startActivity(itemintent);

	}

}
