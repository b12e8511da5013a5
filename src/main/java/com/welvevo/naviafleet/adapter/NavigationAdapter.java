/*
 * Feeds a ListView with navigation drawer rows built from a list of NavigationItemAdapter items,
 * styling each row from the item's title, icon, counter, checked, header and visible flags. An
 * eight-entry integer list given to the constructor supplies selector and color resource ids, with
 * 0 meaning "not set". The public setters change an item in the shared list and then call
 * notifyDataSetChanged, so the ListView asks getView for fresh rows. getView inflates a new row on
 * every call and chooses text color, alpha, icon tint, side bar and background from the item's
 * checked and header state.
 */
package com.welvevo.naviafleet.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvevo.naviafleet.R;

import java.util.List;

public class NavigationAdapter extends BaseAdapter {

    /**
     * Used to get the layout inflater, strings and colors on every getView call.
     */
    private final Context mcontext;
    /**
     * The caller's list is kept as given, so setters and the caller share the same item objects.
     */
    private final List<NavigationItemAdapter> mList;
    private int mColorIcon = 0, mColorName = 0, mColorCounter = 0;
    private int mColorSeparator = 0, mColorSubHeader = 0;
    private int mNewSelector = 0, mColorDefault = 0, mSelectorDefault = 0;
    private boolean mRemoveAlpha = false;

    /**
     * lista must hold at least eight entries, read by index: 0 checked selector, 1 default color,
     * 2 icon color, 3 name color, 4 separator, 5 counter color, 6 default selector, 7 subheader
     * color. A shorter list makes List.get throw, and a null entry fails when it is unboxed into
     * an int.
     */
    public NavigationAdapter(Context context, List<NavigationItemAdapter> list, boolean removeAlpha,
                             List<Integer> lista) {
        this.mList = list;
        this.mcontext = context;

        mNewSelector = lista.get(0);
        mColorDefault = lista.get(1);
        mColorIcon = lista.get(2);
        mColorName = lista.get(3);
        mColorSeparator = lista.get(4);
        mColorCounter = lista.get(5);
        mSelectorDefault = lista.get(6);
        mColorSubHeader = lista.get(7);
        mRemoveAlpha = removeAlpha;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public NavigationItemAdapter getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Header items cannot be clicked or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isHeader();
    }

    /**
     * Two types let the ListView keep hidden rows (type 1) apart from visible rows (type 0) when
     * it recycles them.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return !mList.get(position).isVisible() ? 1 : 0;
    }

    /**
     * Only the given item changes, so for a single selection call resetarCheck first.
     */
    public void setChecked(int position, boolean isCheck) {
        mList.get(position).setChecked(isCheck);
        notifyDataSetChanged();
    }

    /**
     * Clears the checked flag on every item, then redraws once.
     */
    public void resetarCheck() {
        int i;
        for (i = 0; i < mList.size(); i++) {
            mList.get(i).setChecked(false);
        }
        notifyDataSetChanged();
    }

    public void setNewName(int position, String name) {
        mList.get(position).setTitle(name);
        notifyDataSetChanged();
    }

    public void setNewIcon(int position, int drawableId) {
        mList.get(position).setIcon(drawableId);
        notifyDataSetChanged();
    }

    public void setNewCounterValue(int position, int mCounterValue) {
        mList.get(position).setCounter(mCounterValue);
        notifyDataSetChanged();
    }

    /**
     * Sets all three fields before the single redraw, so the row never shows a half-updated state.
     */
    public void setNewInformationItem(int position, String name, int drawableResId, int counter) {
        mList.get(position).setTitle(name);
        mList.get(position).setIcon(drawableResId);
        mList.get(position).setCounter(counter);
        notifyDataSetChanged();
    }

    /**
     * Adds to the current counter, for example 3 plus 2 gives 5; a negative value lowers it, and
     * int overflow wraps.
     */
    public void setIncreasingCounterValue(int index, int newValue) {
        mList.get(index).setCounter(mList.get(index).getCounter() + newValue);
        notifyDataSetChanged();
    }

    /**
     * Subtracts from the current counter, for example 1 minus 3 gives -2; nothing stops it going
     * below zero.
     */
    public void setDecreaseCountervalue(int index, int decreaseValue) {
        mList.get(index).setCounter(mList.get(index).getCounter() - decreaseValue);
        notifyDataSetChanged();
    }

    /**
     * Changes getItemViewType for this position, which hides the row's data layout on the next
     * draw.
     */
    public void setVisibleItemNavigation(int position, boolean mVisible) {
        mList.get(position).setVisible(mVisible);
        notifyDataSetChanged();
    }

    /**
     * When mRemoveAlpha is set, every view is drawn fully opaque and the passed value is ignored.
     */
    private void setAlpha(View view, float mAlphaValue) {
        view.setAlpha(mRemoveAlpha ? 1 : mAlphaValue);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, @SuppressWarnings("unused") View convertView,
                        ViewGroup parent) {

        // convertView is not reused, so every call inflates and looks up a fresh row; the holder
        // is tagged onto the view but getView does not read it back.
        ViewHolder holder = new ViewHolder();
        float mAlphaValue = 0;

        final LayoutInflater inflater = (LayoutInflater) mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing parent with false applies the parent's layout params without attaching the row,
        // which the ListView does itself.
        final View view = inflater.inflate(R.layout.navigation_list_item, parent, false);

        holder.title = (TextView) view.findViewById(R.id.title);

        holder.description = (TextView) view.findViewById(R.id.counter);

        holder.icon = (ImageView) view.findViewById(R.id.icon);

        holder.separatorV = view.findViewById(R.id.vertical_selected);
        holder.layoutDados = (RelativeLayout) view.findViewById(R.id.layoutDados);
        holder.layoutSeparator = (LinearLayout) view.findViewById(R.id.layoutSeparator);
        view.setTag(holder);

        final NavigationItemAdapter item = mList.get(position);

        // Only positions 0, 1, 2, 5, 7 and 8 are shown; the others get an empty row
        if (position != 0 && position != 1 && position != 2 && position != 7 && position != 8
                && position != 5) {

            // The placeholder is inflated without a parent and returned before any styling runs.
            return inflater.inflate(R.layout.item_row_null, null);
        }

        // Each block checks for its view first, so a layout lacking that id skips the styling
        // instead of failing.
        if (holder.title != null) {
            holder.title.setText(item.getTitle());

            // A non-header hides the separator and shows its data layout only when the item is
            // visible (view type 0).
            if (!item.isHeader()) {

                holder.layoutSeparator.setVisibility(View.GONE);

                int itemType = getItemViewType(position);
                holder.layoutDados.setVisibility(itemType == 0 ? View.VISIBLE : View.GONE);

                // Checked rows are fully opaque and unchecked rows 0.99, unless mRemoveAlpha
                // overrides both.
                mAlphaValue = item.getChecked() ? 1 : 0.99f;

                setAlpha(holder.title, mAlphaValue);

            } else {

                holder.layoutSeparator.setVisibility(View.VISIBLE);

                // A header with an empty title shows only the separator; a null title throws here.
                if (item.getTitle().equals("")) {

                    holder.title.setVisibility(View.GONE);
                    holder.layoutDados.setVisibility(View.GONE);

                } else {

                    holder.layoutDados.setVisibility(View.VISIBLE);
                }
            }

            Resources resources = mcontext.getResources();

            // This color can be replaced below, because positions 5, 7 and 8 set their own title
            // color in the switch.
            if (item.getChecked()) {

                holder.title.setTextColor(resources.getColor(R.color.white));

            } else {

                holder.title.setTextColor(resources.getColor(R.color.orange_color));
            }
        }

        if (holder.description != null) {

            mAlphaValue = item.getChecked() ? 1 : 0.99f;

            setAlpha(holder.description, mAlphaValue);

            holder.description.setVisibility(View.VISIBLE);

            // Positions 0 to 2 get a description line under the title; positions 5, 7 and 8 hide
            // it and replace the item's title with a string resource and a top padding in pixels.
            switch (position) {
                case 0:
                    holder.description.setText(mcontext.getString(R.string.show_real_time));
                    break;
                case 1:
                    holder.description.setText(mcontext.getString(R.string.playback_item));
                    break;
                case 2:
                    holder.description.setText(mcontext.getString(R.string.around_me));
                    break;
                case 3:
                    holder.description.setText(mcontext.getString(R.string.enable_and_disable));
                    break;
                case 4:
                    holder.description.setText(mcontext.getString(R.string.notification_center));
                    break;
                case 5:
                    holder.title.setPadding(0, 25, 0, 0);
                    holder.description.setVisibility(View.GONE);
                    holder.title.setText(mcontext.getString(R.string.my_settings));

                    if (item.getChecked()) {
                        holder.title.setTextColor(mcontext.getResources().getColor(R.color.white));
                    } else {
                        holder.title.setTextColor(mcontext.getResources().getColor(R.color.orange_color));
                    }

                    break;
                case 6:
                    holder.title.setPadding(0, 25, 0, 0);
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.description.setVisibility(View.GONE);
                    holder.title.setText(mcontext.getString(R.string.my_settings));

                    if (item.getChecked()) {

                        holder.title.setTextColor(mcontext.getResources().getColor(R.color.white));

                    } else {

                        holder.title.setTextColor(mcontext.getResources().getColor(R.color.gray_base_color));

                    }
                    break;
                case 7:
                    holder.description.setVisibility(View.GONE);
                    holder.title.setText(mcontext.getString(R.string.share));
                    holder.title.setPadding(0, 29, 0, 0);
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                    if (item.getChecked()) {

                        holder.title.setTextColor(mcontext.getResources().getColor(R.color.white));

                    } else {

                        holder.title.setTextColor(mcontext.getResources().getColor(R.color.gray_base_color));

                    }
                    break;
                case 8:
                    holder.title.setPadding(0, 26, 0, 0);
                    holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    holder.description.setVisibility(View.GONE);
                    holder.title.setText(mcontext.getString(R.string.about_txt));

                    if (item.getChecked()) {

                        holder.title.setTextColor(mcontext.getResources().getColor(R.color.white));

                    } else {

                        holder.title.setTextColor(mcontext.getResources().getColor(R.color.gray_base_color));

                    }
                    break;
            }

            // Picks the description color: white only for a checked non-header whose colorSelected
            // is positive, otherwise mColorDefault if set, then mColorCounter if positive, else
            // gray; with both at 0 the text is gray_base_color.
            int reference;
            if (!item.isHeader() && item.getChecked() && item.getColorSelected() > 0) {
                reference = mcontext.getResources().getColor(R.color.white);
            } else {

                if (mColorDefault != 0) {

                    reference = mcontext.getResources().getColor(mColorDefault);

                } else {

                    reference = mColorCounter > 0 ? mcontext.getResources().getColor(mColorCounter)
                            : mcontext.getResources().getColor(R.color.gray_base_color);

                }
            }
            holder.description.setTextColor(reference);
        }

        if (holder.icon != null) {

            // An icon id of 0 means the item has no icon, so the image is hidden.
            if (item.getIcon() != 0) {

                // Headers stay at 0.99 even when checked; only a checked non-header is fully
                // opaque.
                mAlphaValue = !item.isHeader() && item.getChecked() ? 1 : 0.99f;

                holder.icon.setVisibility(View.VISIBLE);

                holder.icon.setImageResource(item.getIcon());

                setAlpha(holder.icon, mAlphaValue);

                int color;
                // Same order of choices as the description color, but falling back to mColorIcon
                // and then orange.
                if (!item.isHeader() && item.getChecked() && item.getColorSelected() > 0) {
                    color = mcontext.getResources().getColor(R.color.white);
                } else {

                    if (mColorDefault != 0) {

                        color = mcontext.getResources().getColor(mColorDefault);

                    } else {

                        color = mColorIcon > 0 ? mcontext.getResources().getColor(mColorIcon)
                                : mcontext.getResources().getColor(R.color.orange_color);

                    }
                }
                // The chosen color tints the image through a color filter, whatever colors the
                // drawable has.
                holder.icon.setColorFilter(color);
            } else {

                holder.icon.setVisibility(View.GONE);
            }

        }

        // sem cor de fundo
        int backgroundColor = R.color.transparent;

        // Checked non-header rows use mNewSelector unless the item asks to remove the selector;
        // unchecked non-headers use selector_no_item_navigation only when mSelectorDefault is set;
        // headers use mSelectorDefault itself.
        if (!item.isHeader()) {

            if (item.getChecked()) {

                // The orange side bar marks the selected row; unchecked rows get a white bar.
                holder.separatorV.setBackgroundResource(R.color.orange_color);

                if (!item.getRemoveSelector()) {
                    backgroundColor = (mNewSelector != 0) ? mNewSelector : backgroundColor;
                } else {
                    backgroundColor = R.drawable.selector_no_item_navigation;
                }

                view.setBackgroundResource(backgroundColor);

            } else {

                holder.separatorV.setBackgroundResource(R.color.white);

                backgroundColor = mSelectorDefault != 0 ? R.drawable.selector_no_item_navigation
                        : backgroundColor;

                view.setBackgroundResource(backgroundColor);
            }
        } else {

            backgroundColor = mSelectorDefault != 0 ? mSelectorDefault : backgroundColor;

            view.setBackgroundResource(backgroundColor);
        }
        return view;
    }

    /**
     * Holds the views looked up from one inflated row so the styling code can reach them.
     */
    class ViewHolder {
        public TextView title, description;
        public ImageView icon;
        public View separatorV;
        public RelativeLayout layoutDados;
        public LinearLayout layoutSeparator;
    }
}
