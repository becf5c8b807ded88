/*
 * Reads and updates fields of the logged-in user held by GoFormApplication. The two saveUserBasic
 * overloads send a UserBean carrying the uid, the phone and only the changed fields through
 * UserUpdateAPI. On a non-null response they apply the same fields to the cached user and store it
 * again before calling back. getUserInfo reloads the whole user by user name and replaces the
 * cached one. A single lazily created instance serves the instance methods, and results arrive
 * through Callback.
 */
package com.garrilor.goform.common;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.api.GetUserInfoAPI;
import com.garrilor.goform.net.api.UserUpdateAPI;

import java.util.Map;
import java.util.Set;

public class UserBasicDataUtils {
	
	private static UserBasicDataUtils instance;
	
	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	public static UserBasicDataUtils getInstance() {
		if (instance == null) {
			instance = new UserBasicDataUtils();
		}
		return instance;
	};

	private UserBasicDataUtils() {}
	
	/**
	 * Returns null when nobody is logged in, otherwise whatever the user bean holds for the tag.
	 */
	public String getUserData(final String tag) {
		UserBean user = GoFormApplication.getInst().getLoginUser();
		if(user == null)
			return null;
		else
			return user.getValue(tag);
	}
	
	public void saveUserBasic(final Map<String, String> values, final Callback callback) {
		UserBean user = GoFormApplication.getInst().getLoginUser();
		
		// With no logged-in user it returns without calling the callback, unlike getUserInfo,
		// which reports onFailed.
		if(user == null)
			return;
		
		// Only uid, phone and the given fields go into the request bean, so other fields of the
		// cached user are not sent.
		UserBean ub = new UserBean(user.getUid(), user.getPhone());
		Set<String> keys = values.keySet();
		for(String s:keys) {
			String value = values.get(s);
			ub.setValue(s, value);
		}
		
		UserUpdateAPI api = new UserUpdateAPI(ub);
		api.setCallback(new BasicResponse.APIFinishCallback() {
			@Override
			public void OnRemoteApiFinish(BasicResponse basicResponse,
					String strErrorMessage) {
				// A null response is the only failure signal checked and strErrorMessage is not
				// used; the cached user changes only after a non-null response.
				if (basicResponse != null) {
					Set<String> keys = values.keySet();
					for(String s:keys) {
						String value = values.get(s);
						user.setValue(s, value);
					}
					GoFormApplication.getInst().setLoginUser(user);
					if(callback != null) callback.onSuccess(user);
				} else {
					if(callback != null) callback.onFailed();
				}
			}
		});
		APIClient.execute(api);
	}

	public void saveUserBasic(final String tag, final String value, final Callback callback) {
		UserBean user = GoFormApplication.getInst().getLoginUser();
		
		if(user == null)
			return;
		
		// Single-field form of the map overload, with the same request shape and the same cache
		// update on success.
		UserBean ub = new UserBean(user.getUid(), user.getPhone());
		ub.setValue(tag, value);
		
		UserUpdateAPI api = new UserUpdateAPI(ub);
		api.setCallback(new BasicResponse.APIFinishCallback() {
			@Override
			public void OnRemoteApiFinish(BasicResponse basicResponse,
					String strErrorMessage) {
				if (basicResponse != null) {
					user.setValue(tag, value);
					GoFormApplication.getInst().setLoginUser(user);
					if(callback != null) callback.onSuccess(user);
				} else {
					if(callback != null) callback.onFailed();
				}
			}
		});
		APIClient.execute(api);
	}
	
	public static void getUserInfo(final Callback callback) {
		
		UserBean user = GoFormApplication.getInst().getLoginUser();
		if(user == null) {
			if(callback != null) callback.onFailed();
			return;
		}
			
		GetUserInfoAPI api = new GetUserInfoAPI(user.getUserName());
		api.setCallback(new BasicResponse.APIFinishCallback() {
			@Override
			public void OnRemoteApiFinish(BasicResponse basicResponse, String strErrorMessage) {
				if (basicResponse != null) {
					GetUserInfoAPI.GetUserInfoAPIResponse response = (GetUserInfoAPI.GetUserInfoAPIResponse)basicResponse;
					// A response without a user is treated as failure and leaves the cached user
					// untouched.
					if(response.user == null) {
						if(callback != null) callback.onFailed();
					} else {
						GoFormApplication.getInst().setLoginUser(response.user);
						if(callback != null) callback.onSuccess(response.user);
					}
				} else {
					if(callback != null) callback.onFailed();
				}
			}
		});
		APIClient.execute(api);
		
	}
	
	/**
	 * onSuccess receives the updated or reloaded user; onFailed carries no reason.
	 */
	public static interface Callback {
		public void onSuccess(final UserBean user);
		public void onFailed();
	}

}
