/*
 * Shows a list of PopupItem rows in a PopupWindow placed relative to an anchor view. addItem and
 * clearItems edit the row list and set needsRefresh. The next showAtAnchor then builds the adapter
 * for the requested mode (checkbox rows for 1, icon rows for 2, centered text for 3 and 4) before
 * placing the window: above the anchor for 3, as a drop-down for 4, otherwise near the right
 * screen edge below the anchor. A row click dismisses the popup and hands that row and its index
 * to ItemClickListener.
 */
package com.zalvenor.www.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvenor.www.R;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow {
    private Context context;
    private ListView listView;
    /**
     * Set by item edits and cleared by whichever adapter gets installed; while it is false,
     * showAtAnchor keeps the current adapter even if a different mode is requested.
     */
    private boolean needsRefresh;
    private ItemClickListener itemClickListener;
    protected final int margin = 10;// 边距10px
    private int screenWidth;
    private int screenHeight;
    /**
     * The anchor's bounds in window coordinates, refilled on every show; the default placement
     * reads its bottom.
     */
    private Rect anchorRect = new Rect();
    private final int[] location = new int[2];
    private int gravity = 0;
    /**
     * Measured only for the non-zero layout; with layout 0 both stay 0 until mode 3 overwrites the
     * height.
     */
    private int contentWidth;
    private int contentHeight;
    private ArrayList<PopupItem> items = new ArrayList<PopupItem>();
    private int mode = 1;

    public TitlePopup(Context context) {
        // Layout 0 picks title_popup.
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,0);
    }

    /**
     * width and height may be exact pixels or WRAP_CONTENT; any layout value other than 0 selects
     * title_popup_up, whose list must, like title_popup's, have the id title_list.
     */
    public TitlePopup(Context context, int width, int height,int layout) {
        this.context = context;
        // 设置可以获得焦点
        this.setFocusable(true);
        // 设置弹窗内可点击
        this.setTouchable(true);
        // 设置弹窗外可点击
        this.setOutsideTouchable(true);
        // 获得屏幕宽高
        this.screenWidth = ScreenUtils.getScreenWidth(this.context);
        this.screenHeight = ScreenUtils.getScreenHeight(this.context);
        // 设置弹窗的宽和高
        this.setWidth(width);
        this.setHeight(height);
        // 设置弹窗的背景
        this.setBackgroundDrawable(new BitmapDrawable());
        if(layout ==0){
            this.setContentView(LayoutInflater.from(this.context).inflate(R.layout.title_popup, null));
        }else{
            View view = LayoutInflater.from(this.context).inflate(R.layout.title_popup_up, null);
            this.setContentView(view);
            //必须加的 不然获取高度为0
            view.measure(0, 0);
            //这里是具体值
            contentHeight = view.getMeasuredHeight();
            // A measure spec of 0 is UNSPECIFIED, so these are the layout's natural sizes.
            contentWidth = view.getMeasuredWidth();
        }
        setupListView();
    }

    private void setupListView() {
        this.listView = (ListView) this.getContentView().findViewById(R.id.title_list);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Dismisses before the callback runs; pos indexes items directly, because every
                // adapter here reports exactly items.size() rows.
                TitlePopup.this.dismiss();
                if (TitlePopup.this.itemClickListener != null) {
                    TitlePopup.this.itemClickListener.onItemClick3(TitlePopup.this.items.get(pos), pos);
                }
            }

        });
    }

    public void showAtAnchor(View anchor, int mode) {
        anchor.getLocationInWindow(this.location);
        this.anchorRect.set(this.location[0], this.location[1],
                this.location[0] + anchor.getWidth(), this.location[1]
                        + anchor.getHeight());
        // The adapter is rebuilt only after the items changed, and mode picks the row style; a
        // mode outside 1 to 4 leaves the adapter as it was.
        if (this.needsRefresh) {
            if (mode == 1) {
                useCheckAdapter();
            } else if (mode == 2) {
                useIconAdapter();
            } else if (mode == 3 || mode == 4) {//确定文本
                useTextAdapter();
            }
        }
        if (mode == 3) {//显示在上面
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Centers on the anchor horizontally: an anchor at x 200, 100 wide, with
                // contentWidth 160 gives 200 + 50 - 80 = 170; y is a fixed 600 px.
                this.showAtLocation(anchor, Gravity.START | Gravity.TOP, this.location[0] + anchor.getWidth() / 2 - this.contentWidth / 2, 600);
            } else {
                // The list's measured height is multiplied by the item count: anchor y 1000,
                // measured height 50, 3 items, anchor height 40 and top 20 give y 1000 - 150 - 40
                // - 20 = 790.
                contentHeight = listView.getMeasuredHeight();
                this.showAtLocation(anchor, 0, this.location[0] + anchor.getWidth() / 2 - this.contentWidth / 2, this.location[1] - contentHeight * items.size() - anchor.getHeight() - anchor.getTop());
            }
        } else if (mode == 4) { //显示在下面
            showAsDropDown(anchor);
        } else {
            // Sets x from the screen's right edge: screen width 1080 and popup width 300 give 1080
            // - 10 - 145 = 925; y is 10 px below the anchor's bottom.
            this.showAtLocation(anchor, this.gravity, this.screenWidth - margin - (this.getWidth() / 2 - 5),
                    this.anchorRect.bottom + margin);
        }
    }


    /**
     * A new TextView is made only when no recycled view is offered, and its text size is set only
     * then; the other properties are reapplied each time a row is bound.
     */
    private void useTextAdapter() {
        this.needsRefresh = false;
        this.listView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = new TextView(TitlePopup.this.context);
                    ((TextView) convertView).setTextSize(14);
                }
                // Focusable and clickable are turned off on the row so its touch reaches the
                // ListView's item click listener.
                PopupItem item = items.get(pos);
                ((TextView) convertView).setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                ((TextView) convertView).setFocusable(false);
                ((TextView) convertView).setClickable(false);
                ((TextView) convertView).setGravity(Gravity.CENTER);
                ((TextView) convertView).setText(item.text);
                ((TextView) convertView).setPadding(5, 15, 5, 15);
                ((TextView) convertView).setTextColor(TitlePopup.this.context.getResources().getColor(R.color.black));
                return convertView;
            }

            @Override
            public Object getItem(int position) {
                return TitlePopup.this.items.get(position);
            }

            @Override
            public int getCount() {
                return TitlePopup.this.items.size();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        });
    }

    /**
     * Checkbox rows: the platform button is removed and checkbox_checked_style becomes the
     * right-hand compound drawable, built once per new view.
     */
    private void useCheckAdapter() {
        this.needsRefresh = false;
        this.listView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    CheckBox checkBox = new CheckBox(TitlePopup.this.context);
                    checkBox.setTextColor(TitlePopup.this.context.getResources().getColor(R.color.main_color));
                    checkBox.setTextSize(14);
                    checkBox
                            .setGravity(Gravity.CENTER);
                    checkBox
                            .setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    checkBox
                            .setFocusable(false);
                    checkBox.setClickable(false);
                    checkBox.setButtonDrawable(null);
                    Drawable drawable = TitlePopup.this.context
                            .getResources().getDrawable(
                                    R.drawable.checkbox_checked_style);
                    // setCompoundDrawables draws with the drawable's own bounds, so those are set
                    // to its minimum size first.
                    drawable.setBounds(0, 0,
                            drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    checkBox.setCompoundDrawables(null, null,
                            drawable, null);
                    checkBox.setPadding(0, 10, 0, 0);
                    checkBox
                            .setSingleLine(true);
                    convertView = checkBox;
                }
                // Boolean.TRUE.equals reads a null checked field as unchecked; the row is not
                // clickable, so only item.checked sets the check state.
                PopupItem item = items.get(pos);
                ((CheckBox) convertView).setText(item.text);
                ((CheckBox) convertView).setCompoundDrawablePadding(10);
                ((CheckBox) convertView).setChecked(Boolean.TRUE.equals(item.checked));
                return convertView;
            }

            @Override
            public Object getItem(int position) {
                return TitlePopup.this.items
                        .get(position);
            }

            @Override
            public int getCount() {
                return TitlePopup.this.items.size();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        });
    }

    /**
     * Icon rows are smaller, left-aligned text with the item's icon drawn to the left of it.
     */
    private void useIconAdapter() {
        this.needsRefresh = false;
        this.listView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int pos, View convertView,
                                ViewGroup parent) {
                if (convertView == null) {
                    convertView = new TextView(TitlePopup.this.context);
                    ((TextView) convertView).setTextSize(12);
                }
                PopupItem item = items.get(pos);
                ((TextView) convertView).setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                ((TextView) convertView).setFocusable(false);
                ((TextView) convertView).setClickable(false);
                ((TextView) convertView).setText(item.text);
                ((TextView) convertView).setPadding(5, 5, 0, 5);
                ((TextView) convertView).setTextColor(TitlePopup.this.context.getResources().getColor(R.color.black));
                // An iconRes of 0 means the item has no icon, so nothing is loaded.
                if (item.iconRes != 0) {
                    Drawable icon = TitlePopup.this.context
                            .getResources().getDrawable(item.iconRes);
                    icon.setBounds(0, 0,
                            icon.getMinimumWidth(),
                            icon.getMinimumHeight());
                    ((TextView) convertView).setCompoundDrawables(icon,
                            null, null, null);
                    ((TextView) convertView).setCompoundDrawablePadding(10);
                }
                return convertView;
            }

            @Override
            public Object getItem(int position) {
                return TitlePopup.this.items
                        .get(position);
            }

            @Override
            public int getCount() {
                return TitlePopup.this.items.size();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        });
    }

    /**
     * A null item is ignored and leaves needsRefresh untouched.
     */
    public void addItem(PopupItem item) {
        if (item != null) {
            this.items.add(item);
            this.needsRefresh = true;
        }
    }

    /**
     * Clearing a list that is already empty does not request a rebuild.
     */
    public void clearItems() {
        if (!this.items.isEmpty()) {
            this.items.clear();
            this.needsRefresh = true;
        }
    }

    /**
     * Returns null instead of throwing when the index is outside the list.
     */
    public PopupItem getItem2(int pos) {
        if (pos < 0 || pos >= this.items.size()) {
            return null;
        }
        return this.items.get(pos);
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * This method, setOnItemClickListener, addAction and show only forward to
     * setItemClickListener, addItem and showAtAnchor.
     */
    public void setItemOnClickListener(ItemClickListener listener) { setItemClickListener(listener); }

    public void setOnItemClickListener(ItemClickListener listener) { setItemClickListener(listener); }

    public void addAction(PopupItem item) { addItem(item); }

    public void show(View anchor, int mode) { showAtAnchor(anchor, mode); }

    // Callers override one of these three names; each default hands on to the next.
    public interface ItemClickListener {
        /**
         * The popup calls only onItemClick3; if nothing is overridden, the chain ends in the empty
         * onPopupItemClick.
         */
        default void onItemClick3(PopupItem item, int position) { onItemClick(item, position); }
        default void onItemClick(PopupItem item, int position) { onPopupItemClick(item, position); }
        default void onPopupItemClick(PopupItem item, int position) { }
    }
}
