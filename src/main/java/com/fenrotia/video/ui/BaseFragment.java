package com.fenrotia.video.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ruijin.library.service.Interactive;
import com.ruijin.library.service.MobileService;
import com.ruijin.library.utils.NetworkTools;
import com.fenrotia.video.R;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.utils.NetworkUtils;

/**
 * Base page: the same title bar as BaseActivity (left icon, left text, right button) above a body
 * holding the subclass layout. onMyViewCreated gets the whole page view.
 */
public abstract class BaseFragment extends Fragment {

	private View base_rel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_base_fragment, container, false);
		base_rel = view.findViewById(R.id.base_rel);
		view.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LeftTopButtonClick();
			}
		});
		view.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LeftTopTextClick();
			}
		});
		view.findViewById(R.id.ll_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RightTopButtonClick();
			}
		});
		ViewGroup body = (ViewGroup) view.findViewById(R.id.body);
		inflater.inflate(getCurrentLayoutID(), body, true);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onMyViewCreated(view, savedInstanceState);
	}

	/** Layout inflated into the body. */
	protected abstract int getCurrentLayoutID();

	/** Called with the page view once it is created. */
	protected abstract void onMyViewCreated(View view, Bundle savedInstanceState);

	protected abstract void LeftTopButtonClick();

	protected abstract void LeftTopTextClick();

	protected abstract void RightTopButtonClick();

	/** Hides the whole title bar. */
	protected void setHideTitle() {
		base_rel.setVisibility(View.GONE);
	}

	/** Runs the request through MobileService, or offers the network settings when offline. */
	public void exeRequest(int what, Object obj, Interactive l) {
		if (hasInternet()) {
			if (MobileService.getInstance() != null)
				MobileService.getInstance().exeRequest(what, obj, l);
		} else {
			DialogUtils.DismissProgressDialog();
			NetworkUtils.setInternet(getActivity());
		}
	}

	protected boolean hasInternet() {
		return NetworkTools.isNetworkAvailable(getActivity());
	}
}
