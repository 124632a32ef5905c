/*
 * Shows one page of the first-run guide: a full-screen image chosen by page index and a button
 * that leaves the guide. The index given to the constructor is kept in the arguments and read back
 * in onCreateView, and onActivityCreated uses it to pick one of three images and the button label,
 * the last page (2) saying 立即体验 and the others 跳过.
 */
package com.dratanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.activities.MainActivity;

public class GuidePageFragment extends Fragment {

    private ImageView iv_gp_frg;
    private TextView tv_gp_frg;
    // 要显示的图片
    private int[] img = new int[]{R.drawable.guideone, R.drawable.guidetwo, R.drawable.guidethree};
    private int position = 0;

    /**
     * Used by the system to recreate the page; the position comes back from the arguments.
     */
    public GuidePageFragment() {
    }

    public GuidePageFragment(int position) {
        this.position = position;
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the page index from the arguments, which exist only when the page was built with
        // the position constructor.
        position = getArguments().getInt("position");
        View view = inflater.inflate(R.layout.fragment_guidepage, container, false);
        iv_gp_frg = (ImageView) view.findViewById(R.id.iv_gp_frg);
        tv_gp_frg = (TextView) view.findViewById(R.id.tv_gp_frg);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        iv_gp_frg.setBackgroundResource(img[position]);
        if (position != 2) {
            tv_gp_frg.setText("跳过");
        } else {
            tv_gp_frg.setText("立即体验");
        }

        tv_gp_frg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 切换到主页
                Intent it = new Intent(getActivity(), MainActivity.class);
                startActivity(it);
                // Records the first-start flag as true, then finishing the guide activity keeps
                // Back from returning to it.
                MyApplication.sp.setFirstStart(true);
                getActivity().finish();
            }
        });
    }
}
