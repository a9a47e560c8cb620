/*
 * Lists the current user's tags in a plain list and turns a tap into an intent aimed at this app
 * only. The action comes from the caller, so the same page serves whichever list the caller names.
 */
package com.weldario.app.note.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weldario.app.diary.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.DBManager;

import java.util.ArrayList;

/**
 * The user's tags. A tap starts the action in the extra tag_click_intent_action for that tag
 * (extras tagName and data_category), when a page of the app handles it.
 */
public class InfoTagActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_tags);
        // Tags are read synchronously, on the UI thread, for the user id stored in preferences.
        final ArrayList<String> tags = DBManager.getTagDAO(this, CommUtils.getPreference("userid")).findDataByAll();
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tags));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setPackage keeps the intent inside this app; data_category is passed on
                // unchanged from this page's own extras.
                Intent intent = new Intent(getIntent().getStringExtra("tag_click_intent_action"))
                        .setPackage(getPackageName())
                        .putExtra("tagName", tags.get(position))
                        .putExtra("data_category", getIntent().getStringExtra("data_category"));
                // With no matching activity, resolveActivity gives null and the tap does nothing
                // instead of throwing.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        setContentView(listView);
    }
}
