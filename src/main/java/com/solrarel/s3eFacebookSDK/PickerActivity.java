/*
 * Shows the signed-in user's friends in a multiple-choice list, minus the ids passed in the
 * EXCLUDED_FRIENDS_IDS extra, and returns the checked ids as one comma-separated FRIENDS_IDS
 * extra. onCreate builds the list and an OK button in code, then starts an asynchronous friends
 * request whose callback fills the adapter. onDone matches the list's checked positions against
 * the adapter and sets the result before finishing.
 */
package com.solrarel.s3eFacebookSDK;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the signed-in user's friends, less the excluded ones, and returns the ids the user chose.
 */
public class PickerActivity extends Activity
{
    private static final String TAG = "PickerActivity";

    /**
     * Intent data that marks a friend-picker launch; callers compare the started intent's data
     * with it.
     */
    public static final Uri FRIEND_PICKER = Uri.parse("picker://friend");

    private ListView mListView = null;
    private ArrayAdapter<GraphUser> mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String[] excluded = getIntent().getStringArrayExtra("com.solrarel.s3eFacebookSDK.EXCLUDED_FRIENDS_IDS");
        // A missing extra means nothing is excluded, so the contains check below can run without a
        // null test.
        final List<String> excludedIds = excluded != null ? Arrays.asList(excluded) : new ArrayList<String>();

        mAdapter = new ArrayAdapter<GraphUser>(this, android.R.layout.simple_list_item_multiple_choice) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The multiple-choice row layout yields a TextView that the base adapter would
                // fill from toString; setText replaces that with the user's name.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                return row;
            }
        };
        mListView = new ListView(this);
        mListView.setId(android.R.id.list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(mAdapter);

        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDone();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the list take all space the button leaves.
        layout.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done);
        setContentView(layout);

        Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
            public void onCompleted(List<GraphUser> users, Response response) {
                // A null list means the request failed; finishing without setResult hands the
                // caller the default cancelled result.
                if (users == null) {
                    Log.e(TAG, "friends request failed: " + response.getError());
                    finish();
                    return;
                }
                for (GraphUser user : users) {
                    if (!excludedIds.contains(user.getId())) {
                        mAdapter.add(user);
                    }
                }
            }
        }).executeAsync();
    }

    /**
     * Positions index the adapter, so with rows [f1, f3] and position 1 checked the result is
     * "f3"; with nothing checked it is the empty string.
     */
    private void onDone()
    {
        List<String> ids = new ArrayList<String>();
        // Positions never checked read as false from the sparse array.
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < mAdapter.getCount(); ++i) {
            if (checked.get(i)) {
                ids.add(mAdapter.getItem(i).getId());
            }
        }
        Log.d(TAG, "selected " + ids);
        setResult(RESULT_OK, new Intent().putExtra("com.solrarel.s3eFacebookSDK.FRIENDS_IDS", TextUtils.join(",", ids)));
        finish();
    }
}
