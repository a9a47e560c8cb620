package com.weldario.mark.model.manager;

import android.content.Context;

import com.weldario.mark.model.entity.ThemeInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's themes.
 */
public class TemplateManager {

	/**
	 * The themes the app ships, from the JSON array in assets/theme/themes.json; empty when it
	 * can't be read.
	 */
	public static ArrayList<ThemeInfo> getThemeList(Context context) {
		ArrayList<ThemeInfo> themes = new ArrayList<>();
		try (InputStream in = context.getAssets().open("theme/themes.json")) {
			JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			for (int i = 0; i < array.length(); i++) {
				ThemeInfo theme = new ThemeInfo();
				theme.parseJSONObject(array.getJSONObject(i));
				themes.add(theme);
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		return themes;
	}
}
