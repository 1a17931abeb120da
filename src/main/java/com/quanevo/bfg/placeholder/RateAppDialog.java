package com.quanevo.bfg.placeholder;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quanevo.cc5.R;

public class RateAppDialog extends DialogFragment
{
    @Override
    public int getTheme() {
        return R.style.MyAnimation_Window;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog exists only after onCreateDialog, so the animation is set here rather than in
        // onCreate.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.MyAnimation_Window;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final GameActivity activity = App.getApp().getGameActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View dialogView  = inflater.inflate(R.layout.rate_dialog, null);
		builder.setView(dialogView);

		// Set text
		TextView textView = dialogView.findViewById(R.id.rate_dialogText);
		textView.setText(R.string.rate_my_app_dialog_title_label);

		// Buttons
		Button ok = dialogView.findViewById(R.id.rate_dialog_btn_ok);
		Button cancel = dialogView.findViewById(R.id.rate_dialog_btn_cancel);
		Button dontAskAgain =  dialogView.findViewById(R.id.rate_dialog_btn_dont_ask);

		// After pressing OK button open app in google play
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Open application on google play
				activity.rateApp();
				getDialog().cancel();
			}
		});

		// Cancel button
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getDialog().cancel();
			}
		});

		// "Don't ask again" button
		dontAskAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Increase the "never rate" counter
				int timesDialogWasAsked = GameActivity.m_SharedPreferences.getInt("never_rate_dialog", 0) + 1;
				SharedPreferences.Editor editor = GameActivity.m_SharedPreferences.edit();

				editor.putInt("never_rate_dialog", timesDialogWasAsked);
				// commit writes synchronously on the UI thread, so the value is saved before the
				// dialog closes.
				editor.commit();

				getDialog().cancel();
			}
		});
		return builder.create();
	}

}
