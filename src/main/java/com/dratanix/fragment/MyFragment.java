/*
 * Shows the signed-in user's profile page and routes its taps to other screens. onCreateView finds
 * the views, and onActivityCreated makes this fragment the click listener for each of them.
 * lazyLoad sets up the image loader and starts the first fetch. getData requests the profile by
 * Constant.uid through the host activity's AbHttpUtil, and setData fills the name, signature and
 * head image from the reply. The isvisiable and isfirst flags gate refetching in onResume, and
 * Refresh clears visibility and releases the image loader.
 */
package com.dratanix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.dratanix.MyApplication;
import com.dratanix.R;
import com.dratanix.activities.AboutActivity;
import com.dratanix.activities.CollectBrandActivity;
import com.dratanix.activities.CollectGoodsActivity;
import com.dratanix.activities.FeedBackActivity;
import com.dratanix.activities.HelpActivity;
import com.dratanix.activities.MainActivity;
import com.dratanix.activities.MyAddressActivity;
import com.dratanix.activities.MyBillActivity;
import com.dratanix.activities.PersonInFoActivity;
import com.dratanix.activities.RefundListActivity;
import com.dratanix.utils.Constant;
import com.dratanix.utils.DisplayUtils;
import com.dratanix.utils.L;
import com.dratanix.utils.PublicMethod;
import com.dratanix.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment implements View.OnClickListener
{

	/**
	 * One shared instance, kept in a static field so getnewInstance hands back the same object
	 * each time.
	 */
	private static MyFragment my;
	private CircleImageView iv_head_myfragment;
	private TextView tv_name_myfragment, tv_qianming_myfragment;
	private TextView tv_moredd_my_fg, tv_dfk_my_fg, tv_dsh_my_fg, tv_dpj_my_fg,
			tv_thh_my_fg;
	private RelativeLayout rl_shdz_my_fg, rl_zhyaq_my_fg, rl_scpp_my_fg,
			rl_scsp_my_fg, rl_about_my_fg, rl_help_my_fg, rl_yjfk_my_fg,
			rl_bbkf_my_fg, rl_top_my_fg;
	/**
	 * Null until lazyLoad runs, so setData skips showing the head image before that.
	 */
	private AbImageLoader mAbImageLoader = null;
	/**
	 * Holds the last faceurl received, overwritten on every successful fetch.
	 */
	private String Head_Url = "";// 头像地址

	/**
	 * Set true in lazyLoad and false in Refresh; onResume refetches only while it is true.
	 */
	private boolean isvisiable = false;
	/**
	 * Lets onResume skip its first call, so later resumes are the only ones that refetch.
	 */
	private boolean isfirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		L.e("myfragment---oncreateview");
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		iv_head_myfragment = (CircleImageView) view
				.findViewById(R.id.iv_head_myfragment);
		// A 1-pixel white ring is drawn around the round head image.
		iv_head_myfragment.setBorderWidth(1);
		iv_head_myfragment.setBorderColor(getResources().getColor(
				R.color.white));
		tv_moredd_my_fg = (TextView) view.findViewById(R.id.tv_moredd_my_fg);
		tv_dfk_my_fg = (TextView) view.findViewById(R.id.tv_dfk_my_fg);
		tv_dsh_my_fg = (TextView) view.findViewById(R.id.tv_dsh_my_fg);
		tv_dpj_my_fg = (TextView) view.findViewById(R.id.tv_dpj_my_fg);
		tv_thh_my_fg = (TextView) view.findViewById(R.id.tv_thh_my_fg);
		tv_name_myfragment = (TextView) view
				.findViewById(R.id.tv_name_myfragment);
		tv_qianming_myfragment = (TextView) view
				.findViewById(R.id.tv_qianming_myfragment);

		rl_top_my_fg = (RelativeLayout) view.findViewById(R.id.rl_top_my_fg);
		rl_shdz_my_fg = (RelativeLayout) view.findViewById(R.id.rl_shdz_my_fg);
		rl_zhyaq_my_fg = (RelativeLayout) view
				.findViewById(R.id.rl_zhyaq_my_fg);
		rl_scpp_my_fg = (RelativeLayout) view.findViewById(R.id.rl_scpp_my_fg);
		rl_scsp_my_fg = (RelativeLayout) view.findViewById(R.id.rl_scsp_my_fg);
		rl_about_my_fg = (RelativeLayout) view
				.findViewById(R.id.rl_about_my_fg);
		rl_help_my_fg = (RelativeLayout) view.findViewById(R.id.rl_help_my_fg);
		rl_yjfk_my_fg = (RelativeLayout) view.findViewById(R.id.rl_yjfk_my_fg);
		rl_bbkf_my_fg = (RelativeLayout) view.findViewById(R.id.rl_bbkf_my_fg);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		L.e("myfragment---onActivityCreated");
		// The listeners are attached here rather than in onCreateView, but the views must already
		// exist, so onCreateView has to run first.
		iv_head_myfragment.setOnClickListener(this);
		tv_moredd_my_fg.setOnClickListener(this);
		tv_dfk_my_fg.setOnClickListener(this);
		tv_dsh_my_fg.setOnClickListener(this);
		tv_dpj_my_fg.setOnClickListener(this);
		tv_thh_my_fg.setOnClickListener(this);
		rl_top_my_fg.setOnClickListener(this);
		rl_shdz_my_fg.setOnClickListener(this);
		rl_zhyaq_my_fg.setOnClickListener(this);
		rl_scpp_my_fg.setOnClickListener(this);
		rl_scsp_my_fg.setOnClickListener(this);
		rl_about_my_fg.setOnClickListener(this);
		rl_help_my_fg.setOnClickListener(this);
		rl_yjfk_my_fg.setOnClickListener(this);
		rl_bbkf_my_fg.setOnClickListener(this);
	}

	/**
	 * The first call creates the instance; later calls reuse it and replace its arguments with the
	 * new position.
	 */
	public static MyFragment getnewInstance(int position)
	{

		if (my == null)
		{
			my = new MyFragment();
		}

		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		my.setArguments(bundle);
		return my;
	}

	@Override
	protected void lazyLoad()
	{
		L.e("myfragment----lazyload");

		isvisiable = true;

		// 创建ImageLoader对象
		System.out.println("uid-----myfragment----" + Constant.uid);
		// The loader is fetched again on every lazyLoad, since Refresh may have released the
		// previous one.
		mAbImageLoader = AbImageLoader.getInstance(getActivity());
		// 设置图片的宽高
		mAbImageLoader.setDesiredWidth(DisplayUtils.dip2px(getActivity(), 55));
		mAbImageLoader.setDesiredHeight(DisplayUtils.dip2px(getActivity(), 55));

		// Loads the profile on each lazyLoad, independent of the isfirst and isvisiable checks in
		// onResume.
		getData();
	}

	@Override
	public void onResume()
	{
		L.e("myfragment----onResume");
		super.onResume();
		// The first resume only clears the flag; after that, a resume (such as returning from an
		// activity opened in onClick) refetches when a uid is set and the page is marked visible.
		if (isfirst)
		{
			isfirst = false;
		}
		else
		{
			if (Constant.uid != null && !Constant.uid.equals("") && isvisiable)
			{
				getData();
			}
		}
	}

	private void getData()
	{

		// The host activity must be MainActivity, or this cast throws ClassCastException.
		AbHttpUtil mAbHttpUtil = ((MainActivity) getActivity()).getHttpUtil();
		mAbHttpUtil.get(getUrl(), new AbStringHttpResponseListener()
		{

			@Override
			public void onStart()
			{
				L.i("start get data myfragment");
			}

			@Override
			public void onFinish()
			{

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error)
			{
				L.i("failure get data myfragment");
				Toast.makeText(getActivity(), "获取失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, String content)
			{
				// The reply must carry string fields errorCode and message; if either is missing,
				// a JSONException is thrown and logged, and no toast is shown.
				try
				{
					JSONObject object = new JSONObject(content);
					String errorCode = object.getString("errorCode");
					String message = object.getString("message");
					// Only the string "1" counts as success and hands the data object to setData;
					// any other code shows the server's message as a toast.
					if (errorCode.equals("1"))
					{
						JSONObject data = object.getJSONObject("data");
						setData(data);
					}
					else
					{
						Toast.makeText(getActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					L.e("json解析错误---" + e.toString());
				}
			}
		});
	}

	/**
	 * Throws JSONException when uname or faceurl is missing. Because the name is set first, a
	 * reply without faceurl still updates the name before the exception reaches onSuccess's catch.
	 */
	private void setData(JSONObject object) throws JSONException
	{
		if (object != null)
		{
			tv_name_myfragment.setText(object.getString("uname"));
			// A missing, JSON-null or empty intro all clear the signature text, so a value from an
			// earlier fetch is not left showing.
			if (object.has("intro") && !object.isNull("intro"))
			{
				if (!object.getString("intro").equals(""))
				{
					tv_qianming_myfragment.setText(object.getString("intro"));
				}
				else
					tv_qianming_myfragment.setText("");
			}
			else
				tv_qianming_myfragment.setText("");
			Head_Url = object.getString("faceurl");
			if (mAbImageLoader != null)
			{
				mAbImageLoader.display(iv_head_myfragment, Head_Url);
			}
		}
	}

	private String getUrl()
	{
		// The user id is appended as the last path segment, so base URL B and uid 42 give B +
		// "User/infoCenter/42".
		return MyApplication.getInstance().getBase_Url() + "User/infoCenter/"
				+ Constant.uid;
	}

	@Override
	protected void Refresh()
	{
		L.e("myfragment----Refresh");
		// After this, onResume stops refetching until lazyLoad sets the flag again.
		isvisiable = false;
		if (mAbImageLoader != null)
		{
			// The loader is released but the field keeps its reference, so setData's null check
			// still passes.
			mAbImageLoader.release();
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			// Tapping either the top bar or the head image opens PersonInFoActivity.
			case R.id.rl_top_my_fg:
			{
				Intent pf = new Intent(getActivity(), PersonInFoActivity.class);
				startActivity(pf);
				break;
			}
			case R.id.iv_head_myfragment:
			{
				Intent pf = new Intent(getActivity(), PersonInFoActivity.class);
				startActivity(pf);
				break;
			}
			// No cur_fragment extra is sent, so MyBillActivity opens on whatever page it defaults
			// to.
			case R.id.tv_moredd_my_fg:
			{
				Intent mybill = new Intent(getActivity(), MyBillActivity.class);
				startActivity(mybill);
				break;
			}
			case R.id.tv_dfk_my_fg:
			{
				Intent dfk = new Intent(getActivity(), MyBillActivity.class);
				// The three order-status shortcuts open MyBillActivity with cur_fragment set to 1,
				// 2 or 3 respectively.
				dfk.putExtra("cur_fragment", 1);
				startActivity(dfk);
				break;
			}
			case R.id.tv_dsh_my_fg:
			{
				Intent dsh = new Intent(getActivity(), MyBillActivity.class);
				dsh.putExtra("cur_fragment", 2);
				startActivity(dsh);
				break;
			}
			case R.id.tv_dpj_my_fg:
			{
				Intent dpj = new Intent(getActivity(), MyBillActivity.class);
				dpj.putExtra("cur_fragment", 3);
				startActivity(dpj);
				break;
			}
			case R.id.tv_thh_my_fg:
			{
				Intent thh = new Intent(getActivity(), RefundListActivity.class);
				startActivity(thh);
				break;
			}
			case R.id.rl_shdz_my_fg:
			{
				Intent shdz = new Intent(getActivity(), MyAddressActivity.class);
				startActivity(shdz);
				break;
			}
			case R.id.rl_scpp_my_fg:
			{
				Intent cb = new Intent(getActivity(), CollectBrandActivity.class);
				startActivity(cb);
				break;
			}
			case R.id.rl_scsp_my_fg:
			{
				Intent cg = new Intent(getActivity(), CollectGoodsActivity.class);
				startActivity(cg);
				break;
			}
			case R.id.rl_about_my_fg:
			{
				Intent about = new Intent(getActivity(), AboutActivity.class);
				startActivity(about);
				break;
			}
			case R.id.rl_help_my_fg:
			{
				Intent help = new Intent(getActivity(), HelpActivity.class);
				startActivity(help);
				break;
			}
			case R.id.rl_yjfk_my_fg:
			{
				Intent yjfk = new Intent(getActivity(), FeedBackActivity.class);
				startActivity(yjfk);
				break;
			}
			case R.id.rl_bbkf_my_fg:
			{
				// Opens a dialog through PublicMethod, passing the tv_phone_num_string resource
				// text and the flag 1.
				PublicMethod.showAlertDialog(
						getActivity(),
						getResources().getString(R.string.tv_phone_num_string),
						1);
				break;
			}
			// Any other clicked view id is ignored.
			default:
				break;
		}
	}
}
