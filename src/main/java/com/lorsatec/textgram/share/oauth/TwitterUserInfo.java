/*
 * Converts a twitter4j User into a JSONObject keyed by the field names of Twitter's REST user
 * object, so code expecting that JSON shape can consume a twitter4j result. Most values are copied
 * straight from User getters, while several flags are fixed constants rather than read from the
 * user. Any JSONException from put discards the partial object and returns null, so callers must
 * handle a null result.
 */
package com.lorsatec.textgram.share.oauth;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.User;

public class TwitterUserInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public static JSONObject getTwitterUserJson(User user){
		JSONObject twitterUserJO = new JSONObject();
		try {
			twitterUserJO.put("id", user.getId());
			twitterUserJO.put("statuses_count", user.getStatusesCount());
			// default_profile, default_profile_image and profile_use_background_image are always
			// true, and following, notifications, is_translator and show_all_inline_media are
			// always false, whatever the user's real settings.
			twitterUserJO.put("default_profile", true);
			twitterUserJO.put("profile_background_tile", user.isProfileBackgroundTiled());
			twitterUserJO.put("verified",user.isVerified());
			twitterUserJO.put("time_zone", user.getTimeZone());
			twitterUserJO.put("location", user.getLocation());
			twitterUserJO.put("profile_sidebar_fill_color", user.getProfileSidebarFillColor());
			twitterUserJO.put("following", false);
			twitterUserJO.put("utc_offset", user.getUtcOffset());
			twitterUserJO.put("name", user.getName());
			twitterUserJO.put("listed_count", user.getListedCount());
			twitterUserJO.put("follow_request_sent", user.isFollowRequestSent());
			twitterUserJO.put("friends_count", user.getFriendsCount());
			twitterUserJO.put("protected", user.isProtected());
			twitterUserJO.put("profile_background_color", user.getProfileBackgroundColor());
			twitterUserJO.put("notifications", false);
			twitterUserJO.put("is_translator", false);
			twitterUserJO.put("profile_background_image_url", user.getProfileBackgroundImageUrl());
			// The https and plain image keys both receive the same getProfileImageURL value; the
			// two background image keys likewise share one getter.
			twitterUserJO.put("profile_image_url_https", user.getProfileImageURL());
			twitterUserJO.put("profile_link_color", user.getProfileLinkColor());
			twitterUserJO.put("description", user.getDescription());
			twitterUserJO.put("profile_background_image_url_https", user.getProfileBackgroundImageUrl());
			twitterUserJO.put("default_profile_image", true);
			twitterUserJO.put("profile_image_url", user.getProfileImageURL());
			twitterUserJO.put("contributors_enabled", user.isContributorsEnabled());
			twitterUserJO.put("followers_count", user.getFollowersCount());
			twitterUserJO.put("profile_use_background_image", true);
			twitterUserJO.put("favourites_count", user.getFavouritesCount());
			twitterUserJO.put("geo_enabled", user.isGeoEnabled());
			twitterUserJO.put("lang",user.getLang());
			twitterUserJO.put("profile_text_color", user.getProfileTextColor());
			// id_str repeats the numeric id as text, so id 12345 gives "12345".
			twitterUserJO.put("id_str", String.valueOf(user.getId()));
			twitterUserJO.put("url", user.getURL());
			twitterUserJO.put("screen_name", user.getScreenName());
			// created_at holds the Date object itself, not a formatted timestamp string.
			twitterUserJO.put("created_at", user.getCreatedAt());
			twitterUserJO.put("show_all_inline_media",false);
			twitterUserJO.put("profile_sidebar_border_color", user.getProfileSidebarBorderColor());
		} catch (JSONException e) {
			twitterUserJO = null;
			e.printStackTrace();
		}
		return twitterUserJO;
	}
}
