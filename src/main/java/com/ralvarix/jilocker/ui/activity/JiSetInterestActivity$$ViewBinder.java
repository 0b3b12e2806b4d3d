/*
 * Wires the interest screen's views to its activity. bind finds the title text and the grid by id
 * and stores them in the activity's fields. It also routes grid item taps, the back button and the
 * confirm button to the activity's handlers, and unbind clears the two view fields again.
 * findRequiredView fails when an id is missing, and the quoted string names the field or method
 * for that failure message.
 */
package com.ralvarix.jilocker.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvarix.jilocker.R;

public class JiSetInterestActivity$$ViewBinder<T extends JiSetInterestActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title_title_tv, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.title_title_tv, "field 'mTitle'");
        // The grid lookup serves both the field and the item-click handler, so its description
        // names both.
        view = finder.findRequiredView(source, R.id.set_interest_gv, "field 'mGridView' and method 'onClickSelectItemInterest'");
        target.mGridView = finder.castView(view, R.id.set_interest_gv, "field 'mGridView'");
        ((AdapterView<?>) view).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(
                            AdapterView<?> p0,
                            View p1,
                            int p2,
                            long p3
                    ) {
                        // Only the position is passed on; the parent, row view and row id are
                        // dropped. The handler therefore indexes its list by position, e.g.
                        // tapping the third cell toggles entry 2.
                        target.onClickSelectItemInterest(p2);
                    }
                });
        view = finder.findRequiredView(source, R.id.title_back_ib, "method 'onClickBack'");
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double
        // tap on back reaches onClickBack once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onClickBack();
                    }
                });
        view = finder.findRequiredView(source, R.id.setinterest_btn, "method 'onClickSelectInterest'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onClickSelectInterest();
                    }
                });
    }

    /**
     * Only the two view fields are cleared; the click listeners set in bind stay on their views.
     */
    @Override public void unbind(T target) {
        target.mTitle = null;
        target.mGridView = null;
    }
}
