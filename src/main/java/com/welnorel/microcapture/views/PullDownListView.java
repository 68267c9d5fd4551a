package com.welnorel.microcapture.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnorel.camking.R;

/**
 * A list with a header row that refreshes it when pulled down, and a footer row that loads more.
 * The header is the list's first position, so rows start at position 1.
 */
public class PullDownListView extends FrameLayout {

    public interface OnRefreshListioner {
        void onRefresh();

        void onLoadMore();
    }

    /** How far, in pixels, the list must be pulled down from its top to refresh. */
    private static final int PULL_DISTANCE = 120;
    public ListView mListView;
    private final TextView header;
    private final TextView footer;
    private OnRefreshListioner listener;
    private boolean loadingNow = false;
    private float downY = -1;

    public PullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new ListView(context);
        header = row(context, R.string.pull_to_refresh);
        footer = row(context, R.string.load_more);
        mListView.addHeaderView(header, null, false);
        mListView.addFooterView(footer, null, false);
        addView(mListView);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loadingNow && listener != null) {
                    footer.setText(R.string.loading);
                    listener.onLoadMore();
                }
            }
        });
        mListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean atTop = mListView.getFirstVisiblePosition() == 0;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downY = atTop ? event.getY() : -1;
                } else if (event.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
                    if (atTop && event.getY() - downY > PULL_DISTANCE && !loadingNow && listener != null) {
                        header.setText(R.string.loading);
                        listener.onRefresh();
                    }
                    downY = -1;
                }
                return false;
            }
        });
    }

    private static TextView row(Context context, int text) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, 24, 0, 24);
        return row;
    }

    public void setRefreshListioner(OnRefreshListioner listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        header.setText(R.string.pull_to_refresh);
    }

    public void onLoadMoreComplete() {
        footer.setText(R.string.load_more);
    }

    /** Shows the load-more footer or hides it. */
    public void setMore(boolean more) {
        footer.setVisibility(more ? View.VISIBLE : View.GONE);
    }

    /** While loading, neither a pull nor the footer starts another load. */
    public void setLoadingNow(boolean loadingNow) {
        this.loadingNow = loadingNow;
    }
}
