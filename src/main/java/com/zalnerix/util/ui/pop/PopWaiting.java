package com.zalnerix.util.ui.pop;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalnerix.R;

public class PopWaiting
{
	protected Dialog dialog;
	protected Activity activity;
	protected View view;

	public PopWaiting(Activity activity)
	{
		this(activity, null);
	}

	public PopWaiting(Activity activity, String content)
	{
		this.activity = activity;
		view = LayoutInflater.from(activity).inflate(R.layout.pop_dialog_waiting, null);
		if (content == null)
		{
			// Default text used when no content is given.
			content = "图片下载中";
		}
		TextView tvMsg = (TextView) view.findViewById(R.id.tvContent);
		tvMsg.setText(content);
	}

	public void show()
	{
		showCenter();
	}

	protected void showCenter()
	{
		// Created on the first show and reused afterwards.
		if (dialog == null)
		{
			dialog = new Dialog(activity, R.style.TANCStyle);
			// Back press cannot close it, so the caller must call dismiss().
			dialog.setCancelable(false);
			dialog.show();
			dialog.setContentView(view);
		}
		else
		{
			dialog.show();
		}
	}

	public void dismiss()
	{
		// Does nothing before the first show, or once the activity's destroy has taken the dialog's
		// window away; a finishing activity, or one in its onDestroy, still has it closed.
		if (dialog != null && dialog.getWindow().getDecorView().getParent() != null)
			dialog.dismiss();
	}
}
