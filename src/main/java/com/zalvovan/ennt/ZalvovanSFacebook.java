/*
 * Connects a native game layer to Facebook for profile lookup, link sharing, and a paged friend
 * list enriched with player IDs. Initialize must store an Activity first, because UI work is
 * posted through it and silently dropped without it. A friend fetch clears two shared static lists
 * and loads one Graph API page into them. It then drains FacebookIDList in batches of up to 50
 * through Facebook.requestProfiles, adding player IDs to the matching profiles, and finally
 * reports the profiles and the next-page cursor through OnRequestFriendsProfile. Overlapping
 * fetches would share and clear the same lists.
 */
package com.zalvovan.ennt;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zalvovan.Facebook;
import com.zalvovan.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ZalvovanSFacebook
{
	private static String TAG = "NEO-NETMARBLES-FACEBOOK";

	// 스레드 안에서 UI를 다루는 작업을 수행하기 위해 생성
	private static Activity ms_context = null;
	/**
	 * Does nothing when Initialize has not run, so the caller gets no callback for the dropped
	 * work.
	 */
	static private void _RunOnUiThread(Runnable a_runnable) {
		if (ms_context == null)	return;
		ms_context.runOnUiThread(a_runnable);
	}

	// 0. 초기화 ------------------------------------------------------------------
	static public void Initialize(Context a_context) {
		// The context must actually be an Activity, or this cast throws ClassCastException.
		ms_context = (Activity)a_context;
	}

	// 1-1. 내 프로필 정보
	static public native void OnRequestMyProfile(boolean a_success, List<String> a_list);
	/**
	 * Not posted to the UI thread and not dependent on Initialize. The result goes to the native
	 * side as a list on success, or as null on failure.
	 */
	static public void requestMyProfile() {
		Facebook.requestMyProfile(new Facebook.RequestMyProfileListener() {
			@Override public void onReceived(Result a_result, final Facebook.FacebookProfile a_profile) {
				if (a_result.isSuccess()) {
					Log.e(TAG, "requestMyProfile success.");

					String l_playerID = a_profile.getPlayerID();
					String l_facebookID = a_profile.getFacebookID();
					String l_name = a_profile.getName();
					String l_profileImageURL = a_profile.getProfileImageURL();
					String l_profileThumbnailImageURL = a_profile.getProfileThumbnailImageURL();

					Log.e(TAG, "playerID : " + l_playerID);
					Log.e(TAG, "facebookID : " + l_facebookID);
					Log.e(TAG, "name : " + l_name);
					Log.e(TAG, "profileImageURL : " + l_profileImageURL);
					Log.e(TAG, "profileThumbnailImageURL : " + l_profileThumbnailImageURL);

					// The native side reads fields by position: playerID, facebookID, name, image
					// URL, thumbnail URL.
					List<String> list = new ArrayList<String>();
					list.add(l_playerID);
					list.add(l_facebookID);
					list.add(l_name);
					list.add(l_profileImageURL);
					list.add(l_profileThumbnailImageURL);

					OnRequestMyProfile(true, list);
				}
				else {
					Log.i(TAG, "requestMyProfile fail. " + a_result);
					OnRequestMyProfile(false, null);
				}
			}
		});
	}

	// 2. 피드 업로드
	public static native void OnPostFeedSuccess();
	/**
	 * Opens the web share dialog with a_URL as the link and a_msg as the quote. Nothing happens if
	 * Initialize has not stored an Activity.
	 */
	static public void postFeed(final String a_msg, final String a_URL) {
		_RunOnUiThread(new Runnable() {
			public void run() {
				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(a_URL))
						.setQuote(a_msg)
						.build();

				ShareDialog shareDialog = new ShareDialog(ms_context);
				shareDialog.show(content, ShareDialog.Mode.WEB);

			}
		});


	}

	public static void postPhoto () {

	}

	/**
	 * Posts a fixed description and link. The outcome is only logged, and nothing is reported to
	 * the native side.
	 */
	static public void postFeedUUI(String a_msg) {
		Map<String, String> params = new HashMap<String, String>();
		{
			params.put("description", "LineageII revolution testChar Level 10 - server"); // description

			Facebook.postStatusUpdate(null, null, "http://forum.example/game/lineageII?languageCd=ko_KR", null, null, params, new Facebook.PostStatusUpdateListener() {
				@Override
				public void onPost(Result a_result) {
					if (a_result.isSuccess()) {
						Log.e(TAG, "postFeed success.");
					}
					else {
						Log.e(TAG, "postFeed fail. " + a_result);
					}
				}
			});
		}
	}

	// 3. 친구 요청
	static  public native void OnRequestFriendsProfile(boolean a_success, List<List<String>> a_list, String a_AfterToken);

	/**
	 * Queue of friend IDs still waiting for a player-ID lookup. Batches are removed from its front
	 * as they are sent.
	 */
	static private List<String> FacebookIDList = new ArrayList<String>();
	/**
	 * One list per friend, holding [id, name, picture URL], with the player ID appended at index 3
	 * when one is found.
	 */
	static private List<List<String>> FriendProfileList = new ArrayList<List<String>>();

	/**
	 * Clears both lists first so that each page starts with no profiles left over from an earlier
	 * fetch.
	 */
	static private void requestFriendsForFacebook(int a_count, String a_AfterToken) {
		Log.e(TAG, "requestFriendsForFacebook");

		ZalvovanSFacebook.FriendProfileList.clear();
		ZalvovanSFacebook.FacebookIDList.clear();
		_graphRequestFriends(a_count,a_AfterToken);
	}

	/**
	 * Appends playerID to the first profile whose stored ID is == facebookID, then stops. The IDs
	 * passed in come from the same l_id String objects stored in both lists, so the identity
	 * comparison finds them.
	 */
	public static void _setPlayerID(String facebookID, String playerID) {
		for(int i = 0;i < FriendProfileList.size();i++) {
			if(FriendProfileList.get(i).get(0) == facebookID) {
				Log.e(TAG, "requestPlayerId  : " + playerID);
				ZalvovanSFacebook.FriendProfileList.get(i).add(playerID);
				break;
			}
		}
	}

	/**
	 * Requests one page of up to a_count friends, continuing after a_AfterToken when it is
	 * non-empty. a_AfterToken must not be null, because isEmpty is called on it.
	 */
	private static void _graphRequestFriends(int a_count, String a_AfterToken) {
		_RunOnUiThread(new Runnable() {
			public void run() {
				GraphRequest request = GraphRequest.newMyFriendsRequest(
					AccessToken.getCurrentAccessToken(),
					new GraphRequest.GraphJSONArrayCallback() {
						@Override
						public void onCompleted(JSONArray array, GraphResponse response) {
							Log.e(TAG, "requestFriendsForFacebook onCompleted = " + array);

							// A missing array reports failure with an empty cursor and skips the
							// player-ID lookup.
							if (array == null) {
								OnRequestFriendsProfile(false, null, "");
								return;
							}

							for (int i = 0; i < array.length(); i++) {
								JSONObject friend = array.optJSONObject(i);
								String l_name = friend.optString("name");
								String l_id = friend.optString("id");

								// A friend without picture.data.url keeps an empty URL, so the
								// list still has three elements.
								String picture_url = "";
								try {
									picture_url = friend.getJSONObject("picture").getJSONObject("data").getString("url");
								} catch (JSONException e) {
									e.printStackTrace();
								}

								List<String> l_sublist = new ArrayList<String>();
								l_sublist.add(l_id);
								l_sublist.add(l_name);
								l_sublist.add(picture_url);

								ZalvovanSFacebook.FacebookIDList.add(l_id);
								ZalvovanSFacebook.FriendProfileList.add(l_sublist);
							}
							// The cursor stays empty unless paging.next is non-empty and
							// cursors.after exists. An empty cursor tells the native side there is
							// no further page.
							String afterToken = "";
							JSONObject l_PagingJsonObject = response.getJSONObject();
							if(l_PagingJsonObject != null)
							{
								JSONObject l_PagingValueJsonObject = l_PagingJsonObject.optJSONObject("paging");
								if(l_PagingValueJsonObject != null)
								{
									String pagingValue = l_PagingValueJsonObject.optString("next");

									if(!pagingValue.isEmpty())
									{
										JSONObject l_cursorsJsonObject = l_PagingValueJsonObject.optJSONObject("cursors");
										if(l_cursorsJsonObject != null)
										{
											afterToken = l_cursorsJsonObject.optString("after");
										}
									}
								}
							}
							// Player IDs are resolved before anything is reported, so
							// OnRequestFriendsProfile fires only once the lookup loop ends.
							requestPlayerIDStart(afterToken);
						}
					}
				);
				Bundle parameters = new Bundle();
				parameters.putString("fields", "picture,name,id");
				parameters.putInt("limit", a_count);
				if(!a_AfterToken.isEmpty()) {
					Log.e(TAG, "requestFriendsForFacebook-afterToken = " + a_AfterToken);
					parameters.putString("after", a_AfterToken);
				}
				request.setParameters(parameters);
				request.executeAsync();

			}
		});
	}

	static  public void requestPlayerIDStart(String a_AfterToken) {
		Log.e(TAG, "requestPlayerIDStart ===");

		_requestPlayerIDContinue(a_AfterToken);
	}

	public static void _requestPlayerIDContinue(final String afterToken) {
		Log.e(TAG, "_requestPlayerIDContinue -> AfterToken = " + afterToken);

		// Ends the loop: once the queue is empty, the collected profiles are reported as a success
		// together with the page cursor.
		if (ZalvovanSFacebook.FacebookIDList.size() == 0) {
			ZalvovanSFacebook.OnRequestFriendsProfile(true, ZalvovanSFacebook.FriendProfileList, afterToken);
			return;
		}

		// Request player IDs in batches of at most 50 Facebook IDs
		final List<String> _facebookIDList = new ArrayList<String>();
		// Takes at most 50 IDs from the front and then removes that many. For example, 120 IDs are
		// sent as batches of 50, 50 and 20, and the fourth call finds the queue empty and reports.
		for(int i = 0;i < FacebookIDList.size() && i < 50;i++)
			_facebookIDList.add(FacebookIDList.get(i));
		for(int i = 0;i < _facebookIDList.size();i++) {
			FacebookIDList.remove(0);
		}
		Facebook.requestProfiles(_facebookIDList, new Facebook.RequestProfilesListener() {
			@Override
			public void onReceived(Result a_result, final Map<String, String> a_map) {
				Log.e(TAG, "requestPlayerIdmap  : " + a_map+ " count : " + _facebookIDList.size());
				if (a_result.isSuccess()) {
					for (int i = 0; i < _facebookIDList.size(); i++) {
						String facebookID = _facebookIDList.get(i);
						if (a_map.containsKey(facebookID)) {
							ZalvovanSFacebook._setPlayerID(facebookID, a_map.get(facebookID));
						}
					}
					// Recurses from the callback for the next batch, so only one requestProfiles
					// call is outstanding at a time.
					ZalvovanSFacebook._requestPlayerIDContinue(afterToken);
				} else {
					// Every failure code, listed or not, reports failure with the profiles
					// gathered so far and an empty cursor, and the remaining batches are
					// abandoned.
					if(a_result.getCode() == 196609) {
						ZalvovanSFacebook.OnRequestFriendsProfile(false, ZalvovanSFacebook.FriendProfileList, "");
					}
					else if(a_result.getCode() == 196610) {
						ZalvovanSFacebook.OnRequestFriendsProfile(false, ZalvovanSFacebook.FriendProfileList, "");
					}
					else if( a_result.getCode() == 65539) {
						ZalvovanSFacebook.OnRequestFriendsProfile(false, ZalvovanSFacebook.FriendProfileList, "");
					}
					else if( a_result.getCode() == 65540) {
						ZalvovanSFacebook.OnRequestFriendsProfile(false, ZalvovanSFacebook.FriendProfileList, "");
					}
					else if( a_result.getCode() == 65538) {
						ZalvovanSFacebook.OnRequestFriendsProfile(false, ZalvovanSFacebook.FriendProfileList, "");
					}
					else if( a_result.getCode() == 196613) {
						ZalvovanSFacebook.OnRequestFriendsProfile(false, ZalvovanSFacebook.FriendProfileList, "");
					}
					else {
						ZalvovanSFacebook.OnRequestFriendsProfile(false, ZalvovanSFacebook.FriendProfileList, "");
					}
				}
			}
		});
	}

	// 4. 초대
	public static void requestInviters() {
	}
	public static void deleteInviters() {
	}


	public static void openInviteDialog() {
	}
	public static void inviteFriends(String a_invite_title, String a_invite_msg) {
	}
};
