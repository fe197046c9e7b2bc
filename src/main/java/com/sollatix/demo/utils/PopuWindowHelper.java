/*
 * Shows a drop-down selection list under an anchor view and dims the host window while the list is
 * open. showPopupWindow builds a PopupWindow whose content is a padded FrameLayout holding a
 * vertical list, with each row's text produced by the caller's formatter. Tapping a row dismisses
 * the popup and then passes the position and item to the listener. darkBackground sets the window
 * alpha: it runs with 0.618 right after the popup is shown and with 1.0 from the dismiss listener,
 * so every way of closing the popup restores the window.
 */
package com.sollatix.demo.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.obdero.custom.recycleview.LuckyItemToucListener;
import com.obdero.custom.recycleview.LuckyRecycleView;
import com.obdero.custom.recycleview.LuckyRecyleAdapter;
import com.obdero.custom.recycleview.LuckyViewHolder;
import com.obdero.custom.utils.ScreenAdapterHelper;

import java.util.List;

public class PopuWindowHelper {


    private static final int[] appScreenLocation = new int[2];
    private static final int[] screenLocation = new int[2];


    /**
     * Turns one list item into the text of its row; it is called whenever a row is bound.
     */
    public interface PopuTextFormatter<T>{
        String format(T t);
    }

    /**
     * Receives the tapped row's position and the element at that position in the list passed to
     * showPopupWindow.
     */
    public interface OnSelectedItemListener<T>{
        void onSelectedItem(int pos,T t);
    }

    /**
     * 显示弹出框，选择后返回选择的item
     */
    public static <T> void showPopupWindow(Context context, Window window, View anchorView, final PopuTextFormatter<T> formatter,
                                                   int width, int height, Drawable bg, final List<T> datas, final OnSelectedItemListener<T> listener)  {
        // Width and height go straight to PopupWindow, so pixel sizes or layout constants such as
        // WRAP_CONTENT are accepted; the caller's bg is drawn by the container below, not by the
        // window, which stays transparent.
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        // Outside-touchable plus focusable lets a tap outside the list or the back key close the
        // popup, and both routes pass through the dismiss listener.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Restoring alpha here rather than in the click handler covers outside taps and the back
        // key as well as row taps.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkBackground(window,1.0f);
            }
        });

        LuckyRecycleView recyleView = new LuckyRecycleView(context);

        //wrap
        recyleView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        recyleView.setLayoutManager(new LinearLayoutManager(context));

        LuckyRecyleAdapter<T, LuckyViewHolder> adapter= new LuckyRecyleAdapter<T, LuckyViewHolder>(context,datas) {

            @Override
            public LuckyViewHolder convertCreateViewHolder(View itemView, int viewType) {
                return new LuckyViewHolder(itemView);
            }

            @Override
            public void convertBindViewHolder(LuckyViewHolder holder, int position) {
                // The row layout must contain a TextView with id android.R.id.text1; otherwise
                // this lookup or cast fails when the row is bound.
                TextView textView = (TextView)holder.getView(android.R.id.text1);

                textView.setText(formatter.format(mDatas.get(position)));
                textView.setTextColor(Color.parseColor("#546892"));
            }

            @Override
            public int getItemChildLayoutId(int viewType) {
                return R.layout.list_item_log_level;
            }
        };
        recyleView.setAdapter(adapter);

        // Dismissing first also restores the window alpha, and the listener then gets the item
        // read from the caller's datas list at the tapped adapter position.
        recyleView.setOnItemClickListener(new LuckyItemToucListener.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                popupWindow.dismiss();
                listener.onSelectedItem(position,datas.get(position));
            }
        });


        //frameLayout and add padding
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 10dp for left and right and 15dp for top and bottom into pixels; because bg is
        // set on this container, the padding shows bg as a border around the list.
        int widthPadding = (int)ScreenAdapterHelper.dp2px(context,10);
        int heightPadding = (int)ScreenAdapterHelper.dp2px(context,15);
        container.setPadding(widthPadding,heightPadding,widthPadding,heightPadding);
        container.addView(recyleView);
        container.setBackground(bg);
        popupWindow.setContentView(container);



        // Places the popup below anchorView, aligned to its start edge, with no offset.
        PopupWindowCompat.showAsDropDown(popupWindow, anchorView, 0, 0, Gravity.START);

        darkBackground(window,0.618f);
    }

    /**
     * Changes the alpha of the whole host window through its attributes, and setAttributes must
     * follow for the change to apply; FLAG_DIM_BEHIND is added on every call, including the 1.0
     * restore.
     */
    private static void darkBackground(Window window,float bgAlpha){
        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        windowAttributes.alpha = bgAlpha;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(windowAttributes);
    }

}
