/*
 * Binds a list of PratsBean records into list rows, choosing status text, colours and which parts
 * of a row are visible from the bean's string flags. Taps are not acted on here: each one becomes
 * a Message on the shared Handler, with arg1 set to the row position and what set to an action
 * code, so the Handler's owner does the work and looks the bean up by position. The mode string,
 * given at construction or through setMode, decides whether the per-row action views get listeners
 * at all. Rows are recycled through a PratsViewHolder kept as the view's tag, so each bind resets
 * every property it touches.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.bean.PratsBean;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.StringUtils;

import java.text.ParseException;
import java.util.List;

@SuppressWarnings("ALL")
public class PratsAdapter extends BaseAdapter {

    private Context context;
    private List<PratsBean> pratsList;
    /**
     * Receives every action Message built in getView; the adapter only sends and never handles
     * them.
     */
    private Handler handler;

    /**
     * Compared against "4" in getView; that value turns off the action listeners on the row.
     */
    private String mode;

    public PratsAdapter(Context context, List<PratsBean> pratsList, Handler handler, String mode) {
        this.context = context;
        this.pratsList = pratsList;
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return pratsList.size();
    }

    @Override
    public Object getItem(int position) {
        return pratsList.get(position);
    }

    /**
     * notifyDataSetChanged makes the visible rows rebind, so their listeners are set or cleared
     * for the new mode straight away.
     */
    public void setMode(String mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Works in fixed stages on one bean: status block from flag, bottom note line, phone colour by
     * mclassn, number fields, highlighted position text, cash-on-delivery amount, reply block,
     * then the click listeners. Each stage sets both the shown and hidden case, because a recycled
     * row carries over whatever the previous bean left in it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PratsViewHolder holder;
        if (convertView == null) {
            holder = new PratsViewHolder();
            // Inflated without a parent, so the row root's layout_* attributes are not applied
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.prats_list_item_new, null);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_prats_time);
            holder.getTimeView = (TextView) convertView.findViewById(R.id.tv_parts_gettime);
            holder.shipperView = (TextView) convertView.findViewById(R.id.tv_prats_shipper);
            holder.mobileView = (TextView) convertView.findViewById(R.id.tv_prats_mobile);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.orderNumView = (TextView) convertView.findViewById(R.id.tv_prats_ordernum);
            holder.dfView = (TextView) convertView.findViewById(R.id.tv_prats_df);
            holder.gridView = (TextView) convertView.findViewById(R.id.tv_prats_grid);
            holder.orderView = (TextView) convertView.findViewById(R.id.tv_parts_order);
            holder.fastView = (TextView) convertView.findViewById(R.id.tv_part_fast);
            holder.photoView = (TextView) convertView.findViewById(R.id.tv_part_photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_part_name);
            holder.reasonView = (TextView) convertView.findViewById(R.id.tv_part_reason);
            holder.noteView = (TextView) convertView.findViewById(R.id.tv_prats_note);
            holder.replyView = (TextView) convertView.findViewById(R.id.tv_prats_reply);
            holder.replyTimeView = (TextView) convertView.findViewById(R.id.tv_prats_reply_time);
            holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.ll_reply);
            holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_parts_bottom);
            holder.reasonLayout = (LinearLayout) convertView.findViewById(R.id.ll_resason);
            holder.seeView = (TextView) convertView.findViewById(R.id.tv_prats_see);
            // The holder is stored as the tag so later recycles of this view reach all twenty
            // views without another lookup.
            convertView.setTag(holder);
        } else {
            holder = (PratsViewHolder) convertView.getTag();
        }
        // position is final so the listeners created below capture this row's index; they are
        // rebuilt on every bind, so a recycled row never sends an older position.
        final PratsBean bean = pratsList.get(position);
        // A pic value of "1" shows the see view, which sends code 14 when tapped.
        if (bean.getPic().equals("1")) {
            holder.seeView.setVisibility(View.VISIBLE);
        } else {
            holder.seeView.setVisibility(View.GONE);
        }
        // Flag "3" and flag "2" hide the pickup time and offer the fast pickup action; any other
        // flag, "1" included, counts as picked up, shows the get_time and swaps the action text to
        // the cancel label. Only flag "3" shows the reason view.
        if (bean.getFlag().equals("3")) {
            holder.statusView.setText("未取件");
            holder.statusView.setTextColor(Color.parseColor("#b0000000"));
            holder.getTimeView.setVisibility(View.GONE);
            holder.fastView.setText("快速取件");
            holder.photoView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.reasonView.setVisibility(View.VISIBLE);
            holder.noteView.setVisibility(View.VISIBLE);
        } else if (bean.getFlag().equals("2")) {
            holder.statusView.setText("已代签");
            holder.statusView.setTextColor(Color.parseColor("#FF7F00"));
            holder.getTimeView.setVisibility(View.GONE);
            holder.fastView.setText("快速取件");
            holder.photoView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.reasonView.setVisibility(View.GONE);
            holder.noteView.setVisibility(View.VISIBLE);
        } else {
            holder.statusView.setText("已取件");
            holder.fastView.setText("取消取件");
            holder.statusView.setTextColor(Color.parseColor("#56C1F7"));
            holder.getTimeView.setVisibility(View.VISIBLE);
            holder.photoView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            holder.reasonView.setVisibility(View.GONE);
            holder.getTimeView.setText("取件：" + bean.getGet_time());
            holder.noteView.setVisibility(View.VISIBLE);
        }

        // getDrawable(int) is the older Resources call without a theme argument.
        Drawable leftDrawable = context.getResources().getDrawable(R.drawable.edit_32x32);
        // setCompoundDrawables draws a drawable only within the bounds it already has, so the
        // bounds are set here to the drawable's minimum size first.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        // The first matching case fills the note line. For example, flag "3" with doerrorstate "X"
        // and man "Y" shows the reason "X" in red with the edit icon, and not the man.
        if (!bean.getDoerrorstate().equals("") && (bean.getFlag().equals("3"))) {
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.noteView.setText("未取原因：" + bean.getDoerrorstate());
            holder.noteView.setTextColor(Color.parseColor("#ffff4444"));
            // The icon goes in the third slot, so it is drawn on the right-hand side of the note
            // text.
            holder.noteView.setCompoundDrawables(null, null, leftDrawable, null);
            // The whole reason layout becomes tappable here and sends code 4, the same code as the
            // reason view below; this listener is not gated by mode or by getDisable.
            holder.reasonLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = position;
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
            });
        } else if (!bean.getMan().equals("")) {
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.noteView.setText("取件人：" + bean.getMan());
            holder.noteView.setTextColor(Color.parseColor("#56C1F7"));
            holder.noteView.setCompoundDrawables(null, null, null, null);
            // Cleared so a recycled row does not keep the reason-edit listener from an earlier
            // bean.
            holder.reasonLayout.setOnClickListener(null);
        } else if (bean.getFlag().equals("1")) {
            holder.bottomLayout.setVisibility(View.VISIBLE);
            // With flag "1" and no man recorded, the note says whether pickup was done by photo
            // (pic "1") or by the fast action.
            if (bean.getPic().equals("1")){
                holder.noteView.setText("取件人：拍照取件");
            }else{
                holder.noteView.setText("取件人：快速取件");
            }
            holder.noteView.setTextColor(Color.parseColor("#56C1F7"));
            holder.noteView.setCompoundDrawables(null, null, null, null);
            holder.reasonLayout.setOnClickListener(null);
        } else {
            // Bottom layout hidden when there is no reason, no man and the flag is not "1".
            holder.bottomLayout.setVisibility(View.GONE);
        }



        String mclassn = bean.getMclassn();
        // Picks the phone number colour per mclassn value; "2" and "6" share one colour, and a
        // value outside these cases keeps whatever colour the view already had.
        switch (mclassn) {
            case "0":
                holder.mobileView.setTextColor(Color.parseColor("#0000FF"));
                break;
            case "1":
                holder.mobileView.setTextColor(Color.parseColor("#C600FF"));
                break;
            case "2":
                holder.mobileView.setTextColor(Color.parseColor("#39B54A"));
                break;
            case "3":
                holder.mobileView.setTextColor(Color.parseColor("#CC0000"));
                break;
            case "4":
                holder.mobileView.setTextColor(Color.parseColor("#FF0000"));
                break;
            case "5":
                holder.mobileView.setTextColor(Color.parseColor("#0CBAA0"));
                break;
            case "6":
                holder.mobileView.setTextColor(Color.parseColor("#39B54A"));
                break;
            case "7":
                holder.mobileView.setTextColor(Color.parseColor("#6A6AFF"));
                break;
            case "":
                holder.mobileView.setTextColor(Color.parseColor("#677777"));
                break;
        }
        holder.mobileView.setText(bean.getMobile());
        // grid and orderid are joined with no separator, so grid "A3" and orderid "17" show as
        // "A317" after the label; the view is blanked only when both are empty.
        if (bean.getGrid().equals("") && bean.getOrderid().equals("")) {
            holder.gridView.setText("");
        } else {
            holder.gridView.setText("编号  " + bean.getGrid() + bean.getOrderid());
        }

        if (bean.getPosdesc().equals("")) {
            holder.orderView.setVisibility(View.GONE);
        } else {
            holder.orderView.setVisibility(View.VISIBLE);
            String pos = bean.getPosdesc().replaceAll("#", "<font color=#FF0000>").replaceAll("\\u0024", "</font>");
            // From API 24 (N) onward the flagged fromHtml overload is used; older releases only
            // offer the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.orderView.setText(Html.fromHtml(pos, Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.orderView.setText(Html.fromHtml(pos));
            }
            // Tapping the position text sends code 16; this listener is set regardless of mode.
            holder.orderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = position;
                    msg.what = 16;
                    handler.sendMessage(msg);
                }
            });
        }

        // daofu "0" means nothing to collect, so the line is hidden; any other string is shown as
        // the amount in yuan.
        if (bean.getDaofu().equals("0")) {
            holder.dfView.setVisibility(View.GONE);
        } else {
            holder.dfView.setVisibility(View.VISIBLE);
            holder.dfView.setText("到付 " + bean.getDaofu() + " 元");
        }

        holder.timeView.setText("创建：" + bean.getAdd_time());
        if (bean.getNum().equals("")) {
            holder.orderNumView.setVisibility(View.GONE);
        } else {
            holder.orderNumView.setVisibility(View.VISIBLE);
            holder.orderNumView.setText("运单号码  " + bean.getNum());
        }
        // TextUtils.isEmpty treats null the same as "", so a missing markname clears the shipper
        // text instead of showing "null".
        if (TextUtils.isEmpty(bean.getMarkname())) {
            holder.shipperView.setText("");
        } else {
            holder.shipperView.setText(bean.getMarkname());
        }


        if (bean.getReply_con().equals("")) {
            holder.replyLayout.setVisibility(View.GONE);
        } else {
            holder.replyLayout.setVisibility(View.VISIBLE);
            // Each full-width semicolon becomes an ASCII semicolon plus a line break, so every
            // clause of the reply starts its own line.
            holder.replyView.setText(bean.getReply_con().replace("；", ";\n"));
            try {
                // Outdated reply times are greyed, recent ones blue, and both are passed through
                // StringUtils.formatTime. If parsing throws, the exception is only printed and the
                // time view keeps its earlier text and colour.
                if (DateUtils.isOutdated(bean.getReply_time())) {
                    holder.replyTimeView.setTextColor(Color.parseColor("#b0000000"));
                    holder.replyTimeView.setText(StringUtils.formatTime(bean.getReply_time()));
                } else {
                    // recent replies are shown highlighted
                    holder.replyTimeView.setTextColor(Color.parseColor("#56C1F7"));
                    holder.replyTimeView.setText(StringUtils.formatTime(bean.getReply_time()));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // In mode "4" all six action views lose their listeners, so the rows are read-only apart
        // from the reason layout and position text handled above.
        if (mode.equals("4")) {
            holder.fastView.setOnClickListener(null);
            holder.mobileView.setOnClickListener(null);
            holder.reasonView.setOnClickListener(null);
            holder.nameView.setOnClickListener(null);
            holder.photoView.setOnClickListener(null);
            holder.seeView.setOnClickListener(null);
        } else {
            // Every action below follows one pattern: when getDisable is "0", send a Message with
            // this row's position and an action code; otherwise only a toast is shown and nothing
            // is sent.
            holder.fastView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 快速取件
                    if (bean.getDisable().equals("0")) {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = position;
                        // Code 7 is sent for the fast view; its label switches between fast pickup
                        // and cancel pickup by flag, but the code stays the same.
                        msg.what = 7;
                        handler.sendMessage(msg);
                    } else {
                        ToastUtils.showToast(context, "只能操作一个月内的数据!");
                    }
                }
            });
            holder.mobileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 编辑号码
                    if (bean.getDisable().equals("0")) {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = position;
                        // Code 2 is sent from a tap on the phone number.
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } else {
                        ToastUtils.showToast(context, "只能操作一个月内的数据!");
                    }

                }
            });
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 录入取件人
                    if (bean.getDisable().equals("0")) {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = position;
                        // Code 3 is sent from the name view, which is visible only for flags "3"
                        // and "2".
                        msg.what = 3;
                        handler.sendMessage(msg);
                    } else {
                        ToastUtils.showToast(context, "只能操作一个月内的数据!");
                    }
                }
            });
            holder.reasonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 未取原因
                    if (bean.getDisable().equals("0")) {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = position;
                        // Same code 4 as the reason layout listener, so both taps reach the same
                        // Handler branch.
                        msg.what = 4;
                        handler.sendMessage(msg);
                    } else {
                        ToastUtils.showToast(context, "只能操作一个月内的数据!");
                    }
                }
            });

            holder.seeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getDisable().equals("0")) {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = position;
                        // Code 14 is sent from the see view, which is visible only when pic is
                        // "1".
                        msg.what = 14;
                        handler.sendMessage(msg);
                    } else {
                        ToastUtils.showToast(context, "只能操作一个月内的数据!");
                    }
                }
            });

            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 拍照取件
                    if (bean.getDisable().equals("0")) {
                        Message msg = handler.obtainMessage();
                        msg.arg1 = position;
                        // Code 12 is sent from the photo view, which is hidden once the flag is
                        // neither "3" nor "2".
                        msg.what = 12;
                        handler.sendMessage(msg);
                    } else {
                        ToastUtils.showToast(context, "只能操作一个月内的数据!");
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the row's views so getView looks each one up only when the row is first inflated;
     * static, so it holds no reference to the adapter.
     */
    public static class PratsViewHolder {
        TextView timeView;
        TextView getTimeView;
        TextView shipperView;
        TextView mobileView;
        TextView statusView;
        TextView orderNumView;
        TextView dfView;
        TextView gridView;
        TextView orderView;
        TextView fastView;
        TextView nameView;
        TextView noteView;
        TextView replyView;
        TextView replyTimeView;
        TextView photoView;
        TextView reasonView;
        LinearLayout replyLayout;
        LinearLayout bottomLayout;
        LinearLayout reasonLayout;
        TextView seeView;
    }
}
