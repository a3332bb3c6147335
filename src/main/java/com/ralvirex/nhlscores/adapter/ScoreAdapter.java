/*
 * Binds each score entry, a String array, to a row showing the date text at index 4, home and away
 * teams looked up by their numeric ids at indices 1 and 2 with logos, and the two scores split
 * from index 3. Index 5 equal to "true" colours both scores red_light; any other value colours
 * them grey.
 */
package com.ralvirex.nhlscores.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvirex.nhlscores.R;
import com.ralvirex.nhlscores.utils.Constants;

import java.util.ArrayList;

public class ScoreAdapter extends ArrayAdapter<String[]> {

    private Context mContext;
    private ArrayList<String[]> mScores;
    private int mLayoutResourceId;
    private Constants mConstants = Constants.getInstance();

    public ScoreAdapter(Context context, int layoutResourceId, ArrayList<String[]> scores) {
        super(context, layoutResourceId, scores);
        this.mContext = context;
        this.mScores = scores;
        this.mLayoutResourceId = layoutResourceId;
    }

    @Override
    public int getCount() {
        return mScores.size();
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        String[] score = mScores.get(position);

        if (convertView == null) {
            // The context is cast to Activity for its inflater, so the adapter must be built with
            // an Activity context.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(mLayoutResourceId, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.score_date)).setText(score[4]);

        int teamHId = Integer.parseInt(score[1]);
        String[] teamH = mConstants.teamInfo.get(teamHId);
        ((ImageView) convertView.findViewById(R.id.teamH_logo)).setImageResource(mConstants.teamLogo.get(teamHId));
        ((TextView) convertView.findViewById(R.id.teamH)).setText(teamH[1]);
        TextView teamHScore = convertView.findViewById(R.id.teamH_score);
        // score[3] holds "home-away", e.g. "3-2" shows 3 for the home team and 2 for the away
        // team; a value without "-" leaves one element, and reading scores[1] then throws.
        String[] scores = score[3].split("-");
        teamHScore.setText(scores[0]);

        int teamAId = Integer.parseInt(score[2]);
        String[] teamA = mConstants.teamInfo.get(teamAId);
        ((ImageView) convertView.findViewById(R.id.teamA_logo)).setImageResource(mConstants.teamLogo.get(teamAId));
        ((TextView) convertView.findViewById(R.id.teamA)).setText(teamA[1]);
        TextView teamAScore = convertView.findViewById(R.id.teamA_score);
        teamAScore.setText(scores[1]);

        // Both colours are set in each branch because recycled views would otherwise keep the
        // previous row's colour.
        if (score[5].equals("true")) {
            teamHScore.setTextColor(ContextCompat.getColor(mContext, R.color.red_light));
            teamAScore.setTextColor(ContextCompat.getColor(mContext, R.color.red_light));
        } else {
            teamHScore.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
            teamAScore.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
        }

        return convertView;
    }

}
