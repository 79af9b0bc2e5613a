package com.drabetro.mobile.activity.newhome;

import com.drabetro.mobile.activity.DrabeTroVoteAndSurveys;

/**
 * Vote list home: the vote and survey list, which shows votes by default.
 */
public class DrabeTroHomeVote extends DrabeTroVoteAndSurveys {
}
