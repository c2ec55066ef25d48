package net.brivaria.enin9diet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import nl.psdcompany.duonavigationdrawer.views.DuoOptionView;

/**
 * List adapter for the drawer menu. It tracks each bound option view, once, with the position it
 * shows as its tag, so the selection highlight can be toggled.
 */
class MenuAdapter extends BaseAdapter {
    private ArrayList<String> mOptions = new ArrayList<>();
    private ArrayList<DuoOptionView> mOptionViews = new ArrayList<>();


    MenuAdapter(ArrayList<String> options) {
        this.mOptions = options;
    }

    @Override
    public int getCount() {
        return mOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return mOptions.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * If selection is false, this inverts the pattern: every other view becomes selected.
     */
    void setViewSelected(int selected, boolean selection) {
        for (int i = 0; i < mOptionViews.size(); i++) {
            if ((int) mOptionViews.get(i).getTag() == selected) {
                mOptionViews.get(i).setSelected(selection);
            } else {
                mOptionViews.get(i).setSelected(!selection);
            }
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        String option = (String) getItem(position);
        DuoOptionView optionView;
        if (view == null) {
            optionView = new DuoOptionView(parent.getContext());
        } else {
            optionView = (DuoOptionView) view;
        }
        optionView.bind(option, null, null);
        // A rebound or recycled view is listed once; its tag follows the position it now shows.
        optionView.setTag(position);
        if (!mOptionViews.contains(optionView)) {
            mOptionViews.add(optionView);
        }
        return optionView;
    }
}
