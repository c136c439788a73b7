/*
 * Lists every IdentityType in a spinner and shows each one's logo and title. The collapsed view
 * never shows the check mark. Drop-down rows reuse that view and show the mark only on the index
 * last passed to selected.
 */
package com.valbevel.idss.authidentity.scatter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevel.idss.authidentity.R;
import com.valbevel.idss.comm.combusiness.tools.IDssLogUtils;

public class IdentityAdapter extends ArrayAdapter<IdentityType> {

    private Context mContext;
    /**
     * The index that shows the check mark in the drop-down; the initial value of -1 matches no
     * row.
     */
    private int mCurrent = -1;

    public IdentityAdapter(@NonNull Context context) {
        super(context, R.layout.spinner_identity_type, R.id.tv_title, IdentityType.values());
        mContext = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.spinner_identity_type, parent, false);

        IdentityType identityType = getItem(position);
        ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);

        if (identityType != null) {
            ivLogo.setImageDrawable(ContextCompat.getDrawable(mContext, identityType.logoId));
            tvTitle.setText(identityType.titleId);
        } else {
            IDssLogUtils.d("IdentifyAdapter getView ,identityType is null ");
        }

        ImageView ivChosen = (ImageView) view.findViewById(R.id.iv_chosen);
        // Hidden here so the collapsed spinner never shows the mark; getDropDownView turns it back
        // on for the chosen row.
        ivChosen.setVisibility(View.GONE);

        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = getView(position, convertView, parent);

        ImageView ivChosen = (ImageView) view.findViewById(R.id.iv_chosen);

        // For example, after selected(2), only the third drop-down row shows the mark.
        if (position == mCurrent) {
            ivChosen.setVisibility(View.VISIBLE);
        } else {
            ivChosen.setVisibility(View.GONE);
        }

        return view;
    }

    public void selected(int position) {
        mCurrent = position;
    }
}
