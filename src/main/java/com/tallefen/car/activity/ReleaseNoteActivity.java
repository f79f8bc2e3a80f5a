/*
 * Shows the release notes for an app version. It reads a serializable Version from the "Version"
 * extra, displays its upgrade version, and renders its release note as HTML.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.widget.TextView;

import com.tallefen.car.model.Version;
import com.dalbetia.car.R;

/**
 * 版本说明界面
 */
public class ReleaseNoteActivity extends BaseActivity {

    Version mVersion;

    TextView ver, note;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);

        // The extra must be present, because both text fields below read from it without a null
        // check.
        mVersion = (Version) getIntent().getSerializableExtra("Version");

        setTitle("更新说明");
        setContentView(R.layout.activity_version_note);
        ver = (TextView) findViewById(R.id.version);
        note = (TextView) findViewById(R.id.note);

        ver.setText(mVersion.getUpgradeVersion());
        // Html.fromHtml turns the note's markup into styled text, so the tags show up as
        // formatting rather than as raw text.
        note.setText(Html.fromHtml(mVersion.getReleaseNote()));

    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }



}
