/*
 * Provides a custom alert dialog assembled by a nested Builder. The builder collects a title,
 * message, hint, buttons, an optional edit field and an optional custom view; create() then
 * inflates one layout, fills or hides each panel, and links itself to the dialog. The dialog's own
 * getters and setters forward to that linked builder, so they work on dialogs made by create().
 * Showing is deferred on a Handler, and dismissing clears that handler's queue. Every visible
 * button calls its listener and then dismisses, and while an edit field exists the positive button
 * is enabled only when the field is non-empty.
 */
package com.garrilor.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrilor.sdk.R;

public class GoformAlertDialog extends Dialog {

	private Context mContext;
	/**
	 * Bound to the Looper of the thread that constructs the dialog, so construction needs a thread
	 * with a Looper; show() and dismiss() share this one handler.
	 */
	protected Handler mHandler;
	
	/**
	 * Set by Builder.create(); every forwarding method below reads it.
	 */
	private Builder mBuilder;
	
	public GoformAlertDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	
	public GoformAlertDialog(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
	    this.mContext = context;
	    mHandler = new Handler();
	}
	
	/**
	 * Trimmed edit-field text, or null when the dialog was built without an edit field.
	 */
	public String getEditTextContent() {
        return mBuilder.getEditTextContent();
    }

	public Button getButton(int whichButton) {
        return mBuilder.getButton(whichButton);
    }
	
	@Override
	public void setTitle(CharSequence title) {
		mBuilder.setTitle(title);
	}
	
	public void setMessage(CharSequence message) {
        mBuilder.setMessage(message);
    }
	
	public void setMessageHint(CharSequence hint) {
	    mBuilder.setMessageHint(hint);
	}
	
	public Handler getHandler() {
        return mHandler;
    }
	
	@Override
	public void show() {
	    // 延迟显示对话框；有输入框时再延迟弹出软键盘
	    mHandler.postDelayed(new Runnable(){  

            @Override  
            public void run() {  
                // The owner may have finished during the delay; its window can't take the dialog.
                if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                    return;
                }
                // Calls Dialog.show() directly; calling this class's show() here would only post
                // another delayed run.
                GoformAlertDialog.super.show();
                // With an edit field the keyboard toggle runs about 200 + 100 = 300 ms after
                // show() is called; without one only the 200 ms step runs.
                if (mBuilder != null && mBuilder.mEditText != null) {
                    mHandler.postDelayed(new Runnable(){
                        @Override  
                        public void run() {// 显示软键盘  
                            InputMethodManager imm = (InputMethodManager) mContext  
                                  .getSystemService(Context.INPUT_METHOD_SERVICE);

                            if(imm != null) {  
                                // toggleSoftInput flips the keyboard: 0 means no extra show flags,
                                // and HIDE_NOT_ALWAYS is the flag used if the call hides it.
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
                            }  
                        }  					
                    }, 100);  
                }
            }  
        }, 200);
	}
	
	@Override
	public void dismiss() {
		// A show or keyboard still pending would otherwise bring the dialog back.
		mHandler.removeCallbacksAndMessages(null);
		super.dismiss();
	}
	
	/**
	 * Setters return this for chaining and only store values until create(); create() may run more
	 * than once, each time rebinding the view fields and mDialogInterface to the newest dialog.
	 */
	public static class Builder {
		private Context mContext;
		@SuppressWarnings("UnusedDeclaration")
        public final LayoutInflater mInflater;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private CharSequence mMessageHint;
		
	    private View mView;
	    
	    private CharSequence mEditTextContent;
	    private EditTextLimited mEditText;
	    
	    private int mViewSpacingLeft;
	    private int mViewSpacingTop;
	    private int mViewSpacingRight;
	    private int mViewSpacingBottom;
	    private boolean mViewSpacingSpecified = false;
	    
	    private CharSequence mButtonPositiveText;
	    private DialogInterface.OnClickListener mButtonPositiveListener;
	    private CharSequence mButtonNeutralText;
	    private DialogInterface.OnClickListener mButtonNeutralListener;
	    private CharSequence mButtonNegativeText;
	    private DialogInterface.OnClickListener mButtonNegativeListener;
	    private Button mButtonPositive;
	    private Button mButtonNeutral;
	    private Button mButtonNegative; 
	    
	    /**
	     * Read by the button click handlers at click time, both to pass to listeners and to
	     * dismiss.
	     */
	    private DialogInterface mDialogInterface;
	    
	    private View contentView;
	    
	    private OnCancelListener mOnCancelListener;
	    
	    /**
	     * mTitleView is looked up only when create() runs with a non-null title; mMessageView is
	     * looked up on every create().
	     */
	    private TextView mTitleView;
	    private TextView mMessageView;
	    
	    private View mEditTextLayout;
	    
	    public Builder(Context context) {
	        this.mContext = context;
	        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	    }

	    public Context getContext(){
	        return this.mContext;
	    }
	    
	    /**
	     * After create(), the live message view also gets the text; if create() ran with no
	     * message, that view was removed from the layout, so later text is not shown.
	     */
	    public Builder setMessage(CharSequence message){
	        this.mMessage = message;
	        if(mMessageView != null){
	            mMessageView.setText(message);
	        }
	        return this;
	    }
	    
	    public Builder setMessage(int message){
	        return setMessage(mContext.getText(message));
	    }
	    
	    /**
	     * At create() the hint reaches the view only when a message is also set; after create() it
	     * goes straight to the message view.
	     */
	    public Builder setMessageHint(CharSequence hint){
	        this.mMessageHint = hint;
	        if(mMessageView != null){
	            mMessageView.setHint(hint);
	        }
	        return this;
	    }
	    
	    public Builder setMessageHint(int hint){
	        return setMessageHint(mContext.getText(hint));
	    }
		
	    public Builder setView (View view) {
	        this.mView = view;
	        // Clears spacing left by an earlier five-argument call, so the custom frame keeps the
	        // padding it has in the layout.
	        mViewSpacingSpecified = false;
	        return this;
	    }
	    
	    /**
	     * The spacing values go to View.setPadding, so they are pixels, not dp.
	     */
	    public Builder setView (View view, int viewSpacingLeft, int viewSpacingTop, 
		            int viewSpacingRight, int viewSpacingBottom) {
	        this.mView = view;
	        mViewSpacingSpecified = true;
	        this.mViewSpacingLeft = viewSpacingLeft;
	        this.mViewSpacingTop = viewSpacingTop;
	        this.mViewSpacingRight = viewSpacingRight;
	        this.mViewSpacingBottom = viewSpacingBottom;
	    	
	        return this;
	    }

		public Builder setTitle(int title) {
			return setTitle(mContext.getText(title));
		}

		/**
		 * Without a title at create() the title panel is gone and mTitleView stays null, so a
		 * title set later is only stored.
		 */
		public Builder setTitle(CharSequence title) {
			this.mTitle = title;
			if(mTitleView != null){
			    mTitleView.setText(title);
			}
			return this;
		}
		
		public Builder setIcon(int iconId) {
			return this;
		}
		
		public Builder setIcon(Drawable icon) {
			return this;
		}
		
		public Builder setContentView(View v) {
	         this.contentView = v;
	         return this;
	    }
		
		/**
		 * A non-null text decides at create() that this button is shown; a null listener still
		 * leaves a button that just dismisses.
		 */
		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
		    this.mButtonPositiveText = mContext.getText(positiveButtonText);
		    this.mButtonPositiveListener = listener;
		    return this;
		}

		public Builder setPositiveButton(String positiveButtonText,DialogInterface.OnClickListener listener) {
		    this.mButtonPositiveText = positiveButtonText;
		    this.mButtonPositiveListener = listener;
		    return this;
		}
		
		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
		    this.mButtonNeutralText = mContext.getText(textId);
		    this.mButtonNeutralListener = listener;
		    return this;
		}

		public Builder setNeutralButton(CharSequence text,DialogInterface.OnClickListener listener) {
		    this.mButtonNeutralText = text;
		    this.mButtonNeutralListener = listener;
		    return this;
		}
		
		public Builder setNegativeButton(int negativeButtonText,DialogInterface.OnClickListener listener) {
		    this.mButtonNegativeText = mContext.getText(negativeButtonText);
		    this.mButtonNegativeListener = listener;
		    return this;
		}

		public Builder setNegativeButton(String negativeButtonText,DialogInterface.OnClickListener listener) {
		    this.mButtonNegativeText = negativeButtonText;
		    this.mButtonNegativeListener = listener;
		    return this;
		}
		
		/**
		 * The edit field is built at create() only when no message is set; with both set, the
		 * message wins and getEditTextContent returns null.
		 */
		public Builder setEditText(int text) {
		    this.mEditTextContent = mContext.getText(text);
		    return this;
		}
		
		public Builder setEditText(String text) {
            this.mEditTextContent = text;
            return this;
        }
		
		public Builder setCancelable(boolean cancelable) {
			return this;
		}
		
		public Builder setOnCancelListener(OnCancelListener onCancelListener) {
	        this.mOnCancelListener = onCancelListener;
	        return this;
	    }
		
		/**
		 * dimAmount 0.6 sits on the 0 (no dim) to 1 (fully dark) scale for what lies behind the
		 * dialog; getWindow() and getAttributes() are null-checked before use.
		 */
		private void setWindowAttr(GoformAlertDialog dialog) {
			Window w = dialog.getWindow();
			if (w != null) {
				WindowManager.LayoutParams lp = w.getAttributes();
				if (lp != null) {
					lp.dimAmount = 0.6f;
					w.setAttributes(lp);
				}
			}
		}
		
		public GoformAlertDialog create() {
			// instantiate the dialog with the custom Theme
	        final GoformAlertDialog dialog = new GoformAlertDialog(mContext, R.style.CustomerDialog);
	        // Assigned before any click handler is built, because each handler dismisses through
	        // it.
	        mDialogInterface = dialog;
	        View window = mInflater.inflate(R.layout.goform_alert_dialog_layout, null);
	        dialog.addContentView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	        
	        View title_layout = window.findViewById(R.id.titlePanel);
	        // An empty title still counts as set and keeps the panel visible.
	        title_layout.setVisibility(mTitle == null ? View.GONE : View.VISIBLE);
	        
	        if(mTitle != null) {
	        	mTitleView = (TextView) window.findViewById(R.id.langsi_alert_title_msg);
	        	mTitleView.setText(mTitle);
	        }
	        
	        // Counts visible buttons; e.g. positive and negative set gives 2, while none set gives
	        // 0 and hides the whole button panel.
	        int button_count = 0;
	        
	        mButtonPositive = (Button) window.findViewById(R.id.langsi_alert_dialog_ok);
	        if (mButtonPositiveText != null) {
	        	mButtonPositive.setText(mButtonPositiveText);
	        	// The caller's listener runs first, then the dialog is dismissed whatever the
	        	// listener did.
	        	mButtonPositive.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mButtonPositiveListener != null){
							mButtonPositiveListener.onClick(mDialogInterface, DialogInterface.BUTTON_POSITIVE);
						}
						mDialogInterface.dismiss();
					}
				});
	        	button_count++;
	        } else {
	        	mButtonPositive.setVisibility(View.GONE);
	        }
	        
	        mButtonNeutral = (Button) window.findViewById(R.id.langsi_alert_dialog_middle);
	        if (mButtonNeutralText != null) {
	        	mButtonNeutral.setText(mButtonNeutralText);
	        	mButtonNeutral.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (mButtonNeutralListener != null){
							mButtonNeutralListener.onClick(mDialogInterface, DialogInterface.BUTTON_NEUTRAL);
						}
						mDialogInterface.dismiss();
					}
				});
	        	button_count++;
	        } else {
	        	mButtonNeutral.setVisibility(View.GONE);
	        }
	        
	        mButtonNegative = (Button) window.findViewById(R.id.langsi_alert_dialog_cancel);
	        if (mButtonNegativeText != null) {
	        	mButtonNegative.setText(mButtonNegativeText);
	        	window.findViewById(R.id.langsi_alert_dialog_cancel).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(mButtonNegativeListener != null) {
							mButtonNegativeListener.onClick(mDialogInterface, DialogInterface.BUTTON_NEGATIVE);
						}
						mDialogInterface.dismiss();
					}
				});
	        	button_count++;
	        } else {
	        	mButtonNegative.setVisibility(View.GONE);
	        }

	        View button_layout = window.findViewById(R.id.buttonPanel);
	        button_layout.setVisibility(button_count == 0 ? View.GONE : View.VISIBLE);
	        
	        LinearLayout contentPanel = (LinearLayout) window.findViewById(R.id.contentPanel);
	        // Runs after the buttons are looked up, so the edit field's listener finds
	        // mButtonPositive already set.
	        setupContent(contentPanel, window);
	        
	        FrameLayout customPanel = (FrameLayout) window.findViewById(R.id.customPanel);
	        if (mView != null) {
	        	FrameLayout custom = (FrameLayout) window.findViewById(R.id.custom);
	        	// The custom view fills the frame; spacing from the five-argument setView is
	        	// applied as padding on the frame, not on the view.
	        	custom.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	            if (mViewSpacingSpecified) {
	            	custom.setPadding(mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight,
	                        mViewSpacingBottom);
	            }
	        } else {
	            customPanel.setVisibility(View.GONE);
	        }
	        
	        dialog.setContentView(window);
	        // This link is what the dialog's forwarding methods read.
	        dialog.mBuilder = this;
	        setWindowAttr(dialog);
	        return dialog;
	    }
		
		/**
		 * Example: message null and edit text "abc" puts the edit layout in place of the scroll
		 * view and makes the content panel take the height left over (height 0, weight 1); message
		 * null and no edit text hides the whole content panel.
		 */
		private void setupContent(LinearLayout contentPanel, View window){
		    ScrollView scrollView = (ScrollView) window.findViewById(R.id.scrollView);
		    scrollView.setFocusable(false);
		    mMessageView = (TextView) window.findViewById(R.id.langsi_alert_dialog_msg);
		    if(mMessageView != null) {
		    	if (mMessage != null) {
		    		mMessageView.setText(mMessage);
		    		if(mMessageHint != null){
		    		    mMessageView.setHint(mMessageHint);
		    		}
		        } else {
		        	mMessageView.setVisibility(View.GONE);
		            // The message view leaves the scroll view, which is itself dropped below when
		            // an edit field replaces it.
		            scrollView.removeView(mMessageView);
		            if (mEditTextContent != null) {
		                createTextView();
		            }
		            if(mEditTextLayout != null){
		                contentPanel.removeView(window.findViewById(R.id.scrollView));
		                // Inflates again, replacing the layout and EditText made above; this
		                // second layout is the one added to the panel.
		                createTextView();
		                contentPanel.addView(mEditTextLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		                contentPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		            } else {
		            	contentPanel.setVisibility(View.GONE);
		            }
		        }
		    }
		}
		
		/**
		 * Enables the positive button only for non-empty content: "" disables it and "a" enables
		 * it; before create() mButtonPositive is null and nothing changes.
		 */
		EditTextLimited.OnInputListener inputListener = new EditTextLimited.OnInputListener() {
        	@Override
        	public void onInputChange(final String content) {
        		Button b = mButtonPositive;
        		if (b != null) {
        			boolean ok = null != content && !TextUtils.isEmpty(content);
            		b.setEnabled(ok);
        		}
        	}
        };
		
		/**
		 * Each call replaces mEditTextLayout and mEditText; the listener is attached before the
		 * initial text is set.
		 */
		private void createTextView() {
		    mEditTextLayout = mInflater.inflate(R.layout.goform_alert_dialog_edittext, null); 
		    mEditText = (EditTextLimited) mEditTextLayout.findViewById(R.id.editTextId);
            if (mEditText != null) {
                mEditText.setInputLister(inputListener);
                mEditText.setText(mEditTextContent);
            }
		}
		
		/**
		 * Unknown constants give null; before create() all three are null, and after it a hidden
		 * button is still returned.
		 */
		public Button getButton(int whichButton) {
	        Button button = null;
	        switch (whichButton) {
	            case DialogInterface.BUTTON_POSITIVE:
	                button = mButtonPositive;
	                break;
	            case DialogInterface.BUTTON_NEUTRAL:
	                button = mButtonNeutral;
	                break;
	            case DialogInterface.BUTTON_NEGATIVE:
	                button = mButtonNegative;
	                break;
	        }
	        return button;
	    }
		
		public EditText getEditText() {
            return mEditText;
        }
	
		public String getEditTextContent() {
            // E.g. "  ab " gives "ab"; only whitespace gives "".
            return mEditText != null ? mEditText.getText().toString().trim() : null;
        }
		
		/**
		 * The returned dialog is only scheduled; it becomes visible about 200 ms later, not on
		 * return.
		 */
		public GoformAlertDialog show() {
	        final GoformAlertDialog dialog = create();
	        dialog.show();
	        return dialog;
	    }
		
	}

}
