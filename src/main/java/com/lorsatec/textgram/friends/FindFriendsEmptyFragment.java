/*
 * Presents a panel of ways to find friends. Contacts and invite open dialog fragments with slide
 * animations, name search opens SearchFriendsByNameActivity, and the three social networks go
 * through checkSnsState. That method reads the stored account for the network and either opens
 * FindFriendsResultActivity at once or runs authorization first, passing the network as an int
 * extra. The panel is made visible each time the view is created, and hide() collapses it.
 */
package com.lorsatec.textgram.friends;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorsatec.textgram.R;
import com.lorsatec.textgram.db.SnsDbHelper;
import com.lorsatec.textgram.oauth20.BindCallback;
import com.lorsatec.textgram.oauth20.SNSTemplete;
import com.lorsatec.textgram.oauth20.Utils;

public class FindFriendsEmptyFragment extends Fragment implements
		View.OnClickListener {
	View contacts;
	View facebook;
	View twitter;
	View sina;
	View name;
	View invite;
	int type = 0; // 1-sina微博,2-facebook,3-twitter
	View panel;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_fragment_findfriends,
				container, false);
		panel = view.findViewById(R.id.findfriend_layout_panel);
		panel.setVisibility(View.VISIBLE);
		contacts = view.findViewById(R.id.contact_friends);
		facebook = view.findViewById(R.id.facebook_friends);
		twitter = view.findViewById(R.id.twitter_friends);
		sina = view.findViewById(R.id.sina_friends);
		name = view.findViewById(R.id.name_friends);
		invite = view.findViewById(R.id.invite_friends);
		contacts.setOnClickListener(FindFriendsEmptyFragment.this);
		facebook.setOnClickListener(FindFriendsEmptyFragment.this);
		twitter.setOnClickListener(FindFriendsEmptyFragment.this);
		sina.setOnClickListener(FindFriendsEmptyFragment.this);
		name.setOnClickListener(FindFriendsEmptyFragment.this);
		invite.setOnClickListener(FindFriendsEmptyFragment.this);
		return view;
	}

	private final void checkSnsState(final String snsName) {

		SNSTemplete sina = Utils.getSnsEntry(snsName);
		SnsDbHelper.Model model = Utils.getSnsById_NAME(getActivity(), snsName);
		// Names other than these three leave type unchanged, so the previous value is sent.
		if (snsName.equals("sina")) {
			type = 1;
		} else if (snsName.equals("facebook")) {
			type = 2;
		} else if (snsName.equals("twitter")) {
			type = 3;
		}

		// A non-empty stored access token sends the user straight to the result screen without
		// authorizing.
		if (!TextUtils.isEmpty(model.accessToken)) {
			Intent intent = new Intent(getActivity(),
					FindFriendsResultActivity.class);
			intent.putExtra("type", type);
			getActivity().startActivity(intent);
		} else {
			// On success the returned model is inserted with SnsDbHelper and the result screen
			// opens with the same type extra. On failure a toast shows R.string.bangdingshibai and
			// nothing opens.
			sina.doAuthorize(getActivity(), new BindCallback() {

				@Override
				public void bindSuccess(SnsDbHelper.Model model) {
					SnsDbHelper dbHelper = SnsDbHelper
							.getInstance(getActivity());
					dbHelper.insert(model);

					Intent intent = new Intent(getActivity(),
							FindFriendsResultActivity.class);
					intent.putExtra("type", type);
					getActivity().startActivity(intent);

				}

				@Override
				public void bindFail() {
					Toast.makeText(getActivity(), R.string.bangdingshibai, 1000)
							.show();
				}
			});

		}
	}

	/**
	 * Both dialogs are shown under the tag "dialog", in a new transaction from the activity's
	 * support fragment manager.
	 */
	@Override
	public void onClick(View v) {
		if (v == contacts) {
			GetContactsDialogFragment dialogMarkFragment = new GetContactsDialogFragment();
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			dialogMarkFragment.show(ft, "dialog");
		} else if (v == facebook) {
			checkSnsState("facebook");
		} else if (v == twitter) {
			checkSnsState("twitter");
		} else if (v == sina) {
			checkSnsState("sina");
		} else if (v == name) {
			Intent intent = new Intent(getActivity(),
					SearchFriendsByNameActivity.class);
			getActivity().startActivity(intent);
		} else if (v == invite) {
			InviteFriendsDialogFragment dialogMarkFragment = new InviteFriendsDialogFragment();
			FragmentTransaction ft = getActivity()
					.getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			dialogMarkFragment.show(ft, "dialog");
		}
	}

	/**
	 * panel is null until onCreateView runs, so calling hide earlier does nothing.
	 */
	public void hide() {
		if (panel != null) {
			panel.setVisibility(View.GONE);
		}
	}
}
