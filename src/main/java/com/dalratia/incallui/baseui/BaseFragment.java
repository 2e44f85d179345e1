package com.dalratia.incallui.baseui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/** A fragment with a presenter that is told when the fragment's view is ready and when it goes. */
public abstract class BaseFragment<T extends Presenter<U>, U extends Ui> extends Fragment {

  private final T presenter;

  protected BaseFragment() {
    presenter = createPresenter();
  }

  public abstract T createPresenter();

  public abstract U getUi();

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    presenter.onUiReady(getUi());
  }

  @Override
  public void onDestroyView() {
    presenter.onUiUnready(getUi());
    super.onDestroyView();
  }
}
