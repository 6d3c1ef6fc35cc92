/*
 * Shows a short text in a transparent, untitled dialog that closes on any touch of its view.
 * newInstance stores the text in the arguments, onCreate reads it back, and onActivityCreated puts
 * it into the inflated view and installs the touch handler. Dismissal is reported to an optional
 * listener.
 */
package com.rallevia.android.sdk.gift.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.rallevia.android.sdk.R;

import java.lang.ref.WeakReference;

public class TipDialogFragment extends DialogFragment
{
	//提示内容
	public TextView mContentTextview;
	public String mContent;

	public View rootView;
	
	/**
	 * Holds the fragment weakly, so a queued message does not keep a dismissed dialog alive.
	 * dismissAllowingStateLoss closes it even after the host has saved its state.
	 */
	public static class DismissHandler extends Handler {
		public WeakReference<TipDialogFragment> mFragmentRef;

		public DismissHandler(TipDialogFragment dialog) {
			mFragmentRef = new WeakReference<TipDialogFragment>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogFragment dialog = mFragmentRef.get();
			if (dialog != null) {
			   dialog.dismissAllowingStateLoss();
			}
		}
	};

	public TipDialogFragment()
	{
		super();
		// handler that dismisses this dialog; the instance is not kept
		new DismissHandler(this);
	}

	/**
	 * Creates a dialog that shows the given content.
	 */
	public static TipDialogFragment newInstance(String content) {
		TipDialogFragment instance = new TipDialogFragment();
		Bundle args = new Bundle();
		// The text is kept in the arguments under "content", so it survives fragment recreation
		// and is read back in onCreate.
		args.putString("content", content);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView has set rootView and after onCreate has read mContent.
		mContentTextview = rootView.findViewById(R.id.hw_dialog_fragment_content);
		mContentTextview.setText(mContent);
		setupTouchToDismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.QGTransparent);// style which have no title and transparent background
		Bundle args = getArguments();
		if (args != null){
			mContent = args.getString("content");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The two-argument inflate attaches the layout to container whenever container is
		// non-null.
		rootView = inflater.inflate(R.layout.hw_dialog_fragment_info, container);
		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The listener is optional; the dialog dismisses either way.
		if (dismissListener == null) return;
		dismissListener.onDismiss(dialog);
	}

	public DialogInterface.OnDismissListener dismissListener;

	/**
	 * Dismisses the dialog when its view is touched.
	 */
	public void setupTouchToDismiss()
	{
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				 // Any touch event, including the first press, dismisses the dialog, and returning
				 // true consumes it.
				 dismiss();
				return true;
			}
		});
	}
}
