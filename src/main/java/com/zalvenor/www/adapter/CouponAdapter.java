/*
 * Draws coupons for both the usable and the unusable list, chosen by the type passed to the
 * constructor. Type 2 draws every row greyed out and attaches no actions. Any other type draws the
 * coloured style with share and download actions. Share opens CouponShareAct for the coupon id
 * through the adapter's Context. Download posts a message with what 3 and the coupon id to the
 * owner's Handler, which decides what a download does.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.CouponShareAct;
import com.zalvenor.www.R;
import com.zalvenor.www.bean.CouponBean;

import java.util.List;

/**
 * 优惠券的adapter（可用、不可用都用）
 */

public class CouponAdapter extends BaseAdapter {

    private List<CouponBean> coupons;
    private Context context;
    /**
     * Fixed for the adapter's lifetime: 2 selects the disabled look and any other value the active
     * one.
     */
    private int type;
    /**
     * Receives download requests; it must be non-null whenever the type is not 2 and a user can
     * tap download.
     */
    private Handler handler;

    public CouponAdapter(Context context, List<CouponBean> coupons, int type, Handler handler) {
        this.context = context;
        this.coupons = coupons;
        this.type = type;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View View, ViewGroup viewGroup) {
        CouponViewHolder viewHolder;
        if (View == null) {
            viewHolder = new CouponViewHolder();
            View = LayoutInflater.from(context).inflate(R.layout.coupon_item, null);
            viewHolder.nameText = (TextView) View.findViewById(R.id.tv_name);
            viewHolder.priceText = (TextView) View.findViewById(R.id.tv_price);
            viewHolder.totalText = (TextView) View.findViewById(R.id.tv_total);
            viewHolder.getText = (TextView) View.findViewById(R.id.tv_get);
            viewHolder.useText = (TextView) View.findViewById(R.id.tv_use);
            viewHolder.shareText = (TextView) View.findViewById(R.id.tv_share);
            viewHolder.downText = (TextView) View.findViewById(R.id.tv_down);
            viewHolder.containerLayout = (LinearLayout) View.findViewById(R.id.ll_container);
            viewHolder.shareLayout = (LinearLayout) View.findViewById(R.id.ll_coupon_share);
            viewHolder.downLayout = (LinearLayout) View.findViewById(R.id.ll_coupon_down);
            View.setTag(viewHolder);
        } else {
            viewHolder = (CouponViewHolder) View.getTag();
        }

        final CouponBean coupon = coupons.get(position);
        viewHolder.nameText.setText(coupon.getName());
        // Coupon type "1" treats the discount as an amount with 元. Any other type parses it as a
        // float and formats it to one decimal with 折, so "8.5" becomes "8.5折" and "9" becomes
        // "9.0折". parseFloat throws NumberFormatException for a non-numeric discount.
        if (coupon.getType().equals("1")) {
            viewHolder.priceText.setText(coupon.getDiscount() + "元");
        } else {
            viewHolder.priceText.setText(String.format("%.1f", Float.parseFloat(coupon.getDiscount())) + "折");
        }
        // Each count label puts its caption and its value on separate lines through "\n".
        viewHolder.totalText.setText("发放数量\n" + coupon.getCoupon_num() + "张");
        viewHolder.getText.setText("领取人数/张数\n" + coupon.getGet_people_num() + "人/" + coupon.getGet_num() + "张");
        viewHolder.useText.setText("已使用\n" + coupon.getUse_num() + "张");

        if (type == 2) {//不可用优惠券显示灰色
            viewHolder.containerLayout.setBackground(context.getResources().getDrawable(R.drawable.disable_bg_coupon));
            viewHolder.shareText.setTextColor(Color.parseColor("#999999"));
            viewHolder.downText.setTextColor(Color.parseColor("#999999"));
            Drawable shareDrawable = context.getResources().getDrawable(R.drawable.icon_gray_share);
            // setCompoundDrawables draws with the bounds the drawable already has, so the bounds
            // are set to its minimum size first.
            shareDrawable.setBounds(0, 0, shareDrawable.getMinimumWidth(), shareDrawable.getMinimumHeight());
            Drawable downDrawable = context.getResources().getDrawable(R.drawable.icon_gray_down);
            downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
            viewHolder.shareText.setCompoundDrawables(shareDrawable, null, null, null);
            viewHolder.downText.setCompoundDrawables(downDrawable, null, null, null);
        } else {
            // An is_stop of "0" gets the normal background and any other value the stopped
            // background; the value must be non-null.
            if (coupon.getIs_stop().equals("0")) {
                viewHolder.containerLayout.setBackground(context.getResources().getDrawable(R.drawable.coupon_bg));
            } else {
                viewHolder.containerLayout.setBackground(context.getResources().getDrawable(R.drawable.coupon_bg_stoped));
            }

            viewHolder.shareText.setTextColor(Color.parseColor("#56C1F7"));
            viewHolder.downText.setTextColor(Color.parseColor("#56C1F7"));
            Drawable shareDrawable = context.getResources().getDrawable(R.drawable.icon_light_share);
            shareDrawable.setBounds(0, 0, shareDrawable.getMinimumWidth(), shareDrawable.getMinimumHeight());
            Drawable downDrawable = context.getResources().getDrawable(R.drawable.icon_light_down);
            downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
            viewHolder.shareText.setCompoundDrawables(shareDrawable, null, null, null);
            viewHolder.downText.setCompoundDrawables(downDrawable, null, null, null);

            // Listeners are attached only in this branch, so rows drawn with type 2 have no share
            // or download actions. Share passes the coupon id as the "id" extra.
            viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CouponShareAct.class);
                    intent.putExtra("id", coupon.getId());
                    context.startActivity(intent);
                }
            });

            viewHolder.downLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // obtainMessage sets this handler as the target. sendMessage queues the
                    // message for the handler's thread, so it is handled after onClick returns.
                    // what 3 marks a download, and obj carries the coupon id.
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = coupon.getId();
                    handler.sendMessage(msg);
                }
            });
        }
        return View;
    }

    /**
     * Caches the ten child views of a coupon row between binds.
     */
    class CouponViewHolder {
        private TextView nameText;
        private TextView priceText;
        private TextView totalText;
        private TextView getText;
        private TextView useText;
        private TextView shareText;
        private TextView downText;
        private LinearLayout containerLayout;
        private LinearLayout shareLayout;
        private LinearLayout downLayout;
    }
}
