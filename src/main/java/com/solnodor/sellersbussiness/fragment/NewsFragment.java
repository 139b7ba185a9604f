/*
 * Inflates the news layout without a parent, runs view injection on this fragment, and gives a
 * NewsInitTask to the fragment's handler to run 100 ms later. Pause and resume are logged and
 * reported to StatService after the superclass calls.
 */
package com.solnodor.sellersbussiness.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.control.XListViewListener;

public class NewsFragment extends Fragment implements XListViewListener{
  private Context context;

  @Override
  public void onRefresh() {

  }

  @Override
  public void onLoadMore() {

  }

  private Handler handler = new Handler();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // context is taken from the host activity before inflation, so it is already set when the
    // delayed task runs.
    context = getActivity();
    View view = inflater.inflate(R.layout.layout_news, null);
    // bind the @ViewInject fields
    com.lidroid.xutils.h.a(this, view);

    handler.postDelayed(new NewsInitTask(this), 100);

    return view;
  }

  @Override
  public void onPause() {
    Log.w("\u767e\u5ea6\u7edf\u8ba1", "NewsFragment.onPause()");

    super.onPause();
    StatService.onPause(this);
  }

  @Override
  public void onResume() {
    Log.w("\u767e\u5ea6\u7edf\u8ba1", "NewsFragment.onResume()");

    super.onResume();
    StatService.onResume(this);
  }
}
