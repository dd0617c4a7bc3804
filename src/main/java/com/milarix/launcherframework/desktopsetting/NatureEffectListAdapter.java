/*
 * Renders nature effects as checkable rows for a chooser list. The stored nature effect id is read
 * once when the adapter is built. getView checks a row when NatureEffects maps its position to
 * that id, and the row text and icon come from the items given to setItems. Recycled rows are
 * reused through a ViewHolder stored in the view tag, which is created only when a new row is
 * inflated.
 */
package com.milarix.launcherframework.desktopsetting;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.milarix.launcherframework.config.LauncherConfig;
import com.milarix.launcherframework.resources.LauncherResources;
import com.milarix.launcherframework.utils.NatureEffects;

public class NatureEffectListAdapter extends ItemListAdapter<NatureEffects.NatureEffectModel> {
    private final LayoutInflater inflater;
    private int currentNatureEffectId;

    public NatureEffectListAdapter(Activity context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A later change to the setting appears only after a new adapter is created.
        currentNatureEffectId = LauncherConfig.getNatureEffectId(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(LauncherResources.layoutResources.lf_settings_checkbox_list_dialog_item1, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(LauncherResources.idResources.lf_settings_list_dialog_icon);
            viewHolder.checkBox = (CheckedTextView) view.findViewById(LauncherResources.idResources.lf_settings_list_dialog_checkbox);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The position is turned into an id for each row. A stored id that no position maps to
        // leaves every row unchecked.
        if (currentNatureEffectId == NatureEffects.getNatureEffectId(context, position)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        if (items.get(position).hasIcon()) {
            viewHolder.icon.setImageResource(items.get(position).getIcon());
        } else {
            // Clearing the drawable keeps a recycled row from showing the icon of the previous
            // item.
            viewHolder.icon.setImageDrawable(null);
        }
        viewHolder.checkBox.setText(items.get(position).getTitle());

        return view;
    }

    static class ViewHolder {
        ImageView icon;
        CheckedTextView checkBox;
    }
}
