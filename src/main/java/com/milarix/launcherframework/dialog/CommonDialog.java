package com.milarix.launcherframework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milarix.launcherframework.R;

/**
 * This style dialog default has one confirm or negative button,also can set positive or negative button
 */
public class CommonDialog extends Dialog {
	
	private TextView titleText;
	private TextView contentText;
	private Button okButton;
	private Button cancelButton;
	private RelativeLayout titleBar;
	
	private Context context;
	
	
	/**
	 * Showing here runs onCreate, so the views are bound by the time the constructor returns and
	 * the setters can reach them.
	 */
	public CommonDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		super.show();
	}

	
	@Override
	public void show() {
		// A repeated call while visible does nothing.
		if(!isShowing()) {
			super.show();
		}
	}
	
	/**
	 * Sets the title and content
	 * 
	 * @param titleText - title, the title bar is hidden when empty
	 * @param contentText - content
	 */
	public void setTitleAndContent(String titleText, String contentText){
		// A null or empty title hides the whole title bar.
		if(!TextUtils.isEmpty(titleText)){
			this.titleText.setText(titleText);
			this.titleBar.setVisibility(View.VISIBLE);
		}else{
			this.titleBar.setVisibility(View.GONE);
		}
		
		// Empty content keeps whatever text the layout holds.
		if(!TextUtils.isEmpty(contentText)){
			this.contentText.setText(contentText);
		}
	}
	
	public void setTitleAndContent(int title,int content){
		// Both ids must be string resources; getString throws for an unknown id.
		setTitleAndContent(context.getString(title), context.getString(content));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lf_common_dialog_layout);
		
		okButton = (Button) findViewById(R.id.lf_common_dialog_button_ok);
		cancelButton = (Button) findViewById(R.id.lf_common_dialog_button_cancel);
		titleBar = (RelativeLayout)findViewById(R.id.lq_commonui_dialog_head);
		titleText = (TextView) findViewById(R.id.lq_commonui_dialog_title_text);
		contentText = (TextView) findViewById(R.id.lq_commonui_dialog_content);
		
		//cancel action default
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		
	}
	
	/**
	 * Set positive button default text 
	 * 
	 * @param mOnPositiveClickListener - callback 
	 */
	public void setPositiveButton(PositiveClickListener mOnPositiveClickListener){
		setPositiveButton(context.getString(R.string.lq_commonui_dialog_string_ok_action), mOnPositiveClickListener);
	}
	
	/**
	 * Set positive button text 
	 *  
	 * @param mPositiveButtonTextId - button text resource id
	 * @param mOnPositiveClickListener - callback 
	 */
	public void setPositiveButton(int mPositiveButtonTextId,PositiveClickListener mOnPositiveClickListener){
		setPositiveButton(context.getString(mPositiveButtonTextId), mOnPositiveClickListener);
	}
	
	/**
	 * Set positive button text
	 * 
	 * @param mPositiveButtonText - text
	 * @param mOnPositiveClickListener - callback
	 */
	public void setPositiveButton(String mPositiveButtonText,PositiveClickListener mOnPositiveClickListener){
		if(okButton != null){
			// Null or empty text keeps the current label, but the listener is still set.
			if(mPositiveButtonText != null&&!mPositiveButtonText.equals("")){
				okButton.setText(mPositiveButtonText);
			}
			// The positive listener does not dismiss the dialog; the callback must do it.
			okButton.setOnClickListener(mOnPositiveClickListener);
		}
	}
	
	//--------------------------------------------------------------
	/**
	 * Set negative button default text 
	 * 
	 * @param mOnNegativeClickListener - callback
	 */
	public void setNegativeButton(NegativeClickListener mOnNegativeClickListener){
		setNegativeButton(context.getString(R.string.lq_commonui_dialog_string_cancel_action), mOnNegativeClickListener);
	}

	/**
	 * Set negative button text 
	 * 
	 * @param mNegativeButtonText - text
	 * @param mOnNegativeClickListener - callback
	 */
	public void setNegativeButton(String mNegativeButtonText, NegativeClickListener mOnNegativeClickListener){
		if(cancelButton != null){
			// Unlike the positive button, the text is applied as given.
			cancelButton.setText(mNegativeButtonText);
			cancelButton.setOnClickListener(mOnNegativeClickListener);
		}
	}


	
	/**
	 * callback
	 *
	 */
	public interface PositiveClickListener extends View.OnClickListener{};
	public interface NegativeClickListener extends View.OnClickListener{};
}
