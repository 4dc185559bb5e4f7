// Stand-in for the Facebook sign-in, written for this project: no Facebook service is reached.
// It answers with the profile named in the settings file stubs/facebook.properties
// (another file may be named with -Dfacebook.perfil=PATH).
package com.facebook;

import android.app.Activity;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class FacebookSignIn {

	public interface Callback {
		void onSuccess(Profile profile);

		void onError(String message);
	}

	public static class Profile {
		public String id;
		public String firstName;
		public String lastName;
		public String email;
	}

	public static void login(Activity activity, Callback callback) {
		Properties settings = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(System.getProperty("facebook.perfil", "stubs/facebook.properties")), "UTF-8")) {
			settings.load(in);
		} catch (Exception e) {
			callback.onError(e.toString());
			return;
		}
		Profile profile = new Profile();
		profile.id = settings.getProperty("fb_id");
		profile.firstName = settings.getProperty("first_name");
		profile.lastName = settings.getProperty("last_name");
		profile.email = settings.getProperty("email");
		if (profile.id == null || profile.id.isEmpty()) {
			callback.onError("fb_id missing");
			return;
		}
		callback.onSuccess(profile);
	}
}
