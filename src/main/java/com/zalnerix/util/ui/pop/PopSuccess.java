package com.zalnerix.util.ui.pop;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalnerix.R;

public class PopSuccess
{
	private int status;// 0-关闭;1-显示
	protected Dialog dialog;
	protected Activity activity;
	protected View view;

	private DialogInterface.OnDismissListener onDismissListener;
	private final Handler handler = new Handler();

	public PopSuccess(Activity activity)
	{
		this(activity, null);
	}

	public PopSuccess(Activity activity, String content)
	{
		status = 0;
		this.activity = activity;
		view = LayoutInflater.from(activity).inflate(R.layout.pop_dialog_success, null);
		if (content == null)
		{
			// Default text used when no content is given.
			content = "保存成功";
		}
		TextView tvMsg = (TextView) view.findViewById(R.id.tvContent);
		tvMsg.setText(content);
	}

	public PopSuccess setOnDismissListener(DialogInterface.OnDismissListener onDismissListener)
	{
		this.onDismissListener = onDismissListener;

		return this;
	}

	public void show()
	{
		showCenter();
	}

	protected void showCenter()
	{
		status = 1;
		if (dialog == null)
		{
			dialog = new Dialog(activity, R.style.TANCStyle);
			dialog.setCancelable(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// Any dismissal, including back or outside cancel, resets status so the
					// pending timer does nothing.
					status = 0;
					if (onDismissListener != null)
					{
						onDismissListener.onDismiss(dialog);
					}
				}
			});
			// The dialog and its content are built on the first show; later shows reuse both.
			dialog.show();
			dialog.setContentView(view);
		}
		else
		{
			dialog.show();
		}		
		// Auto-closes 1000 ms after each show unless already closed. A show cancels the timer of
		// the show before.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (status == 1)
					dismiss();
			}
		}, 1000);
	}

	public void dismiss()
	{
		// Skipped once the activity's destroy has taken the dialog's window away, so a late timer
		// does not touch a dialog whose window is gone.
		if ((dialog != null) && dialog.getWindow().getDecorView().getParent() != null)
		{
			dialog.dismiss();
		}
	}
}
