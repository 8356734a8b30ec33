/*
 * Reacts to group events from the Easemob chat SDK by asking the server again for the logged-in
 * user's details and contact list. Three callbacks trigger this: an invitation received, this user
 * removed from a group, and a group destroyed. Each of them sends a /getUserDetail request and
 * then a /getContactsList request, and the other callbacks do nothing. Both requests carry the
 * same session fields, read from SessionStore and CCApplication, and go through ContactsListTask
 * with the Context given to the constructor.
 */
package com.hx.parenting.listener;

import android.content.Context;

import com.easemob.EMGroupChangeListener;
import com.hx.wwy.CCApplication;
import com.hx.parenting.asynctask.ContactsListTask;
import com.hx.wwy.util.SessionStore;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupChangeListener implements EMGroupChangeListener {

	private Context context;

	public MyGroupChangeListener(Context context) {
		this.context = context;
	}

	@Override
	public void onInvitationReceived(String groupId, String inviter,
			String reason, String groupName) {

		// Membership may have changed, so both the user detail and the contact list are requested
		// again; onUserRemoved and onGroupDestroy make the same pair of calls.
		fetchUserDetail(context);

		fetchContactsList(context);

	}

	@Override
	public void onInvitationAccpted(String groupId, String invitee,
			String reason) {

	}

	@Override
	public void onInvitationDeclined(String groupId, String invitee,
			String reason) {

	}

	@Override
	public void onUserRemoved(String groupId, String groupName) {

		fetchUserDetail(context);

		fetchContactsList(context);

	}

	@Override
	public void onGroupDestroy(String groupId, String groupName) {

		fetchUserDetail(context);

		fetchContactsList(context);

	}

	@Override
	public void onApplicationReceived(String groupId, String groupName,
			String applyer, String reason) {

	}

	@Override
	public void onApplicationAccept(String groupId, String groupName,
			String accepter) {

	}

	@Override
	public void onApplicationDeclined(String groupId, String groupName,
			String decliner, String reason) {

	}

	/**
	 * Builds the session payload and posts it to /getContactsList, passing this listener and the
	 * context to ContactsListCallback. The userId here comes from SessionStore, while
	 * fetchUserDetail reads it from the logged-in user.
	 */
	private void fetchContactsList(Context context) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", SessionStore.getInstance(context)
					.getUserId());
			jsonObject.put("sessionId", SessionStore.getInstance(context)
					.getSessionId());
			jsonObject.put("clientId", CCApplication.getInstance()
					.getClientId());
			jsonObject.put("mobileType", "ANDROID");
			jsonObject.put("versionNumber", String.valueOf(CCApplication
					.getInstance().getVersionCode()));

			ContactsListTask contactsListTask = new ContactsListTask(
					jsonObject, new ContactsListCallback(this, context),
					context);
			contactsListTask
					.execute("/getContactsList");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void fetchUserDetail(Context context) {

		// With no logged-in user nothing is sent, since the userId and roleCode below both come
		// from that user.
		if (CCApplication.getInstance().getLoginUser() != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userId", CCApplication.getInstance()
						.getLoginUser().getUserId());
				jsonObject.put("sessionId", SessionStore.getInstance(context)
						.getSessionId());
				jsonObject.put("clientId", CCApplication.getInstance()
						.getClientId());
				jsonObject.put("mobileType", "ANDROID");
				jsonObject.put("versionNumber", String.valueOf(CCApplication
						.getInstance().getVersionCode()));
				jsonObject.put("roleCode", CCApplication.getInstance()
						.getLoginUser().getRoleCode());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ContactsListTask contactsListTask = new ContactsListTask(
					jsonObject, new UserDetailCallback(this), context);
			contactsListTask
					.execute("/getUserDetail");
		}

	}

}
