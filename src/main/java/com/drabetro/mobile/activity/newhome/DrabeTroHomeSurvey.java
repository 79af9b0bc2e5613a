package com.drabetro.mobile.activity.newhome;

import android.os.Bundle;

import com.drabetro.mobile.activity.DrabeTroVoteAndSurveys;

/**
 * Survey list home: the vote and survey list showing surveys (isVote 0).
 */
public class DrabeTroHomeSurvey extends DrabeTroVoteAndSurveys {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Put in before super.onCreate so the parent already sees isVote 0 while it sets up.
        getIntent().putExtra("isVote", 0);
        super.onCreate(savedInstanceState);
    }
}
