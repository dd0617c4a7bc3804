/*
 * A single-button screen that makes this app the default home, and does nothing if it already is.
 * The dialog background is decoded from a drawable at reduced resolution so that a large image is
 * not loaded at full size.
 */
package com.milarix.launcher.views.desktopsetting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.milarix.launcher.views.defaulthome.DefaultHomeHelper;
import com.milarix.launcher3.changhong.R;

public class MIDefaultDesktopSettingActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.desksetting_default_desktop);
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Only the default desktop button is handled; any other id falls through with no effect.
        switch (v.getId())
        {
        case R.id.live_desksetting_default_desktop_button:
            if(!DefaultHomeHelper.isDefaultHome(this))
            {
                DefaultHomeHelper.setDefaultHome(this);
            }
            break;
        }
    }

    private void initViews(){
        Button defaultDesktopButton = (Button) findViewById(R.id.live_desksetting_default_desktop_button);
        if(defaultDesktopButton != null){
            defaultDesktopButton.setOnClickListener(this);
        }
        RelativeLayout setDefaultDesktopDialogLayout = (RelativeLayout) findViewById(R.id.live_desksetting_default_desktop_dialog_layout);

        Bitmap bm = decodeSampledBitmap(R.drawable.desksetting_default_desktop_dialog);
        // The decoded bitmap is wrapped as a drawable and becomes the background of the dialog
        // layout.
        setDefaultDesktopDialogLayout.setBackgroundDrawable(new BitmapDrawable(bm));
    }

    /**
     * The first decode reads only the image's dimensions. The second decodes pixels with a sample
     * size of height / 500, with a minimum of 1. A 1200-pixel-high image gives a sample size of 2
     * and is decoded at about 600 high. Anything under 1000 high, after integer division, is
     * decoded at size 1.
     */
    private Bitmap decodeSampledBitmap(int id) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), id, opts);

        opts.inJustDecodeBounds = false;

        int sampleSizeY = opts.outHeight / 500;
        if(sampleSizeY == 0){
            sampleSizeY =1;
        }

        opts.inSampleSize = sampleSizeY;

        Bitmap bm = BitmapFactory.decodeResource(getResources(),
                id, opts);

        return bm;
    }

}
