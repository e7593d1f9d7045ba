/*
 * A horizontal row of tab labels built from a list of maps. Callers clear the list, add items,
 * then call drawItems, which rebuilds one equally weighted TextView per item. Each tab's click
 * loads the item's URL into webView, which ByappsWebView.setup assigns. drawItems may run before
 * that binding, but clicks need webView to be set.
 */
package kr.co.miratra.thirtymall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TabMenu extends LinearLayout {

    /**
     * Each map is read only for a String under name, used as the label, and one under url, used as
     * the target.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<>();

    /* the web view that set this menu up: its items load there */
    ByappsWebView webView;

    public TabMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearItems() {
        items.clear();
        removeAllViews();
    }

    public void addItem(HashMap<String, Object> item) {
        items.add(item);
    }

    public void drawItems() {
        // Removing the views first keeps a second drawItems call from doubling the row; the items
        // themselves are kept.
        removeAllViews();
        for (final HashMap<String, Object> item : items) {
            TextView itemView = new TextView(getContext());
            itemView.setText((String) item.get("name"));
            itemView.setGravity(Gravity.CENTER);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webView.loadUrl((String) item.get("url"));
                }
            });
            // A width of 0 with weight 1 splits the row evenly, so two items get half the width
            // each.
            addView(itemView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

}
