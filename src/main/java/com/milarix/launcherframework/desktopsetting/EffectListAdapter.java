/*
 * Renders a list of effects as checkable rows. A row is checked when its effect id equals the
 * default effect id passed in; that id is looked up from the effect group id and the position.
 * Both ids are fixed at construction, so the check mark reflects only what the caller supplied.
 * Rows reuse recycled views through a ViewHolder stored in the view tag.
 */
package com.milarix.launcherframework.desktopsetting;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.milarix.launcherframework.R;
import com.milarix.launcherframework.utils.EffectLoader;

public class EffectListAdapter extends ItemListAdapter<EffectLoader.EffectModel> {
    private Activity activity;
    private final LayoutInflater inflater;
    private int effectIds;
    private int defaultEffectId;

    public EffectListAdapter(Activity context, int effectIDs, int effectsDefaultID) {
        super(context);
        this.activity = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.effectIds = effectIDs;
        this.defaultEffectId = effectsDefaultID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(
                    R.layout.lf_settings_checkbox_list_dialog_item2, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) view
                    .findViewById(R.id.lf_settings_list_dialog_icon);
            viewHolder.checkBox = (CheckedTextView) view
                    .findViewById(R.id.lf_settings_list_dialog_checkbox);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // effectIds is passed to EffectLoader with each position. The row is checked only when the
        // resulting id equals defaultEffectId.
        if (defaultEffectId == EffectLoader.getEffectId(activity, effectIds, position))
            viewHolder.checkBox.setChecked(true);
        else
            viewHolder.checkBox.setChecked(false);
        // The rank value is used as the drawable resource id, and only for ranked items.
        if (items.get(position).isRanked())
            viewHolder.icon.setImageResource(items.get(position).getRank());
        viewHolder.checkBox.setText(items.get(position).getTitle());

        return view;
    }

    static class ViewHolder {
        ImageView icon;
        CheckedTextView checkBox;
    }

}
