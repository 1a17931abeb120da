package com.zoho.gc.livechat.asap;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** Stand-in for the Zoho chat SDK's chat screen: shows who chats with which bot, and closes. */
public class ChatFragment extends Fragment {
	public static final String ARG_ORG_ID = "orgId", ARG_BOT_ID = "botId", ARG_USER_ID = "userId", ARG_DOMAIN = "domain";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setClickable(true);
		TextView text = new TextView(getContext());
		text.setTextColor(Color.BLACK);
		text.setText("Support chat\nOrganisation: " + args.getString(ARG_ORG_ID) + "\nBot: " + args.getString(ARG_BOT_ID)
				+ "\nPlayer: " + args.getString(ARG_USER_ID) + "\nService: " + args.getString(ARG_DOMAIN)
				+ "\n\nThe chat service can't be reached from here.");
		Button close = new Button(getContext());
		close.setText("Close");
		close.setOnClickListener(v -> getParentFragmentManager().beginTransaction().remove(this).commit());
		layout.addView(text);
		layout.addView(close);
		return layout;
	}
}
