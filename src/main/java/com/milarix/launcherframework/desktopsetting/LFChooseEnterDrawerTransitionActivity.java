/*
 * Shows a dialog-style activity that lists enter-drawer transitions and returns the user's choice
 * to its caller. onCreate inflates the layout, sets the content width to 83% of the screen width
 * reported by libGDX, and fills the list through AnimationListAdapter with the transitions from
 * TransitionLoader. Tapping a row returns RESULT_OK with the row position under
 * "animation_list_position", which LFDesktopSettingActivity maps back to a transition id. Cancel
 * returns RESULT_CANCELED with no data.
 */
package com.milarix.launcherframework.desktopsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.badlogic.gdx.Gdx;
import com.milarix.launcherframework.R;
import com.milarix.launcherframework.utils.TransitionLoader;

public class LFChooseEnterDrawerTransitionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lf_settings_choose_enterdrawer_transition_dialog);

        LinearLayout layout = (LinearLayout) findViewById(R.id.lf_settings_choose_enterdrawer_transition_layout);
        // For example, a surface 1080 pixels wide gives (int)(1080 * 0.83f) = 896 pixels; the
        // height wraps the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (Gdx.graphics.getWidth() * 0.83f), FrameLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);

        initAnimationList();
    }

    private void initAnimationList() {
        ListView listView = (ListView) findViewById(R.id.lf_settings_choose_enterdrawer_dialog_list);
        Button cancel = (Button) findViewById(R.id.lf_settings_choose_enterdrawer_transition_dialog_button_cancel);
        AnimationListAdapter animationAdapter = new AnimationListAdapter(this);
        animationAdapter.setItems(TransitionLoader.loadTransitions(this));

        if (listView != null) {
            listView.setAdapter(animationAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CheckedTextView checkbox = (CheckedTextView) view.findViewById(R.id.lf_settings_list_dialog_checkbox);
                    // Checking the tapped box gives brief feedback before finish closes the
                    // activity. The setting itself is stored by the caller when it handles the
                    // result, not here.
                    checkbox.setChecked(true);
                    Intent intent = new Intent();
                    intent.putExtra("animation_list_position", position);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }
}
